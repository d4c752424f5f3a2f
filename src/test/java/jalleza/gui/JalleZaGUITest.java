package jalleza.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jalleza.gui.component.TitlePaneTitleLabel;
import jalleza.gui.dialog.ShowBestRowsDialog;
import jalleza.gui.dialog.StatisticsDialog;
import jalleza.gui.panel.BombenResultPanel;
import jalleza.gui.panel.GamePanel;

import renverio.data.Coupon;
import renverio.data.Game;
import renverio.gui.panel.RowDisplay;
import renverio.savefile.BombenSaveFile;
import renverio.savefile.RegularSaveFile;

/**
 * JalleZa's jobs: open a save file (J1), load another one, move and close
 * (J3), through the main window as the start builds it.
 */
public class JalleZaGUITest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private JalleZaGUI gui;
	/**
	 * This set is static and keeps growing across tests: windows that existed before a test are
	 * skipped by find, so leftovers don't count.
	 */
	private static Set<Window> old = new HashSet<>();

	@Before
	public void setUp() throws Exception {
		old.addAll(List.of(Window.getWindows()));
		// Empty temporary config files keep the tests away from the user's own settings.
		System.setProperty("jalleza.config", tmp.newFile("jalleza.properties").getPath());
		System.setProperty("renverio.config", tmp.newFile("renverio.properties").getPath());
		// Renverio's save folder is set to the temp root, where J3 expects the file chooser to
		// open.
		new renverio.data.Config().setSaveDir(tmp.getRoot().getPath());
		// The window is built and shown on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			gui = new JalleZaGUI();
			gui.setVisible(true);
		});
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("jalleza.config");
		System.clearProperty("renverio.config");
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** J1: each game shows the rows' share of 1/X/2, valuation and bet statistics; a Bomben file gets its panel. */
	@Test
	public void opensSaveFile() throws Exception {
		// Two games and four rows; game 2's signs 0,1,2,2 give 1, X and 2 shares of 25, 25 and 50
		// percent.
		File f = write1X2(tmp.getRoot(), "A", new int[][] { { 0, 0 }, { 0, 1 }, { 1, 2 }, { 2, 2 } });
		SwingUtilities.invokeAndWait(() -> gui.loadFile(f));
		List<GamePanel> games = find(gui, GamePanel.class);
		assertEquals(2, games.size());
		List<String> texts = new ArrayList<>();
		for (JLabel l : find(games.get(1), JLabel.class))
			texts.add(l.getText());
		assertTrue(texts.toString(), texts.contains("A2 - Z2"));
		assertTrue(texts.toString(), texts.containsAll(List.of(pct(25) + "%", pct(25) + "%", pct(50) + "%")));
		// 30 and 45 are game 2's X in the valuation and in the bet statistics.
		assertTrue(texts.toString(), texts.contains(pct(30) + " - " + pct(45)));
		assertEquals(12 + 550, gui.getWidth());

		// With null, find searches every window. Loading a file has already built both dialogs and
		// shown the statistics dialog.
		StatisticsDialog stat = find(null, StatisticsDialog.class).get(0);
		ShowBestRowsDialog best = find(null, ShowBestRowsDialog.class).get(0);
		assertTrue(stat.isVisible());
		SwingUtilities.invokeAndWait(() -> {
			stat.setVisible(false);
			button(gui, "statistics").doClick();
			button(gui, "bestrows").doClick();
		});
		assertTrue(stat.isVisible());
		assertTrue(best.isVisible());
		// Four rows of two signs each give eight sign labels.
		assertEquals(8, find(best, renverio.gui.component.SignLabel.class).size());

		File b = writeBomben(tmp.getRoot());
		SwingUtilities.invokeAndWait(() -> gui.loadFile(b));
		assertEquals(1, find(gui, BombenResultPanel.class).size());
		// The Bomben file replaces the game panels.
		assertEquals(0, find(gui, GamePanel.class).size());
	}

	/** J3: "Ladda ny kupong" opens at Renverio's save folder, loads the chosen file and keeps its folder; the title drags the window. */
	@Test
	public void loadsAnotherFileAndMoves() throws Exception {
		File other = new File(tmp.getRoot(), "other");
		other.mkdir();
		File a = write1X2(tmp.getRoot(), "A", new int[][] { { 0, 0 } });
		File b = write1X2(other, "B", new int[][] { { 1, 1 } });
		SwingUtilities.invokeAndWait(() -> gui.loadFile(a));

		// invokeLater, because the modal chooser blocks the click until it closes; the test polls
		// from its own thread instead.
		SwingUtilities.invokeLater(() -> button(gui, "newfile").doClick());
		JFileChooser jfc = null;
		// The test waits up to 100 x 100 ms = 10 s for the chooser to show.
		for (int i = 0; i < 100 && jfc == null; i++) {
			Thread.sleep(100);
			List<JFileChooser> l = find(null, JFileChooser.class);
			jfc = l.isEmpty() || !l.get(0).isShowing() ? null : l.get(0);
		}
		assertNotNull(jfc);
		// Canonical files let two spellings of the same folder compare equal.
		assertEquals(tmp.getRoot().getCanonicalFile(), jfc.getCurrentDirectory().getCanonicalFile());
		final JFileChooser chooser = jfc;
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(b);
			chooser.approveSelection();
		});
		// An empty task runs after the events queued by the approval, so the new file is shown
		// before the check.
		SwingUtilities.invokeAndWait(() -> { });
		List<String> texts = new ArrayList<>();
		for (JLabel l : find(gui, JLabel.class))
			texts.add(l.getText());
		assertTrue(texts.toString(), texts.contains("B1 - Z1"));
		assertFalse(texts.toString(), texts.contains("A1 - Z1"));
		// JalleZa's config keeps the folder of the chosen file.
		assertEquals(other.getPath(), new jalleza.Config(null).getSaveDir());

		Point start = gui.getLocation();
		TitlePaneTitleLabel title = find(gui, TitlePaneTitleLabel.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			// A press at (5,5) and a drag to (45,25) move 40 right and 20 down, and the window
			// should move by the same amount.
			title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false));
			title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 45, 25, 0, false));
		});
		assertEquals(new Point(start.x + 40, start.y + 20), gui.getLocation());
	}

	private static String pct(double d) {
		return RowDisplay.givenPrec(d, 1);
	}

	/**
	 * Each row holds one sign per game, with 0, 1 and 2 standing for 1, X and 2; vals and bets
	 * give each game's 1, X and 2 in percent.
	 */
	private static File write1X2(File dir, String home, int[][] rows) {
		Vector<Game> games = new Vector<Game>();
		games.add(new Game(home + "1", "Z1", new Date(), "Allsvenskan"));
		games.add(new Game(home + "2", "Z2", new Date(), "Allsvenskan"));
		File f = new File(dir, home + ".rwsx");
		double[][] vals = { { 50, 30, 20 }, { 40, 30, 30 } };
		double[][] bets = { { 60, 25, 15 }, { 35, 45, 20 } };
		new RegularSaveFile(f, new Coupon("Topptipset", "", new Date(), 1, 100, -1, games), vals, bets, rows, null, null).writeToFile();
		return f;
	}

	private static File writeBomben(File dir) {
		Vector<Game> games = new Vector<Game>();
		games.add(new Game("C1", "D1", new Date(), "Fotboll Allsvenskan"));
		File f = new File(dir, "Bomben.rwsx");
		double[][] d = new double[1][11];
		new BombenSaveFile(f, new Coupon("Bomben", "", new Date(), 30, 100, 1, games), new int[] { 4 }, new int[] { 4 }, d, d, d, d,
				new double[1][11][11], new int[][][] { { { 1, 0 } } }).writeToFile();
		return f;
	}

	/**
	 * This returns null when no button has the command, and the caller then fails with a
	 * NullPointerException.
	 */
	private static AbstractButton button(Container c, String cmd) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (cmd.equals(b.getActionCommand()))
				return b;
		return null;
	}

	/** Components of a type under c, or in every window when c is null. */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> res = new ArrayList<>();
		// The search is depth first through every container, skipping the windows recorded before
		// the test.
		for (Component k : c == null ? Window.getWindows() : c.getComponents()) {
			if (old.contains(k))
				continue;
			if (type.isInstance(k))
				res.add(type.cast(k));
			if (k instanceof Container)
				res.addAll(find((Container) k, type));
		}
		return res;
	}
}
