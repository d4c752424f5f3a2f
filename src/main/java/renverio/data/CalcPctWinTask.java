package renverio.data;

import jalleza.data.CalcPctWinTask2;

/**
 * Calculates, in the background, the chance in percent that some of the rows ends with
 * all, all but one, all but two and all but three games right (the four values of the result),
 * from the valuation of the games. The computation is that of JalleZa's CalcPctWinTask2;
 * this class only takes Renverio's inputs. It counts on a copy of the rows, since the count
 * turns their signs while the window may still read them. Fires the standard "progress" and "state" events.
 */
public class CalcPctWinTask extends CalcPctWinTask2 {

	/**
	 * Win chances of rows of a coupon where no game has finished yet.
	 *
	 * @param c      the coupon
	 * @param values the values as fractions, [game][0 = valuation, 1 = bet statistics][sign]
	 * @param rows   the rows, [row][game] = sign 0/1/2
	 */
	public CalcPctWinTask(Coupon c, double[][][] values, int[][] rows) {
		// With no finished games, every row has 0 finished rights and every status is 0, which is
		// not a finished status.
		this(c, values, rows, new int[rows.length], new int[c.getNumGames()]);
	}

	/**
	 * Win chances of rows of a coupon where some games may have finished.
	 *
	 * @param c            the coupon
	 * @param values       the values as fractions, [game][0 = valuation, 1 = bet statistics][sign]
	 * @param rows         the rows, [row][game] = sign 0/1/2
	 * @param finRowScores for each row, the number of finished games it has right
	 * @param statuses     the game statuses (30, 10 and 31 mean finished)
	 */
	public CalcPctWinTask(Coupon c, double[][][] values, int[][] rows, int[] finRowScores, int[] statuses) {
		// Only the valuations go on, and the rows are copied because the count turns their signs.
		super(c, valuations(values), copy(rows), finRowScores, statuses);
	}

	private static double[][] valuations(double[][][] values) {
		double[][] vals = new double[values.length][];
		for (int i = 0; i < values.length; i++)
			vals[i] = values[i][0];
		return vals;
	}

	private static int[][] copy(int[][] rows) {
		int[][] res = new int[rows.length][];
		for (int i = 0; i < rows.length; i++)
			res[i] = rows[i].clone();
		return res;
	}
}
