/*
 * Drives the main window end to end: each test opens it on its own temporary folder through
 * GuiDriver.openWindow, writes coupon or save files there, fires menu commands or dialog buttons,
 * then waits with waitFor or waitWindow before checking panels or the files written. Reads and
 * edits of Swing components go through edt, so the checks see the state after the event thread has
 * run them. All helpers share the sgui window and its save and coupon folders. chooseCoupon(null)
 * continues a session, so the test must have saved one first.
 */
package renverio.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static renverio.gui.GuiDriver.approveChooser;
import static renverio.gui.GuiDriver.click;
import static renverio.gui.GuiDriver.edt;
import static renverio.gui.GuiDriver.find;
import static renverio.gui.GuiDriver.item;
import static renverio.gui.GuiDriver.texts;
import static renverio.gui.GuiDriver.waitFor;
import static renverio.gui.GuiDriver.waitWindow;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverio.data.BetBrainProxy;
import renverio.data.Config;
import renverio.data.Coupon;
import renverio.data.LeagueEntry;
import renverio.gui.component.OddsCell;
import renverio.gui.component.ValuationCell;
import renverio.gui.dialog.ConfigDialog;
import renverio.gui.dialog.CreateRwsDialog;
import renverio.gui.dialog.MergeSaveFileDialog;
import renverio.gui.dialog.SelectCouponDialog;
import renverio.gui.dialog.SelectSavedSessionDialog;
import renverio.savefile.BombenSaveFile;
import renverio.savefile.RegularSaveFile;

/**
 * Runs Renverio's main window jobs through its menu bar and dialogs, on coupon
 * and save files in a temporary folder.
 */
public class RenverioGUITest {

	/**
	 * Two game lines, appended after a one-line header by chooseCoupon and rowsFile, so every
	 * coupon here has two games, matching the two-row valuation arrays used throughout.
	 */
	private static final String GAMES = "Arsenal $ Chelsea $ 2026-12-12 16:00 $ Premier League\n"
			+ "Leeds $ Everton $ 2026-12-12 18:30 $ Premier League\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The folder the window reports for save files; rowsFile and the save tests write there.
	 */
	private File saveDir;
	private RenverioGUI sgui;

	@Before
	public void setUp() throws Exception {
		sgui = GuiDriver.openWindow(tmp);
		saveDir = new File(sgui.getSaveDir());
	}

	@After
	public void tearDown() throws Exception {
		GuiDriver.closeAll();
	}

	@Test
	public void couponChosenValuationTypedBetStatLoaded() throws Exception {
		chooseCoupon("Stryktipset$12.12.2026$2026-50$1.4321");
		// The plain coupon opens the ReducePanel as the only tab, where the Bomben test below gets
		// the Bomben panel.
		assertSame(sgui.getReducePanel(), tabs().getComponentAt(0));
		assertTrue(texts(sgui.getReducePanel()).contains("Leeds - Everton"));

		// typing a valuation updates the odds
		ValuationCell vcell = find(sgui.getReducePanel(), ValuationCell.class).get(0);
		edt(() -> {
			List<JTextField> fields = find(vcell, JTextField.class);
			for (int j = 0; j < 3; j++)
				fields.get(j).setText(new String[] { "50", "30", "20" }[j]);
			// focusLost is called directly, as if the third field had been left, so the cell takes
			// the three typed values.
			vcell.focusLost(new FocusEvent(fields.get(2), FocusEvent.FOCUS_LOST));
			return null;
		});
		List<String> odds = texts(find(sgui.getReducePanel(), OddsCell.class).get(0));
		// Each odd is 100 divided by its percent: 100/50 = 2.00, 100/30 = 3.33, 100/20 = 5.00; the
		// other three entries stay "-".
		assertEquals("[2.00, 3.33, 5.00, -, -, -]", odds.toString());

		File bs = tmp.newFile("bs.txt");
		// One line per game with three percentages; the second line's first value, 50, is what the
		// wait below looks for.
		Files.write(bs.toPath(), "40 30 30\n50 30 20\n".getBytes(StandardCharsets.UTF_8));
		menu("LoadBS");
		approveChooser(bs);
		// The load runs after the chooser is approved, so the test polls instead of checking once.
		waitFor(() -> sgui.getReducePanel().getBetStatPct()[1][0] == 50.0);
	}

	@Test
	public void sessionSavedAndContinued() throws Exception {
		chooseCoupon("Stryktipset$12.12.2026$2026-50$1.4321");
		double[][] vals = { { 50, 30, 20 }, { 40, 30, 30 } };
		edt(() -> {
			sgui.getReducePanel().setValuation(vals);
			return null;
		});
		File f = new File(saveDir, "STR_261212.rwsx");
		menu("Save");
		approveChooser(f);
		waitFor(() -> f.isFile());
		// Read back from disk, so this proves the file holds the second game's home value.
		assertEquals(40.0, new RegularSaveFile(f).getValuations()[1][0], 0.001);

		edt(() -> {
			// Overwritten so the check below can only pass if continuing the session reloads the
			// saved 50 in place of 10.
			sgui.getReducePanel().setValuation(new double[][] { { 10, 10, 80 }, { 10, 10, 80 } });
			return null;
		});
		chooseCoupon(null);
		waitFor(() -> sgui.getReducePanel().getValuationPct()[0][0] == 50.0);
	}

	@Test
	public void bombenSessionSavedAndContinued() throws Exception {
		chooseCoupon("Bomben$12.12.2026$30.777.2$30.777.2");
		assertSame(sgui.getBombenPanel(), tabs().getComponentAt(0));
		setBombenValuation(20);
		File f = new File(saveDir, "B_261212_2L.rwsx");
		menu("Save");
		approveChooser(f);
		waitFor(() -> f.isFile());
		assertEquals(20.0, new BombenSaveFile(f).getValuationsHome()[0][0], 0.001);

		// Cleared to 0 so that seeing 20 again proves the saved Bomben session was reloaded.
		setBombenValuation(0);
		chooseCoupon(null);
		waitFor(() -> sgui.getBombenPanel().getValHome()[0][0] == 20.0);
	}

	@Test
	public void configurationAndLeaguesKept() throws Exception {
		menu("config");
		ConfigDialog cd = waitWindow(ConfigDialog.class);
		String alias = new File(tmp.getRoot(), "alias2.txt").getPath();
		edt(() -> {
			// The fourth text field is the alias file, checked through a fresh Config read after
			// Ok.
			find(cd, JTextField.class).get(3).setText(alias);
			return null;
		});
		click(cd, "Ok");
		waitFor(() -> !cd.isVisible());
		assertEquals(alias, new Config().getAliasFile());
		// the same dialog shown again saves the field as edited there
		SwingUtilities.invokeLater(() -> cd.setVisible(true));
		String alias3 = new File(tmp.getRoot(), "alias3.txt").getPath();
		waitFor(() -> cd.isVisible());
		edt(() -> {
			find(cd, JTextField.class).get(3).setText(alias3);
			return null;
		});
		click(cd, "Ok");
		waitFor(() -> !cd.isVisible());
		assertEquals(alias3, new Config().getAliasFile());

		assertEquals(0, sgui.getLeagueEntries().size());
		Vector<LeagueEntry> leagues = new Vector<LeagueEntry>();
		leagues.add(new LeagueEntry("Football", "England", "Premier League", "/football/england/premier-league/"));
		leagues.add(new LeagueEntry("Ice Hockey", "Sweden", "SHL", "/ice-hockey/sweden/shl/"));
		// Saved by setLeagues; a new window built on the event thread must read them back, and the
		// sport filter keeps only the second entry.
		sgui.setLeagues(leagues);
		Vector<LeagueEntry> kept = edt(() -> new RenverioGUI()).getLeagueEntries("Ice Hockey");
		assertEquals("[Ice Hockey$Sweden$SHL$/ice-hockey/sweden/shl/]", kept.toString());
	}

	@Test
	public void saveFilesMerged() throws Exception {
		File merged = new File(saveDir, "merged.rwsx");
		// Fields take the two inputs, then the output; the three distinct rows of both files give
		// 3 rows.
		fillDialog("merge", MergeSaveFileDialog.class, rowsFile("a", new int[][] { { 0, 1 }, { 2, 2 } }),
				rowsFile("b", new int[][] { { 1, 1 } }), merged);
		assertEquals(3, new RegularSaveFile(merged).getNumRows());

		// Topptipset: each row keeps its bet size, 1 for the rows of a file without sizes
		File topp = new File(saveDir, "topp.rwsx");
		fillDialog("merge", MergeSaveFileDialog.class, rowsFile("c", "Topptipset", new int[][] { { 0, 1 } }, new int[] { 3 }),
				rowsFile("d", "Topptipset", new int[][] { { 1, 1 }, { 2, 0 } }, null), topp);
		// File c's row comes first with its factor 3; file d had no factors, so both of its rows
		// get 1.
		assertArrayEquals(new int[] { 3, 1, 1 }, new RegularSaveFile(topp).getToppMulFactors());
	}

	@Test
	public void rwsFileCreated() throws Exception {
		File rws = new File(saveDir, "a.rws");
		fillDialog("createRws", CreateRwsDialog.class, rowsFile("a", new int[][] { { 0, 1 }, { 2, 2 } }), rws);
		// Every line is compared, so header, row order and sign letters are fixed: row {0,1} is
		// written "E,1,X" and row {2,2} "E,2,2".
		assertEquals("[Stryktipset,Dubbelvinsten=Nej,Antal=0-1 , E,1,X, E,2,2]",
				Files.readAllLines(rws.toPath()).toString());
	}

	@Test
	public void rwsFileNotWrittenIsReported() throws Exception {
		File rwsx = rowsFile("a", new int[][] { { 0, 1 } });
		// A subfolder that does not exist under saveDir, so the write fails.
		File rws = new File(saveDir, "no folder/a.rws");
		menu("createRws");
		Window d = waitWindow(CreateRwsDialog.class);
		edt(() -> {
			find(d, JTextField.class).get(0).setText(rwsx.getPath());
			find(d, JTextField.class).get(1).setText(rws.getPath());
			return null;
		});
		click(d, "Ok");
		// The error shows in a window owned by the dialog; polling returns its option pane once
		// one of them is visible.
		JOptionPane msg = waitFor(() -> {
			for (Window w : d.getOwnedWindows())
				if (w.isVisible())
					return find(w, JOptionPane.class).get(0);
			return null;
		});
		assertEquals("Could not write " + rws, msg.getMessage());
	}

	@Test
	public void exitSavesConnectionLog() throws Exception {
		// a BetBrain connection made during the session (preferences kept out of the home folder)
		System.setProperty("java.util.prefs.userRoot", tmp.newFolder("prefs").getPath());
		// Taken before the connection, so the log's last entry must be at least this.
		long start = BetBrainProxy.now();
		File page = tmp.newFile("page.html");
		Files.write(page.toPath(), "<html/>".getBytes(StandardCharsets.UTF_8));
		// A file URL lets the session connection open and close without a network.
		BetBrainProxy.getSessionConnection(page.toURI().toURL()).getInputStream().close();
		File log = new File(Preferences.userRoot().node("/renverio/data/BetBrainProxy").get("USER_BBSTAT_FILE", ""));

		// checkExit turns System.exit into a SecurityException naming the status, so the test
		// outlives the exit item; the empty checkPermission refuses nothing else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			edt(() -> {
				item(sgui, "exit").doClick();
				return null;
			});
		} catch (SecurityException e) {
			// Status 0 is the normal exit the menu item is expected to use.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so later tests run without the exit trap.
			System.setSecurityManager(null);
		}
		List<String> lines = Files.readAllLines(log.toPath());
		// The last line of the log must be a timestamp from this session.
		assertTrue(Long.parseLong(lines.get(lines.size() - 1)) >= start);
	}

	// --- helpers ---

	private void setBombenValuation(double home00) throws Exception {
		edt(() -> {
			// Two games of 11 home values each; only the first game's first value is set, the
			// score and away arrays stay zero.
			double[][] home = new double[2][11];
			home[0][0] = home00;
			sgui.getBombenPanel().setValuation(new double[2][11][11], home, new double[2][11]);
			return null;
		});
	}

	// writes a coupon and picks it at start (header != null), or picks it again
	// from the menu and continues the saved session found for it
	private void chooseCoupon(String header) throws Exception {
		if (header != null) {
			Files.write(new File(sgui.getCouponDir(), "coupon").toPath(),
					(header + "\n" + GAMES).getBytes(StandardCharsets.UTF_8));
			// Queued with invokeLater so the test thread stays free while the selection dialog is
			// up.
			SwingUtilities.invokeLater(() -> sgui.selectCoupon(false));
		} else
			menu("chooseCoupon");
		SelectCouponDialog scd = waitWindow(SelectCouponDialog.class);
		edt(() -> {
			// Picks the second entry of the first combo box.
			find(scd, JComboBox.class).get(0).setSelectedIndex(1);
			return null;
		});
		click(scd, "Use selected coupon");
		if (header == null)
			click(waitWindow(SelectSavedSessionDialog.class), "Use file");
		// Done once the dialog is gone and the coupon's single tab is in place.
		waitFor(() -> !scd.isVisible() && tabs().getTabCount() == 1);
	}

	private File rowsFile(String name, int[][] rows) throws Exception {
		return rowsFile(name, "Stryktipset", rows, null);
	}

	private File rowsFile(String name, String type, int[][] rows, int[] mulFactors) throws Exception {
		File cf = tmp.newFile(name);
		// The coupon file gets the given game type in the same header form and the shared two
		// games.
		Files.write(cf.toPath(), (type + "$12.12.2026$2026-50$1.4321\n" + GAMES).getBytes(StandardCharsets.UTF_8));
		double[][] pct = { { 50, 30, 20 }, { 40, 30, 30 } };
		File f = new File(saveDir, name + ".rwsx");
		// The same percentages serve as valuation and bet statistics; null mulFactors means the
		// file carries no bet sizes.
		new RegularSaveFile(f, new Coupon(cf), pct, pct, rows, mulFactors, null).writeToFile();
		return f;
	}

	// opens a dialog from the menu, types the files in its text fields and presses Ok
	private void fillDialog(String command, Class<? extends Window> cls, File... files) throws Exception {
		menu(command);
		Window d = waitWindow(cls);
		edt(() -> {
			List<JTextField> fields = find(d, JTextField.class);
			// Fields are filled in the order find returns them, so the order of files must match
			// the dialog's field order.
			for (int i = 0; i < files.length; i++)
				fields.get(i).setText(files[i].getPath());
			return null;
		});
		click(d, "Ok");
		waitFor(() -> !d.isVisible());
	}

	private JTabbedPane tabs() {
		// The window's content pane is a JTabbedPane, one tab per open panel.
		return (JTabbedPane) sgui.getContentPane();
	}

	private void menu(String command) {
		GuiDriver.menu(sgui, command);
	}
}
