/*
 * A modal dialog that builds a RowFilter for a coupon, either from one chosen sign (1, X or 2) per
 * game plus min and max limits, or from the rows of a save file the user picks. The constructor
 * sizes the dialog by the coupon's game count and calls init, which lays out one row of three sign
 * buttons per game. A single actionPerformed handles every button through its action command and
 * updates the shared filter field as signs are toggled. Callers show the dialog, which blocks
 * because it is modal, then check useFilter() before reading getFilter().
 */
package renverio.gui.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import renverio.data.Coupon;
import renverio.data.CustomFileFilter;
import renverio.data.RowFilter;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.component.SubtleSquareBorder;
import renverio.savefile.RegularSaveFile;
import renverio.util.GUIConst;

/**
 * This class represents a dialog to define a filter for rows with a minimum and
 * a maximum limit and pre-selected games. If a filter has been selected by the
 * user, it can be accessed by the method getFilter().
 */
public class RowFilterDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = -8487681369029336245L;

	// components
	private RowFilter filter;
	/**
	 * Number of games on the coupon; it fixes the size of the RowFilter, the number of button rows
	 * and the dialog height.
	 */
	private int nGames;
	private JPanel mainP;
	private JLabel jbStatus;
	private JTextField jtfMax;
	private JTextField jtfMin;

	/**
	 * Stays false until "ok" is pressed with acceptable limits or a save file is approved; Cancel
	 * sets it back to false.
	 */
	private boolean useFilter;

	/**
	 * Indexed [game][column], where columns 0, 1 and 2 hold the 1, X and 2 buttons; the column
	 * number equals the sign code passed to setFilterSign.
	 */
	private RowFilterButton[][] buttons;

	private RenverioGUI sgui;

	/**
	 * Creates a row-filter dialog with the given parent frame.
	 * 
	 * @param sgui
	 *            The RenverioGUI main frame.
	 * 
	 * @param parent
	 *            The parent JDialog.
	 * @param c
	 *            The coupon for which the row-filter is to be used.
	 */
	public RowFilterDialog(final RenverioGUI sgui, final JDialog parent,
			final Coupon c) {
		// Modal, so setVisible(true) blocks the caller until one of the handlers hides the dialog.
		super(parent, true);
		this.sgui = sgui;
		setLocationRelativeTo(parent);
		this.nGames = c.getNumGames();
		this.filter = new RowFilter(nGames);
		this.useFilter = false;
		// The height grows by 30 pixels per game; for example, 10 games give a 530 x 400 dialog.
		setSize(new Dimension(530, 100 + nGames * 30));
		init(c);
	}

	/**
	 * Returns the created filter.
	 * 
	 * @return
	 */
	public RowFilter getFilter() {
		return filter;
	}

	/**
	 * Returns the number of games for this filter.
	 * 
	 * @return
	 */
	public int getnGames() {
		return nGames;
	}

	/**
	 * Builds the GUI.
	 * 
	 * @param c
	 *            The chosen coupon for which this filter is to be used.
	 */
	private void init(final Coupon c) {
		mainP = GUIHelper.jpHorBoxLayout();
		setContentPane(mainP);

		JPanel filterP = GUIHelper.jpVerBoxLayout();
		filterP.setBorder(GUIHelper.titledBorder("Filter"));

		// One row per game, with three sign columns.
		buttons = new RowFilterButton[nGames][3];

		for (int i = 0; i < nGames; i++) {
			JLabel game = new JLabel(c.getGames().elementAt(i).toString(),
					SwingConstants.RIGHT);
			game.setFont(GUIConst.F_SSITALIC9);
			GUIHelper.setSize(game, new Dimension(200, 18));

			final RowFilterButton b1 = new RowFilterButton("1", i);

			final RowFilterButton bX = new RowFilterButton("X", i);
			final RowFilterButton b2 = new RowFilterButton("2", i);

			buttons[i][0] = b1;
			buttons[i][1] = bX;
			buttons[i][2] = b2;

			b1.addActionListener(this);
			b1.setActionCommand("button");
			bX.addActionListener(this);
			bX.setActionCommand("button");
			b2.addActionListener(this);
			b2.setActionCommand("button");

			b1.setPreferredSize(new Dimension(50, 26));
			bX.setPreferredSize(new Dimension(50, 26));
			b2.setPreferredSize(new Dimension(50, 26));

			JPanel tmp = GUIHelper.jpHorBoxLayout();
			tmp.add(Box.createHorizontalStrut(5));
			tmp.add(game);
			tmp.add(Box.createHorizontalGlue());
			tmp.add(b1);
			tmp.add(Box.createHorizontalStrut(5));
			tmp.add(bX);
			tmp.add(Box.createHorizontalStrut(5));
			tmp.add(b2);
			tmp.add(Box.createHorizontalStrut(5));
			GUIHelper.setSize(tmp, new Dimension(350, 28));
			
			// Rows alternate between two background colours so that each game is easy to follow
			// across to its buttons.
			if (i % 2 == 0)
				tmp.setBackground(GUIConst.getBg1C());
			else
				tmp.setBackground(GUIConst.getBg2C());
			filterP.add(tmp);
			filterP.add(Box.createVerticalStrut(1));
		}

		filterP.add(Box.createVerticalGlue());
		jbStatus = new JLabel("");
		filterP.add(jbStatus);

		// creating limit panel
		JPanel limitP = GUIHelper.jpVerBoxLayout();
		limitP.setBorder(GUIHelper.titledBorder("Limits"));

		JLabel jbMax = new JLabel("Max #: ");
		JLabel jbMin = new JLabel("Min #: ");
		jbMax.setFont(GUIConst.F_SSBOLD12);
		jbMin.setFont(GUIConst.F_SSBOLD12);

		// Both limit fields start at "0".
		jtfMax = new JTextField("0", 3);
		GUIHelper.setSizeUp(jtfMax, new Dimension(40, 27));
		jtfMin = new JTextField("0", 3);
		GUIHelper.setSizeUp(jtfMin, new Dimension(40, 27));

		JPanel maxP = GUIHelper.jpHorBoxLayout();
		JPanel minP = GUIHelper.jpHorBoxLayout();

		maxP.add(Box.createHorizontalStrut(5));
		maxP.add(jbMax);
		maxP.add(Box.createHorizontalGlue());
		maxP.add(jtfMax);
		maxP.add(Box.createHorizontalStrut(5));
		minP.add(Box.createHorizontalStrut(5));
		minP.add(jbMin);
		minP.add(Box.createHorizontalGlue());
		minP.add(jtfMin);
		minP.add(Box.createHorizontalStrut(5));

		limitP.add(Box.createVerticalGlue());
		limitP.add(minP);
		limitP.add(Box.createVerticalStrut(3));
		limitP.add(maxP);
		limitP.add(Box.createVerticalGlue());
		limitP.setMaximumSize(new Dimension(150, 150));

		JButton filterFile = new JButton("Filter from File");
		filterFile.setActionCommand("file");
		filterFile.addActionListener(this);
		GUIHelper.setSizeUp(filterFile, new Dimension(125, 25));

		JButton ok = new JButton("Add Filter");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		GUIHelper.setSizeUp(ok, new Dimension(85, 25));

		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		GUIHelper.setSizeUp(cancel, new Dimension(85, 25));

		JPanel rightP = GUIHelper.jpVerBoxLayout();
		rightP.add(limitP);
		rightP.add(Box.createVerticalGlue());
		rightP.add(GUIHelper.horCenterSingleComponent(filterFile));
		rightP.add(Box.createVerticalStrut(5));
		rightP.add(GUIHelper.horCenterSingleComponent(ok));
		rightP.add(Box.createVerticalStrut(5));
		rightP.add(GUIHelper.horCenterSingleComponent(cancel));
		rightP.add(Box.createVerticalStrut(5));

		mainP.add(Box.createHorizontalStrut(5));
		mainP.add(filterP);
		mainP.add(Box.createHorizontalGlue());
		mainP.add(rightP);
		mainP.add(Box.createHorizontalStrut(5));
	}

	@Override
	public void actionPerformed(final ActionEvent ae) {
		// All sign buttons share the "button" command; the source button's stored game index tells
		// which filter row to change.
		if (ae.getActionCommand().equals("button")) {
			RowFilterButton b = (RowFilterButton) ae.getSource();
			// Clicking a button that is already selected deselects it and stores -1 as that game's
			// sign.
			if (b.isSelected()) {
				b.setSelected(false);
				filter.setFilterSign(b.getGame(), -1);
			} else {
				// Clearing all three buttons of the game first keeps at most one sign selected per
				// game.
				buttons[b.getGame()][0].setSelected(false);
				buttons[b.getGame()][1].setSelected(false);
				buttons[b.getGame()][2].setSelected(false);
				b.setSelected(true);
				// The texts map to codes 1 -> 0, X -> 1 and 2 -> 2, the same as the button's
				// column.
				if (b.getText().equals("1"))
					filter.setFilterSign(b.getGame(), 0);
				if (b.getText().equals("X"))
					filter.setFilterSign(b.getGame(), 1);
				if (b.getText().equals("2"))
					filter.setFilterSign(b.getGame(), 2);
			}
		} else if (ae.getActionCommand().equals("ok")) {
			int min = 0;
			int max = 0;
			// A parse failure is swallowed, so values parsed before it are kept: min "2" with max
			// "abc" gives min 2 and max 0, while an unparsable min leaves both at 0.
			try {
				min = Integer.parseInt(jtfMin.getText());
				max = Integer.parseInt(jtfMax.getText());
			} catch (NumberFormatException e) {
			}

			// Limits are rejected when max is negative or min is not below filter.getNSet(); for
			// example, a getNSet() of 3 rejects min 3 and accepts min 2.
			if (max < 0 || min >= filter.getNSet()) {
				jbStatus.setText("Limits are not useful!");
				jbStatus.setForeground(Color.red);
			} else {
				filter.setMin(min);
				filter.setMax(max);
				useFilter = true;
				this.setVisible(false);
			}
		} else if (ae.getActionCommand().equals("file")) {
			// The chooser opens in the main frame's save directory and shows only files matching
			// the FIL_ROWXS filter.
			JFileChooser jfc = new JFileChooser(sgui.getSaveDir());
			jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));

			int retVal = jfc.showOpenDialog(this);

			if (retVal == JFileChooser.APPROVE_OPTION) {
				RegularSaveFile savF = new RegularSaveFile(jfc.getSelectedFile());
				int[][] rows = savF.getRows();
				// The filter built from the sign buttons is replaced entirely, so the chosen signs
				// and the limit fields are discarded.
				filter = new RowFilter(rows);
				useFilter = true;
				setVisible(false);
			}
		} else if (ae.getActionCommand().equals("cancel")) {
			useFilter = false;
			setVisible(false);
		}

		// Relayout is needed so that a changed status text is shown at its new size.
		mainP.revalidate();
	}

	/**
	 * A sign button (1, X or 2) for one game of the filter.
	 */
	private class RowFilterButton extends JButton {
	private static final long serialVersionUID = 1L;

		// instance-variables
		private String text;
		/**
		 * Row index into the owning dialog's buttons array and into the filter.
		 */
		private int game;
		/**
		 * The button keeps its own selection flag, read and written through the overridden
		 * isSelected and setSelected, instead of using the button model's flag.
		 */
		private boolean isSelected;

		/**
		 * Creates a new RowFilterButton
		 * 
		 * @param text
		 * @param game
		 */
		public RowFilterButton(final String text, final int game) {
			this(text, game, false);

		}

		/**
		 * Creates a new RowFilterButton
		 * 
		 * @param text
		 * @param game
		 */
		public RowFilterButton(final String text, final int game,
				final boolean selected) {
			super(text);
			this.text = text;
			this.game = game;
			// This sets the selection border, and the next line sets the plain border again; the
			// order keeps an initially selected button from showing its highlight.
			setSelected(selected);
			setBorder(new SubtleSquareBorder(true));
		}

		/**
		 * Returns the label the button was created with, which actionPerformed compares against
		 * "1", "X" and "2".
		 */
		public String getText() {
			return text;
		}

		/**
		 * Returns the game for this button.
		 * 
		 * @return
		 */
		public int getGame() {
			return game;
		}

		/**
		 * Returns true if this button is selected, otherwise false.
		 * 
		 * @return
		 */
		public boolean isSelected() {
			return isSelected;
		}

		/**
		 * Sets the selection-state of this button.
		 * 
		 * @param selected
		 */
		public void setSelected(final boolean selected) {
			// A selected button gets a 3-pixel rounded line border inside its normal border;
			// deselecting restores the plain border.
			this.isSelected = selected;
			if (isSelected)
				setBorder(BorderFactory.createCompoundBorder(new SubtleSquareBorder(
						true), new LineBorder(GUIConst.getDARK1_C(), 3, true)));
			else
				setBorder(new SubtleSquareBorder(true));
			revalidate();
		}
	}

	/**
	 * Returns true if this filter is to be used, otherwise false.
	 * 
	 * @return
	 */
	public boolean useFilter() {
		return useFilter;
	}

}
