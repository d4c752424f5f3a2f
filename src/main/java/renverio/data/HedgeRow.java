package renverio.data;
// SKELETON
public class HedgeRow {
	public HedgeRow(int[][] row, int played, double odds, double prob, Coupon c) { }
	public double getOdds() { throw new UnsupportedOperationException("SKELETON"); }
	public double getProb() { throw new UnsupportedOperationException("SKELETON"); }
	public int getPlayed() { throw new UnsupportedOperationException("SKELETON"); }
	public int[][] getRow() { throw new UnsupportedOperationException("SKELETON"); }
	public JSONData toJSON() { throw new UnsupportedOperationException("SKELETON"); }
}
