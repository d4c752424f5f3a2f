/*
 * Stand-in for the live-score sites livescore.com and goalwire.com (not part of the
 * program): the pages that WebResult scrapes, in the form its parsers read, with the
 * current score and state of every game in the stand-in's data (the Svenska Spel
 * draws, SuperToto and TotoPot coupons), rendered on each request. Team names are
 * shown as stubs/data/livescore/names.txt says (the English pages' own names).
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * The live-score pages: livescore.com's soccer and hockey tables, goalwire.com's
 * Swedish football page and English pages per sport.
 */
final class LiveScores implements HttpHandler {
	private static final String[] FOLDERS = {"svenskaspel", "supertoto", "totopot"};
	/** State texts on goalwire: not started, half time, ended, postponed; Swedish then English. */
	private static final String[][] GOALWIRE = {{"--", "Halvtid", "Slut", "Uppskjuten"}, {"--", "Halftime", "Ended", "Postponed"}};

	private final boolean goalwire;

	/**
	 * @param goalwire true for goalwire.com, false for livescore.com
	 */
	LiveScores(boolean goalwire)
	{
		this.goalwire = goalwire;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath().replaceFirst("/$", "");
		String page = null;
		if (!goalwire && path.equals("/soccer/soccer"))
			page = livescore(games("Football"), false);
		else if (!goalwire && path.equals("/hockey"))
			page = livescore(games("Ice Hockey"), true);
		else if (goalwire && path.equals("/sv/livescore/fotboll"))
			page = goalwire(games("Football"), 0);
		else if (goalwire && path.startsWith("/en/livescore/"))
		{
			String sport = path.substring("/en/livescore/".length());
			page = goalwire(games(sport.equals("soccer") ? "Football" : sport), 1);
		}
		if (page == null)
			StandIn.send(ex, 404, "text/plain", new byte[0]);
		else
			StandIn.send(ex, "text/html", "<html><body>\n" + page + "</body></html>\n", StandardCharsets.UTF_8);
	}

	/**
	 * The games of a sport (a game's optional eighth field, default Football; or its
	 * page name such as ice_hockey) in all data files, each match once.
	 */
	private static List<String[]> games(String sport) throws IOException
	{
		Map<String, String[]> res = new LinkedHashMap<String, String[]>();
		for (String folder : FOLDERS)
			for (PoolData d : PoolData.all(folder))
				for (String[] g : d.games())
				{
					String s = g.length > PoolData.SPORT ? g[PoolData.SPORT] : "Football";
					if (s.equals(sport) || s.replace(' ', '_').toLowerCase().equals(sport))
						res.putIfAbsent(PoolData.field(g, PoolData.HOME) + " - " + PoolData.field(g, PoolData.AWAY), g);
				}
		return new ArrayList<String[]>(res.values());
	}

	/** The minutes played of a live game, from its kick-off until now (1-90), or -1 at half time. */
	private static int minute(String[] g)
	{
		long m = (System.currentTimeMillis() - PoolData.kickOff(g).getTime()) / 60000;
		if (m > 45 && m <= 60)
			return -1;
		return (int) Math.max(1, Math.min(90, m > 60 ? m - 15 : m));
	}

	/** A team's name on the sites: names.txt's name for the coupon's name, else the same. */
	private static Map<String, String> names() throws IOException
	{
		Map<String, String> names = new HashMap<String, String>();
		for (String line : StandIn.lines("livescore/names.txt"))
			if (!line.startsWith("#") && line.contains("="))
				names.put(line.split("=")[0].trim(), line.split("=")[1].trim());
		return names;
	}

	/**
	 * livescore.com: one row per game (time, home, score, away); hockey in two rows,
	 * home then away, each with its goals in the fourth cell.
	 */
	private static String livescore(List<String[]> games, boolean hockey) throws IOException
	{
		Map<String, String> names = names();
		StringBuilder sb = new StringBuilder("<table>\n");
		for (int i = 0; i < games.size(); i++)
		{
			String[] g = games.get(i);
			String state = PoolData.field(g, PoolData.STATE);
			String time = state.equals("-") ? new SimpleDateFormat("HH:mm").format(PoolData.kickOff(g))
					: state.equals("final") ? "FT" : !state.equals("live") ? "Post." : minute(g) < 0 ? "HT" : minute(g) + "'";
			boolean scored = state.equals("live") || state.equals("final");
			String h = scored ? "" + PoolData.goals(g, 0) : "?", a = scored ? "" + PoolData.goals(g, 1) : "?";
			String home = names.getOrDefault(g[PoolData.HOME], g[PoolData.HOME]);
			String away = names.getOrDefault(g[PoolData.AWAY], g[PoolData.AWAY]);
			String tr = "<tr bgcolor=\"#" + (i % 2 == 0 ? "cfcfcf" : "dfdfdf") + "\">";
			if (hockey)
				sb.append(tr + "<td>" + time + "</td><td>" + home + "</td><td></td><td>" + h + "</td></tr>\n"
						+ tr + "<td></td><td>" + away + "</td><td></td><td>" + a + "</td></tr>\n");
			else
				sb.append(tr + "<td>" + time + "</td><td>" + home + "</td><td>" + h + " - " + a + "</td><td>" + away
						+ "</td></tr>\n");
		}
		return sb.append("</table>\n").toString();
	}

	/**
	 * goalwire.com: one row per game with its state, teams and goals, ended by the
	 * SMS link; lang 0 is the Swedish page (the coupons' names), 1 the English ones.
	 */
	private static String goalwire(List<String[]> games, int lang) throws IOException
	{
		Map<String, String> names = lang == 0 ? new HashMap<String, String>() : names();
		StringBuilder sb = new StringBuilder("<table>\n");
		for (int i = 0; i < games.size(); i++)
		{
			String[] g = games.get(i);
			String state = PoolData.field(g, PoolData.STATE);
			String status = state.equals("-") ? GOALWIRE[lang][0] : state.equals("final") ? GOALWIRE[lang][2]
					: !state.equals("live") ? GOALWIRE[lang][3] : minute(g) < 0 ? GOALWIRE[lang][1] : minute(g) + "'";
			boolean scored = state.equals("live") || state.equals("final");
			sb.append("<tr id=\"gw_match_" + (i + 1) + "\"><td class=\"gw_status\">" + status + "</td>"
					+ "<td class=\"gw_hometeam\">" + names.getOrDefault(g[PoolData.HOME], g[PoolData.HOME]) + "</td>"
					+ "<td class=\"gw_score\"><span class=\"gw_score_home\">" + (scored ? PoolData.goals(g, 0) : "-")
					+ "</span> - <span class=\"gw_score_away\">" + (scored ? PoolData.goals(g, 1) : "-") + "</span></td>"
					+ "<td class=\"gw_awayteam\">" + names.getOrDefault(g[PoolData.AWAY], g[PoolData.AWAY]) + "</td>"
					+ "<td><div class=\"gw_sms\"><a href=\"/sms/" + (i + 1) + "\">SMS</a></div></td></tr>\n");
		}
		return sb.append("</table>\n").toString();
	}
}
