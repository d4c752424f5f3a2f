/*
 * Holds one candidate row of results, a flat array of goal pairs (home, away per game), with its
 * probability, odds and the expected win computed once in the constructor. Ordering depends on
 * four static flags shared by every instance, so switching the sort mode through a static setter
 * changes how every later compare or sort orders rows. Helpers turn the row into 1X2 signs, a
 * per-game pair matrix, or a comma-separated text form.
 */
package renverio.data;

public class BombenRow implements Comparable<BombenRow>{

	private double valSlh;
	private double valOdds;
	private double betSlh;
	private double betOdds;
	private double betOddsSafe;
	private int[] row;
	/**
	 * Worked example: valSlh 0.05 and betOdds 25 give 0.05*25-1 = 0.25, a positive expected win.
	 */
	private double expWin; // = valSlh * betOdds - 1
	private double expWinSafe; // = valSlh * betOddsSafe - 1
	/**
	 * Each static setter leaves exactly one of these flags true; compareTo tests them in
	 * declaration order and falls back to expWin when none is set.
	 */
	private static boolean sortByEW = true;
	private static boolean sortByValue = false;
	private static boolean sortBySlh = false;
	private static boolean sortBySafeEW = false;

	public BombenRow(int[] row, double valSlh, double betSlh, double valOdds, double betOdds, double betOddsSafe) {
		super();
		// The caller's array is stored as given, so later changes to it show up in this row.
		this.row = row;
		this.valSlh = valSlh;
		this.valOdds = valOdds;
		this.betSlh = betSlh;
		this.betOdds = betOdds;
		this.betOddsSafe = betOddsSafe;
		this.expWin = valSlh*betOdds - 1;
		this.expWinSafe = valSlh*betOddsSafe - 1;
	}

	public int compareTo(BombenRow vr) {
		if (sortByEW)
			return Double.compare(expWin, vr.getExpWin());
		if (sortByValue)
			return -Double.compare(betOdds, vr.getBetOdds());
		if (sortBySlh)
			return  Double.compare(valSlh, vr.getValSlh());
		if (sortBySafeEW)
			return Double.compare(expWinSafe, vr.getExpWinSafe());
		return Double.compare(expWin, vr.getExpWin());
	}

	public static boolean isSortByEW() {
		return sortByEW;
	}

	public static boolean isSortBySafeEW() {
		return sortBySafeEW;
	}

	public static boolean isSortByValue() {
		return sortByValue;
	}

	public static boolean isSortBySlh() {
		return sortBySlh;
	}

	public int[] getRow() {
		return row;
	}

	/**
	 * Maps each (home, away) pair to 0 when home is ahead, 1 for a draw and 2 when away is ahead;
	 * e.g. {2,1,0,0} gives {0,1}. An odd trailing element is dropped by the integer division.
	 */
	public int[] get1X2Row()
	{
		int[] tmp = new int[row.length/2];
		for (int i=0;i<(row.length/2);i++)
		{
			if (row[2*i] > row[2*i+1])
				tmp[i] = 0;
			if (row[2*i] == row[2*i+1])
				tmp[i] = 1;
			if (row[2*i] < row[2*i+1])
				tmp[i] = 2;
		}
		return tmp;
	}

	public void setRow(int[] row) {
		this.row = row;
	}

	/**
	 * Scores 0 to 9 are written as one digit; any score from 10 up is written as F.
	 */
	public static String makeSaveScore(int x)
	{
		if (x<10)
			return x+"";
		else
			return "F";
	}


	/**
	 * The first pair is written before the loop, so the array needs at least two elements; e.g.
	 * {2,1,10,0} gives "2-1,F-0".
	 */
	public static String makeSaveRow(int[] r)
	{
		String tmp = makeSaveScore(r[0])+"-"+makeSaveScore(r[1]);
		for (int j=1;j<(r.length/2);j++)
		{
			tmp += ","+makeSaveScore(r[j*2])+"-"+makeSaveScore(r[j*2+1]);
		}
		return tmp;
	}

	/**
	 * Splits the flat array into one [home, away] pair per game; e.g. {2,1,0,0} becomes
	 * {{2,1},{0,0}}.
	 */
	public int[][] getRow2()
	{
		int[][] row2 = new int[row.length/2][2];
		for (int j=0;j<(row.length/2);j++)
		{
			row2[j][0] = row[j*2];
			row2[j][1] = row[j*2+1];
		}
		return row2;
	}

	public String getSaveRow()
	{
		return makeSaveRow(row);
	}

	public static void setSortByEW()
	{
		sortByEW = true;
		sortBySafeEW = false;
		sortByValue = false;
		sortBySlh = false;
	}

	public static void setSortBySafeEW()
	{
		sortBySafeEW = true;
		sortByEW = false;
		sortByValue = false;
		sortBySlh = false;
	}

	public static void setSortByValue()
	{
		sortByEW = false;
		sortBySafeEW = false;
		sortByValue = true;
		sortBySlh = false;
	}

	public static void setSortBySlh()
	{
		sortByEW = false;
		sortBySafeEW = false;
		sortByValue = false;
		sortBySlh = true;
	}

	/**
	 * Returns betOdds, the field compared when sorting by value.
	 */
	public double getValue()
	{
		return betOdds;
	}

	public double getSlh()
	{
		return valSlh;
	}

	public double getValSlh() {
		return valSlh;
	}

	public double getValOdds() {
		return valOdds;
	}

	public double getBetSlh() {
		return betSlh;
	}

	public double getBetOdds() {
		return betOdds;
	}

	public double getBetOddsSafe() {
		return betOddsSafe;
	}

	public double getExpWin() {
		return expWin;
	}

	public double getExpWinSafe() {
		return expWinSafe;
	}

}
