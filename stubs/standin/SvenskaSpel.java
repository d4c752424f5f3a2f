/*
 * Stand-in for svenskaspel.se (not part of the program): answers the XML calls
 * (POST /isapi/mhandler.dll), the result pages (p4.aspx) and the Bomben
 * played-combinations file (cas/getfile.aspx) in the form the project's parsers
 * read, rendered from the draw files in stubs/data/svenskaspel/ on each request.
 */
package standin;

import static standin.PoolData.field;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Svenska Spel: draws, the public's percentages, turnover, results and payouts.
 */
final class SvenskaSpel implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath().toLowerCase();
		if (path.equals("/isapi/mhandler.dll") && ex.getRequestMethod().equals("POST"))
			xml(ex, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
		else if (path.equals("/p4.aspx"))
			resultPage(ex, StandIn.query(ex));
		else if (path.equals("/cas/getfile.aspx"))
			playedCombinations(ex, StandIn.query(ex));
		else
			SvenskaSpelAccount.handle(ex, path);
	}

	// ---- XML (formats.md 2.1) ----

	private static void xml(HttpExchange ex, String req) throws IOException
	{
		Matcher m = Pattern.compile("<svsxml[^>]*>\\s*<(\\w+)").matcher(req);
		String call = m.find() ? m.group(1) : "";
		if (call.equals("pay_wager")) {
			SvenskaSpelAccount.payWager(ex, req);
			return;
		}
		int pid = num(req, "product_id");
		int round = num(req, "round_id");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<svsxml>\n");
		if (call.equals("get_rounds")) {
			sb.append("<rounds>\n");
			for (Draw d : Draw.all())
				if (d.pid == pid && d.open)
					sb.append("<round round_id=\"" + d.round + "\" closing_time=\"" + d.closing + "\"/>\n");
			sb.append("</rounds>\n");
		} else {
			Draw d = Draw.find(pid, round);
			if (d != null)
				d.reply(call, sb);
			else if (call.equals("get_round_info")) // a round without a file: the round of its product, no games
				for (Draw o : Draw.all())
					if (o.pid == pid && sb.indexOf("<round") < 0)
						sb.append("<round product_id=\"" + pid + "\" round_id=\"" + round + "\" product_name=\"" + o.product + "\"/>\n");
		}
		sb.append("</svsxml>\n");
		StandIn.send(ex, "text/xml", sb.toString(), StandardCharsets.ISO_8859_1);
	}

	private static int num(String req, String tag)
	{
		Matcher m = Pattern.compile("<" + tag + ">\\s*(-?\\d+)").matcher(req);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	// ---- result pages (formats.md 2.3), scraped line by line by WebResult ----

	private static void resultPage(HttpExchange ex, Map<String, String> q) throws IOException
	{
		String product = q.get("pageid") == null ? "" : q.get("pageid");
		product = product.equals("10") ? "Europatipset" : product.equals("23") ? "Stryktipset"
				: product.equals("24") ? "Topptipset" : product.equals("18") ? "Bomben" : "";
		String day = "";
		try {
			day = String.format("%04d-%02d-%02d", Integer.parseInt(q.get("selectDateYear")),
					Integer.parseInt(q.get("selectDateMonth")), Integer.parseInt(q.get("selectDateDay")));
		} catch (RuntimeException e) {
			// no date: no draw
		}
		StringBuilder sb = new StringBuilder("<HTML>\n<HEAD><TITLE>Svenska Spel - Resultat " + product
				+ "</TITLE></HEAD>\n<BODY>\n");
		for (Draw d : Draw.all())
			if (d.product.equals(product) && d.closing.startsWith(day))
				if (d.bombNr >= 0)
					d.bombenResults(sb);
				else
					d.results(sb);
		sb.append("</BODY>\n</HTML>\n");
		StandIn.send(ex, "text/html", sb.toString(), StandardCharsets.UTF_8);
	}

	// ---- played-combinations zip (formats.md 3.6), read by BombenDataFile ----

	private static void playedCombinations(HttpExchange ex, Map<String, String> q) throws IOException
	{
		Draw d = null;
		try {
			d = Draw.find(30, Integer.parseInt(q.get("drawid")));
		} catch (RuntimeException e) {
			// no draw id
		}
		if (d == null || d.played.isEmpty() || !"playedcombinations".equals(q.get("file"))) {
			StandIn.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("pc_p" + q.get("productid") + "_d" + d.round + ".txt"));
			zip.write(d.combinations(q.get("productid")).getBytes(StandardCharsets.ISO_8859_1));
			zip.closeEntry();
		}
		StandIn.send(ex, 200, "application/zip", bytes.toByteArray());
	}

	/**
	 * One draw, read from its data file (format: stubs/data/README.md).
	 * Game i: 0 league, 1 kick-off, 2 home, 3 away, 4 public %, 5 score, 6 state.
	 */
	private static final class Draw {
		String product, closing;
		int pid, round, bombNr;
		long turnover;
		boolean open;
		double pool;
		List<String[]> games, payouts, played;

		static List<Draw> all() throws IOException
		{
			List<Draw> draws = new ArrayList<Draw>();
			for (PoolData d : PoolData.all("svenskaspel"))
				draws.add(new Draw(d));
			return draws;
		}

		static Draw find(int pid, int round) throws IOException
		{
			for (Draw d : all())
				if (d.pid == pid && d.round == round)
					return d;
			return null;
		}

		Draw(PoolData d)
		{
			product = d.get("product");
			closing = d.get("closing");
			pid = Integer.parseInt(d.get("product_id"));
			round = Integer.parseInt(d.get("round"));
			bombNr = d.get("bomb_number").isEmpty() ? -1 : Integer.parseInt(d.get("bomb_number"));
			open = d.get("open").equals("yes");
			turnover = d.get("turnover").isEmpty() ? 0 : Long.parseLong(d.get("turnover"));
			pool = d.get("pool").isEmpty() ? 0 : Double.parseDouble(d.get("pool"));
			games = d.games();
			payouts = d.list("payout");
			played = d.list("played");
			for (String[] p : played)
				turnover += Long.parseLong(p[0]);
		}

		boolean isFinal(String[] g)
		{
			return field(g, 6).equals("final") || field(g, 6).equals("lottery");
		}

		/** The sign 1/X/2 of a game with a score or a lottery sign, else "". */
		String sign(String[] g)
		{
			String s = field(g, 5);
			if (field(g, 6).equals("lottery") || !s.contains("-"))
				return s;
			int d = Integer.parseInt(s.split("-")[0].trim()) - Integer.parseInt(s.split("-")[1].trim());
			return d > 0 ? "1" : d == 0 ? "X" : "2";
		}

		void reply(String call, StringBuilder sb)
		{
			if (call.equals("get_sales"))
				sb.append("<sales turnover=\"" + turnover + "\"/>\n");
			else if (call.equals("get_round_info")) {
				sb.append("<round product_id=\"" + pid + "\" round_id=\"" + round + "\" product_name=\"" + esc(product)
						+ "\" closing_time=\"" + closing + "\">\n");
				if (bombNr >= 0)
					sb.append("<bet_info bomb_number=\"" + bombNr + "\"/>\n");
				for (String[] g : games)
					sb.append("<match league_name=\"" + esc(field(g, 0)) + "\" start=\"" + field(g, 1) + "\">"
							+ "<home_team name=\"" + esc(field(g, 2)) + "\"/><away_team name=\"" + esc(field(g, 3))
							+ "\"/></match>\n");
				sb.append("</round>\n");
			} else if (call.equals("get_expert_advice")) {
				sb.append("<source name=\"Svenska Folket\">\n");
				for (int i = 0; i < games.size(); i++)
				{
					String[] pct = field(games.get(i), 4).split("\\s+");
					sb.append("<row id=\"" + (i + 1) + "\">");
					for (int j = 0; j < 3 && j < pct.length; j++)
						sb.append("<alternative name=\"" + "1X2".charAt(j) + "\" value=\"" + pct[j] + "%\"/>");
					sb.append("</row>\n");
				}
				sb.append("</source>\n");
			} else if (call.equals("get_fuse"))
				fuse(sb);
			else if (call.equals("get_live_service_update"))
				live(sb);
		}

		/** The Bomben public's % per goal count, from the played combinations. */
		void fuse(StringBuilder sb)
		{
			for (int i = 0; i < games.size(); i++)
			{
				long[][] n = new long[2][11];
				for (String[] p : played)
				{
					String[] score = p[1].split(",")[i].split("-");
					for (int side = 0; side < 2; side++)
						n[side][Math.min(10, Integer.parseInt(score[side].trim()))] += Long.parseLong(p[0]);
				}
				sb.append("<object nr=\"" + (i + 1) + "\">");
				for (int side = 0; side < 2; side++)
					for (int k = 0; k <= 10; k++)
						sb.append("<" + (side == 0 ? "home" : "away") + " alternative=\"" + k + "\" percent=\""
								+ Math.round(100.0 * n[side][k] / Math.max(1, turnover)) + "\"/>");
				sb.append("</object>\n");
			}
		}

		void live(StringBuilder sb)
		{
			sb.append("<prel_result num_items=\"" + games.size() + "\">\n");
			for (int i = 0; i < games.size(); i++)
			{
				String[] g = games.get(i);
				String state = field(g, 6);
				String[] score = field(g, 5).contains("-") ? field(g, 5).split("-") : new String[] {"0", "0"};
				String sign = sign(g);
				int outcome = sign.equals("1") ? 1 : sign.equals("X") ? 2 : sign.equals("2") ? 4 : 0;
				int status = state.equals("final") ? 1 : state.equals("lottery") ? 2 : 0;
				sb.append("<match_result row_id=\"" + (i + 1) + "\" outcome=\"" + outcome + "\" score_home=\""
						+ score[0].trim() + "\" score_away=\"" + score[1].trim() + "\" status=\"" + status + "\"/>\n");
			}
			sb.append("</prel_result>\n");
			for (String[] p : payouts)
				sb.append("<winnings_group caption=\"" + p[0] + " r\u00e4tt\" number_of_winners=\"" + p[1]
						+ "\" win_amount=\"" + p[2] + "\" odds=\"" + p[2] + "\"/>\n");
		}

		/** A 1X2 result table, then its prize table (WebResult.svsHandler). */
		void results(StringBuilder sb)
		{
			sb.append("<TABLE>\n<TR>\n<TD class=\"mgb\" colspan=\"4\">" + product + " " + closing.substring(0, 10)
					+ "</TD>\n</TR>\n");
			for (int i = 0; i < games.size(); i++)
			{
				String[] g = games.get(i);
				boolean fin = isFinal(g);
				String score = !fin ? " - " : field(g, 6).equals("lottery") ? "0-0" : field(g, 5);
				sb.append("<TR>\n<TD class=\"mbr\">" + (i + 1) + "</TD>\n<TD class=\"mb\">" + field(g, 2) + " - "
						+ field(g, 3) + "</TD>\n<TD class=\"mb\">" + (fin ? sign(g) : "") + "</TD>\n<TD class=\"mb\">"
						+ score + "</TD>\n</TR>\n");
			}
			sb.append("</TABLE>\n<TABLE>\n<TR><TH>R\u00e4tt</TH><TH>Antal vinster</TH><TH>Summa</TH><TH>Vinst per rad</TH></TR>\n");
			for (String[] p : payouts)
				sb.append("<TR>\n<TD class=\"mbr\">" + p[0] + " r\u00e4tt</TD>\n<TD class=\"mbr\" align=\"right\">" + p[1]
						+ "</TD>\n<TD class=\"mbr\" align=\"right\">"
						+ Math.round(Long.parseLong(p[1]) * Double.parseDouble(p[2])) + " kr</TD>\n"
						+ "<TD class=\"mbr\" align=\"right\">" + p[2] + " kr</TD>\n</TR>\n");
			sb.append("</TABLE>\n");
		}

		/** A Bomben result table (WebResult.svsBombenHandler). */
		void bombenResults(StringBuilder sb)
		{
			sb.append("<TABLE>\n<TR>\n<TD class=\"mwb\" colspan=\"3\">Bomben " + bombNr + "</TD>\n</TR>\n");
			for (String[] g : games)
			{
				String state = field(g, 6);
				String score = state.equals("final") ? field(g, 5) : state.equals("cancelled") ? "Inst\u00e4lld" : " - ";
				sb.append("<TR>\n<TD class=\"mbr\">" + field(g, 2) + " - " + field(g, 3) + "</TD>\n"
						+ "<TD class=\"mbr\" align=\"center\">" + score + "</TD>\n</TR>\n");
			}
			for (String[] p : payouts)
				sb.append("<TR>\n<TD class=\"mbr\">Utdelning</TD>\n<TD class=\"mbr\" align=\"right\"><B>" + p[2]
						+ "</B></TD>\n</TR>\n");
			sb.append("</TABLE>\n");
		}

		/** The played-combinations text: a header line, then odds;h1,a1,h2,a2,... least played first. */
		String combinations(String productId)
		{
			String time = open ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : closing;
			StringBuilder sb = new StringBuilder("productId=" + productId + ";drawId=" + round + ";time=" + time
					+ ";closed=" + (open ? "False" : "True") + ";sales=" + turnover + ";combinations=" + played.size()
					+ "\r\n");
			List<String[]> rows = new ArrayList<String[]>(played);
			rows.sort((a, b) -> Long.compare(Long.parseLong(a[0]), Long.parseLong(b[0])));
			for (String[] p : rows)
				sb.append(Math.round(pool * 100 / Long.parseLong(p[0])) + ";"
						+ p[1].replaceAll("\\s", "").replace('-', ',') + "\r\n");
			return sb.toString();
		}

		static String esc(String s)
		{
			return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
		}
	}
}
