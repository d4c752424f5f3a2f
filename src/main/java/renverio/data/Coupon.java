/*
 * Models a coupon as a list of Game objects plus identifying data: a name, an id, a date, the
 * source file and a type index. The type index picks entries from the parallel per-type tables
 * below. There are three ways to build one: from explicit field values, from a JSONData dictionary
 * (toJSON writes the same keys back), or from a text file whose first line holds '$'-separated
 * header fields and whose later lines each hold one game. Getters for jackpot, row price and win
 * plan fall back to the type's table entry while no override is stored. SVS-type coupons carry
 * numeric identifiers that are used to build or look up their ids.
 */
package renverio.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import renverio.exceptions.ObjectCreationFailed;

public class Coupon implements Comparator<Coupon>, Comparable<Coupon> {
	/**
	 * Values returned by the static getSVSId for Topptipset (chosen by weekday) and for Bomben.
	 */
	private static final int SVS_TOPP_OTHER_ID = 71;
	private static final int SVS_TOPP_SATURDAY_ID = 70;
	private static final int SVS_BOMBEN_ID = 30;
	private static final int DAYS_IN_WEEK = 7;
	private static final int PRICE_POOLS = 4;
	
	public static final int SUPERTOTO_ID=0;
	public static final int SUPERTOTOEXTRA_ID=1;
	public static final int STRYKTIPSET_ID=2;
	public static final int EUROPATIPSET_ID=3;
	public static final int TOPPTIPSET_ID=4;
	public static final int BOMBEN_ID=5;
	public static final int TOTOPOT_ID=6;
	public static final int JUSTABUNCHOFGAMES_ID=99;
	/**
	 * The per-type tables are parallel arrays indexed by the type ids 0 to 6, so
	 * JUSTABUNCHOFGAMES_ID (99) lies outside every one of them.
	 */
	public static final int[] GAME_WINS = 			{4,2,4,4,1,1,3};
	/**
	 * Each row has PRICE_POOLS entries and is the default returned by getWinPlan; the row array
	 * itself is handed out, not a copy.
	 */
	private static final double[][] GAME_WIN_PLANS = 	{{0.30,0.18,0.17,0.20},
														 {0,0,0,0},
														 {0.40,0.15,0.12,0.25},
														 {0.40,0.23,0.12,0.25},
														 {1,0,0,0},
														 {1,0,0,0},
														 {0.40,0.30,0.30,0}};
	public static final double[] GAME_ROW_PRICES = {0.10,0.25,1,1,1,1,0.50};
	public static final int[] GAME_JACKPOTS = {50000,10000,20000000,0,0,0,0};
	public static final double[] GAME_MIN_PAYOUTS = {1,0.01,15,15,15,15,1};
	public static final double[] GAME_PAYBACKS = {0.80,0.90,0.65,0.65,0.70,0.60,0.85};
	public static final boolean[] IS_WINPOT_SLIDING = {false,true,false,false,false,false,true};
	/**
	 * Array order defines the type ids: getTypeFromName returns the index and getNameFromType
	 * reads it back.
	 */
	private static String[] gameNames = {"SuperToto", "SuperToto Extra", "Stryktipset", "Europatipset", "Topptipset", "Bomben", "TotoPot"};
	
	private Vector<Game> games;
	private String name;
	private String id;
	private Date date;
	private int type;
	private int jackpot;
	private File srcFile;
	private SimpleDateFormat dateFormat;
	private int playedRows;
	private int[] extraMoneys;
	private double rowPrice;
	private double[] winPlan;
	/**
	 * A value of -1 marks a number that is not known; the file constructor leaves it at -1 when
	 * the header lacks the field or cannot be parsed.
	 */
	private int svsRound = -1;
	private int svsPid = -1;
	private int bombenNr = -1;
	
	/**
	 * Stores every reference exactly as given; winPlan starts null so getWinPlan uses the type's
	 * table row.
	 */
	public Coupon(Vector<Game> games, String name, String id, Date date, int type, File srcFile, SimpleDateFormat dateFormat, int playedRows, int[] extraMoneys, double rowPrice, int svsRound, int svsPid, int bombenNr, int jackpot) {
		this.games = games;
		this.name = name;
		this.id = id;
		this.date = date;
		this.type = type;
		this.srcFile = srcFile;
		this.dateFormat = dateFormat;
		this.playedRows = playedRows;
		this.extraMoneys = extraMoneys;
		this.rowPrice = rowPrice;
		this.svsRound = svsRound;
		this.svsPid = svsPid;
		this.bombenNr = bombenNr;
		this.jackpot = jackpot;
		this.winPlan = null;
	}

	/**
	 * Only the games vector is new, and it still holds the same Game objects; extraMoneys, the
	 * date and the format are shared with the original, and a stored winPlan is dropped.
	 */
	public Coupon clone(){
		return new Coupon(new Vector<Game>(games), name, id, date, type, srcFile, dateFormat, playedRows, extraMoneys, rowPrice, svsRound, svsPid, bombenNr, jackpot);
	}
	
	/**
	 * The type comes from the name and an unknown name becomes SUPERTOTO_ID; srcFile stays null
	 * and the dd.MM.yyyy format is only used by toString.
	 */
	public Coupon(String name,String id,Date date,int svsPid,int svsRound,int bombenNr,Vector<Game> games){
		playedRows=0;
		rowPrice=0;
		jackpot=0;
		extraMoneys=new int[PRICE_POOLS];
		this.name=name;
		type=getTypeFromName(name);
		this.id=id;
		this.date=date;
		this.svsPid=svsPid;
		this.svsRound=svsRound;
		this.bombenNr=bombenNr;
		this.games=games;
		dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	}

	/**
	 * Requires "type", "date" and a "games" list; SVS types also need "svsPid" and "svsRnd",
	 * Bomben also "bombNr", and other types need "couponId". Any missing key throws
	 * ObjectCreationFailed.
	 */
	public Coupon(JSONData jCoupon,File fromFile) throws ObjectCreationFailed {
		playedRows=0;
		rowPrice=0;
		jackpot=0;
		extraMoneys=new int[PRICE_POOLS];
		srcFile = fromFile;
		if (!jCoupon.containsKey("type")) { throw new ObjectCreationFailed(); }
		String sType = jCoupon.get("type").getStr();
		type=getTypeFromName(sType);
		name = sType;
		if (isSVS()) {
			if (!jCoupon.containsKey("svsPid") || !jCoupon.containsKey("svsRnd")) { throw new ObjectCreationFailed(); }
			svsPid = jCoupon.get("svsPid").getInt();
			svsRound = jCoupon.get("svsRnd").getInt();
			if (type == BOMBEN_ID) {
				if (!jCoupon.containsKey("bombNr")) { throw new ObjectCreationFailed(); }
				bombenNr = jCoupon.get("bombNr").getInt();
				// The id is built from the numbers, e.g. svsPid 30, svsRnd 1234, bombNr 2 gives
				// "30.1234.2".
				id = svsPid+"."+svsRound+"."+bombenNr; 
			} else {
				id = svsPid+"."+svsRound;
			}
		} else {
			if (!jCoupon.containsKey("couponId")) { throw new ObjectCreationFailed(); }
			id = jCoupon.get("couponId").getStr();
		}
		if (!jCoupon.containsKey("date")) { throw new ObjectCreationFailed(); }
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = dateFormat.parse(jCoupon.get("date").getStr());
		} catch (ParseException e) {
			throw new ObjectCreationFailed();
		}
		games = new Vector<Game>();
		if (jCoupon.containsKey("games") && jCoupon.get("games").isList()) {
			for (JSONData jGame : jCoupon.get("games").getList()) {
				games.add(new Game(jGame));
			}
		} else {
			throw new ObjectCreationFailed();
		}
	}

	/**
	 * Writes the keys the JSON constructor reads back, so the output can rebuild the coupon from
	 * the same data.
	 */
	public JSONData toJSON(){
		//no jackpot, rowPrice, winPlan
		JSONData jCoupon = new JSONData(JSONData.DICT);
		jCoupon.addDictElem("type", JSONData.mk(getNameFromType(type)));
		if (isSVS()) {
			jCoupon.addDictElem("svsPid",JSONData.mk(svsPid));
			jCoupon.addDictElem("svsRnd",JSONData.mk(svsRound));
			if (type == BOMBEN_ID) {
				jCoupon.addDictElem("bombNr",JSONData.mk(bombenNr));
			}
		} else {
			jCoupon.addDictElem("couponId",JSONData.mk(id));
		}
		// Replaces the stored format as a side effect, so toString afterwards shows dates as
		// yyyy-MM-dd.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		jCoupon.addDictElem("date", JSONData.mk(dateFormat.format(date)));
		JSONData jGames = new JSONData(JSONData.LIST);
		for (Game g : games) {
			jGames.addListElem(g.toJSON());
		}
		jCoupon.addDictElem("games", jGames);
		return jCoupon;
	}
	
	/**
	 * Any read or parse failure is printed and rethrown as IllegalArgumentException, so a
	 * half-built coupon never escapes.
	 */
	public Coupon(File fromFile){
		playedRows=0;
		rowPrice=0;
		jackpot=0;
		extraMoneys=new int[PRICE_POOLS];
		srcFile=fromFile;
		String line,tmp;
		String[] chunks;
		games=new Vector<Game>();
		dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fromFile),"UTF8"))) {
			line=removeBOM(br.readLine());
			// Header layout is name$date$id with an optional fourth part; a header with fewer than
			// three parts throws and ends up as IllegalArgumentException.
			chunks=line.split("\\$");
			name=chunks[0];
			tmp=chunks[1];
			// For a range only the part before the first '-' is parsed; parsing with a
			// ParsePosition returns null instead of throwing, so date can end up null.
			if(tmp.contains("-")){tmp=tmp.split("-")[0];}
			date=dateFormat.parse(tmp,new ParsePosition(0));
			type=getTypeFromName(name);
			id=chunks[2].trim();
			if(isSVS() && chunks.length>3){
				try{
					// "1.4567" gives svsPid 1 and svsRound 4567, and a third part sets bombenNr; a
					// single number sets only svsRound.
					String[] chunks2 = chunks[3].split("\\.");
					if(chunks2.length>1){
						svsPid = Integer.parseInt(chunks2[0].trim());
						svsRound = Integer.parseInt(chunks2[1].trim());
						if(chunks2.length>2){
							bombenNr = Integer.parseInt(chunks2[2].trim());
						}
					}else{
						svsRound = Integer.parseInt(chunks[3].trim());
					}
				}catch(NumberFormatException e){}
			}
			// Game lines are read until the first one that Game rejects, and the rest of the file
			// is ignored.
			while((line = br.readLine()) != null){
				try{
					games.add(new Game(line));
				}catch(Exception e){
					break;
				}
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException(ex);
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException(ex);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
		winPlan = null;
	}
	
	/**
	 * Builds a type prefix plus yyMMdd. Bomben also appends the game count and the first character
	 * of the second word of the first game's info, so it needs at least one game.
	 */
	public String getDefaultFileName(){
		String s = "";
		if(type==STRYKTIPSET_ID){s=s+"STR_";}
		if(type==EUROPATIPSET_ID){s=s+"E_";}
		if(type==BOMBEN_ID){s=s+"B_";}
		if(type==TOPPTIPSET_ID){s=s+"T_";}
		if(type==SUPERTOTO_ID){s=s+"S_";}
		if(type==SUPERTOTOEXTRA_ID){s=s+"SE_";}
		if(type==TOTOPOT_ID){s=s+"TP_";}
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		if(date!=null){s=s+sdf.format(date);}
		if(type==BOMBEN_ID){
			s=s+"_"+games.size()+games.elementAt(0).getGameInfo().split(" ")[1].substring(0,1);
		}
		return s;
	}
	
	/**
	 * Steps back one week from this coupon's date. Stryktipset yields "year-week" and Europatipset
	 * "year-month-day", with the zero-based Calendar month shifted by one and no padding.
	 * SuperToto searches the given list for a coupon of that type with exactly that Date; other
	 * types, or no match, give null.
	 */
	public String getPreviousCouponId(Vector<Coupon> coupons){
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		gc.add(GregorianCalendar.DAY_OF_MONTH, -DAYS_IN_WEEK);
		if(type==STRYKTIPSET_ID){
			return gc.get(GregorianCalendar.YEAR)+"-"+gc.get(GregorianCalendar.WEEK_OF_YEAR);
		}
		if(type==EUROPATIPSET_ID){
			return gc.get(GregorianCalendar.YEAR)+"-"+(gc.get(GregorianCalendar.MONTH)+1)+"-"+gc.get(GregorianCalendar.DAY_OF_MONTH);
		}
		if(type==SUPERTOTO_ID){
			for(Coupon c : coupons){
				if(c.getType()==SUPERTOTO_ID && c.getDate().compareTo(gc.getTime())==0){
					return c.getId();
				}
			}
		}
		return null;
	}
	
	public void removeGame(int i){
		games.removeElementAt(i);
	}
	
	/**
	 * The match is exact after trimming, and any unknown name maps to SUPERTOTO_ID rather than
	 * failing.
	 */
	public static int getTypeFromName(String s){
		for(int i = 0; i<gameNames.length; i++){
			if(gameNames[i].equals(s.trim())){
				return i;
			}
		}
		return SUPERTOTO_ID;
	}
	
	private String getNameFromType(int ix){
		return gameNames[ix];
	}
	
	/**
	 * Drops a single leading character outside 0x20..0x7b, such as a byte-order mark; an empty
	 * string makes charAt throw.
	 */
	public static String removeBOM(String s){
		if(s.charAt(0)<0x20 || s.charAt(0)>0x7b){
			s = s.substring(1);
		}
		return s;
	}
	
	public String getId(){return id;}
	public int getNumGames(){return games.size();}
	
	@Override
	public int compare(Coupon o1, Coupon o2) {
		Date d1=o1.getDate();
		Date d2=o2.getDate();
		if(d1!=null && d2!=null){
			return d1.compareTo(d2);
		}else if(d1!=null){return 1;
		}else if(d2!=null){return -1;
		}else{return 0;}
	}
	
	public String getName(){return name;}
	
	public String toString(){
		String s = "";
		if(date!=null){s+=dateFormat.format(date);}
		if(type==BOMBEN_ID){
			// Bomben shows "date - second word of first game's info - N matcher", which needs at
			// least one game.
			s=s+" - "+games.elementAt(0).getGameInfo().split(" ")[1]+" - "+games.size()+" matcher";
		}else{
			s=name+"- "+s;
		}
		return s;
	}
	
	@Override
	public int compareTo(Coupon o) {
		return compare(this,o);
	}
	
	public Vector<Game> getGames() {
		return games;
	}
	
	public void setDate(Date d){
		date=d;
	}
	
	public Date getDate(){return date;}

	public File getSrcFile(){return srcFile;}

	public int getType() {
		return type;
	}
	
	public int getWin(){
		return GAME_WINS[type];
	}

	/**
	 * A jackpot of 0 means none was set, so the type's default is used; the same pattern applies
	 * to rowPrice in getRowPrice.
	 */
	public int getJackpot() {
		if(jackpot==0){return GAME_JACKPOTS[type];}
		return jackpot;
	}
	
	public void setJackpot( int jackpot){  this.jackpot = jackpot; }

	public double[] getWinPlan() {
		if(winPlan==null){return GAME_WIN_PLANS[type];}
		return winPlan;
	}
	
	/**
	 * The plan is copied so later changes to the caller's array do not reach this coupon.
	 */
	public void setWinPlan(double[] plan){ winPlan = plan.clone(); }
	
	public boolean isWinPotsSliding() {
		return IS_WINPOT_SLIDING[type];
	}
	
	public double getRowPrice() {
		if(rowPrice==0){return GAME_ROW_PRICES[type];}
		return rowPrice;
	}
	
	public void setRowPrice( double price ) { rowPrice = price; }
	
	public double getMinPayout() {
		return GAME_MIN_PAYOUTS[type];
	}

	public double getPayback() {
		return GAME_PAYBACKS[type];
	}

	public int getPlayedRows() {
		return playedRows;
	}

	public void setPlayedRows(int playedRows) {
		this.playedRows = playedRows;
	}

	public int[] getExtraMoneys() {
		return extraMoneys;
	}
	
	public void setExtraMoneys( int[] extra){
		extraMoneys = extra;
	}
	
	public void setExtraMoney( int x , int i) {
		// An index outside extraMoneys is silently ignored.
		if( i >= 0 && i < extraMoneys.length ) extraMoneys[i] = x;
	}
	
	public boolean isSVS(){
		// Types 2 to 5 are SVS; 0 and 1 count as isUnibet; TOTOPOT_ID belongs to neither group.
		if(type==STRYKTIPSET_ID || type==EUROPATIPSET_ID || type==TOPPTIPSET_ID || type==BOMBEN_ID){
			return true;
		}
		return false;
	}
	
	public boolean isUnibet(){
		if(type==SUPERTOTO_ID || type==SUPERTOTOEXTRA_ID) {
			return true;
		}
		return false;
	}

	
	public boolean isTotoPot() {
		if( type == TOTOPOT_ID ) return true;
		return false;
	}
	
	public boolean isTopptipset(){
		if(type==TOPPTIPSET_ID){
			return true;
		}
		return false;
	}
	
	public int getSVSId(){
		// A positive svsPid read from the file or JSON takes precedence over the type-derived
		// value.
		if(svsPid>0){return svsPid;}
		return getSVSId(type,getDate());
	}

	/**
	 * Stryktipset gives 1 and Europatipset 2. Topptipset depends on the weekday of d, giving 70 on
	 * Saturday and 71 otherwise. Non-SVS types return -1.
	 */
	public static int getSVSId(int t,Date d) {
		if(t==STRYKTIPSET_ID){
			return 1;
		}else if(t==EUROPATIPSET_ID){
			return 2;
		}else if(t==BOMBEN_ID){
			return SVS_BOMBEN_ID;
		}else if(t==TOPPTIPSET_ID){
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(d);
			if(gc.get(GregorianCalendar.DAY_OF_WEEK)==GregorianCalendar.SATURDAY){
				return SVS_TOPP_SATURDAY_ID;
			}else{
				return SVS_TOPP_OTHER_ID;
			}
		}
		return -1;
	}
	
	public int getSVSRound(){return svsRound;}
	public int getBombenNr(){return bombenNr;}
	public void setBombenNr(int bombenNr){this.bombenNr = bombenNr;}
	public static String[] getGameNames() {
		return gameNames;
	}

}
