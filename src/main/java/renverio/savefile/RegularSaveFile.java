package renverio.savefile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import renverio.data.Coupon;
import renverio.data.HedgeRow;
import renverio.data.JSONData;
import renverio.data.ValueRow;
import renverio.gui.panel.RowDisplay;
import renverio.util.FileOPs;

/**
 * A regular save file object. Parses a regular save file into objects and writes the objects to an actual file.
 */
public class RegularSaveFile extends SaveFile
{
	private JSONData content;
	private double[][] valuations;
	private double[][] betstats;
	private int[] toppMulFactors;
	private Vector<HedgeRow> hedge;
	private int[][] rows;

	public RegularSaveFile(String fileName)
	{
		this(new File(fileName));
	}

	/**
	 * Constructs a save-file from a file.
	 *
	 * @param file A file.
	 */
	public RegularSaveFile(File file)
	{
		this.file = file;
		rows = null;
		valuations = null;
		betstats = null;
		// A file that is unreadable or not valid JSON leaves coupon, rows and stats all null, so
		// every getter on this object can return null afterwards.
		content = JSONData.parseTerm(FileOPs.readFile(file));
		if(content == null) return;
		// The coupon is parsed first because parseRows needs its game count and parseHedges needs
		// its type; without a coupon, rows and hedges are skipped.
		if(content.containsKey("coupon")) coupon = parseCoupon(content.get("coupon"), file);
		if(content.containsKey("stats")) parseStats(content.get("stats"));
		if(content.containsKey("rows")) parseRows(content.get("rows"));
		if(coupon != null && coupon.isTopptipset() && content.containsKey("hedges")) parseHedges(content.get("hedges"));
	}

	/**
	 * Constructs a regular save-file from a coupon.
	 *
	 * @param coupon A coupon.
	 */
	public RegularSaveFile(Coupon coupon)
	{
		this.coupon = coupon;
	}

	/**
	 * Constructs a save-file from different objects.
	 *
	 * @param file A file.
	 * @param c A coupon.
	 * @param vals The values.
	 * @param bets The betting statistics.
	 * @param rows Some rows.
	 * @param toppFacs The multiplication factors for a topptipset coupon.
	 * @param hedge Hedge rows.
	 */
	public RegularSaveFile(File file, Coupon c, double[][] vals, double[][] bets, int[][] rows, int[] toppFacs, Vector<HedgeRow> hedge)
	{
		this.file = file;
		coupon = c;
		betstats = bets;
		valuations = vals;
		this.rows = rows;
		toppMulFactors = toppFacs;
		this.hedge = hedge;
	}

	/**
	 * The JSON is rebuilt from the fields on every call, so data parsed at load survives only
	 * through the fields. The coupon must be non-null.
	 */
	private void fixContent()
	{
		content = new JSONData(JSONData.DICT);
		content.addDictElem("coupon", coupon.toJSON());
		if(valuations != null || betstats != null) content.addDictElem("stats", statsToJSON());
		if(rows != null) content.addDictElem("rows", rowsToJSON());
		if(hedge != null) content.addDictElem("hedges", hedgeToJSON());
	}

	@Override
	public void writeToFile()
	{
		fixContent();
		FileOPs.writeFile(file, content.toString());
	}

	@Override
	public boolean hasRows()
	{
		if(rows != null) return true;
		return false;
	}

	public boolean hasData()
	{
		// True only when both valuations and betstats are present; one alone is not enough.
		if(betstats != null && valuations != null) return true;
		return false;
	}

	@Override
	public int typeOf()
	{
		return REGULAR;
	}

	@Override
	public JSONData toJSON()
	{
		fixContent();
		return content;
	}

	@Override
	public String savString()
	{
		fixContent();
		return content.toString();
	}

	@Override
	public Coupon getCoupon()
	{
		return coupon;
	}

	@Override
	public void setCoupon(Coupon coupon)
	{
		this.coupon = coupon;
	}

	public double[][] getValuations()
	{
		return valuations;
	}

	public void setValuations(double[][] valuations)
	{
		this.valuations = valuations;
	}

	public double[][] getBetstats()
	{
		return betstats;
	}

	public void setBetstats(double[][] betstats)
	{
		this.betstats = betstats;
	}

	public int[] getToppMulFactors()
	{
		return toppMulFactors;
	}

	public void setToppMulFactors(int[] toppMulFactors)
	{
		this.toppMulFactors = toppMulFactors;
	}

	public Vector<HedgeRow> getHedge()
	{
		return hedge;
	}

	public void setHedge(Vector<HedgeRow> hedge)
	{
		this.hedge = hedge;
	}

	public int[][] getRows()
	{
		return rows;
	}

	public void setRows(int[][] rows)
	{
		this.rows = rows;
	}

	// parses a JSONData which is a stats dict
	private void parseStats(JSONData jStats)
	{
		if(!jStats.isDict()) return;
		if(jStats.containsKey("vals")) parseValuations(jStats.get("vals"));
		if(jStats.containsKey("bets")) parseBetStats(jStats.get("bets"));
	}

	// parse the valuations
	private void parseValuations(JSONData jVals)
	{
		if(!jVals.isList()) return;
		valuations = new double[jVals.getList().size()][3];
		parseStats(jVals.getList(), valuations);
	}

	// parse the betting statistics
	private void parseBetStats(JSONData jBets)
	{
		if(!jBets.isList()) return;
		betstats = new double[jBets.getList().size()][3];
		parseStats(jBets.getList(), betstats);
	}

	/**
	 * Each entry is placed by its own "ix" value, not by its position in the list, so ix must lie
	 * between 0 and the list size minus one. Slots no entry names stay at 0. Entries missing any
	 * of the four keys are skipped.
	 */
	private static void parseStats(Vector<JSONData> jStats, double[][] stats)
	{
		for(JSONData jStat: jStats)
		{
			if(jStat.containsKey("ix") && jStat.containsKey("1") && jStat.containsKey("X") && jStat.containsKey("2"))
			{
				int ix = jStat.get("ix").getInt();
				stats[ix][0] = jStat.get("1").getDbl();
				stats[ix][1] = jStat.get("X").getDbl();
				stats[ix][2] = jStat.get("2").getDbl();
				// check if is 0-1. In that case, force into 0-100
				double sum = 0;
				for(int i = 0; i < 3; i++) sum = sum + stats[ix][i];
				// A sum below 10 is read as fractions and scaled to percent, e.g. 0.5, 0.3, 0.2
				// (sum 1.0) becomes 50, 30, 20.
				if(sum < 10)
				{
					for(int i = 0; i < 3; i++) stats[ix][i] *= 100;
				}
			}
		}
	}

	// parse the rows
	private void parseRows(JSONData jRows)
	{
		if(!jRows.isList() || (coupon == null || coupon.getNumGames() <= 0)) return;
		rows = new int[jRows.getList().size()][coupon.getNumGames()];
		if(coupon.isTopptipset()) toppMulFactors = new int[jRows.getList().size()];
		int ix = 0;
		for(JSONData jRow: jRows.getList())
		{
			// An entry that is not a dict or has no "row" still uses up a slot. Its row stays all
			// 0, which is written back as all "1", and its topptipset factor stays 0.
			if(!jRow.isDict() || !jRow.containsKey("row")) ix++;
			else
			{
				parseRow(jRow.get("row"), rows[ix]);
				if(coupon.isTopptipset())
				{
					if(jRow.containsKey("mulFac")) toppMulFactors[ix] = jRow.get("mulFac").getInt();
					else toppMulFactors[ix] = 1;
				}
				ix++;
			}
		}
	}

	private void parseRow(JSONData jRow, int[] row)
	{
		if(!jRow.isData()) return;
		String[] signs = jRow.getStr().split(",");
		// A row string whose sign count differs from the game count leaves the row unchanged, so
		// it stays all zeros.
		if(signs.length != row.length) return;
		for(int i = 0; i < signs.length; i++) row[i] = sign2int(signs[i]);
	}

	// parse a JSONData which is a hedge list
	private void parseHedges(JSONData jHedges)
	{
		if(!jHedges.isList()) return;
		hedge = new Vector<>();
		for(JSONData jHedge: jHedges.getList())
		{
			if(!jHedge.isDict() || !jHedge.containsKey("games") || !jHedge.containsKey("odds") || !jHedge.containsKey("prob")) continue;
			JSONData jGames = jHedge.get("games");
			if(!jGames.isList()) continue;
			int[][] hrows = new int[jGames.getList().size()][2];
			int ix = 0;
			for(JSONData jGame: jGames.getList())
			{
				// A malformed game stops the loop early. The count check below then drops the
				// whole hedge rather than keeping a partial one.
				if(!jGame.isDict() || !jGame.containsKey("gameIx") || !jGame.containsKey("gameSign")) break;
				hrows[ix][0] = jGame.get("gameIx").getInt();
				hrows[ix][1] = sign2int(jGame.get("gameSign").getStr());
				ix++;
			}
			if(ix == jGames.getList().size()) hedge.add(new HedgeRow(hrows, 0, jHedge.get("odds").getDbl(), jHedge.get("prob").getDbl(), coupon));
		}
	}

	// generates a stats JSONData from internal data
	private JSONData statsToJSON()
	{
		JSONData jStats = new JSONData(JSONData.DICT);
		if(valuations != null)
		{
			JSONData jVals = new JSONData(JSONData.LIST);
			for(int i = 0; i < valuations.length; i++) jVals.addListElem(statToJSON(i, valuations[i]));
			jStats.addDictElem("vals", jVals);

		}
		if(betstats != null) {
			JSONData jBets = new JSONData(JSONData.LIST);
			for (int i = 0; i < betstats.length; i++) jBets.addListElem(statToJSON(i, betstats[i]));
			jStats.addDictElem("bets", jBets);
		}
		return jStats;
	}

	// generates a stat JSONData from internal data
	private JSONData statToJSON(int ix, double[] stat)
	{
		JSONData jStat = new JSONData(JSONData.DICT);
		jStat.addDictElem("ix", JSONData.mk(ix));
		// check if is 0-1. In that case, force into 0-100
		double sum = 0;
		for(int i = 0; i < 3; i++) sum = sum + stat[i];
		// The scaling is done in place, so serializing also turns fractional valuations or
		// betstats held by this object into percent.
		if(sum < 10)
		{
			for(int i = 0; i < 3; i++) stat[i] *= 100;
		}
		jStat.addDictElem("1", JSONData.mk(stat[0], RowDisplay.givenPrec(stat[0], 2)));
		jStat.addDictElem("X", JSONData.mk(stat[1], RowDisplay.givenPrec(stat[1], 2)));
		jStat.addDictElem("2", JSONData.mk(stat[2], RowDisplay.givenPrec(stat[2], 2)));
		return jStat;
	}

	// generates a row JSONData from internal data
	private JSONData rowsToJSON()
	{
		JSONData jRows = new JSONData(JSONData.LIST);
		for(int i = 0; i < rows.length; i++)
		{
			JSONData jRow = new JSONData(JSONData.DICT);
			String row = "";
			for(int j = 0; j < rows[i].length; j++) row = row + int2sign(rows[i][j]) + ",";
			// This removes the trailing comma. A row with zero games gives an empty string, and
			// substring(0, -1) then throws.
			row = row.substring(0, row.length() - 1);
			jRow.addDictElem("row", JSONData.mk(row));
			// Factors are indexed by row, so toppMulFactors must be at least as long as rows.
			if(coupon.isTopptipset() && toppMulFactors != null) jRow.addDictElem("mulFac", JSONData.mk(toppMulFactors[i]));
			jRows.addListElem(jRow);
		}
		return jRows;
	}

	// generates a hedge JSONData from internal data
	private JSONData hedgeToJSON()
	{
		JSONData jHedges = new JSONData(JSONData.LIST);
		for(HedgeRow hr: hedge) jHedges.addListElem(hr.toJSON());
		return jHedges;
	}

	// converts a sign to an integer
	private int sign2int(String s)
	{
		// Any sign other than "1" or "X" maps to 2, so unknown input is read as "2" rather than
		// rejected.
		if(s.equals("1")) return 0;
		else if(s.equals("X")) return 1;
		else return 2;
	}

	// converts an integer to a sign
	private String int2sign(int i)
	{
		// Any value other than 0 or 1 is written as "2".
		if(i == 0) return "1";
		else if(i == 1) return "X";
		else return "2";
	}

	@Override
	public void writeRwsFile(File target) throws IOException
	{
		writeRows(this, target);
	}

	/**
	 * Saves a set of rows to a temporary .rws file.
	 *
	 * @param savF The save-object.
	 * @return The actual .rws file that has been created.
	 */
	public static File writeTmpRows(RegularSaveFile savF)
	{
		File temp = null;
		try
		{
			// The file is removed when the JVM exits. An I/O failure returns null instead of
			// throwing.
			temp = File.createTempFile("rows", ".rws");
			temp.deleteOnExit();
			writeRows(savF, temp);
		}
		catch (IOException e)
		{
			return null;
		}
		return temp;
	}

	/**
	 * Saves a set of rows to a .rws file.
	 *
	 * @param savF The save-object.
	 * @param target The target file.
	 * @throws IOException when the file cannot be written.
	 */
	public static void writeRows(RegularSaveFile savF, File target) throws IOException
	{
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(target)))
		{
			Coupon coupon = savF.getCoupon();
			// Only Stryktipset and Europatipset get a header line, and only their rows get the
			// "E," prefix. Lines end in CRLF.
			if(coupon.getType() == Coupon.STRYKTIPSET_ID) writer.write("Stryktipset,Dubbelvinsten=Nej,Antal=0-1 " + "\r\n");
			if(coupon.getType() == Coupon.EUROPATIPSET_ID) writer.write("Europatipset,Dubbelvinsten=Nej,Antal=0-1 " + "\r\n");
			int[][] rows = savF.getRows();
			for(int i = 0; i < rows.length; i++)
			{
				if(coupon.getType() == Coupon.STRYKTIPSET_ID || coupon.getType() == Coupon.EUROPATIPSET_ID) writer.write("E," +  ValueRow.makeSaveRow(rows[i]) + "\r\n");
				else writer.write(ValueRow.makeSaveRow(rows[i]) + "\r\n");
			}
		}
	}

	@Override
	public int getNumRows()
	{
		if(rows == null) return 0;
		return rows.length;
	}

	@Override
	public int getCost()
	{
		// With topptipset factors the cost is their sum, e.g. {1, 2, 3} costs 6. Without them each
		// row costs 1.
		int cost = getNumRows();
		if(toppMulFactors != null)
		{
			cost = 0;
			for(int i = 0; i < toppMulFactors.length; i++) cost = cost + toppMulFactors[i];
			return cost;
		}
		return cost;
	}
}
