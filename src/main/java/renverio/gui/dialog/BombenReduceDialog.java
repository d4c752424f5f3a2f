/*
 * Reduces a list of valued Bomben rows to a selection for export and shows statistics for it.
 * valrows holds every row. selrows holds the current pick, and numRows is its target size.
 * "Update" sorts valrows in descending order and rebuilds the pick through update(). update()
 * re-filters valrows, recomputes, for each game, the percentage of picked rows with each home and
 * away goal count, and then redraws the game panels, the statistics and the row list. For coupons
 * whose first game info starts with "Fot", the constructor picks the row count automatically;
 * otherwise it clicks Update. "Save rows" writes selrows to a .rwsx file and passes the rows to
 * the Bomben panel.
 */
package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renverio.data.BombenRow;
import renverio.data.Coupon;
import renverio.data.CustomFileFilter;
import renverio.data.RowFilter;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.panel.BombenGameDataPanel;
import renverio.gui.panel.BombenRowDisplay;
import renverio.gui.panel.BombenRowFilterPanel;
import renverio.gui.panel.BombenVRSelectionPanel;
import renverio.gui.panel.RowDisplay;
import renverio.savefile.BombenSaveFile;

public class BombenReduceDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1105346354533601070L;
	/**
	 * selrows is only ever cleared and refilled in place, never reassigned, and rowsP was built
	 * with this same vector.
	 */
	private Vector<BombenRow> valrows, selrows;	
	private Coupon c;
	/**
	 * totRows is the size of valrows and caps numRows. posRows and passRows are only displayed,
	 * and allowNeg chooses which of the two is shown.
	 */
	private int totRows, numRows, posRows, passRows;
	private boolean allowNeg;
	/**
	 * Holds avgPct[game][goals][side], where side 0 is home and side 1 is away. Each entry is the
	 * percentage of the first numRows picked rows that have that goal count.
	 */
	private double[][][] avgPct;
	private JPanel leftP, menuP, mainP, displayP, rowstatP, ewstatP, leftPtop;
	private BombenRowDisplay rowsP;
	private JTextField jtRows;
	private RenverioGUI sgui;
	
	private BombenRowFilterPanel rowFilterP;
	private BombenVRSelectionPanel bvrSelPanel;
	
	private static final int N_BOMBEN_RES = 11;

	public BombenReduceDialog(RenverioGUI sgui, Vector<BombenRow> valrows, Coupon c, BombenReduceDialogSetup setup
			, boolean allowNeg, int posRows, int passRows) {
		super(sgui,"Reducering",true);
		this.sgui = sgui;
		this.valrows = valrows;
		this.c = c;
		totRows = valrows.size();
		// For example, a setup asking for 500 rows with only 120 valued rows gives numRows of 120.
		numRows = Math.min(setup.getSelRows(), totRows);
		this.allowNeg = allowNeg;
		this.posRows = posRows;
		this.passRows = passRows;
		selrows = new Vector<BombenRow>();
		selrows.addAll(valrows.subList(0, numRows)); // copy rows
		// Computed before the panels are built, because display() below reads avgPct immediately.
		calcAvgPct();
		
		this.setLayout(new BorderLayout());
		mainP = GUIHelper.jpHorBoxLayout();
		leftP = GUIHelper.jpVerBoxLayout();
		leftP.setPreferredSize(new Dimension(620,650));
		leftPtop = new JPanel(new GridLayout(1,c.getNumGames()));
		leftPtop.setPreferredSize(new Dimension(620,530));
		bvrSelPanel = new BombenVRSelectionPanel();
		bvrSelPanel.setPreferredSize(new Dimension(620, 120));
		leftP.add(leftPtop);
		leftP.add(bvrSelPanel);
		
		rowsP = new BombenRowDisplay(selrows, c.getNumGames(), 12);
		
		menuP = GUIHelper.jpVerBoxLayout();
		displayP = GUIHelper.jpVerBoxLayout();

		ewstatP = new JPanel(new GridLayout(2,1));
		ewstatP.setPreferredSize(new Dimension(200,70));
		ewstatP.setMaximumSize(new Dimension(200,70));
		ewstatP.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		rowstatP = new JPanel(new GridLayout(0,1));
		rowstatP.setBorder(GUIHelper.titledBorder("Statistics")); 
		rowstatP.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		rowstatP.setPreferredSize(new Dimension(200,140));
		rowstatP.setMaximumSize(new Dimension(200,140));
		
		displayP.add(ewstatP);
		displayP.add(Box.createVerticalStrut(30));
		displayP.add(rowstatP);
		displayP.add(Box.createVerticalGlue());
		
		rowFilterP = new BombenRowFilterPanel(sgui ,this, c);
		rowFilterP.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		displayP.add(rowFilterP);
		
		this.add(mainP,BorderLayout.CENTER);
		this.add(menuP,BorderLayout.NORTH);
		this.add(displayP,BorderLayout.EAST);

		mainP.add(leftP);
		mainP.add(rowsP);
		display();
		
		JButton upd = new JButton("Update");
		upd.setActionCommand("update");
		upd.addActionListener(this);
		JButton sort = new JButton("Re-sort");
		sort.setActionCommand("sort");
		sort.addActionListener(this);
		JButton save = new JButton("Save rows");
		save.setActionCommand("save");
		save.addActionListener(this);
		jtRows = new JTextField(numRows+"",5);
		jtRows.addActionListener(this);
		
		JPanel tmpMenu = GUIHelper.jpHorBoxLayout();
		tmpMenu.add(Box.createHorizontalGlue());
		tmpMenu.add(save);
		tmpMenu.add(Box.createHorizontalStrut(20));
		tmpMenu.add(new JLabel("Number of rows: "));
		tmpMenu.add(Box.createHorizontalStrut(5));
		tmpMenu.add(jtRows);
		jtRows.setMaximumSize(new Dimension(80,27));
		tmpMenu.add(Box.createHorizontalStrut(20));
		tmpMenu.add(upd);
		tmpMenu.add(Box.createHorizontalGlue());
		
		tmpMenu.setBorder(BorderFactory.createEmptyBorder(3,5,2,5));
		menuP.add(tmpMenu);
		
		sumAndDisplayStat();
		calcAvgPct();
		
		// The first word of the first game's info chooses the mode. A match on "Fot" picks the row
		// count automatically, and any other text presses Update for 200 ms.
		if (c.getGames().elementAt(0).getGameInfo().trim().split(" ")[0].startsWith("Fot")) {
			autoSelectNumRows(upd);
		} else {
			upd.doClick(200);
		}
	} // constructor

	
	/**
	 * Sorts valrows in descending order and counts the rows that pass the filters, stopping at the
	 * first passing row whose slh times 100 is below 1/limit. With limit 25, that is a row with
	 * slh below 0.0004; a coupon of exactly four games uses limit 100, so slh below 0.0001. The
	 * count minus one, but at least 1, goes into jtRows. Update is then clicked twice, reading
	 * that text.
	 */
	private void autoSelectNumRows(JButton upd) {
		double limit = 25;
		if (c.getNumGames()==4)
			limit = 100;

		selrows.removeAllElements();
		double pct = 0;	
		numRows = 0;
		bvrSelPanel.setStaticSorting();
		Collections.sort(valrows, Collections.reverseOrder());
		for (BombenRow vr : valrows) {
			if (!passFilter(vr))
				continue;
			numRows+=1;
			pct = vr.getSlh()*100d;
			if (pct<(1.0d/limit))
				break;
		}
		numRows = Math.max(1, numRows-1);
		jtRows.setText(numRows+"");
		try { Thread.sleep(100); } catch (InterruptedException ie) {}
		upd.doClick();
		try { Thread.sleep(100); } catch (InterruptedException ie) {}
		upd.doClick();
	}
	
	/**
	 * Both totals are summed over selrows only, which holds the filtered pick. The win probability
	 * is shown as 100 times the summed slh, with precision 2.
	 */
	private void sumAndDisplayStat() {
		//sum and display exp win prob
		double slh = 0;
		for (BombenRow vr : selrows)
			slh += vr.getSlh();
		
		ewstatP.removeAll();
		ewstatP.setBorder(GUIHelper.titledBorder("Win probability"));
		ewstatP.add(rowstatRow("Win probability: ",RowDisplay.givenPrec(100*slh, 2)+"%"));
		
		rowstatP.removeAll();
		rowstatP.add(rowstatRow("Total number of rows: ", valrows.size()+""));
		rowstatP.add(rowstatRow("Selected export rows: ", numRows+""));
		if (allowNeg) {
			rowstatP.add(rowstatRow("Positive value rows: ", posRows+""));
		} else {
			rowstatP.add(rowstatRow("Rows passing filter: ", passRows+""));
		}
		double totExpWin = 0;
		for (BombenRow vr : selrows)
			totExpWin += vr.getExpWin();
		rowstatP.add(rowstatRow("Total expected win: ", RowDisplay.givenPrec(totExpWin,2)));
		
		rowstatP.revalidate();
	}
	
	/**
	 * The glue between the labels pushes the value to the right edge of a 180 by 20 row.
	 */
	private JPanel rowstatRow(String s1, String s2) {
		JLabel jl1 = new JLabel(s1,JLabel.LEFT);
		JLabel jl2 = new JLabel(s2,JLabel.RIGHT);
		JPanel jp = GUIHelper.jpHorBoxLayout();
		jp.add(jl1);
		jp.add(Box.createHorizontalGlue());
		jp.add(jl2);
		GUIHelper.setSizeUp(jp, new Dimension(180,20));
		return jp;
	}
	
	/**
	 * Builds one BombenGameDataPanel per game, splitting that game's slice of avgPct into separate
	 * home and away arrays of N_BOMBEN_RES values.
	 */
	private void display() {
		leftPtop.removeAll();
		double[] homeStat, awayStat;
		for (int i = 0 ; i < c.getNumGames() ; i++) {
			// extract data for this game
			homeStat = new double[N_BOMBEN_RES]; 
			awayStat = new double[N_BOMBEN_RES];
			for (int j = 0 ; j < N_BOMBEN_RES ; j++) {
				homeStat[j] = avgPct[i][j][0];
				awayStat[j] = avgPct[i][j][1];
			}

			// send to GUI element
			leftPtop.add(new BombenGameDataPanel(c.getGames().elementAt(i),
					 						  homeStat, awayStat));
		}
		leftP.revalidate();
	}
	
	/**
	 * Each row holds two entries per game, with row[2g] the home goals and row[2g+1] the away
	 * goals, each used as an index below N_BOMBEN_RES. This reads the first numRows entries of
	 * selrows, so it needs at least that many rows. With numRows at 0, every percentage is NaN,
	 * since 0.0/0 gives NaN.
	 */
	private void calcAvgPct() {
		int[][][] numSigns = new int[c.getNumGames()][N_BOMBEN_RES][2];
		avgPct = new double[c.getNumGames()][N_BOMBEN_RES][2];
		int[] row;
		for (int i = 0 ; i < numRows ; i++) {
			row = selrows.elementAt(i).getRow();
			for (int j = 0 ; j < c.getNumGames() ; j++) {
				numSigns[j][row[j*2]][0]++;
				numSigns[j][row[j*2+1]][1]++;
			}
		}
		for (int i = 0 ; i < c.getNumGames() ; i++) {
			for (int j = 0 ; j < N_BOMBEN_RES ; j++) {
				avgPct[i][j][0] = (double)numSigns[i][j][0]/numRows*100;
				avgPct[i][j][1] = (double)numSigns[i][j][1]/numRows*100;
			}
		}
	}
	
	/**
	 * Walks all of valrows in its current order and keeps the first numRows rows that pass, while
	 * i counts every passing row. For example, if numRows is 100 but only 60 rows pass, selrows
	 * gets 60 rows, and both numRows and the text box drop to 60.
	 */
	private void applyFilter() {
		int i = 0, j = 0;
		selrows.removeAllElements();
		for (;j < valrows.size() ; j++) {
			if (passFilter(valrows.elementAt(j))) {
				if (i<numRows) {
					selrows.add(valrows.elementAt(j));
				}
				i++;
			}
		}
		if (i<numRows) {
			JOptionPane.showMessageDialog(this,
					"Filter is too restrictive!\nOnly "+i+" rows found!");
			numRows = i;
			jtRows.setText(i+"");
		}
	}
	
	/**
	 * Any active RowFilter that rejects the row's 1X2 form excludes it. After that, the selection
	 * panel has the final say.
	 */
	private boolean passFilter(BombenRow vr) {
		RowFilter rf;
		for (Iterator j = rowFilterP.getFilters().iterator() ;j.hasNext() ; ) {
			rf = (RowFilter)j.next();
			if (rf.isActive() && !rf.passes(vr.get1X2Row())) {
				return false;
			}
		}
		return bvrSelPanel.passFilter(vr);
	}
	
	/**
	 * An id of 0 or less makes the user enter one. Cancelling aborts the save, and an empty or
	 * non-numeric entry asks again. Any exception during writing only shows a message and returns,
	 * so the Bomben panel's selected rows are updated only after a successful save.
	 */
	private void saveToFile(File f) {
		try {
			int id = c.getBombenNr();
			while (id <= 0) {
				String s = (String)JOptionPane.showInputDialog(sgui, "What id does the coupon have (Bomben 1, Bomben 2,etc)?",
						"Bomben ID", JOptionPane.QUESTION_MESSAGE, null, null, "");
				if (s == null)
					return;
				if (s != null && s.length() > 0) {
					try {
						id = Integer.parseInt(s);
					} catch (NumberFormatException nfe) {}
				}
			}
			c.setBombenNr(id);
			BombenSaveFile bsavF = sgui.getBombenPanel().mkSaveFile(f, c, selrows);
			bsavF.writeToFile();
			// The file is written first and checked afterwards. A file that is not writable counts
			// as a failed save.
			if (!f.canWrite())
				throw new IOException("Could not write " + f);
			sgui.addBombenScorePanel(bsavF);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Could not save the rows to " + f + "!");
			return;
		}
		
		Vector<int[]> saveRows = new Vector<int[]>();
		for (BombenRow br : selrows) {
			saveRows.add(br.getRow());
		}
		sgui.getBombenPanel().setSelrows(saveRows);
		// OBS, val-vektorn ändras inte!!!!!
		
	}
	
	public void actionPerformed(ActionEvent ae) {
		
		if (ae.getActionCommand().equals("save")) {
			JFileChooser jfc = new JFileChooser(sgui.getSaveDir());
			jfc.setSelectedFile(new File(c.getDefaultFileName()+".rwsx"));
			int retVal = jfc.showSaveDialog(this);
			
			if (retVal == JFileChooser.APPROVE_OPTION) {
				System.out.println("Save to file:"+jfc.getSelectedFile());
				sgui.maybeSetSaveDir(jfc.getSelectedFile());
				// The saved path is rebuilt from the chosen file's parent and base name with
				// ".rwsx" appended.
				File f = new File(jfc.getSelectedFile().getParent()+"/"+
						CustomFileFilter.getFileBase(jfc.getSelectedFile())+".rwsx");
				saveToFile(f);				
			}
		}
		
		if (ae.getActionCommand().equals("update")) {
			try {
				// Unparseable text keeps the previous numRows. A larger number is capped at
				// totRows.
				int x =  Integer.parseInt(jtRows.getText());
				numRows = Math.min(x, totRows);
			} catch (NumberFormatException nfe) {}
			
			bvrSelPanel.setStaticSorting();
			Collections.sort(valrows, Collections.reverseOrder());
			selrows.removeAllElements();
			// This unfiltered prefix is replaced at once by applyFilter inside update().
			selrows.addAll(valrows.subList(0, numRows));
			update();
		}
	}

	/**
	 * applyFilter must run first, because it can lower numRows, which calcAvgPct divides by.
	 * display() in turn reads the avgPct that calcAvgPct produces.
	 */
	public void update() {
		
		
		applyFilter();
		calcAvgPct();
		display();
		sumAndDisplayStat();
		rowsP.display();
		
	}
	
}
