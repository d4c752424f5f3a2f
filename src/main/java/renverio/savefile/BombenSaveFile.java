/*
 * Loads and saves a Bomben coupon together with its statistics and score rows as a JSON term, and
 * also writes the rows as a plain text row file. Loading reads the coupon first, then per-game
 * maximum scores, home and away valuation and bet tables of 11 values per game, an 11-by-11 score
 * grid per game, and rows holding a home and away goal count for each game. Saving goes the other
 * way: writeToFile, toJSON and savString each call fixContent first, so changes made through the
 * setters appear in the next output. writeRows and writeTmpRows produce the text format from
 * getCoupon and getRows.
 */
package renverio.savefile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import renverio.data.BombenRow;
import renverio.data.Coupon;
import renverio.data.JSONData;
import renverio.gui.panel.RowDisplay;
import renverio.util.FileOPs;

public class BombenSaveFile extends SaveFile {

	/**
	 * Holds the last parsed or rebuilt JSON dict; it is only current right after construction from
	 * a file or after fixContent.
	 */
	private JSONData content;
	private int[] homeMax, awayMax;
	private double[][] valuationsHome, valuationsAway;
	private double[][] betstatsHome, betstatsAway;
	private double[][][] valuationsScore;
	/**
	 * Indexed as rows[row][game][0 for home goals, 1 for away goals].
	 */
	private int[][][] rows;

	public BombenSaveFile(String fileName) {
		this(new File(fileName));
	}

	public BombenSaveFile(File file) {
		this.file = file;
		this.rows = null;
		this.valuationsAway = null;
		this.valuationsHome = null;
		this.betstatsAway = null;
		this.betstatsHome = null;
		this.valuationsScore = null;
		// The coupon is parsed before stats and rows because both size their arrays from
		// coupon.getNumGames(). If parsing yields null, the constructor returns early and the
		// coupon stays unset.
		this.content = JSONData.parseTerm(FileOPs.readFile(file));
		if (content == null)
			return;
		if (content.containsKey("coupon"))
			coupon = parseCoupon(content.get("coupon"), file);
		if (content.containsKey("stats"))
			parseStats(content.get("stats"));
		if (content.containsKey("rows"))
			parseRows(content.get("rows"));
	}

	public BombenSaveFile(Coupon c) {
		this.coupon = c;
		// All tables start zero-filled, with 11 values per game and an 11-by-11 grid for scores;
		// rows stays null until set.
		this.homeMax   = new int[c.getNumGames()];
		this.awayMax   = new int[c.getNumGames()];
		this.valuationsHome = new double[c.getNumGames()][11];
		this.valuationsAway = new double[c.getNumGames()][11];
		this.betstatsHome = new double[c.getNumGames()][11];
		this.betstatsAway = new double[c.getNumGames()][11];
		this.valuationsScore = new double[c.getNumGames()][11][11];
		this.rows = null;
	}

	public BombenSaveFile(File file, Coupon c, int[] homeMax, int[] awayMax, double[][] valuationsHome,
			double[][] valuationsAway, double[][] betstatsHome,
			double[][] betstatsAway, double[][][] valuationsScore,
			int[][][] rows) {
		// Stores the arrays exactly as passed, so later changes the caller makes to them show up
		// in saved output.
		this.file = file;
		this.coupon = c;
		this.homeMax = homeMax;
		this.awayMax = awayMax;
		this.valuationsAway = valuationsAway;
		this.valuationsHome = valuationsHome;
		this.valuationsScore = valuationsScore;
		this.betstatsHome = betstatsHome;
		this.betstatsAway = betstatsAway;
		this.rows = rows;

	}

	/**
	 * Updates the internal content representation from the data.
	 */
	private void fixContent() {
		// Always builds a new dict, so stale keys never survive. The coupon must be set. A stats
		// entry is written only if one of the five valuation or bet tables is non-null; max scores
		// alone do not trigger it.
		this.content = new JSONData(JSONData.DICT);
		this.content.addDictElem("coupon", coupon.toJSON());
		if (valuationsHome != null || valuationsAway != null || betstatsHome != null || betstatsAway != null
				|| valuationsScore != null)
			this.content.addDictElem("stats", statsToJSON());
		if (rows != null)
			this.content.addDictElem("rows", rowsToJSON());

	}

	@Override
	public void writeToFile() {
		fixContent();
		FileOPs.writeFile(file, content.toString());
	}

	@Override
	public boolean hasRows() {
		if (rows != null)
			return true;
		return false;
	}

	public boolean hasData() {
		// Only the home and away valuations are checked; bet stats and the score grid do not
		// count.
		if (valuationsHome != null && valuationsAway != null)
			return true;
		return false;
	}

	@Override
	public int typeOf() {
		return BOMBEN;
	}

	@Override
	public JSONData toJSON() {
		fixContent();
		return content;
	}

	@Override
	public String savString() {
		fixContent();
		return content.toString();
	}

	@Override
	public Coupon getCoupon() {
		return coupon;
	}

	@Override
	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
	}

	private void parseStats(JSONData jStats) {
		if (!jStats.isDict())
			return;
		if (jStats.containsKey("maxScores"))
			parseMaxScores(jStats.get("maxScores"));
		if (jStats.containsKey("vals"))
			parseValuations(jStats.get("vals"));
		if (jStats.containsKey("bets"))
			parseBetStats(jStats.get("bets"));
	}

	/**
	 * Each array is created only when its key exists, so a missing key leaves that field as it
	 * was.
	 */
	private void parseMaxScores(JSONData jMaxs) {
		if (!jMaxs.isDict())
			return;
		if (jMaxs.containsKey("maxHomes")) {
			this.homeMax = new int[coupon.getNumGames()];
			parseMaxScores(jMaxs.get("maxHomes").getData(), homeMax);
		}
		if (jMaxs.containsKey("maxAways")) {
			this.awayMax = new int[coupon.getNumGames()];
			parseMaxScores(jMaxs.get("maxAways").getData(), awayMax);
		}
	}

	/**
	 * Expects one semicolon-separated integer per game, e.g. "2;3;1" for three games gives {2, 3,
	 * 1}. If the count differs, the array keeps its zeros, and a non-integer value throws
	 * NumberFormatException.
	 */
	private void parseMaxScores(String maxVals, int[] maxArr) {
		String[] vals = maxVals.split(";");
		if (vals.length != maxArr.length)
			return;
		for (int i = 0; i < vals.length; i++)
			maxArr[i] = Integer.parseInt(vals[i]);

	}

	private void parseValuations(JSONData jVals) {
		if (!jVals.isDict())
			return;
		// The tables are allocated before their keys are checked, so a missing key gives
		// zero-filled tables rather than null, and hasData then reports true.
		valuationsHome = new double[coupon.getNumGames()][11];
		if (jVals.containsKey("valsHome"))
			parseStats(jVals.get("valsHome"), valuationsHome);
		valuationsAway = new double[coupon.getNumGames()][11];
		if (jVals.containsKey("valsAway"))
			parseStats(jVals.get("valsAway"), valuationsAway);
		valuationsScore = new double[coupon.getNumGames()][11][11];
		if (jVals.containsKey("valsScore"))
			parseStats2(jVals.get("valsScore"), valuationsScore);
	}
	private void parseBetStats(JSONData jBets) {
		if (!jBets.isDict())
			return;
		betstatsHome = new double[coupon.getNumGames()][11];
		if (jBets.containsKey("betsHome"))
			parseStats(jBets.get("betsHome"), betstatsHome);
		betstatsAway = new double[coupon.getNumGames()][11];
		if (jBets.containsKey("betsAway"))
			parseStats(jBets.get("betsAway"), betstatsAway);
	}

	/**
	 * Each list entry gives a game index "ix" and a semicolon-separated string of values for that
	 * game. Entries lacking either key are skipped. An index outside the game count, or more than
	 * 11 values, raises ArrayIndexOutOfBoundsException.
	 */
	private static void parseStats(JSONData jStats, double[][] stats) {
		if (!jStats.isList())
			return;
		for (JSONData jStat : jStats.getList()) {
			if (jStat.containsKey("ix") && jStat.containsKey("data")) {
				int ix = jStat.get("ix").getInt();
				String data = jStat.get("data").getData();
				String temp[] = data.split(";");
				for (int i = 0; i < temp.length; i++) {
					stats[ix][i] = Double.parseDouble(temp[i]);
				}
			}
		}
	}

	/**
	 * Each game entry holds a list of cells with goalH, goalA and odds; both goal counts must lie
	 * in 0..10 to fit the grid, and cells not listed stay zero.
	 */
	private static void parseStats2(JSONData jStats, double[][][] stats) {
		if (!jStats.isList())
			return;
		for (JSONData jStat : jStats.getList()) {
			if (jStat.containsKey("ix") && jStat.containsKey("data")) {
				int ix = jStat.get("ix").getInt();
				JSONData jData = jStat.get("data");
				if(!jData.isList())
					continue;
				for(JSONData jVal:jData.getList()) {
					if(jVal.containsKey("goalH") && jVal.containsKey("goalA") && jVal.containsKey("odds")) {
						int gH = jVal.get("goalH").getInt();
						int gA = jVal.get("goalA").getInt();
						double o = jVal.get("odds").getDbl();
						stats[ix][gH][gA] = o;
					}
				}

			}
		}
	}

	private void parseRows(JSONData jRows) {
		if (!jRows.isList() || coupon == null || coupon.getNumGames() <= 0)
			return;
		// Rows are zero-filled first, so any game a row does not mention reads as 0-0.
		rows = new int[jRows.getList().size()][coupon.getNumGames()][2];
		int ix = 0;
		for (JSONData jRow : jRows.getList()) {
			parseRow(jRow, rows[ix]);
			ix++;
		}
	}

	/**
	 * Games are placed by their stored "ix", not by list position, so their order in the file does
	 * not matter.
	 */
	private void parseRow(JSONData jRow, int[][] row) {
		if (!jRow.isList())
			return;
		for (JSONData jGame : jRow.getList()) {
			if (!jGame.containsKey("ix") || !jGame.containsKey("gH") || !jGame.containsKey("gA")) {
				continue;
			}
			int ix = jGame.get("ix").getInt();
			int gH = jGame.get("gH").getInt();
			int gA = jGame.get("gA").getInt();
			row[ix][0] = gH;
			row[ix][1] = gA;
		}
	}

	private JSONData statsToJSON() {
		JSONData jStats = new JSONData(JSONData.DICT);
		// Both max arrays must have the same length and hold at least one game; the substring that
		// strips the trailing semicolon would fail on an empty string.
		if (awayMax != null && homeMax != null) {
			JSONData jVals = new JSONData(JSONData.DICT);
			String aM = "";
			String hM = "";
			for (int i = 0; i < awayMax.length; i++) {
				hM += homeMax[i] + ";";
				aM += awayMax[i] + ";";
			}
			hM = hM.substring(0, hM.length() - 1);
			aM = aM.substring(0, aM.length() - 1);
			jVals.addDictElem("maxHomes", JSONData.mk(hM));
			jVals.addDictElem("maxAways", JSONData.mk(aM));
			jStats.addDictElem("maxScores", jVals);
		}
		// && binds tighter than ||, so "vals" is written when both home and away tables exist or
		// when the score grid exists.
		if (valuationsAway != null && valuationsHome != null || valuationsScore != null) {
			JSONData jVals = new JSONData(JSONData.DICT);
			if (valuationsHome != null && valuationsAway != null) {
				JSONData jVH = new JSONData(JSONData.LIST);
				JSONData jVA = new JSONData(JSONData.LIST);
				for (int i = 0; i < valuationsHome.length; i++) {
					String vH = "";
					String vA = "";
					for (int j = 0; j < valuationsHome[i].length; j++) {
						// Values are written through RowDisplay.givenPrec with 2 as the precision,
						// so a save and reload round-trips only at that precision.
						vH = vH + RowDisplay.givenPrec(valuationsHome[i][j], 2) + ";";
						vA = vA + RowDisplay.givenPrec(valuationsAway[i][j], 2) + ";";
					}
					vH = vH.substring(0, vH.length() - 1);
					vA = vA.substring(0, vA.length() - 1);
					JSONData jVHE = new JSONData(JSONData.DICT);
					jVHE.addDictElem("ix", JSONData.mk(i));
					jVHE.addDictElem("data", JSONData.mk(vH));
					JSONData jVAE = new JSONData(JSONData.DICT);
					jVAE.addDictElem("ix", JSONData.mk(i));
					jVAE.addDictElem("data", JSONData.mk(vA));
					jVH.addListElem(jVHE);
					jVA.addListElem(jVAE);
				}
				jVals.addDictElem("valsHome", jVH);
				jVals.addDictElem("valsAway", jVA);
			}
			if (valuationsScore != null) {
				JSONData jVS = new JSONData(JSONData.LIST);
				for (int i = 0; i < valuationsScore.length; i++) {
					JSONData jVSE = new JSONData(JSONData.DICT);
					jVSE.addDictElem("ix", JSONData.mk(i));
					JSONData jVL = new JSONData(JSONData.LIST);
					// Writes every cell of the grid, 121 per game with 11-by-11 arrays, including
					// zeros.
					for (int j = 0; j < valuationsScore[i].length; j++) {
						for (int k = 0; k < valuationsScore[i][j].length; k++) {
							JSONData jV = new JSONData(JSONData.DICT);
							jV.addDictElem("goalH", JSONData.mk(j));
							jV.addDictElem("goalA", JSONData.mk(k));
							jV.addDictElem("odds", JSONData.mk(valuationsScore[i][j][k]));
							jVL.addListElem(jV);
						}
					}
					jVSE.addDictElem("data", jVL);
					jVS.addListElem(jVSE);
				}
				jVals.addDictElem("valsScore", jVS);
			}
			jStats.addDictElem("vals", jVals);
		}
		// Bet stats are written only as a pair; if either table is null, no "bets" key appears.
		if (betstatsAway != null && betstatsHome != null) {
			JSONData jbets = new JSONData(JSONData.DICT);
			if (betstatsHome != null && betstatsAway != null) {
				JSONData jVH = new JSONData(JSONData.LIST);
				JSONData jVA = new JSONData(JSONData.LIST);
				for (int i = 0; i < betstatsHome.length; i++) {
					String vH = "";
					String vA = "";
					for (int j = 0; j < betstatsHome[i].length; j++) {
						vH = vH + RowDisplay.givenPrec(betstatsHome[i][j], 2) + ";";
						vA = vA + RowDisplay.givenPrec(betstatsAway[i][j], 2) + ";";
					}
					vH = vH.substring(0, vH.length() - 1);
					vA = vA.substring(0, vA.length() - 1);
					JSONData jVHE = new JSONData(JSONData.DICT);
					jVHE.addDictElem("ix", JSONData.mk(i));
					jVHE.addDictElem("data", JSONData.mk(vH));
					JSONData jVAE = new JSONData(JSONData.DICT);
					jVAE.addDictElem("ix", JSONData.mk(i));
					jVAE.addDictElem("data", JSONData.mk(vA));
					jVH.addListElem(jVHE);
					jVA.addListElem(jVAE);
				}
				jbets.addDictElem("betsHome", jVH);
				jbets.addDictElem("betsAway", jVA);
			}
			jStats.addDictElem("bets", jbets);
		}
		return jStats;
	}

	private JSONData rowsToJSON() {
		JSONData jRows = new JSONData(JSONData.LIST);
		for (int i = 0; i < rows.length; i++) {
			JSONData jRow = new JSONData(JSONData.LIST);
			for (int j = 0; j < rows[i].length; j++) {
				JSONData jGame = new JSONData(JSONData.DICT);
				// Each game carries its index so parseRow can put it back in the same place.
				jGame.addDictElem("ix", JSONData.mk(j));
				jGame.addDictElem("gH", JSONData.mk(rows[i][j][0]));
				jGame.addDictElem("gA", JSONData.mk(rows[i][j][1]));
				jRow.addListElem(jGame);
			}
			jRows.addListElem(jRow);
		}
		return jRows;
	}

	@Override
	public void writeRwsFile(File target) throws IOException {
		writeRows(this, target);
	}

	public static File writeTmpRows(BombenSaveFile savF) {
		File temp = null;
		try {
			// The temp file is removed when the JVM exits; any IOException makes the method return
			// null instead of a file.
			temp = File.createTempFile("rows", ".rws");
			temp.deleteOnExit();
			writeRows(savF, temp);
		} catch (IOException e) {
			return null;
		}
		return temp;
	}

	public static void writeRows(BombenSaveFile savF, File target) throws IOException {
		// Try-with-resources closes the writer even on failure. Lines end in CRLF: a header with
		// the coupon's Bomben number, then one "E," line per row. The rows must be set, or the
		// loop fails.
		try (BufferedWriter br = new BufferedWriter(new FileWriter(target))) {
			Coupon c = savF.getCoupon();
			br.write("Bomben,Bombennummer=" + c.getBombenNr() + ",Insats=1 \r\n");
			int[][][] rows = savF.getRows();
			for (int i = 0; i < rows.length; i++)
				br.write("E," + makeSaveRow(rows[i]) + "\r\n");
		}
	}

	/**
	 * Joins every game as home-away, each score passed through BombenRow.makeSaveScore, separated
	 * by commas; for {{2,1},{0,0}} that is makeSaveScore(2) "-" makeSaveScore(1) ","
	 * makeSaveScore(0) "-" makeSaveScore(0). The trailing comma is then cut, so the row needs at
	 * least one game.
	 */
	private static String makeSaveRow(int[][] row) {
		String res = "";
		for (int[] r : row)
			res = res + BombenRow.makeSaveScore(r[0]) + "-" + BombenRow.makeSaveScore(r[1]) + ",";
		return res.substring(0, res.length() - 1);
	}

	/**
	 * @return the homeMax
	 */
	public int[] getHomeMax() {
		return homeMax;
	}

	/**
	 * @param homeMax the homeMax to set
	 */
	public void setHomeMax(int[] homeMax) {
		this.homeMax = homeMax;
	}

	/**
	 * @return the awayMax
	 */
	public int[] getAwayMax() {
		return awayMax;
	}

	/**
	 * @param awayMax the awayMax to set
	 */
	public void setAwayMax(int[] awayMax) {
		this.awayMax = awayMax;
	}

	/**
	 * @return the valuationsHome
	 */
	public double[][] getValuationsHome() {
		return valuationsHome;
	}

	/**
	 * @param valuationsHome the valuationsHome to set
	 */
	public void setValuationsHome(double[][] valuationsHome) {
		this.valuationsHome = valuationsHome;
	}

	/**
	 * @return the valuationsAway
	 */
	public double[][] getValuationsAway() {
		return valuationsAway;
	}

	/**
	 * @param valuationsAway the valuationsAway to set
	 */
	public void setValuationsAway(double[][] valuationsAway) {
		this.valuationsAway = valuationsAway;
	}

	/**
	 * @return the betstatsHome
	 */
	public double[][] getBetstatsHome() {
		return betstatsHome;
	}

	/**
	 * @param betstatsHome the betstatsHome to set
	 */
	public void setBetstatsHome(double[][] betstatsHome) {
		this.betstatsHome = betstatsHome;
	}

	/**
	 * @return the betstatsAway
	 */
	public double[][] getBetstatsAway() {
		return betstatsAway;
	}

	/**
	 * @param betstatsAway the betstatsAway to set
	 */
	public void setBetstatsAway(double[][] betstatsAway) {
		this.betstatsAway = betstatsAway;
	}

	/**
	 * @return the valuationsScore
	 */
	public double[][][] getValuationsScore() {
		return valuationsScore;
	}

	/**
	 * @param valuationsScore the valuationsScore to set
	 */
	public void setValuationsScore(double[][][] valuationsScore) {
		this.valuationsScore = valuationsScore;
	}

	/**
	 * @return the rows
	 */
	public int[][][] getRows() {
		return rows;
	}

	/**
	 * @param rows the rows to set
	 */
	public void setRows(int[][][] rows) {
		this.rows = rows;
	}

	@Override
	public int getNumRows() {
		if (rows == null)
			return 0;
		return rows.length;
	}

	@Override
	public int getCost() {
		// Cost equals the row count, which is 0 when rows is null.
		return getNumRows();
	}
}
