package jalleza.data;
// SKELETON
public class RowsPercent {
	public static double[][] calcForRows(int[][] rows, int numGames) { throw new UnsupportedOperationException("SKELETON"); }
}
