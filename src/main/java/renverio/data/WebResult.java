/*
 * Fetches results and pool payouts for one coupon on a background thread, then fills in live
 * scores from web pages. doInBackground picks a source by coupon kind (isUnibet, isSVS,
 * isTotoPot), parses its JSON, raw HTML lines or HTML callbacks, and writes each game's score into
 * the shared CouponScore through cs.update. The HTML parser callbacks match site team names to
 * coupon games by fuzzy token comparison (removeShort and matchScore). Payout rows collect in
 * values and multiValues, and valueStatus summarises the outcome. doInBackground always returns
 * null, so callers read these results through the getters once the worker has finished.
 */
package renverio.data;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.SwingWorker;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLEditorKit.ParserCallback;
import javax.swing.text.html.parser.ParserDelegator;

import renverio.com.HTMLTools;
import renverio.util.Pair;
import renverio.util.WebUtil;

public class WebResult extends SwingWorker<int[][], Void> {	
	/**
	 * Live prognosis row from SvSXML.getLivePrognosis, set only for isSVS coupons that are not
	 * Bomben; otherwise it stays null.
	 */
	private int [] livePrognosisRow;
	private CouponScore cs;
	private Coupon c;
	private Date resDay;
	/**
	 * Payout rows (rights, rows, amount) for the main pool; the TotoPot, SVS and Bomben parsers
	 * append to it, and the live prognosis can replace it outright.
	 */
	private Vector<PoolValueItem> values = new Vector<PoolValueItem>();
	/**
	 * One vector per pool value block from the JSON feed; the block with index 0 shares the same
	 * vector object as values.
	 */
	private Vector<Vector<PoolValueItem>> multiValues = new Vector<Vector<PoolValueItem>>();
	/**
	 * Alias lookup that removeShort uses to expand team names before tokenising.
	 */
	private AliasStore alias;
	/**
	 * Ends as 0, FOOTBALL or OTHER; FOOTBALL and OTHER are reused here as status values, not as
	 * sports.
	 */
	private int valueStatus;
	public static final int FOOTBALL = 1;
	public static final int OTHER = 2;

	
	public WebResult(CouponScore cs, String aliasFilePath) {
		this(cs, aliasFilePath, null);
	}
	
	/**
	 * A null aliasFilePath gives a default AliasStore, and a null resDay makes doInBackground
	 * fetch live pages instead of one day's results.
	 */
	public WebResult(CouponScore cs, String aliasFilePath , Date resDay) {
		this.cs = cs;
		this.c = cs.getCoupon();
		if (aliasFilePath != null)
			this.alias = new AliasStore(new File(aliasFilePath));
		else
			this.alias = new AliasStore();
		this.resDay = resDay;
		this.valueStatus = 0;
	}
	
	@Override
	protected void done() {
	}

	/**
	 * Source-specific result parsing comes first, then live-score pages, and finally valueStatus
	 * is derived from cs; the early returns skip that final step.
	 */
	@Override
	protected int[][] doInBackground() throws Exception {		
		try {
			URL url = null;
			if (c.isUnibet()) {
				// Fetches the complete coupon JSON by coupon id and parses scores and pool values
				// from it.
				String sUrl = "https://poolbets.hs.llnwd.net/pia/api/v1/cache/coupon/supertoto/complete/" + c.getId() + ".json?lang=sv";
				String page = HTMLTools.getWebResource(sUrl);
				parseSupertoto(page);
			} else if (c.isSVS()) {
				// The page's date selection is built from the coupon date; Calendar.MONTH is
				// zero-based, so March gives 2 and is sent as 3.
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(c.getDate());
				String strUrl = "";
				if (c.getType() == Coupon.EUROPATIPSET_ID)
					strUrl += "https://svenskaspel.se/p4.aspx?pageid=10&";
				else if (c.getType() == Coupon.STRYKTIPSET_ID)
					strUrl += "https://svenskaspel.se/p4.aspx?pageid=23&";
				else if (c.getType() == Coupon.TOPPTIPSET_ID)
					strUrl += "https://svenskaspel.se/p4.aspx?pageid=24&";
				else if (c.getType() == Coupon.BOMBEN_ID)
					strUrl += "https://svenskaspel.se/p4.aspx?pageid=18&";
				strUrl += "selectDateYear=" + gc.get(Calendar.YEAR) + "&selectDateMonth=" + (gc.get(Calendar.MONTH)+1) + "&selectDateDay=" + 
						gc.get(Calendar.DAY_OF_MONTH);
			    url = new URL(strUrl);
				URLConnection conn = url.openConnection();
				DataInputStream in = new DataInputStream(conn.getInputStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
				String tmp = "";
				String s = "";
				try {
					while ( (tmp = reader.readLine()) != null) {
						// Keeps the line breaks because svsHandler and svsBombenHandler work line
						// by line on this text.
						s += tmp + "\n";
					}
				} finally {
					reader.close();
				}

				// A Bomben page lists several Bomben blocks, so the coupon's Bomben number selects
				// which block to read.
				if (c.getType() == Coupon.BOMBEN_ID)
					svsBombenHandler(s, c.getBombenNr());
				else
					svsHandler(s);

			} else if( c.isTotoPot()) {
				url = new URL("http://www.totopot.com/CouponResults.aspx?MerchantID=1&CouponID="+c.getId());
				System.out.println("url: " + url);
				URLConnection conn = url.openConnection();
				DataInputStream in = new DataInputStream(conn.getInputStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));				
				ParserDelegator parser = new ParserDelegator();
				try {
					parser.parse(reader, new TotoPotCBHandler(), true);
				} finally {
					reader.close();
				}

				// Pads the list with empty rows so it starts at the maximum number of rights. With
				// 13 games, 13 reported and a top row of 10 rights, i runs 13, 12, 11 and inserts
				// at indexes 0, 1, 2.
				if(this.values.size() > 0) {
					int nrRep = cs.getNbrReported();
					int maxW = values.elementAt(0).getRights();
					if (nrRep == c.getNumGames() && maxW < nrRep) {
						for (int i = c.getNumGames(); i > maxW; i--) {
							values.add(nrRep - i, new PoolValueItem(i, 0, 0.0));
						}
					}
				}
			}
			// Once every game is reported there is nothing live to fetch, so valueStatus is set to
			// OTHER and the worker stops here.
			if(cs.allReported()) {
				valueStatus = OTHER;
				return null;
			}
			// For SVS coupons other than Bomben, the prognosis pair replaces values entirely,
			// discarding any rows svsHandler added.
			if(c.isSVS() && c.getType() != Coupon.BOMBEN_ID) {
				Pair<Vector<PoolValueItem>, int[]> res = SvSXML.getLivePrognosis(cs);
				values = res.getFst();
				livePrognosisRow = res.getSnd();
			}
			// With a result day, only that date's results page is read; without one, live pages
			// are read in turn until cs reports all games updated.
			if (resDay != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				url = new URL("http://goalwire.com/en/results/" + sdf.format(resDay) + "/soccer/");
				handleParse(url, new GoalwireGeneralCBHandler(FOOTBALL));
			} else {
				handleParse(new URL("http://livescore.com/soccer/soccer/"), new LivescoreSoccerCBHandler());
				if(cs.allUpdated())
					return null;
				if (c.isSVS())
					url = new URL("http://goalwire.com/sv/livescore/fotboll");
				else
					url = new URL("http://goalwire.com/en/livescore/soccer");
				handleParse(url, new GoalwireGeneralCBHandler(FOOTBALL));
				if(c.getType() == Coupon.BOMBEN_ID || c.getType() == Coupon.SUPERTOTOEXTRA_ID) {
					final String baseUrl = "http://goalwire.com/en/livescore/";
					// Every configured league except "Football" gets its own page, named by
					// lowercasing and replacing spaces, so "Ice Hockey" becomes "ice_hockey".
					for(String[] conf : Config.getLeagueConf()) {
						if(!conf[0].equals("Football") && c.getType() != Coupon.JUSTABUNCHOFGAMES_ID) {
							url = new URL(baseUrl + conf[0].replaceAll(" ", "_").toLowerCase());
							handleParse(url, new GoalwireGeneralCBHandler(OTHER));
						}
					}
					// The hockey page is read for Bomben and Supertoto extra coupons in addition
					// to the per-league pages.
					handleParse(new URL("http://livescore.com/hockey/"), new LivescoreHockeyCBHandler());
				}
			}
		} catch (MalformedURLException e) {			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// SVS coupons get FOOTBALL only when every game has started; other coupons get OTHER as
		// soon as one game is reported; anything else gives 0.
		boolean allStarted = cs.allStarted();
		int nRep = cs.getNbrReported();
		if(c.isSVS() && allStarted)
			valueStatus = FOOTBALL;
		else if(!c.isSVS() && nRep > 0)
			valueStatus = OTHER;
		else
			valueStatus = 0;
		return null;
	}
	
	/**
	 * Streams a page into the given callback; an IOException is swallowed, so one unreachable page
	 * does not stop the pages read after it.
	 */
	private void handleParse(URL url, ParserCallback parser) {
		try {
			URLConnection conn = url.openConnection();
			DataInputStream in = new DataInputStream(conn.getInputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
			ParserDelegator p = new ParserDelegator();
			p.parse(reader, parser, true);
		} catch(IOException e) {}

	}
	
	/**
	 * Walks coupon.events.event and skips entries missing any required key. A cancelled event is
	 * reported as 0–0 with code 31, and a finished one as its two participant scores with code 30.
	 */
	@SuppressWarnings("unchecked")
	private void parseSupertoto(String page) {
		JSONData jData = JSONData.parseTerm(page);
		// This check runs after parseTerm has already been called on page.
		if (page == null || page.equals(""))
			return;
		JSONData jCoupon = jData.getDict().get("coupon");
		if(!jCoupon.containsKey("events") || !jCoupon.get("events").containsKey("event"))
			return;
		JSONData jEvents = jCoupon.get("events").get("event");
		if(!jEvents.isList())
			return;
		Vector<JSONData> vEvents = jEvents.getList();
		for(JSONData jEvent : vEvents) {
			if(!jEvent.containsKey("@finished") || !jEvent.containsKey("@index")
					|| !jEvent.containsKey("@cancelled") || !jEvent.containsKey("participant"))
				continue;
			String fin = jEvent.get("@finished").getData();
			if(!fin.contains("true"))
				continue;
			int ix = Integer.parseInt(jEvent.get("@index").getData());
			String cancelled = jEvent.get("@cancelled").getData();
			if(cancelled.contains("true")) { 
				cs.update(ix, 0, 0, 31);
				continue;
			}
			JSONData jParts = jEvent.get("participant");
			if(!jParts.isList())
				return;
			Vector<JSONData> vParts = jParts.getList();
			int [] score = new int[2];
			for(JSONData team : vParts) {
				if(!team.containsKey("@index") || !team.containsKey("@score"))
					continue;
				// The participant's @index (0 or 1) selects the home or away slot of score.
				int ix2 = Integer.parseInt(team.get("@index").getData());
				score[ix2] = Integer.parseInt(team.get("@score").getData());
			}
			cs.update(ix, score[0], score[1], 30);
		}
		if(!jCoupon.containsKey("poolvalue") || !jCoupon.get("poolvalue").containsKey("values"))
			return;
		if(!jCoupon.get("poolvalue").get("values").containsKey("value"))
			return;
		JSONData jValues = jCoupon.get("poolvalue").get("values").get("value");
		Vector<JSONData> vValues = null;
		// A single value object arrives as a dict rather than a list, so it is wrapped into a
		// one-element vector and both shapes share the loop below.
		if(jValues.isList())
			vValues = jValues.getList();
		else if(jValues.isDict()) {
			vValues = new Vector<>();
			vValues.add(jValues);
		} else
			vValues = new Vector<>();
		for(JSONData jValue : vValues) {
			if(!jValue.containsKey("@index"))
				continue;
			int ix = Integer.parseInt(jValue.getDict().get("@index").getData());
			if(jValue.containsKey("record")) {
				// Index 0 reuses values, so getValues and the first entry of getMultiValues hold
				// the same rows; every other index gets a new vector.
				Vector<PoolValueItem> vals = (ix == 0) ? values : new Vector<PoolValueItem>();
				multiValues.add(vals);
				JSONData recs = jValue.get("record");
				if(recs.isList()) {
					for(JSONData rec : recs.getList()) {
						PoolValueItem pvi = parseRec(rec);
						if(pvi != null)
							vals.add(pvi);
					}
				} else if(recs.isDict()) {
					PoolValueItem pvi = parseRec(recs);
					if(pvi != null)
						vals.add(pvi);
				}
			}
		}
	}

	/**
	 * Returns null when any of the three attributes is missing; a present but non-numeric
	 * attribute throws NumberFormatException instead.
	 */
	private PoolValueItem parseRec(JSONData rec) {
		if(!rec.containsKey("@numberOfCorrectPicks") || !rec.containsKey("@numberOfRows")
				|| !rec.containsKey("@valueAmount"))
			return null;
		int rights = Integer.parseInt(rec.getDict().get("@numberOfCorrectPicks").getData());
		int numrows = Integer.parseInt(rec.getDict().get("@numberOfRows").getData());
		double value = Double.parseDouble(rec.getDict().get("@valueAmount").getData());
		return new PoolValueItem(rights, numrows, value);
	}
	
	/**
	 * Tracks position in the results HTML with flags that start tags set and end tags clear, and
	 * reads the text between them. Game cells give a 1-based number and a sign; summary spans give
	 * rights, winners and amount.
	 */
	private class TotoPotCBHandler extends ParserCallback {
		private boolean inGameNr = false;
		private boolean inResult = false;
		private boolean inGame = false;
		private boolean inValCor = false;
		private boolean inValNum = false;
		private boolean inValVal = false;
		private int gameNr = -1;
		private int nrCor = 0;
		private int nrWin = 0;
		private double val = 0.0;
		public TotoPotCBHandler() {
		}
		public void handleText(char[] data, int pos) {
			if(inGameNr) {
				String s = new String(data);
				try {
					// Converts the page's 1-based game number to the zero-based index cs.update
					// expects; unparsable text gives -1, which blocks the sign step.
					gameNr = Integer.parseInt(s)-1;
				} catch (Exception e) {
					gameNr = -1;
				}
				inGameNr = false;
			}
			if(inResult && gameNr >= 0) {
				String s = new String(data);
				// The whole text must be exactly 1, X or 2, so "1" is reported as 1–0, "X" as 0–0
				// and "2" as 0–1, all with code 30.
				if(s.matches("[1X2]") && !s.contains("N/A")) {
					if(s.trim().contains("1"))
						cs.update(gameNr, 1, 0, 30);
					if(s.trim().contains("X"))
						cs.update(gameNr, 0, 0, 30);
					if(s.trim().contains("2"))
						cs.update(gameNr, 0, 1, 30);
				}
				gameNr = -1;
				inResult = false;
			}
			if(inValCor) {
				String s = new String(data);
				try {
					nrCor = Integer.parseInt(s);
				} catch (Exception e) {
					nrCor = 0;
				}
			}
			if(inValNum) {
				String s = new String(data);
				try {
					nrWin = Integer.parseInt(s);
				} catch (Exception e) {
					nrWin = 0;
				}
			}
			if(inValVal) {
				String s = new String(data);
				try {
					// Keeps only digits and dots, so "1,234.50 kr" parses as 1234.50.
					val = Double.parseDouble(s.replaceAll("[^0-9\\.]",""));
				} catch (Exception e) {
					val = 0.0;
				}
				// A row is stored only after rights and winners have been read, which needs the
				// Label2 and Label3 spans to appear before Label6 on the page; the three fields
				// are then reset for the next row.
				if(val > 0.0 && nrCor > 0 && nrWin > 0) {
					values.add(new PoolValueItem(nrCor, nrWin, val));
					nrCor = 0;
					nrWin = 0;
					val = 0.0;
				}							
			}
		}
		public void handleStartTag(Tag t, MutableAttributeSet attrs, int pos) {
			if(t == Tag.TD && WebUtil.attrSW(attrs, Attribute.CLASS, "Results"))
				inGame = true;
			if(inGame && t == Tag.SPAN && WebUtil.attrCS(attrs, Attribute.ID, "LabelNumber"))
				inGameNr = true;
			// The result span is recognised by an id containing both fragments.
			if(inGame && t == Tag.SPAN && WebUtil.attrCS(attrs, Attribute.ID, "LineNames_") && WebUtil.attrCS(attrs, Attribute.ID, "Label4"))
				inResult = true;
			if(t == Tag.SPAN && WebUtil.attrSW(attrs, Attribute.ID, "SummaryGridView_")) {
				if(((String) attrs.getAttribute(Attribute.ID)).endsWith("Label2"))
					inValCor = true;
				if(((String) attrs.getAttribute(Attribute.ID)).endsWith("Label3"))
					inValNum = true;
				if(((String) attrs.getAttribute(Attribute.ID)).endsWith("Label6"))
					inValVal = true;
			}
		}
		public void handleEndTag(Tag t, int pos) {
			// Leaving a table row ends the game context, so spans outside a results row are not
			// taken as game data.
			if(t == Tag.TR)
				inGame = false;
			if(t == Tag.SPAN) {
				inValCor = false;
				inValNum = false;
				inValVal = false;
			}
		}
	}
	
	/**
	 * Scans for each line containing class="mgb" and checks it or the next line for the coupon
	 * date; the first match hands off to svsHandler2 two lines further down.
	 */
	private void svsHandler(String s) {
		String [] rws = s.split("\\n");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(c.getDate());
		int ix = 0;
		boolean done = false;
		
		while(!done) {
			while(ix < rws.length && !rws[ix].contains("class=\"mgb\""))
				ix++;
			if(ix < rws.length) {
				if(rws[ix].contains(date) || rws[ix+1].contains(date)) {
					done = true;
					svsHandler2(rws, ix+2);
				}
				ix++;
			} else
				done = true;
		}
	}
	
	/**
	 * Reads two consecutive tables starting at ix. Result rows have the game number in the cell
	 * line, the sign two lines below and the score three lines below, so a match advances ix by 4.
	 */
	private void svsHandler2(String [] rws, int ix) {
		while(!rws[ix].contains("/TABLE")) {
			if(rws[ix].contains("<TD") && rws[ix].contains("class=\"mbr\"")) {
				// Takes the text between the first > and the next <, so <TD class="mbr">7</TD>
				// yields "7".
				String sGameNr = rws[ix].split(">")[1].split("<")[0].trim();
				String sSign = rws[ix+2].split(">")[1].split("<")[0].trim();
				String sRes = rws[ix+3].split(">")[1].split("<")[0];
				String sHGoals = sRes.split("-")[0].trim();
				String sAGoals = sRes.contains("-") ? sRes.split("-")[1].trim() : "";
				int hGoals = 0;
				int aGoals = 0;
				int gameNr = 0;
				try {
					gameNr = Integer.parseInt(sGameNr);
					hGoals = Integer.parseInt(sHGoals);
					aGoals = Integer.parseInt(sAGoals);
				} catch (NumberFormatException e) {}
				if(!sSign.equals("1") && !sSign.equals("X") && !sSign.equals("2"))
					sSign = null;
				if(gameNr > 0 && sSign != null) {																			
					// When the score cannot be used (0–0 with a sign other than X, or a negative
					// value), the sign is reported instead: "1" as 1–0, "X" as 0–0 and "2" as 0–1.
					// A parse failure leaves both goals at 0 and so falls into this branch.
					if(hGoals == 0 && aGoals == 0 && !sSign.equals("X") || hGoals < 0 || aGoals < 0) {
						if(sSign.equals("1"))
							cs.update(gameNr-1, 1, 0, 30);
						else if(sSign.equals("X"))
							cs.update(gameNr-1, 0, 0, 30);
						else
							cs.update(gameNr-1, 0, 1, 30);
					} else
						cs.update(gameNr-1, hGoals, aGoals, 30);
				}								
				ix+=4;
			} else
				ix++;
		}
		// Steps past the closing line of the result table to reach the payout table.
		ix+=1;
		while(!rws[ix].contains("/TABLE")) {
			if(rws[ix].contains("<TD") && rws[ix].contains("class=\"mbr\"")) {
				// Keeps only digits from each cell, so "1 234 kr" becomes 1234.
				String sNrRight = rws[ix].split(">")[1].split(">")[0].replaceAll("[^0-9]", "");
				String sRows = rws[ix+1].split(">")[1].split(">")[0].replaceAll("[^0-9]", "");
				String sPay = rws[ix+3].split(">")[1].split(">")[0].replaceAll("[^0-9]", "");
				int nrRight = -1;
				int rows = -1;
				int pay = -1;
				try {
					nrRight = Integer.parseInt(sNrRight);
					rows = Integer.parseInt(sRows);
					pay = Integer.parseInt(sPay);
				} catch (NumberFormatException e) {}
				if(nrRight >= 0 && rows >= 0 && pay >= 0) {
					// Rows whose number of rights is already in values are skipped, so a repeated
					// row is stored once.
					boolean notStored = true;
					for(PoolValueItem pvi : values) {
						if(pvi.getRights() == nrRight) {
							notStored = false;
						}
					}
					if(notStored)
						values.add(new PoolValueItem(nrRight, rows, pay));
				}
				ix+=4;
			} else
				ix++;
		}
	}

	/**
	 * Finds the header cell whose digits equal bombenNr, then reads from two lines below it and
	 * stops after the first match.
	 */
	private void svsBombenHandler(String s, int bombenNr) {
		String [] rws = s.split("\\n");
		for(int ix = 0; ix < rws.length; ix++) {
			if(rws[ix].contains("<TD class=\"mwb\" colspan=\"3\"")) {
				int x = -1;
				try {
					x = Integer.parseInt(rws[ix].split(">")[1].replaceAll("[^0-9]", ""));
				} catch (Exception e) {}
				if(x == bombenNr) {										
					svsBombenHandler2(rws, ix+2);
					return;
				}
			}
		}
	}
	
	/**
	 * Inside the block, center-aligned mbr cells are game results in coupon order, and
	 * right-aligned cells carry pool values.
	 */
	private void svsBombenHandler2(String [] rws, int ix) {
		int gameNr = 1;			
		while(!rws[ix].contains("/TABLE")) {
			if(!rws[ix].contains("<TD") || !rws[ix].contains("class=\"mbr\"")) {
				ix++;
				continue;
			}					
			if(rws[ix].contains("align=\"center\"")) {
				String sRes = rws[ix].split(">")[1].split("<")[0];
				String sHGoals = null;
				String sAGoals = null;
				int hGoals = 0;
				int aGoals = 0;
				try {
					// "2 - 1" gives 2–1. Text without a dash throws ArrayIndexOutOfBoundsException
					// and reports code 20 instead; non-numeric goals report nothing. gameNr
					// advances in every case.
					sHGoals = sRes.split("-")[0].trim();
					sAGoals = sRes.split("-")[1].trim();
					hGoals = Integer.parseInt(sHGoals);
					aGoals = Integer.parseInt(sAGoals);
					if(hGoals >= 0 && aGoals >=0)								
						cs.update(gameNr-1, hGoals, aGoals, 30);
					
				} catch(ArrayIndexOutOfBoundsException e) {
					cs.update(gameNr-1, 20);
				} catch (NumberFormatException e) {
					
				}
				gameNr++;
			} else if(rws[ix].contains("align=\"right\"")) {
				// The value is the text after the second >, with digits and dots kept; each
				// positive value is stored under the coupon's full number of rights with 0 rows.
				String sValue = rws[ix].split(">")[2].split("<")[0];
				double value = -1.0;
				try {							
					value = Double.parseDouble(sValue.replaceAll("[^0-9\\.]", ""));
				} catch (NumberFormatException e) {}
				if(value > 0.0)
					values.add(new PoolValueItem(c.getNumGames(), 0, value));
			}
			ix++;
		}
	}
	
	
	/**
	 * Expands aliases, splits on split, drops short tokens and converts the rest with
	 * InternationalString. The first loop counts the kept tokens so the result array is sized
	 * exactly; "FC Bayern" gives just the converted "Bayern".
	 */
	public static String[] removeShort(String s, String split, AliasStore alias) {
		String[] arr = alias.aliasExpand(s,split).split(split);
		int x = 0;
		int j = 0;
		for(int i = 0; i < arr.length; i++) {
			if(isNotShort(arr[i]))
				++x;
		}
		String[] arr2 = new String[x];
		for(int i = 0; i < arr.length; i++) {
			if(isNotShort(arr[i]))
				arr2[j++] = arr[i];
		}
		for(int i = 0; i < arr2.length; i++)
			arr2[i] = InternationalString.toInternational(arr2[i]);
		return arr2;
	}
	
	/**
	 * Tokens of one or two characters are short unless they are two digits or match the literal
	 * pattern AZ.
	 */
	private static boolean isNotShort(String s) {
		if((s.length() <= 2) && !s.matches("[0-9][0-9]") && (!s.matches("AZ")))
			return false;
		return true;
	}
	/**
	 * Counts token pairs where one token contains the other and their lengths differ by at most 3.
	 * "Bayern" against "Bayer" counts 1, while "Madrid" against "Madridista" (difference 4) does
	 * not.
	 */
	public static int matchScore(String[] arr1, String[] arr2) {
		int score = 0;
		for(int i = 0; i < arr1.length; i++) {
			for(int j = 0; j < arr2.length; j++) {
				if((arr1[i].contains(arr2[j]) || arr2[j].contains(arr1[i]))
						&& Math.abs(arr1[i].length() - arr2[j].length()) <= 3)
					++score;
			}
		}
		return score;
	}
	
	/**
	 * A game row starts with a TR whose id begins with gw_match. Status, team and score cells fill
	 * the fields, and a DIV with class sms inside the row commits the game. The sport argument is
	 * not stored.
	 */
	private class GoalwireGeneralCBHandler extends ParserCallback {
		private String teamH;
		private String teamA;
		private int goalH;
		private int goalA;
		private int status;
		private int minute;
		private boolean inTeamH;
		private boolean inTeamA;
		private boolean inGoalH;
		private boolean inGoalA;
		private boolean inStatus;
		private boolean inGame = false;
		
		public GoalwireGeneralCBHandler(int sport) {
			this.inTeamA = false;
			this.inTeamH = false;
			this.inGoalA = false;
			this.inGoalH = false;
			this.inStatus = false;
			this.goalA = -1;
			this.goalH = -1;
		}
		
		public void handleText(char[] data, int pos) {
			if(this.inTeamH) {
				String s = new String(data);
				this.teamH = s;
			}
			if(this.inTeamA) {
				String s = new String(data);
				this.teamA = s;
			}
			if(this.inGoalH) {
				String s = new String(data);
				this.goalH = -1;
				try {
					this.goalH = Integer.parseInt(s.trim());					
				} catch(NumberFormatException e){}

			}
			if(this.inGoalA) {
				String s = new String(data);
				this.goalA = -1;
				try {
					this.goalA = Integer.parseInt(s.trim());
				} catch(NumberFormatException e){}
			}
			if(this.inStatus) {
				String s = new String(data);
				this.status = 0;
				this.minute = 0;
				// Status text maps to codes: "--" or empty gives 0, first half 2, half time 3,
				// second half 4, ended 10, extra time or penalties 5, postponed 20.
				if(s.contains("--") || s.equals("")) {
					this.status = 0;
				} else if(s.contains("1:a halv") || s.contains("1st half")) {
					this.status = 2;
				} else if(s.contains("Halvtid") ||s.contains("Halftime")) {
					this.status = 3;
				} else if(s.contains("2:a halv")|| s.contains("2nd half")) {
					this.status = 4;
				} else if(s.equals("Slut") || s.contains("Ended")) {
					this.status = 10;
				} else if(s.contains("AP") || s.contains("AET") || s.contains("e str") || s.contains("e fl")) {
					this.status = 5;
				} else if(s.contains("Uppskjuten") || s.contains("Postponed")) {
					this.status = 20;
				} else { // status text is the played minute
					// Other text is read as the played minute: 1–45 gives 2 and 46–90 gives 4;
					// anything else keeps 0.
					try {
						this.minute = Integer.parseInt(s.replaceAll("[^0-9]", ""));
					} catch (Exception e) { }
					if (this.minute > 0 && this.minute < 46)
						this.status = 2;
					if (this.minute > 45 && this.minute <= 90)
						this.status = 4;					
				}
			}
		}

		public void handleStartTag(Tag t, MutableAttributeSet attrs, int pos) {
			if(WebUtil.tagEQ(t, attrs, Tag.TD, Attribute.CLASS, "gw_status"))
				this.inStatus = true;
			if(WebUtil.tagCS(t, attrs, Tag.TD, Attribute.CLASS, "hometeam"))
				this.inTeamH = true;
			if(WebUtil.tagCS(t, attrs, Tag.TD, Attribute.CLASS, "awayteam"))
				this.inTeamA = true;
			if(t == HTML.Tag.SPAN && attrs.getAttribute(HTML.Attribute.CLASS) != null) { 
				if(((String)attrs.getAttribute(HTML.Attribute.CLASS)).contains("score_home"))
					this.inGoalH = true;
				if(((String)attrs.getAttribute(HTML.Attribute.CLASS)).contains("score_away"))
					this.inGoalA = true;
			}
			if(t == HTML.Tag.TR && WebUtil.attrSW(attrs, Attribute.ID, "gw_match"))
				this.inGame = true;
			// Commits only when both goals parsed. Every coupon game whose home and away tokens
			// both match is updated, and the goals are reset to -1 so the next row cannot reuse
			// them.
			if(inGame && WebUtil.tagCS(t, attrs, Tag.DIV, Attribute.CLASS, "sms")
					&& this.goalH >= 0 && goalA >= 0) {
				if(teamA == null) {
					System.out.println("teamH: " + teamH);
					return;
				}
				int i = 0;
				for(Game g : c.getGames()) {
					String[] arrH1 = removeShort(g.getTeamA(), " ", alias);
					String[] arrA1 = removeShort(g.getTeamB(), " ", alias);
					String[] arrH2 = removeShort(teamH, " ", alias);
					String[] arrA2 = removeShort(teamA, " ", alias);
					if(matchScore(arrH1, arrH2) > 0 && matchScore(arrA1, arrA2) > 0) {
						cs.update(i, this.goalH, this.goalA, status, minute);
					}
					++i;
				}
				goalH = -1;
				goalA = -1;
			}
		}

		public void handleEndTag(Tag t, int pos) {
			if(t == Tag.SPAN) {
				this.inGoalA = false;
				this.inGoalH = false;
			}
			if(t == Tag.TD) {
				this.inTeamA = false;
				this.inTeamH = false;
				this.inStatus = false;
			}
			if (t == Tag.TR)
				this.inGame = false;

		}
	}
	
	/**
	 * Game rows are TR elements with background cfcfcf or dfdfdf, and their cells are counted: 1
	 * time, 2 home team, 3 score, 4 away team. The row is committed when it closes.
	 */
	private class LivescoreSoccerCBHandler extends ParserCallback {
		private String teamH;
		private String teamA;
		private int goalH;
		private int goalA;
		private int status;
		private int minute;
		private int gameFld;
		private boolean inGameRow = false;
		private static final int TIME = 1;
		private static final int HOME = 2;
		private static final int SCORE = 3;
		private static final int AWAY = 4;
		
		public LivescoreSoccerCBHandler() {
			this.gameFld = 0;
			this.goalA = -1;
			this.goalH = -1;
		}
		
		public void handleText(char[] data, int pos) {
			if (inGameRow) {
				String s = new String(data);
				if (this.gameFld == LivescoreSoccerCBHandler.HOME) {
					this.teamH = s;
				} else if (this.gameFld == LivescoreSoccerCBHandler.AWAY) {
					this.teamA = s;
				} else if (this.gameFld == LivescoreSoccerCBHandler.TIME) {
					// minute is reset for each time cell but status is not, so time text that
					// matches none of the patterns keeps the previous value.
					this.minute = 0;
					if (s.contains(":"))
						this.status = 0;
					// A minute text such as 67' gives minute 67 and status 4; HT, FT/AET and Post
					// checks run afterwards and override it.
					if (s.contains("'")) { // played minute
						try {
							this.minute = Integer.parseInt(s.replaceAll("[^0-9]", ""));
						} catch (Exception e) { }
						if (this.minute > 0 && this.minute <= 45)
							this.status = 2;
						if (this.minute >= 46 && this.minute <= 90)
							this.status = 4;
					}
					if (s.contains("HT"))
						this.status = 3;
					if (s.contains("FT") || s.contains("AET"))
						this.status = 10;
					if (s.contains("Post"))
						this.status = 20;						
				} else if (this.gameFld == LivescoreSoccerCBHandler.SCORE) {
					this.goalA = -1;
					this.goalH = -1;
					try {
						// "2 - 1" gives 2 and 1; text without two numbers leaves a goal at -1, and
						// the row is then not committed.
						this.goalH = Integer.parseInt(s.split("-")[0].replaceAll("[^0-9]",""));
						this.goalA = Integer.parseInt(s.split("-")[1].replaceAll("[^0-9]",""));
					} catch(Exception e) {
					}
				}
			}
		}

		public void handleStartTag(Tag t, MutableAttributeSet attrs, int pos) {
			if(WebUtil.tagCS(t, attrs, Tag.TR, Attribute.BGCOLOR, "cfcfcf") 
					|| WebUtil.tagCS(t, attrs, Tag.TR, Attribute.BGCOLOR, "dfdfdf")) {
				this.inGameRow = true;
				this.gameFld = 0;
			}			
			if (t == Tag.TD && this.inGameRow)
				this.gameFld++;
		}

		public void handleEndTag(Tag t, int pos) {
			if (t == Tag.TR && this.inGameRow) {
				this.inGameRow = false;
				if (this.goalH >= 0 && goalA >= 0) {
					if (this.teamA == null || this.teamH == null)
						return;
					int i = 0;
					for (Game g : c.getGames()) {
						String[] arrH1 = removeShort(g.getTeamA(), " ", alias);
						String[] arrA1 = removeShort(g.getTeamB(), " ", alias);
						String[] arrH2 = removeShort(teamH, " ", alias);
						String[] arrA2 = removeShort(teamA, " ", alias);
						if (matchScore(arrH1, arrH2) > 0 && matchScore(arrA1, arrA2) > 0) {
							cs.update(i, this.goalH, this.goalA, status, this.minute);
						}
						++i;
					}
					goalH = -1;
					goalA = -1;
				}
			}
		}
	}
	
	/**
	 * One hockey game spans two consecutive coloured rows. Row 1 supplies the time (cell 1), home
	 * team (cell 2) and home score (cell 4); row 2 supplies the away team and away score. gameRow
	 * alternates 0, 1, 2 to tell the rows apart.
	 */
	private class LivescoreHockeyCBHandler extends ParserCallback {
		private String teamH;
		private String teamA;
		private int goalH;
		private int goalA;
		private int status;
		private int gameFld;
		private int gameRow;
		private boolean inGameRow1 = false;
		private boolean inGameRow2 = false;
		private static final int TIME = 1;
		private static final int TEAM = 2;
		private static final int SCORE = 4;
				
		public LivescoreHockeyCBHandler() {
			this.gameFld = 0;
			this.gameRow = 0;
			this.goalA = -1;
			this.goalH = -1;
		}
		
		public void handleText(char[] data, int pos) {
			if (this.inGameRow1) {
				String s = new String(data);
				if (this.gameFld == LivescoreHockeyCBHandler.TEAM) {
					this.teamH = s;
				} else if (this.gameFld == LivescoreHockeyCBHandler.TIME) {
					// No minute is kept for hockey: ":" gives 0, FT or AET 10, Post 20, and any
					// other text 2.
					if (s.contains(":"))
						this.status = 0;
					else if (s.contains("FT") || s.contains("AET"))
						this.status = 10;
					else if (s.contains("Post"))
						this.status = 20;
					else
						this.status = 2;
				} else if (this.gameFld == LivescoreHockeyCBHandler.SCORE) {
					this.goalH = -1;
					try {
						this.goalH = Integer.parseInt(s.replaceAll("[^0-9]",""));
					} catch(Exception e) {
					}
				}
			} else if (this.inGameRow2) {
				String s = new String(data);
				if (this.gameFld == LivescoreHockeyCBHandler.TEAM) {
					this.teamA = s;
				} else if (this.gameFld == LivescoreHockeyCBHandler.SCORE) {
					this.goalA = -1;
					try {
						this.goalA = Integer.parseInt(s.replaceAll("[^0-9]",""));
					} catch(Exception e) {
					}
				}
			}
		}

		public void handleStartTag(Tag t, MutableAttributeSet attrs, int pos) {
			if(WebUtil.tagCS(t, attrs, Tag.TR, Attribute.BGCOLOR, "cfcfcf") 
					|| WebUtil.tagCS(t, attrs, Tag.TR, Attribute.BGCOLOR, "dfdfdf")) {
				if (this.gameRow == 0) {
					this.inGameRow1 = true;
					this.gameRow = 1;
				} else if (this.gameRow == 1) {
					this.inGameRow2 = true;
					this.gameRow = 2;
				}
				this.gameFld = 0;
			}			
			if (t == Tag.TD && (this.inGameRow1 || this.inGameRow2))
				this.gameFld++;
		}

		public void handleEndTag(Tag t, int pos) {
			// The game is committed only when the second row closes, and gameRow returns to 0 so
			// the next coloured row starts a new game.
			if(t == Tag.TR && this.inGameRow2) {
				this.inGameRow2 = false;
				this.gameRow = 0;
				if (this.goalH >= 0 && goalA >= 0) {
					if (this.teamA == null || this.teamH == null)
						return;
					int i = 0;
					for (Game g : c.getGames()) {
						String[] arrH1 = removeShort(g.getTeamA(), " ", alias);
						String[] arrA1 = removeShort(g.getTeamB(), " ", alias);
						String[] arrH2 = removeShort(teamH, " ", alias);
						String[] arrA2 = removeShort(teamA, " ", alias);
						if (matchScore(arrH1, arrH2) > 0 && matchScore(arrA1, arrA2) > 0) {
							cs.update(i, this.goalH, this.goalA, status);
						}
						++i;
					}
					goalH = -1;
					goalA = -1;
				}
			} else if (HTML.Tag.TR == t && this.inGameRow1) {
				this.inGameRow1 = false;
			}
		}
	}
	
	/**
	 * Returns the live vector rather than a copy, holding whichever list doInBackground last
	 * assigned.
	 */
	public Vector<PoolValueItem> getValues() {
		return this.values;
	}
	
	public Vector<Vector<PoolValueItem>> getMultiValues() {
		return multiValues;
	}
	
	public int [] getLivePrognosisRow() {
		return this.livePrognosisRow;
	}

	/**
	 * Meaningful only after doInBackground has finished; see the status rules there.
	 */
	public int getValueStatus() {
		return valueStatus;		
	}
}
