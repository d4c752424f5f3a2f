/*
 * Shows a coupon of games, each row guessing the goals for both teams in every game, and scores
 * every stored row against the current results. setRows fills per-game goal percentages and calls
 * refreshPanel. refreshPanel recomputes row scores and alive flags before calcPct, which reads
 * those flags, and then rebuilds the scores, stats, summary, best rows and percentage panels. The
 * Update button starts a background WebResult; when it is done, propertyChange copies the results
 * into the shared scores, statuses and finished arrays and refreshes again. Payouts per row come
 * from a downloaded data file of played combinations, keyed by the row's goal digits.
 */
package renverio.gui.panel;

import com.sun.java.swing.plaf.nimbus.LoweredBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import renverio.data.AutoUpdate;
import renverio.data.BombenDataFile;
import renverio.data.Coupon;
import renverio.data.CouponScore;
import renverio.data.HttpFileReader;
import renverio.data.WebResult;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.util.FileOPs;
import renverio.util.GUIConst;

public class BombenScorePanel extends AbstractScorePanel implements ActionListener, PropertyChangeListener {

	/**
	 * Goal counts index the second dimension of the percentage arrays, so calcAvgPct only accepts
	 * goal values 0 to 10.
	 */
	private static final int N_BOMBEN_RES = 11;

	private static final long serialVersionUID = 5669201164689672240L;

	private JPanel mainP, topP, statP, summaryP, infoP, gamesP;

	private JPanel[] scoresPs, pctPanels;

	private BombenPctPanel[] bombenPctPanels;

	private JButton update;

	/**
	 * One flag per row, true while the row can still come true given the current scores and which
	 * games are finished.
	 */
	private boolean[] alive;

	/**
	 * rows[i][j][0] and rows[i][j][1] are the home and away goals that row i guesses for game j.
	 */
	private int[][][] rows;

	/**
	 * pcts[game][goals][team] is the percentage of rows that give that team that many goals.
	 * valScores[game][home][away] is used as the probability of that result.
	 */
	private double[][][] pcts, valScores;

	/**
	 * payrows[i] is the payout read for row i from the data file, and 0 when the file is not read
	 * or has no entry for the row.
	 */
	private int[] rowscores, payrows;

	private int numAlive;

	// pctAll is percentage of all rows, including dead ones
	private double pctAlive, pctAll;

	private JCheckBox jcBox;
	
	/**
	 * hasBetStat is set once a data file has been fetched or read successfully; hasFinalBetStat is
	 * set when that file reports itself closed, so a local copy may be reused.
	 */
	private boolean hasBetStat, hasFinalBetStat;
	
	private BombenDataFile bdf;

	/**
	 * Maps a row key, the home and away goals of each game concatenated, to its positive payout;
	 * for example "2100" for 2-1 and 0-0.
	 */
	private HashMap<String, Integer> fileData;

	/**
	 * Every game starts at 0-0 and not finished, since the int and boolean arrays are created with
	 * default values.
	 */
	public BombenScorePanel(RenverioGUI sgui, Coupon c, double[][][] valScores, int[][][] rows) {
		this.sgui = sgui;
		this.c = c;
		this.valScores = valScores;
		this.webRes = null;
		this.fileData = null;
		this.mainP = new JPanel();
		topP = GUIHelper.jpHorBoxLayout();
		statP = GUIHelper.jpVerBoxLayout();
		scoresPs = new JPanel[c.getNumGames()];
		pctPanels = new JPanel[c.getNumGames()];
		infoP = new JPanel();
		summaryP = new JPanel();
		updatePR = new JProgressBar();
		updatePR.setString("Updating...");
		updatePR.setStringPainted(true);
		updatePR.setMinimumSize(new Dimension(205, 22));
		updatePR.setVisible(false);
		update = new JButton("Update");
		update.setActionCommand("update");
		update.addActionListener(this);
		jcBox = new JCheckBox("Update every minute", false);
		jcBox.setActionCommand("autoUpdate");
		jcBox.addActionListener(this);
		topP.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		topP.add(Box.createHorizontalGlue());
		topP.add(update);
		topP.add(Box.createHorizontalStrut(10));
		topP.add(jcBox);
		topP.add(Box.createHorizontalGlue());
		// Main panel
		setLayout(new BorderLayout());
		add(mainP, BorderLayout.CENTER);
		add(topP, BorderLayout.NORTH);
		add(statP, BorderLayout.EAST);
		// Stat panel layout
		cstatP = new CouponStatPanel(c);
		cstatP.setPreferredSize(new Dimension(330, 100));
		cstatP.setMaximumSize(new Dimension(330, 100));
		cstatP.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Main panel
		mainP.setLayout(new BorderLayout());
		gamesP = GUIHelper.jpVerBoxLayout();
		gamesP.add(Box.createVerticalGlue());
		// Add games
		for (int i = 0; i < c.getNumGames(); i++) {
			Color bg = GUIConst.getBg1C();
			if (i % 2 != 0) {
				bg = GUIConst.getBg2C();
			}
			JPanel gameP = GUIHelper.jpVerBoxLayout(bg);
			JLabel game = new JLabel(c.getGames().elementAt(i).toString());
			JLabel gameinfo = new JLabel(c.getGames().elementAt(i).getInfo());
			game.setFont(GUIConst.F_SSBOLD14);
			gameinfo.setFont(GUIConst.F_SSITALIC9);
			pctPanels[i] = new JPanel();
			pctPanels[i].setBackground(bg);
			pctPanels[i].setAlignmentX(Component.LEFT_ALIGNMENT);
			((FlowLayout) pctPanels[i].getLayout()).setAlignment(FlowLayout.LEFT);
			gameP.add(Box.createVerticalGlue());
			gameP.add(game);
			gameP.add(Box.createVerticalStrut(3));
			gameP.add(gameinfo);
			gameP.add(Box.createVerticalStrut(3));
			gameP.add(pctPanels[i]);
			gameP.add(Box.createVerticalGlue());
			gameP.setPreferredSize(new Dimension(300, 105));
			scoresPs[i] = GUIHelper.jpVerBoxLayout();
			scoresPs[i].setPreferredSize(new Dimension(60, 45));
			scoresPs[i].setBackground(bg);
			JPanel gamescoreP = GUIHelper.jpHorBoxLayout(bg);
			gamescoreP.add(Box.createHorizontalStrut(5));
			gamescoreP.add(gameP);
			gamescoreP.add(Box.createHorizontalGlue());
			gamescoreP.add(scoresPs[i]);
			gamescoreP.add(Box.createHorizontalStrut(10));
			gamescoreP.setBorder(BorderFactory.createEtchedBorder());
			gamesP.add(gamescoreP);
			gamesP.add(Box.createVerticalGlue());
		}
		// Instantiate scores array and set default rows
		scores = new int[c.getNumGames()][2];
		finished = new boolean[c.getNumGames()];
		statuses = new int[c.getNumGames()];
		pcts = new double[c.getNumGames()][N_BOMBEN_RES][2];
		bombenPctPanels = new BombenPctPanel[c.getNumGames()];
		bestrowscore = 0;
		rowscores = null;
		numrows = 0;
		pctAll = -1.0;
		pctAlive = -1.0;
		// Must come after all per-game arrays are allocated, because calcAvgPct writes pcts and
		// bombenPctPanels and refreshPanel reads scores and statuses.
		setRows(rows);
		mainP.add(gamesP, BorderLayout.CENTER);
		mainP.add(summaryP, BorderLayout.SOUTH);
	}

	/**
	 * Lists rows grouped by distance from the best score: alive rows (bold) at a distance, then
	 * dead rows (italic) at the same distance, then a separator before the next distance. The
	 * outer loop stops once every row is printed, which works because bestrowscore is the minimum
	 * of rowscores. For example, with best 2, score-2 alive rows come first, then score-2 dead
	 * rows, then score-3 rows.
	 */
	private void displayBestRows() {
		infoP.removeAll();
		infoP.setLayout(new GridLayout(0, 1));
		JScrollPane jsp = new JScrollPane();
		JPanel innerInfoP = new JPanel();

		innerInfoP.setLayout(new GridLayout(0, 1));
		innerInfoP.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		int numRows = 0;
		int diff = 0;
		boolean nowAlive = true;
		while (numRows < rows.length) {
			for (int i = 0; i < rows.length; i++) {
				if (rowscores[i] - bestrowscore == diff && alive[i] == nowAlive) {
					// we have the line to print out
					String s = "  (";
					for (int j = 0; j < c.getNumGames(); j++) {
						s += rows[i][j][0] + " - " + rows[i][j][1] + ", ";
					}
					// Drops the trailing ", " left by the last game.
					s = s.substring(0, s.length() - 2);
					s += ") -- score " + rowscores[i];
					if (payrows[i] > 0) {
						s += "  -  value  " + payrows[i];
					}
					JLabel jb = new JLabel(s);
					if (alive[i]) {
						jb.setFont(GUIConst.F_SSBOLD12);
					} else {
						jb.setFont(GUIConst.F_SSITALIC12);
					}
					innerInfoP.add(jb);
					numRows++;
				}

			}
			if (nowAlive) {
				nowAlive = false;
			} else {
				// The separator is added after each distance even when no row had that score.
				diff++;
				nowAlive = true;
				innerInfoP.add(new JLabel("-------------------------"));
			}
		}

		jsp.setViewportView(innerInfoP);
		infoP.setBorder(GUIHelper.titledBorder("Best rows (Best score " + bestrowscore + ")"));
		infoP.add(jsp);
		infoP.revalidate();
	}

	// Shows number of rows with various scores
	private void displaySummary() {
		summaryP.removeAll();
		// Six grid cells: the best-score label plus one line for each of the five scores from the
		// best upward.
		summaryP.setLayout(new GridLayout(6, 1));
		summaryP.setPreferredSize(new Dimension(200, 150));
		summaryP.setBorder(GUIHelper.titledBorder("Row score summary"));
		// score summaries
		if (numrows > 0) {
			JLabel br = new JLabel("Best row score: " + bestrowscore);
			summaryP.add(br);
			for (int i = bestrowscore; i < bestrowscore + 5; i++) {
				int xAlive = 0, x = 0;
				for (int j = 0; j < rowscores.length; j++) {
					if (rowscores[j] == i) {
						x++;
					}
					if (rowscores[j] == i && alive[j]) {
						xAlive++;
					}
				}
				if (i > 0) {
					// The alive count comes first and the count of all rows with that score is in
					// parentheses; for score 0 only the alive count is shown.
					br = new JLabel("Number of rows with score " + i + ": " + xAlive + " (" + x + ")");
				} else {
					br = new JLabel("Number of rows with score " + i + ": " + xAlive);
				}
				summaryP.add(br);
			}
		}
		summaryP.revalidate();
		summaryP.repaint();
	}

	// The coupon stat panel
	private void displayStats() {
		statP.removeAll();
		statP.setPreferredSize(new Dimension(330, 400));
		statP.setBorder(new LoweredBorder());
		JLabel nr = new JLabel("Number of rows: " + numrows);
		// Percentages appear only when not negative; once calcPct has run they are at least 0.0.
		if (pctAll >= 0) {
			nr.setText(nr.getText() + "  (" + RowDisplay.givenPrec(pctAll, 1) + "%)");
		}
		statP.add(nr);
		nr = new JLabel("Number of alive rows: " + numAlive);
		if (pctAlive >= 0.0) {
			nr.setText(nr.getText() + "  (" + RowDisplay.givenPrec(pctAlive, 1) + "%)");
		}
		statP.add(nr);
		if (fileData != null) {
			// Builds the current result key in the same format as the fileData keys, so the payout
			// for the row that matches the live scores can be looked up.
			String corrScore = "";
			for (int i = 0; i < scores.length; i++) {
				corrScore = corrScore + scores[i][0] + scores[i][1];
			}
			Integer win = fileData.get(corrScore);
			if (win != null) {
				JLabel lwin = new JLabel("Payout on current row:   " + win + " kr");
				statP.add(Box.createVerticalStrut(5));
				statP.add(lwin);
			}
		}
		statP.add(Box.createVerticalStrut(10));
		// Progress bar
		statP.add(updatePR);
		updatePR.setAlignmentX(JProgressBar.LEFT_ALIGNMENT);
		statP.add(Box.createVerticalStrut(10));
		if (numrows > 0) {
			statP.add(Box.createVerticalStrut(20));
			// Fetches coupon information only while the stat panel still reports no rows.
			if (cstatP.getNrRows() <= 0) {
				this.fetchCouponInfo();
			}
			statP.add(cstatP);
			statP.add(Box.createVerticalGlue());
			statP.add(infoP);
			infoP.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		}
		statP.revalidate();
		statP.repaint();
	}

	private void displayAvgPcts() {
		for (int i = 0; i < pctPanels.length; i++) {
			if (bombenPctPanels[i] != null) {
				// Marks the current score on each game's percentage panel; the panels themselves
				// are recreated by calcAvgPct.
				bombenPctPanels[i].setMarks(scores[i][0], scores[i][1]);
				pctPanels[i].removeAll();
				pctPanels[i].add(bombenPctPanels[i]);
				pctPanels[i].revalidate();
			}
		}
	}

	private void displayScores() {
		if (scores != null) {
			for (int i = 0; i < scores.length; i++) {
				scoresPs[i].removeAll();
				// The result panel is rebuilt on every refresh, so listeners are attached to the
				// new text field each time. The popup commands "finished-i" and "notFinished-i"
				// and the name "Game-i" carry the game index that actionPerformed and mouseClicked
				// parse back out.
				GameResultPanel grp = new GameResultPanel(scores[i], statuses[i], c.getGames().elementAt(i).getAtTime(),
						70, 40, this.scoreHasChanged(i));
				JTextField score = grp.getJT();
				JPopupMenu popup = new JPopupMenu();
				JMenuItem menuItem = new JMenuItem("Game finished");
				menuItem.setActionCommand("finished-" + i);
				menuItem.addActionListener(this);
				popup.add(menuItem);
				menuItem = new JMenuItem("Game not finished");
				menuItem.setActionCommand("notFinished-" + i);
				menuItem.addActionListener(this);
				popup.add(menuItem);
				score.addMouseListener(new PopupListener(popup));
				score.setName("Game-" + i);
				score.addMouseListener(this);
				score.addFocusListener(this);
				scoresPs[i].add(Box.createVerticalGlue());
				// Glue, result panel, glue: mouseClicked depends on the result panel being child
				// 1.
				scoresPs[i].add(grp);
				scoresPs[i].add(Box.createVerticalGlue());
			}
		}
		mainP.revalidate();
		mainP.repaint();
	}

	// Assume the caller has checked that there are rows in the file
	public void setRows(int[][][] theRows) {
		// Resetting payrows to zeros also makes the next update re-read the data file. The alive
		// flags are filled by calculateRowscores inside refreshPanel.
		rows = theRows;
		numrows = rows.length;
		payrows = new int[numrows];
		bestrowscore = 0;
		rowscores = new int[numrows];
		alive = new boolean[numrows];
		// No need to fetch alive because we always calculate rowscore first
		calcAvgPct();
		refreshPanel();
	}

	private void calculateRowscores() {
		// Acts as a sentinel above any real score; with no rows it stays at 1000.
		bestrowscore = 1000;
		// calculate rowscore for each row, also mark if dead or alive
		numAlive = 0;
		if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				rowscores[i] = 0;
				alive[i] = true;
				for (int j = 0; j < scores.length; j++) {
					int diff = 0;
					// Only consider differences if the game isn't postponed (status 20)
					if (statuses[j] == 20) {
						diff = 0;
					} else {
						// The row score is the sum of absolute goal differences. For example, a
						// guess of 2-1 against a live 1-1 adds 1.
						diff = Math.abs(scores[j][0] - rows[i][j][0]) + Math.abs(scores[j][1] - rows[i][j][1]);
					}
					rowscores[i] += diff;
					// A finished game with any difference kills the row.
					if ((diff > 0) && (finished[j])) {
						alive[i] = false;
					}
					// Goals never decrease, so a live score above the guess kills the row even
					// while the game is running. For example, a live 3-1 against a guess of 2-1
					// makes the row dead.
					if (scores[j][0] > rows[i][j][0] || scores[j][1] > rows[i][j][1]) {
						alive[i] = false;
					}
				}
				if (alive[i]) {
					numAlive++;
				}
				if (rowscores[i] < bestrowscore) {
					bestrowscore = rowscores[i];
				}
			}
		}
	}

	private void calcAvgPct() {
		// count how often each goal count occurs for each team in each game
		int[][][] numSigns = new int[c.getNumGames()][N_BOMBEN_RES][2];
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < c.getNumGames(); j++) {
				numSigns[j][rows[i][j][0]][0]++;
				numSigns[j][rows[i][j][1]][1]++;
			}
		}
		// now we know how many of each value there are in each game, so print
		// them
		for (int i = 0; i < c.getNumGames(); i++) {
			Color bg = GUIConst.getBg1C();
			if (i % 2 != 0) {
				bg = GUIConst.getBg2C();
			}
			for (int j = 0; j < N_BOMBEN_RES; j++) {
				// Shares of all rows, not of alive rows. For example, with 4 rows of which 3 give
				// the home team 1 goal, pcts[i][1][0] is 75.0. An empty rows array would give NaN
				// here.
				pcts[i][j][0] = (double) numSigns[i][j][0] / (double) rows.length * 100.0;
				pcts[i][j][1] = (double) numSigns[i][j][1] / (double) rows.length * 100.0;
			}
			// Created with marks 0-0; displayAvgPcts sets the real marks later.
			bombenPctPanels[i] = new BombenPctPanel(pcts[i], 0, 0, bg);

		}
	}

	// Fetch results in the background unless an update is already running
	public void updateResults() {
		// webRes is non-null while a fetch runs and is cleared in propertyChange, so a second
		// click during a fetch does nothing.
		if (webRes == null) {
			updatePR.setVisible(true);
			updatePR.setIndeterminate(true);
			topP.revalidate();
			couponScore = new CouponScore(c);
			webRes = new WebResult(couponScore, sgui.getConf().getAliasFile());
			webRes.addPropertyChangeListener(this);
			webRes.execute();
		}
	}

	@Override
	protected void refreshPanel() {
		this.calculateRowscores();
		this.calcPct();
		displayScores();
		displayStats();
		displaySummary();
		displayBestRows();
		displayAvgPcts();
	}

	private File findDataFile() {
		File dir = new File(sgui.getFileDir());
		if (!dir.isDirectory()) {
			return null;
		}
		String round = "" + c.getSVSRound();
		// Returns the first listed file whose name contains the round number anywhere; listFiles
		// gives no order, so with several matches any one may be chosen.
		for (File f : dir.listFiles()) {
			if (f.getName().contains(round)) {
				return f;
			}
		}
		return null;
	}

	private void fetchNewDataFile() {
		File dir = new File(sgui.getFileDir());
		String dest = dir.getAbsolutePath() + "/" + "pc_p7_d" + c.getSVSRound() + ".zip";
		String src = "https://svenskaspel.se/cas/getfile.aspx?file=playedcombinations&productid=7&drawid="
				+ c.getSVSRound();
		// The label passed in is a new one that is never shown.
		HttpFileReader hread = new HttpFileReader(src, dest, new JLabel());
		hread.execute();
		try {
			// get() waits on the calling thread until the download ends. Any failure clears both
			// flags, so the next update tries again.
			hread.get();
			hasBetStat = true;
		} catch (Exception e) {
			hasBetStat = false;
			hasFinalBetStat = false;
		}
	}

	/**
	 * Sums, over the given rows, the product of each game's probability for the guessed result.
	 * For example, probabilities 0.2 and 0.1 give 0.02, shown as 2.0%. pctAlive sums the same
	 * products over alive rows only.
	 */
	private void calcPct() {
		pctAll = 0.0;
		pctAlive = 0.0;
		// Returns with both sums at 0.0 when either of these two entries is not positive.
		if (valScores[0][1][1] <= 0.0 || valScores[1][1][1] <= 0.0) {
			return;
		}
		double pct;
		for (int i = 0; i < rows.length; i++) {
			pct = 1.0;
			for (int j = 0; j < c.getNumGames(); j++) {
				pct *= valScores[j][rows[i][j][0]][rows[i][j][1]];
			}
			pctAll += pct;
			if (alive[i]) {
				pctAlive += pct;
			}
		}
		pctAlive *= 100.0;
		pctAll *= 100.0;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("update")) {
			// update info from net
			this.updateResults();
			System.out.println("Before: " + hasFinalBetStat);
			if (!hasBetStat) {
				// use a local data file if the final stat is known
				File dataFile = null;
				// A local file is reused only after an earlier update found the data closed;
				// otherwise a fresh copy is downloaded.
				if (hasFinalBetStat) {
					dataFile = findDataFile();
					if (dataFile != null) {
						bdf = new BombenDataFile(dataFile);
						if (!bdf.isReadOk()) {
							dataFile = null;
						}
					} 
				}
				if (dataFile == null) {
					fetchNewDataFile();
					if (hasBetStat) {
						dataFile = findDataFile();
						bdf = new BombenDataFile(dataFile);
						if (bdf.isReadOk()) {
							if (bdf.isClosed()) {
								hasFinalBetStat = true;
							}
							hasBetStat = true;
						} else {
							hasBetStat = false;
						}
					}
				} else {
					hasBetStat = true;
				}
			}
			System.out.println("After: " + hasFinalBetStat);
			if (hasBetStat) {
				// check if it has already been read
				if (payrows[0] != 0) {
					// no need to read again
				} else {
					// read file
					String[] rws = FileOPs.readFileRows(bdf.getBDFReader());
					// transform to hashMap
					fileData = new HashMap<String, Integer>();
					// Starts at 1 to skip the first line. Each line is "odds;row": the row keeps
					// only its digits, and the payout is the odds divided by 100 and rounded, so
					// "12345" gives 123. Lines with an unparsable or non-positive payout are not
					// stored.
					for (int i = 1; i < rws.length; i++) {
						String odds = rws[i].split(";")[0];
						String row = rws[i].split(";")[1].replaceAll("[^0-9]", "");
						int pay = -1;
						try {
							pay = (int) Math.round(Double.parseDouble(odds) / 100);
						} catch (NumberFormatException e) {

						}
						if (pay > 0) {
							fileData.put(row, pay);
						}
					}
					// now for the rows
					for (int i = 0; i < rows.length; i++) {
						String s = "";
						for (int j = 0; j < rows[i].length; j++) {
							// Builds the same key as the file rows, so each coupon row finds its
							// payout or gets 0.
							s += rows[i][j][0] + "" + rows[i][j][1];
						}
						Integer pay;
						if ((pay = fileData.get(s)) == null) {
							pay = 0;
						}
						if (pay == 0) {
							System.out.println("Row s: '" + s + "' is not played!!!");
						}
						payrows[i] = pay;
					}
					displayBestRows();
				}
			}
		}
		if (ae.getActionCommand().startsWith("notFinished")) {
			// set result and game statuses of the game
			int game = Integer.parseInt(ae.getActionCommand().split("-")[1]);
			// Status 2 is not one of the finished statuses used in propertyChange.
			statuses[game] = 2;
			finished[game] = false;
			refreshPanel();
		}
		if (ae.getActionCommand().startsWith("finished")) {
			// set result and game statuses of the game
			int game = Integer.parseInt(ae.getActionCommand().split("-")[1]);
			// Status 10 is also the first finished status set by propertyChange, so a manual
			// finish matches a fetched one.
			statuses[game] = 10;
			finished[game] = true;
			refreshPanel();
		}
		if (ae.getActionCommand().equals("autoUpdate")) {
			if (jcBox.isSelected()) {
				autoUpdate = new AutoUpdate(this);
				autoUpdate.execute();
			} else {
				// Cancels the worker made when the box was last checked.
				autoUpdate.cancel(true);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		String s = ((Component) event.getSource()).getName();
		// The component name is "Game-i", so the part after the dash is the game index.
		int x = Integer.parseInt(s.split("-")[1]);
		// Component 1 is the result panel, placed between two glues
		JTextField jtf = ((GameResultPanel) scoresPs[x].getComponent(1)).getJT();
		jtf.setEditable(true);
		// Clears the result field and makes it editable so a new score can be typed in.
		jtf.setText("");
		jtf.setCaretPosition(0);
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		// Acts only when the worker has finished.
		if (((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
			try {
				webRes.get();
				int[][] tmpScores = couponScore.getScores();
				int[] tmpStatuses = couponScore.getStatuses();
				// set oldResult
				oldScores = new int[scores.length][];
				for (int i = 0; i < scores.length; i++) {
					oldScores[i] = scores[i].clone();
				}
				oldStatuses = statuses.clone();
				for (int i = 0; i < tmpScores.length; i++) {
					// A negative value leaves that game's score, status and finished flag
					// unchanged.
					if (tmpScores[i][0] >= 0 && tmpScores[i][1] >= 0) {
						scores[i][0] = tmpScores[i][0];
						scores[i][1] = tmpScores[i][1];
						statuses[i] = tmpStatuses[i];
						// statuses 10, 30 and 31 mean the game is finished
						if (statuses[i] == 10
								|| statuses[i] == 30
								|| statuses[i] == 31) {
							finished[i] = true;
						} else {
							finished[i] = false;
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			if (scores != null) {
				refreshPanel();
			}
			updatePR.setVisible(false);
			// Reached even after an exception, so updateResults can start a new fetch.
			webRes = null;
		}

	}

}
