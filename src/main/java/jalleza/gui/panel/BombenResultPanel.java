/*
 * A Swing panel that, as shown, only keeps the title pane and save file it is given and adds no
 * child components.
 */
package jalleza.gui.panel;

import javax.swing.JPanel;

import jalleza.gui.component.TitlePane;

import renverio.savefile.BombenSaveFile;

public class BombenResultPanel extends JPanel {
	
	private BombenSaveFile savF = null;
	
	private TitlePane titlePaneMainGUI;
	
	public BombenResultPanel(TitlePane titleP, BombenSaveFile savF)
	{
		this.savF = savF;
		titlePaneMainGUI = titleP;
	}
	
}
