/*
 * A Swing panel that shows a coupon's value: an optional red warning, a headline value chosen by
 * status, and a three-column table with one line per PoolValueItem. The five-argument constructor
 * builds the content at once. The one-argument constructor leaves the panel blank until update is
 * called. update replaces all stored state and then calls paint, which rebuilds every child
 * component from that state. The currency suffix depends only on the coupon's type.
 */
package renverio.gui.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import renverio.data.Coupon;
import renverio.data.PoolValueItem;
import renverio.gui.component.GUIHelper;

public class ValuePanel extends JPanel {
	/**
	 * Status codes read by paint; VP_PROGNOSIS shows no headline value, the other two each pick
	 * their own label text.
	 */
	public final static int VP_PROGNOSIS = 0;
	public final static int VP_ALLSTARTED = 1; // one or more inprog
	public final static int VP_REPORTED = 2; // all reported
	private static final long serialVersionUID = 3351397804974818532L;
	private double repValue;
	private Vector<PoolValueItem> repValues;
	private int status;
	/**
	 * When false, paint puts a red warning first, whose wording depends on whether the status is
	 * VP_REPORTED.
	 */
	private boolean correct;
	private Coupon c;

	/**
	 * An empty panel is generated. It must be filled using the update method.
	 * 
	 * @param c
	 *            The Coupon whose value is displayed.
	 */
	public ValuePanel(Coupon c) {
		// Sets no layout and adds no components; repValues stays null, so paint must not run
		// before update supplies a list.
		this.c = c;
		this.repValue = 0;
		this.repValues = null;
		this.status = VP_PROGNOSIS;
		this.correct = true;
	}

	/**
	 * Fills the panel with all information included in the arguments.
	 * 
	 * @param c
	 *            The Coupon whose value is displayed.
	 */
	public ValuePanel(Coupon c, double repValue,
			Vector<PoolValueItem> repValues, int status, boolean correct) {
		this.c = c;
		this.repValue = repValue;
		this.repValues = repValues;
		this.status = status;
		this.correct = correct;

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		paint();
	}

	public void update(double newRepValue, Vector<PoolValueItem> newRepValues,
			int newStatus, boolean newCorrect) {
		this.status = newStatus;
		this.correct = newCorrect;
		this.repValue = newRepValue;
		this.repValues = newRepValues;
		// The layout is set here too because the one-argument constructor never sets one.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		paint();

	}

	/**
	 * Starts with removeAll so repeated updates replace the old labels instead of stacking them.
	 * For example, with status VP_ALLSTARTED and correct false, the panel shows "SVS prognosis not
	 * updated!", then "Current value: …", a 5-pixel strut, and the table.
	 */
	private void paint() {
		removeAll();
		if (!correct) {
			JLabel warn = null;
			if (status == VP_REPORTED)
				warn = new JLabel("Warning, value wrong!");
			else
				warn = new JLabel("SVS prognosis not updated!");
			warn.setForeground(Color.RED);
			add(warn);
		}
		// Default suffix is SEK; the three coupon types checked below switch it to euro.
		String curr = " SEK";
		// coupon types paid out in euro
		if (c.getType() == Coupon.SUPERTOTOEXTRA_ID
				|| c.getType() == Coupon.SUPERTOTO_ID
				|| c.getType() == Coupon.TOTOPOT_ID)
			curr = " €";
		if (status == VP_REPORTED) {
			JLabel valLabel = new JLabel("Value (finished games): "
					+ RowDisplay.givenPrec(repValue, 1) + curr);
			add(valLabel);
		} else if (status == VP_ALLSTARTED) {
			JLabel valLabel = new JLabel("Current value: "
					+ RowDisplay.givenPrec(repValue, 1) + curr);
			add(valLabel);
		}
		add(Box.createVerticalStrut(5));
		// Display valuation of previous ranks...
		JPanel finvP = new JPanel(new BorderLayout());
		// Three single-column grids with the same number of cells, one per item, keep the rights
		// label, the value to two decimals and the row count aligned line by line.
		JPanel finvP1 = new JPanel(new GridLayout(0, 1));
		JPanel finvP2 = new JPanel(new GridLayout(0, 1));
		JPanel finvP3 = new JPanel(new GridLayout(0, 1));
		for (PoolValueItem pvi : repValues) {
			finvP1.add(new JLabel(pvi.getRights() + " value:"));
			finvP2.add(new JLabel(RowDisplay.givenPrec(pvi.getValue(), 2) + curr, SwingConstants.RIGHT));
			finvP3.add(new JLabel("(" + pvi.getNumrows() + ")", SwingConstants.RIGHT));
		}
		finvP.add(finvP1, BorderLayout.WEST);
		finvP.add(finvP2, BorderLayout.CENTER);
		finvP.add(finvP3, BorderLayout.EAST);
		// A 5-pixel left gap separates the row count from the value column.
		finvP3.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		finvP.setAlignmentX(LEFT_ALIGNMENT);

		setBorder(GUIHelper.titledBorder("Coupon value"));
		// Preferred and maximum size are both fixed, so a box layout will not stretch the panel.
		setPreferredSize(new Dimension(230, 120));
		setMaximumSize(new Dimension(230, 120));
		setAlignmentX(LEFT_ALIGNMENT);
		// With no items, glue is added instead of an empty table.
		if (repValues.size() > 0)
			add(finvP);
		else
			add(Box.createVerticalGlue());
	}
}
