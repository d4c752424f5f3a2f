package renverio.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static renverio.gui.GuiDriver.approveChooser;
import static renverio.gui.GuiDriver.click;
import static renverio.gui.GuiDriver.edt;
import static renverio.gui.GuiDriver.find;
import static renverio.gui.GuiDriver.waitFor;
import static renverio.gui.GuiDriver.waitWindow;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverio.data.Config;
import renverio.data.Coupon;
import renverio.data.Game;
import renverio.gui.dialog.FilterDialog;
import renverio.gui.dialog.HedgeDialog;
import renverio.gui.dialog.PredictExcludedGames;
import renverio.gui.dialog.ReduceDialog;
import renverio.gui.dialog.ReduceDialogSetup;
import renverio.gui.dialog.RowFilterDialog;
import renverio.gui.dialog.ToppRowBetDialog;
import renverio.gui.panel.ReducePanel;
import renverio.gui.panel.ScorePanel;
import renverio.savefile.RegularSaveFile;
import renverio.util.FileOPs;

/**
 * The reduction jobs, from the 1X2 coupon panel of the main window through
 * the filter, reduce, hedge and bet size dialogs to the saved rows and their results tab.
 */
public class ReduceJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private RenverioGUI sgui;
	private File saveDir;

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
	public void valuationFiltered() throws Exception {
		// Written where the settings name the filter file, before any dialog reads it.
		FileOPs.writeFile(new File(new Config().getFilterFile()), "0-50;1;-1;2\n50-100;-2;0;0\n");
		// Game 0 from coupon() has the valuation 50/30/20.
		ReducePanel rp = coupon("Stryktipset", 2);
		// Cancel after Apply Filter leaves the valuation as it was
		FilterDialog cancelled = applyFilter(rp);
		click(cancelled, "Cancel");
		waitFor(() -> !cancelled.isVisible());
		// After Cancel, game 0 must still hold its starting 50/30/20.
		assertArrayEquals(new double[] { 50, 30, 20 }, rp.getValuationPct()[0], 0.001);
		// Applied again and kept this time. 51, 29 and 22 add up to 102; scaled back to 100 they
		// come to 50, 28.4 and 21.6 to one decimal.
		FilterDialog fd = applyFilter(rp);
		click(fd, "Use values");
		waitFor(() -> !fd.isVisible());
		// 50+1, 30-1, 20+2 renormalised to 100
		assertArrayEquals(new double[] { 50, 28.4, 21.6 }, rp.getValuationPct()[0], 0.001);
	}

	@Test
	public void systemReducedWithExcludedGame() throws Exception {
		ReducePanel rp = coupon("Stryktipset", 6);
		// rows of the five games played, saved before, that the new system must leave out
		int[][] old = { { 0, 0, 0, 0, 0 }, { 0, 1, 0, 0, 0 }, { 1, 0, 0, 0, 2 } };
		File oldFile = new File(saveDir, "old.rwsx");
		new RegularSaveFile(oldFile, mkCoupon("Stryktipset", 5), new double[5][3], new double[5][3], old, null, null)
				.writeToFile();
		edt(() -> {
			// This is the third game's box. The X picked below shows as sign 1 in that game of
			// every saved row.
			find(rp, JCheckBox.class).get(2).setSelected(true);
			return null;
		});
		click(rp, "Calculate row values");
		PredictExcludedGames peg = waitWindow(PredictExcludedGames.class);
		click(peg, "X");
		click(peg, "Ok");
		ReduceDialogSetup setup = waitWindow(ReduceDialogSetup.class);
		edt(() -> {
			// The third field asks for 100 rows, the count the saved file must hold.
			find(setup, JTextField.class).get(2).setText("100");
			find(setup, JCheckBox.class).get(0).setSelected(true);
			return null;
		});
		click(setup, "Reduce system");
		ReduceDialog rd = waitWindow(ReduceDialog.class);
		click(rd, "Add Filter");
		click(waitWindow(RowFilterDialog.class), "Filter from File");
		approveChooser(oldFile);
		// all 243 rows of the five games, less the three old ones
		waitFor(() -> shows(rd, "240"));
		// the win chance of the rows as saved, on the whole coupon
		waitFor(() -> shows(rd, "Score 6:"));

		File f = new File(saveDir, "STR.rwsx");
		click(rd, "Save rows");
		approveChooser(f);
		// The results tab opens once the rows are saved.
		ScorePanel sp = waitFor(() -> find(sgui.getContentPane(), ScorePanel.class).isEmpty() ? null
				: find(sgui.getContentPane(), ScorePanel.class).get(0));
		RegularSaveFile saved = new RegularSaveFile(f);
		assertEquals(6, saved.getCoupon().getNumGames());
		assertEquals(100, saved.getRows().length);
		for (int[] row : saved.getRows())
			assertEquals("predicted sign", 1, row[2]);
		waitFor(() -> shows(sp, "Score 6:"));
	}

	@Test
	public void excludedGamesWindowClosedCancelsAndReduceStartsOnce() throws Exception {
		ReducePanel rp = coupon("Stryktipset", 6);
		edt(() -> {
			find(rp, JCheckBox.class).get(2).setSelected(true);
			return null;
		});
		click(rp, "Calculate row values");
		PredictExcludedGames peg = waitWindow(PredictExcludedGames.class);
		// Sent as a click on the close box would be, and later because the dialog is modal.
		SwingUtilities.invokeLater(() -> peg.dispatchEvent(new WindowEvent(peg, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> !peg.isVisible());
		// Closing must cancel, so no reduce setup dialog may show.
		for (Window w : edt(() -> Window.getWindows()))
			assertFalse(w instanceof ReduceDialogSetup && w.isVisible());

		// Reduce system pressed twice while the rows are calculated
		click(rp, "Calculate row values");
		click(waitWindow(PredictExcludedGames.class), "Ok");
		ReduceDialogSetup setup = waitWindow(ReduceDialogSetup.class);
		AbstractButton reduce = waitFor(() -> GuiDriver.button(setup, "Reduce system"));
		// Both clicks run in one event, so the second lands before anything the first queued can
		// run. A single progress bar means a single reduction.
		SwingUtilities.invokeLater(() -> {
			reduce.doClick();
			reduce.doClick();
		});
		waitWindow(ReduceDialog.class);
		assertEquals(1, (int) edt(() -> find(setup, JProgressBar.class).size()));
	}

	@Test
	public void toppHedgeSavedAndShown() throws Exception {
		ReduceDialog rd = reduceTopp();
		// with no combination above the min odds the options are empty, and the window still opens
		JTextField minOdds = edt(() -> find(rd, JTextField.class).stream().filter(t -> t.getText().equals("4.5")).findFirst().get());
		edt(() -> {
			minOdds.setText("100");
			return null;
		});
		click(rd, "Hedge possibilities");
		HedgeDialog hd = waitWindow(HedgeDialog.class);
		// Set back to 4.5 before the second press so that the options are filled.
		edt(() -> {
			minOdds.setText("4.5");
			return null;
		});
		click(rd, "Hedge possibilities");
		// each combination of an option wins its bet times its odds, and the bets add up to the option's total
		for (int opt = 1; opt <= 6; opt++) {
			String cmd = "sel-" + opt;
			// The option is selected and its text read in one event, so the text belongs to that
			// option.
			String details = edt(() -> {
				for (JButton b : find(hd, JButton.class))
					if (b.getActionCommand().equals(cmd))
						b.doClick();
				// Decimal commas become points for parseDouble, so 1,5 is read as 1.5.
				return find(hd, JTextPane.class).get(0).getText().replaceAll("(\\d),(\\d)", "$1.$2");
			});
			// DOTALL lets the gap between the odds and the hedge span several lines.
			Matcher m = Pattern.compile("Odds ([0-9.]+),.*?Hedge: Bet ([0-9.]+) \\(Wins ([0-9.]+)\\)", Pattern.DOTALL).matcher(details);
			double bets = 0;
			for (int i = 0; i < opt; i++) {
				assertTrue(details, m.find());
				// With odds of 5 and a bet of 20, the tolerance below is 0.25 + 0.2 + 0.1 = 0.55.
				double bet = Double.parseDouble(m.group(2)), odds = Double.parseDouble(m.group(1));
				// odds and bet are shown rounded
				assertEquals(details, bet * odds, Double.parseDouble(m.group(3)), 0.05 * odds + 0.01 * bet + 0.1);
				bets += bet;
			}
			Matcher total = Pattern.compile("need to bet: ([0-9.]+) ").matcher(details);
			assertTrue(details, total.find());
			// The tolerance is 0.05 per bet plus 0.05, which comes to 0.35 for six bets.
			assertEquals(details, Double.parseDouble(total.group(1)), bets, 0.05 * opt + 0.05);
		}
		click(hd, "Select");
		// Select adds the chosen combination as exactly one row filter.
		waitFor(() -> rd.getRowFilterP().getFilters().size() == 1);
		File f = new File(saveDir, "T.rwsx");
		click(saveTopp(rd, f), "Use these bet sizes");
		waitFor(() -> ((JTabbedPane) sgui.getContentPane()).getTabCount() == 1);
		RegularSaveFile saved = new RegularSaveFile(f);
		assertEquals(1, saved.getHedge().size());
		int[][] hedge = saved.getHedge().get(0).getRow();
		// the hedged combination is left out of the rows, and its signs are marked in the results tab
		for (int[] row : saved.getRows()) {
			// h[0] is a game index and h[1] a sign. A row may match part of the combination but
			// never all of it.
			int n = 0;
			for (int[] h : hedge)
				n += row[h[0]] == h[1] ? 1 : 0;
			assertTrue(n < hedge.length);
		}
		ScorePanel sp = find(sgui.getContentPane(), ScorePanel.class).get(0);
		// One icon is expected for each sign of the hedged combination.
		int icons = edt(() -> {
			int n = 0;
			for (JLabel l : find(sp, JLabel.class))
				n += l.getIcon() != null ? 1 : 0;
			return n;
		});
		assertEquals(hedge.length, icons);
	}

	@Test
	public void toppBetSizesSuggestedAndSaved() throws Exception {
		File f = new File(saveDir, "T.rwsx");
		ToppRowBetDialog trbd = saveTopp(reduceTopp(), f);
		// This is 100 more than the number of rows, and the saved bet sizes must add up to it
		// exactly.
		int total = trbd.getRows().size() + 100;
		click(trbd, "Suggest bet sizes");
		// The question is a modal option pane, found by its message.
		JOptionPane ask = waitFor(() -> optionPane("What total sum"));
		edt(() -> {
			find(ask, JTextField.class).get(0).setText("" + total);
			return null;
		});
		click(ask, "OK");
		// The second question is accepted as it stands.
		click(waitFor(() -> optionPane("Minimum win")), "OK");
		click(trbd, "Use these bet sizes");
		waitFor(() -> f.isFile());
		int sum = 0;
		for (int m : new RegularSaveFile(f).getToppMulFactors())
			sum += m;
		assertEquals(total, sum);
	}

	@Test
	public void toppBetLinesKeepApartAndCancelSavesNothing() throws Exception {
		File f = new File(saveDir, "T.rwsx");
		ToppRowBetDialog trbd = saveTopp(reduceTopp(), f);
		int n = trbd.getRows().size();
		// Each line is shown as start-end rows, and n is the last row.
		edit(trbd, 0, 3, "10");
		assertEquals("1-10 11-20 21-" + n, edit(trbd, 1, 3, "20"));
		// the last line's end below its start, a middle line's start beyond its end, the first line's start beyond its end
		assertEquals("1-10 11-20 21-21 22-" + n, edit(trbd, 2, 3, "15"));
		assertEquals("1-19 20-20 21-21 22-" + n, edit(trbd, 1, 1, "25"));
		assertEquals("1-29 30-" + n, edit(trbd, 0, 1, "30"));
		click(trbd, "Cancel");
		waitFor(() -> !trbd.isVisible());
		// An empty event runs after anything Cancel queued, so a late save would show up before
		// the check.
		edt(() -> null);
		assertFalse(f.exists());
	}

	// --- helpers ---

	private static Coupon mkCoupon(String name, int n) {
		Vector<Game> games = new Vector<Game>();
		for (int i = 0; i < n; i++)
			games.add(new Game("Home" + i, "Away" + i, new Date(), "League"));
		Coupon c = new Coupon(name, "1", new Date(), 1, 1, -1, games);
		c.setPlayedRows(100000);
		return c;
	}

	// opens the valuation filter of the panel and applies the filter file to it
	private FilterDialog applyFilter(ReducePanel rp) throws Exception {
		click(rp, "Apply filter for valuation");
		FilterDialog fd = waitWindow(FilterDialog.class);
		click(fd, "Show Filter");
		waitFor(() -> shows(fd, "(+1.00)") && shows(fd, "(-1.00)") && shows(fd, "(+2.00)"));
		click(fd, "Apply Filter");
		return fd;
	}

	// a coupon of n games in the 1X2 panel, valuation and bet statistics entered
	private ReducePanel coupon(String name, int n) throws Exception {
		ReducePanel rp = sgui.getReducePanel();
		double[][] val = new double[n][], bets = new double[n][];
		for (int i = 0; i < n; i++) {
			// Through i % 4 the home share runs 50, 45, 40, 35 while the away share rises by the
			// same amount, so each line adds up to 100.
			val[i] = new double[] { 50 - 5 * (i % 4), 30, 20 + 5 * (i % 4) };
			// Through i % 3 the lines are 40/32/28, 46/32/22 and 52/32/16.
			bets[i] = new double[] { 40 + 6 * (i % 3), 32, 28 - 6 * (i % 3) };
		}
		edt(() -> {
			// All three are set in one event, so the panel never shows the new coupon without its
			// values.
			rp.newCoupon(new RegularSaveFile(mkCoupon(name, n)));
			rp.setValuation(val);
			rp.setBetStat(bets);
			return null;
		});
		return rp;
	}

	private ReduceDialog reduceTopp() throws Exception {
		click(coupon("Topptipset", 6), "Calculate row values");
		click(waitWindow(ReduceDialogSetup.class), "Reduce system");
		return waitWindow(ReduceDialog.class);
	}

	// saves the rows of a Topptipset system: the bet size dialog comes up
	private ToppRowBetDialog saveTopp(ReduceDialog rd, File f) throws Exception {
		click(rd, "Save rows");
		approveChooser(f);
		return waitWindow(ToppRowBetDialog.class);
	}

	// types the text into a field of a line of bet sizes (1 start row, 3 end row) and leaves it; gives the lines' rows
	private static String edit(ToppRowBetDialog trbd, int line, int field, String text) throws Exception {
		return edt(() -> {
			JTextField tf = find(trbd, JTextField.class).get(5 * line + field);
			tf.setText(text);
			// focusLost is called directly, so the dialog checks the lines without a real focus
			// change.
			trbd.focusLost(new FocusEvent(tf, FocusEvent.FOCUS_LOST));
			String rows = "";
			for (int i = 0; i < trbd.getLines(); i++)
				rows += " " + trbd.getStRows().get(i) + "-" + trbd.getEndRows().get(i);
			return rows.trim();
		});
	}

	// true when a label in c shows the text (called on the event thread)
	private static boolean shows(Container c, String text) {
		for (JLabel l : find(c, JLabel.class))
			if (text.equals(l.getText()))
				return true;
		return false;
	}

	/**
	 * Called through waitFor, on the event thread. Visibility is checked for each window.
	 */
	private static JOptionPane optionPane(String message) throws Exception {
		for (Window w : Window.getWindows())
			for (JOptionPane op : find(w, JOptionPane.class))
				if (w.isVisible() && op.getMessage().toString().contains(message))
					return op;
		return null;
	}
}
