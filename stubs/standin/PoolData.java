/*
 * Part of the stand-in for the real web hosts (not part of the program): reads one
 * data file of the stand-in (a SuperToto or TotoPot coupon, or a Svenska Spel draw;
 * format in stubs/data/README.md) for the handlers that render the hosts' answers.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One data file: lines <code>key = value</code>, <code>#</code> starts a comment;
 * <code>game</code>, <code>prize</code> and <code>info</code> repeat, in order.
 * A game is <code>league | kick-off | home | away | public % 1 X 2 | score | state [| sport]</code>,
 * state <code>-</code> (not started), <code>live</code> (score so far), <code>final</code>,
 * <code>lottery</code>, <code>cancelled</code> or <code>postponed</code>.
 */
final class PoolData {
	/** Game fields. */
	static final int LEAGUE = 0, KICKOFF = 1, HOME = 2, AWAY = 3, PCT = 4, SCORE = 5, STATE = 6, SPORT = 7;

	/** The file's name without ".txt", e.g. the coupon id. */
	final String id;
	private final Map<String, String> values = new HashMap<String, String>();
	private final Map<String, List<String>> lists = new HashMap<String, List<String>>();

	private PoolData(String path) throws IOException
	{
		id = new File(path).getName().replaceFirst("\\.txt$", "");
		for (String line : StandIn.lines(path))
		{
			int eq = line.indexOf('=');
			if (line.trim().startsWith("#") || eq < 0)
				continue;
			String key = line.substring(0, eq).trim();
			String val = line.substring(eq + 1).trim();
			values.put(key, val);
			lists.computeIfAbsent(key, k -> new ArrayList<String>()).add(val);
		}
	}

	/**
	 * All data files of a folder.
	 *
	 * @param folder e.g. "supertoto"
	 * @return the files read now, by name
	 * @throws IOException if one is unreadable
	 */
	static List<PoolData> all(String folder) throws IOException
	{
		List<PoolData> res = new ArrayList<PoolData>();
		File[] files = StandIn.data(folder).listFiles((dir, name) -> name.endsWith(".txt"));
		if (files != null)
		{
			Arrays.sort(files);
			for (File f : files)
				res.add(new PoolData(folder + "/" + f.getName()));
		}
		return res;
	}

	/**
	 * One data file.
	 *
	 * @param folder e.g. "totopot"
	 * @param id the file name without ".txt"
	 * @return the file read now, or null if there is none (or the id is not a plain name)
	 * @throws IOException if unreadable
	 */
	static PoolData find(String folder, String id) throws IOException
	{
		if (id == null || !id.matches("[\\w-]+") || !StandIn.data(folder + "/" + id + ".txt").isFile())
			return null;
		return new PoolData(folder + "/" + id + ".txt");
	}

	/** @return the value of a key, "" if missing */
	String get(String key)
	{
		return values.getOrDefault(key, "");
	}

	/** @return the values of a repeated key, split on "|" */
	List<String[]> list(String key)
	{
		List<String[]> res = new ArrayList<String[]>();
		for (String v : lists.getOrDefault(key, new ArrayList<String>()))
			res.add(v.split("\\s*\\|\\s*"));
		return res;
	}

	/** @return the games */
	List<String[]> games()
	{
		return list("game");
	}

	/** @return field i of a game, "" if missing */
	static String field(String[] g, int i)
	{
		return i < g.length ? g[i] : "";
	}

	/** @return the public's % of sign j (0 = 1, 1 = X, 2 = 2) */
	static String pct(String[] g, int j)
	{
		return field(g, PCT).split("\\s+")[j];
	}

	/** @return home (0) or away (1) goals of the game's score, -1 if none */
	static int goals(String[] g, int side)
	{
		String[] s = field(g, SCORE).split("-");
		try {
			return Integer.parseInt(s[side].trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** @return the game's kick-off */
	static Date kickOff(String[] g)
	{
		return date(field(g, KICKOFF));
	}

	/** @return a time written yyyy-MM-dd HH:mm (seconds or a 'T' allowed), now if unreadable */
	static Date date(String s)
	{
		s = s.replace('T', ' ');
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s.substring(0, Math.min(16, s.length())));
		} catch (ParseException e) {
			return new Date();
		}
	}
}
