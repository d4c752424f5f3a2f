/*
 * Builds a modeless dialog that lays out a set of scored rows beside the games of a coupon. A left
 * column lists each game with its date on alternating backgrounds. To its right, each row becomes
 * a vertical column of sign labels, one per game, followed by its score, an optional multiplier
 * and its payout. Columns are packed into black-bordered groups of five, and the grid sits in a
 * scroll pane. All work happens in the constructor, and the score, payout and multiplier arrays
 * are indexed by row alongside showRows.
 */
package renverio.gui.dialog;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import renverio.data.Coupon;
import renverio.data.Game;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.component.SignLabel;
import renverio.gui.panel.RowDisplay;
import renverio.util.GUIConst;

public class ShowBestRowsDialog extends JDialog {
	private static final int ROW_WIDTH = 35;

	private static final long serialVersionUID = 862729141418041957L;

	private static final int WIDTH = 800;
	private static final int HEIGHT = 600;
	private static final int PANEL_WIDTH = 784;
	private static final int PANEL_HEIGHT = 562;
	
	public ShowBestRowsDialog(RenverioGUI sgui, 
								  Coupon c,
								  int showRows[][][],
								  int showScores[],
								  double toppPay[],
								  int toppMulFactor[]) {
		super(sgui, "Best rows - potential payout", false);
		int nRows = showRows.length;
		
		JPanel mainP = GUIHelper.jpHorBoxLayout();
		JPanel gameP = GUIHelper.jpVerBoxLayout();
		JPanel rowsP = GUIHelper.jpHorBoxLayout();
		mainP.add(gameP);
		mainP.add(rowsP);
		// Besides the game cells, each column carries a score and a payout cell, plus a multiplier
		// cell when the coupon type is TOPPTIPSET_ID and factors were given.
		int extraRows = 2;
		if(c.getType() == Coupon.TOPPTIPSET_ID && toppMulFactor != null) {
			extraRows = 3;
		}
		
		// Cells share the panel height evenly: for 13 games and two extra rows, 562 / 15 = 37, and
		// less 2 gives 35 pixels.
		int rowHeight = (PANEL_HEIGHT / (c.getNumGames() + extraRows)) - 2;
		
		int ix = 0;
		for(Game g : c.getGames()) {
			JLabel jl = new JLabel(g.gameWithDate());
			jl.setFont(GUIConst.F_SSBOLD14);
			GUIHelper.setSizeUp(jl, new Dimension(250, rowHeight));
			jl.setOpaque(true);
			jl.setBackground(GUIConst.getBg1C());
			if(ix % 2 != 0) jl.setBackground(GUIConst.getBg2C());
			gameP.add(jl);
			++ix;
		}
		
		gameP.add(Box.createVerticalGlue());

		JPanel pan5 = null;
		// A new group panel starts at every fifth row, and the previous one is added only when the
		// next starts, so the last group is added after the loop.
		for(int j = 0; j < nRows; ++j) {

			if(j > 0 && j % 5 == 0) {
				rowsP.add(pan5);
			}

			if(j % 5 == 0) {
				pan5 = GUIHelper.jpHorBoxLayout();
				pan5.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			}

			JPanel tmpPanel = GUIHelper.jpVerBoxLayout();			
			// The game count is taken from the first row, so every row is expected to have the
			// same number of entries.
			for(int i = 0; i < showRows[0].length; ++i) {
				JLabel br = null;
				// A first value of -1 shows a dash for that game; otherwise both values go to the
				// sign label.
				if(showRows[j][i][0] == -1) {
					br = new SignLabel("-");
				} else {
					br = new SignLabel(showRows[j][i][0], showRows[j][i][1]);
				}
				// A thick bottom line after every third game splits the column into blocks of
				// three. The light gray right edge separates columns and is left off on the fifth
				// column of a group, where the group border closes it.
				if(j % 5 != 4) {
					if(i % 3 == 2) {					
						br.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,2,0, Color.BLACK), BorderFactory.createMatteBorder(0,0,0,1,Color.LIGHT_GRAY)));
					} else {
						br.setBorder(BorderFactory.createMatteBorder(0,0,0,1,Color.LIGHT_GRAY));
					}
				} else {
					if(i % 3 == 2) {					
						br.setBorder(BorderFactory.createMatteBorder(0,0,2,0, Color.BLACK));
					} 
				}
				GUIHelper.setSizeUp(br, new Dimension(ROW_WIDTH, rowHeight));
				tmpPanel.add(br);
			}
			
			JLabel br = new JLabel("" + showScores[j],SwingConstants.CENTER);
			br.setFont(GUIConst.F_SSBOLD14);
			br.setOpaque(true);
			br.setBackground(GUIConst.getDARK1_C());
			GUIHelper.setSizeUp(br, new Dimension(ROW_WIDTH, rowHeight));
			tmpPanel.add(br);
			
			if(c.getType() == Coupon.TOPPTIPSET_ID && toppMulFactor != null) {
				br = new JLabel("x" + toppMulFactor[j], SwingConstants.CENTER);
				br.setFont(GUIConst.F_SSBOLD14);
				br.setOpaque(true);
				br.setBackground(GUIConst.getDARK1_C());
				GUIHelper.setSizeUp(br, new Dimension(ROW_WIDTH, rowHeight));
				tmpPanel.add(br);
			}
			// Payouts under 100 keep one decimal; larger ones are rounded up to whole numbers, so
			// 1234.2 shows as 1235.
			if(toppPay[j] < 100)
				br = new JLabel("" + RowDisplay.givenPrec(toppPay[j],1), SwingConstants.CENTER);
			else
				br = new JLabel("" + (int)Math.ceil(toppPay[j]), SwingConstants.CENTER);
			br.setFont(GUIConst.F_SSBOLD9);
			br.setOpaque(true);
			br.setBackground(GUIConst.getDARK1_C());
			br.setBorder(BorderFactory.createEmptyBorder(0,2,0,1));
			GUIHelper.setSizeUp(br, new Dimension(ROW_WIDTH, rowHeight));
			tmpPanel.add(br);
			tmpPanel.add(Box.createVerticalGlue());
			pan5.add(tmpPanel);
		}
		rowsP.add(pan5);
		
		JScrollPane jsp = new JScrollPane(mainP);
		jsp.setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
		this.setPreferredSize(new Dimension(WIDTH, HEIGHT));
		this.setSize(new Dimension(WIDTH, HEIGHT));
		this.setContentPane(jsp);
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}
}
