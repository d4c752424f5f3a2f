package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the real hosts site.soccer.betfair.com and uk.site.sports.betfair.com (not part of
 * Renverio), rendered from {@link BetBrainData}: the events are those that the exchange named
 * "Betfair" has odds for, and its odds are the lay prices. {@code /Menu.do} gives the menu tree
 * (popularString) with a "Matcher" node per league, {@code /tournament/api/bootstrapMatchInfo.do?tmi=<event id>}
 * gives the runners and their best lay prices as JSON.
 */
public class Betfair implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		BetBrainData d = new BetBrainData();
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		String body = null;
		if (path.equals("/Menu.do"))
			body = menu(d);
		else if (path.equals("/tournament/api/bootstrapMatchInfo.do") && query != null && query.startsWith("tmi="))
			body = matchInfo(d, query.substring(4));
		BetBrain.send(ex, body);
	}

	/** Betfair's odds of each event: {event, odds record}. */
	private static List<String[][]> markets(BetBrainData d) {
		List<String[][]> m = new ArrayList<>();
		for (String[] o : d.odds)
			if (o[2].equals("Betfair"))
				for (String[] e : d.events)
					if (e[0].equals(o[0]))
						m.add(new String[][] {e, o});
		return m;
	}

	/**
	 * The menu page; its script holds the tree as {@code type~id~parent id~name|} items, depth first:
	 * Fotboll, then each country, its leagues, a "Matcher" node per league and its events "A v B".
	 */
	private static String menu(BetBrainData d) {
		List<String[][]> m = markets(d);
		StringBuilder sb = new StringBuilder("1~1~0~Fotboll|");
		int node = 1;
		List<String> countries = new ArrayList<>();
		for (String[][] em : m)
			if (!countries.contains(d.league(em[0][1])[1]))
				countries.add(d.league(em[0][1])[1]);
		for (String c : countries) {
			int cNode = ++node;
			List<String> done = new ArrayList<>();
			for (String[][] em : m) {
				String[] l = d.league(em[0][1]);
				if (!l[1].equals(c) || done.contains(l[3]))
					continue;
				if (done.isEmpty())
					sb.append("2~").append(cNode).append("~1~").append(l[2]).append('|');
				done.add(l[3]);
				sb.append("3~").append(++node).append('~').append(cNode).append('~').append(l[4]).append('|');
				sb.append("4~").append(node + 1).append('~').append(node).append("~Matcher ").append(l[4]).append('|');
				node++;
				for (String[][] e : m)
					if (e[0][1].equals(l[3]))
						sb.append("5~").append(e[0][0]).append('~').append(node).append('~').append(e[0][2]).append(" v ")
								.append(e[0][3]).append('|');
			}
		}
		return "<html><head><title>Betfair</title></head><body>\n<!-- var popularString=\"" + sb
				+ "\";var menuReady=true; -->\n</body></html>\n";
	}

	/** The runners (home, away, The Draw) and their best lay prices; runner id = event id * 10 + 1, 2, 3. */
	private static String matchInfo(BetBrainData d, String event) {
		for (String[][] em : markets(d))
			if (em[0][0].equals(event)) {
				long id = Long.parseLong(event) * 10;
				String[] names = {em[0][2], em[0][3], "The Draw"};
				String[] prices = {em[1][4], em[1][6], em[1][5]};
				StringBuilder runners = new StringBuilder();
				StringBuilder rp = new StringBuilder();
				for (int i = 0; i < 3; i++) {
					String sep = i == 0 ? "" : ",";
					runners.append(sep).append("{\"name\":\"").append(names[i]).append("\",\"runnerId\":").append(id + i + 1)
							.append('}');
					// Every best lay here offers a fixed amount of 100.0, whereas on the real
					// exchange the amount is the stake actually available at that price.
					rp.append(sep).append("{\"runnerId\":").append(id + i + 1).append(",\"bestLays\":[{\"price\":")
							.append(prices[i]).append(",\"amount\":100.0}]}");
				}
				return "{\"eventId\":" + event + ",\"runners\":[" + runners + "],\"runnerprices\":[" + rp + "]}";
			}
		return null;
	}
}
