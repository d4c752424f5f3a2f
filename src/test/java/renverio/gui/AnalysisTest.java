/*
 * Each test opens the main window on a fresh temporary folder, copies a saved .rwsx file from the
 * /analysis test resources into the save folder, starts the analysis from the menu and then reads
 * the dialog's text areas and graph. The shared path is analyse: menu item, file chooser, dialog,
 * typed fields, Start, then a wait for the Close button. Some tests change the dialog's checkboxes
 * and press Update, then poll until the text changes, because the rerun finishes later. The graph
 * scale test builds a GraphPanel directly, with no window.
 */
package renverio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static renverio.gui.GuiDriver.approveChooser;
import static renverio.gui.GuiDriver.button;
import static renverio.gui.GuiDriver.click;
import static renverio.gui.GuiDriver.edt;
import static renverio.gui.GuiDriver.find;
import static renverio.gui.GuiDriver.waitFor;
import static renverio.gui.GuiDriver.waitWindow;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverio.gui.dialog.AnalysisDialog;
import renverio.gui.dialog.BombenAnalysisDialog;
import renverio.gui.panel.GraphPanel;
import standin.StandIn;

/**
 * Analyses finished draws from the main window's menu, with the
 * results, payouts and played combinations that the stand-in holds for them
 * (stubs/data/svenskaspel/topptipset-2340.txt and bomben-5110.txt).
 */
public class AnalysisTest {

	/**
	 * openWindow places the settings, the coupon and save folders, and the data folder in this
	 * root, so files written here are the ones the window reads.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private RenverioGUI sgui;

	@Before
	public void setUp() throws Exception {
		StandIn.startOnce();
		sgui = GuiDriver.openWindow(tmp);
	}

	@After
	public void tearDown() throws Exception {
		// Every window is disposed and the settings property is cleared, so the next test's
		// openWindow starts from nothing.
		GuiDriver.closeAll();
	}

	@Test
	public void finished1X2DrawAnalysed() throws Exception {
		JDialog d = analyse("T_2340.rwsx", AnalysisDialog.class, "20000", "0");
		// find walks the components depth first, so indices 0, 1 and 2 follow the dialog's layout
		// order of text areas.
		List<JTextArea> texts = find(d, JTextArea.class);
		assertEquals("The correct row was the 4821 ranked row (of 6561)\n"
				+ "The correct row had an expected win of: -0.26 SEK", texts.get(0).getText());
		assertEquals("Payouts:\n - Score 8 (185 coupons) value: 1513.0 SEK", texts.get(1).getText());
		// the public's share of each sign, not the valuation, gives the winners
		assertEquals("Number of times the row was played:\n - Our estimation 184.52, the real value: 185",
				texts.get(2).getText());
		GraphPanel graph = find(d, GraphPanel.class).get(0);
		// Paints the graph into an off-screen image on the event thread and passes as soon as any
		// pixel is exactly Color.blue.
		assertTrue(edt(() -> {
			BufferedImage img = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
			graph.paint(img.getGraphics());
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					if (img.getRGB(x, y) == Color.blue.getRGB())
						return true;
			return false;
		}));

		click(d, "Update");
		// The rerun ends later, so the test polls instead of reading the text at once.
		waitFor(() -> texts.get(0).getText().startsWith("The correct row was not within the 1309 rows passing"));
	}

	@Test
	public void toppDrawRankedOnProbabilityAsShown() throws Exception {
		JDialog d = analyse("T_2340.rwsx", AnalysisDialog.class, "20000", "0");
		edt(() -> {
			// Clears every selected checkbox, so the ranking runs over all 6561 rows (3^8 sign
			// combinations).
			find(d, JCheckBox.class).stream().filter(JCheckBox::isSelected).forEach(cb -> cb.setSelected(false));
			return null;
		});
		click(d, "Update");
		// on the valuation 133 of the 6561 rows are likelier than the correct one, and three as likely
		JTextArea text = find(d, JTextArea.class).get(0);
		// Rank 136 is the 133 likelier rows plus the three equally likely ones ahead of the
		// correct row.
		waitFor(() -> text.getText().startsWith("The correct row was the 136 ranked row (of 6561)"));
	}

	@Test
	public void graphScaleStartsAtOrBelowLowestValue() throws Exception {
		// A 500 by 500 panel with values from 1000 to 2000; with the axis 25 pixels up, the lowest
		// value must map to y 500 - 25 = 475 or above.
		GraphPanel graph = new GraphPanel(500, 500, new double[] { 0, 1, 2 }, new double[] { 1000, 1500, 2000 });
		// the x axis lies 25 pixels above the bottom
		assertTrue(graph.mapY(1000) <= 475);
	}

	@Test
	public void finishedBombenDrawAnalysed() throws Exception {
		JDialog d = analyse("B_5110.rwsx", BombenAnalysisDialog.class, "500");
		JTextArea text = find(d, JTextArea.class).get(0);
		assertEquals("The correct row was not within the 307 rows passing the current filter.", text.getText());
		// The analysis downloads the played combinations into the data folder, which openWindow
		// set to the temporary root.
		assertTrue(new File(tmp.getRoot(), "pc_p7_d5110.zip").isFile());

		edt(() -> {
			// Only the first checkbox is cleared, which widens the rows from 307 passing the
			// filter to all 400.
			find(d, JCheckBox.class).get(0).setSelected(false);
			return null;
		});
		click(d, "Update");
		// Waits for the new count before comparing the whole text, so the assertion cannot see a
		// half-updated result.
		waitFor(() -> text.getText().contains("(of 400)"));
		assertEquals("The correct row was the 4 ranked row (of 400)\n"
				+ "The correct row had an expected win of: -0.56 SEK\n"
				+ "The correct row had an expected win of: -0.56 SEK if valued safely\n\n"
				+ "Correct row: 2-1,1-1\n\nPayouts:\nThe row was played 100 times, payed 33.2 SEK", text.getText());
	}

	@Test
	public void bombenRowNobodyPlayedPaysThePot() throws Exception {
		// the played combinations without the correct row 2-1,1-1 (100 of the 4700 rows)
		Files.write(new File(tmp.getRoot(), "pc_p7_d5110.txt").toPath(), ("productId=7;drawId=5110;time=2026-11-28 15:59:00;"
				+ "closed=True;sales=4600;combinations=15\n282000;5,0,0,4\n282000;0,3,3,2\n141000;3,3,2,2\n94000;0,0,0,0\n"
				+ "56400;1,2,0,1\n35250;2,0,2,1\n14100;3,1,1,0\n14100;4,1,0,3\n7050;1,0,2,0\n1128;2,2,1,1\n940;1,1,1,2\n"
				+ "564;0,1,1,1\n376;2,0,1,1\n235;1,0,1,1\n188;2,1,1,0\n").getBytes());
		// The combinations in the file written above do not include 2,1,1,1, so the correct row
		// 2-1,1-1 was played zero times.
		JDialog d = analyse("B_5110.rwsx", BombenAnalysisDialog.class, "500");
		JTextArea text = find(d, JTextArea.class).get(0);
		waitFor(() -> text.getText().contains("Payouts:"));
		assertTrue(text.getText(), text.getText().endsWith("The row was played 0 times, payed 3260.0 SEK"));
	}

	// opens the dialog from the menu with a save file, types the fields, presses
	// Start and waits for the analysis
	private <T extends JDialog> T analyse(String name, Class<T> cls, String... typed) throws Exception {
		// Files.copy fails if the target already exists; each test gets a new save folder, so it
		// does not.
		File f = new File(sgui.getSaveDir(), name);
		Files.copy(getClass().getResourceAsStream("/analysis/" + name), f.toPath());
		// The menu item fires later on the event thread, so its modal file chooser does not block
		// the test, and approveChooser then finds that chooser.
		GuiDriver.menu(sgui, "analysis");
		approveChooser(f);
		T d = waitWindow(cls);
		// Typed values fill the dialog's text fields in depth-first order; any further fields keep
		// their defaults.
		edt(() -> {
			List<JTextField> fields = find(d, JTextField.class);
			for (int i = 0; i < typed.length; i++)
				fields.get(i).setText(typed[i]);
			return null;
		});
		click(d, "Start");
		// The appearance of a Close button is taken as the end of the analysis.
		waitFor(() -> button(d, "Close"));
		return d;
	}
}
