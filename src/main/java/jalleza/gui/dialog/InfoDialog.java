package jalleza.gui.dialog;
// SKELETON
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import renverio.data.Coupon;
import renverio.data.CouponScore;
public abstract class InfoDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	protected JPanel mainP;
	protected Coupon coupon;
	protected CouponScore couponScore;
	public InfoDialog(JFrame parent, int[][] rows, Coupon coupon, String title) { super(parent, title); mainP = new JPanel(); this.coupon = coupon; }
	public void startUpdate() { throw new UnsupportedOperationException("SKELETON"); }
	public void endUpdate(CouponScore cs) { throw new UnsupportedOperationException("SKELETON"); }
	public abstract void doUpdate();
}
