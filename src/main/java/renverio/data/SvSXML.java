/*
 * Builds request XML for a product id and round id, sends it through HTMLTools.svsRpcXML, and
 * passes the reply text to a SAX handler that collects one kind of result: a round id, a coupon, a
 * sales count, pick percentages, score-pick percentages or live results. Queries that take a
 * Coupon first resolve its round with getRoundForSVSCoupon, which may itself send a request. Each
 * call makes a fresh outer instance only so it can construct the non-static inner handler, and no
 * static state is kept between calls. Parse and read errors are printed, and the caller gets
 * whatever the handler had set by then.
 */
package renverio.data;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import renverio.com.HTMLTools;
import renverio.util.Pair;

/**
 * This class does XML communication with the Svenska Spel server, used to get information of the games currently available
 * 
 *
 */
public final class SvSXML {
	/**
	 * Outside code uses only the static methods; instances are created internally just to own the
	 * inner handlers.
	 */
	private SvSXML() {
	}
	
	
	/**
	 * Resolving the round may cost an extra request; a round that is not positive gives 0 without
	 * a sales request.
	 */
	public static int numRowsSVS(Coupon c) {
		int pid=c.getSVSId();
		int round=getRoundForSVSCoupon(c);
		return numRowsSVS(pid,round);
	}
	
	/**
	 * The result is the turnover attribute of the sales element: -1 means the reply had no
	 * parsable sales element, and 0 means the round was not positive and nothing was sent.
	 */
	public static int numRowsSVS(int pid, int round) {
		if (round>0) {
			SvSXML svsxml=new SvSXML();
			SvsSalesCBHandler cbh=svsxml.new SvsSalesCBHandler();
			String xmlMsg="<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><svsxml channel=\"spelbutik\"><get_sales ver=\"1.0\"><product_id>"+pid+"</product_id><round_id>"+round+"</round_id></get_sales></svsxml>";

			rpcAndParseXML(xmlMsg,cbh);

			return cbh.getNrRows();			
		}
		else
			return 0;

	}
	
	
	
	/**
	 * Get bet statistics from Svenska Spel
	 * 
	 * @param c Coupon
	 * @return Betting statistics, see {@link #getBetStat(int, int, int)}
	 */
	public static double[][] getBetStat(Coupon c) {
		int pid=c.getSVSId();
		int round=getRoundForSVSCoupon(c);
		// The overload takes the round before the product id, unlike numRowsSVS and getCoupon.
		return getBetStat(round,pid,c.getNumGames());
	}
	
	
	/**
	 * Get Coupon info from SvS
	 * 
	 * @param pid Product ID
	 * @param round Round ID
	 * @return coupon
	 */
	public static Coupon getCoupon(int pid, int round) {
		// The reply's round element supplies the name, closing date and ids, and each match
		// element with its two teams becomes one Game, in document order.
		String xmlMsg="<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><svsxml channel=\"spelbutik\"><get_round_info ver=\"1.0\"><product_id>"+
				   pid+"</product_id><round_id>"+round+"</round_id></get_round_info></svsxml>";

		SvSXML svsxml=new SvSXML();
		SvsCouponCBHandler cbh=svsxml.new SvsCouponCBHandler();
		rpcAndParseXML(xmlMsg,cbh);
		// If parsing failed partway, the Coupon is still built from the fields set so far,
		// possibly with a null name or date and zero ids.
		return cbh.getCoupon();
	}


	/**
	 * Get statistics how people bet from Svenska Spel
	 * 
	 * @param round Round
	 * @param pid Product
	 * @param nrGames Number of games
	 * @return array with how people bet, of length nrGames x 3 (0=1, 1=X, 2=2)
	 */
	public static double[][] getBetStat(int round, int pid, int nrGames) {
		if (round>0) {
			SvSXML svsxml = new SvSXML();
			// The array is sized nrGames by 3 before parsing, so rows missing from the reply stay
			// at 0.0.
			SvsBetStatCBHandler cbh = svsxml.new SvsBetStatCBHandler(nrGames);
			String xmlMsg="<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><svsxml channel=\"spelbutik\"><get_expert_advice ver=\"1.0\"><product_id>"+pid+"</product_id><round_id>"+round+"</round_id></get_expert_advice></svsxml>";
			rpcAndParseXML(xmlMsg,cbh);
			return cbh.getStats();		
		}
		return null;
	}
	
	
	
	/**
	 * Get statistics how people bet from Svenska Spel
	 * 
	 * @param c Coupon
	 * @return array with how people bet, of length nrGames x 11 x 2 (0=home, 1=away)
	 */
	public static double[][][] getBombenBetStat(Coupon c) {
		int pid=c.getSVSId();
		int round=getRoundForSVSCoupon(c);
		if (round>0) {
			SvSXML svsxml=new SvSXML();
			// Sized by the coupon's game count, with 11 score slots per team; this request uses
			// the INTERNET channel instead of spelbutik.
			SvsBombenBetStatCBHandler cbh=svsxml.new SvsBombenBetStatCBHandler(c.getNumGames());
			String xmlMsg="<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><svsxml channel=\"INTERNET\"><get_fuse ver=\"1.0\"><product_id>"+pid+"</product_id><round_id>"+round+"</round_id></get_fuse></svsxml>";

			rpcAndParseXML(xmlMsg,cbh);
			return cbh.getStats();
		}
		return null;
	}
	
	
	/**
	 * Get round for a coupon from Svenska Spel
	 * 
	 * @param c Coupon
	 * @return Round
	 */
	public static int getRoundForSVSCoupon(Coupon c) {
		int pid=c.getSVSId();
		// A stored positive round is returned without any request; otherwise the product's round
		// list is fetched and matched on the coupon's date.
		if (c.getSVSRound()>0)
			return c.getSVSRound();
				
		String xmlMsg="<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><svsxml channel=\"spelbutik\"><get_rounds ver=\"1.0\"><product_id>"+
					   pid+"</product_id></get_rounds></svsxml>";

		SvSXML svsxml=new SvSXML();
		SvsRoundCBHandler cbh=svsxml.new SvsRoundCBHandler(c.getDate());
		rpcAndParseXML(xmlMsg,cbh);
		// Stays -1 when no listed round closes on the coupon's date.
		return cbh.getRound();
	}
	
	
	/**
	 * Get Live prognosis from Svenska Spel.
	 * Side effect: correct score to odd mapping cs is updated!
	 * @param cs CouponScore
	 * @return Pair of the prognosis (Vector of PoolValueItem) and the current row
	 */
	public static Pair<Vector<PoolValueItem>,int[]> getLivePrognosis(CouponScore cs) {
		SvsLivePrognosisHandler cbh=getLivePrognHandler(cs);
		// The vector is empty and the row is null when no prel_result element with a numeric
		// num_items arrived.
		return Pair.of(cbh.getPrognosis(),cbh.getCurrentRow());
	}

	private static SvsLivePrognosisHandler getLivePrognHandler(CouponScore cs) {
		Coupon c=cs.getCoupon();
		int pid=c.getSVSId();
		// Unlike the sales and statistics queries, this request is sent even when the resolved
		// round is not positive.
		int round=getRoundForSVSCoupon(c);
		String xmlMsg="<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><svsxml channel=\"WEB\"><get_live_service_update ver=\"1.0\"><product_id>"+
				   pid+"</product_id>"+
				   "<round_id>"+round+"</round_id></get_live_service_update></svsxml>";
		SvSXML svsxml=new SvSXML();
		// The handler calls update on cs while parsing, so cs has already changed when this
		// returns.
		SvsLivePrognosisHandler cbh=svsxml.new SvsLivePrognosisHandler(cs);
		rpcAndParseXML(xmlMsg,cbh);		
		return cbh;
	}
	


	private static void rpcAndParseXML(String xmlMsg, DefaultHandler cbHandler) {
		// The whole reply is held as a string and parsed from memory.
		String xmlrep1=HTMLTools.svsRpcXML(xmlMsg);
		
		// Parse...
		SAXParserFactory spf=SAXParserFactory.newInstance();
		SAXParser sp=null;
		
		try {
			// Do not resolve external entities in the server reply
			spf.setFeature("http://xml.org/sax/features/external-general-entities",false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			sp=spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(xmlrep1)),cbHandler);
		}
		catch (SAXException se) {
			se.printStackTrace();
		}
		catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		catch (IOException ie) {
			ie.printStackTrace();
		}
	}	

	/************************************************* Inner classes ************************************************/
	
	private class SvsRoundCBHandler extends DefaultHandler {
		/**
		 * -1 until a round element closing on the coupon's date is seen; a later match overwrites
		 * an earlier one.
		 */
		private int round=-1;
		private Date cDate;
		
		public SvsRoundCBHandler(Date cDate) {
			super();
			this.cDate=cDate;
		}
		
		public int getRound() {
			return round;
		}

		public void startElement(
				String uri,
				String localName,
				String qName,
				Attributes attributes
			)
			throws SAXException {
			if (qName.equalsIgnoreCase("round")) {
				String sdate=attributes.getValue("closing_time");
				String sround=attributes.getValue("round_id");
				// The pattern covers only the date, and DateFormat.parse ignores trailing text, so
				// a closing time with a clock part parses to midnight; cDate must be exactly that
				// midnight for compareTo to return 0.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = dateFormat.parse(sdate);
					if (cDate.compareTo(date)==0)
						round=Integer.parseInt(sround);
				}
				catch (Exception e) { }
			}
		}
	}


	private class SvsCouponCBHandler extends DefaultHandler {
		private Date date, gDate;
		private String name, id;
		private int svsPid, svsRound, bombenNr;
		private Vector<Game> games=new Vector<Game>();
		private String gHome,gAway,gInfo;
		
		public SvsCouponCBHandler() {
			super();
		}
		
		public Coupon getCoupon() {
			return new Coupon(name,id,date,svsPid,svsRound,bombenNr,games);
		}

		public void startElement(
				String uri,
				String localName,
				String qName,
				Attributes attributes
			)
			throws SAXException {
			if (qName.equalsIgnoreCase("round")) {
				String sDate=attributes.getValue("closing_time");
				// Keeps only the first space-separated word of the product name.
				name=attributes.getValue("product_name").split(" ")[0];
				
				String sPid=attributes.getValue("product_id");
				String sRound=attributes.getValue("round_id");
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The date is parsed first, so a bad closing_time also leaves the round and
				// product id at 0.
				try {
					date=dateFormat.parse(sDate);
					svsRound=Integer.parseInt(sRound);
					svsPid=Integer.parseInt(sPid);
				}
				catch (Exception e) { }
			}
			else if (qName.equalsIgnoreCase("bet_info") && attributes.getValue("bomb_number")!=null) {
				String sBombenNr=attributes.getValue("bomb_number");
				try {
					bombenNr=Integer.parseInt(sBombenNr);
				}
				catch (Exception e) { }
			}
			else if (qName.equalsIgnoreCase("match")) {
				// Match data is buffered across elements: league and start time here, home team
				// next, and the Game is added at away_team, so home_team must come before
				// away_team; a failed start time reuses the previous match's date.
				gInfo=attributes.getValue("league_name");
				String sDate=attributes.getValue("start");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					gDate=dateFormat.parse(sDate);
				}
				catch (Exception e) { }
			}
			else if (qName.equalsIgnoreCase("home_team")) {
				gHome=attributes.getValue("name");
			}
			else if (qName.equalsIgnoreCase("away_team")) {
				gAway=attributes.getValue("name");
				games.add(new Game(gHome,gAway,gDate,gInfo));
			}
		}		
	}





	private class SvsLivePrognosisHandler extends DefaultHandler {
		/**
		 * One item per winnings_group element, in document order.
		 */
		private Vector<PoolValueItem> prognosis=new Vector<PoolValueItem>();
		private int[] currentRow;
		/**
		 * Stays 0 until prel_result gives a count, so match_result elements before it are ignored.
		 */
		private int nGames=0;
		private CouponScore cs;
		
		
		public SvsLivePrognosisHandler(CouponScore cs) {
			super();
			this.cs=cs;
		}

		public Vector<PoolValueItem> getPrognosis() {
			return prognosis;
		}
		
		public int[] getCurrentRow() {
			return currentRow;
		}


		public void startElement(
				String uri,
				String localName,
				String qName,
				Attributes attributes
			)
			throws SAXException {
			if (qName.equalsIgnoreCase("prel_result")) {
				String snGames=attributes.getValue("num_items");
				try {
					nGames=Integer.parseInt(snGames);
					
					currentRow=new int[nGames];
				}
				catch (NumberFormatException e) { }
			}
			else if (nGames>0 && qName.equalsIgnoreCase("match_result")) {
				String srow=attributes.getValue("row_id");
				String soutcome=attributes.getValue("outcome");
				String shome=attributes.getValue("score_home");
				String saway=attributes.getValue("score_away");
				String sstatus=attributes.getValue("status");
				
				try {
					int row=Integer.parseInt(srow);
					int outcome=Integer.parseInt(soutcome);
					int status=Integer.parseInt(sstatus);
					
					// Outcome codes 1, 2 and 4 map through integer division to 0, 1 and 2; for
					// example outcome 4 gives index 2. This is written before the scores are
					// parsed, so a bad score still records the outcome.
					currentRow[row-1]=outcome/2; // Correct
					
					// Update CouponScore matrix
					int home=Integer.parseInt(shome);
					int away=Integer.parseInt(saway);
					// A status-0 match still at 0-0 is not passed to cs; status 0 with any goal
					// passes 1 as the last argument, status 1 passes 30.
					if (status==0 && (home>0 || away>0))
						cs.update(row-1,home,away,1);
					else if (status==1) {
						cs.update(row-1,home,away,30);
					}
					else if (status==2) { // Game ready
						// For a finished match the reported score is replaced by a minimal score
						// with the same sign: 1-0, 0-0 or 0-1. Any other outcome code keeps the
						// reported score.
						if (outcome==1) { // 1
							home=1;
							away=0;
						}
						else if (outcome==2) { // X
							home=0;
							away=0;
						}
						else if (outcome==4) { // 2
							home=0;
							away=1;
						}
						cs.update(row-1,home,away,32);							
					}
				}
				catch (Exception e) { }
			}
			else if (qName.equalsIgnoreCase("winnings_group")) {
				String scaption=attributes.getValue("caption");
				String snwin=attributes.getValue("number_of_winners");
				String samount=attributes.getValue("win_amount");
				String sodds=attributes.getValue("odds");
				// Only the digits of the caption are kept, for example "12 right" becomes "12",
				// which becomes the score.
				scaption=scaption.replaceAll("[^0-9]",""); // Strip everything that is not numeric
				try {
					int score=Integer.parseInt(scaption);
					int nwin=Integer.parseInt(snwin);
					// Fractional amounts are truncated, for example "1234.9" gives 1234.
					int amount=(int)Double.parseDouble(samount); // Also downcast to int
					// For BOMBEN_ID coupons the item instead holds the rounded odds as the amount,
					// the game count as the score and zero winners; for example odds "57.5" give
					// 58.
					if (cs.getCoupon().getType()==Coupon.BOMBEN_ID) {
						amount=(int)Math.round(Double.parseDouble(sodds));
						score=cs.getCoupon().getNumGames();
						nwin=0;
					}
					
					PoolValueItem pvi=new PoolValueItem(score,nwin,amount);
					prognosis.add(pvi);
				}
				catch (Exception e) { }
			}
		}		
	}
	
	
	
	private class SvsSalesCBHandler extends DefaultHandler {
		/**
		 * -1 until a sales element with a numeric turnover is read.
		 */
		private int nrRows=-1;
		
		public SvsSalesCBHandler() {
			super();
		}


		public int getNrRows() {
			return nrRows;
		}

		
		public void startElement(
				String uri,
				String localName,
				String qName,
				Attributes attributes
			)
			throws SAXException {
			if (qName.equalsIgnoreCase("sales")) {
				String turnover=attributes.getValue("turnover");
				try {
					nrRows=Integer.parseInt(turnover);
				}
				catch (Exception e) { }
			}
		}		
	}
	
	
	
	
	
	private class SvsBetStatCBHandler extends DefaultHandler {
		/**
		 * Switched by each named source element, so only alternatives under the source named by
		 * the literal below are counted.
		 */
		private boolean inSF=false;
		private int rowNr=0;
		private double[][] stats;
		
		public SvsBetStatCBHandler(int nrGames) {
			super();
			stats=new double[nrGames][3];		
		}
		
		public double[][] getStats() {
			return stats;
		}

		
		public void startElement(
				String uri,
				String localName,
				String qName,
				Attributes attributes
			)
			throws SAXException {
			if (qName.equalsIgnoreCase("source") && attributes.getValue("name")!=null) {
				if (attributes.getValue("name").equals("Svenska Folket")) {
					inSF=true;
				}
				else
					inSF=false;
			}
			if (inSF && qName.equalsIgnoreCase("row")) {
				// Row ids are 1-based; an unparsable id sets -1, so that row's alternatives are
				// skipped until the next row.
				rowNr=-1;
				try {
					rowNr=Integer.parseInt(attributes.getValue("id"));
				}
				catch (NumberFormatException e) { }
			}
			if (inSF && rowNr>=0 && qName.equalsIgnoreCase("alternative")) {
				String pos=attributes.getValue("name");
				int ival=-1;
				try {
					// Only the digits are kept, for example "38%" gives 38; a value with no digits
					// fails to parse and is ignored.
					ival=Integer.parseInt(attributes.getValue("value").replaceAll("[^0-9]",""));
				}
				catch (NumberFormatException e) { }
				// Alternative names other than 1, X and 2 leave their slots at 0.
				if (ival>=0 && pos.equals("1"))
					stats[rowNr-1][0]=ival;
				else if (ival>=0 && pos.equals("X"))
					stats[rowNr-1][1]=ival;
				else if (ival>=0 && pos.equals("2"))
					stats[rowNr-1][2]=ival;
			}
		}
	}


	private class SvsBombenBetStatCBHandler extends DefaultHandler {
		private int rowNr=0;
		private double[][][] stats;
		
		public SvsBombenBetStatCBHandler(int nrGames) {
			super();
			stats=new double[nrGames][11][2];
		}

		public double[][][] getStats() {
			return stats;
		}

		public void startElement(
				String uri,
				String localName,
				String qName,
				Attributes attributes
			)
			throws SAXException {
			if (qName.equalsIgnoreCase("object")) {
				// Reset for each object, so an unparsable nr discards that object's home and away
				// entries.
				rowNr=-1;
				try {
					rowNr=Integer.parseInt(attributes.getValue("nr"));
				}
				catch (NumberFormatException e) { }
			}
			if (rowNr>=0 && (qName.equalsIgnoreCase("home") || qName.equalsIgnoreCase("away"))) {
				String score=attributes.getValue("alternative");
				String percent=attributes.getValue("percent");
				// Any percent text containing F is read as 10 before the digits are extracted.
				if (percent.contains("F"))
					percent="10";
				int sc=-1, pct=-1;
				try {
					sc=Integer.parseInt(score.replaceAll("[^0-9]",""));
					pct=Integer.parseInt(percent.replaceAll("[^0-9]",""));
				}
				catch (NumberFormatException e) {
				}
				// For example, a home element with alternative "3" and percent "27%" under object
				// nr 2 stores 27 at [1][3][0].
				if (sc>=0 && pct>=0)
					if (qName.equalsIgnoreCase("home"))
						stats[rowNr-1][sc][0]=pct;
					else
						stats[rowNr-1][sc][1]=pct;
			}
		}
	}
	
}
