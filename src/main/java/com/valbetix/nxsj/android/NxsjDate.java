/*
 * Stores one leaderboard row, a name and a score, as a BmobObject subclass whose accessors only
 * read and write the two fields.
 */
package com.valbetix.nxsj.android;

import cn.bmob.v3.BmobObject;

/**
 * One leaderboard row: a player's name and best score.
 */
public class NxsjDate extends BmobObject {
	private String name;
	private int score;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
