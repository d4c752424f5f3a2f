package jalleza.data;

/**
 * The share of a set of rows on each sign of each game.
 */
public class RowsPercent {

	/**
	 * Calculates what percentage of the rows has 1, X and 2 on each game.
	 *
	 * @param rows the rows, one sign (0 = 1, 1 = X, 2 = 2) per game.
	 * @param numGames number of games on the coupon.
	 * @return [game][sign] percentage (0-100) of the rows with that sign.
	 */
	public static double[][] calcForRows(int[][] rows, int numGames) {
		double[][] pct = new double[numGames][3];
		for (int[] row : rows) {
			for (int j = 0; j < numGames; j++) {
				// Every row adds the same share, so the three signs of a game sum to 100. For
				// example, 3 of 4 rows with 1 gives 75. With no rows the loop never runs and every
				// value is 0.
				pct[j][row[j]] += 100.0 / rows.length;
			}
		}
		return pct;
	}
}
