package renverio.data;

import java.io.File;
import java.util.Vector;

import renverio.util.FileOPs;

/**
 * Reads a saved file: per-game maximum goals, home and away values, single score values and then
 * any stored rows.
 */
public class BombenSaveFileReader {
	
	// Constants
	 static private final int N_BOMBEN_RES = 11; // Useful local code shorthand
	
	// Saved data
	private int[] homeMax;
	private int[] awayMax;
	private double[][] valHome;
	private double[][] valAway;
	private double[][][] valScores;
	private int numRows;
	private int[][][] rows;
	private boolean hasRows;
	private Coupon c;
	

	public BombenSaveFileReader(String f)
	{
		this(new File(f));
	}

	public BombenSaveFileReader(File f) {
		this(f,new Coupon(f));
	}

	public BombenSaveFileReader(File saveFile, Coupon c) {
		super();
		valScores = new double[c.getNumGames()][N_BOMBEN_RES][N_BOMBEN_RES];
		valHome = new double[c.getNumGames()][N_BOMBEN_RES];
		valAway = new double[c.getNumGames()][N_BOMBEN_RES];
		if (saveFile != null)
		{
			// Read old file
			String[] input = FileOPs.readFileRows(saveFile);
			homeMax = new int[c.getNumGames()];
			awayMax = new int[c.getNumGames()];
			String[] homes = input[1].split(";");
			String[] aways = input[2].split(";");
			for (int i=0;i<c.getNumGames();i++)
			{
				homeMax[i] = Integer.parseInt(homes[i]);
				awayMax[i] = Integer.parseInt(aways[i]);
			}

			for (int i=0;i<c.getNumGames();i++)
			{
				homes = input[3+i*2].split(";");
				aways = input[4+i*2].split(";");
				// Only indices 0..max are read and the rest stay 0. A maximum above 10 overruns
				// the 11-slot arrays.
				for (int j=0;j<=homeMax[i];j++)
					valHome[i][j] = Double.parseDouble(homes[j]);
				for (int j=0;j<=awayMax[i];j++)
					valAway[i][j] = Double.parseDouble(aways[j]);
			}
			int i = 3+2*c.getNumGames();
			for (; i<input.length && !input[i].equals("-----");i++)
			{
				String[] tmp = input[i].split(";");
				int ind = Integer.parseInt(tmp[0]);
				int h = Integer.parseInt(tmp[1]);
				int a = Integer.parseInt(tmp[2]);
				valScores[ind][h][a] = Double.parseDouble(tmp[3]);
			}
			if (i<input.length)
			{
				parseRows(c, input, i);
			}
		}
		this.c = c;
	}

	public Coupon getCoupon() {
		return c;
	}

	private void parseRows(Coupon c, String[] input, int i) {
		
		/// Load Rows
		rows = parseRows(input, i, c.getNumGames());
		if (rows != null)
		{
			numRows = rows.length;
			hasRows = true;
		} else
		{
			numRows = 0;
			hasRows = false;
		}
	}

	/**
	 * Parses bomben rows from a file, skipping its first line
	 */
	public static int[][][] parseRows(File rwsFile, int nGames) {
		String[] input = FileOPs.readFileRows(rwsFile);
		return parseRows(input, 1, nGames);
	}
	
	private static int[][][] parseRows(String[] input, int i, int nGames) {
		/// Load Rows
		Vector<int[][]> vec = new Vector<int[][]>();
		for (int ix=i;ix<input.length;ix++)
		{
			int[][] row = new int[nGames][2];
			String[] lst = input[ix].trim().split(",");
			// A leading label field is dropped, e.g. "R1,2-1,0-0" becomes "2-1,0-0".
			if (! lst[0].matches("[0-9-]*")) // Fails if line starts with non-numbers
			{
				String[] tmp2 =  new String[lst.length-1];
				System.arraycopy(lst, 1, tmp2, 0, tmp2.length);
				lst = tmp2;
			}
			// Lines whose pair count differs from the game count are skipped silently.
			if (lst.length==nGames)
			{
				for (int j=0;j<lst.length;j++)
				{
					row[j][0] = parseBombenInt(lst[j].split("-")[0]);
					row[j][1] = parseBombenInt(lst[j].split("-")[1]);
				}
				vec.add(row);
			}
		}

		// Null rather than an empty array when nothing matched. The caller maps this to hasRows
		// false.
		if (vec.size()==0) return null;
		int[][][] tmpRows = new int[vec.size()][nGames][2];
		int j=0;
		for (int[][] r : vec)
			tmpRows[j++] = r;
		return tmpRows;
	}
	
    // Allow F as nonnegative value (10), other non-numbers give -1
	private static int parseBombenInt(String s)
	{
		int x;
		try
		{
			x = Integer.parseInt(s);
		} catch (NumberFormatException nfe)
		{
			if (s.equals("F"))
				x = 10;
			else
				x = -1;
		}
		return x;
	}
	
	// Getters
	public int[] getHomeMax() {
		return homeMax;
	}

	public int[] getAwayMax() {
		return awayMax;
	}

	public double[][] getValHome() {
		return valHome;
	}

	public double[][] getValAway() {
		return valAway;
	}

	public double[][][] getValScores() {
		return valScores;
	}

	public int getNumRows() {
		return numRows;
	}

	public int[][][] getRows() {
		return rows;
	}

	public boolean hasRows() {
		return hasRows;
	}
	
	
}
