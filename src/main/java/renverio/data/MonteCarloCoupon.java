package renverio.data;

import java.util.Random;
import java.util.Vector;

/**
 * A row is a base-3 int: game i sits at digit 3^i, and the signs 1, X and 2 are 0, 1 and 2.
 */
public class MonteCarloCoupon {
	private int nrGames;
	private int nrRows;
	// First index for game, second for sign.
	private double[][] signPct;
	private Vector<Integer> coupon;
	private int avgSize;
	private double partSingle;
	private double partClever;
	private double halfToFullRatio;
	private Random rng;

	/**
	 * Create a new Monte Carlo generator for a coupon with nrGames games.
	 * Currently this only works for coupon types where each game results in a
	 * distinct sign.
	 * 
	 * @param nrGames
	 */
	public MonteCarloCoupon(int nrGames) {
		this.nrGames = nrGames;
		signPct = null;
		coupon = null;
		avgSize = 0;
		partSingle = 0d;
		partClever = 0d;
		halfToFullRatio = 1d;
		nrRows = 0;
		rng = new Random();
	}

	/**
	 * Generates a coupon written in the form of a Vector<Integer> depending on
	 * the parameters signPct, avgSize and partSingle. The coupon size is drawn
	 * from the given distribution, scaled to avgSize.
	 * 
	 * If not all parameters have been set, returns false, else true.
	 * 
	 * @return boolean: true if all data is present.
	 */
	public boolean generateCoupon(GammaDist dist) {
		// partSingle must be strictly positive; NaN also fails this test.
		if (signPct == null || avgSize <= 0 || !(partSingle > 0d))
			return false;
		double scale = avgSize / dist.getAvg();
		// A gamma draw scaled so that its mean is avgSize, capped at 6000 rows.
		nrRows = (int) Math.ceil(scale * dist.nextGamma());
		nrRows = Math.min(6000, nrRows);
		if (rng.nextDouble() < partSingle) {
			generateSingleCoupon();
		} else {
			generateSystemCoupon();
		}
		return true;
	}

	private void generateSingleCoupon() {
		// A single coupon uses half the drawn size. Rows are redrawn until distinct, so nrRows
		// must stay at or below 3^nrGames; 3000 < 6561 holds for 8 games.
		nrRows /= 2;
		coupon = new Vector<Integer>(nrRows);
		for (int i = 0; i < nrRows; i++) {
			int row = generateSingleRow();
			while (coupon.contains(row)) {
				row = generateSingleRow();
			}
			coupon.add(row);
		}
	}

	private void generateSystemCoupon() {
		boolean[][] system = new boolean[nrGames][3];
		int size = 1;
		int row = generateSingleRow();
		int[] erow = expandRow(row, nrGames);
		for (int i = 0; i < erow.length; i++) {
			// erow holds the most significant digit first. Reversing the index maps game i to
			// digit 3^i, so the system starts as that single row.
			system[i][erow[nrGames - 1 - i]] = true;
		}
		double[] scale = new double[nrGames];
		while (size < nrRows) {
			// Grows while doubling stays below 1.5 times the target. Otherwise nrRows = size - 1
			// ends the loop at the current size. Example: with target 60 and size 48, 96 >= 90, so
			// it stops at 48.
			if (2 * size < (3 * nrRows) / 2) {
				double totScale = 0d;
				for (int i = 0; i < nrGames; i++) {
					// Number of signs not yet chosen for this game
					int poss = bool2int(system[i][0], 0, 1)
							+ bool2int(system[i][1], 0, 1)
							+ bool2int(system[i][2], 0, 1);
					// poss counts signs not yet chosen, and scalePct sums their percentages. Games
					// already fully covered get weight 0. A game with one sign chosen gets four
					// times the squared weight.
					double scalePct = bool2dbl(system[i][0], 0d, signPct[i][0])
							+ bool2dbl(system[i][1], 0d, signPct[i][1])
							+ bool2dbl(system[i][2], 0d, signPct[i][2]);
					scalePct *= scalePct;
					if (poss == 2)
						scalePct *= 4d;
					// scale is cumulative, so the first game whose bound exceeds x is picked.
					scale[i] = totScale + scalePct;
					totScale += scalePct;
				}
				double x = rng.nextDouble() * totScale;
				int game = 0;
				for (int i = 0; i < nrGames; i++) {
					if (scale[i] > x) {
						game = i;
						break;
					}
				}
				if ((bool2int(system[game][0], 0, 1)
						+ bool2int(system[game][1], 0, 1) + bool2int(
							system[game][2], 0, 1)) == 2) {
					totScale = bool2dbl(system[game][0], 0d, signPct[game][0])
							+ bool2dbl(system[game][1], 0d, signPct[game][1])
							+ bool2dbl(system[game][2], 0d, signPct[game][2]);
					x = rng.nextDouble() * totScale - 0.001d;
					if (x < bool2dbl(system[game][0], 0d, signPct[game][0])) {
						system[game][0] = true;
					} else if (x < bool2dbl(system[game][0], 0d,
							signPct[game][0])
							+ bool2dbl(system[game][1], 0d, signPct[game][1])) {
						system[game][1] = true;
					} else {
						system[game][2] = true;
					}
					// Adding a second sign doubles the rows. Covering all three multiplies by 3/2,
					// so 4 becomes 6. The division is exact because a half-covered game always
					// contributed a factor 2.
					size *= 2;
				} else {
					system[game][0] = system[game][1] = system[game][2] = true;
					size = (size / 2) * 3;
				}
			} else {
				nrRows = size - 1;
			}
		}
		coupon = new Vector<Integer>(size);
		// Expands the system into every row it covers, so the coupon holds exactly size rows.
		system2rows(0, 1, 0, system);
	}

	private static int bool2int(boolean b, int t, int f) {
		if (b) {
			return t;
		} else {
			return f;
		}
	}

	private static double bool2dbl(boolean b, double t, double f) {
		if (b) {
			return t;
		} else {
			return f;
		}
	}

	/**
	 * Draws each game's sign from signPct, read as percentages that sum to 100.
	 */
	private int generateSingleRow() {
		int row = 0;
		int fac = 1;
		for (int i = 0; i < nrGames; i++) {
			double x = 100d * rng.nextDouble();
			if (x < signPct[i][0]) {
				row += 0;
			} else if (x < signPct[i][0] + signPct[i][1]) {
				row += fac;
			} else {
				row += 2 * fac;
			}
			fac *= 3;
		}
		return row;
	}

	/**
	 * Returns the base 3 digits of a single row on a coupon.
	 * 
	 * The signs 1x2 can be counted base 3 like the integers 0, 1 and 2. The
	 * last element of the result holds the least significant digit.
	 * 
	 * @param row
	 *            : The number to represent in base 3.
	 */
	public static int[] expandRow(int row, int nrGames) {
		int[] erow = new int[nrGames];
		for (int i = nrGames - 1; i >= 0; i--) {
			erow[i] = row % 3;
			row /= 3;
		}
		return erow;
	}

	/**
	 * Returns the base 3 number of the expanded row, with the first element as
	 * the least significant digit.
	 * 
	 * @param row
	 *            : The expanded row to fold.
	 */
	public static int foldRow(int[] row) {
		// The digit order is the reverse of expandRow's. expandRow(1, 2) gives [0, 1], which folds
		// to 3, not 1.
		int x = 0;
		int fac = 1;
		for (int i = 0; i < row.length; i++) {
			x += fac * row[i];
			fac *= 3;
		}
		return x;
	}

	/**
	 * fac is 3^ind. Each covered sign of game ind adds its digit and recurses into the next game.
	 */
	private void system2rows(int ind, int fac, int row, boolean[][] system) {
		if (ind == nrGames) {
			coupon.add(row);
		} else {
			if (system[ind][0])
				system2rows(ind + 1, 3 * fac, row, system);
			if (system[ind][1])
				system2rows(ind + 1, 3 * fac, row + fac, system);
			if (system[ind][2])
				system2rows(ind + 1, 3 * fac, row + 2 * fac, system);
		}
	}

	public int getAvgSize() {
		return avgSize;
	}

	public void setAvgSize(int avgSize) {
		this.avgSize = avgSize;
	}

	public double getPartSingle() {
		return partSingle;
	}

	public void setPartSingle(double partSingle) {
		this.partSingle = partSingle;
	}

	public double getPartClever() {
		return partClever;
	}

	public void setPartClever(double partClever) {
		this.partClever = partClever;
	}

	public Vector<Integer> getCoupon() {
		return coupon;
	}

	public void setSignPct(double[][] signPct) {
		this.signPct = signPct;
	}

	public double getHalfToFullRatio() {
		return halfToFullRatio;
	}

	public void setHalfToFullRatio(double halfToFullRatio) {
		this.halfToFullRatio = halfToFullRatio;
	}
}
