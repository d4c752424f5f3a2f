package renverio.data;

/**
 * A hedge combination: a sign for each of a few games, how many of the
 * played rows contain it, its odds and its probability (percent).
 */
public class HedgeRow {

	/**
	 * Indexed by sign 0/1/2. Any other sign value throws an ArrayIndexOutOfBoundsException in
	 * toJSON and toString.
	 */
	private static final String[] SIGNS = {"1", "X", "2"};

	private int[][] row;
	private int played;
	private double odds;
	private double prob;
	private Coupon coupon;

	/**
	 * @param row pairs {game index, sign 0/1/2}
	 * @param played how many played rows contain the combination
	 * @param odds the odds of the combination
	 * @param prob its probability in percent
	 * @param c the coupon of the games
	 */
	public HedgeRow(int[][] row, int played, double odds, double prob, Coupon c) {
		// The row array is kept as given, not copied, so later changes by the caller show here.
		this.row = row;
		this.played = played;
		this.odds = odds;
		this.prob = prob;
		this.coupon = c;
	}

	/**
	 * @return the pairs {game index, sign 0/1/2}
	 */
	public int[][] getRow() {
		return row;
	}

	/**
	 * @return how many played rows contain the combination
	 */
	public int getPlayed() {
		return played;
	}

	/**
	 * @return the odds of the combination
	 */
	public double getOdds() {
		return odds;
	}

	/**
	 * @return the probability in percent
	 */
	public double getProb() {
		return prob;
	}

	/**
	 * @return the JSON that RegularSaveFile reads back: games (gameIx, gameSign), odds, prob
	 */
	public JSONData toJSON() {
		JSONData jHedge = new JSONData(JSONData.DICT);
		JSONData jGames = new JSONData(JSONData.LIST);
		for (int[] g : row) {
			JSONData jGame = new JSONData(JSONData.DICT);
			// gameIx is written zero-based. Only toString adds 1 for display.
			jGame.addDictElem("gameIx", JSONData.mk(g[0]));
			jGame.addDictElem("gameSign", JSONData.mk(SIGNS[g[1]]));
			jGames.addListElem(jGame);
		}
		jHedge.addDictElem("games", jGames);
		jHedge.addDictElem("odds", JSONData.mk(odds));
		jHedge.addDictElem("prob", JSONData.mk(prob));
		return jHedge;
	}

	/**
	 * @return one line per game ("nr. Home - Away: sign"), then odds, probability and played rows
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (int[] g : row) {
			// Games are numbered from 1 for display, so index 0 shows as "1. ".
			s.append(g[0] + 1).append(". ");
			// With no coupon, or an index past its games, only the number and the sign are shown.
			if (coupon != null && g[0] < coupon.getNumGames()) {
				s.append(coupon.getGames().elementAt(g[0])).append(": ");
			}
			s.append(SIGNS[g[1]]).append('\n');
		}
		// String.format uses the default locale, so the decimal separator may be a comma.
		s.append("Odds ").append(String.format("%.2f", odds))
			.append(", probability ").append(String.format("%.2f", prob))
			.append("%, played ").append(played).append(" times");
		return s.toString();
	}
}
