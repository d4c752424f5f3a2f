/*
 * Offers the sort and filter options for BombenRow lists: a column of four mutually exclusive sort
 * choices on the left and two optional minimum thresholds on the right. Choosing a sort option
 * calls setStaticSorting. That method first re-reads both threshold fields and then sets
 * BombenRow's static sort mode, so the panel never holds the ordering itself. passFilter tests a
 * row against the thresholds last read, so edits to the text fields take effect only at the next
 * setStaticSorting call.
 */
package renverio.gui.panel;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import renverio.data.BombenRow;
import renverio.data.ValueRow;
import renverio.gui.component.GUIHelper;

public class BombenVRSelectionPanel extends JPanel implements ActionListener{

	private static final long serialVersionUID = -5986296277722510079L;
	
	private JRadioButton sortOnSlh, sortOnEW,sortOnSafeEW, sortOnValue;
	private JTextField jtEwThresh = new JTextField("0.25",4);
	private JTextField jtSewThresh;
	private JCheckBox cbEwThresh;
	private JCheckBox cbSewThresh;
	
	
	/**
	 * Cached numeric thresholds used by passFilter; only parseTextFields refreshes them after
	 * construction.
	 */
	private double ewThresh, sewThresh;
	
	private JPanel leftP, rightP;
	
	public BombenVRSelectionPanel(){
		
		GUIHelper.setSizeUp(jtEwThresh, new Dimension(75,27));
		cbEwThresh = new JCheckBox("Use EW threshold",true);
		// Matches the field's initial text, so passFilter applies 0.25 before the field is first
		// parsed.
		ewThresh = 0.25;
		jtSewThresh = new JTextField("0",4);
		GUIHelper.setSizeUp(jtSewThresh, new Dimension(75,27));
		cbSewThresh = new JCheckBox("Use Safe-EW threshold",false);
		sewThresh = 0;
		
		sortOnValue = new JRadioButton("Sort on value",false);
		sortOnSlh = new JRadioButton("Sort on probability", true);
		sortOnEW = new JRadioButton("Sort on expected winning", false);
		sortOnSafeEW = new JRadioButton("Sort on safe EW (rows+1)",false);
		
		// All four buttons share the "sort" action command, so actionPerformed needs no check of
		// which one fired; setStaticSorting reads the selection itself.
		sortOnSlh.addActionListener(this);
		sortOnSlh.setActionCommand("sort");
		sortOnEW.addActionListener(this);
		sortOnEW.setActionCommand("sort");
		sortOnSafeEW.addActionListener(this);
		sortOnSafeEW.setActionCommand("sort");
		sortOnValue.addActionListener(this);
		sortOnValue.setActionCommand("sort");
		
		// The group keeps one choice selected at a time, which lets setStaticSorting treat the
		// final else as the safe-EW case.
		ButtonGroup bg = new ButtonGroup();
		bg.add(sortOnSlh);
		bg.add(sortOnEW);
		bg.add(sortOnValue);
		bg.add(sortOnSafeEW);
		
		// Sets ValueRow's sort mode, not BombenRow's; BombenRow's mode changes only when
		// setStaticSorting runs.
		ValueRow.setSortByExpWin();
		
		this.setLayout(new GridLayout(1,2));
		
		leftP = new JPanel(new GridLayout(4,1));
		leftP.add(sortOnValue);
		leftP.add(sortOnSlh);
		leftP.add(sortOnEW);
		leftP.add(sortOnSafeEW);
		this.add(leftP);
		
		rightP = GUIHelper.jpVerBoxLayout();
		
		// Each horizontal row starts with glue, so its checkbox, or its label and field, sit
		// against the right edge.
		JPanel tmp2 = GUIHelper.jpHorBoxLayout();
		tmp2.add(Box.createHorizontalGlue());
		tmp2.add(cbEwThresh);
		rightP.add(tmp2);
		tmp2 = GUIHelper.jpHorBoxLayout();
		tmp2.add(Box.createHorizontalGlue());
		tmp2.add(new JLabel("EW threshold: "));
		tmp2.add(Box.createHorizontalStrut(5));
		tmp2.add(jtEwThresh);
		rightP.add(tmp2);
		
		rightP.add(Box.createVerticalStrut(5));
		
		tmp2 = GUIHelper.jpHorBoxLayout();
		tmp2.add(Box.createHorizontalGlue());
		tmp2.add(cbSewThresh);
		rightP.add(tmp2);
		tmp2 = GUIHelper.jpHorBoxLayout();
		tmp2.add(Box.createHorizontalGlue());
		tmp2.add(new JLabel("Safe-EW threshold: "));
		tmp2.add(Box.createHorizontalStrut(5));
		tmp2.add(jtSewThresh);
		rightP.add(tmp2);
		
		
		rightP.add(Box.createVerticalGlue());
		
		this.add(rightP);
		
	}
	
	/**
	 * A row fails only if an enabled threshold is strictly above its value. With ewThresh 0.25, an
	 * expected winning of 0.2 is rejected while exactly 0.25 passes; unchecked thresholds are
	 * skipped.
	 */
	public boolean passFilter(BombenRow br){
		
		if(cbEwThresh.isSelected() && br.getExpWin()<ewThresh)
			return false;
		
		if(cbSewThresh.isSelected()&&br.getExpWinSafe()<sewThresh)
			return false;
		
		return true;
		
	}
	
	
	public void setStaticSorting(){
		
		// Parsing happens here, on every sort change, so threshold edits are picked up only then.
		parseTextFields();
		
		if(sortOnEW.isSelected())
			BombenRow.setSortByEW();
		else if(sortOnValue.isSelected())
			BombenRow.setSortByValue();
		else if (sortOnSlh.isSelected())
			BombenRow.setSortBySlh();
		else 
			BombenRow.setSortBySafeEW();
		
	}
	
	// Unparsable fields leave the threshold at -infinity, so nothing is filtered out
	private void parseTextFields(){
		sewThresh = Double.NEGATIVE_INFINITY;
		ewThresh = Double.NEGATIVE_INFINITY;
		
		try{
			// The two fields parse independently, so a bad EW entry does not stop the safe-EW
			// value from being read.
			sewThresh = Double.parseDouble(jtSewThresh.getText());
		}catch(NumberFormatException e){}
		try{
			ewThresh = Double.parseDouble(jtEwThresh.getText());
		}catch(NumberFormatException e){}
		
		
	}
	@Override
	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().equals("sort"))
			setStaticSorting();
		
	}

}
