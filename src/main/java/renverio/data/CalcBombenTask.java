package renverio.data;
// SKELETON
import java.util.Vector;
import javax.swing.SwingWorker;
public class CalcBombenTask extends SwingWorker<Vector<BombenRow>, Void> {
	public CalcBombenTask(Coupon c, int[] homeMax, int[] awayMax, double[][][] scoreBetData, double[][][] valScores, double[][] valHome, double[][] valAway, BombenDataFile datafile, BombenFilter filter, double payback, int jackpot, double minPayout, int extraMoney, boolean allowNegEV) { }
	protected Vector<BombenRow> doInBackground() throws Exception { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isAllowNegEV() { throw new UnsupportedOperationException("SKELETON"); }
	public double potSize() { throw new UnsupportedOperationException("SKELETON"); }
	public int getNumRowsForRow(String row) { throw new UnsupportedOperationException("SKELETON"); }
	public int getPassRows() { throw new UnsupportedOperationException("SKELETON"); }
	public int getPosRows() { throw new UnsupportedOperationException("SKELETON"); }
}
