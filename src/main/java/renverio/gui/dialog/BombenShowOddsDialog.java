/*
 * Shows a non-modal dialog that lets the user step through a coupon's games one at a time and see,
 * for each game, every score result that has odds, with those odds turned into probabilities. The
 * raw odds grid for each game is indexed as [game][home goals][away goals]; normalize fills a
 * parallel grid of probabilities, which update then lays out in three columns: home wins, draws
 * and away wins. The arrow buttons, setSelected and updateVals all change the shared state (the
 * selected game or the odds) and then call update, which rebuilds the header and the result
 * columns. The static normalize and normalizeGame methods are public and do not depend on the
 * dialog's state.
 */
package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import renverio.data.Coupon;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.panel.RowDisplay;
import renverio.util.GUIConst;

public class BombenShowOddsDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = -7608650928503309998L;

	private Coupon c;
	/**
	 * Raw odds per game as [game][home goals][away goals]; a cell is listed in the dialog only
	 * when its value is above zero.
	 */
	private double[][][] scoreVals;
	/**
	 * Probabilities derived from scoreVals by normalize, read by mkResPanel for each listed cell.
	 */
	private double[][][] normScoreVals;

	/**
	 * Index into the coupon's games; update and the arrow buttons keep it within 0 to
	 * getNumGames()-1.
	 */
	private int selGame;

	private JPanel mainP, topP, resP;
	private JPanel[] resPs;
	private JButton goLeft, goRight, close;

	private static final int NUM_RESULTS = 11;
	private static final int BOLD_SIZE = 14;
	private static final int NORM_SIZE = 9;
	private static final int PLAIN_SIZE = 10;
	private static final int LARGE_SPACE = 10;
	private static final int SMALL_SPACE = 5;
	private static final int RESULT_HEIGHT = 32;
	private static final int ODDS_WIDTH = 55;
	private static final int RESULT_WIDTH = 130;
	private static final double MAX_ODDS = 1000.0;
	private static final double MIN_SLH = 0.001;

	/**
	 * Opens on the first game.
	 */
	public BombenShowOddsDialog(RenverioGUI sgui, Coupon c, double[][][] scores) {
		this(sgui, c, scores, 0);
	}

	public BombenShowOddsDialog(RenverioGUI sgui, Coupon c, double[][][] scores, int gameInd) {
		super(sgui, false);
		this.c = c;
		selGame = gameInd;
		scoreVals = scores;
		// A fresh zeroed array is needed because normalizeGame adds into its target with += rather
		// than assigning.
		normScoreVals = new double[c.getNumGames()][NUM_RESULTS][NUM_RESULTS];
		normalize(scores, normScoreVals, null, null);
		setup();
	}

	public void updateVals(double[][][] scores) {
		scoreVals = scores;
		// Rebuilt rather than reused so that new probabilities are not added on top of the old
		// ones.
		normScoreVals = new double[c.getNumGames()][NUM_RESULTS][NUM_RESULTS];
		normalize(scores, normScoreVals, null, null);
		update();
	}
	
	/**
	 * Rebuilds the layout only when the index actually changes.
	 */
	public void setSelected(int selected) {
		if(selGame != selected) {
			selGame = selected;
			update();
		}
	}
	
	private void setup() {
		mainP = new JPanel(new BorderLayout());
		topP = GUIHelper.jpHorBoxLayout();
		resP = GUIHelper.jpHorBoxLayout();
		mainP.add(topP, BorderLayout.NORTH);
		mainP.add(resP, BorderLayout.CENTER);
		
		// One vertical column each for home wins, draws and away wins, in that order.
		resPs = new JPanel[3];
		for(int i = 0; i < resPs.length; i++) {
			resPs[i] = GUIHelper.jpVerBoxLayout();
			resP.add(resPs[i]);
		}
		
		goLeft = new JButton("<==");
		goRight = new JButton("==>");
		close = new JButton("Close");
		
		goLeft.setActionCommand("left");
		goRight.setActionCommand("right");
		close.setActionCommand("close");
		
		goLeft.addActionListener(this);
		goRight.addActionListener(this);
		close.addActionListener(this);
		mainP.add(GUIHelper.horCenterSingleComponent(close), BorderLayout.SOUTH);
		
		setContentPane(mainP);	
		// update must run before pack so that the dialog is sized around the result rows.
		update();
		pack();
	}
	
	private void update() {
		// Disabling the arrows at the first and last game stops the user from stepping out of
		// range.
		if(selGame == 0) {
			goLeft.setEnabled(false);
		}else {
			goLeft.setEnabled(true);
		}
		
		if(selGame == c.getNumGames()-1) {
			goRight.setEnabled(false);
		}else {
			goRight.setEnabled(true);
		}
		
		JLabel game = new JLabel(c.getGames().elementAt(selGame).getTeamA()+"   vs.   "+c.getGames().elementAt(selGame).getTeamB());
		String ginfo = c.getGames().elementAt(selGame).getInfo();
		JLabel gameinfo = new JLabel(ginfo);

		game.setFont(GUIConst.F_SBOLD14);
		gameinfo.setFont(GUIConst.F_SITALIC9);

		JPanel gameP = GUIHelper.jpVerBoxLayout();
		gameP.add(GUIHelper.horCenterSingleComponent(game));
		gameP.add(Box.createVerticalStrut(5));
		gameP.add(GUIHelper.horCenterSingleComponent(gameinfo));
		gameP.setBorder(new EmptyBorder(10, 5, 10, 5));
		
		// The header is rebuilt on every call, so removeAll keeps earlier labels and buttons from
		// piling up.
		topP.removeAll();
		topP.add(Box.createHorizontalStrut(SMALL_SPACE));
		topP.add(GUIHelper.verCenterSingleComponent(goLeft));
		topP.add(Box.createHorizontalGlue());
		topP.add(gameP);
		topP.add(Box.createHorizontalGlue());
		topP.add(GUIHelper.verCenterSingleComponent(goRight));
		topP.add(Box.createHorizontalStrut(SMALL_SPACE));
		topP.setBorder(new LineBorder(Color.black, 1));

		// home wins...
		resPs[0].removeAll();
		boolean odd = true;
		// A cell [i][j] with j < i has more home goals than away goals. The odd flag alternates
		// the row background and restarts in each column.
		for(int i = 0; i < scoreVals[selGame].length; i++) {
			for(int j = 0; j < i ; j++) {
				if(scoreVals[selGame][i][j] > 0) {
					resPs[0].add(mkResPanel(i, j, normScoreVals[selGame][i][j], odd));
					odd = ! odd;
				}
			}
		}
		resPs[0].add(Box.createVerticalGlue());
		// draws...
		resPs[1].removeAll();
		odd = true;
		// Draws are the diagonal cells [i][i]; the second condition stops the loop when a row is
		// shorter than its index.
		for(int i = 0; i < scoreVals[selGame].length && i < scoreVals[selGame][i].length; i++) {
			if(scoreVals[selGame][i][i] > 0) {
				resPs[1].add(mkResPanel(i, i, normScoreVals[selGame][i][i], odd));
				odd = ! odd;
			}
		}
		resPs[1].add(Box.createVerticalGlue());
		// away wins...
		resPs[2].removeAll();
		odd = true;
		// Here the column index i is the away goals and the row index j the home goals, so [j][i]
		// with j < i is an away win, shown as j - i.
		for(int i = 0; i < scoreVals[selGame][0].length; i++) {
			for(int j = 0; j < i ; j++) {
				if(scoreVals[selGame][j][i] > 0) {
					resPs[2].add(mkResPanel(j, i, normScoreVals[selGame][j][i], odd));
					odd = ! odd;
				}
			}
		}
		resPs[2].add(Box.createVerticalGlue());
		
		// The number of rows changes from game to game, so the dialog is re-packed to fit.
		pack();
		mainP.revalidate();
	}
	
	/**
	 * Builds one result row with the score, the odds (1/slh) and the percentage (slh*100). For
	 * example, slh = 0.25 shows odds 4.0 and 25 %.
	 */
	private JPanel mkResPanel(int gH, int gA, double slh, boolean odd) {
		Color bg = GUIConst.getBg1C();
		if(!odd) bg = GUIConst.getBg2C();
		JLabel res = new JLabel(gH+" - "+gA);
		res.setFont(GUIConst.F_SBOLD14);
		JLabel odds = new JLabel(RowDisplay.givenPrec(1.0/slh, 1));
		odds.setFont(GUIConst.F_SPLAIN10);
		JLabel pct = new JLabel(RowDisplay.givenWidth(slh*100.0, 3)+" %");
		pct.setFont(GUIConst.F_SPLAIN10);
		JPanel row = GUIHelper.jpHorBoxLayout();
		JPanel oddsP = GUIHelper.jpVerBoxLayout();
		oddsP.add(Box.createVerticalGlue());
		oddsP.add(odds);
		oddsP.add(Box.createVerticalStrut(2));
		oddsP.add(pct);
		oddsP.add(Box.createVerticalGlue());
		row.add(Box.createHorizontalStrut(LARGE_SPACE));
		row.add(res);
		row.add(Box.createHorizontalGlue());
		row.add(oddsP);
		row.add(Box.createHorizontalStrut(1));
		row.setBackground(bg);
		oddsP.setBackground(bg);
		 GUIHelper.setSize(row, RESULT_WIDTH, RESULT_HEIGHT);
		 GUIHelper.setSize(oddsP, ODDS_WIDTH, RESULT_HEIGHT);
		return GUIHelper.horCenterSingleComponent(row);
	}
	
	/**
	 *  Normalizes all games. See normalizeGame() for details
	 */
	public static boolean[] normalize(double[][][] sVals, double[][][] nVals,
		int[] homeMax, int[] awayMax) {
		
		// When no goal limits are given, every game uses the row count of the first game as both
		// limits.
		int def = sVals[0].length;
		boolean[] detailedData = new boolean[sVals.length];
		if(nVals == null) {
			nVals = sVals.clone();
		}
		
		// Each game is normalized on its own; the returned flag for a game is false when any cell
		// in its counted range had odds below 1.0.
		for(int i = 0; i < sVals.length; i++) {
			detailedData[i] = normalizeGame(sVals[i], nVals[i], goalMax(homeMax, i, def),
				goalMax(awayMax, i, def));
		}
		return detailedData;
	}
	
	/**
	 *  Converts the odds of one game into probabilities, added to 'nVals'.
	 * Only results such that homeGoals < homeMax and awayGoals < awayMax are
	 * considered when computing the normalization factor.
	 */
	public static boolean normalizeGame(double[][] gVals, double[][] nVals,
		int homeMax, int awayMax) {
		
		double factor = 0;
		boolean detailedData = true;
		
		// add up the inverse of all odds in the odds array
		for(int j = 0; j < homeMax && j < gVals.length; j++) {
			for(int k = 0; k < awayMax && k < gVals[j].length; k++) {
				// Odds below 1.0 are treated as missing: they add the small MIN_SLH to the total
				// and mark the game as not fully detailed.
				if(gVals[j][k] < 1.0) {
					factor += MIN_SLH;
					detailedData = false;
				}else {
					factor += 1.0 / gVals[j][k];
				}
			}
		}
		
		// The extra MIN_SLH keeps factor above zero even when the counted range is empty.
		factor += MIN_SLH;
		
		// then set the values accordingly in 'nVals'
		for(int j = 0; j < gVals.length; j++) {
			for(int k = 0; k < gVals[j].length; k++) {
				if(gVals[j][k] > 1.0) {
					nVals[j][k] += 1.0 / (factor * gVals[j][k]);
				}else {
					// A cell without usable odds gets the probability that odds of MAX_ODDS would
					// give.
					nVals[j][k] += 1.0 / (factor * MAX_ODDS);
				}
			}
		}
		
		return detailedData;
	}
	
	/**
	 * Falls back to def when no limits are given or the array has no entry for this game.
	 */
	private static int goalMax(int[] max, int ind, int def) {
		if(max == null || max.length <= ind) {
			return def;
		}else {
			return max[ind];
		}
	}

	/*** Implementing the ActionListener interface ***/

	public void actionPerformed(ActionEvent ae) {
		// Hiding rather than disposing lets the same dialog be shown again and updated through
		// setSelected or updateVals.
		if(ae.getActionCommand().equals("close")) {
			setVisible(false);
		}
		
		// The bounds checks repeat the disabled-button rule, so an event at either end leaves the
		// selection unchanged.
		if(ae.getActionCommand().equals("left") && selGame > 0) {
			selGame--;
			update();
		}
		
		if(ae.getActionCommand().equals("right") && selGame < c.getNumGames()-1) {
			selGame++;
			update();
		}
	}
}
