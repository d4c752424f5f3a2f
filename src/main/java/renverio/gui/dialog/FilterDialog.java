/*
 * Modal dialog that runs the same show-filter and apply-filter steps as the fetch dialog, but on a
 * valuation array handed in by the caller. The constructor lists each game's raw values at once.
 * Show Filter previews the Filter2 factors, and Apply Filter adjusts the values and rescales each
 * game to sum to 100. Only after that is "Use values" enabled, which passes the array to the
 * reduce panel. The array is kept by reference, so applying the filter changes the caller's array
 * even if the user then cancels.
 */
package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import renverio.data.Coupon;
import renverio.data.Filter2;
import renverio.data.WebValuation;
import renverio.gui.RenverioGUI;
import renverio.util.Triplet;

public class FilterDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 4662595189477080433L;
	private JPanel gameP, mainP, choiceP;
	private double[][] stats;
	private JButton ok, jbFilter, jbShowFilter, cancel;
	private RenverioGUI sgui;
	private Coupon c;

	/**
	 * stats must have at least getNumGames() rows with three entries each, because the constructor
	 * reads stats[i][0..2] for every game.
	 */
	public FilterDialog(RenverioGUI sgui, Coupon coupon, double[][] stats) {
		super(sgui, "Apply filter for valuation", true);
		this.sgui = sgui;
		this.c = coupon;
		this.stats = stats;
		JPanel jp = new JPanel(new BorderLayout());
		setContentPane(jp);

		setSize(520, 200);
		setLocationRelativeTo(sgui);
		
		// change result panel
		gameP = new JPanel(new GridLayout(c.getNumGames(), 1));
		mainP = new JPanel(new BorderLayout());
		choiceP = new JPanel();
		ok = new JButton("Use values");
		ok.addActionListener(this);
		ok.setActionCommand("OK");
		// "Use values" starts disabled, so from this dialog the reduce panel only ever receives
		// filtered values.
		ok.setEnabled(false);
		choiceP.add(ok);
		jbShowFilter = new JButton("Show Filter");
		jbShowFilter.addActionListener(this);
		jbShowFilter.setActionCommand("showFilter");
		jbShowFilter.setEnabled(true);
		choiceP.add(jbShowFilter);
		jbFilter = new JButton("Apply Filter");
		jbFilter.addActionListener(this);
		jbFilter.setActionCommand("useFilter");
		jbFilter.setEnabled(false);
		choiceP.add(jbFilter);
		cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		cancel.setActionCommand("cancel");
		cancel.setEnabled(true);
		choiceP.add(cancel);
		mainP.add(gameP, BorderLayout.CENTER);
		mainP.add(choiceP, BorderLayout.SOUTH);
		setContentPane(mainP);
		setSize(600, 390);

		// Raw values are shown without the positivity check the action branches apply.
		for (int i = 0; i < c.getNumGames(); i++)
			gameP.add(WebValuation.webvaluationPanel(i, c.getGames()
					.elementAt(i), stats[i][0], stats[i][1], stats[i][2]));
		gameP.revalidate();
	}

	private void addGame(JPanel jp) {
		gameP.add(jp);
		gameP.revalidate();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			sgui.getReducePanel().setValuation(stats);
			setVisible(false);
		}
		if (e.getActionCommand().equals("showFilter")) {
			// The existing grid is emptied and refilled here, not rebuilt through a clear()
			// method.
			gameP.removeAll();
			for (int i = 0; i < stats.length; i++)
				if ((stats[i][0] > 0) && (stats[i][1] > 0) && (stats[i][2] > 0))
					addGame(FetchValuationDialog.webvaluationPanelWithFilter(i, c.getGames().elementAt(i),
							Triplet.of(stats[i][0], stats[i][1], stats[i][2]),
							Triplet.of(Filter2.getAdjFactor(stats[i][0], 0),
									Filter2.getAdjFactor(stats[i][1], 1),
									Filter2.getAdjFactor(stats[i][2], 2))));
			else
				addGame(WebValuation.webvaluationPanel(i, c.getGames()
						.elementAt(i), "Still no valuation..."));
			jbFilter.setEnabled(true);
			jbShowFilter.setEnabled(false);
			// The OK button stays off during the preview, because the values shown are not yet
			// adjusted.
			ok.setEnabled(false);
			cancel.setEnabled(true);
		}
		if (e.getActionCommand().equals("useFilter")) {
			gameP.removeAll();
			// Same in-place adjustment and rescale to 100 as in the fetch dialog. Afterwards both
			// filter buttons are disabled, so it cannot be applied twice.
			for (int i = 0; i < stats.length; i++) {
				for (int j = 0; j < stats[i].length; j++)
					if (stats[i][j] > 0)
						stats[i][j] = Filter2.adjValue(stats[i][j], j);
				if ((stats[i][0] > 0) && (stats[i][1] > 0) && (stats[i][2] > 0)) {
					double x = 1.0 / ((stats[i][0] + stats[i][1] + stats[i][2]) / 100.0);
					stats[i][0] *= x;
					stats[i][1] *= x;
					stats[i][2] *= x;
					addGame(WebValuation.webvaluationPanel(i, c.getGames()
							.elementAt(i), stats[i][0], stats[i][1], stats[i][2]));
				} else
					addGame(WebValuation.webvaluationPanel(i, c.getGames()
							.elementAt(i), "Still no valuation..."));
			}
			jbFilter.setEnabled(false);
			jbShowFilter.setEnabled(false);
			ok.setEnabled(true);
			cancel.setEnabled(true);
		}
		// Cancelling only hides the dialog, but any filter already applied has still changed the
		// shared array.
		if (e.getActionCommand().equals("cancel"))
			setVisible(false);
	}
}
