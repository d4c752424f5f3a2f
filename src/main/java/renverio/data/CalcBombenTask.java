package renverio.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingWorker;

import renverio.gui.dialog.BombenShowOddsDialog;
import renverio.util.FileOPs;

/**
 * Calculates the value of every Bomben row (a score for each game, up to
 * the maximum number of goals of each side) that passes a BombenFilter,
 * using SwingWorker. The rows are returned sorted, best first, according
 * to the sort mode set on BombenRow.
 */
public class CalcBombenTask extends SwingWorker<Vector<BombenRow>, Void> {

	/**
	 * There are 11 scores per side, 0 to 10 goals, so every goal maximum must be at most 10.
	 */
	private static final int N_BOMBEN_RES = 11;

	private int[] homeMax;
	private int[] awayMax;

	// Probability of each score per game: [game][home goals][away goals]
	private double[][][] valProbs;
	private double[][][] betProbs;

	// Exact number of plays per row (digits h1a1h2a2...), null if no data file
	private HashMap<String, Integer> playCounts;

	private BombenFilter filter;
	private double rowPrice;
	private double minPayout;
	private double pot;
	private int totPlayedRows;
	private boolean allowNegEV;

	private int posRows;
	private int passRows;

	/**
	 * Creates the task.
	 * 
	 * @param c the Bomben coupon
	 * @param homeMax highest number of home goals per game
	 * @param awayMax highest number of away goals per game
	 * @param scoreBetData bet statistics in percent, [game][goals][0=home,1=away]
	 * @param valScores valuation as odds per score, [game][home goals][away goals]
	 * @param valHome valuation in percent of home goals, [game][goals]
	 * @param valAway valuation in percent of away goals, [game][goals]
	 * @param datafile played-combinations file, or null
	 * @param filter filter the rows must pass
	 * @param payback part of the turnover paid back
	 * @param jackpot least pot for a single winner
	 * @param minPayout payouts below this are not paid
	 * @param extraMoney extra money in the pot
	 * @param allowNegEV true if also rows with negative expected win are returned
	 */
	public CalcBombenTask(Coupon c, int[] homeMax, int[] awayMax, double[][][] scoreBetData,
			double[][][] valScores, double[][] valHome, double[][] valAway,
			BombenDataFile datafile, BombenFilter filter, double payback, int jackpot,
			double minPayout, int extraMoney, boolean allowNegEV) {

		this.homeMax = homeMax;
		this.awayMax = awayMax;
		this.filter = filter;
		this.minPayout = minPayout;
		this.allowNegEV = allowNegEV;
		rowPrice = c.getRowPrice();

		int nGames = c.getNumGames();
		double[][][] normScores = new double[nGames][N_BOMBEN_RES][N_BOMBEN_RES];
		boolean[] detailed = new boolean[nGames];
		// detailed starts all false, so without score odds every game uses the home and away
		// shares.
		if (valScores != null) {
			// Detailed only when every score up to the maximums has odds
			int[] homeLim = new int[nGames];
			int[] awayLim = new int[nGames];
			for (int g = 0; g < nGames; g++) {
				// The limits are counts of scores, one more than the highest number of goals.
				homeLim[g] = homeMax[g] + 1;
				awayLim[g] = awayMax[g] + 1;
			}
			detailed = BombenShowOddsDialog.normalize(valScores, normScores, homeLim, awayLim);
		}

		valProbs = new double[nGames][N_BOMBEN_RES][N_BOMBEN_RES];
		betProbs = new double[nGames][N_BOMBEN_RES][N_BOMBEN_RES];
		for (int g = 0; g < nGames; g++) {
			double[] home = shares(valHome[g]);
			double[] away = shares(valAway[g]);
			double[] betHome = new double[N_BOMBEN_RES];
			double[] betAway = new double[N_BOMBEN_RES];
			for (int i = 0; i < N_BOMBEN_RES; i++) {
				betHome[i] = scoreBetData[g][i][0];
				betAway[i] = scoreBetData[g][i][1];
			}
			betHome = shares(betHome);
			betAway = shares(betAway);
			for (int h = 0; h < N_BOMBEN_RES; h++) {
				for (int a = 0; a < N_BOMBEN_RES; a++) {
					// Without detailed odds, home and away goals are taken as independent. For
					// example, a home share of 0.4 for 1 goal and an away share of 0.3 for 0 goals
					// gives 1-0 a probability of 0.12. Bet shares are always combined this way.
					valProbs[g][h][a] = detailed[g] ? normScores[g][h][a] : home[h] * away[a];
					betProbs[g][h][a] = betHome[h] * betAway[a];
				}
			}
		}

		totPlayedRows = c.getPlayedRows();
		if (datafile != null && datafile.isReadOk()) {
			readPlayCounts(datafile);
			// The sales in the file replace the coupon's played rows.
			totPlayedRows = datafile.getSales();
		}
		// The pot never falls below the jackpot. For example, 100000 rows at price 1 with payback
		// 0.65 give 65000, which a jackpot of 100000 raises to 100000.
		pot = Math.max(jackpot, totPlayedRows * rowPrice * payback + extraMoney);
	}

	/**
	 * Turns values into shares of their sum.
	 */
	private static double[] shares(double[] v) {
		double sum = 0;
		for (int i = 0; i < N_BOMBEN_RES; i++)
			sum += v[i];
		double[] res = new double[N_BOMBEN_RES];
		// When all values are zero the shares stay zero rather than becoming NaN.
		for (int i = 0; i < N_BOMBEN_RES && sum > 0; i++)
			res[i] = v[i] / sum;
		return res;
	}

	/**
	 * Reads the number of plays of each row: lines "odds;h1,a1,h2,a2,...",
	 * the count being the odds of the first row divided by the row's odds.
	 */
	private void readPlayCounts(BombenDataFile datafile) {
		playCounts = new HashMap<String, Integer>();
		String[] rows = FileOPs.readFileRows(datafile.getBDFReader());
		// With fewer than two lines the map stays empty but not null, so every row counts 0 plays.
		if (rows == null || rows.length < 2)
			return;
		try {
			// The first data line, rows[1], sets the base, so that row counts one play. A row with
			// a fifth of its odds counts 5.
			double base = Double.parseDouble(rows[1].split(";")[0]);
			for (int i = 1; i < rows.length; i++) {
				String[] parts = rows[i].split(";");
				int n = (int) Math.round(base / Double.parseDouble(parts[0]));
				// Only the digits are kept, so "1,0,2,3" becomes "1023", the form digits() builds.
				playCounts.put(parts[1].replaceAll("[^0-9]", ""), n);
			}
		} catch (RuntimeException e) {
			System.err.println("Corrupt played-combinations file: " + e);
			// count plays from the bet statistics, as without a file, rather than from part of it
			playCounts = null;
		}
	}

	@Override
	protected Vector<BombenRow> doInBackground() throws Exception {
		int nGames = homeMax.length;
		long total = 1;
		// Each game multiplies the count by its number of scores. For example, 3 games with at
		// most 5 goals a side give 36^3 = 46656 rows.
		for (int g = 0; g < nGames; g++)
			total *= (homeMax[g] + 1) * (awayMax[g] + 1);

		Vector<BombenRow> rows = new Vector<BombenRow>();
		int[] row = new int[nGames * 2];
		long done = 0;
		int progress = 0;
		setProgress(0);
		// The rows start at all zeros, and nextRow sets row[0] to -1 after the last one.
		while (row[0] >= 0) {
			if (filter.passes(row)) {
				passRows++;
				// A clone is kept, since nextRow changes row in place.
				BombenRow br = makeRow(row.clone());
				if (br.getExpWin() > 0)
					posRows++;
				if (br.getExpWin() > 0 || allowNegEV)
					rows.add(br);
			}
			nextRow(row);
			done++;
			// Progress is only fired when it reaches a new whole percent.
			if (100 * done / total > progress) {
				progress = (int) (100 * done / total);
				setProgress(progress);
			}
		}
		Collections.sort(rows, Collections.reverseOrder());
		return rows;
	}

	/**
	 * Builds the BombenRow of a row, with probability, bet share and payouts.
	 */
	private BombenRow makeRow(int[] row) {
		double valSlh = 1;
		double betSlh = 1;
		for (int g = 0; g < homeMax.length; g++) {
			valSlh *= valProbs[g][row[2 * g]][row[2 * g + 1]];
			betSlh *= betProbs[g][row[2 * g]][row[2 * g + 1]];
		}
		double plays = betSlh * totPlayedRows;
		if (playCounts != null) {
			// File counts replace the plays estimated from the bet statistics, and betSlh is
			// recomputed from them.
			plays = getNumRowsForRow(digits(row));
			betSlh = totPlayedRows > 0 ? plays / totPlayedRows : 0;
		}
		// The first payout counts at least the row itself among the plays. The second adds one
		// more play to the count.
		return new BombenRow(row, valSlh, betSlh, 1 / valSlh,
				odds(Math.max(plays, 1)), odds(plays + 1));
	}

	/**
	 * Payout per stake when the pot is shared by the given number of rows.
	 */
	private double odds(double rows) {
		double payout = pot / rows;
		// A payout below the minimum pays 0. For example, a pot of 100000 shared by 40 rows gives
		// 2500, which is 1250 per stake at a row price of 2.
		if (payout < minPayout)
			return 0;
		return payout / rowPrice;
	}

	private static String digits(int[] row) {
		StringBuilder sb = new StringBuilder();
		for (int x : row)
			sb.append(x);
		return sb.toString();
	}

	/**
	 * Next row, counting up from the last position; row[0] becomes -1 after the last.
	 */
	private void nextRow(int[] row) {
		for (int i = row.length - 1; i >= 0; i--) {
			// Even positions are home goals and odd positions are away goals of game i / 2. The
			// last position turns fastest; for example, maximums 1 and 1 give 00, 01, 10, 11, then
			// -1.
			int max = (i % 2 == 0) ? homeMax[i / 2] : awayMax[i / 2];
			if (row[i] < max) {
				row[i]++;
				return;
			}
			row[i] = 0;
		}
		row[0] = -1;
	}

	/**
	 * Returns true if also negative EV rows have been returned.
	 */
	public boolean isAllowNegEV() {
		return allowNegEV;
	}

	/**
	 * The pot shared by the winning rows.
	 */
	public double potSize() {
		return pot;
	}

	/**
	 * How many times a row was played according to the played-combinations file.
	 * 
	 * @param row the goals of the row as digits, h1a1h2a2...
	 * @return number of plays, 0 if unknown
	 */
	public int getNumRowsForRow(String row) {
		// Also 0 when there is no played-combinations file.
		if (playCounts == null || !playCounts.containsKey(row))
			return 0;
		return playCounts.get(row);
	}

	/**
	 * Number of rows passing the filter.
	 */
	public int getPassRows() {
		return passRows;
	}

	/**
	 * Number of rows passing the filter with positive expected win.
	 */
	public int getPosRows() {
		return posRows;
	}

}
