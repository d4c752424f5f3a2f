package renverio.gui.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import renverio.gui.panel.RowDisplay;
import renverio.util.GUIConst;

/**
 * Shows the odds of the signs 1, X and 2 of one game: the odds that the
 * valuation gives (top row) and the odds that the pool pays by the bet
 * statistics (bottom row), beside the ValuationCell that holds the percentages.
 */
public class OddsCell extends JPanel {

	private static final long serialVersionUID = -4427913529176432219L;
	private JLabel[][] labels;

	/**
	 * @param bgColor the background colour of the game's row
	 */
	public OddsCell(Color bgColor) {
		// The size is fixed at 160x40 so that the cells of all games line up.
		GUIHelper.setSize(this, new Dimension(160, 40));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBackground(bgColor);
		// The glue above and below centres the grid vertically within the 40 pixels.
		this.add(Box.createVerticalGlue());

		// The grid has 2 rows and 3 columns, with 3 px between columns and 1 px between rows; it
		// fills row by row, so labels[i][j] sits at row i, column j.
		JPanel panel = new JPanel(new GridLayout(2, 3, 3, 1));
		panel.setBackground(bgColor);
		this.add(panel);
		this.add(Box.createVerticalGlue());

		Font bold = UIManager.getFont("Label.font").deriveFont(Font.BOLD);
		// The border colour tells the rows apart: row 0 is the valuation and row 1 is the bet
		// statistics.
		Color[] rowColors = { GUIConst.VAL_C, GUIConst.BS_C };
		labels = new JLabel[2][3];
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 3; j++) {
				JLabel jb = new JLabel("-", JLabel.CENTER);
				jb.setFont(bold);
				jb.setBorder(BorderFactory.createLineBorder(rowColors[i], 1));
				labels[i][j] = jb;
				panel.add(jb);
			}
	}

	/**
	 * Shows new odds; an odds of 0 (no percentage known) is shown as "-".
	 *
	 * @param odds [0][sign] odds by the valuation, [1][sign] odds by the bet statistics
	 */
	public void setOdds(double[][] odds) {
		// odds must be at least 2x3; a zero or negative value shows as "-".
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 3; j++)
				labels[i][j].setText(odds[i][j] > 0.0 ? RowDisplay.givenPrec(odds[i][j], 2) : "-");
	}
}
