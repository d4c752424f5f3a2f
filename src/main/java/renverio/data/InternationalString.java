package renverio.data;

import java.text.Normalizer;

/**
 * Turns national letters in team names into their plain international form.
 */
public class InternationalString {

	/**
	 * @param s a name, e.g. "Malmö FF" or "Sønderjyske"
	 * @return the name in plain letters, e.g. "Malmo FF" or "Sonderjyske"
	 */
	public static String toInternational(String s) {
		if (s == null)
			return null;
		// These letters do not split into a base letter and a mark under NFD, so they are replaced
		// by hand first.
		s = s.replace("ø", "o").replace("Ø", "O").replace("æ", "ae").replace("Æ", "AE")
				.replace("ß", "ss").replace("ð", "d").replace("ł", "l").replace("Ł", "L");
		// NFD splits, for example, "ö" into "o" plus a combining mark, which \p{M} then removes.
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}
}
