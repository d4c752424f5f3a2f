package jalleza.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static renverio.gui.GuiDriver.edt;
import static renverio.gui.GuiDriver.find;
import static renverio.gui.GuiDriver.texts;
import static renverio.gui.GuiDriver.waitFor;
import static renverio.gui.GuiDriver.waitWindow;
import static renverio.gui.PoolWebJobsTest.WIN_1756;
import static renverio.gui.PoolWebJobsTest.saveRows;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jalleza.gui.component.ProgressIndicator;
import jalleza.gui.component.TitlePaneTitleLabel;
import jalleza.gui.dialog.ShowBestRowsDialog;
import jalleza.gui.dialog.StatisticsDialog;
import jalleza.gui.panel.GamePanel;
import renverio.data.Coupon;
import renverio.data.WebGetCoupons;
import standin.StandIn;

/**
 * J2: JalleZa's update of a saved SuperToto system through the stand-in: scores per
 * game, the statistics dialog and the best rows dialog.
 */
public class JalleZaUpdateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private JalleZaGUI gui;

	@BeforeClass
	public static void startStandIn() {
		// Started once for the whole class; each test then fetches its coupons from it.
		StandIn.startOnce();
	}

	@Before
	public void setUp() throws Exception {
		// Both settings paths point at fresh empty files before the GUI is built, so every test
		// starts from blank settings and never touches the user's own.
		System.setProperty("jalleza.config", tmp.newFile("jalleza.properties").getPath());
		System.setProperty("renverio.config", tmp.newFile("renverio.properties").getPath());
		gui = edt(() -> new JalleZaGUI());
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("jalleza.config");
		System.clearProperty("renverio.config");
		// Every window is disposed, dialogs included, because updating() and waitWindow scan all
		// windows and would otherwise see ones left from an earlier test.
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	/** J2: "Uppdatera resultat" fills the scores, the statistics and the best rows. */
	@Test
	public void updatesResults() throws Exception {
		Coupon c = WebGetCoupons.getUBCoupon("1756");
		// The winning row with its first two signs replaced; the statistics below expect it to
		// score 11 rights beside the winning row's 13.
		int[] eleven = WIN_1756.clone();
		eleven[0] = 2;
		eleven[1] = 1;
		File f = saveRows(new File(tmp.getRoot(), "ST_261128.rwsx"), c, new int[][] { eleven, WIN_1756 });
		edt(() -> {
			gui.setVisible(true);
			gui.loadFile(f);
			return null;
		});
		click("reload");
		StatisticsDialog stat = waitWindow(StatisticsDialog.class);
		// Waits for the total line before reading the dialog's other texts, so they are compared
		// only once it shows.
		waitFor(() -> find(stat, JLabel.class).stream().anyMatch(l -> "Totalt 2408760 rader".equals(l.getText())));
		List<String> s = texts(stat);
		assertTrue(s.toString(), s.containsAll(List.of("Antal rader med 13 r\u00e4tt: 1", "Antal rader med 11 r\u00e4tt: 1",
				"Pottstorlek: ", "57810.2 \u20ac", "V\u00e4rde (avgjorda matcher): 29015.0 \u20ac")));
		GamePanel game = edt(() -> find(gui, GamePanel.class).get(0));
		// The first game's first text field shows that game's fetched score.
		assertEquals("2 - 1", edt(() -> find(game, JTextField.class).get(0).getText()));
		click("bestrows");
		ShowBestRowsDialog best = waitWindow(ShowBestRowsDialog.class);
		// the winning row first, with its 13 rights
		String shown = texts(best).toString();
		assertTrue(shown, shown.contains("Millwall  28/11 16:00, 1, 1, 1, 2, X, 1, 2, 1, 2, 1, X, 2, X, 13, "));
	}

	/** An open coupon without prizes yet, and one the pool site does not know: the update ends in every window, and runs again. */
	@Test
	public void updateEndsWithoutPrizesOrWhenFetchFails() throws Exception {
		// One coupon that is open without prizes and one built from the known coupon's games under
		// an id the site does not have; both must end the update.
		Coupon known = WebGetCoupons.getUBCoupon("1756");
		for (Coupon c : List.of(WebGetCoupons.getUBCoupon("1790"),
				new Coupon(known.getName(), "1799", known.getDate(), 0, 0, 0, known.getGames()))) {
			// A single row of zeros as long as the coupon; its signs do not matter here.
			File f = saveRows(new File(tmp.getRoot(), "ST_" + c.getId() + ".rwsx"), c, new int[][] { new int[c.getNumGames()] });
			edt(() -> {
				gui.setVisible(true);
				gui.loadFile(f);
				return null;
			});
			// Clicked twice so that an update which has ended must also be able to start again.
			for (int i = 0; i < 2; i++) {
				click("reload");
				// Read on the event thread after the posted click, the mark must already show;
				// waitFor then waits until no window shows it.
				assertTrue(edt(() -> updating()));
				waitFor(() -> !updating());
			}
		}
	}

	/** The update mark turns its icons on the event thread only. */
	@Test
	public void updateMarkTurnsOnEventThread() throws Exception {
		// A Vector, since setIcon adds from the event thread while the test thread reads the size.
		List<Boolean> onEdt = new Vector<>();
		// Records, for each icon change, whether it ran on the event thread.
		JLabel l = edt(() -> new JLabel() {
			@Override
			public void setIcon(Icon icon) {
				onEdt.add(SwingUtilities.isEventDispatchThread());
				super.setIcon(icon);
			}
		});
		ProgressIndicator pi = edt(() -> new ProgressIndicator(l, 10));
		// Started from the test thread on purpose: the icon changes must still land on the event
		// thread.
		pi.execute();
		// More than five changes means several animation steps have been seen.
		waitFor(() -> onEdt.size() > 5);
		pi.stop();
		assertFalse(onEdt.toString(), onEdt.contains(false));
	}

	// whether the update mark shows in the title of the main window or of a dialog
	private static boolean updating() {
		// A visible label with an icon anywhere inside a title label counts as the mark.
		for (Window w : Window.getWindows())
			for (TitlePaneTitleLabel t : find(w, TitlePaneTitleLabel.class))
				if (find(t, JLabel.class).stream().anyMatch(l -> l.isVisible() && l.getIcon() != null))
					return true;
		return false;
	}

	/**
	 * Finds the first button with the command anywhere in the main window and clicks it later on
	 * the event thread; if none has it, get throws there, not in the test.
	 */
	private void click(String command) {
		SwingUtilities.invokeLater(() -> find(gui, AbstractButton.class).stream()
				.filter(b -> command.equals(b.getActionCommand())).findFirst().get().doClick());
	}
}
