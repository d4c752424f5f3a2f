/*
 * Estimates, on a Swing background thread, how likely the saved rows are to end with zero to three
 * wrong games once the unfinished games are played. The public constructor takes valuations
 * (scaled from percent to fractions), rows, coupon and statuses from a regular save file, plus
 * each row's count of right finished games; the protected one takes these ready-made. calc splits
 * the games into finished and unfinished, then, for each row, walks every outcome of the
 * unfinished games within three changes of that row. It adds each outcome's probability into pct
 * under the row's total wrong count, then turns the four sums into capped percentages.
 */
package jalleza.data;

import javax.swing.SwingWorker;

import renverio.data.Coupon;
import renverio.data.CouponScore;
import renverio.savefile.RegularSaveFile;
import renverio.savefile.SaveFile;

public class CalcPctWinTask2 extends SwingWorker<double[], Void> {

	/**
	 * Indexed by wrong count 0 to 3: summed probabilities during calc, percentages after it.
	 */
	private double[] pct;
	private double[][] values;
	private int[][] rows;
	private int[] rowMap;
	private int[] statuses;
	private boolean allNeededValues;
	private int[] finScores;

	private Coupon c;

	/**
	 * For any other save file type values, rows and finScores stay null, so calc goes straight to
	 * its last loop and all four results stay 0.
	 */
	public CalcPctWinTask2(SaveFile savF, CouponScore cScore, RowScore[] rScore) {
		this.pct = new double[4];
		// only regular save files are handled
		if (savF.typeOf() == SaveFile.REGULAR) {
			RegularSaveFile rsavF = (RegularSaveFile) savF;
			
			this.finScores = new int[rScore.length];
			for (int i=0; i < rScore.length; i++)
				this.finScores[i] = rScore[i].getFinScore();

			this.values = new double[rsavF.getValuations().length][3];
			double[][] tvalues = rsavF.getValuations();
			for (int i=0; i < this.values.length; i++) {
				for (int j=0; j < 3; j++)
					this.values[i][j] = tvalues[i][j] / 100;
			}

			this.rows = rsavF.getRows();

			this.c = rsavF.getCoupon();

			// Without a coupon score every status is 0, which is not a finished code, so every
			// game counts as unfinished.
			if (cScore != null)
				this.statuses = cScore.getStatuses();
			else
				this.statuses = new int[this.c.getNumGames()];
		}
	}

	/**
	 * Computes the win chances of rows from the valuations as fractions ([game][sign]),
	 * the number of finished games each row has right and the games' statuses.
	 */
	protected CalcPctWinTask2(Coupon c, double[][] values, int[][] rows, int[] finScores, int[] statuses) {
		this.pct = new double[4];
		this.c = c;
		this.values = values;
		this.rows = rows;
		this.finScores = finScores;
		this.statuses = statuses;
	}

	@Override
	protected double[] doInBackground() throws Exception {
		this.calc();
		return this.pct;
	}

	private void calc() {
		if (this.values != null) {
			int topScore = this.c.getNumGames();

			int bestScore = 0;
			for (int i=0; i < this.finScores.length; i++) {
				if (this.finScores[i] > bestScore)
					bestScore = this.finScores[i];
			}

			// statuses 30, 10 and 31 count as finished games
			int numFinished = 0;
			for (int i=0; i < this.statuses.length; i++) {
				if ((this.statuses[i] == 30)
						|| (this.statuses[i] == 10)
						|| (this.statuses[i] == 31))
					++numFinished;
			}

			int unFinished = topScore - numFinished;

			// rowMap holds the unfinished game indexes in coupon order; its length is the number
			// of base-3 digits row2int uses.
			this.rowMap = new int[unFinished];
			int ind = 0;
			for (int i=0; i < this.statuses.length; i++) {
				if ((this.statuses[i] != 30)
						&& (this.statuses[i] != 10)
						&& (this.statuses[i] != 31))
					this.rowMap[ind++] = i;
			}

			setProgress(0);
			this.pct = new double[4];

			this.allNeededValues = true;
			for (int i=0; i < this.rowMap.length; i++) {
				// An unfinished game whose three fractions add to more than 1.2 stops the run
				// after a 100 ms pause: calc returns with allNeededValues false and pct all zero,
				// skipping the percent conversion.
				if (this.values[this.rowMap[i]][0] + this.values[this.rowMap[i]][1] + this.values[this.rowMap[i]][2] > 1.2) {
					this.allNeededValues = false;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return;
				}
			}

			// 3 to the power of the unfinished count, so 4 unfinished games give 81 outcome codes.
			int numVals = 1;
			for (int i=this.rowMap.length - 1; i >= 0; i--)
				numVals *= 3;
			// marks[p][x] keeps one outcome from being added twice to the same wrong count when
			// several rows reach it; it can still be counted once for each different p.
			boolean[][] marks = new boolean[4][numVals];

			// for each row, visit every outcome of the unfinished games that differs in at most three of them
			for (int i=0; i < this.rows.length; i++) {
				// Finished games this row got wrong: numFinished minus finScores[i], so 10
				// finished with 8 right gives 2; rows with four or more are skipped.
				int p = this.c.getNumGames() - unFinished - this.finScores[i];
				int x = this.row2int(this.rows[i],this.rowMap);
				if (p < 4 && !marks[p][x]) {
					marks[p][x] = true;
					this.pct[p] += this.calcRowSlh(this.rows[i],this.rowMap);
				}

				// Each nested level changes one more unfinished game, adding one wrong; ++p in the
				// body and p-- in the update keep p at that level's count, and p < 3 stops at
				// three.
				for (int j=0; j < this.rowMap.length && p < 3; p--, j++) {
					++p;

					for (int r=0; r < 2; r++) {
						// Adding 1 mod 3 twice visits both other signs, 0 to 1 to 2; the third
						// step after the inner loops brings it back to 0, so the row ends
						// unchanged.
						this.rows[i][this.rowMap[j]] = (this.rows[i][this.rowMap[j]] + 1) % 3;
						x = this.row2int(this.rows[i],this.rowMap);
						if (!marks[p][x]) {
							marks[p][x] = true;
							this.pct[p] += this.calcRowSlh(this.rows[i],this.rowMap);
						}

						for (int k = j + 1; k < this.rowMap.length && p < 3; p--, k++) {
							++p;

							for (int s=0; s < 2; s++) {
								this.rows[i][this.rowMap[k]] = (this.rows[i][this.rowMap[k]] + 1) % 3;
								x = this.row2int(this.rows[i],this.rowMap);
								if (!marks[p][x]) {
									marks[p][x] = true;
									this.pct[p] += this.calcRowSlh(this.rows[i],this.rowMap);
								}

								for (int l = k + 1; l < this.rowMap.length && p < 3; p--, l++) {
									++p;

									for (int t=0; t < 2; t++) {
										this.rows[i][this.rowMap[l]] = (this.rows[i][this.rowMap[l]] + 1) % 3;
										x = this.row2int(this.rows[i],this.rowMap);
										if (!marks[p][x]) {
											marks[p][x] = true;
											this.pct[p] += this.calcRowSlh(this.rows[i],this.rowMap);
										}
									}

									this.rows[i][this.rowMap[l]] = (this.rows[i][this.rowMap[l]] + 1) % 3;
								}
							}

							this.rows[i][this.rowMap[k]] = (this.rows[i][this.rowMap[k]] + 1) % 3;
						}
					}

					this.rows[i][this.rowMap[j]] = (this.rows[i][this.rowMap[j]] + 1) % 3;
				}

				// Progress stays between 0 and 99 inside the loop.
				setProgress(100 * i / this.rows.length);
			}
		}

		// 0.375 becomes 37.5; sums of 1.0 or more become exactly 100.
		for (int i=0; i < 4; i++) {
			if (this.pct[i] < 1.0)
				this.pct[i] *= 100;
			else
				this.pct[i] = 100;
		}
	}

	/**
	 * Multiplies the fractions of the row's signs on each unfinished game, treating the games as
	 * independent: 0.5 and 0.4 give 0.2. With no unfinished games it returns 1.
	 */
	private double calcRowSlh(int[] row, int[] map) {
		double x = 1;

		for (int i=0; i < map.length; i++)
			x *= this.values[map[i]][row[map[i]]];

		return x;
	}

	/**
	 * Reads the row's signs on the mapped games as base-3 digits, last mapped game least
	 * significant: rowMap {2,5} with signs 1 and 2 gives 1*3+2 = 5, always below 3 to the power of
	 * map.length.
	 */
	private int row2int(int[] r,int[] map) {
		int x = 0, f = 1;

		for (int i=map.length-1; i >= 0; i--) {
			x += f * r[map[i]];
			f *= 3;
		}

		return x;
	}

	/**
	 * True only after calc found every unfinished game's fractions summing to at most 1.2; false
	 * before calc, on rejection, or with no valuations.
	 */
	public boolean hasAllNeededValues() {
		return this.allNeededValues;
	}

	public double[] getPct() {
		return this.pct;
	}

}
