package jalleza.gui.dialog;
// SKELETON
import javax.swing.JFrame;
import renverio.savefile.RegularSaveFile;
public class ShowBestRowsDialog extends InfoDialog {
	private static final long serialVersionUID = 1L;
	public ShowBestRowsDialog(JFrame parent, int[][] rows, RegularSaveFile savF) { super(parent, rows, savF.getCoupon(), "Bästa rader"); }
	public void setCouponData(double[] wins, int playedRows) { throw new UnsupportedOperationException("SKELETON"); }
	public void doUpdate() { throw new UnsupportedOperationException("SKELETON"); }
}
