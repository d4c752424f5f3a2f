package renverio.data;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import renverio.util.FileOPs;

/**
 * A class to allow translating e.g. certain soccer team names that occur in lists provided by online data suppliers.
 * 
 */
public class AliasStore {

	/** Map that holds the information about the aliases. */
	private HashMap<String,String[]> map;

	/** Key set of a hash map stored in another field. */
	private Set<String> keys;

	/**
	 * Instantiates an empty AliasStore.
	 */
	public AliasStore() {
		map = new HashMap<String, String[]>();
		keys = new HashSet<String>();
	}

	/**
	 * Instantiates a new AliasStore.
	 * 
	 * @param f alias input file, one rule per row
	 */
	public AliasStore(File f) {
		String[] rows = FileOPs.readFileRows(f, "UTF8");
		map = new HashMap<String, String[]>();
		for(String row : rows) {
			// Each row must look like "key=...>opt1;opt2": the key is the trimmed text before the
			// first "=", and the options are the text after the first ">" split on ";". A row
			// without ">" throws. For a duplicate key, the later row wins.
			map.put(row.split("=")[0].trim(), row.split(">")[1].split(";"));
		}
		// Here keys is the map's own key view, while the empty constructor uses a separate empty
		// set.
		keys = map.keySet();
	}


	/**
	 * Look for keywords in a String in order to substitute the String with an expanded version using the given alias rules.
	 * 
	 * @param s
	 *            input String
	 * @param concWith
	 *            String to put between keyword and replace-options e.g. "#"
	 * @return the expanded String
	 */
	public String aliasExpand(String s, String concWith) {
		String s2 = s;
		for (String k : keys) {
			if (s.indexOf(k) >= 0) {
				// The match is tested on the original s, but the replacement is applied to s2.
				// replaceFirst reads k as a regex. Example: key "Man Utd", options {"Manchester
				// United"}, concWith "#" gives "Man Utd#Manchester United".
				s2 = s2.replaceFirst(k, concat(k, map.get(k), concWith));
			}
		}
		return s2;
	}

	/**
	 * Concatenate k with all entries in a String array o, putting a String between k and the entry.
	 * 
	 * @param k
	 *            first String
	 * @param oo
	 *            String array to append
	 * @param middle
	 *            String in the middle
	 * @return e.g. k#o[0]#o[1]
	 */
	private String concat(String k, String[] oo, String middle) {
		String s = k;
		for (String o : oo)  {
			s = s + middle + o;
		}
		return s;
	}

}
