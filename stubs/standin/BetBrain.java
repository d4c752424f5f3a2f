package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the real host www.betbrain.com (not part of Renverio), rendered from
 * {@link BetBrainData}: the front page with the sports and their countries (and the session cookie),
 * {@code /leftMenuReq} with a country's leagues, a league's page with its match links, and a
 * match's 1X2 and correct-score odds. Every page but the front page answers an empty body to a
 * request without a session cookie that the front page gave out.
 */
public class BetBrain implements HttpHandler {

	/** The session ids given out by the front page. */
	private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		BetBrainData d = new BetBrainData();
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		String body = null;
		if (path.equals("/")) {
			String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			SESSIONS.add(id);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
			body = frontPage(d);
		} else if (!hasSession(ex)) {
			body = "";
		} else if (path.equals("/leftMenuReq")) {
			body = leftMenu(d, StandIn.query(ex).get("disc"), StandIn.query(ex).get("region"));
		} else {
			for (String[] l : d.leagues)
				if (path.equals(l[5]))
					body = leaguePage(d, l);
			for (String[] e : d.events) {
				String p = d.eventPath(e);
				if (path.startsWith(p + "1x2/"))
					body = oddsPage(d, e[0]);
				else if (path.startsWith(p + "correct-score/"))
					body = scorePage(d, e[0]);
			}
		}
		send(ex, body);
	}

	/**
	 * Sends a page as UTF-8 HTML, or 404 when there is none.
	 *
	 * @param ex
	 *            the request
	 * @param body
	 *            the page, or null
	 * @throws IOException
	 *             on a write error
	 */
	static void send(HttpExchange ex, String body) throws IOException {
		if (body == null)
			StandIn.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		else
			StandIn.send(ex, "text/html", body, StandardCharsets.UTF_8);
	}

	private static boolean hasSession(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null)
			for (String c : cookies.split(";"))
				if (c.trim().startsWith("JSESSIONID=") && SESSIONS.contains(c.trim().substring(11)))
					return true;
		return false;
	}

	/** The sports, each with its list of countries that have leagues. */
	private static String frontPage(BetBrainData d) {
		StringBuilder sb = new StringBuilder("<html><head><title>BetBrain</title></head><body>\n<div class=\"sport\">\n");
		for (String[] s : d.sports) {
			sb.append("<a class=\"item-sport\" rel=\"").append(s[0]).append("\" href=\"#\">").append(s[1]).append("</a>\n");
			sb.append("<ul class=\"countries\" id=\"s_").append(s[0]).append("\">\n");
			List<String> seen = new ArrayList<>();
			for (String[] l : d.leagues)
				if (l[0].equals(s[0]) && !seen.contains(l[1])) {
					seen.add(l[1]);
					String[] p = l[5].split("/");
					sb.append("<li><a class=\"item-country\" id=\"l_").append(l[1]).append("\" href=\"/").append(p[1]).append('/')
							.append(p[2]).append("/\"><span class=\"flag\"></span>").append(l[2]).append("</a></li>\n");
				}
			sb.append("</ul>\n");
		}
		return sb.append("</div>\n</body></html>\n").toString();
	}

	/** The leagues of one sport in one country. */
	private static String leftMenu(BetBrainData d, String sport, String country) {
		StringBuilder sb = new StringBuilder("<ul class=\"tournaments\">\n");
		for (String[] l : d.leagues)
			if (l[0].equals(sport) && l[1].equals(country))
				sb.append("<li><a class=\"item-tournament\" id=\"t_").append(l[3]).append("\" href=\"").append(l[5])
						.append("\">").append(l[4]).append("</a></li>\n");
		return sb.append("</ul>\n").toString();
	}

	/**
	 * A league's page: its matches, each linking to its 1X2 odds, in a table inside the divs that
	 * ValuationLinks' comment shows.
	 */
	private static String leaguePage(BetBrainData d, String[] l) {
		StringBuilder sb = new StringBuilder("<html><head><title>").append(l[4]).append("</title></head><body>\n");
		sb.append("<div class=\"TabContent\" id=\"details\">\n<div id=\"match\">\n<table>\n");
		for (String[] e : d.events)
			if (e[1].equals(l[3]))
				sb.append("<tr><td><a href=\"").append(d.eventPath(e)).append("1x2/full-time-excluding-overtime/odds/\">")
						.append(e[2]).append(" \u2013 ").append(e[3]).append("</a></td></tr>\n");
		return sb.append("</table>\n</div>\n</div>\n</body></html>\n").toString();
	}

	/**
	 * A match's 1X2 odds as the page's script, inside an HTML comment: a ProviderCell per bookmaker
	 * (pcrtf_1 for fixed odds, pcrtf_2 for exchanges), then an OddsCell per outcome 1, X and 2 whose 9th
	 * argument is the odds.
	 */
	private static String oddsPage(BetBrainData d, String event) {
		StringBuilder sb = new StringBuilder();
		int row = 0;
		for (String[] o : d.odds)
			if (o[0].equals(event)) {
				String kind = o[3].equals("exchange") ? "2" : "1";
				sb.append("var pcrtf_").append(kind).append('_').append(row).append('_').append(o[1])
						.append(" = new ProviderCell(").append(o[1]).append(",'").append(o[2]).append("');");
				for (int i = 1; i <= 3; i++)
					oddsCell(sb, kind, row, o[1], "" + i, o[3 + i]);
				row++;
			}
		return scriptPage(sb);
	}

	/**
	 * A match's correct-score odds: a header cell per score (id oc_N and the score "h-a"), then an
	 * OddsCell per bookmaker and score.
	 */
	private static String scorePage(BetBrainData d, String event) {
		StringBuilder sb = new StringBuilder();
		List<String> heads = new ArrayList<>();
		StringBuilder cells = new StringBuilder();
		int row = 0;
		for (String[] s : d.scores)
			if (s[0].equals(event)) {
				for (String so : s[2].split(" ")) {
					String score = so.split("=")[0];
					if (!heads.contains(score)) {
						heads.add(score);
						sb.append("bH.add(addOutcomeHeaderCell('cs','oc_").append(heads.size()).append("',\"")
								.append(score).append("\"));");
					}
					oddsCell(cells, "1", row, s[1], "" + (heads.indexOf(score) + 1), so.split("=")[1]);
				}
				row++;
			}
		return scriptPage(sb.append(cells));
	}

	private static void oddsCell(StringBuilder sb, String kind, int row, String bookmaker, String outcome, String odds) {
		sb.append("var rtf_").append(kind).append('_').append(row).append('_').append(bookmaker).append('_').append(outcome)
				.append("=new OddsCell(").append(row).append(',').append(bookmaker).append(',').append(outcome)
				.append(",0,0,0,0,0,").append(odds).append(",0);");
	}

	private static String scriptPage(StringBuilder script) {
		return "<html><body>\n<!--" + script + "-->\n</body></html>\n";
	}
}
