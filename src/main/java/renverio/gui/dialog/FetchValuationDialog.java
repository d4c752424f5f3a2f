/*
 * Modal dialog that fetches per-game 1/X/2 valuations with a WebValuation worker. The user can
 * then accept them as they are, preview the Filter2 adjustment factors, or apply the filter and
 * renormalise. The worker is given this dialog as well as the label. clear() builds a fresh result
 * layout with all four buttons disabled, and addGame() appends one game row to it. propertyChange
 * enables those buttons on DONE, so clear() must already have run by then, or the buttons are
 * still null. All three filter actions work on the same stats array, which useFilter changes in
 * place before "Use values" hands it to the reduce panel.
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
import renverio.data.Filter2;
import renverio.data.Game;
import renverio.data.WebValuation;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.component.ProgressArrow;
import renverio.gui.panel.RowDisplay;
import renverio.util.GUIConst;
import renverio.util.Triplet;

public class FetchValuationDialog extends JDialog implements ActionListener,
		PropertyChangeListener {
	private static final long serialVersionUID = 4662595189477080433L;
	private JLabel label;
	private JPanel gameP, mainP, choiceP;
	/**
	 * The worker's result, one row of three values per game. useFilter overwrites it in place, and
	 * fetchOK passes whatever it currently holds.
	 */
	private double[][] stats;
	private JButton ok, jbFilter, jbShowFilter, cancel;
	private ProgressArrow prArr;
	private WebValuation wv;
	private RenverioGUI sgui;
	private Coupon c;

	public FetchValuationDialog(RenverioGUI sgui, Coupon coupon, int where) {
		super(sgui, "Fetch valuation", true);
		this.sgui = sgui;
		this.c = coupon;
		JPanel jp = new JPanel(new BorderLayout());
		label = new JLabel("Connecting...");
		label.setVerticalTextPosition(JLabel.BOTTOM);
		label.setHorizontalTextPosition(JLabel.CENTER);
		label.setHorizontalAlignment(JLabel.CENTER);
		jp.add(label, BorderLayout.CENTER);
		setContentPane(jp);

		setSize(520, 200);
		setLocationRelativeTo(sgui);
		prArr = new ProgressArrow(label);
		wv = new WebValuation(sgui, coupon, label, this, where);
		wv.addPropertyChangeListener(this);
	}

	/**
	 * Throws away the current content pane and any rows in it. Each call starts from an empty grid
	 * with one row per game and all buttons disabled, which callers then re-enable as the step
	 * allows.
	 */
	public void clear() {
		// change result panel
		gameP = new JPanel(new GridLayout(c.getNumGames(), 1));
		gameP.setBorder(new LoweredBorder());
		mainP = new JPanel(new BorderLayout());
		choiceP = new JPanel();
		ok = new JButton("Use values");
		ok.addActionListener(this);
		ok.setActionCommand("fetchOK");
		ok.setEnabled(false);
		choiceP.add(ok);
		jbShowFilter = new JButton("Show Filter");
		jbShowFilter.addActionListener(this);
		jbShowFilter.setActionCommand("showFilter");
		jbShowFilter.setEnabled(false);
		choiceP.add(jbShowFilter);
		jbFilter = new JButton("Apply Filter");
		jbFilter.addActionListener(this);
		jbFilter.setActionCommand("useFilter");
		jbFilter.setEnabled(false);
		choiceP.add(jbFilter);
		cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		cancel.setActionCommand("fetchCancel");
		cancel.setEnabled(false);
		choiceP.add(cancel);
		mainP.add(gameP, BorderLayout.CENTER);
		mainP.add(choiceP, BorderLayout.SOUTH);
		setContentPane(mainP);
		setSize(600, 390);
	}

	/**
	 * Adds one row panel to the grid and revalidates it so the new row is laid out straight away.
	 */
	public void addGame(JPanel jp) {
		gameP.add(jp);
		gameP.revalidate();
	}

	public void start() {
		prArr.execute();
		wv.execute();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("fetchOK")) {
			sgui.getReducePanel().setValuation(stats);
			setVisible(false);
		}
		// Preview only, so stats is not changed. Games with all three values positive show each
		// value next to its Filter2 factor for outcome index 0, 1 or 2. Any other game shows a
		// placeholder. Afterwards Apply Filter is enabled and Show Filter is disabled.
		if (e.getActionCommand().equals("showFilter")) {
			clear();
			for (int i = 0; i < stats.length; i++)
				if ((stats[i][0] > 0) && (stats[i][1] > 0) && (stats[i][2] > 0))
					addGame(webvaluationPanelWithFilter(i, c
							.getGames().elementAt(i),
							Triplet.of(stats[i][0], stats[i][1], stats[i][2]),
							Triplet.of(Filter2
									.getAdjFactor(stats[i][0],
											0), Filter2
									.getAdjFactor(stats[i][1],
											1), Filter2
									.getAdjFactor(stats[i][2],
											2))));
				else
					addGame(WebValuation.webvaluationPanel(i, c.getGames()
							.elementAt(i), "Still no valuation..."));
			jbFilter.setEnabled(true);
			jbShowFilter.setEnabled(false);
			ok.setEnabled(true);
			cancel.setEnabled(true);
		}
		if (e.getActionCommand().equals("useFilter")) {
			clear();
			// Each positive value is replaced in place by Filter2.adjValue for its column. Values
			// that are zero or negative are skipped, and that game then gets the placeholder.
			for (int i = 0; i < stats.length; i++) {
				for (int j = 0; j < stats[i].length; j++)
					if (stats[i][j] > 0)
						stats[i][j] = Filter2.adjValue(stats[i][j], j);
				if ((stats[i][0] > 0) && (stats[i][1] > 0) && (stats[i][2] > 0)) {
					// Scale factor that makes the three adjusted values sum to 100. For example,
					// 50, 30 and 40 sum to 120, so x = 1 / 1.2 ≈ 0.833, giving 41.67, 25 and
					// 33.33.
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
			// Both filter buttons end up disabled, so the in-place adjustment can run at most once
			// per dialog.
			jbFilter.setEnabled(false);
			jbShowFilter.setEnabled(false);
			ok.setEnabled(true);
			cancel.setEnabled(true);
		}
		if (e.getActionCommand().equals("fetchCancel"))
			setVisible(false);
	}

	/**
	 * Builds one game row for the filter preview. The background alternates with the parity of i,
	 * and the game text is pushed left by glue. For each of one, draw and two it shows a 35-pixel
	 * value at two decimals, then a 45-pixel small italic label with the signed factor in
	 * parentheses. FilterDialog uses it as well.
	 */
	public static JPanel webvaluationPanelWithFilter(int i, Game g,
			Triplet<Double> oneDrawTwo, Triplet<Double> facOneDrawTwo) {
		JPanel jp = GUIHelper.jpHorBoxLayout();
		if ((i % 2) == 0)
			jp.setBackground(GUIConst.getBg1C());
		else
			jp.setBackground(GUIConst.getBg2C());
		double one = oneDrawTwo.getFst(), draw = oneDrawTwo.getSnd(), two = oneDrawTwo.getTrd();
		double facOne = facOneDrawTwo.getFst(), facDraw = facOneDrawTwo.getSnd(), facTwo = facOneDrawTwo.getTrd();
		JLabel jb;
		jp.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
		jp.add(new JLabel(g.toString()));
		jp.add(Box.createHorizontalGlue());
		jb = new JLabel(RowDisplay.givenPrec(one, 2), JLabel.CENTER);
		jb.setPreferredSize(new Dimension(35, 20));
		jp.add(jb);
		jb = new JLabel("(" + RowDisplay.signedGivenPrec(facOne, 2) + ")",
				JLabel.CENTER);
		jb.setFont(GUIConst.F_SSITALIC9);
		jb.setPreferredSize(new Dimension(45, 20));
		jp.add(jb);
		jb = new JLabel(RowDisplay.givenPrec(draw, 2), JLabel.CENTER);
		jb.setPreferredSize(new Dimension(35, 20));
		jp.add(jb);
		jb = new JLabel("(" + RowDisplay.signedGivenPrec(facDraw, 2) + ")",
				JLabel.CENTER);
		jb.setFont(GUIConst.F_SSITALIC9);
		jb.setPreferredSize(new Dimension(45, 20));
		jp.add(jb);
		jb = new JLabel(RowDisplay.givenPrec(two, 2), JLabel.CENTER);
		jb.setPreferredSize(new Dimension(35, 20));
		jp.add(jb);
		jb = new JLabel("(" + RowDisplay.signedGivenPrec(facTwo, 2) + ")",
				JLabel.CENTER);
		jb.setFont(GUIConst.F_SSITALIC9);
		jb.setPreferredSize(new Dimension(45, 20));
		jp.add(jb);
		return jp;
	}

	/**
	 * On DONE the result view is already in place, so the buttons only need enabling and the
	 * progress arrow stopping.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
        if (((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
            stats = null;
            // Any exception from get() leaves stats null, and the dialog closes instead of showing
            // buttons.
            try { stats = wv.get(); } catch (Exception e) {}
            if (stats != null) {
				ok.setEnabled(true);
				jbFilter.setEnabled(true);
				jbShowFilter.setEnabled(true);
				cancel.setEnabled(true);
				prArr.cancel(true);
				choiceP.revalidate();
			} else
				setVisible(false);
        }
	}
}
