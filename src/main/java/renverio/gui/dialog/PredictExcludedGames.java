/*
 * Modal dialog that asks the user to pick 1, X or 2 for each game left out of the analysis,
 * labelling each row with the game looked up by its index in the coupon. Each row holds one
 * ButtonGroup of three radio buttons. Ok copies the selections into outcomes and clears cancelled,
 * while Cancel sets cancelled. Both hide the dialog, so the caller's setVisible(true) returns and
 * it can then read isCancelled and getOutcomes.
 */
package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import renverio.data.Coupon;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.util.GUIConst;

/**
 * Dialog to predict the results of the games excluded from analysis.
 * 
 */
public class PredictExcludedGames extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = -8617949440038084985L;
	/**
	 * One code per excluded game, in the order of exclGames: 0 for 1, 1 for X and 2 for 2.
	 */
	private int[] outcomes;
	private JRadioButton[][] rbuttons;
	/**
	 * Starts true, so closing the window without pressing Ok still reports a cancel.
	 */
	private boolean cancelled = true;
	
	public PredictExcludedGames(RenverioGUI sgui, Coupon c, int[] exclGames) {
		super(sgui, "Predict the outcome of the games not included in analysis", true);
		outcomes = new int[exclGames.length];
		setLayout(new BorderLayout());
		JPanel mainP = GUIHelper.jpVerBoxLayout();
		// Row i holds the 1, X and 2 buttons for game exclGames[i].
		rbuttons = new JRadioButton[exclGames.length][3];
		for(int i = 0; i < exclGames.length; i++) {
			JPanel gameP = GUIHelper.jpHorBoxLayout();
			JLabel game = new JLabel(c.getGames().elementAt(exclGames[i]).toString());
			game.setFont(GUIConst.F_SSBOLD14);
			rbuttons[i][0] = new JRadioButton("1");
			rbuttons[i][1] = new JRadioButton("X");
			rbuttons[i][2] = new JRadioButton("2");
			// The group allows at most one selected button per game, so at most one of the checks
			// in actionPerformed matches a row.
			ButtonGroup bg = new ButtonGroup();
			bg.add(rbuttons[i][0]);
			bg.add(rbuttons[i][1]);
			bg.add(rbuttons[i][2]);
			// Set colors:
			Color bgc = GUIConst.getBg1C();
			if((i%2) != 0)	// Odd lines use the second background colour
				bgc = GUIConst.getBg2C();
			gameP.setBackground(bgc);
			rbuttons[i][0].setBackground(bgc);
			rbuttons[i][1].setBackground(bgc);
			rbuttons[i][2].setBackground(bgc);
			
			gameP.add(Box.createHorizontalStrut(5));
			gameP.add(game);
			gameP.add(Box.createHorizontalGlue());
			gameP.add(rbuttons[i][0]);
			gameP.add(Box.createHorizontalStrut(3));
			gameP.add(rbuttons[i][1]);
			gameP.add(Box.createHorizontalStrut(3));
			gameP.add(rbuttons[i][2]);
			gameP.add(Box.createHorizontalStrut(5));
			mainP.add(gameP);
		}
		JPanel bottomP = GUIHelper.jpHorBoxLayout();
		JButton ok = new JButton("Ok");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		bottomP.add(Box.createHorizontalGlue());
		bottomP.add(ok);
		bottomP.add(Box.createHorizontalGlue());
		bottomP.add(cancel);
		bottomP.add(Box.createHorizontalGlue());
		this.add(bottomP, BorderLayout.SOUTH);
		this.add(mainP, BorderLayout.CENTER);
	}
	
	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().equals("ok")) {
			// A row with no selection keeps its previous value, which is 0 (outcome 1) until an Ok
			// stores something else.
			for(int i = 0; i < rbuttons.length; i++) {
				if(rbuttons[i][0].isSelected())
					outcomes[i] = 0;
				if(rbuttons[i][1].isSelected())
					outcomes[i] = 1;
				if(rbuttons[i][2].isSelected())
					outcomes[i] = 2;
			}
			cancelled = false;
			this.setVisible(false);
		}
		if(ae.getActionCommand().equals("cancel")) {
			// outcomes is left as it was, so getOutcomes after a cancel returns the values from
			// the last Ok, or all zeros.
			cancelled = true;
			this.setVisible(false);
		}
	}
	
	public boolean isCancelled() { return cancelled; }
	
	public int[] getOutcomes() { return outcomes; } 
}
