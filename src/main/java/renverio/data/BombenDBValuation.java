package renverio.data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import renverio.gui.component.BombenLeaugeSelectList;
import renverio.util.Pair;

/**
 * A class holding methods for fetching data from the Bomben-Database.
 * 
 */
public class BombenDBValuation {

	/** The Constant SELECT_GAMES, how many of the closest games are counted. */
	private static final int SELECT_GAMES = 500;

	/** The Constant N_BOMBEN_RES. */
	private static final int N_BOMBEN_RES = 11;

	/** The conn. */
	private Connection conn;

	/** The stat. */
	private Statement stat;

	/** The init ok. */
	private boolean initOk = true;

	/**
	 * Instantiates a new BombenDB valuation without a database, so it gives no
	 * valuation.
	 */
	public BombenDBValuation() {
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			initOk = false;
			return;
		}
		// This constructor always leaves initOk false, so getValuation always returns null.
		initOk = false;
	}

	/**
	 * Instantiates a new BombenDB valuation with a database from a config
	 * object.
	 *
	 * @param conf
	 *            the config.
	 */
	public BombenDBValuation(Config conf) {
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			initOk = false;
			return;
		}

		try {
			String dbfile = conf.getBombenDBFile();
			// The config path is appended after "jdbc:sqlite:/".
			conn = DriverManager.getConnection("jdbc:sqlite:/" + dbfile);
			stat = conn.createStatement();
		} catch (SQLException e) {
			e.printStackTrace();
			initOk = false;
		}

	}

	/**
	 * Gets the valuation from the database for the given probabilities.
	 *
	 * @param rowSlh
	 *            Probabilities {SlhH, SlhD, SlhA} from a data row
	 * @param blsl
	 *            the selected LeaugeSelectList from an instance of
	 *            LeagueSelectListPreferences
	 * @return the valuation in form of a {@link Pair} instance with a pct array
	 *         and the distance of the last counted game
	 */
	public Pair<double[][], Double> getValuation(double[] rowSlh, BombenLeaugeSelectList blsl) {
		// Returns null when setup failed; callers must handle that.
		if (!isInitOk()) {
			System.out.println("Initialization failed!");
			return null;
		}

		// order the games by squared distance of their probabilities to the given ones
		String sql = "SELECT Result, HGoals, AGoals, SlhH, SlhD, SlhA, " + "\n(ABS(SlhH - " + rowSlh[0]
				+ ") * ABS(SlhH - " + rowSlh[0] + ")) + " + "\n(ABS(SlhD - " + rowSlh[1] + ") * ABS(SlhD - " + rowSlh[1]
				+ ")) + " + "\n(ABS(SlhA - " + rowSlh[2] + ") * ABS(SlhA - " + rowSlh[2] + "))" + "\n as CalcDist "
				+ " FROM Games " + mkWhere(blsl) + " ORDER BY CalcDist ASC";

		// CalcDist is the squared distance of the three probabilities. Example: row {0.5,0.3,0.2},
		// game {0.4,0.3,0.3} gives 0.01+0+0.01 = 0.02.
		int[][] resCount = new int[N_BOMBEN_RES][N_BOMBEN_RES];
		double[][] pcts = new double[N_BOMBEN_RES][N_BOMBEN_RES];
		double calcDist = 0;
		int counted = 0;

		try {
			ResultSet rs = stat.executeQuery(sql);
			// Counts at most the 500 nearest games. calcDist ends as the distance of the last
			// counted game, or 0 if none.
			for (int i = 0; i < SELECT_GAMES; i++) {
				if (rs.next()) {
					int h = rs.getInt("HGoals");
					int a = rs.getInt("AGoals");
					// Goals must be 0 to 10, since each axis has 11 cells; a higher value throws.
					resCount[h][a]++;
					counted++;
					calcDist = rs.getDouble("CalcDist");
				} else {
					break;
				}
			}
			rs.close();
		} catch (SQLException e) {
			// On an SQL error, whatever was counted before it is still used.
			e.printStackTrace();
		}

		for (int h = 0; h < resCount.length; h++) {
			for (int a = 0; a < resCount[0].length; a++) {
				if (resCount[h][a] > 0) {
					// Share of counted games. Example: 50 of 500 games ending 1-0 gives 0.1. With
					// no games, every cell stays 0 and no division happens.
					pcts[h][a] = (double) resCount[h][a] / (double) counted;
				} else {
					pcts[h][a] = 0;
				}
			}
		}

		return Pair.of(pcts, calcDist);
	}

	/**
	 * Checks if everything is initialized well.
	 *
	 * @return true, if the database connection was set up
	 */
	private boolean isInitOk() {
		return initOk;
	}

	/**
	 * Make a WHERE for sql.
	 *
	 * @param blsl
	 *            the LeageSelectList
	 * @return the complete string with ORs
	 */
	private String mkWhere(BombenLeaugeSelectList blsl) {
		Vector<String> a = new Vector<String>();
		// Index 0 means all leagues: no WHERE clause.
		if (blsl.isSelected(0))
			return "";
		// For each country, the whole-country option takes precedence over its top division alone.
		if (blsl.isSelected(1)) {
			a.add("(Country = 'Eng')");
		} else if (blsl.isSelected(2)) {
			a.add("(Country = 'Eng' AND Div = 'E0')");
		}

		if (blsl.isSelected(3)) {
			a.add("(Country = 'Spa')");
		} else if (blsl.isSelected(4)) {
			a.add("(Country = 'Spa' AND Div = 'SP1')");
		}

		if (blsl.isSelected(5)) {
			a.add("(Country = 'Ita')");
		} else if (blsl.isSelected(6)) {
			a.add("(Country = 'Ita' AND Div = 'I1')");
		}

		if (blsl.isSelected(7)) {
			a.add("(Country = 'Ger')");
		} else if (blsl.isSelected(8)) {
			a.add("(Country = 'Ger' AND Div = 'D1')");
		}

		if (blsl.isSelected(9)) {
			a.add("(Country = 'Fra')");
		}

		if (blsl.isSelected(10)) {
			a.add("(Country = 'Hol')");
		}

		if (blsl.isSelected(11)) {
			a.add("(Country = 'Bel')");
		}

		if (blsl.isSelected(12)) {
			a.add("(Country = 'Sco')");
		}

		return concat(a);
	}

	/**
	 * Concat WHERE ORs.
	 *
	 * @param a
	 *            vector of strings to concat
	 * @return The string.
	 */
	private String concat(Vector<String> a) {
		if (a.size() == 0)
			return "";
		String s = "WHERE ";
		for (String s2 : a) {
			s = s + s2 + " OR ";
		}
		// Cuts "OR " from the end, leaving a trailing space, e.g. "WHERE (A) OR (B) ". An empty
		// list gives no clause, so all games count.
		return s.substring(0, s.length() - 3);
	}

}
