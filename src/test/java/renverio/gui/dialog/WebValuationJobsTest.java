/*
 * Runs RenverioGUI's web-backed valuation actions end to end through GuiDriver. It covers choosing
 * leagues in LeagueDialog's check-box tree, fetching 1X2 valuations from three sources through
 * FetchValuationDialog, and fetching Bomben valuations into the BombenPanel from correct-score
 * odds and from an SQLite database built by the test. Once per class, StandIn is started and
 * BetBrainProxy's preferences are pointed at a new connection log. Each test opens a fresh main
 * window over a temporary folder and closes all windows afterwards. Input goes in as written
 * coupon files and set components, and results are read back from the GUI's panels.
 */
package renverio.gui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static renverio.gui.GuiDriver.click;
import static renverio.gui.GuiDriver.edt;
import static renverio.gui.GuiDriver.find;
import static renverio.gui.GuiDriver.texts;
import static renverio.gui.GuiDriver.waitFor;
import static renverio.gui.GuiDriver.waitWindow;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverio.data.BetBrainProxy;
import renverio.data.BetBrainSportsList;
import renverio.data.Config;
import renverio.data.LeagueEntry;
import renverio.gui.GuiDriver;
import renverio.gui.RenverioGUI;
import renverio.gui.component.BombenLeaugeSelectList;
import standin.StandIn;

/**
 * The valuation jobs that reach the web, run from Renverio's main window
 * through the stand-in (stubs/data/betbrain): choosing the BetBrain leagues,
 * fetching a 1X2 valuation from Betfair, BetBrain odds and BetBrain
 * markets, and a Bomben valuation from BetBrain's correct-score odds and
 * from the football database.
 */
public class WebValuationJobsTest {

	/**
	 * The path carried by the chosen Premier League entry, also used by chooseLeagues.
	 */
	private static final String PREMIER = "/football/england/premier-league/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private RenverioGUI sgui;

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.startOnce();
		// BetBrain's connection log in a new file, read when BetBrainProxy first connects
		File log = File.createTempFile("BBProxyData", ".txt");
		log.deleteOnExit();
		// Preferences persist in the user's store, so this path stays set beyond this run until it
		// is overwritten.
		Preferences.userRoot().node("/renverio/data/BetBrainProxy").put("USER_BBSTAT_FILE", log.getPath());
	}

	@Before
	public void setUp() throws Exception {
		sgui = GuiDriver.openWindow(tmp);
		tmp.newFile("alias.txt");
	}

	@After
	public void tearDown() throws Exception {
		GuiDriver.closeAll();
	}

	@Test
	public void leaguesListedChosenAndKept() throws Exception {
		menu("leagues");
		LeagueDialog ld = waitWindow(LeagueDialog.class);
		// The tree appears only after the sports list has loaded, so waitFor polls until find
		// returns one.
		JTree tree = waitFor(() -> find(ld, JTree.class).isEmpty() ? null : find(ld, JTree.class).get(0));
		List<String> rows = edt(() -> {
			// getRowCount is reread on each pass, so children inserted by expanding a row are
			// reached and expanded too, which opens the whole tree.
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			List<String> res = new ArrayList<String>();
			for (int i = 0; i < tree.getRowCount(); i++)
				res.add(tree.getPathForRow(i).getLastPathComponent().toString());
			return res;
		});
		assertEquals("[Football, England, Premier League, Championship, Sweden, Allsvenskan, Spain, La Liga,"
				+ " Ice Hockey, Sweden, SHL]", rows.toString());

		tick(tree, rows.indexOf("Premier League"));
		tick(tree, rows.lastIndexOf("SHL"));
		click(ld, "Use this configuration");
		waitFor(() -> !ld.isVisible());
		// Each LeagueEntry prints as sport, country, league and path joined by '$'.
		String chosen = "[Football$England$Premier League$" + PREMIER + ", Ice Hockey$Sweden$SHL$/ice-hockey/sweden/shl/]";
		assertEquals(chosen, sgui.getLeagueEntries().toString());

		// kept in the next run, and shown ticked when the dialog opens again
		assertEquals(chosen, edt(() -> new RenverioGUI()).getLeagueEntries().toString());
		// BetBrain's two connections of these seconds taken (the last at once after another), so the
		// sports list waits for the next: the window shows at once all the same
		long start = 0;
		// Makes at least two connections and keeps going while the one just made took over 500 ms;
		// it stops once two are done and the latest was quick.
		for (int i = 0; i < 2 || System.currentTimeMillis() - start > 500; i++) {
			start = System.currentTimeMillis();
			BetBrainProxy.getSessionConnection(new URL("http://www.betbrain.com/")).getInputStream().close();
		}
		start = System.currentTimeMillis();
		menu("leagues");
		LeagueDialog ld2 = waitWindow(LeagueDialog.class);
		// The dialog must show within three seconds even though its sports list is held back.
		assertTrue(System.currentTimeMillis() - start < 3000);
		waitFor(() -> !find(ld2, JTree.class).isEmpty());
		click(ld2, "Use this configuration");
		waitFor(() -> !ld2.isVisible());
		assertEquals(chosen, sgui.getLeagueEntries().toString());
	}

	@Test
	public void sportsListedAfterTheConnectionLogWasDeleted() throws Exception {
		// the stored log is gone (a temp file after a reboot), as BetBrainProxy finds it on its first connection
		File log = File.createTempFile("BBProxyData", ".txt");
		log.delete();
		Preferences prefs = Preferences.userRoot().node("/renverio/data/BetBrainProxy");
		prefs.put("USER_BBSTAT_FILE", log.getPath());
		// The private static timestamps field is nulled so that the test's connection meets the
		// deleted log as a first connection would.
		Field timestamps = BetBrainProxy.class.getDeclaredField("timestamps");
		timestamps.setAccessible(true);
		timestamps.set(null, null);

		BetBrainSportsList bbsl = new BetBrainSportsList();
		bbsl.execute();
		// get() blocks until the job started by execute() has ended.
		bbsl.get();
		// The run may store a new log path, so whatever file the preference names afterwards is
		// removed when the JVM exits.
		new File(prefs.get("USER_BBSTAT_FILE", "")).deleteOnExit();
		assertEquals("England", bbsl.getSportCountries("1").get(0).getCountry());
		// the last sport of the front page too
		assertEquals(1, bbsl.getSportCountries("4").size());
		assertEquals("USA", bbsl.getSportCountries("4").get(0).getCountry());
	}

	@Test
	public void valuationFetchedFromEachSource() throws Exception {
		chooseLeagues();
		chooseCoupon("Stryktipset$12.12.2026$2026-50$1.4321", "Hull $ Derby $ 2026-12-12 16:00 $ Championship\n");
		String[] sources = { "BetFair", "BetBrain Odds", "BetBrain Markets" };
		// pct turns decimal odds into shares of 100: 2.16, 3.55 and 3.85 give about 46.09, 28.05
		// and 25.86. Where two sets of odds apply, their shares are averaged.
		double[][] arsenal = { pct(2.16, 3.55, 3.85), avg(pct(2.10, 3.40, 3.60), pct(2.05, 3.50, 3.70)),
				avg(pct(2.16, 3.55, 3.85), pct(2.14, 3.60, 3.80)) };
		double[][] everton = { pct(4.00, 3.65, 2.08), avg(pct(3.80, 3.50, 2.00), pct(3.90, 3.40, 2.02)),
				pct(4.00, 3.65, 2.08) };
		for (int s = 0; s < sources.length; s++) {
			menu("fetchValuation");
			click(waitDialog("Valuation options"), sources[s]);
			FetchValuationDialog fvd = waitWindow(FetchValuationDialog.class);
			AbstractButton use = waitFor(() -> {
				AbstractButton b = GuiDriver.button(fvd, "Use values");
				return b != null && b.isEnabled() ? b : null;
			});
			// The extra game from chooseCoupon is expected to have no data, and Use values must
			// still apply the first two games.
			assertTrue(texts(fvd).contains("No valuation data found for game!!"));
			// The click is queued rather than run through edt, and the test then polls until the
			// dialog has gone.
			SwingUtilities.invokeLater(() -> use.doClick());
			waitFor(() -> !fvd.isVisible());
			double[][] val = sgui.getReducePanel().getValuationPct();
			assertArrayEquals(sources[s], arsenal[s], val[0], 0.051);
			assertArrayEquals(sources[s], everton[s], val[1], 0.051);
		}
	}

	@Test
	public void bombenValuationFromBetBrainAndDatabase() throws Exception {
		chooseLeagues();
		File db = tmp.newFile("football.db");
		// try-with-resources closes the stream, statement and connection before the GUI reads the
		// database file.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
				Statement st = c.createStatement();
				InputStream schema = getClass().getResourceAsStream("/renverio/data/BombenDB.sql")) {
			st.executeUpdate(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
			// Ten identical E0 games, all ending 2-1, so any set of nearest games drawn from E0
			// holds only 2-1 results; the E1 and SP1 rows lie outside the chosen league.
			for (int i = 0; i < 10; i++)
				st.executeUpdate("INSERT INTO Games VALUES ('Eng', 'E0', 2, 1, 'H', 30, 30, 40)");
			st.executeUpdate("INSERT INTO Games VALUES ('Eng', 'E1', 0, 0, 'D', 25, 27, 48)");
			st.executeUpdate("INSERT INTO Games VALUES ('Spa', 'SP1', 1, 1, 'D', 25, 27, 48)");
		}
		sgui.getConf().setBombenDBFile(db.getPath());
		chooseCoupon("Bomben$12.12.2026$30.777.2$30.777.2", "");
		double[][][] betStat = new double[2][11][2];
		for (int i = 0; i < 2; i++)
			for (int g = 0; g < 3; g++)
				betStat[i][g][0] = betStat[i][g][1] = 40 - 10 * g; // up to 3 goals each
		edt(() -> {
			sgui.getBombenPanel().setBetStat(betStat);
			// The second league list of the BombenPanel is switched to the database, and its list
			// row 2 is chosen.
			BombenLeaugeSelectList db2 = find(sgui.getBombenPanel(), BombenLeaugeSelectList.class).get(1);
			find(db2, JComboBox.class).get(0).setSelectedItem("Football DB");
			find(db2, JList.class).get(0).setSelectedIndex(2); // England, E0
			return null;
		});

		fetchBombenValuation();

		// Arsenal - Chelsea: the best correct-score odds of the bookmakers
		double[][] scores = sgui.getBombenPanel().getValScores()[0];
		assertEquals(11.0, scores[0][0], 0);
		assertEquals(8.5, scores[1][0], 0);
		assertEquals(55.0, scores[3][3], 0);
		assertEquals(0.0, scores[4][0], 0); // beyond the 3 goals played
		// Everton - Liverpool: the 10 E0 games nearest to Betfair's chances, all 2-1
		assertEquals(100.0, sgui.getBombenPanel().getValHome()[1][2], 1e-9);
		assertEquals(100.0, sgui.getBombenPanel().getValAway()[1][1], 1e-9);
		assertEquals(0.0, sgui.getBombenPanel().getValHome()[1][0], 1e-9);
	}

	@Test
	public void bombenGameWithoutCorrectScoreOddsGetsNoValuation() throws Exception {
		chooseLeagues();
		chooseCoupon("Bomben$12.12.2026$30.777.2$30.777.2", "Fulham $ Tottenham $ 2026-12-12 16:00 $ Premier League\n");
		// Three games now, the third being the Fulham game added by more, with the same bet
		// statistics as the others.
		double[][][] betStat = new double[3][11][2];
		for (int i = 0; i < 3; i++)
			for (int g = 0; g < 3; g++)
				betStat[i][g][0] = betStat[i][g][1] = 40 - 10 * g;
		edt(() -> {
			sgui.getBombenPanel().setBetStat(betStat);
			return null;
		});
		fetchBombenValuation();
		// Fulham - Tottenham: BetBrain lists no correct-score odds
		assertEquals(0.0, sgui.getBombenPanel().getValHome()[2][0], 0);
		assertEquals(0.0, sgui.getBombenPanel().getValAway()[2][0], 0);
		// The first game still gets its correct-score odds even though a later game has none.
		assertEquals(8.5, sgui.getBombenPanel().getValScores()[0][1][0], 0);
	}

	// --- helpers ---

	private static double[] pct(double one, double draw, double two) {
		// Inverting each decimal odd and dividing by the sum of the inverses removes the bookmaker
		// margin, so the three shares add to 100.
		double sum = 1 / one + 1 / draw + 1 / two;
		return new double[] { 100 / one / sum, 100 / draw / sum, 100 / two / sum };
	}

	private static double[] avg(double[] a, double[] b) {
		return new double[] { (a[0] + b[0]) / 2, (a[1] + b[1]) / 2, (a[2] + b[2]) / 2 };
	}

	private void chooseLeagues() {
		Vector<LeagueEntry> leagues = new Vector<LeagueEntry>();
		leagues.add(new LeagueEntry("Football", "England", "Premier League", PREMIER));
		// A single league is set, so no games outside the Premier League fall within the choice.
		sgui.setLeagues(leagues);
	}

	// writes a coupon with Arsenal - Chelsea and Everton - Liverpool (and more games) and picks it
	private void chooseCoupon(String header, String more) throws Exception {
		// The file holds the header line and then one "home $ away $ date time $ league" line per
		// game; lines from more come after the two fixed games.
		Files.write(new File(sgui.getCouponDir(), "coupon").toPath(), (header + "\n"
				+ "Arsenal $ Chelsea $ 2026-12-12 13:30 $ Premier League\n"
				+ "Everton $ Liverpool $ 2026-12-12 16:00 $ Premier League\n" + more).getBytes(StandardCharsets.UTF_8));
		menu("chooseCoupon");
		SelectCouponDialog scd = waitWindow(SelectCouponDialog.class);
		edt(() -> {
			// Index 1 picks the second entry of the coupon combo box.
			find(scd, JComboBox.class).get(0).setSelectedIndex(1);
			return null;
		});
		click(scd, "Use selected coupon");
		waitFor(() -> !scd.isVisible());
	}

	private void fetchBombenValuation() throws Exception {
		menu("fetchValuation");
		BombenFetchValuationDialog fvd = waitWindow(BombenFetchValuationDialog.class);
		AbstractButton use = waitFor(() -> {
			AbstractButton b = GuiDriver.button(fvd, "Use values");
			return b != null && b.isEnabled() ? b : null;
		});
		// The same queued click and wait as in the 1X2 test.
		SwingUtilities.invokeLater(() -> use.doClick());
		waitFor(() -> !fvd.isVisible());
	}

	private void menu(String command) {
		GuiDriver.menu(sgui, command);
	}

	// clicks the check box of a league in the tree, as LeagueDialog's editor shows it
	private static void tick(JTree tree, int row) throws Exception {
		edt(() -> {
			// Takes the same steps as CheckBoxNodeEditorTest: select the row, start editing, then
			// click the check box the editor adds to the tree.
			TreePath path = tree.getPathForRow(row);
			tree.setSelectionPath(path);
			tree.startEditingAtPath(path);
			find(tree, JCheckBox.class).get(0).doClick();
			return null;
		});
	}

	private static Dialog waitDialog(String title) throws Exception {
		// Polls over all windows for a visible Dialog whose title equals the given one exactly.
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isVisible() && title.equals(((Dialog) w).getTitle()))
					return (Dialog) w;
			return null;
		});
	}
}
