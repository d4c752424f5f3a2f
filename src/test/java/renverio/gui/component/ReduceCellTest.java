package renverio.gui.component;

import static org.junit.Assert.assertArrayEquals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import renverio.data.Coupon;
import renverio.data.Game;
import renverio.gui.panel.ReducePanel;
import renverio.gui.panel.RowDisplay;
import renverio.savefile.RegularSaveFile;

/**
 * A valuation typed into a game of the ReducePanel gives the game's odds and
 * values, and a new payback changes them.
 */
public class ReduceCellTest {

	@Test
	public void typedValuationAndPaybackGiveOddsAndValues() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				Vector<Game> games = new Vector<Game>();
				games.add(new Game("Arsenal", "Chelsea", new Date(), "PL"));
				games.add(new Game("Leeds", "Hull", new Date(), "CH"));
				Coupon c = new Coupon("Stryktipset", "1", new Date(), 0, 0, 0, games);
				ReducePanel rp = new ReducePanel(null);
				rp.newCoupon(new RegularSaveFile(c));

				// type 50/30/20 valuation and 40/30/30 bet statistics into the first game
				ValuationCell vcell = find(rp, ValuationCell.class);
				String[] typed = { "50", "30", "20", "40", "30", "30" };
				Vector<JTextField> fields = all(vcell, JTextField.class);
				for (int i = 0; i < 6; i++)
					fields.get(i).setText(typed[i]);
				vcell.focusLost(new FocusEvent(fields.get(5), FocusEvent.FOCUS_LOST));

				double gp = Math.sqrt(rp.getPayback()); // payback per game of two
				assertArrayEquals(new String[] { "2.00", "3.33", "5.00", p2(gp * 2.5), p2(gp / 0.3), p2(gp / 0.3) },
						texts(find(rp, OddsCell.class)));
				assertArrayEquals(new String[] { p2(gp * 1.25 - 1), p2(gp - 1), p2(gp * 2 / 3 - 1) },
						texts(find(rp, ValueCell.class)));

				// payback 0.64 over two games: 0.8 a game
				JPanel topP = (JPanel) ((BorderLayout) rp.getLayout()).getLayoutComponent(BorderLayout.NORTH);
				find(topP, JTextField.class).setText("0.64");
				rp.actionPerformed(new ActionEvent(rp, ActionEvent.ACTION_PERFORMED, "Update"));
				assertArrayEquals(new String[] { "2.00", "3.33", "5.00", "2.00", "2.67", "2.67" },
						texts(find(rp, OddsCell.class)));
				assertArrayEquals(new String[] { "0.00", "-0.20", "-0.47" }, texts(find(rp, ValueCell.class)));
			}
		});
	}

	private static String p2(double d) {
		return RowDisplay.givenPrec(d, 2);
	}

	private static String[] texts(Container c) {
		Vector<JLabel> labels = all(c, JLabel.class);
		String[] s = new String[labels.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = labels.get(i).getText();
		return s;
	}

	private static <T> T find(Container c, Class<T> type) {
		return all(c, type).get(0);
	}

	private static <T> Vector<T> all(Container c, Class<T> type) {
		Vector<T> res = new Vector<T>();
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp))
				res.add(type.cast(comp));
			if (comp instanceof Container)
				res.addAll(all((Container) comp, type));
		}
		return res;
	}
}
