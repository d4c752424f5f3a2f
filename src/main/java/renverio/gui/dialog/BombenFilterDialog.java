/*
 * Lets the user set a lower and an upper bound for each of 11 result columns, headed 0 to 9 and F.
 * The bounds can be prefilled from named filters read from the file given by Config. initFilters
 * parses that file during construction. Picking a name in the combo box copies that filter's
 * bounds into the fields and text boxes. "Use filter" parses every text box into lows and highs
 * and sets selected, while Cancel clears it. After the dialog hides, callers read isSelected,
 * getLows and getHighs.
 */
package renverio.gui.dialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renverio.data.BombenFilter;
import renverio.data.Config;
import renverio.gui.component.GUIHelper;
import renverio.util.FileOPs;
import renverio.util.GUIConst;

public class BombenFilterDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 2233906896041535878L;
	private JPanel mainP, topP, bottomP;
	
	/**
	 * Kept in file order, so a combo box index is also the index into this vector.
	 */
	private Vector<BombenFilter> filters;
	
	private Config conf;
	
	private JTextField[] jtfLows, jtfHighs;
	/**
	 * Both start as zero arrays of length N_BOMBEN_RES, which is why every text box first shows 0.
	 */
	private int[] lows, highs;
	
	private JComboBox cbox;
	
	private boolean selected;
	
	/**
	 * Holds one column for each of the goal counts 0 to 9, plus a final "F" column.
	 */
	private static final int N_BOMBEN_RES = 11;
	
	public BombenFilterDialog(Dialog owner, boolean modal, Config conf) {
		super(owner,modal);
		this.setSize(new Dimension(400,220));
		this.setLocationRelativeTo(owner);
		this.conf = conf;
		initFilters();
		lows = new int[N_BOMBEN_RES];
		highs = new int[N_BOMBEN_RES];
		jtfLows = new JTextField[N_BOMBEN_RES];
		jtfHighs = new JTextField[N_BOMBEN_RES];
		topP = GUIHelper.jpVerBoxLayout();

		String[] strs = new String[filters.size()]; int ind = 0;
		for (BombenFilter bf : filters) {
			strs[ind++] = bf.getName();
		}
		cbox = new JComboBox(strs);
		// The index is cleared before the listener is attached, so no "change" event fires during
		// construction.
		cbox.setSelectedIndex(-1);
		cbox.setActionCommand("change");
		cbox.addActionListener(this);
		cbox.setPreferredSize(new Dimension(250,22)); 
		cbox.setMinimumSize(new Dimension(250,22)); 
		cbox.setMaximumSize(new Dimension(250,22)); 
		JPanel tmp = GUIHelper.horCenterSingleComponent(cbox);
		
		topP.add(Box.createVerticalStrut(8));
		topP.add(tmp);
		
		tmp = GUIHelper.jpHorBoxLayout();
		tmp.setBorder(BorderFactory.createTitledBorder("Filter"));
		tmp.add(Box.createHorizontalGlue());
		String[] heads = new String[N_BOMBEN_RES];
		// This loop fills heads[0] to heads[9] with "0" to "9", and the last slot gets "F".
		for (int i = 0; i <= N_BOMBEN_RES-2; i++) {
			heads[i] = i+"";
		}
		heads[N_BOMBEN_RES-1] = "F";
		for (int i = 0 ; i < heads.length; i++) {
			JPanel tmpY = GUIHelper.jpVerBoxLayout();
			JLabel jb = new JLabel(heads[i],JLabel.CENTER);
			JPanel tmpX = GUIHelper.horCenterSingleComponent(jb, GUIConst.getBg2C());
			tmpY.add(tmpX);
			tmpY.add(Box.createVerticalStrut(5));
			jtfLows[i] = new JTextField(lows[i]+"",3); GUIHelper.setSize(jtfLows[i], new Dimension(28,20));
			tmpY.add(jtfLows[i]);
			tmpY.add(Box.createVerticalGlue());
			jtfHighs[i] = new JTextField(highs[i]+"",3); GUIHelper.setSize(jtfHighs[i], new Dimension(28,20));
			tmpY.add(jtfHighs[i]);
			tmpY.add(Box.createVerticalStrut(5));
			GUIHelper.setSize(tmpY, new Dimension(30,70));
			
			tmp.add(tmpY);
		}
		tmp.add(Box.createHorizontalGlue());
		topP.add(tmp);
		
		bottomP = GUIHelper.jpHorBoxLayout();
		
		JButton ok = new JButton("Use filter");
		JButton cancel = new JButton("Cancel");
		ok.setActionCommand("ok");
		cancel.setActionCommand("cancel");
		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		bottomP.add(Box.createHorizontalGlue());
		bottomP.add(ok);
		bottomP.add(Box.createHorizontalStrut(30));
		bottomP.add(cancel);
		bottomP.add(Box.createHorizontalGlue());
		
		mainP = GUIHelper.jpVerBoxLayout();
		this.setContentPane(mainP);
		
		mainP.add(topP);
		mainP.add(Box.createVerticalStrut(10));
		mainP.add(bottomP);
		
		
	}

	/**
	 * Each row is parsed as a name followed by ';'-separated "low-high" pairs, one per column. For
	 * example, "Tight;0-2;1-3" gives lows {0,1,0,...} and highs {2,3,0,...}. A row without a ';'
	 * is skipped. A piece that does not split into exactly two parts leaves that column at 0. A
	 * non-numeric bound throws NumberFormatException.
	 */
	private void initFilters() {
		filters = new Vector<BombenFilter>();
		String file = conf.getBombenFilterFile();
		String[] rows = FileOPs.readFileRows(new File(file));
		for (int i=0;i<rows.length;i++) {
			// name;low-high;low-high;...
			String[] tmp = rows[i].split(";");
			if (tmp.length>1) {
				int[] tmpLows = new int[N_BOMBEN_RES];
				int[] tmpHighs = new int[N_BOMBEN_RES];
				for (int j = 1 ; j < tmp.length ; j++) {
					String[] tmp2 = tmp[j].split("-");
					if (tmp2.length==2) {
						tmpLows[j-1] = Integer.parseInt(tmp2[0]);
						tmpHighs[j-1] = Integer.parseInt(tmp2[1]);
					}
				}
				filters.add(new BombenFilter(tmpLows, tmpHighs, tmp[0]));
			}
		}
	}
	
	public void actionPerformed(ActionEvent ae) {
		
		// Parses every box. A non-integer entry throws before selected is set, so the dialog stays
		// open.
		if (ae.getActionCommand().equals("ok")) {
			for (int i = 0 ; i < lows.length ; i++) {
				lows[i] = Integer.parseInt(jtfLows[i].getText());
				highs[i] = Integer.parseInt(jtfHighs[i].getText());
			}
			selected = true;
			setVisible(false);
		}
		if (ae.getActionCommand().equals("cancel")) {
			selected = false;
			setVisible(false);	
		}
		if (ae.getActionCommand().equals("change")) {
			int index = cbox.getSelectedIndex();
			BombenFilter bf = filters.elementAt(index);
			// The fields take the chosen filter's arrays, and the text boxes are rewritten from
			// them. "Use filter" then reads back the same values unless the user edits them.
			lows = bf.getLows();
			highs = bf.getHighs();
			for(int i = 0 ; i < lows.length ; i++) {
				jtfLows[i].setText(lows[i]+"");
				jtfHighs[i].setText(highs[i]+"");
			}
			mainP.revalidate();
			return;
		}
	}
	
	
	
	/**
	 * This is only true after "Use filter" was pressed on the last showing of the dialog.
	 */
	public boolean isSelected() {
		return selected;
	}
	
	public int[] getLows() {
		return lows;
	}
	
	public int[] getHighs() {
		return highs;
	}

}
