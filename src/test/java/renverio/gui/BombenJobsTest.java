/*
 * Each test starts with the main window on a temporary folder and three files written into its
 * folders: a two-game Bomben coupon, a filter file with two named filters, and a
 * played-combinations zip for draw 4711. The setup then chooses that coupon in SelectCouponDialog
 * and waits for the first tab. The tests then drive BombenPanel's fields and buttons, the reduce
 * and filter dialogs, save files and the BombenScorePanel. Every button that may open a modal
 * dialog is pressed with invokeLater through click, so the next step must wait for that window,
 * chooser or option pane before it acts. fields and shown do not switch threads and are called
 * only inside edt or waitFor.
 */
package renverio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static renverio.gui.GuiDriver.edt;
import static renverio.gui.GuiDriver.find;
import static renverio.gui.GuiDriver.texts;
import static renverio.gui.GuiDriver.waitFor;
import static renverio.gui.GuiDriver.waitWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverio.gui.dialog.BombenFilterDialog;
import renverio.gui.dialog.BombenReduceDialog;
import renverio.gui.dialog.BombenReduceDialogSetup;
import renverio.gui.dialog.BombenShowOddsDialog;
import renverio.gui.dialog.RowFilterDialog;
import renverio.gui.dialog.SelectCouponDialog;
import renverio.gui.dialog.SelectSavedSessionDialog;
import renverio.gui.panel.BombenPanel;
import renverio.gui.panel.BombenRowDisplay;
import renverio.gui.panel.BombenScorePanel;
import renverio.savefile.BombenSaveFile;

/**
 * Bomben jobs from Renverio's start: edit a coupon, reduce a system and
 * save its rows, follow a saved system.
 */
public class BombenJobsTest {

	/**
	 * openWindow puts the settings and the coupon, save and data folders in this root, so the
	 * files written in setUp are the ones the window reads.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private RenverioGUI sgui;
	private File saveDir;

	@Before
	public void setUp() throws Exception {
		sgui = GuiDriver.openWindow(tmp);
		saveDir = new File(sgui.getSaveDir());
		File data = new File(sgui.getFileDir());
		// The header and the game lines are split by $; the two games become game 0 and game 1 in
		// the panels.
		Files.write(new File(sgui.getCouponDir(), "bomben").toPath(), ("Bomben$12.12.2026$30-4711$30.4711\n"
				+ "AIK $ Hammarby $ 2026-12-12 15:00 $ Fotboll Allsvenskan\n"
				+ "Malmö FF $ IFK Göteborg $ 2026-12-12 17:30 $ Fotboll Allsvenskan\n").getBytes(StandardCharsets.UTF_8));
		// Each line is a filter name followed by three low-high ranges; Low differs from Wide only
		// in its last range, 0-1.
		Files.write(new File(sgui.getConf().getBombenFilterFile()).toPath(), "Wide;0-4;0-4;0-4\nLow;0-4;0-4;0-1\n".getBytes());
		// 100 rows played, pot 60 kr: 2-0,0-0 once, 0-0,0-0 49 times, 1-1,1-1 30 and 1-0,0-1 20 times
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(data, "pc_p7_d4711.zip")));
		zos.putNextEntry(new ZipEntry("pc_p7_d4711.txt"));
		// Each line is an odds value, then the four goals; odds times the number of plays is
		// always 6000, which is 100 times the 60 kr pot, e.g. 6000 / 49 ≈ 122.45 for 0-0,0-0.
		zos.write(("productId=7;drawId=4711;time=2026-12-12 14:00:00;closed=False;sales=100;combinations=4\n"
				+ "6000;2,0,0,0\n122.45;0,0,0,0\n200;1,1,1,1\n300;1,0,0,1\n").getBytes());
		zos.close();

		// selectCoupon shows a modal dialog, so it runs later on the event thread and the test
		// waits for the window.
		SwingUtilities.invokeLater(() -> sgui.selectCoupon(false));
		SelectCouponDialog scd = waitWindow(SelectCouponDialog.class);
		edt(() -> {
			find(scd, JComboBox.class).get(0).setSelectedIndex(1);
			return null;
		});
		click(scd, "Use selected coupon", 0);
		// One tab means the chosen coupon has opened.
		waitFor(() -> tabs().getTabCount() == 1);
	}

	@After
	public void tearDown() throws Exception {
		GuiDriver.closeAll();
	}

	@Test
	public void editCouponCopyBetStatShowOdds() throws Exception {
		BombenPanel bp = sgui.getBombenPanel();
		// This fills game 0's bet statistics and valuation, and only game 1's bet statistics.
		typeGoals(new double[] { 30, 50, 20 }, new double[] { 60, 40 });
		click(bp, "--->", 1);
		click(bp, "<---", 1);
		// After the second pair of arrow buttons, game 1's valuation equals its typed bet
		// statistics: home goal 1 = 50, away goal 0 = 60.
		waitFor(() -> bp.getValHome()[1][1] == 50.0 && bp.getValAway()[1][0] == 60.0);
		assertEquals(30.0, bp.getValHome()[0][0], 0);
		// Fields 44 to 47 are game 1, goal 0 (44 * 1 + 4 * 0), in the column order valuation home,
		// bet home, bet away, valuation away.
		assertEquals("[30.0, 30.0, 60.0, 60.0]", edt(() -> fields(bp).subList(44, 48)).toString());

		// The odds are indexed by game, home goals and away goals; only 2-1 in game 1 is non-zero,
		// so that is the score the odds dialog shows.
		double[][][] odds = new double[2][11][11];
		odds[1][2][1] = 7.5;
		edt(() -> {
			bp.setValuation(odds, bp.getValHome(), bp.getValAway());
			return null;
		});
		click(bp, "Show Odds", 1);
		BombenShowOddsDialog sod = waitWindow(BombenShowOddsDialog.class);
		List<String> shown = texts(sod);
		assertTrue(shown.toString(), shown.contains("Malmö FF   vs.   IFK Göteborg") && shown.contains("2 - 1"));
	}

	@Test
	public void savedGoalMaximaKeptWithoutBetStat() throws Exception {
		// The saved home maxima are {3, 1} and the away maxima {2, 4}, with all-zero statistics
		// and no rows.
		new BombenSaveFile(new File(saveDir, "B_261212_2P.rwsx"), sgui.getTheCoupon(), new int[] { 3, 1 },
				new int[] { 2, 4 }, new double[2][11], new double[2][11], null, null, new double[2][11][11], null)
				.writeToFile();
		GuiDriver.menu(sgui, "chooseCoupon");
		SelectCouponDialog scd = waitWindow(SelectCouponDialog.class);
		edt(() -> {
			find(scd, JComboBox.class).get(0).setSelectedIndex(1);
			return null;
		});
		click(scd, "Use selected coupon", 0);
		// Choosing the coupon again brings up the saved-session dialog, where "Use file" loads the
		// file written above.
		click(waitWindow(SelectSavedSessionDialog.class), "Use file", 0);
		BombenPanel bp = sgui.getBombenPanel();
		waitFor(() -> bp.getHomeMax()[0] == 3);
		// Update payback runs with no bet statistics, and the loaded maxima must still be as
		// saved.
		click(bp, "Update payback", 0);
		assertEquals("[3, 1] [2, 4]", edt(() -> Arrays.toString(bp.getHomeMax()) + " " + Arrays.toString(bp.getAwayMax())));
	}

	@Test
	public void reduceWithPredefinedFilterAndSaveRows() throws Exception {
		typeGoals(new double[] { 50, 50 }, new double[] { 50, 50 });
		click(sgui.getBombenPanel(), "<---", 1);
		click(sgui.getBombenPanel(), "--->", 1);
		click(sgui.getBombenPanel(), "Calculate row values", 0);
		BombenReduceDialogSetup setup = waitWindow(BombenReduceDialogSetup.class);
		// The setup dialog reports the sales and the time from the zip's header line.
		assertTrue(texts(setup).contains("100 rows played at 12/12 14:00:00"));
		click(setup, "Use predefined filter", 0);
		BombenFilterDialog bfd = waitWindow(BombenFilterDialog.class);
		edt(() -> {
			find(bfd, JComboBox.class).get(0).setSelectedIndex(0);
			find(bfd, JTextField.class).get(5).setText("1"); // "Wide" edited to "Low": at most one 2
			return null;
		});
		click(bfd, "Use filter", 0);
		// low and high fields per goal count after the 11 others: highs 4, 4, 1, 0...
		waitFor(() -> fields(setup).subList(11, 19).toString().equals("[0, 4, 0, 4, 0, 1, 0, 0]"));
		click(setup, "Reduce system", 0);

		// goals 0-2 on each side: 81 rows, at most one 2 -> 48, the 13 unplayed without a 2 worth playing
		BombenReduceDialog rd = waitWindow(BombenReduceDialog.class);
		List<String> stats = texts(rd);
		// 81 is 3^4 for goals 0-2 on four sides; the rows with at most one 2 number 2^4 + 4 * 2^3
		// = 16 + 32 = 48.
		assertTrue(stats.toString(), stats.contains("48") && stats.contains("13"));
		click(rd, "Sort on safe EW (rows+1)", 0);
		edt(() -> {
			find(rd, JTextField.class).get(0).setText("0");
			return null;
		});
		click(rd, "Add Filter", 0);
		RowFilterDialog rfd = waitWindow(RowFilterDialog.class);
		// The filter from the "1" button leaves only 10 rows, and the warning is closed with OK.
		click(rfd, "1", 0);
		click(rfd, "Add Filter", 0);
		answer(null); // "Filter is too restrictive! Only 10 rows found!"
		BombenRowDisplay rowsP = find(rd, BombenRowDisplay.class).get(0);
		// Each row shows one "d - d" label per game, so n rows give 2n labels; the loop ends with
		// three rows shown.
		for (int n : new int[] { 2, 3 }) {
			edt(() -> {
				find(rd, JTextField.class).get(2).setText("" + n);
				return null;
			});
			click(rd, "Update", 0);
			waitFor(() -> find(rowsP, JLabel.class).stream().filter(l -> l.getText().matches("\\d - \\d")).count() == 2 * n);
		}

		// a folder that is not there: the rows are not saved, and the user is told
		click(rd, "Save rows", 0);
		// The folder "gone" does not exist; "2" is typed into the first option pane, and the next
		// pane is only acknowledged.
		approveChooser(new File(saveDir, "gone/mine.rwsx"));
		answer("2");
		answer(null);
		// Still one tab: the failed save opened no score panel.
		assertEquals(1, tabs().getTabCount());

		File f = new File(saveDir, "mine.rwsx");
		click(rd, "Save rows", 0);
		approveChooser(f);
		// A save that works opens a second tab holding a BombenScorePanel.
		waitFor(() -> tabs().getTabCount() == 2 && tabs().getComponentAt(1) instanceof BombenScorePanel);
		BombenSaveFile saved = new BombenSaveFile(f);
		assertEquals(2, saved.getCoupon().getBombenNr());
		// Three rows, the count left by the last pass of the Update loop.
		assertEquals(3, saved.getNumRows());
		// best safe EW: unplayed rows with at most one goal per side, game 1 no home win
		for (int[][] row : saved.getRows())
			assertTrue(row[0][0] <= row[0][1] && Math.max(row[0][1], Math.max(row[1][0], row[1][1])) <= 1);
	}

	@Test
	public void savedRowsFollowEditedScoresAndPayouts() throws Exception {
		File f = new File(saveDir, "rows.rwsx");
		// Rows are indexed by row, game, then home and away goals.
		int[][][] rows = { { { 1, 0 }, { 0, 1 } }, { { 0, 0 }, { 2, 1 } }, { { 2, 0 }, { 0, 0 } } };
		// odds 16 on each score up to 3 goals: a row's chance about 1/256
		double[][][] odds = new double[2][11][11];
		// Odds of 16 for home goals 0-3 against away goals 0-3 in both games.
		for (double[][] game : odds)
			for (int h = 0; h < 4; h++)
				Arrays.fill(game[h], 0, 4, 16);
		new BombenSaveFile(f, sgui.getTheCoupon(), new int[] { 4, 4 }, new int[] { 4, 4 }, new double[2][11],
				new double[2][11], null, null, odds, rows).writeToFile();
		GuiDriver.menu(sgui, "openSaved");
		approveChooser(f);
		// The lambda gives null until the selected tab is a BombenScorePanel, so waitFor keeps
		// polling.
		BombenScorePanel sp = (BombenScorePanel) waitFor(() -> tabs().getSelectedComponent() instanceof BombenScorePanel
				? tabs().getSelectedComponent() : null);
		// payouts from the played-combinations file in the data folder (odds / 100)
		click(sp, "Update", 0);
		waitFor(() -> find(sp, JLabel.class).stream().anyMatch(l -> "Payout on current row:   1 kr".equals(l.getText())));
		assertTrue(texts(sp).toString(), texts(sp).contains("  (1 - 0, 0 - 1) -- score 2  -  value  3"));

		JTextField score = edt(() -> find(sp, JTextField.class).stream().filter(t -> "Game-0".equals(t.getName())).findFirst().get());
		edt(() -> {
			// Simulates a user edit of Game-0 by calling the panel's mouse and focus listeners
			// directly on the event thread.
			sp.mouseClicked(new MouseEvent(score, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			score.setText("2-0");
			sp.focusLost(new FocusEvent(score, FocusEvent.FOCUS_LOST));
			return null;
		});
		List<String> shown = texts(sp);
		// With a row chance of about 1/256, three rows are 3/256 ≈ 1.2% and the single row still
		// alive is 1/256 ≈ 0.4%.
		assertTrue(shown.toString(), shown.contains("Number of rows: 3  (1.2%)") && shown.contains("Number of alive rows: 1  (0.4%)"));
		assertTrue(shown.contains("Best row score: 0") && shown.contains("  (2 - 0, 0 - 0) -- score 0  -  value  60"));
		assertTrue(shown.contains("Payout on current row:   60 kr") && shown.contains("Number of rows with score 2: 0 (1)"));
	}

	// types bet statistics of goals 0.. for both sides of both games, and the same as valuation of game 1
	private void typeGoals(double[] home, double[] away) throws Exception {
		BombenPanel bp = sgui.getBombenPanel();
		edt(() -> {
			List<JTextField> fs = find(bp, JTextField.class);
			for (int g = 0; g < 2; g++)
				for (int j = 0; j < 11; j++) {
					// Each game has 44 fields, 11 goal counts of 4; goal counts past the given
					// arrays get 0.
					JTextField[] row = fs.subList(44 * g + 4 * j, 44 * g + 4 * j + 4).toArray(new JTextField[4]);
					row[1].setText("" + (j < home.length ? home[j] : 0));
					row[2].setText("" + (j < away.length ? away[j] : 0));
					if (g == 0) {
						row[0].setText(row[1].getText());
						row[3].setText(row[2].getText());
					}
				}
			// A focus-lost event on the first field makes the panel read the values that were just
			// typed.
			bp.focusLost(new FocusEvent(fs.get(0), FocusEvent.FOCUS_LOST));
			return null;
		});
	}

	private JTabbedPane tabs() {
		// The main window's content pane is its tabbed pane.
		return (JTabbedPane) sgui.getContentPane();
	}

	// presses the n:th button with this text, later on the event thread (it may open a modal dialog)
	private static void click(Container c, String text, int n) throws Exception {
		// skip(n) picks the n-th button with the text; waitFor polls until it exists.
		AbstractButton b = waitFor(() -> find(c, AbstractButton.class).stream()
				.filter(x -> text.equals(x.getText())).skip(n).findFirst().orElse(null));
		// doClick runs later, so a modal dialog it opens does not block the test thread.
		SwingUtilities.invokeLater(b::doClick);
	}

	private static void approveChooser(File f) throws Exception {
		JFileChooser jfc = waitFor(() -> shown(JFileChooser.class));
		SwingUtilities.invokeLater(() -> {
			jfc.setSelectedFile(f);
			jfc.approveSelection();
		});
	}

	// answers the option pane shown, typing the text if one is given
	private static void answer(String text) throws Exception {
		JOptionPane op = waitFor(() -> shown(JOptionPane.class));
		if (text != null)
			edt(() -> {
				find(op, JTextField.class).get(0).setText(text);
				return null;
			});
		click(op, "OK", 0);
		// Waits for the pane to close, so a following answer cannot find this same pane again.
		waitFor(() -> !op.isShowing());
	}

	// a component of the class in a visible window, or null
	private static <T extends Component> T shown(Class<T> cls) {
		// Returns the first match in the first visible window that contains one.
		for (Window w : Window.getWindows())
			if (w.isVisible() && !find(w, cls).isEmpty())
				return find(w, cls).get(0);
		return null;
	}

	// the texts of the text fields, on the event thread
	private static List<String> fields(Container c) {
		List<String> res = new ArrayList<String>();
		for (JTextField f : find(c, JTextField.class))
			res.add(f.getText());
		return res;
	}
}
