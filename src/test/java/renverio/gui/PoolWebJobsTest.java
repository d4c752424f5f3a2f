package renverio.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static renverio.gui.GuiDriver.approveChooser;
import static renverio.gui.GuiDriver.click;
import static renverio.gui.GuiDriver.closeAll;
import static renverio.gui.GuiDriver.edt;
import static renverio.gui.GuiDriver.find;
import static renverio.gui.GuiDriver.menu;
import static renverio.gui.GuiDriver.openWindow;
import static renverio.gui.GuiDriver.texts;
import static renverio.gui.GuiDriver.waitFor;
import static renverio.gui.GuiDriver.waitWindow;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverio.data.Coupon;
import renverio.data.SvSXML;
import renverio.data.WebCouponInfo;
import renverio.data.WebGetCoupons;
import renverio.gui.dialog.FetchBetStatDialog;
import renverio.gui.dialog.SelectCouponDialog;
import renverio.gui.panel.ScorePanel;
import renverio.savefile.RegularSaveFile;
import standin.StandIn;

/**
 * Renverio's web jobs for SuperToto (Unibet), TotoPot and the live-score pages,
 * from the main window through the stand-in (stubs/data/supertoto, totopot, svenskaspel).
 */
public class PoolWebJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The winning row of SuperToto coupon 1756 (stubs/data/supertoto/1756.txt). */
	public static final int[] WIN_1756 = { 0, 0, 0, 2, 1, 0, 2, 0, 2, 0, 1, 2, 1 };

	private RenverioGUI sgui;
	private File couponDir;

	@BeforeClass
	public static void startStandIn() {
		// Started once for the whole class, not once per test.
		StandIn.startOnce();
	}

	@Before
	public void setUp() throws Exception {
		sgui = openWindow(tmp);
		couponDir = new File(sgui.getCouponDir());
	}

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	/** "Get more coupons" writes the open SuperToto coupons, which can then be chosen. */
	@Test
	public void superTotoCouponsFetched() throws Exception {
		// selectCoupon opens a modal dialog, so it runs later and the dialog is waited for.
		SwingUtilities.invokeLater(() -> sgui.selectCoupon(false));
		SelectCouponDialog scd = waitWindow(SelectCouponDialog.class);
		click(scd, "Get more coupons");
		// The list gains more than its first entry only when the fetched coupons are in, so the
		// file checks below wait for it.
		JComboBox<?> types = waitFor(() -> {
			JComboBox<?> cb = find(scd, JComboBox.class).get(0);
			return cb.getItemCount() > 1 ? cb : null;
		});
		assertTrue(new File(couponDir, "SuperToto_2026-12-12-1790").isFile());
		assertTrue(new File(couponDir, "SuperToto_Extra_2026-12-13-1791").isFile());
		edt(() -> {
			for (int i = 0; i < types.getItemCount(); i++)
				if ("SuperToto".equals(types.getItemAt(i)))
					types.setSelectedIndex(i);
			return null;
		});
		click(scd, "Use selected coupon");
		// The coupon is set asynchronously. Waiting for its id keeps the panel check from reading
		// an earlier coupon.
		waitFor(() -> sgui.getTheCoupon() != null && "1790".equals(sgui.getTheCoupon().getId()));
		assertTrue(texts(sgui.getReducePanel()).contains("Chelsea - Liverpool"));
	}

	/** For SuperToto Extra: the public's %, the rows played and the win plan of the info text. */
	@Test
	public void superTotoBetStatFetched() throws Exception {
		chooseCoupon("SuperToto Extra $ 13.12.2026 $ 1791", 9);
		fetchBetStat();
		Coupon c = sgui.getTheCoupon();
		// Index 1 is the second game, and its three percentages add up to 100.
		assertArrayEquals(new double[] { 20, 24, 56 }, sgui.getReducePanel().getBetStatPct()[1], 0.001);
		assertEquals(402112, c.getPlayedRows());
		assertEquals(0.25, c.getRowPrice(), 0.001);
		assertArrayEquals(new double[] { 0.7, 0.3, 0, 0 }, c.getWinPlan(), 0.001);
	}

	/** For SuperToto Extra: the win plan of an info text that ends on its last prize line. */
	@Test
	public void superTotoWinPlanAtTheEndOfTheInfo() throws Exception {
		// Makes data/supertoto under the temporary folder, the same layout as stubs/data, so
		// standin.data can point at its parent.
		File dir = tmp.newFolder("data", "supertoto");
		List<String> lines = Files.readAllLines(new File("stubs/data/supertoto/1791.txt").toPath());
		// Without these lines the info text ends on its last prize line.
		lines.removeIf(l -> l.startsWith("info = Spelstopp"));
		Files.write(new File(dir, "1791.txt").toPath(), lines);
		System.setProperty("standin.data", dir.getParent());
		try {
			Coupon c = WebGetCoupons.getUBCoupon("1791");
			WebCouponInfo.getSEWinPlan(c);
			assertArrayEquals(new double[] { 0.7, 0.3, 0, 0 }, c.getWinPlan(), 0.001);
		} finally {
			// Cleared even when the test fails, so later tests do not read this copy.
			System.clearProperty("standin.data");
		}
	}

	/** For TotoPot: the public's % and the rows played (pool / row price). */
	@Test
	public void totoPotBetStatFetched() throws Exception {
		chooseCoupon("TotoPot $ 05.12.2026 $ 3107", 12);
		fetchBetStat();
		assertArrayEquals(new double[] { 50, 29, 21 }, sgui.getReducePanel().getBetStatPct()[11], 0.001);
		assertEquals(168421, sgui.getTheCoupon().getPlayedRows());
	}

	/** For a finished SuperToto coupon: official scores (one game cancelled), pot sizes and the rows' value. */
	@Test
	public void superTotoResultsFollowed() throws Exception {
		// Fetched straight from the web job, not through the window.
		Coupon c = WebGetCoupons.getUBCoupon("1756");
		// the winning row and one with 12 right
		int[] twelve = WIN_1756.clone();
		// WIN_1756[0] is 0, so this row is right in 12 of the 13 games.
		twelve[0] = 2;
		ScorePanel sp = openResults(c, new int[][] { WIN_1756, twelve });
		click(sp, "Update");
		// The value label shows only once the update has finished, and its text must match
		// exactly.
		waitFor(() -> label(sp, "Value (finished games): 30337.5 \u20ac"));
		assertEquals("2 - 1", edt(() -> scores(sp)).get(0));
		// a cancelled game counts every sign as right
		assertEquals("Canc.", edt(() -> scores(sp)).get(12));
		assertTrue(texts(sp).contains("2408760 rows played, pot-sizes: "));
	}

	/** For a finished TotoPot coupon: signs and prizes from the results page, pot sizes from the statistics. */
	@Test
	public void totoPotResultsFollowed() throws Exception {
		// This coupon's games come from couponFile, not from a fetch.
		Coupon c = couponFile("TotoPot $ 05.12.2026 $ 3107", 12);
		int[] win = { 0, 1, 2, 0, 1, 2, 0, 1, 0, 2, 1, 0 };
		ScorePanel sp = openResults(c, new int[][] { win });
		click(sp, "Update");
		waitFor(() -> label(sp, "Value (finished games): 23864.2 \u20ac"));
		assertEquals("[1 - 0, 0 - 0, 0 - 1]", edt(() -> scores(sp)).subList(0, 3).toString());
		assertTrue(texts(sp).contains("168421 rows played, pot-sizes: "));
	}

	/** For a Svenska Spel coupon being played: official results, then live scores from the live-score pages. */
	@Test
	public void svsLiveScoresFollowed() throws Exception {
		Coupon c = SvSXML.getCoupon(70, 2341);
		ScorePanel sp = openResults(c, new int[][] { { 0, 1, 1, 2, 0, 0, 2, 2 } });
		click(sp, "Update");
		// game 2 is 0-0 at 90': only the live-score pages tell
		waitFor(() -> scores(sp).get(1).equals("0 - 0"));
		assertEquals("[2 - 1, 0 - 0, 1 - 1, 0 - 2, -]", edt(() -> scores(sp)).subList(0, 5).toString());
	}

	// --- helpers ---

	// a coupon file with numbered games, chosen at start for a new session
	private void chooseCoupon(String header, int games) throws Exception {
		// Overwrites the single file named coupon in the coupon folder.
		couponFile(header, games);
		SwingUtilities.invokeLater(() -> sgui.selectCoupon(false));
		SelectCouponDialog scd = waitWindow(SelectCouponDialog.class);
		edt(() -> {
			// The entry is chosen by position, and index 1 is taken to be the coupon just written.
			find(scd, JComboBox.class).get(0).setSelectedIndex(1);
			return null;
		});
		click(scd, "Use selected coupon");
		// Waits only for some coupon to be set, not for a particular one.
		waitFor(() -> sgui.getTheCoupon() != null);
	}

	private Coupon couponFile(String header, int games) throws Exception {
		StringBuilder sb = new StringBuilder(header + "\n");
		for (int i = 1; i <= games; i++)
			sb.append("Home " + i + " $ Away " + i + " $ 2026-12-05 16:00 $ League\n");
		File f = new File(couponDir, "coupon");
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return new Coupon(f);
	}

	private void fetchBetStat() throws Exception {
		// The menu click comes later, since the dialog it opens may be modal.
		menu(sgui, "fetchBetStat");
		FetchBetStatDialog d = waitWindow(FetchBetStatDialog.class);
		click(d, "Use values");
		// The values are in use only once the dialog has closed.
		waitFor(() -> !d.isVisible());
	}

	// saves the rows for the coupon and opens them in a results tab
	private ScorePanel openResults(Coupon c, int[][] rows) throws Exception {
		menu(sgui, "openSaved");
		approveChooser(saveRows(new File(tmp.getRoot(), "rows.rwsx"), c, rows));
		// Null until the results tab exists, so waitFor keeps polling.
		return waitFor(() -> find(sgui.getContentPane(), ScorePanel.class).stream().findFirst().orElse(null));
	}

	/**
	 * Saves rows for the coupon, with 40/30/30 as valuation and bet statistics.
	 *
	 * @return the .rwsx file
	 */
	public static File saveRows(File f, Coupon c, int[][] rows) {
		// One 40/30/30 line per game. The same array serves as both valuation and bet statistics.
		double[][] pct = new double[c.getNumGames()][];
		for (int i = 0; i < pct.length; i++)
			pct[i] = new double[] { 40, 30, 30 };
		new RegularSaveFile(f, c, pct, pct, rows, null, null).writeToFile();
		return f;
	}

	// whether a label inside c shows the text (call on the event thread)
	private static boolean label(Container c, String text) {
		return find(c, JLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
	}

	// the texts of the score fields (call on the event thread)
	private static List<String> scores(Container c) {
		return find(c, JTextField.class).stream().map(JTextComponent::getText).collect(Collectors.toList());
	}
}
