/*
 * Opens the submit dialog from a RenverioGUI menu action and steps it through login, bet choice
 * and file choice by filling its fields and pressing Next. It checks the texts the dialog shows
 * and the lines found in RECORD. Before each test, StandIn.startOnce is called, RECORD is deleted
 * and renverio.config is pointed at a new properties file in a temporary folder. All Swing access
 * goes through edt, which runs a call on the event dispatch thread, waits, and returns its result
 * or rethrows its exception.
 */
package renverio.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverio.data.Coupon;
import renverio.data.Game;
import renverio.gui.RenverioGUI;
import renverio.savefile.RegularSaveFile;
import standin.StandIn;

/**
 * Submits .rwsx files from Renverio's "Submit rows" menu to the Svenska Spel
 * stand-in, and reads the bets it recorded.
 */
public class SubmitRowsDialogTest {

	/**
	 * Each line is one recorded call; bets() splits its fields on " | ".
	 */
	private static final File RECORD = new File("target/standin/svenskaspel-bets.txt");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private RenverioGUI sgui;

	@Before
	public void setUp() throws Exception {
		StandIn.startOnce();
		// Deleted before each test so that bets() sees only this test's lines.
		RECORD.delete();
		System.setProperty("renverio.config", tmp.newFile("renverio.properties").getPath());
		// The GUI is built on the event dispatch thread, as Swing components should be.
		sgui = edt(() -> new RenverioGUI());
	}

	@After
	public void tearDown() throws Exception {
		// its dialogs go with it
		edt(() -> {
			sgui.dispose();
			return null;
		});
		System.clearProperty("renverio.config");
	}

	@Test
	public void stryktipsetSubmittedPrivatelyAndToSyndicateAfterWrongPassword() throws Exception {
		File f = saveFile("Stryktipset", 1, 4321, 3, new int[][] {{0, 1, 2}, {2, 2, 0}}, null);
		SubmitRowsDialog d = open();
		// A wrong password keeps the dialog at login, with the failure text as its first label.
		assertEquals("Login failed!", login(d, "9999").get(0));
		List<String> shown = login(d, "1234");
		assertTrue(shown.toString(), shown.contains("Useralias: KalleAnka") && shown.contains("Balance: 1000"));
		// Bet index 0 is the private bet.
		submit(d, f, 0);

		// the login was remembered
		submit(next(open()), f, 1);
		List<String[]> bets = bets();
		// Fields 0, 2, 3, 4, 7 and 8 are picked. Rows are written with 0 as 1, 1 as X and 2 as 2,
		// so {0,1,2} becomes 1,X,2. The private upload has "-" where the syndicate upload has its
		// id, and only the syndicate bet adds a post line.
		assertEquals("upload | kalle | - | Stryktipset | 2 | E,1,X,2 E,2,2,1", line(bets.get(0), 0, 2, 3, 4, 7, 8));
		assertEquals("upload | kalle | 3141 | Stryktipset | 2 | E,1,X,2 E,2,2,1", line(bets.get(1), 0, 2, 3, 4, 7, 8));
		assertEquals("post | 3141", line(bets.get(2), 0, 3));
		assertEquals(3, bets.size());
	}

	@Test
	public void passwordHiddenAndFileWithoutRowsKeptAtFileChoice() throws Exception {
		SubmitRowsDialog d = open();
		// The password is the second text field and must be a JPasswordField, so what is typed is
		// masked.
		assertTrue(edt(() -> find(d, JTextField.class).get(1) instanceof JPasswordField));
		login(d, "1234");
		File notRows = tmp.newFile("rows.txt");
		File noRows = saveFile("Stryktipset", 1, 4321, 3, new int[0][3], null);
		for (File f : new File[] { notRows, noRows }) {
			List<String> shown = edt(() -> {
				// At the file step the first text field takes the file path. After Next the
				// logged-in labels must still show, so neither a non-save file nor a save file
				// without rows gets past this step.
				find(d, JTextField.class).get(0).setText(f.getPath());
				return texts(next(d));
			});
			assertTrue(shown.toString(), shown.contains("Useralias: KalleAnka"));
		}
	}

	@Test
	public void topptipsetMultipliersPaidInChunksOfTwelveEqualMultipliersGreedily() throws Exception {
		int[][] rows = new int[16][8];
		int[] mul = new int[16];
		// Gives 16 rows of 8 games, each with a single nonzero mark, so no two rows are alike;
		// multipliers are 1 for rows 0-12, 9 for rows 13-14 and 10 for row 15.
		for (int i = 0; i < 16; i++) {
			rows[i][i % 8] = 1 + i / 8;
			mul[i] = i < 13 ? 1 : i < 15 ? 9 : 10;
		}
		File f = saveFile("Topptipset", 70, 2345, 8, rows, mul);
		SubmitRowsDialog d = open();
		login(d, "1234");
		submit(d, f, 0);
		StringBuilder sb = new StringBuilder();
		for (String[] b : bets())
			sb.append(line(b, 0, 4, 5, 6, 7)).append(" x").append(b[8].split(" ").length).append('\n');
		// Fields are the command, pid, round, a multiplier and a cost of multiplier times rows,
		// followed by the row count. The thirteen rows at 1 go as chunks of 12 and 1, the two rows
		// at 9 go as 5, 3 and 1 with both rows each time, and the row at 10 goes alone.
		assertEquals("wager | 70 | 2345 | 1 | 12 x12\nwager | 70 | 2345 | 1 | 1 x1\n"
				+ "wager | 70 | 2345 | 5 | 10 x2\nwager | 70 | 2345 | 3 | 6 x2\nwager | 70 | 2345 | 1 | 2 x2\n"
				+ "wager | 70 | 2345 | 10 | 10 x1\n", sb.toString());
		// Costs add to 12+1+10+6+2+10 = 41 and 1000-41 leaves 959; the last wager, costing 10, is
		// the one reported.
		assertTrue(edt(() -> texts(d)).toString().contains("Submitted 1 cost 10 new balance 959 wager id: 700006"));
	}

	private File saveFile(String name, int pid, int round, int nGames, int[][] rows, int[] mul) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Vector<Game> games = new Vector<Game>();
		for (int i = 0; i < nGames; i++)
			games.add(new Game("Home " + i, "Away " + i, sdf.parse("2026-12-12 16:00"), "Premier League"));
		File f = tmp.newFile(name + ".rwsx");
		// Writes a RegularSaveFile holding nGames games and the given rows; mul is null for
		// coupons without multipliers.
		new RegularSaveFile(f, new Coupon(name, "", sdf.parse("2026-12-12 00:00"), pid, round, -1, games), null, null,
				rows, mul, null).writeToFile();
		return f;
	}

	private SubmitRowsDialog open() throws Exception {
		// The menu action is queued, not awaited, so the dialog is looked for by polling.
		SwingUtilities.invokeLater(() -> sgui.actionPerformed(new ActionEvent(sgui, 0, "submit")));
		// Polls up to 200 times with 50 ms sleeps, about ten seconds. The sleep sits in the loop's
		// update, so it follows each pass that found nothing.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : edt(() -> Window.getWindows()))
				if (w instanceof SubmitRowsDialog && w.isShowing())
					return (SubmitRowsDialog) w;
		throw new AssertionError("no dialog");
	}

	/** Types user kalle and the password, presses Next; returns the labels shown then. */
	private List<String> login(SubmitRowsDialog d, String pwd) throws Exception {
		return edt(() -> {
			find(d, JTextField.class).get(0).setText("kalle");
			find(d, JTextField.class).get(1).setText(pwd);
			next(d);
			return texts(d);
		});
	}

	/** Chooses the bet (0 private, 1 the syndicate) and the file, and submits. */
	private void submit(SubmitRowsDialog d, File f, int bet) throws Exception {
		edt(() -> {
			find(d, JComboBox.class).get(0).setSelectedIndex(bet);
			find(d, JTextField.class).get(0).setText(f.getPath());
			// Two presses of Next follow the filled-in step; afterwards the button must read Done,
			// and one more press must hide the dialog.
			return next(next(d));
		});
		assertEquals("Done", edt(() -> button(d).getText()));
		assertTrue(edt(() -> !next(d).isVisible()));
	}

	private static SubmitRowsDialog next(SubmitRowsDialog d) throws Exception {
		// Clicks directly when on the event dispatch thread and otherwise reruns itself there, so
		// callers on either thread can use it.
		if (SwingUtilities.isEventDispatchThread())
			button(d).doClick();
		else
			edt(() -> next(d));
		return d;
	}

	private static JButton button(SubmitRowsDialog d) {
		// The button is found by its action command rather than its text, because its text changes
		// to Done.
		for (JButton b : find(d, JButton.class))
			if (b.getActionCommand().equals("next"))
				return b;
		throw new AssertionError("no Next button");
	}

	private static List<String[]> bets() throws Exception {
		List<String[]> bets = new ArrayList<String[]>();
		for (String l : Files.readAllLines(RECORD.toPath()))
			bets.add(l.split(" \\| "));
		return bets;
	}

	/**
	 * Joins the chosen fields with " | ", so line(b, 0, 3) of a post record gives "post | 3141".
	 */
	private static String line(String[] fields, int... ix) {
		StringBuilder sb = new StringBuilder();
		for (int i : ix)
			sb.append(sb.length() == 0 ? "" : " | ").append(fields[i]);
		return sb.toString();
	}

	private static List<String> texts(Container c) {
		// Labels come before text areas, each in depth-first order, and indexes such as get(0) in
		// login rely on this.
		List<String> t = new ArrayList<String>();
		for (JLabel l : find(c, JLabel.class))
			t.add(l.getText());
		for (JTextArea a : find(c, JTextArea.class))
			t.add(a.getText());
		return t;
	}

	private static <T extends Component> List<T> find(Container c, Class<T> cls) {
		List<T> l = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (cls.isInstance(k))
				l.add(cls.cast(k));
			if (k instanceof Container)
				l.addAll(find((Container) k, cls));
		}
		return l;
	}

	private static <T> T edt(Callable<T> c) throws Exception {
		// Wrapping the call in a FutureTask lets get() return its value, or rethrow its exception
		// wrapped in an ExecutionException.
		FutureTask<T> t = new FutureTask<T>(c);
		SwingUtilities.invokeAndWait(t);
		return t.get();
	}
}
