/*
 * Stand-in for poolbets.hs.llnwd.net, Unibet/Kambi's pool API (not part of the
 * program): the open coupon list, a SuperToto coupon's complete JSON and its info
 * JSON, in the form that WebGetCoupons, WebBetStat, WebCouponInfo, WebResult and
 * JSONData read, rendered from stubs/data/supertoto/<id>.txt on each request.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * SuperToto coupons: games, the public's percentages, pool statistics, results and payouts.
 */
final class Unibet implements HttpHandler {
	private static final String BASE = "/pia/api/v1/cache/coupon/";
	private static final Pattern COMPLETE = Pattern.compile(BASE + "supertoto/complete/([^/]+)\\.json");
	private static final Pattern INFO = Pattern.compile(BASE + "([^/]+)/info\\.json");

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Matcher complete = COMPLETE.matcher(path);
		Matcher info = INFO.matcher(path);
		String json = null;
		if (path.equals(BASE + "any/open/complete/list.json"))
		{
			StringBuilder sb = new StringBuilder();
			for (PoolData d : PoolData.all("supertoto"))
				if (d.get("open").equals("yes"))
					sb.append(sb.length() == 0 ? "" : ",").append(coupon(d, false));
			json = "{\"coupons\":{\"coupon\":[" + sb + "]}}";
		}
		else
		{
			PoolData d = PoolData.find("supertoto", complete.matches() ? complete.group(1) : info.matches() ? info.group(1) : null);
			if (d != null)
				json = complete.matches() ? "{\"coupon\":" + coupon(d, true) + "}" : info(d);
		}
		if (json == null)
			StandIn.send(ex, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
		else
			StandIn.send(ex, "application/json", json, StandardCharsets.UTF_8);
	}

	/** A coupon: its games, and when complete also results, statistics and pool values. */
	private static String coupon(PoolData d, boolean complete)
	{
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
		StringBuilder sb = new StringBuilder("{\"id\":" + q(d.id) + ",\"type\":\"SUPERTOTO\",\"name\":" + q(d.get("name"))
				+ ",\"closeDate\":" + q(iso.format(PoolData.date(d.get("close")))));
		if (complete)
			sb.append(",\"jackpotType\":" + q(d.get("jackpotType")));
		sb.append(",\"events\":{\"event\":[");
		List<String[]> games = d.games();
		for (int i = 0; i < games.size(); i++)
		{
			String[] g = games.get(i);
			String state = PoolData.field(g, PoolData.STATE);
			boolean cancelled = state.equals("cancelled");
			boolean finished = cancelled || state.equals("final");
			sb.append(i == 0 ? "{" : ",{").append("\"@index\":" + q("" + i) + ",\"@startDate\":" + q(iso.format(PoolData.kickOff(g)))
					+ ",\"competitionName\":" + q(PoolData.field(g, PoolData.LEAGUE)));
			if (complete)
				sb.append(",\"@finished\":" + q("" + finished) + ",\"@cancelled\":" + q("" + cancelled));
			sb.append(",\"participant\":[");
			for (int side = 0; side < 2; side++)
				sb.append(side == 0 ? "{" : ",{").append("\"@index\":" + q("" + side) + ",\"defaultName\":"
						+ q(PoolData.field(g, PoolData.HOME + side))
						+ (complete && finished && !cancelled ? ",\"@score\":" + q("" + PoolData.goals(g, side)) : "") + "}");
			sb.append("]}");
		}
		sb.append("]}");
		if (!complete)
			return sb.append("}").toString();
		sb.append(",\"statistics\":{\"rowCount\":" + q(d.get("rowCount")) + ",\"rowPrice\":" + q(d.get("rowPrice"))
				+ ",\"jackpotAmount\":" + q(d.get("jackpotAmount")) + ",\"allCorrectWinningPool\":"
				+ q(d.get("allCorrectWinningPool")) + ",\"distributions\":{\"event\":[");
		for (int i = 0; i < games.size(); i++)
			sb.append(i == 0 ? "{" : ",{").append("\"@index\":" + q("" + i) + ",\"@home\":" + q(PoolData.pct(games.get(i), 0))
					+ ",\"@draw\":" + q(PoolData.pct(games.get(i), 1)) + ",\"@away\":" + q(PoolData.pct(games.get(i), 2)) + "}");
		sb.append("]}}");
		List<String[]> prizes = d.list("prize");
		if (!prizes.isEmpty())
		{
			sb.append(",\"poolvalue\":{\"values\":{\"value\":[{\"@index\":\"0\",\"record\":[");
			for (int i = 0; i < prizes.size(); i++)
				sb.append(i == 0 ? "{" : ",{").append("\"@numberOfCorrectPicks\":" + q(prizes.get(i)[0]) + ",\"@numberOfRows\":"
						+ q(prizes.get(i)[1]) + ",\"@valueAmount\":" + q(prizes.get(i)[2]) + "}");
			for (String[] v : d.list("value")) // pool values of other indexes, one record each
				sb.append("]},{\"@index\":" + q(v[0]) + ",\"record\":[{\"@numberOfCorrectPicks\":" + q(v[1])
						+ ",\"@numberOfRows\":" + q(v[2]) + ",\"@valueAmount\":" + q(v[3]) + "}");
			sb.append("]}]}}");
		}
		return sb.append("}").toString();
	}

	/** The info JSON: one component "info" whose body holds the info lines, split by line breaks. */
	private static String info(PoolData d)
	{
		StringBuilder body = new StringBuilder();
		for (String[] line : d.list("info"))
			body.append(body.length() == 0 ? "" : "<br />").append(String.join(" | ", line));
		return "{\"info\":{\"component\":[{\"@id\":\"info\",\"body\":" + q(body.toString()) + "}]}}";
	}

	/** A JSON string. */
	private static String q(String s)
	{
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
