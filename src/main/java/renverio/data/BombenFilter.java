package renverio.data;

/**
 * Expects low and high arrays with one limit for each number of goals (0-10), 11 in all.<br>
 * So also the same indices; <br>
* low0--------high0<br> 
* ............<br>
* .........<br>
*low10--------high10<br>
 * The filter can be applied to BombenRows. Only rows will pass, in which the number of<br>
 * occurrences of each result is between low and high.<br>
 * 
 */
public class BombenFilter {

	/** Lower limits array. */
	private int[] lows;

	/** Higher limits array. */
	private int[] highs;

	/** The size. */
	private int size;

	/** For saving the filters. */
	private String name;

	/**
	 * Instantiates a new bomben filter from low and high limits.
	 * 
	 * @param lows
	 *            the low limits
	 * @param highs
	 *            the high limits
	 */
    public BombenFilter(int[] lows, int[] highs) {
        this(lows, highs, null);
    }
	/**
	 * Instantiates a new bomben filter, with a name for serialization.
	 * 
	 * @param lows
	 *            the low limits
	 * @param highs
	 *            the high limits
	 * @param name
	 *            the human readable name
	 */
	public BombenFilter(int[] lows, int[] highs, String name) {
		// Arrays are kept by reference, and the getters return them, so outside changes alter the
		// filter.
		this.lows = lows;
		this.highs = highs;
		// Only goal counts 0 to size-1 are checked, using the shorter of the two arrays.
		this.size = Math.min(lows.length, highs.length);
        this.name = name;
	}

	/**
	 * Checks if a BombenRows passes this filter.
	 * 
	 * @param r
	 *            the BombenRows
	 * @return true, if r passes, false otherwise
	 */
	public boolean passes(int[] r) {
		int allowedTotal = 0;

		for (int allowed = 0; allowed < this.size; allowed++) {
			int count = 0;
            for (int i = 0; i < r.length; i++) {
                if (r[i] == allowed) {
                    count++;
                }
            }
			// Both bounds are inclusive.
			if (lows[allowed] > count || highs[allowed] < count) {
				return false;
			}
			allowedTotal += count;
		}
		// A value outside 0 to size-1 is never counted, so such a row fails. Example: r={0,0,1}
		// counts 2 zeros and 1 one, total 3 = length, so it passes.
		if (allowedTotal == r.length) {
			return true;
		}
		return false;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the lows
	 */
	public int[] getLows() {
		return lows;
	}

	/**
	 * @return the highs
	 */
	public int[] getHighs() {
		return highs;
	}

	/**
	 * Create a human readable String that shows the limitations. Should look like this:<br>
	 * 0:[0-4],1:[4-7],2:[0-10],3:[0-7],4:[0-5],5:[0-4],6:[0-0],7:[0-0],8:[0-0],9:[0-0],10:[0-0]
	 * 
	 */
	@Override
	public String toString() {
		String s = "";
		for (int i = 0; i < lows.length; i++) {
            s += i + ":[" + lows[i] + "-" + highs[i] + "],";
		}
        // Drops the trailing comma. An empty lows array throws here, and highs must be at least as
        // long as lows.
        s = s.substring(0, s.length() - 1);
		return s;
	}

}
