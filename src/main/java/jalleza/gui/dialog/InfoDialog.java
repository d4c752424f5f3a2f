package jalleza.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import jalleza.gui.UIConst;
import jalleza.gui.component.ProgramBorder;
import jalleza.gui.component.TitlePane;

import renverio.data.Coupon;
import renverio.data.CouponScore;

/**
 * An undecorated information window beside JalleZa's main window: a title pane
 * that moves it, hides it and shows when an update of the results runs, above
 * the panel that the subclass fills. It shows the results that
 * {@link #endUpdate(CouponScore)} hands it.
 */
public abstract class InfoDialog extends JDialog {

	private static final long serialVersionUID = -2817408823150938214L;

	protected JPanel mainP;
	protected Coupon coupon;
	protected CouponScore couponScore;

	private TitlePane titleP;

	/**
	 * Creates the hidden window.
	 *
	 * @param parent JalleZa's main window.
	 * @param rows the rows of the save file (unused here).
	 * @param coupon the coupon of the rows.
	 * @param title the window title.
	 */
	public InfoDialog(JFrame parent, int[][] rows, Coupon coupon, String title) {
		super(parent, title);
		this.coupon = coupon;
		// The window has no system frame, so the title pane does the moving and closing.
		setUndecorated(true);
		getRootPane().setOpaque(false);

		titleP = new TitlePane(title);
		titleP.setCloseAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Closing only hides the window, so it can be shown again with its contents kept.
				setVisible(false);
			}
		});
		// One adapter serves both press and drag, because the drag needs the point saved at the
		// press.
		MouseAdapter drag = new MouseAdapter() {
			private Point start;

			@Override
			public void mousePressed(MouseEvent evt) {
				start = evt.getPoint();
			}

			@Override
			public void mouseDragged(MouseEvent evt) {
				// The press point is in title-pane coordinates, and the title pane keeps its place
				// in the window. Moving the window by the pointer's offset from that point keeps
				// the grabbed spot under the pointer. For example, pressed at (30,5) and dragged
				// to (40,8), the window moves 10 right and 3 down.
				setLocation(getX() + evt.getX() - start.x, getY() + evt.getY() - start.y);
			}
		};
		titleP.setMouseAction(drag, drag);

		mainP = new JPanel();
		JPanel bodyP = new JPanel(new BorderLayout());
		bodyP.setBorder(new ProgramBorder(UIConst.getBASE_C(), UIConst.getLIGHT1_C(), UIConst.getLIGHT2_C()));
		bodyP.setOpaque(false);
		bodyP.add(mainP, BorderLayout.CENTER);

		JPanel contentP = new JPanel(new BorderLayout());
		contentP.setOpaque(false);
		contentP.add(titleP, BorderLayout.NORTH);
		contentP.add(bodyP, BorderLayout.CENTER);
		setContentPane(contentP);
	}

	/**
	 * Shows that an update of the results has started.
	 */
	public void startUpdate() {
		titleP.startUpdate();
	}

	/**
	 * Shows the updated results.
	 *
	 * @param cs the current results of the coupon's games.
	 */
	public void endUpdate(CouponScore cs) {
		// The field is set before doUpdate, since the subclass reads couponScore rather than a
		// parameter.
		couponScore = cs;
		doUpdate();
		// The busy mark stays up until the new results are shown.
		titleP.stopUpdate();
	}

	/**
	 * Shows {@link #couponScore} in the window.
	 */
	public abstract void doUpdate();
}
