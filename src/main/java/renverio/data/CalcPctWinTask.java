package renverio.data;
// SKELETON
import javax.swing.SwingWorker;
public class CalcPctWinTask extends SwingWorker<double[], Void> {
	public CalcPctWinTask(Coupon c, double[][][] values, int[][] rows) { }
	public CalcPctWinTask(Coupon c, double[][][] values, int[][] rows, int[] finRowScores, int[] statuses) { }
	protected double[] doInBackground() throws Exception { throw new UnsupportedOperationException("SKELETON"); }
	public boolean hasAllNeededValues() { throw new UnsupportedOperationException("SKELETON"); }
	public double[] getPct() { throw new UnsupportedOperationException("SKELETON"); }
}
