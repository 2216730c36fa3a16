/*
 * Keeps one typed search keyword as a database row through the orman Model base, with id assigned
 * by the database on insert; the keyword is stored as given, null included.
 */
package com.weldania.fi.models;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * A search keyword the user has typed.
 */
@Entity
public class HistorySearch extends Model<HistorySearch> {
	@PrimaryKey(autoIncrement = true)
	public int id;
	public int userid;
	public String keyword;

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
