/*
 * A plain sign-in and betting stand-in for svenskaspel.se (not part of the program):
 * Svenska Spel's sign-in, account and betting are not rebuilt. It signs in only the
 * accounts of stubs/data/svenskaspel/account/accounts.txt with their own pin code and
 * refuses any other user or pin code; it answers as an account only from that data.
 * Nothing is paid: the bets, uploaded rows and syndicate posts it accepts are recorded
 * in target/standin/svenskaspel-bets.txt, and a balance is the data's balance less the
 * bets recorded there (delete the file to start over).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/**
 * Svenska Spel's login form, user session, syndicate SOAP service, pay_wager and
 * "egna rader" upload (formats.md 2.2), for the accounts of the stand-in's data.
 */
final class SvenskaSpelAccount {

	/** Where the accepted bets are recorded, one line each (stubs/data/README.md). */
	static final File RECORD = new File(StandIn.CERT_DIR, "svenskaspel-bets.txt");

	private static final String ACCOUNTS = "svenskaspel/account/accounts.txt";
	private static final String HOST = "https://svenskaspel.se";

	/** Signed-in sessions: SVSHANDLE to user. */
	private static final Map<String, String> SESSIONS = new HashMap<String, String>();

	/** Uploaded rows not yet confirmed: rid to {user, product, rows}. */
	private static final Map<String, String[]> UPLOADS = new HashMap<String, String[]>();

	/** Uploads so far, giving each its rid. */
	private static int uploads = 100000;

	private SvenskaSpelAccount()
	{
		// Locked class
	}

	/**
	 * Answers the account and betting pages of svenskaspel.se.
	 *
	 * @param ex the request
	 * @param path its path, lower case
	 * @throws IOException on a read or write error
	 */
	static synchronized void handle(HttpExchange ex, String path) throws IOException
	{
		Map<String, String> q = StandIn.query(ex);
		String pageId = q.containsKey("pageid") ? q.get("pageid") : "";
		boolean post = ex.getRequestMethod().equals("POST");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		if (path.equals("/") && post && pageId.equals("/svenskaspel/startsida"))
			login(ex, StandIn.params(body));
		else if (path.equals("/kinder/usersession/usersession.svc/json/customer/session/v1"))
			userSession(ex);
		else if (path.equals("/community/syndicategamesservice.asmx") && post)
			soap(ex, new String(body.getBytes(StandardCharsets.ISO_8859_1), Charset.defaultCharset()));
		else if (path.equals("/egnarader/egnarader.asp") && post)
			upload(ex, body);
		else if (path.equals("/") && post && pageId.equals("167"))
			confirm(ex, StandIn.params(body));
		else if (path.equals("/"))
			page(ex, pageId, q);
		else
			StandIn.send(ex, 404, "text/plain", new byte[0]);
	}

	// ---- login and session ----

	private static void login(HttpExchange ex, Map<String, String> f) throws IOException
	{
		String[] acc = account(f.get("svsusername"));
		if (acc == null || !acc[1].equals(f.get("svspincode"))) {
			html(ex, "Inloggning misslyckades", "Fel anv\u00e4ndarnamn eller PIN-kod.");
			return;
		}
		String handle = UUID.randomUUID().toString().replace("-", "");
		SESSIONS.put(handle, acc[0]);
		ex.getResponseHeaders().add("Set-Cookie", "SVSCID=" + acc[4] + "; Path=/");
		ex.getResponseHeaders().add("Set-Cookie", "SVSUID=" + acc[5] + "; Path=/");
		ex.getResponseHeaders().add("Set-Cookie", "SVSHANDLE=" + handle + "; Path=/");
		html(ex, "Svenska Spel", "Inloggad som " + acc[2] + ".");
	}

	private static void userSession(HttpExchange ex) throws IOException
	{
		String[] acc = cookieAccount(ex);
		if (acc == null)
			StandIn.send(ex, 401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
		else
			StandIn.send(ex, "application/json", "{\"alias\":\"" + acc[2] + "\",\"balance\":" + balance(acc[0], "-")
					+ "}", StandardCharsets.UTF_8);
	}

	// ---- syndicate SOAP service ----

	private static void soap(HttpExchange ex, String req) throws IOException
	{
		String[] acc = session(tag(req, "UserID"), tag(req, "CustomerID"), tag(req, "Handle"));
		StringBuilder sb = new StringBuilder();
		if (req.contains("<GetSyndicateList")) {
			sb.append("<GetSyndicateListResponse xmlns=\"http://svenskaspel.se/community\"><GetSyndicateListResult>");
			for (String line : StandIn.lines(ACCOUNTS))
			{
				String[] s = entry(line, "syndicate");
				if (s != null && acc != null && isMember(s, acc[0]) && acc[5].equals(tag(req, "memberID")))
					sb.append("<SyndicateDetailsSimple><ID>" + s[0] + "</ID><Name>" + esc(s[1]) + "</Name><OwnerName>"
							+ esc(s[2]) + "</OwnerName><MoneyDeposibleAmount>" + balance(null, s[0])
							+ ".00</MoneyDeposibleAmount></SyndicateDetailsSimple>");
			}
			sb.append("</GetSyndicateListResult></GetSyndicateListResponse>");
		} else if (req.contains("<AddPost")) {
			String[] syn = syndicate(tag(req, "syndicateID"));
			boolean ok = acc != null && syn != null && isMember(syn, acc[0]);
			if (ok)
				record("post", "-", acc[0], syn[0], "-", "-", "0", "0", tag(req, "title") + ": " + tag(req, "body"));
			sb.append("<AddPostResponse xmlns=\"http://svenskaspel.se/community\"><AddPostResult>" + ok
					+ "</AddPostResult></AddPostResponse>");
		}
		StandIn.send(ex, "text/xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><soap:Envelope "
				+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + sb
				+ "</soap:Body></soap:Envelope>", StandardCharsets.ISO_8859_1);
	}

	// ---- pay_wager (an XML call to /isapi/mhandler.dll) ----

	/**
	 * Places a bet of a pay_wager call: records it and answers with the amount paid,
	 * the wager id and the balance left, or with an error.
	 *
	 * @param ex the request
	 * @param req the request's XML
	 * @throws IOException on a write error
	 */
	static synchronized void payWager(HttpExchange ex, String req) throws IOException
	{
		String[] acc = session(attr(req, "uid"), attr(req, "cid"), attr(req, "handle"));
		String synId = attr(req, "syn_id");
		String[] syn = synId.isEmpty() ? null : syndicate(synId);
		List<String> rows = new ArrayList<String>();
		Matcher m = Pattern.compile("<row>(.*?)</row>").matcher(req);
		while (m.find())
			rows.add(m.group(1).replaceAll("<[^>]*>", ""));
		int mul = toInt(attr(req, "rowprice_multiplicator"));
		int cost = toInt(attr(req, "bet_amount"));
		String payer = syn == null ? "-" : syn[0];
		String error = acc == null ? "Ej inloggad"
				: !synId.isEmpty() && (syn == null || !isMember(syn, acc[0])) ? "Ej medlem i laget"
				: !Arrays.asList(1, 2, 3, 5, 10).contains(mul) || rows.isEmpty() || rows.size() > 12
						|| cost != mul * rows.size() || toInt(attr(req, "num_boards")) != rows.size() ? "Felaktigt spel"
				: cost > balance(acc[0], payer) ? "Saldot r\u00e4cker inte" : null;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<svsxml>\n");
		if (error != null)
			sb.append("<error code=\"1\" message=\"" + error + "\"/>\n");
		else {
			String id = record("wager", null, acc[0], payer, attr(req, "product_id"), attr(req, "draw"), "" + mul,
					"" + cost, String.join(" ", rows));
			sb.append("<pay_wager>\n<wager_id>" + id + "</wager_id>\n<total_payed_amount>" + cost
					+ ".00</total_payed_amount>\n<account_balance>" + balance(acc[0], payer)
					+ ".00</account_balance>\n</pay_wager>\n");
		}
		sb.append("</svsxml>\n");
		StandIn.send(ex, "text/xml", sb.toString(), StandardCharsets.ISO_8859_1);
	}

	// ---- "egna rader": upload, check page, confirmation, receipt ----

	private static void upload(HttpExchange ex, String body) throws IOException
	{
		String[] acc = cookieAccount(ex);
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher("" + ex.getRequestHeaders().getFirst("Content-Type"));
		String file = null;
		if (b.find())
			for (String part : body.split("--" + Pattern.quote(b.group(1))))
				if (part.contains("name=\"thefile\"") && part.contains("\r\n\r\n"))
					file = part.substring(part.indexOf("\r\n\r\n") + 4).replaceFirst("\r\n$", "");
		if (acc == null || file == null) {
			redirect(ex, "/?pageid=/svenskaspel/startsida");
			return;
		}
		String product = "-";
		List<String> rows = new ArrayList<String>();
		for (String line : file.split("\r?\n"))
			if (line.contains("="))
				product = line.split(",")[0];
			else if (!line.trim().isEmpty())
				rows.add(line.trim());
		String rid = Integer.toString(++uploads);
		UPLOADS.put(rid, new String[] {acc[0], product, String.join(" ", rows)});
		redirect(ex, "/?pageid=167&parentid=&s=2&rid=" + rid);
	}

	private static void confirm(HttpExchange ex, Map<String, String> f) throws IOException
	{
		String[] acc = cookieAccount(ex);
		String[] up = UPLOADS.get(f.get("rid"));
		String synId = f.containsKey("syndicateID") ? f.get("syndicateID") : "0";
		String[] syn = syndicate(synId);
		String payer = syn == null ? "-" : syn[0];
		String s = "5";
		if (acc != null && up != null && up[0].equals(acc[0]) && (synId.equals("0") || syn != null && isMember(syn, acc[0]))) {
			int cost = up[2].split(" ").length;
			if (cost <= balance(acc[0], payer)) {
				record("upload", f.get("rid"), acc[0], payer, up[1], "-", "1", "" + cost, up[2]);
				UPLOADS.remove(f.get("rid"));
				s = "4";
			}
		}
		redirect(ex, HOST + "/?pageid=167&parentid=&s=" + s + "&rid=" + f.get("rid"));
	}

	private static void page(HttpExchange ex, String pageId, Map<String, String> q) throws IOException
	{
		String[] up = UPLOADS.get(q.get("rid"));
		if (!pageId.equals("167"))
			html(ex, "Svenska Spel", pageId.contains("egnarader") ? "L\u00e4mna in egna rader." : "Startsida.");
		else if ("2".equals(q.get("s")) && up != null)
			html(ex, "Egna rader", "Kontrollera raderna (" + up[1] + "): " + up[2]);
		else if ("4".equals(q.get("s")))
			html(ex, "Egna rader", "Raderna \u00e4r inl\u00e4mnade.");
		else
			html(ex, "Egna rader", "Raderna kunde inte l\u00e4mnas in.");
	}

	// ---- data, sessions, balances and the record ----

	/** The fields of a line "key = a | b | ...", or null for another key. */
	private static String[] entry(String line, String key)
	{
		int eq = line.indexOf('=');
		if (line.trim().startsWith("#") || eq < 0 || !line.substring(0, eq).trim().equals(key))
			return null;
		return line.substring(eq + 1).trim().split("\\s*\\|\\s*");
	}

	private static String[] find(String key, int field, String value) throws IOException
	{
		for (String line : StandIn.lines(ACCOUNTS))
		{
			String[] e = entry(line, key);
			if (e != null && e[field].equals(value))
				return e;
		}
		return null;
	}

	/** An account: user, pin code, alias, balance, customer id, user id. */
	private static String[] account(String user) throws IOException
	{
		return user == null ? null : find("account", 0, user);
	}

	/** A syndicate: id, name, owner, balance, members. */
	private static String[] syndicate(String id) throws IOException
	{
		return find("syndicate", 0, id);
	}

	private static boolean isMember(String[] syn, String user)
	{
		return Arrays.asList(syn[4].split("\\s*,\\s*")).contains(user);
	}

	/** The account of a signed-in session whose ids match, else null. */
	private static String[] session(String uid, String cid, String handle) throws IOException
	{
		String[] acc = account(SESSIONS.get(handle));
		return acc != null && acc[5].equals(uid) && acc[4].equals(cid) ? acc : null;
	}

	/** The account of the request's session cookies, else null. */
	private static String[] cookieAccount(HttpExchange ex) throws IOException
	{
		Map<String, String> c = new HashMap<String, String>();
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>()))
			for (String kv : h.split(";"))
				if (kv.contains("="))
					c.put(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
		return session(c.get("SVSUID"), c.get("SVSCID"), c.get("SVSHANDLE"));
	}

	/** The balance of the user ("-" as payer) or of the syndicate payer, less the recorded bets. */
	private static int balance(String user, String payer) throws IOException
	{
		String[] owner = payer.equals("-") ? account(user) : syndicate(payer);
		int b = Integer.parseInt(owner[3]);
		for (String[] r : record())
			if (r[3].equals(payer) && (!payer.equals("-") || r[2].equals(user)))
				b -= toInt(r[7]);
		return b;
	}

	/** The recorded lines: kind | id | user | syndicate | product | draw | multiplier | cost | rows. */
	private static List<String[]> record() throws IOException
	{
		List<String[]> r = new ArrayList<String[]>();
		if (RECORD.exists())
			for (String line : Files.readAllLines(RECORD.toPath(), StandardCharsets.UTF_8))
				r.add(line.split(" \\| ", -1));
		return r;
	}

	/** Appends a line to the record; a null id is the next wager id. Returns the id. */
	private static String record(String... fields) throws IOException
	{
		if (fields[1] == null)
			fields[1] = Integer.toString(700001 + record().size());
		RECORD.getParentFile().mkdirs();
		Files.write(RECORD.toPath(), (String.join(" | ", fields) + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return fields[1];
	}

	// ---- small helpers ----

	private static String tag(String xml, String name)
	{
		Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String attr(String xml, String name)
	{
		Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static int toInt(String s)
	{
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}

	private static void redirect(HttpExchange ex, String location) throws IOException
	{
		ex.getResponseHeaders().set("Location", location);
		StandIn.send(ex, 302, "text/html", new byte[0]);
	}

	private static void html(HttpExchange ex, String title, String text) throws IOException
	{
		StandIn.send(ex, "text/html", "<html><head><title>" + title + "</title></head><body><p>" + text
				+ "</p></body></html>\n", StandardCharsets.UTF_8);
	}
}
