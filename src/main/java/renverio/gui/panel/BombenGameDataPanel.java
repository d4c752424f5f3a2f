/*
 * Builds a vertical panel for one game, with the two team names centered above either a no-data
 * message or two columns of eleven percentage rows, one for each team. All three constructors pass
 * their arguments to setup. A calcDist of -1 or less, or zero, leaves out the final bold value
 * label. Rows alternate between the two background colours from GUIConst.
 */
package renverio.gui.panel;

import com.sun.java.swing.plaf.nimbus.LoweredBorder;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import renverio.data.Game;
import renverio.gui.component.GUIHelper;
import renverio.util.GUIConst;

public class BombenGameDataPanel extends JPanel {

	private static final long serialVersionUID = -2175193123766959938L;

	private static final int N_BOMBEN_RES = 11;
		
	/**
	 * This default message is replaced only by the constructor that takes a message string.
	 */
	private String noData = "No valuation data found for game!";
	
	public BombenGameDataPanel(Game g, String noDataS) {
		this.noData = noDataS;
		// With null arrays, setup shows only the team names and the message, and -1 suppresses the
		// trailing value.
		setup(g, null, null, -1d);
	}
	
	public BombenGameDataPanel(Game g, double [] dataHome, double [] dataAway) {
		setup(g, dataHome, dataAway, -1d);
	}
	
	public BombenGameDataPanel(Game g, double [] dataHome, double [] dataAway, double calcDist){
		setup(g, dataHome, dataAway, calcDist);
	}
	
	private void setup(Game g, double [] dataHome, double [] dataAway, double calcDist){
		setLayout(new BoxLayout(BombenGameDataPanel.this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(2, 4, 2, 4),
                new LoweredBorder()));
				
		JLabel gameH = new JLabel(g.getTeamA());
		JLabel gameVS = new JLabel("vs.");
		JLabel gameA = new JLabel(g.getTeamB());
		gameH.setFont(GUIConst.F_SSBOLD14);
		gameVS.setFont(GUIConst.F_SSBOLD14);
		gameA.setFont(GUIConst.F_SSBOLD14);
		add(GUIHelper.horCenterSingleComponent(gameH));
		add(GUIHelper.horCenterSingleComponent(gameVS));
		add(GUIHelper.horCenterSingleComponent(gameA));		
		add(Box.createVerticalGlue());
		
		JPanel jp2 = GUIHelper.jpHorBoxLayout();
		JPanel homeP = GUIHelper.jpVerBoxLayout();
		JPanel awayP = GUIHelper.jpVerBoxLayout();
		Dimension jbDim = new Dimension(65,26);
		// If either array is null, the panel ends after the team names and the message, so the
		// columns and the value label are never added.
		if(dataHome == null || dataAway == null){
			add(new JLabel(noData));
			return;
		}
		// Data available!
		for(int j=0;j<N_BOMBEN_RES;j++){		
			JLabel jlHome = new JLabel(" "+ toRes(j) + " - " + RowDisplay.givenPrec(dataHome[j],1) + "%", SwingConstants.LEFT);
			JLabel jlAway = new JLabel(toRes(j) + " - " + RowDisplay.givenPrec(dataAway[j],1) + "%" + " ",SwingConstants.RIGHT);
			GUIHelper.setSize(jlHome, jbDim);
			GUIHelper.setSize(jlAway, jbDim);
			Color bgC = GUIConst.getBg1C();
			// Odd rows take the second background, so neighbouring rows alternate in colour.
			if(j%2 != 0){
				bgC = GUIConst.getBg2C();
			}
			
			homeP.add(GUIHelper.horCenterSingleComponent(jlHome, bgC));
			awayP.add(GUIHelper.horCenterSingleComponent(jlAway, bgC));
		}
		
		jp2.add(homeP);
		jp2.add(awayP);
		add(jp2);
		add(Box.createVerticalGlue());
		// Only positive values are shown, so both the -1 default and zero omit this label.
		if(calcDist > 0){	
			JLabel jl = new JLabel(RowDisplay.givenPrec(calcDist,1),SwingConstants.CENTER);
			jl.setFont(GUIConst.F_SSBOLD12);
			GUIHelper.setSize(jl, new Dimension(80,26));
			add(GUIHelper.horCenterSingleComponent(jl, GUIConst.getBg2C()));
		}
	}
	
	/**
	 * Indexes 0 to 9 are labelled by their digit, and index 10 or higher is labelled "F".
	 */
	private String toRes(int x){
		if(x < 10){
			return x + "";
		} 
		return "F";
	}
}
