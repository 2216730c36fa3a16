/*
 * Keeps one typed description as a database row through the orman Model base, with id assigned by
 * the database on insert and userid tying the row to a user.
 */
package com.weldania.fi.models;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * A photo description the user has typed.
 */
@Entity
public class HistoryDescription extends Model<HistoryDescription> {
	@PrimaryKey(autoIncrement = true)
	public int id;
	public int userid;
	public String description;

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
