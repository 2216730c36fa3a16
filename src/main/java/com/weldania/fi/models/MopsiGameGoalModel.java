/*
 * Orman entity storing one visited game goal as a game id, a goal id and a user id, with an
 * auto-increment primary key.
 */
package com.weldania.fi.models;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * A game goal the user has visited.
 */
@Entity
public class MopsiGameGoalModel extends Model<MopsiGameGoalModel> {
	@PrimaryKey(autoIncrement = true)
	public int id;
	public int idgame;
	public int idgoal;
	public int userid;

	public void setIdgame(int idgame) {
		this.idgame = idgame;
	}

	public void setIdgoal(int idgoal) {
		this.idgoal = idgoal;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
}
