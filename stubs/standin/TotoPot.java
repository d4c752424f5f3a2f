/*
 * Stand-in for www.totopot.com (not part of the program): a coupon's bet
 * statistics (GetTicketDiffInfo.aspx, XML, read by TotoPotXML) and its results
 * page (CouponResults.aspx, HTML, read by WebResult), rendered from
 * stubs/data/totopot/<CouponID>.txt on each request.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * TotoPot coupons: the public's percentages, the pool, results and payouts.
 */
final class TotoPot implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath().toLowerCase();
		PoolData d = PoolData.find("totopot", StandIn.query(ex).get("CouponID"));
		if (d == null)
			StandIn.send(ex, 404, "text/plain", new byte[0]);
		else if (path.equals("/getticketdiffinfo.aspx"))
			StandIn.send(ex, "text/xml", ticketDiffInfo(d), StandardCharsets.UTF_8);
		else if (path.equals("/couponresults.aspx"))
			StandIn.send(ex, "text/html", results(d), StandardCharsets.UTF_8);
		else
			StandIn.send(ex, 404, "text/plain", new byte[0]);
	}

	/** The pool (jp) and row price (pr), then the public's % per line. */
	private static String ticketDiffInfo(PoolData d)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<TicketDiffInfo>\n<T jp=\""
				+ d.get("pool") + "\" pr=\"" + d.get("rowPrice") + "\"/>\n");
		List<String[]> games = d.games();
		for (int i = 0; i < games.size(); i++)
			sb.append("<L id=\"" + (i + 1) + "\" cl1c=\"" + PoolData.pct(games.get(i), 0) + "\" cl2c=\""
					+ PoolData.pct(games.get(i), 1) + "\" cl3c=\"" + PoolData.pct(games.get(i), 2) + "\"/>\n");
		return sb.append("</TicketDiffInfo>\n").toString();
	}

	/** One row per line with its number, teams and result sign ("-" until final), then the prize table. */
	private static String results(PoolData d)
	{
		StringBuilder sb = new StringBuilder("<html><body>\n<table id=\"LineNames\">\n");
		List<String[]> games = d.games();
		for (int i = 0; i < games.size(); i++)
		{
			String[] g = games.get(i);
			String id = "LineNames_ctl" + String.format("%02d", i + 1) + "_";
			int h = PoolData.goals(g, 0), a = PoolData.goals(g, 1);
			String sign = !PoolData.field(g, PoolData.STATE).equals("final") ? "-" : h > a ? "1" : h == a ? "X" : "2";
			sb.append("<tr><td class=\"ResultsNumber\"><span id=\"" + id + "LabelNumber\">" + (i + 1) + "</span></td>"
					+ "<td class=\"ResultsTeams\"><span id=\"" + id + "Label1\">" + PoolData.field(g, PoolData.HOME) + " - "
					+ PoolData.field(g, PoolData.AWAY) + "</span></td>"
					+ "<td class=\"ResultsSign\"><span id=\"" + id + "Label4\">" + sign + "</span></td></tr>\n");
		}
		sb.append("</table>\n<table id=\"SummaryGridView\">\n<tr><th>Correct</th><th>Winners</th><th>Prize</th></tr>\n");
		List<String[]> prizes = d.list("prize");
		for (int i = 0; i < prizes.size(); i++)
		{
			String id = "SummaryGridView_ctl" + String.format("%02d", i + 2) + "_";
			sb.append("<tr><td><span id=\"" + id + "Label2\">" + prizes.get(i)[0] + "</span></td><td><span id=\"" + id
					+ "Label3\">" + prizes.get(i)[1] + "</span></td><td><span id=\"" + id + "Label6\">\u20ac "
					+ prizes.get(i)[2] + "</span></td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
