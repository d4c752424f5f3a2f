/*
 * Modal dialog that fetches per-game bet statistics for a coupon and lets the user copy them into
 * the main GUI. Two background workers run together: a ProgressArrow animates the status label and
 * a WebBetStat worker fetches the data. start() must be called after construction, because it
 * launches both workers before setVisible(true), and a modal dialog's setVisible(true) blocks
 * until the dialog is hidden. When the fetch worker reaches DONE, propertyChange swaps the
 * "Connecting..." view for a table of values with "Use values" and "Cancel" buttons.
 * actionPerformed then pushes the stats, and any positive coupon figures from the worker, into the
 * GUI.
 */
package renverio.gui.dialog;

import com.sun.java.swing.plaf.nimbus.LoweredBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import renverio.data.Coupon;
import renverio.data.WebBetStat;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.component.ProgressArrow;
import renverio.gui.panel.RowDisplay;
import renverio.util.GUIConst;

public class FetchBetStatDialog extends JDialog implements ActionListener,
		PropertyChangeListener {
	private static final long serialVersionUID = 4662595189477080433L;
	private JLabel label;
	/**
	 * One row per game, read in columns 0 to 2. It is set only from the worker's result and stays
	 * null if the fetch failed.
	 */
	private double[][] stats;
	private JButton ok, cancel;
	private ProgressArrow prArr;
	private WebBetStat wbs;
	private RenverioGUI sgui;
	private Coupon c;

	public FetchBetStatDialog(RenverioGUI sgui, Coupon coupon) {
		super(sgui, "Fetch bet statistics", true);
		this.c = coupon;
		this.sgui = sgui;
		JPanel jp = new JPanel(new BorderLayout());
		label = new JLabel("Connecting...");
		label.setVerticalTextPosition(JLabel.BOTTOM);
		label.setHorizontalTextPosition(JLabel.CENTER);
		label.setHorizontalAlignment(JLabel.CENTER);
		jp.add(label, BorderLayout.CENTER);
		setContentPane(jp);

		setSize(350, 200);
		setLocationRelativeTo(sgui);
		prArr = new ProgressArrow(label);
		// The fetch worker gets the same label the progress arrow animates. This dialog listens
		// for the worker's state changes to learn when it has finished.
		wbs = new WebBetStat(coupon, label);
		wbs.addPropertyChangeListener(this);
	}

	public void start() {
		prArr.execute();
		wbs.execute();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("fetchOK")) {
			sgui.getReducePanel().setBetStat(stats);
			// Only positive fetched values overwrite the coupon, so a zero or negative figure
			// leaves the current setting as it is.
			if (wbs.getNrRows() > 0)
				sgui.getTheCoupon().setPlayedRows(wbs.getNrRows());
			if (wbs.getXlMoney() > 0)
				sgui.getTheCoupon().setExtraMoney(wbs.getXlMoney(), 0);
			if (wbs.getRowPrice() > 0)
				sgui.getTheCoupon().setRowPrice(wbs.getRowPrice());
			// The jackpot is overridden only for SUPERTOTO coupons whose bonus pot plus extra
			// money exceeds that game's fixed jackpot. The new jackpot also adds rows × first
			// winPlan share × row price, truncated to int. For example, 100000 + 20000 + 50000 ×
			// 0.2 × 1.0 gives 130000. The win plan and row price come from the coupon passed in,
			// not from the fetched row price.
			if ((wbs.getBonusPot() > 0)
					&& (c.getType() == Coupon.SUPERTOTO_ID)
					&& (Coupon.GAME_JACKPOTS[Coupon.SUPERTOTO_ID] < (wbs.getBonusPot() + wbs
							.getXlMoney())))
				sgui.getTheCoupon().setJackpot(
						(int) (wbs.getBonusPot() + wbs.getXlMoney() + (wbs
								.getNrRows()
								* c.getWinPlan()[0] * c.getRowPrice())));
			setVisible(false);
		}
		if (e.getActionCommand().equals("fetchCancel"))
			setVisible(false);
	}

	public void propertyChange(PropertyChangeEvent pce) {
        // Only the worker's transition to DONE is acted on; earlier state changes fall through.
        if (((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
            stats = null;
            // If get() throws because the fetch failed or was cancelled, stats stays null and the
            // dialog simply closes.
            try { stats = wbs.get(); } catch (Exception e) {}
            if (stats != null) {
				// change result panel
				JPanel mainP = new JPanel(new BorderLayout());
				JPanel gameP = new JPanel(new GridLayout(c.getNumGames(), 1));
				JPanel choiceP = new JPanel();
				mainP.add(gameP, BorderLayout.CENTER);
				mainP.add(choiceP, BorderLayout.SOUTH);

				// Rows are taken from stats but game names come from the same index i, so stats
				// must not have more rows than the coupon has games. The grid also has exactly
				// getNumGames() rows.
				for (int i = 0; i < stats.length; i++) {
					JPanel jp = GUIHelper.jpHorBoxLayout();
					if ((i % 2) == 0)
						jp.setBackground(GUIConst.getBg1C());
					 else
						jp.setBackground(GUIConst.getBg2C());
					jp.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
					jp.add(new JLabel(c.getGames().elementAt(i).toString()));
					jp.add(Box.createHorizontalGlue());
					// Each row shows three 45-pixel labels, each value rounded to one decimal.
					for (int j = 0; j < 3; j++) {
						JLabel jb = new JLabel(RowDisplay
								.givenPrec(stats[i][j], 1),
								JLabel.CENTER);
						jb.setPreferredSize(new Dimension(45, 20));
						jp.add(jb);
					}
					gameP.add(jp);
				}
				gameP.setBorder(new LoweredBorder());
				ok = new JButton("Use values");
				ok.addActionListener(this);
				ok.setActionCommand("fetchOK");
				choiceP.add(ok);
				cancel = new JButton("Cancel");
				cancel.addActionListener(this);
				cancel.setActionCommand("fetchCancel");
				choiceP.add(cancel);

				// The progress animation is stopped before its label's content pane is replaced.
				prArr.cancel(true);
				setContentPane(mainP);
				mainP.revalidate();
				setSize(520, 390);
				repaint();
			} else
				setVisible(false);
        }
	}
}
