/*
 * Holds one row's counts against a coupon score and orders rows by them. The counts stay zero
 * until calc copies them from a CouponScore.
 */
package jalleza.data;

import renverio.data.CouponScore;

public class RowScore implements Comparable<RowScore> {

	int score;
	int repScore;
	int finScore;
	int confirmedWrongs;
	int liveMissingGoals;
	int[] row;
	boolean isSvs;

	public RowScore(int[] row, boolean isSvs) {
		this.row = row;
		this.score = 0;
		this.repScore = 0;
		this.finScore = 0;
		this.confirmedWrongs = 0;
		this.liveMissingGoals = 0;
	}

	/**
	 * Must run before sorting for the order to mean anything; calling it again refreshes all five
	 * counts.
	 */
	public void calc(CouponScore cs) {
		this.score = cs.score(this.row);
		this.repScore = cs.reportedScore(this.row);
		this.finScore = cs.endedScore(this.row);
		this.confirmedWrongs = cs.confirmedWrongs(this.row);
		this.liveMissingGoals = cs.liveMissingGoals(this.row);
	}

	public int getScore() {
		return this.score;
	}

	public int getFinScore() {
		return this.finScore;
	}

	public int getRepScore() {
		return this.repScore;
	}

	public int getConfirmedWrongs() {
		return this.confirmedWrongs;
	}

	public int getLiveMissingGoals() {
		return this.liveMissingGoals;
	}

	public int[] getRow() {
		return this.row;
	}

	/**
	 * Higher score ranks greater, then fewer confirmed wrongs, higher finished score and fewer
	 * missing live goals, so an ascending sort puts the best row last.
	 */
	@Override
	public int compareTo(RowScore rs) {
		if (this.score > rs.getScore())
			return 1;
		if (this.score < rs.getScore())
			return -1;

		if (this.confirmedWrongs < rs.getConfirmedWrongs())
			return 1;
		if (this.confirmedWrongs > rs.getConfirmedWrongs())
			return -1;

		if (this.finScore > rs.getFinScore())
			return 1;
		if (this.finScore < rs.getFinScore())
			return -1;

		if (this.liveMissingGoals < rs.getLiveMissingGoals())
			return 1;
		if (this.liveMissingGoals > rs.getLiveMissingGoals())
			return -1;

		return 0;
	}

}
