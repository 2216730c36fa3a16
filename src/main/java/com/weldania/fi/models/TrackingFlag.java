package com.weldania.fi.models;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * Marks the start or the stop of a tracking session. Times are in seconds; a "start" flag sets only
 * starttime and a "stop" flag only endtime.
 */
@Entity
public class TrackingFlag extends Model<TrackingFlag> {
	@PrimaryKey(autoIncrement = true)
	public int id;
	public int userid;
	public long starttime;
	public long endtime;
	/**
	 * "start" or "stop".
	 */
	public String flag;
	/**
	 * "true" or "false".
	 */
	public String publish;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}
}
