/*
 * Downloads the list of open coupons in the background, keeps those whose type contains SUPERTOTO,
 * and writes each one as a text file in the GUI's coupon directory: a header line with the close
 * date and id, then one line per game. getGames turns a coupon's event list into Game objects and
 * skips malformed events. It is shared by the file writer and by getUBCoupon, which fetches one
 * coupon by id and builds a Coupon in memory instead of a file. Both paths parse dates with the
 * same minute-precision pattern that ends in a zone offset.
 */
package renverio.data;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.SwingWorker;

import renverio.com.HTMLTools;
import renverio.gui.RenverioGUI;

/**
 * Fetchs current coupons from Betting sites.
 */
public class WebGetCoupons extends SwingWorker<Void, Void> {
	/**
	 * Supplies the coupon directory; only saveUBCoupon reads it.
	 */
	private RenverioGUI sgui;

	public WebGetCoupons(RenverioGUI sgui) {
		this.sgui = sgui;
	}

	@Override
	protected Void doInBackground() throws Exception {
		String unibetMainUrl = "https://poolbets.hs.llnwd.net/pia/api/v1/cache/coupon/any/open/complete/list.json?lang=sv";
		String ubJSON = HTMLTools.getWebResource(unibetMainUrl);
		// A missing or empty response ends the worker with an exception, which get() reports as an
		// ExecutionException.
		if (ubJSON == null || ubJSON.equals(""))
			throw new IOException("No coupon list from " + unibetMainUrl);
		// Extract all supertoto coupons from unibet
		JSONData ubJData = JSONData.parseTerm(ubJSON);
		// Only the shape coupons.coupon is processed; any other shape ends quietly with no files
		// written.
		if (ubJData == null || 
				!ubJData.containsKey("coupons") || 
				!ubJData.get("coupons").containsKey("coupon"))
			return null;
		JSONData coupons = ubJData.get("coupons").getDict().get("coupon");
		// Only a list is walked, so a single object under coupon writes nothing.
		if (coupons.isList()) {
			for (JSONData coupon: coupons.getList()) {
				// Non-object entries are skipped; saveUBCoupon does its own filtering by type.
				if (coupon.isDict())
					saveUBCoupon(coupon);
			}
		} else
			return null;
		return null;
	}
	
	/**
	 * Saves the UB Supertoto coupon (if present)
	 */
	private void saveUBCoupon(JSONData jCoupon) {
		if (!jCoupon.isDict())
			return;
		if (!jCoupon.containsKey("type"))
			return;
		String type = jCoupon.get("type").getData();
		// This is a substring match, so any type text containing SUPERTOTO qualifies.
		if (!type.contains("SUPERTOTO"))
			return;
		if (!jCoupon.containsKey("closeDate") ||
				!jCoupon.containsKey("name") ||
				!jCoupon.containsKey("id") )
			return;
		String closeDate =jCoupon.get("closeDate").getData();
		String name = jCoupon.get("name").getData();
		String id = jCoupon.get("id").getData();
		JSONData events;
		Vector<Game> games;
		// A coupon without a list of events is dropped; an empty list still gives a file with only
		// the header.
		if (jCoupon.containsKey("events") && jCoupon.get("events").containsKey("event")) {
			events = jCoupon.get("events").get("event");
			if (!events.isList())
				return;
			games = getGames(events);
		}
		else
			return;
		// Extra is detected from the name here, whereas getUBCoupon reads jackpotType.
		boolean isExtra = name.contains("Extra");
		SimpleDateFormat sdf = 	new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
		Date d = null;
		try {
			// A close date that does not fit the pattern prints a trace and skips this coupon.
			d = sdf.parse(closeDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		// For example, an Extra coupon with id 123 becomes SuperToto_Extra_yyyy-MM-dd-123, with
		// the close day formatted in the default time zone.
		String fileName = "SuperToto_";
		if (isExtra)
			fileName += "Extra_";
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		fileName += sdf.format(d);
		fileName += "-"+id;
		File f = new File(sgui.getCouponDir()+"/"+fileName);
		try {
			// The file's canonical parent must be exactly the coupon directory, so an id with
			// separators or .. that would place it elsewhere skips the coupon.
			File base = new File(sgui.getCouponDir()+"/").getCanonicalFile();
			if (!base.equals(f.getCanonicalFile().getParentFile()))
				return;
			// An existing file with the same name is overwritten; the text is UTF-8 with CRLF line
			// ends.
			BufferedWriter br = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
			String header = "SuperToto ";
			if (isExtra)
				header += "Extra ";
			sdf = new SimpleDateFormat("dd.MM.yyyy");
			// For example, this gives "SuperToto Extra $ dd.MM.yyyy $ 123" followed by CRLF.
			header += "$ "+sdf.format(d)+" $ "+id+"\r\n";
			br.write(header);
			// Games are written in list order, in Game's own save format.
			for (Game g : games)
				br.write(g.toSaveStr()+"\r\n");
			br.close();
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * Builds a Supertoto coupon with its games from a UB coupon
	 */
	private static Coupon getUBCoupon(JSONData jCoupon) {
		// Uses the same checks as saveUBCoupon, but each failed check returns null.
		if (!jCoupon.isDict())
			return null;
		if (!jCoupon.containsKey("type"))
			return null;
		String type = jCoupon.get("type").getData();
		if (!type.contains("SUPERTOTO"))
			return null;
		if (!jCoupon.containsKey("closeDate") ||
				!jCoupon.containsKey("name") ||
				!jCoupon.containsKey("id") )
			return null;
		String closeDate =jCoupon.get("closeDate").getData();
		String name = jCoupon.get("name").getData();
		String id = jCoupon.get("id").getData();
		JSONData events;
		Vector<Game> games;
		if (jCoupon.containsKey("events") && jCoupon.get("events").containsKey("event")) {
			events = jCoupon.get("events").get("event");
			if (!events.isList())
				return null;
			games = getGames(events);
		}
		else
			return null;
		// jackpotType is required here, and Extra is taken from it rather than from the name.
		String jackType;
		if (jCoupon.containsKey("jackpotType"))
			jackType = jCoupon.get("jackpotType").getData();
		else
			return null;
		boolean isExtra = jackType.contains("EXTRA");
		SimpleDateFormat sdf = 	new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
		Date d = null;
		try {
			d = sdf.parse(closeDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		String theName = "SuperToto";
		if (isExtra)
			theName += " Extra";
		// The three numeric Coupon arguments are all passed as zero.
		return new Coupon(theName, id, d, 0, 0, 0, games);
	}
	
	/**
	 * Fetches coupon and games from Unibet
	 */
	public static Coupon getUBCoupon(String cid) {
		// cid is placed into the path as given.
		String sUrl = "https://poolbets.hs.llnwd.net/pia/api/v1/cache/coupon/supertoto/complete/"+cid+".json?lang=sv";
		String page =HTMLTools.getWebResource(sUrl);
		if (page == null || page.equals(""))
			return null;
		JSONData jData = JSONData.parseTerm(page);
		// The response must have a top-level coupon key; its value then passes the same checks as
		// a list entry.
		if (jData == null || !jData.containsKey("coupon"))
			return null;
		return getUBCoupon(jData.get("coupon"));
	}
	
	/**
	 * Get list of games (UB representation)
	 */
	private static Vector<Game> getGames(JSONData events) {
		Vector<Game> res = new Vector<Game>();
		// One local formatter is reused for every event.
		SimpleDateFormat sdf = 	new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
		for (JSONData event : events.getList()) {
			// An event without a start date, a competition name or a participant list is skipped,
			// not the whole coupon.
			if (!event.containsKey("@startDate") ||
				!event.containsKey("competitionName") ||
				!event.containsKey("participant") ||
				!event.get("participant").isList())
				continue;
			String sDate = event.get("@startDate").getData();
			String league = event.get("competitionName").getData();
			JSONData home = null;
			JSONData away = null;
			for (JSONData team : event.get("participant").getList()) {
				if (!team.containsKey("@index"))
					continue;
				// Index 0 is home and 1 is away; other indexes are ignored, and if an index
				// repeats, the last participant wins.
				if (team.get("@index").getData().equals("0"))
					home = team;
				else if (team.get("@index").getData().equals("1"))
					away = team;
			}
			if (home == null || away == null ||
				!home.containsKey("defaultName") ||
				!away.containsKey("defaultName") )
				continue;
			String sHome = home.getDict().get("defaultName").getData();
			String sAway = away.getDict().get("defaultName").getData();			
			Date d = null;
			try {
				d = sdf.parse(sDate);
			} catch (ParseException e) {
				// An unparseable start date drops only this event, so the result may be empty.
				continue;
			}
			Game g = new Game(sHome, sAway, d, league);
			res.add(g);
		}
		return res;
	}
}
