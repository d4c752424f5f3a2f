/*
 * Shows a coupon's match results next to a set of prognosis rows and keeps per-row scores, the
 * best rows, value estimates and statistics up to date as results change. The constructor builds
 * the layout and calls setRows, which resets the per-row arrays and draws an initial empty state.
 * Results arrive through updateResults, which starts a WebResult worker; propertyChange copies its
 * scores and statuses into the shared arrays and calls refreshPanel. The popup menu ("Game
 * finished" / "Game not finished") also changes statuses and calls refreshPanel. refreshPanel
 * recomputes outcomes, then row scores and sorted order, then redraws, so outcomes must be current
 * before rows are scored.
 */
package renverio.gui.panel;

import com.sun.java.swing.plaf.nimbus.LoweredBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import renverio.data.AutoUpdate;
import renverio.data.Coupon;
import renverio.data.CouponScore;
import renverio.data.CustomFileFilter;
import renverio.data.HedgeRow;
import renverio.data.PoolValueItem;
import renverio.data.WebResult;
import renverio.gui.RenverioGUI;
import renverio.gui.component.CustRoundBorder;
import renverio.gui.component.GUIHelper;
import renverio.gui.component.SignLabel;
import renverio.gui.dialog.ShowBestRowsDialog;
import renverio.savefile.RegularSaveFile;
import renverio.util.GUIConst;

import supertoto.img.SupertotoImages;

/**
 * Panel to show and update match results.
 */
public class ScorePanel extends AbstractScorePanel implements ActionListener, MouseListener, FocusListener,
		PropertyChangeListener {
	private static final long serialVersionUID = -1340003142452551303L;
	private JPanel mainP, topP, statP, bestrowP, scoresP, outcomesP, gamesP, avgP;
	private PctWinPanel pctP; // Percentage win.
	private JButton update, load, showBest;
	private JCheckBox jcBox; // Auto-update.
	private JLabel progLabel; // Update label.
	// Data on matches. scores is an element in AbstractScorePanel.
	private int[] outcomes, bestrow; // Outcomes and current best row.
	/**
	 * rows[i][j] is row i's sign (0-2) for game j; -1 entries are shown blank in the best-rows
	 * dialog.
	 */
	private int[][] rows; // Match prognosis rows.
	/**
	 * A hit adds 1.0 when the game's status is 10, 30, 31 or 32 and 0.95 otherwise, so two settled
	 * hits plus one live hit give 2.95, shown as ceil = 3.
	 */
	private double[] rowscores; // Current scores (fractional for games that are not finished).
	/**
	 * Per row, hits counted only among games with status 30, 31 or 32; compared with value item
	 * rights when valueStatus is 2.
	 */
	private int[] repRowscores;
	/**
	 * Per row, hits that count a full 1.0 (status 10, 30, 31 or 32); passed to the win-percentage
	 * panel.
	 */
	private int[] finRowscores;
	private int[] currentLiveRow;
	/**
	 * Permutation of row indices, sorted by descending rowscores in calculateRowscores, so
	 * bestrows[0] is the best row's index.
	 */
	private int[] bestrows; // Contains indices of rows in descending order.
	/**
	 * Per-row multiplicity; summed into totBet and used as the payout divisor in calcToppPayout.
	 */
	private int[] toppMulFactor; // multiplicity for Toppset.
	private int bestrownum, totBet; // index of best row and total bet.
	/**
	 * Set from the web result; 2 selects the replacement-value branch of calcValue and 1 the
	 * per-score branch for SVS coupons.
	 */
	private int valueStatus;
	// Data for value calculation.
	private Vector<PoolValueItem> currValues;
	private double currValue; // Current value of set.
	private ValuePanel vp;
	/**
	 * Indexed [game][k][sign]; [k=0] is shown as the valuation and [k=1] as the betting share,
	 * which also drives the payout products.
	 */
	private double[][][] slhValues;
	private boolean valueWarn = false;
	private double[][] avgPct; // Average 1-X-2 distribution for each match among rows.
	private Vector<HedgeRow> hedge;
	private boolean hasHedge;

	/**
	 * Constructor for standard games.
	 * 
	 * @param sgui         parent.
	 * @param c            coupon.
	 * @param slhValues    probabilities for outcomes for each match.
	 * @param rows         prognosis rows.
	 */
	public ScorePanel(RenverioGUI sgui, Coupon c, double[][][] slhValues, int[][] rows) {
		// Passes null hedge and multiplicity, so hasHedge stays false and totBet ends up 0.
		this(sgui, c, slhValues, rows, null, null);
	}

	/**
	 * Constructor for Toppset.
	 * 
	 * @param sgui         parent.
	 * @param c            coupon.
	 * @param slhValues    probabilities for outcomes for each match.
	 * @param rows         prognosis rows.
	 * @param hedge        hedge rows. Can be null.
	 * @param toppMulFactor multiplicity of rows for Toppset. Can be null.
	 */
	public ScorePanel(RenverioGUI sgui, Coupon c, double[][][] slhValues, int[][] rows, Vector<HedgeRow> hedge,
			int[] toppMulFactor) {
		this.sgui = sgui;
		this.c = c;
		// A null webRes means no fetch is running; updateResults only starts a worker in that
		// state.
		webRes = null;
		this.slhValues = slhValues;
		this.rows = rows;
		this.hedge = hedge;
		this.toppMulFactor = toppMulFactor;
		vp = null;

		// Set up the top panel.
		mainP = GUIHelper.jpHorBoxLayout();
		topP = GUIHelper.jpHorBoxLayout();

		// The panel for displaying statistics.
		statP = GUIHelper.jpVerBoxLayout();

		// Progress bar for updating. Will only be visible when in use.
		updatePR = new JProgressBar();
		updatePR.setString("Updating...");
		updatePR.setStringPainted(true);
		updatePR.setSize(220, 22);
		updatePR.setMaximumSize(new Dimension(220, 22));
		updatePR.setMinimumSize(new Dimension(205, 22));
		// Hidden until updateResults shows it; propertyChange hides it again when the worker is
		// done.
		updatePR.setVisible(false);
		// Buttons to update and reload.
		update = new JButton("Update");
		update.setActionCommand("update");
		update.addActionListener(this);

		load = new JButton("Load rows");
		load.setActionCommand("load");
		load.addActionListener(this);

		showBest = new JButton("Show best rows");
		showBest.setActionCommand("showbest");
		showBest.addActionListener(this);

		jcBox = new JCheckBox("Update every minute", false);
		jcBox.setActionCommand("autoUpdate");
		jcBox.addActionListener(this);

		// Set the top panel.
		topP.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		topP.add(Box.createHorizontalGlue());
		topP.add(update);
		topP.add(Box.createHorizontalStrut(10));
		topP.add(load);
		topP.add(Box.createHorizontalStrut(10));
		topP.add(showBest);
		topP.add(Box.createHorizontalStrut(10));
		topP.add(jcBox);
		topP.add(Box.createHorizontalGlue());

		// Set the layout.
		setLayout(new BorderLayout());
		add(mainP, "Center");
		add(topP, "North");
		add(statP, "East");
		// Set the percentage win panel.
		pctP = new PctWinPanel();
		GUIHelper.setSizeUp(pctP, new Dimension(230, 100));
		pctP.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Set the coupon statistics panel.
		cstatP = new CouponStatPanel(c);
		cstatP.setPreferredSize(new Dimension(230, 120));
		cstatP.setMaximumSize(new Dimension(230, 140));
		cstatP.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Initialize the update label.
		progLabel = new JLabel("");

		// Set up the main panel.
		int i;
		mainP.removeAll();
		gamesP = new JPanel(new GridLayout(c.getNumGames(), 1));
		for (i = 0; i < c.getNumGames(); i++) {
			JPanel gameP = GUIHelper.jpVerBoxLayout();
			JLabel game = new JLabel(c.getGames().elementAt(i).toString());
			JLabel gameinfo = new JLabel(c.getGames().elementAt(i).getInfo());
			Font labelFont = UIManager.getFont("Label.font");
			game.setFont(labelFont.deriveFont(Font.BOLD, 14.0f));
			gameinfo.setFont(labelFont.deriveFont(Font.ITALIC, 10.0f));
			gameP.add(game);
			gameP.add(Box.createVerticalStrut(1));
			gameP.add(gameinfo);
			gameP.add(Box.createVerticalGlue());
			Color bgCol = GUIConst.getBg1C();
			// Odd rows get the second background colour; the other columns use the same rule so
			// rows line up visually.
			if (i % 2 == 1) {
				bgCol = GUIConst.getBg2C();
			}
			gameP.setBackground(bgCol);
			gameP.setPreferredSize(new Dimension(350, 35));
			gameP.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			gamesP.add(gameP);
		}
		mainP.add(gamesP);
		// Initialize the value variables.
		currValue = 0.0;
		currValues = new Vector<>();

		// Initialize the match variables.
		scores = new int[c.getNumGames()][2];
		outcomes = new int[c.getNumGames()];
		finished = new boolean[c.getNumGames()];
		bestrow = new int[c.getNumGames()];
		statuses = new int[c.getNumGames()];
		avgPct = new double[c.getNumGames()][3];
		bestrownum = 0;
		bestrowscore = 0;
		rowscores = null;
		repRowscores = null;
		numrows = 0;

		// Set the outcomes, bestrow, and scores panels.
		avgP = new JPanel(new GridLayout(c.getNumGames(), 1));
		scoresP = new JPanel(new GridLayout(c.getNumGames(), 1));
		outcomesP = new JPanel(new GridLayout(c.getNumGames(), 1));
		bestrowP = new JPanel(new GridLayout(c.getNumGames(), 1));

		// -1 marks an unknown score, outcome and best-row sign; displayBestrow returns early while
		// bestrow[0] is -1.
		for (i = 0; i < scores.length; i++) {
			scores[i][0] = -1;
			scores[i][1] = -1;
			outcomes[i] = -1;
			finished[i] = false;
			bestrow[i] = -1;
			avgPct[i][0] = avgPct[i][1] = avgPct[i][2] = 0.0;
		}
		// Only a non-null hedge sets hasHedge, which makes every percentage cell reserve room for
		// hedge icons.
		if (hedge != null) {
			hasHedge = true;
		}

		// The grid panels above must exist first, because setRows already draws the best row,
		// stats and average percentages into them.
		setRows();
		// Display the variables.
		displayScores();
		displayOutcomes();
		displayBestrow();
		displayStats();

		// Add the components.
		mainP.add(avgP);
		mainP.add(scoresP);
		mainP.add(Box.createHorizontalStrut(1));
		mainP.add(outcomesP);
		mainP.add(Box.createHorizontalStrut(1));
		mainP.add(bestrowP);
		mainP.add(Box.createHorizontalGlue());
	}

	/**
	 * Display statistics on the right part of the pane.
	 */
	private void displayStats() {
		// Rebuilt from scratch on every call, so components are added again each time.
		statP.removeAll();
		statP.setPreferredSize(new Dimension(240, 400));
		statP.setBorder(new LoweredBorder());

		JLabel nr = new JLabel("Number of rows: " + numrows);
		statP.add(nr);
		// Total bet is shown only for Toppset, and only when the multiplicities do not sum to the
		// row count.
		if (c.getType() == Coupon.TOPPTIPSET_ID && totBet != numrows) {
			nr = new JLabel("Total bet: " + totBet + " kr");
			statP.add(nr);
		}
		if (numrows > 0) {
			JLabel br = new JLabel("Best row nr: " + (1 + bestrownum), SwingConstants.LEFT);
			JLabel br2 = new JLabel("Best row score: " + bestrowscore);
			statP.add(br);
			statP.add(br2);
			int i, j;
			int x;
			// Histogram from the best score down to 0: for rowscores {2.95, 3.0, 1.0} with best 3
			// it lists score 3: 2 rows and score 1: 1 row.
			for (i = bestrowscore; i >= 0; i--) {
				x = 0;
				for (j = 0; j < rowscores.length; j++) {
					if ((int) Math.ceil(rowscores[j]) == i) {
						x++;
					}
				}
				if (x > 0) {
					JLabel jl = new JLabel("Number of rows with score " + (i) + ": " + x);
					statP.add(jl);
				}
			}
			// Add the value panel.
			calcValue();
			statP.add(Box.createVerticalStrut(10));
			statP.add(updatePR);
			updatePR.setAlignmentX(Component.LEFT_ALIGNMENT);
			statP.add(Box.createVerticalStrut(10));
			// Coupon info is fetched only while no row scores anything and the coupon panel has no
			// row count yet.
			if (bestrowscore <= 0 && cstatP.getNrRows() <= 0) {
				fetchCouponInfo();
			}
			statP.add(cstatP);
			statP.add(Box.createVerticalStrut(10));

			if (vp == null) {
				vp = new ValuePanel(c);
			}
			vp.update(currValue, currValues, valueStatus, !valueWarn);
			statP.add(vp);
			calcPctWin();
			statP.add(Box.createVerticalStrut(10));
			statP.add(pctP);
			statP.add(Box.createVerticalGlue());
			// The score named is outcomes.length, the number of games, taken as the maximum score.
			JLabel jl = new JLabel("Goals until score " + outcomes.length + ": " + calcGoalsFromAll());
			statP.add(jl);
			statP.add(Box.createVerticalStrut(3));
		}
		statP.revalidate();
		statP.repaint();
	}

	/**
	 * Calculate the possible value.
	 */
	private void calcValue() {
		int i;
		// Counts games with status 30 or 31 (nrRep), then for each value item adds value times the
		// number of rows whose repRowscores equals its rights. When every game is in nrRep, items
		// below the minimum payout are skipped.
		if (valueStatus == 2) {
			currValue = 0.0;
			if (numrows > 0) {
				int nrInValue = 0, nrRep = 0, x;
				for (i = 0; i < statuses.length; i++) {
					if (statuses[i] == 30 || statuses[i] == 31) {
						nrRep++;
					}
				}
				for (PoolValueItem pvi : currValues) {
					if (pvi.getRights() > nrInValue) {
						nrInValue = pvi.getRights();
					}
					x = 0;
					for (i = 0; i < repRowscores.length; i++) {
						if (repRowscores[i] == pvi.getRights()) {
							x++;
						}
					}
					if (nrRep < c.getNumGames() || pvi.getValue() >= c.getMinPayout()) {
						currValue += x * pvi.getValue();
					}
				}
				// For example, nrRep 3 with value items reaching only 2 rights sets the warning.
				if (nrInValue < nrRep) { // Values don't cover all replaced games.
					valueWarn = true;
				} else {
					valueWarn = false;
				}
				// Returning here skips the SVS branch; with numrows 0 the value stays 0.0 and
				// valueWarn keeps its earlier setting.
				return;
			}
		} else if (c.isSVS()) {
			valueWarn = false;
			// Warn if an outcome of a started game differs from the live prognosis row.
			if (outcomes != null && statuses != null && currentLiveRow != null) {
				for (i = 0; i < c.getNumGames(); i++) {
					if (outcomes[i] != currentLiveRow[i] && statuses[i] != 0) {
						valueWarn = true;
					}
				}
			}
			// Each row adds the value of the item whose rights equal its ceiled score, when that
			// value meets the minimum payout: two rows at 13 rights worth 500 add 1000.
			if (valueStatus == 1) {
				currValue = 0.0;
				for (PoolValueItem pvi : currValues) {
					for (i = 0; i < rowscores.length; i++) {
						if (pvi.getRights() == (int) Math.ceil(rowscores[i])) {
							if (pvi.getValue() >= c.getMinPayout()) {
								currValue += pvi.getValue();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Display the current scores.
	 */
	private void displayScores() {
		if (scores != null) {
			scoresP.removeAll();
			GameResultPanel grp;
			for (int i = 0; i < scores.length; i++) {
				Color bg = GUIConst.getBg1C();
				if (i % 2 != 0) {
					bg = GUIConst.getBg2C();
				}
				// scoreHasChanged(i) is passed so the panel can mark games whose score changed in
				// the last update.
				grp = new GameResultPanel(scores[i], statuses[i], c.getGames().elementAt(i).getAtTime(), 60,
						38, scoreHasChanged(i));
				JTextField score = grp.getJT();
				grp.setBackground(bg);
				JPopupMenu popup = new JPopupMenu();
				JMenuItem menuItem = new JMenuItem("Game finished");
				// The game index follows the dash; actionPerformed splits on "-" to recover it.
				menuItem.setActionCommand("finished-" + i);
				menuItem.addActionListener(this);
				popup.add(menuItem);
				menuItem = new JMenuItem("Game not finished");
				menuItem.setActionCommand("notFinished-" + i);
				menuItem.addActionListener(this);
				popup.add(menuItem);
				score.addMouseListener(new PopupListener(popup));
				// mouseClicked parses this name to find which row's field to make editable.
				score.setName("Game-" + i);
				score.addMouseListener(this);
				score.addFocusListener(this);
				scoresP.add(GUIHelper.horCenterSingleComponent(grp, bg));
			}
			scoresP.revalidate();
		}
		mainP.revalidate();
		mainP.repaint();
	}

	/**
	 * Helper method for generating a panel indicating percentage on the outcome, value upside, and bet stat for that outcome.
	 * 
	 * @param pct      percentage.
	 * @param correct  true if a correct outcome, false if not (determines colouring).
	 * @param valuation value of the outcome.
	 * @param betstat   percentage of the bet on that outcome.
	 * @param hedgeIcons vector of icons for the hedgerows that has this outcome.
	 * @return panel showing this:
	 *         pct%
	 *         value - betstat%
	 */
	private JPanel mkPctPanel(double pct, boolean correct, double valuation, double betstat, Vector<JLabel> hedgeIcons) {
		// Top label shows pct with one decimal; the bottom shows valuation and betstat as
		// percentages, e.g. 0.253 and 0.4 give "25.3 - 40.0".
		JLabel jl1 = new JLabel(RowDisplay.givenPrec(pct, 1) + "%", SwingConstants.CENTER);
		jl1.setOpaque(true);
		JLabel jl2 = new JLabel(RowDisplay.givenPrec(valuation * 100.0, 1) + " - "
				+ RowDisplay.givenPrec(betstat * 100.0, 1), SwingConstants.CENTER);
		jl2.setFont(GUIConst.F_SSPLAIN9);
		jl2.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		jl2.setOpaque(true);
		JPanel jp = new JPanel(new BorderLayout());
		jp.add(jl1, BorderLayout.CENTER);
		jp.add(jl2, BorderLayout.SOUTH);
		JPanel hedgeP = GUIHelper.jpHorBoxLayout();
		hedgeP.add(Box.createHorizontalGlue());
		jp.add(hedgeP, BorderLayout.NORTH);
		// Only the correct outcome is coloured: green with alpha from pct when pct exceeds 0.01,
		// otherwise the wrong colour.
		if (correct) {
			jl1.setBackground(mkColor(pct > 0.01, pct));
			jl2.setBackground(mkColor(pct > 0.01, pct));
			hedgeP.setBackground(mkColor(pct > 0.01, pct));
		}
		if (hedgeIcons != null && hedgeIcons.size() > 0) {
			for (JLabel jl : hedgeIcons) {
				jl.setOpaque(true);
				hedgeP.add(jl);
				hedgeP.add(Box.createHorizontalGlue());
				if (correct) {
					jl.setBackground(mkColor(true, pct));
					// The strip behind the icons uses a fixed 50 percent alpha while each icon
					// follows pct.
					hedgeP.setBackground(mkColor(true, 50.0));
				}
			}
		} else if (hasHedge) {
			hedgeP.setPreferredSize(new Dimension(1, 15));
			hedgeP.setMinimumSize(new Dimension(1, 15));
		}

		jp.setPreferredSize(new Dimension(55, 20));
		jp.setBorder(new CustRoundBorder(Color.LIGHT_GRAY, 1, 2, 3));
		return jp;
	}

	/**
	 * Display the distribution of 1-X-2 among all rows for each game.
	 */
	private void displayAvgPct() {
		avgP.removeAll();
		DecimalFormat form = new DecimalFormat();
		form.applyPattern("#0.##");
		ImageIcon[] hedgeIcons = SupertotoImages.getHedgeImages();

		// For each game, collects one icon per hedge entry naming that game; entries are [game,
		// sign] pairs and the icon index is the hedge row index.
		for (int i = 0; i < avgPct.length; i++) {
			Vector<JLabel> oneImgs = null, drawImgs = null, twoImgs = null;
			if (hasHedge) {
				oneImgs = new Vector<>();
				drawImgs = new Vector<>();
				twoImgs = new Vector<>();
				int[][] row;
				for (int r = 0; r < hedge.size(); r++) {
					row = hedge.elementAt(r).getRow();
					for (int j = 0; j < row.length; j++) {
						if (row[j][0] == i) {
							switch (row[j][1]) {
								case 0:
									oneImgs.add(new JLabel(hedgeIcons[r]));
									break;
								case 1:
									drawImgs.add(new JLabel(hedgeIcons[r]));
									break;
								case 2:
									twoImgs.add(new JLabel(hedgeIcons[r]));
									break;
								default:
									break;
							}
						}
					}
				}
			}
			Color bg = GUIConst.getBg1C();
			if (i % 2 != 0) {
				bg = GUIConst.getBg2C();
			}
			// A cancelled outcome (above 2) marks all three cells as correct.
			JPanel ones = mkPctPanel(avgPct[i][0], outcomes[i] == 0 || outcomes[i] > 2, slhValues[i][0][0],
					slhValues[i][1][0], oneImgs);
			JPanel draws = mkPctPanel(avgPct[i][1], outcomes[i] == 1 || outcomes[i] > 2, slhValues[i][0][1],
					slhValues[i][1][1], drawImgs);
			JPanel twos = mkPctPanel(avgPct[i][2], outcomes[i] == 2 || outcomes[i] > 2, slhValues[i][0][2],
					slhValues[i][1][2], twoImgs);

			JPanel jp = new JPanel();
			jp.setLayout(new GridLayout(1, 3));
			jp.setBorder(new CustRoundBorder(Color.LIGHT_GRAY, 1, 1, 3));
			jp.setBackground(bg);
			ones.setBackground(bg);
			draws.setBackground(bg);
			twos.setBackground(bg);
			jp.add(ones);
			jp.add(draws);
			jp.add(twos);
			avgP.add(jp);
		}
		mainP.revalidate();
		mainP.repaint();
	}

	/**
	 * Display the current outcomes.
	 */
	private void displayOutcomes() {
		outcomesP.removeAll();
		for (int i = 0; i < outcomes.length; i++) {
			Color bg = GUIConst.getBg1C();
			if (i % 2 != 0) {
				bg = GUIConst.getBg2C();
			}
			JLabel outcome = null;
			// "-" for undecided, "C" for outcomes above 2, otherwise the sign itself.
			if (outcomes[i] == -1) {
				outcome = new SignLabel("-");
			} else if (outcomes[i] > 2) {
				outcome = new SignLabel("C");
			} else {
				outcome = new SignLabel(outcomes[i]);
			}
			outcome.setPreferredSize(new Dimension(40, 20));
			outcomesP.add(GUIHelper.horCenterSingleComponent(outcome, bg));
		}
		outcomesP.revalidate();
		mainP.revalidate();
		mainP.repaint();
	}

	/**
	 * Display the current bestrow.
	 */
	private void displayBestrow() {
		bestrowP.removeAll();
		// Nothing is drawn until rows are set; the constructor fills bestrow with -1 before
		// setRows runs.
		if (rows == null || bestrow[0] == -1) {
			return;
		}
		for (int i = 0; i < bestrow.length; i++) {
			Color bg = GUIConst.getBg1C();
			if (i % 2 != 0) {
				bg = GUIConst.getBg2C();
			}
			JLabel br = null;
			// Sign state: 0 right, 1 wrong, 2 not yet decided.
			if (bestrow[i] == outcomes[i] || outcomes[i] > 2) {
				br = new SignLabel(bestrow[i], 0);
			} else {
				if (outcomes[i] == -1) {
					br = new SignLabel(bestrow[i], 2);
				} else {
					br = new SignLabel(bestrow[i], 1);
				}
			}
			br.setPreferredSize(new Dimension(40, 20));
			bestrowP.add(GUIHelper.horCenterSingleComponent(br, bg));
		}

		bestrowP.revalidate();
		mainP.revalidate();
		mainP.repaint();
	}

	/**
	 * Calculate payout for removing signs 1,2,3,...
	 * 
	 * @param xs    outcome vector.
	 * @param slh   triple with probabilities.
	 * @param val   payout for entire outcome.
	 * @param start starting point.
	 * @return array of payouts.
	 */
	private double[] payoutRemoveOne(int[] xs, double[][][] slh, double val, int start) {
		// For each game from start, swaps that game's share p for 1 - p: with val 0.001 and p 0.5
		// the result is 0.001. The result holds xs.length - start entries.
		double[] res = new double[xs.length - start];
		for (int i = start; i < xs.length; i++) {
			res[i - start] = (val / slh[i][1][xs[i]]) * (1.0 - slh[i][1][xs[i]]);
		}
		return res;
	}

	/**
	 * Calculate maximum possible pays out for the best rows.
	 * 
	 * @param n         number of rows.
	 * @return array of payouts for the n best rows.
	 */
	private double[] calcMaxPayout(int n) {
		double[] res = new double[n];
		double[] wins = cstatP.getWins();
		int i, j, k, l;
		int ind, ind2;
		int maxScore = 0;
		// maxScore counts decided games, cancelled ones included (outcome >= 0).
		for (i = 0; i < outcomes.length; i++) {
			if (outcomes[i] >= 0) {
				maxScore++;
			}
		}
		if (wins != null) {
			double[][][] slh = slhValues;
			for (i = 0; i < n; i++) {
				// Construct the actual row to remove from.
				int[] thisRow = new int[c.getNumGames()];
				// Decided games take the actual sign and undecided ones the row's own sign, giving
				// the row's best case.
				for (j = 0; j < c.getNumGames(); j++) {
					if (outcomes[j] >= 0 && outcomes[j] <= 2) {
						thisRow[j] = outcomes[j];
					} else {
						thisRow[j] = rows[bestrows[i]][j];
					}
				}
				// diff is the number of errors among decided games and picks the prize tier in
				// wins; e.g. 12 decided games and a row score of 11 give diff 1 and wins[1].
				int thisRowScore = (int) Math.ceil(rowscores[bestrows[i]]);
				if (maxScore - thisRowScore < wins.length) {
					int diff = maxScore - thisRowScore;
					// x is the product of betting shares, the expected fraction of coupon rows
					// equal to thisRow, so nrRows * x estimates other winners and the payout is
					// the prize over 1 + that.
					double x = 1.0;
					for (j = 0; j < c.getNumGames(); j++) {
						x *= slh[j][1][thisRow[j]];
					}
					if (diff == 0) {
						res[i] = wins[0] / (1.0 + cstatP.getNrRows() * x);
					} else {
						double[] tmp = payoutRemoveOne(thisRow, slh, x, 0);
						if (diff == 1) { // Only one error.
							// Sums estimated rows that differ from thisRow in exactly one game.
							double rws = 0.0;
							for (j = 0; j < tmp.length; j++) {
								rws += cstatP.getNrRows() * tmp[j];
							}
							res[i] = wins[1] / (1.0 + rws);
						} else {
							// Pairs j < k: each tmp[j] is expanded over games after j, giving
							// n(n-1)/2 entries in j-major order.
							double[] tmp2 = new double[tmp.length * (tmp.length - 1) / 2];
							ind = 0;
							for (j = 0; j < tmp.length; j++) {
								double[] tmpX = payoutRemoveOne(thisRow, slh, tmp[j], j + 1);
								for (k = 0; k < tmpX.length; k++) {
									tmp2[ind++] = tmpX[k];
								}
							}
							if (diff == 2) {
								double rws = 0.0;
								for (j = 0; j < tmp2.length; j++) {
									rws += cstatP.getNrRows() * tmp2[j];
								}
								res[i] = wins[2] / (1.0 + rws);
							} else { // Only last price.
								// Triples: tmp2 is read in the same j, k order it was filled, each
								// expanded over games after k, giving n(n-1)(n-2)/6 entries.
								double[] tmp3 = new double[tmp.length * (tmp.length - 1) * (tmp.length - 2) / 6];
								double tmpX[];
								ind = 0;
								ind2 = 0;
								for (j = 0; j < tmp.length; j++) {
									for (k = j + 1; k < tmp.length; k++) {
										tmpX = payoutRemoveOne(thisRow, slh, tmp2[ind2++], k + 1);
										for (l = 0; l < tmpX.length; l++) {
											tmp3[ind++] = tmpX[l];
										}
									}
								}
								double rws = 0.0;
								for (j = 0; j < tmp3.length; j++) {
									rws += cstatP.getNrRows() * tmp3[j];
								}
								res[i] = wins[3] / (1.0 + rws);
							}
						}
					}

				} else {
					// Errors reach or exceed the number of prize tiers, so the row cannot win.
					res[i] = 0.0; // Dead row.
				}
			}
			return res;
		} else {
			// Without prize data every entry is -1.0.
			for (i = 0; i < res.length; i++) {
				res[i] = -1.0;
			}
			return res;
		}
	}

	/**
	 * Calculate maximum possible pays out for the best rows for Toppset.
	 * 
	 * @param n Number of rows.
	 * @return Array for payout of n best rows.
	 */
	private double[] calcToppPayout(int n) {
		double[] res = new double[n];
		double[] wins = cstatP.getWins();
		int i, j;
		if (wins != null) {
			double[][][] slh = slhValues;
			for (i = 0; i < n; i++) {
				// Uses the row's signs as they are, since only the top prize is estimated.
				int[] thisRow = new int[c.getNumGames()];
				for (j = 0; j < c.getNumGames(); j++) {
					thisRow[j] = rows[bestrows[i]][j];
				}
				double x = 1.0;
				for (j = 0; j < c.getNumGames(); j++) {
					x *= slh[j][1][thisRow[j]];
				}
				if (toppMulFactor != null) {
					// The row's own multiplicity replaces the 1 in the divisor: prize 1,000,000,
					// multiplicity 2 and nrRows * x = 3 give 200,000.
					res[i] = wins[0] / (toppMulFactor[bestrows[i]] + cstatP.getNrRows() * x);
				} else {
					res[i] = wins[0] / (1.0 + cstatP.getNrRows() * x);
				}
			}
		} else {
			for (i = 0; i < res.length; i++) {
				res[i] = -1.0;
			}
		}
		return res;
	}

	/**
	 * Show a list of up to 100 best rows for this coupon.
	 */
	private void displayBestrows() {
		double[] toppPay = null;
		// At most 100 rows, taken in bestrows order so the dialog starts with the best row.
		int dispRows = Math.min(100, rows.length);
		if (c.getType() == Coupon.TOPPTIPSET_ID) {
			toppPay = calcToppPayout(dispRows);
		} else {
			toppPay = calcMaxPayout(dispRows);
		}
		// Each entry is a [sign, state] pair, with states as in displayBestrow and -1 pairs for
		// blank signs.
		int[][][] showRows = new int[dispRows][c.getNumGames()][2];
		int[] showScores = new int[dispRows];
		int i, j;
		if (rows != null && bestrow[0] != -1) {
			for (j = 0; j < dispRows; j++) {
				for (i = 0; i < c.getNumGames(); i++) {
					if (rows[bestrows[j]][i] == -1) {
						showRows[j][i][0] = -1;
						showRows[j][i][1] = -1;
					} else {
						showRows[j][i][0] = rows[bestrows[j]][i];
						if (rows[bestrows[j]][i] == outcomes[i] || outcomes[i] > 2) {
							showRows[j][i][1] = 0;
						} else {
							if (outcomes[i] == -1) {
								showRows[j][i][1] = 2;
							} else {
								showRows[j][i][1] = 1;
							}
						}
					}
				}
				showScores[j] = (int) Math.ceil(rowscores[bestrows[j]]);
			}
		}
		int[] showToppMulFactors = null;
		// Multiplicities are reordered to match the sorted rows.
		if (c.getType() == Coupon.TOPPTIPSET_ID && toppMulFactor != null) {
			showToppMulFactors = new int[dispRows];
			for (i = 0; i < showToppMulFactors.length; i++) {
				showToppMulFactors[i] = toppMulFactor[bestrows[i]];
			}
		}
		ShowBestRowsDialog sbrd = new ShowBestRowsDialog(sgui, c, showRows, showScores, toppPay, showToppMulFactors);
		sbrd.setVisible(true);
	}

	/**
	 * Sets the rows which i.e. is loaded.
	 * 
	 * @param newRows new rows.
	 */
	private void setRows(int[][] newRows) {
		// setRows() only resets scores to zero, so refreshPanel is needed to score the new rows
		// against current results.
		rows = newRows;
		setRows();
		refreshPanel();
	}

	/**
	 * Sets the rows which are used for the panel.
	 */
	private void setRows() {
		// Resets the sort order to the identity and uses the first row as best row, which needs at
		// least one row.
		bestrows = new int[rows.length];
		bestrow = rows[0];
		bestrowscore = 0;
		rowscores = new double[rows.length];
		repRowscores = new int[rows.length];
		finRowscores = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			bestrows[i] = i;
		}
		totBet = 0;
		// totBet is the sum of multiplicities, or 0 when there are none.
		if (toppMulFactor != null) {
			for (int i = 0; i < toppMulFactor.length; i++) {
				totBet += toppMulFactor[i];
			}
		}
		numrows = rowscores.length;
		displayBestrow();
		displayStats();
		// Must precede displayAvgPct, which draws avgPct.
		calcAvgPct();
		displayAvgPct();
	}

	/**
	 * Calculates what percentage each outcome had among all prognosis rows.
	 */
	private void calcAvgPct() {
		// The result is indexed [game][sign] and holds each sign's share among the rows.
		avgPct = jalleza.data.RowsPercent.calcForRows(rows, c.getNumGames());
	}

	/**
	 * Calculate the new outcomes.
	 */
	private void calculateOutcomes() {
		for (int i = 0; i < scores.length; i++) {
			// Status 31 forces outcome 3 whatever the score is.
			if (statuses[i] == 31) {
				System.out.println("Cancelled game i " + i);
				outcomes[i] = 3;
			} else if (scores[i][0] >= 0) {
				if (scores[i][0] > scores[i][1]) {
					outcomes[i] = 0;
				}
				if (scores[i][1] > scores[i][0]) {
					outcomes[i] = 2;
				}
				if (scores[i][0] == scores[i][1]) {
					outcomes[i] = 1;
				}
			} else {
				outcomes[i] = -1;
			}
		}
		displayOutcomes();
	}

	/**
	 * Recalculates the rowscores.
	 */
	private void calculateRowscores() {

		// With no hits anywhere, bestrownum stays 0 and the first row remains best.
		bestrowscore = bestrownum = 0;
		double tmpBrs = 0.0;
		if (rows == null) {
			return;
		}
		for (int i = 0; i < rows.length; i++) {
			rowscores[i] = 0.0;
			repRowscores[i] = 0;
			finRowscores[i] = 0;
			for (int j = 0; j < outcomes.length; j++) {
				// Cancelled games count as a hit for every row.
				if (outcomes[j] == rows[i][j] || outcomes[j] > 2) {
					if (statuses[j] != 30 && statuses[j] != 32 && statuses[j] != 31) {
						if (statuses[j] == 10) {
							rowscores[i] += 1.0;
							finRowscores[i]++;
						} else { // Not finished, counts slightly less.
							rowscores[i] += 0.95;
						}
					} else {
						rowscores[i] += 1.0;
						finRowscores[i]++;
						repRowscores[i]++;
					}
				}
			}
			// Strict comparison keeps the first row reaching the top score.
			if (rowscores[i] > tmpBrs) {
				tmpBrs = rowscores[i];
				bestrownum = i;
			}
		}
		// Ceiling turns a live 2.95 into 3 for display and comparisons.
		bestrowscore = (int) Math.ceil(tmpBrs);
		bestrow = rows[bestrownum];

		// Sort the rows according to rowscore.
		boolean done = false;
		int t;
		for (int i = 0; i < rows.length; i++) {
			bestrows[i] = i;
		}
		// Bubble sort that swaps only on strictly smaller scores, so rows with equal scores keep
		// their original order.
		while (!done) {
			done = true;
			for (int i = 0; i < rows.length - 1; i++) {
				if (rowscores[bestrows[i]] < rowscores[bestrows[i + 1]]) {
					t = bestrows[i];
					bestrows[i] = bestrows[i + 1];
					bestrows[i + 1] = t;
					done = false;
				}
			}
		}
		displayBestrow();
	}

	/**
	 * Updates the results.
	 */
	public void updateResults() {
		// Only one fetch runs at a time; a second press is ignored until propertyChange clears
		// webRes.
		if (webRes == null) {
			updatePR.setVisible(true);
			updatePR.setIndeterminate(true);
			topP.revalidate();
			couponScore = new CouponScore(c);
			// The worker fills couponScore, which propertyChange reads when the worker is done.
			webRes = new WebResult(couponScore, sgui.getConf().getAliasFile());
			webRes.addPropertyChangeListener(this);
			webRes.execute();
		}
	}

	/**
	 * Calculates how many more goals are needed until the best row gets the maximum score on the coupon.
	 * 
	 * @return number of goals.
	 */
	private int calcGoalsFromAll() {
		int goals = 0, i;
		for (i = 0; i < outcomes.length; i++) {
			// Decided games that differ from the best row, excluding cancelled ones, need goals: a
			// draw needs one, a one-sign gap needs the goal difference, and opposite winners need
			// the difference plus one. For example, 2-0 against a best-row 2 needs 3 goals.
			if (outcomes[i] != -1) {
				if (outcomes[i] != bestrow[i] && outcomes[i] <= 2) {
					if (outcomes[i] == 1) { // To draw.
						goals++;
					} else if (Math.abs(outcomes[i] - bestrow[i]) == 1) {
						goals += Math.abs(scores[i][0] - scores[i][1]);
					} else {
						goals += 1 + Math.abs(scores[i][0] - scores[i][1]);
					}
				}
			} else {
				// An undecided game needs no goal when the best row says draw, otherwise one.
				if (bestrow[i] != 1) {
					goals++;
				}
			}
		}
		return goals;
	}

	/**
	 * Action listener.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("load")) {
			JFileChooser jfc = new JFileChooser(sgui.getSaveDir());
			jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));
			int retVal = jfc.showOpenDialog(sgui);
			if (retVal == JFileChooser.APPROVE_OPTION) {
				System.out.println("load from file:" + jfc.getSelectedFile());
				sgui.maybeSetSaveDir(jfc.getSelectedFile());
				RegularSaveFile savF = new RegularSaveFile(jfc.getSelectedFile());
				int[][] newRows = savF.getRows();
				if (newRows == null)
					return;
				// The multiplicities are replaced before setRows so totBet is summed from the
				// loaded file.
				toppMulFactor = savF.getToppMulFactors();
				setRows(newRows);
			}
		}

		if (ae.getActionCommand().equals("update")) {
			updateResults();
		}

		if (ae.getActionCommand().equals("showbest")) {
			displayBestrows();
		}

		// "notFinished-3" does not start with "finished", so only one of these two branches
		// handles a command.
		if (ae.getActionCommand().startsWith("notFinished")) {
			int game = Integer.parseInt(ae.getActionCommand().split("-")[1]);
			// Status 2 scores a hit as 0.95 and status 10 as a full point in calculateRowscores.
			statuses[game] = 2;
			refreshPanel();
		}

		if (ae.getActionCommand().startsWith("finished")) {
			int game = Integer.parseInt(ae.getActionCommand().split("-")[1]);
			statuses[game] = 10;
			refreshPanel();
		}

		if (ae.getActionCommand().equals("autoUpdate")) {
			if (jcBox.isSelected()) {
				// Each selection starts a new AutoUpdate given this panel; clearing the box
				// cancels the current one.
				autoUpdate = new AutoUpdate(this);
				autoUpdate.execute();
			} else {
				autoUpdate.cancel(true);
			}
		}
	}

	/**
	 * Refresh the panel.
	 */
	@Override
	protected void refreshPanel() {
		// Order matters: row scores read outcomes, and stats and percentages read row scores,
		// bestrow and outcomes.
		calculateOutcomes();
		calculateRowscores();
		displayScores();
		displayStats();
		displayAvgPct();
	}

	/**
	 * Calculate the probability for a win on the current state.
	 */
	private void calcPctWin() {
		// Uses finRowscores, so only fully counted hits feed the win percentage.
		pctP.update(c, slhValues, rows, finRowscores, statuses);
	}

	/**
	 * Callback for web swingworker.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		// Reacts only when the current worker reaches DONE; get() rethrows any worker failure.
		if (pce.getSource().equals(webRes) && ((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
			try {
				int[][] tmpScores = webRes.get();
				tmpScores = couponScore.getScores();
				int[] tmpStatuses = couponScore.getStatuses();
				// Previous scores and statuses are copied before being overwritten, so the old
				// values stay available after the update.
				oldScores = new int[scores.length][scores[0].length];
				for (int i = 0; i < scores.length; i++) {
					oldScores[i] = scores[i].clone();
				}
				oldStatuses = statuses.clone();
				for (int i = 0; i < tmpScores.length; i++) {
					// A score is copied only when both goals are known and the status is not 20;
					// status 20 is copied on its own and keeps the old score.
					if (tmpScores[i][0] >= 0 && tmpScores[i][1] >= 0 && tmpStatuses[i] != 20) {
						scores[i][0] = tmpScores[i][0];
						scores[i][1] = tmpScores[i][1];
						statuses[i] = tmpStatuses[i];
					}
					if (tmpStatuses[i] == 20) {
						statuses[i] = tmpStatuses[i];
					}
				}
				currValues = webRes.getValues();
				valueStatus = webRes.getValueStatus();
				// The live row is kept unchanged when valueStatus is 2.
				if (valueStatus != 2) {
					currentLiveRow = webRes.getLivePrognosisRow();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			if (scores != null) {
				refreshPanel();
			}
			// Runs even after an exception, so the bar hides and a new update can start.
			updatePR.setVisible(false);
			webRes = null;
		}
	}

	/**
	 * Helper method for making the "background" colour of the percentage panel.
	 * 
	 * @param green used green colour.
	 * @param x     percentage.
	 * @return background colour.
	 */
	private static Color mkColor(boolean green, double x) {
		// Alpha grows from 60 at x = 0 to 255 at x = 100; x = 50 gives 157.
		int alpha = 60 + (int) (1.95 * x);
		if (green) {
			return GUIConst.setAlpha(GUIConst.RIGHT_C, alpha);
		} else {
			return GUIConst.WRONG_C;
		}
	}

	/**
	 * Mouseclick method for setting the textfield editable.
	 */
	@Override
	public void mouseClicked(MouseEvent me) {
		String s = ((Component) me.getSource()).getName();
		int x = Integer.parseInt(s.split("-")[1]);
		// The name's index selects the row wrapper, and its second child is taken as the
		// GameResultPanel, matching the wrapper built in displayScores.
		JPanel jp = (JPanel) scoresP.getComponent(x);
		JTextField jtf = ((GameResultPanel) jp.getComponent(1)).getJT();
		jtf.setEditable(true);
		jtf.setText("");
		jtf.setCaretPosition(0);
	}
}
