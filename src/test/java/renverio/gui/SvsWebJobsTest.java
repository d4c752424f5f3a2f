/*
 * Runs the web jobs from the main window against the StandIn server, started once per class, and
 * checks the coupon files written, coupon fields, bet statistics and result panels. Each test
 * opens a window on its own temporary folder and writes an alias file with one team mapping.
 * fetchCoupons downloads the coupon files straight off the event thread, and choose then picks one
 * through the selection dialog, so tests needing a coupon call fetchCoupons before choose. Buttons
 * start background work, so tests click through edt and poll labels with waitFor.
 */
package renverio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static renverio.gui.GuiDriver.button;
import static renverio.gui.GuiDriver.closeAll;
import static renverio.gui.GuiDriver.edt;
import static renverio.gui.GuiDriver.find;
import static renverio.gui.GuiDriver.openWindow;
import static renverio.gui.GuiDriver.waitFor;
import static renverio.gui.GuiDriver.waitWindow;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverio.data.Config;
import renverio.data.Coupon;
import renverio.data.FetchCoupons;
import renverio.data.SvSXML;
import renverio.gui.dialog.BombenReduceDialogSetup;
import renverio.gui.dialog.SelectCouponDialog;
import renverio.gui.panel.BombenScorePanel;
import renverio.gui.panel.ScorePanel;
import renverio.savefile.BombenSaveFile;
import renverio.savefile.RegularSaveFile;
import renverio.savefile.SaveFile;
import standin.StandIn;

/**
 * Renverio's Svenska Spel web jobs, from the main
 * window, against the web stand-in and its data in stubs/data/svenskaspel.
 */
public class SvsWebJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private RenverioGUI sgui;
	private File couponDir;

	@BeforeClass
	public static void startStandIn() {
		// Run in @BeforeClass so every test of the class shares one server.
		StandIn.startOnce();
	}

	@Before
	public void setUp() throws Exception {
		sgui = openWindow(tmp);
		couponDir = new File(sgui.getCouponDir());
		// Written after the window opens, at the path Config reports, before any coupon is read.
		Files.write(new File(new Config().getAliasFile()).toPath(), "Arsenal => Arsenal FC\n".getBytes("UTF-8"));
	}

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	/** "Get more coupons" writes the open Svenska Spel rounds, which can then be chosen. */
	@Test
	public void getMoreCouponsForSvenskaSpel() throws Exception {
		// main opens a window of its own with its selection dialog; the dialog's owner gives that
		// window, which is separate from sgui.
		RenverioGUI.main(new String[0]);
		SelectCouponDialog d = waitWindow(SelectCouponDialog.class);
		RenverioGUI g = (RenverioGUI) d.getOwner();
		// the event thread is free while the coupons download; they are read in when all are there
		assertEquals(0, (int) edt(() -> {
			// The click returns with the list still empty, so the download runs off the event
			// thread and nothing is read in early.
			button(d, "Get more coupons").doClick();
			return find(d, JComboBox.class).get(0).getItemCount();
		}));
		waitFor(() -> find(d, JComboBox.class).get(0).getItemCount() > 0);
		// One file per game type, named from the served rounds.
		assertTrue(Arrays.asList(couponDir.list()).containsAll(Arrays.asList("Bomben_2026-12-12-5123",
				"Europatipset_2026-12-16-1231", "Stryktipset_2026-12-12-4321", "Topptipset_2026-12-12-2345")));
		use(d, "Stryktipset");
		Coupon c = g.getTheCoupon();
		// Round, id, game count and first home team come from the served Stryktipset data.
		assertEquals(4321, c.getSVSRound());
		assertEquals(1, c.getSVSId());
		assertEquals(13, c.getNumGames());
		assertEquals("Liverpool", c.getGames().get(0).getTeamA());
	}

	/** Fetch bet statistics for Stryktipset, Europatipset and Topptipset into the coupon tab. */
	@Test
	public void fetchBetStatistics() throws Exception {
		fetchCoupons();
		String[] files = {"Stryktipset", "Europatipset", "Topptipset"};
		double[][] first = {{61, 23, 16}, {37, 30, 33}, {60, 23, 17}};
		int[] played = {1873450, 512399, 398770};
		for (int i = 0; i < files.length; i++) {
			choose(files[i].split("_")[0]);
			// Queued with invokeLater because the action opens the fetch dialog; the button waited
			// for below appears once the data is in.
			SwingUtilities.invokeLater(() -> sgui.getReducePanel().actionPerformed(
					new java.awt.event.ActionEvent(sgui, 0, "fetchBetStat")));
			Window d = waitWindow(renverio.gui.dialog.FetchBetStatDialog.class);
			waitFor(() -> button(d, "Use values") != null);
			edt(() -> {
				button(d, "Use values").doClick();
				return null;
			});
			double[][] bets = edt(() -> sgui.getReducePanel().getBetStatPct());
			assertEquals(files[i], first[i][0], bets[0][0], 0.01);
			assertEquals(files[i], first[i][2], bets[0][2], 0.01);
			// The played-rows count is set on the coupon from the fetched statistics too.
			assertEquals(files[i], played[i], sgui.getReducePanel().getCoupon().getPlayedRows());
		}
	}

	/** A saved Stryktipset system's results: update, every minute, best rows, pot sizes. */
	@Test
	public void followStryktipsetResults() throws Exception {
		Coupon c = SvSXML.getCoupon(1, 4320);
		int[] right = {0, 1, 2, 0, 0, 1, 2, 1, 0, 1, 0, 2, 2};
		int[] twelve = right.clone();
		// twelve differs from the result row in game 0 only, so once results arrive it scores 12
		// and right scores 13.
		twelve[0] = 2;
		double[][] pct = new double[13][];
		Arrays.fill(pct, new double[] {40, 30, 30});
		File f = new File(sgui.getSaveDir(), "STR_261205.rwsx");
		new RegularSaveFile(f, c, pct, pct, new int[][] {twelve, right}, null, null).writeToFile();
		edt(() -> {
			// SaveFile.mk reads the file back from disk and gives the panel for it.
			sgui.addScorePanel((RegularSaveFile) SaveFile.mk(f));
			return null;
		});
		ScorePanel sp = (ScorePanel) edt(() -> find(sgui, ScorePanel.class).get(0));
		edt(() -> {
			button(sp, "Update").doClick();
			return null;
		});
		waitFor(() -> label(sp, "Number of rows with score 13: 1") && label(sp, "Number of rows with score 12: 1"));
		waitFor(() -> label(sp, "2456789 rows played, pot-sizes: "));
		// The pot sizes appear as labels of their own, so the amount is checked apart from the
		// played-rows text.
		assertTrue(label(sp, "257961.00"));
		edt(() -> {
			button(sp, "Update every minute").doClick();
			return null;
		});
		// The private autoUpdate worker is read by reflection; the first click must start it and
		// the second must cancel it.
		Field au = renverio.gui.panel.AbstractScorePanel.class.getDeclaredField("autoUpdate");
		au.setAccessible(true);
		waitFor(() -> ((SwingWorker<?, ?>) au.get(sp)).getState() == SwingWorker.StateValue.STARTED);
		edt(() -> {
			button(sp, "Update every minute").doClick();
			return null;
		});
		assertTrue(((SwingWorker<?, ?>) au.get(sp)).isCancelled());
		// Queued because the best-rows dialog may hold the caller while shown.
		SwingUtilities.invokeLater(() -> button(sp, "Show best rows").doClick());
		Window best = waitWindow(renverio.gui.dialog.ShowBestRowsDialog.class);
		assertTrue(edt(() -> label(best, "Arsenal")));
	}

	/** Rows loaded after an update are scored on the results, and a Topptipset file brings its bet sizes. */
	@Test
	public void toppRowsLoadedAfterUpdate() throws Exception {
		Coupon c = SvSXML.getCoupon(70, 2340);
		int[] right = {0, 2, 1, 0, 1, 0, 2, 0};
		int[] seven = right.clone();
		// seven differs from the result row in game 0 only, so it scores 7 where right scores 8.
		seven[0] = 1;
		double[][] pct = new double[8][];
		Arrays.fill(pct, new double[] {40, 30, 30});
		File f = new File(sgui.getSaveDir(), "T_261128.rwsx");
		new RegularSaveFile(f, c, pct, pct, new int[][] {right}, new int[] {5}, null).writeToFile();
		File more = new File(sgui.getSaveDir(), "T_261128_more.rwsx");
		// After loading this file the panel shows 3 rows, not 4, and a total of 1 + 2 + 1 = 4 kr,
		// so its rows and sizes take the place of the first file's row and its 5.
		new RegularSaveFile(more, c, pct, pct, new int[][] {seven, right, seven}, new int[] {1, 2, 1}, null).writeToFile();
		edt(() -> {
			sgui.addScorePanel((RegularSaveFile) SaveFile.mk(f));
			return null;
		});
		ScorePanel sp = (ScorePanel) edt(() -> find(sgui, ScorePanel.class).get(0));
		GuiDriver.click(sp, "Update");
		// Before the load, the single row of the first file is the right one.
		waitFor(() -> label(sp, "Number of rows with score 8: 1"));
		GuiDriver.click(sp, "Load rows");
		GuiDriver.approveChooser(more);
		waitFor(() -> label(sp, "Number of rows: 3"));
		assertTrue(edt(() -> label(sp, "Number of rows with score 7: 2")));
		assertTrue(edt(() -> label(sp, "Total bet: 4 kr")));
		GuiDriver.click(sp, "Show best rows");
		waitWindow(renverio.gui.dialog.ShowBestRowsDialog.class);
	}

	/** Bomben bet statistics from the played-combinations file. */
	@Test
	public void fetchBombenBetStatistics() throws Exception {
		fetchCoupons();
		choose("Bomben");
		SwingUtilities.invokeLater(() -> sgui.getBombenPanel().actionPerformed(
				new java.awt.event.ActionEvent(sgui, 0, "fetchBetStat")));
		Window d = waitWindow(renverio.gui.dialog.BombenFetchBetStatDialog.class);
		waitFor(() -> button(d, "Use values") != null);
		edt(() -> {
			button(d, "Use values").doClick();
			return null;
		});
		double[][][] bets = sgui.getBombenPanel().getScoreBetData();
		// game 1, two home goals: played 4+9+11+14 of 65 times
		assertEquals(100.0 * 38 / 65, bets[0][2][0], 0.01);
		// The downloaded played-combinations archive is kept in the file folder.
		assertTrue(new File(sgui.getFileDir(), "pc_p7_d5123.zip").isFile());
	}

	/** "Fetch new data" in the Bomben reduction setup downloads the played combinations. */
	@Test
	public void bombenReduceFetchNewData() throws Exception {
		fetchCoupons();
		choose("Bomben");
		SwingUtilities.invokeLater(() -> sgui.getBombenPanel().actionPerformed(
				new java.awt.event.ActionEvent(sgui, 0, "Calc")));
		BombenReduceDialogSetup d = waitWindow(BombenReduceDialogSetup.class);
		// Before the fetch the setup finds no matching played-combinations file; afterwards it
		// reports the 65 rows.
		assertTrue(edt(() -> label(d, "No file matching coupon found!")));
		edt(() -> {
			button(d, "Fetch new data").doClick();
			return null;
		});
		waitFor(() -> label(d, "65 rows played at "));
	}

	/** A saved Bomben system's results, with the payout from the played-combinations file. */
	@Test
	public void followBombenResults() throws Exception {
		Coupon c = SvSXML.getCoupon(30, 5122);
		File f = new File(sgui.getSaveDir(), "B_261205_2P.rwsx");
		int[] max = {4, 4};
		double[][] v = new double[2][11];
		double[][][] scores = new double[2][11][11];
		for (double[][] g : scores)
			for (double[] h : g)
				Arrays.fill(h, 1.0 / 121);
		new BombenSaveFile(f, c, max, max, v, v, v, v, scores,
				new int[][][] {{{2, 1}, {0, 2}}, {{1, 1}, {1, 1}}}).writeToFile();
		edt(() -> {
			sgui.addBombenScorePanel((BombenSaveFile) SaveFile.mk(f));
			return null;
		});
		BombenScorePanel sp = edt(() -> find(sgui, BombenScorePanel.class).get(0));
		edt(() -> {
			button(sp, "Update").doClick();
			return null;
		});
		waitFor(() -> label(sp, "Payout on current row:   84 kr"));
		assertTrue(label(sp, "(2 - 1, 0 - 2) -- score 0  -  value  84"));

		// a score typed over is marked as changed when the next update brings the fetched one back
		edt(() -> {
			JTextField score = game0(sp);
			// The click, new text and focusLost follow how a user types over a score; the Update
			// that follows brings back the fetched one.
			sp.mouseClicked(new MouseEvent(score, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			score.setText("0-0");
			sp.focusLost(new FocusEvent(score, FocusEvent.FOCUS_LOST));
			button(sp, "Update").doClick();
			return null;
		});
		waitFor(() -> game0(sp).getText().equals("2 - 1"));
		// Blue marks the field whose typed score was replaced by the fetched one.
		assertEquals(Color.blue, edt(() -> game0(sp).getForeground()));
	}

	private void fetchCoupons() throws Exception {
		FetchCoupons fc = new FetchCoupons(couponDir);
		fc.execute();
		// get waits until the worker has finished and passes on its failure, so the coupon files
		// exist before choose runs.
		fc.get();
	}

	/** Chooses the first coupon of a type in the coupon selection dialog. */
	private void choose(String type) throws Exception {
		// Queued because the selection dialog may hold the caller until it closes.
		SwingUtilities.invokeLater(() -> sgui.selectCoupon(true));
		use(waitWindow(SelectCouponDialog.class), type);
	}

	private static void use(SelectCouponDialog d, String type) throws Exception {
		edt(() -> {
			find(d, JComboBox.class).get(0).setSelectedItem(type);
			// First the game type, then the first coupon listed for that type.
			find(d, JComboBox.class).get(1).setSelectedIndex(0);
			button(d, "Use selected coupon").doClick();
			return null;
		});
		waitFor(() -> !d.isShowing());
	}

	// the score field of the first game (call on the event thread)
	private static JTextField game0(Container c) {
		// get throws if no field carries the name Game-0.
		return find(c, JTextField.class).stream().filter(t -> "Game-0".equals(t.getName())).findFirst().get();
	}

	// whether a label inside c holds the text (call on the event thread)
	private static boolean label(Container c, String text) {
		// Matches on contains, so a label holding more text still counts; labels with no text are
		// skipped.
		return find(c, JLabel.class).stream().anyMatch(l -> l.getText() != null && l.getText().contains(text));
	}
}
