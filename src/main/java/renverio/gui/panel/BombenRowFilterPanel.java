/*
 * Keeps an editable list of row filters and shows them side by side in a horizontally scrolling
 * strip, each with a Use/Unuse toggle and a Delete button. Each button's action command carries
 * its filter's vector index after a hyphen. actionPerformed parses that index, changes the shared
 * filters vector, rebuilds the strip with update and then calls rd.update so the reduce dialog
 * reacts to the new filter set.
 */
package renverio.gui.panel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import renverio.data.Coupon;
import renverio.data.RowFilter;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.dialog.BombenReduceDialog;
import renverio.gui.dialog.RowFilterDialog;
import renverio.util.GUIConst;

public class BombenRowFilterPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	private Vector<RowFilter> filters;
	private JScrollPane filterJSP;
	private JPanel filterP;
	private BombenReduceDialog rd;
	private Coupon c;
	private RenverioGUI sgui;
	
	public BombenRowFilterPanel(RenverioGUI sgui, BombenReduceDialog rd, Coupon c){
		this.rd = rd;
		this.c = c;
		this.sgui = sgui;
		this.filters = new Vector<RowFilter>();
		JButton addFilter = new JButton("Add Filter");
		addFilter.setActionCommand("addfilter");
		addFilter.addActionListener(this);
		addFilter.setAlignmentX(0.5f);
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS)); 
		this.add(addFilter);
		this.add(Box.createVerticalStrut(5));
		this.add(Box.createVerticalGlue());
		filterP = GUIHelper.jpHorBoxLayout();
		filterJSP = new JScrollPane(filterP);
		this.add(filterJSP);
		this.setBorder(GUIHelper.titledBorder("Row filters"));
		// Height grows 20 pixels per game so each filter's mini view fits; with 10 games the panel
		// is 200 by 320.
		this.setPreferredSize(new Dimension(200,120+20*c.getNumGames()));
		this.setMaximumSize(new Dimension(200,120+20*c.getNumGames()));
		filterJSP.setPreferredSize(new Dimension(180,95+20*c.getNumGames()));
		filterJSP.setMaximumSize(new Dimension(180,95+20*c.getNumGames()));
		filterJSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		update();
	}
	private void update(){
		filterP.removeAll();
		// Inner width is 60 pixels per filter but never below 180, so 2 filters give 180 and 5
		// filters give 300.
		GUIHelper.setSizeUp(filterP, new Dimension(Math.max(180,60*filters.size()),65+20*c.getNumGames()));
		// Three 55-pixel filter columns fit the 180-pixel viewport; from the fourth on, a
		// horizontal scrollbar is shown because vertical scrolling is switched off.
		if (filters.size()>3) filterJSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		else filterJSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		for (int i=0; i<filters.size(); i++){
			JPanel tmpP = GUIHelper.jpVerBoxLayout(); 
			RowFilter rf = filters.elementAt(i);
			JPanel mini = rf.getMiniView();
			tmpP.add(mini);
			mini.setAlignmentX(0.5f);
			JButton del = new JButton("Delete");
			// The index is fixed into the command, which stays correct only because every change
			// to filters is followed by update, rebuilding all buttons with fresh indices.
			del.setActionCommand("delete-"+i);
			del.addActionListener(this);
			GUIHelper.setSizeUp(del, new Dimension(52,19));
			del.setFont(GUIConst.F_SSPLAIN8);
			del.setAlignmentX(0.5f);
			JButton use = new JButton();
			if (rf.getActive()) use.setText("Unuse"); else use.setText("Use");
			GUIHelper.setSizeUp(use, new Dimension(52,19));
			use.setFont(GUIConst.F_SSPLAIN8);
			use.setActionCommand("use-"+i);
			use.addActionListener(this);
			use.setAlignmentX(0.5f);
			tmpP.add(Box.createVerticalStrut(3));
			tmpP.add(use);
			tmpP.add(Box.createVerticalStrut(3));
			tmpP.add(del);
			tmpP.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
			tmpP.setPreferredSize(new Dimension(55,20*c.getNumGames()+50));
			tmpP.setMinimumSize(new Dimension(55,20*c.getNumGames()+50));
			tmpP.setMaximumSize(new Dimension(55,20*c.getNumGames()+50));
			tmpP.setAlignmentY(0.0f);
			filterP.add(tmpP);
		}
		this.revalidate();
	}
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Commands look like "use-2", "delete-2" or "addfilter", so the text after the hyphen is
		// the vector index; "delete" does not contain "use", so only one branch runs.
		if (ae.getActionCommand().contains("use")){
			String tmps[];
			tmps = ae.getActionCommand().split("-");
			int ind = Integer.parseInt(tmps[1]);
			filters.elementAt(ind).setActive(!filters.elementAt(ind).getActive());	
			update();
			rd.update();
		}
		if (ae.getActionCommand().contains("delete")){
			String tmps[];
			tmps = ae.getActionCommand().split("-");
			int ind = Integer.parseInt(tmps[1]);
			// Removing shifts every later filter down by one, which the following update mirrors
			// in the button commands.
			filters.removeElementAt(ind);
			update();
			rd.update();
		}
		if (ae.getActionCommand().contains("addfilter")){
			RowFilterDialog rfd = new RowFilterDialog(sgui, rd, c);
			rfd.setVisible(true);
			// The result is read as soon as setVisible returns; a new filter is stored already
			// active.
			if (rfd.useFilter()){
				rfd.getFilter().setActive(true);
				filters.add(rfd.getFilter());
				update();
				rd.update();
			}
		}
	}
	/**
	 * Returns the same vector this panel edits, not a copy.
	 */
	public Vector<RowFilter> getFilters() {
		return filters;
	}
}
