package renverio.data;

import java.io.File;

import renverio.util.FileOPs;

/**
 * The statistical filter for valuations: from statistics of past results, how many
 * percentage points a valuation of a sign is off, by the size of the valuation.
 * <p>
 * The filter is read from the filter file of the configuration ({@link Config#getFilterFile()}),
 * which starts as a copy of the default filter <code>filters.txt</code> that ships beside Config.
 * The file is text, one interval a line:
 * <pre>
 * low-high;adj1;adjX;adj2
 * </pre>
 * For a valuation pct (in percent) of sign 1, X or 2, the first line with low &lt;= pct &lt;= high
 * gives the percentage points adj1, adjX or adj2 to add to it. Lines starting with # and lines
 * without four fields are skipped; no line for pct means no adjustment.
 */
public class Filter2 {

	/**
	 * The adjustment of a valuation.
	 *
	 * @param pct  the valuation in percent
	 * @param sign 0, 1 or 2 for 1, X or 2
	 * @return the percentage points to add to pct
	 */
	public static double getAdjFactor(double pct, int sign) {
		// The filter file is read again on every call.
		for (String row : filterRows()) {
			String[] tmp = row.split(";");
			// Only lines with exactly four fields that do not start with # are used.
			if (tmp.length == 4 && !row.startsWith("#")) {
				String[] limits = tmp[0].split("-");
				// Both limits are inclusive, and the first matching line wins, so with overlapping
				// intervals the order of the lines decides.
				if (pct >= Double.parseDouble(limits[0]) && pct <= Double.parseDouble(limits[1]))
					return Double.parseDouble(tmp[sign + 1]);
			}
		}
		return 0;
	}

	/**
	 * The adjusted valuation (the three of a game then need renormalising).
	 *
	 * @param pct  the valuation in percent
	 * @param sign 0, 1 or 2 for 1, X or 2
	 * @return pct plus its adjustment
	 */
	public static double adjValue(double pct, int sign) {
		// For example, a valuation of 40 with an adjustment of -2 gives 38.
		return pct + getAdjFactor(pct, sign);
	}

	private static String[] filterRows() {
		String[] rows = FileOPs.readFileRows(new File(new Config().getFilterFile()));
		// A missing or unreadable filter file gives no adjustment.
		return rows != null ? rows : new String[0];
	}
}
