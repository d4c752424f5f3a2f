package standin;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the web stand-in, not of Renverio: the data that the stand-ins for www.betbrain.com
 * and Betfair render, read from the files of the data folder's {@code betbrain/} on each request.
 * Each file holds one record per line, fields separated by {@code |}; lines starting with {@code #}
 * are comments.
 */
final class BetBrainData {

	/** {sport id, name}. */
	final List<String[]> sports;

	/** {sport id, country id, country, league id, league, league page path}. */
	final List<String[]> leagues;

	/** {event id, league id, home team, away team}. */
	final List<String[]> events;

	/** {event id, bookmaker id, bookmaker, "fixed" or "exchange", odds 1, odds X, odds 2}. */
	final List<String[]> odds;

	/** {event id, bookmaker id, "h-a=odds h-a=odds ..."}. */
	final List<String[]> scores;

	/**
	 * Reads the data files again.
	 *
	 * @throws IOException
	 *             when a file cannot be read
	 */
	BetBrainData() throws IOException {
		sports = read("sports.txt");
		leagues = read("leagues.txt");
		events = read("events.txt");
		odds = read("odds.txt");
		scores = read("scores.txt");
	}

	private static List<String[]> read(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : StandIn.lines("betbrain/" + name))
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.trim().split("\\|"));
		return rows;
	}

	/**
	 * @param leagueId
	 *            a league id
	 * @return the league's record, or null
	 */
	String[] league(String leagueId) {
		for (String[] l : leagues)
			if (l[3].equals(leagueId))
				return l;
		return null;
	}

	/**
	 * @param e
	 *            an event record
	 * @return the path of the event's pages: its league's path, then {@code home-v-away/}
	 */
	String eventPath(String[] e) {
		return league(e[1])[5] + slug(e[2]) + "-v-" + slug(e[3]) + "/";
	}

	private static String slug(String team) {
		String s = Normalizer.normalize(team, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return s.toLowerCase().replaceAll("[^a-z0-9]+", "-");
	}
}
