package com.weldania.fi.models;

import java.util.List;

/**
 * A bus stop with the lines that leave from it.
 */
public class BusStop {
	private BusStation info;
	private List<BusLine> lines;

	public void setInfo(BusStation info) {
		this.info = info;
	}

	public List<BusLine> getLines() {
		return lines;
	}

	public void setLines(List<BusLine> lines) {
		this.lines = lines;
	}
}
