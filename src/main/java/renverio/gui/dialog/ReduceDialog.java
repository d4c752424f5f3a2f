package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import renverio.data.Coupon;
import renverio.data.CustomFileFilter;
import renverio.data.HedgeRow;
import renverio.data.RowFilter;
import renverio.data.ValueRow;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.component.SubtleSquareBorder;
import renverio.gui.panel.PctWinPanel;
import renverio.gui.panel.RowDisplay;
import renverio.gui.panel.RowFilterPanel;
import renverio.gui.panel.VRSelectionPanel;
import renverio.savefile.RegularSaveFile;
import renverio.util.GUIConst;

/**
 * Modal dialog for reducing the valuated rows of a coupon.
 * 
 * Handles sign filters, row filters, hedge possibilities, statistics and saving of the
 * selected rows.
 */
public class ReduceDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1105346354533601070L;
    
    
    // Constants.
    private static final int SPACE_50 = 50, SPACE_20 = 20, SPACE_5 = 5,
        SPACE_30 = 30, SPACE_10 = 10;
    private static final int ROWSTAT_HEIGHT = 160,
        EWSTAT_HEIGHT = 100,
        STATP_WIDTH = 200,
        FILTERP_WIDTH = 100,
        CONTENT_HEIGHT = 730,
        CONTENT_WIDTH = 1064,
        MENU_HEIGHT = 52,
        LEFTP_WIDTH = 390,
        MAIN_HEIGHT = CONTENT_HEIGHT - MENU_HEIGHT,
        BOTTOM_HEIGHT = 98,
        TOP_HEIGHT = MAIN_HEIGHT - BOTTOM_HEIGHT;	
    
    // Number of rows to display in the reducerow panel.
    private static final int DEF_DISP_ROWS = 10;

    
    // All valuated rows.
    private Vector<ValueRow> valrows;
    // Filtered valuated rows - i.e. the reduction...
    private Vector<ValueRow> selrows;
    
    // The coupon itself that can be reduced.
    private Coupon c;
    
    // Number of valrows.
    private int totRows;
    // Number of selected rows - possibly specified by user (jtRows) or input (in constructor).
    private int numRows;
    // Number of rows that pass filters.
    private int filteredRows;
    // Number of positive value rows. Set in constructor.
    private int posRows;
    // Number of rows over the calculation threshold. Set in constructor.
    private int threshRows;
    
    // Initiated by allowNegativeValue boolean. 
    private boolean allowNeg;
    
    // Percentage of 1/X/2 per game among the selected rows.
    private double[][] avgPct;
    
    // Valuation per game and sign.
    private double[][] valuation; 
    // Betstat per game and sign.
    private double[][] betstat;

    // Excluded games and their outcomes, or null.
    private int[] exclGames;
    private int[] exclOutcomes; 
    
    // Panels and components on these in major-minor order.
    /* ********************************** */
    private JPanel leftP;
    	private JPanel menuP;
    private JPanel mainP;
    	private JPanel filterP;
        private JPanel displayP;
            private JPanel rowstatP;
            private PctWinPanel ewstatP;
    	private JPanel leftPtop;
    	private JPanel filterPtop;
    	private JPanel filterPbottom;
        private RowDisplay rowsP;
        private JTextField jtRows;
        private JTextField minHedgeOdds;
        private JTextField pctHedgePlay;
        	private JCheckBox[][] filters;
        	private RenverioGUI sgui;
        	// Row filter panel.
        	private RowFilterPanel rowFilterP;
        	// Hedge rows calculated.
        	private HedgeDialog hd;
        	// Hedge row vector set from hedge dialog.
        	private Vector<HedgeRow> hedge;
		    // Hedge row calc text set from hedge dialog.
        	private String hedgeText;
		    // Removes hedge rows.
        	private JButton removeHedge;
        	// Val and bet rule sel panel.
            private VRSelectionPanel vrFilterP;
        /* ********************************** */

	// Max height of a row (in pixels).
	private int maxRowHeight;
        
    public ReduceDialog(RenverioGUI sgui, Vector<ValueRow> valrows, Coupon c, ReduceDialogSetup rds, 
        boolean allowNegative, int posRows, int threshRows, int[] exclGames, int[] exclOutcomes,
            double[][] valuation, double[][] betstat) {
        super(sgui, "Reducering", true);
        
        this.sgui = sgui;
        
        this.valrows = valrows;
        this.c = c;
        this.exclGames = exclGames;
        this.exclOutcomes = exclOutcomes;
        
        totRows = valrows.size();
        // Capped at totRows so the subList below cannot run past the end of valrows.
        numRows = Math.min(rds.getSelRows(), totRows);
        filteredRows = totRows;
        allowNeg = allowNegative;
        this.posRows = posRows;
        this.threshRows = threshRows;
        this.valuation = valuation;
        this.betstat = betstat;
        
        hd = null;
        
        // TOP_HEIGHT is 730 - 52 - 98 = 580 pixels, shared by the games through integer division;
        // 13 games give 44 pixels each. A coupon with zero games would throw here.
        maxRowHeight = TOP_HEIGHT / c.getNumGames();
        
        selrows = new Vector<ValueRow>();
        // The initial selection is the first numRows rows in the order given. No filters apply
        // yet, because the checkboxes are only created in initFilterP.
        selrows.addAll(valrows.subList(0, numRows));
        // Must run before display(), which reads avgPct.
        calcAvgPct();
		
        // THE following code layouts the major containers
    	setLayout(new BorderLayout());

    	// The main panel holds everything apart from the menu and statistics panels.
        mainP = GUIHelper.jpHorBoxLayout();
            leftP = GUIHelper.jpVerBoxLayout();
                leftP.setPreferredSize(new Dimension(LEFTP_WIDTH, MAIN_HEIGHT));
                
                leftPtop = GUIHelper.jpVerBoxLayout();
                GUIHelper.setSize(leftPtop, new Dimension(LEFTP_WIDTH, TOP_HEIGHT));
                
                	// Row selection panel.
                	vrFilterP = new VRSelectionPanel(c.isTopptipset());
                    GUIHelper.setSize(vrFilterP, new Dimension(LEFTP_WIDTH, BOTTOM_HEIGHT));
                leftP.add(leftPtop);
                leftP.add(vrFilterP);
                

            filterP = GUIHelper.jpVerBoxLayout();
            GUIHelper.setSize(filterP, new Dimension(FILTERP_WIDTH, MAIN_HEIGHT));
            filterPtop = GUIHelper.jpVerBoxLayout();
            GUIHelper.setSize(filterPtop, new Dimension(FILTERP_WIDTH, TOP_HEIGHT));
            filterPbottom = new JPanel();
            GUIHelper.setSize(filterPbottom, new Dimension(FILTERP_WIDTH, BOTTOM_HEIGHT));
            filterP.add(filterPtop);
            filterP.add(filterPbottom);

	    rowsP = new RowDisplay(selrows, c.getNumGames(), DEF_DISP_ROWS, maxRowHeight);
		
        menuP = GUIHelper.jpVerBoxLayout();
        GUIHelper.setSize(menuP, new Dimension(CONTENT_WIDTH, MENU_HEIGHT));
        
        // Needs filterPtop and maxRowHeight from above. The filters it creates must exist before
        // passFilter is used in autoSelectNumRows.
        initFilterP();
        
        displayP = GUIHelper.jpVerBoxLayout();
        GUIHelper.setSize(displayP, new Dimension(STATP_WIDTH, MAIN_HEIGHT));
        
        	ewstatP = new PctWinPanel();
        	GUIHelper.setSizeUp(ewstatP, new Dimension(STATP_WIDTH, EWSTAT_HEIGHT));
        	
        	/* The statistics panel. */
            rowstatP = GUIHelper.jpVerBoxLayout();
            GUIHelper.setSizeUp(rowstatP, new Dimension(STATP_WIDTH, ROWSTAT_HEIGHT));
            rowstatP.setBorder(GUIHelper.titledBorder("Statistics"));
            
	        // Dummy at top.
	        displayP.add(Box.createVerticalStrut(SPACE_10));
	        displayP.add(ewstatP);
	    	displayP.add(Box.createVerticalStrut(SPACE_30));
	    	displayP.add(rowstatP);
	    	// Dummy at bottom.
	    	displayP.add(Box.createVerticalGlue());
	    	
	    	displayP.setBorder(new LineBorder(Color.black));
	    	
	        // Add row filter panel.
	        rowFilterP = new RowFilterPanel(sgui, this, c);
	        displayP.add(rowFilterP);

        add(mainP, BorderLayout.CENTER);
        add(menuP, BorderLayout.NORTH);
        add(displayP, BorderLayout.EAST);

        mainP.add(leftP);
        mainP.add(filterP);
        mainP.add(rowsP);
        display();
        
        JButton upd = new JButton("Update");
        upd.setActionCommand("update");
        upd.addActionListener(this);
        
        JButton allrows = new JButton("All rows");
        allrows.setActionCommand("allrows");
        allrows.addActionListener(this);

        // Create hedge row button. 
        JButton jbHedge = new JButton("Hedge possibilities");
        jbHedge.setActionCommand("hedge");
        jbHedge.addActionListener(this); 
                
        // Remove hedge button.
        removeHedge = new JButton("Remove Hedge Rows");
        removeHedge.setActionCommand("removeHedge");
        removeHedge.addActionListener(this);
        
        JButton save = new JButton("Save rows");
        save.setActionCommand("save");
        save.addActionListener(this);
        
        JButton apply = new JButton("Apply filter");
        apply.setActionCommand("filter");
        apply.addActionListener(this);
        
        // jtRows must exist before autoSelectNumRows or applyFilter write the row count back into
        // it.
        jtRows = new JTextField(numRows+"", 5);
        jtRows.addActionListener(this);
        
        JPanel tmpMenu = new JPanel();
        tmpMenu.setLayout(new BoxLayout(tmpMenu, BoxLayout.X_AXIS));
    	tmpMenu.add(Box.createHorizontalGlue());
        tmpMenu.add(save);
        tmpMenu.add(Box.createHorizontalStrut(SPACE_20));
        tmpMenu.add(new JLabel("Number of rows: "));
        tmpMenu.add(Box.createHorizontalStrut(SPACE_5));
        tmpMenu.add(jtRows);
        Dimension jtRowsSize = new Dimension(80, 27);
        jtRows.setMaximumSize(jtRowsSize);
        
        tmpMenu.add(Box.createHorizontalStrut(SPACE_20));
        tmpMenu.add(upd);
        tmpMenu.add(Box.createHorizontalStrut(SPACE_20));
        tmpMenu.add(allrows);
        
        if(c.getType() == Coupon.TOPPTIPSET_ID) {
        	Dimension hedgeFieldSize = new Dimension(40, 22);        	
            tmpMenu.add(Box.createHorizontalStrut(SPACE_50));
            tmpMenu.add(jbHedge);
            tmpMenu.add(Box.createHorizontalStrut(SPACE_10));
            tmpMenu.add(removeHedge);
            
            // Starts disabled; setHedge enables it only while a hedge is set.
            removeHedge.setEnabled(false);
            
            // 50% specifies, i.e., 0.5.
            pctHedgePlay = new JTextField("0.5");
            GUIHelper.setSize(pctHedgePlay, hedgeFieldSize);
            
            // Minimum odds for hedging.
            minHedgeOdds = new JTextField("4.5");
            GUIHelper.setSize(minHedgeOdds, hedgeFieldSize);
            
            tmpMenu.add(Box.createHorizontalStrut(SPACE_10));
            tmpMenu.add(pctHedgePlay);
            tmpMenu.add(Box.createHorizontalStrut(SPACE_10));
            tmpMenu.add(minHedgeOdds);
        }
        
    	tmpMenu.add(Box.createHorizontalGlue());
    	Border border = BorderFactory.createEmptyBorder(3, 5, 2, 5);
	    tmpMenu.setBorder(border);
    	
	    if(exclGames != null) {
	    	JLabel jb = new JLabel("*** Signs for excluded games will be added when saving rows! ***");
	    	jb.setFont(GUIConst.F_SSBOLD14); 
	    	menuP.add(GUIHelper.horCenterSingleComponent(jb));
	    }
	    
        menuP.add(tmpMenu);
        filterPbottom.add(apply);        
        
        sumAndDisplayStat();
        
        // For topptipset, auto-select the number of rows.
        if(c.isTopptipset()) {
            autoSelectNumRows(upd);
        }
    }
    
    
    /**
     * For topptipset: select the number of rows passing the filters, counting rows until the
     * SLH value (divided by 10) falls below 0.02.
     * 
     * PARAM:
     *   upd - update button, will both update number of rows (jtRows) and in addition have valrows sorted and
     *           selrows become left with the x best passing filter.
     */
    private void autoSelectNumRows(JButton upd) {
        double limit = 50.0, pct = 0.0;

        selrows.removeAllElements();
        pct = 0.0;
        numRows = 0;
        
        vrFilterP.setStaticSorting();
        // Sorts valrows in reverse natural order, so the running count walks from the first row in
        // that order and stops at the first passing row below the limit.
        Collections.sort(valrows, Collections.reverseOrder());
        for(ValueRow vr : valrows) {
            if(!passFilter(vr)) {
                continue;
            }
        
            numRows++;
            
            pct = vr.getSlh() / 10;
            
            if(pct < 0.02) {
                break;
            }
        }
        
        // The row at which the loop stopped is counted above, so one is taken off, with at least
        // one row kept. Example: SLH values 0.5, 0.3 and 0.1 give pct 0.05, 0.03 and 0.01, so the
        // loop counts 3, stops on the third, and numRows becomes 2.
        numRows = Math.max(1, numRows - 1);
        
        // Set it for real!
        jtRows.setText(numRows + "");
        
        // These pauses and the two synchronous doClick calls run inside the constructor, before
        // the dialog is shown, so the caller waits for both updates to finish.
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException ie) {}
        
        // doClick fires the "update" command, which reads the count just written to jtRows.
        upd.doClick();
        
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException ie) {}
        
        upd.doClick();
    }
    
    
    /**
     * Update stat panel and set signs in correct order...
     */
    private void sumAndDisplayStat() {
        
        // Create 2D matrix of rows.
        int[][] rows = new int[selrows.size()][c.getNumGames()];
        int i = 0;
        
        for(ValueRow vr : selrows) {  
            rows[i++] = extendRow(vr.getRow());
        }
        
        // Display statistics and rows.
        ewstatP.update(sgui.getTheCoupon(), sgui.getReducePanel().getSlhValues(), rows);
        
        rowstatP.removeAll();
        rowstatP.add(rowstatRow("Total number of rows: ", valrows.size() + ""));
        rowstatP.add(rowstatRow("Rows passing filter : ", filteredRows + ""));
        rowstatP.add(rowstatRow("Selected export rows: ", numRows + ""));
        
        // Display positive value rows only if negative value rows are allowed.
        if(allowNeg) {
            rowstatP.add(rowstatRow("Positive value rows: ", posRows + ""));
        }
        
        rowstatP.add(rowstatRow("Over calc-threshold: ", threshRows + ""));
        
        // Simply sum exp win of all chosen rows.
        double totExpWin = 0.0;
        for(ValueRow vr : selrows) {
            totExpWin += vr.getExpWin();
        }
        rowstatP.add(rowstatRow("Total expected win: ", RowDisplay.givenPrec(totExpWin, 2)));
        
        rowstatP.revalidate();
    }
    
    
    /**
     * Creates a stat row from two strings.
     * 
     * @param s1  A descriptive string.
     * @param s2  The data to report.
     * @return    Panel for rowstatP.
     */
    private JPanel rowstatRow(String s1, String s2) {
        JLabel jl1 = new JLabel(s1, SwingConstants.LEFT);
        JLabel jl2 = new JLabel(s2, SwingConstants.RIGHT);
        JPanel jp = GUIHelper.jpHorBoxLayout();
        
        jp.add(jl1);
        jp.add(Box.createHorizontalGlue());
        jp.add(jl2);
        
        GUIHelper.setSize(jp, new Dimension(STATP_WIDTH, 20));
        
        return jp; 
    }
    
    
    /**
     * Creates the panel used for displaying the percentage of a sign together with its
     * valuation and betstat.
     * 
     * @param pct             The pct of signs in this bin (1,X,2).
     * @param pctValuation    The valuation of this bin (1,X,2).
     * @param pctBetstat      The betstat of this bin (1,X,2).
     * @param bg              The background color of this panel.
     * @return                Panel with 2 jlabels.
     */
    private JPanel pctDisplayPanel(double pct, double pctValuation, double pctBetstat, Color bg) {
        // mkColor assumes percentages in range 0-100...
        JPanel jp = GUIHelper.jpVerBoxLayout(mkColor(pct));
        int width = 70;
        
        // Each label takes half the game row less one pixel, capped at 23; a 44-pixel row gives
        // 21.
        int height1 = Math.min((maxRowHeight / 2) - 1, 23);
        int height2 = Math.min((maxRowHeight / 2) - 1, 23);
        
        // Note height minus one to cope with row lines.
        JLabel jbPct = new JLabel(RowDisplay.givenPrec(pct, 2) + "%", SwingConstants.CENTER);
        GUIHelper.setSize(jbPct, width, height2);
        jbPct.setFont(GUIConst.F_DEFAULT.deriveFont(Font.BOLD));
                
        JLabel jbVal = new JLabel(RowDisplay.givenPrec(pctValuation, 1) + "% - " + 
            RowDisplay.givenPrec(pctBetstat, 1) + "%", SwingConstants.CENTER);
        GUIHelper.setSize(jbVal, width, height1);
        jbVal.setFont(GUIConst.F_SSPLAIN9);
        
        jbVal.setOpaque(false);
        jbVal.setBackground(GUIConst.getBg1DC());
        jbVal.setBorder(new SubtleSquareBorder(true));
        
        jp.add(jbPct);
        jp.add(jbVal);
        return jp;
    }
       

    // Display the games with avgPct, valuation and betstat.
    private void display() {
    	leftPtop.removeAll();
    	
    	int shiftForExcl = 0;
        for(int i = 0; i < c.getNumGames(); i++) {
            Color bg = GUIConst.getBg1C();
            if(i%2 != 0) {
            	bg = GUIConst.getBg2C();
            }
            
            JLabel game = new JLabel(c.getGames().elementAt(i).toShortString());
            game.setOpaque(false);
            game.setBackground(bg);
            
            // Skip past excluded games to find the index into valuation and betstat.
            for(; exclGames != null && shiftForExcl < exclGames.length && 
                exclGames[shiftForExcl] - shiftForExcl == i; shiftForExcl++);
            
            DecimalFormat form = new DecimalFormat();
            form.applyPattern("#0.##");
            
            // ind indexes valuation and betstat, which cover the full coupon, while i indexes
            // avgPct, which covers only the played games. exclGames must be ascending. Example:
            // exclGames {1,3} maps i = 0, 1, 2 to ind = 0, 2, 4.
            int ind = i + shiftForExcl;
            
            // Show both valuations and betstatuses now.
            JPanel ones = pctDisplayPanel(avgPct[i][0], valuation[ind][0], betstat[ind][0], bg);
            JPanel draws = pctDisplayPanel(avgPct[i][1], valuation[ind][1], betstat[ind][1], bg);
            JPanel twos = pctDisplayPanel(avgPct[i][2], valuation[ind][2], betstat[ind][2], bg);
            
            JPanel jp = GUIHelper.jpHorBoxLayout(bg);
			// The game label gets the left panel width less 220 pixels for the three sign panels
			// and struts, which is 170 pixels, with height capped at 27.
			int height = Math.min(27, maxRowHeight);
			int width = LEFTP_WIDTH - 220;
			
			GUIHelper.setSizeUp(game, new Dimension(width, height)); 
			
            jp.add(Box.createHorizontalStrut(5));
            jp.add(GUIHelper.verCenterSingleComponent(game, bg));
            jp.add(Box.createHorizontalGlue());
            jp.add(GUIHelper.verCenterSingleComponent(ones, bg));
            jp.add(GUIHelper.verCenterSingleComponent(draws, bg));
            jp.add(GUIHelper.verCenterSingleComponent(twos, bg));
            jp.add(Box.createHorizontalStrut(2));


            GUIHelper.setSize(jp, new Dimension(LEFTP_WIDTH, maxRowHeight));
            leftPtop.add(jp);
        }
        
        leftPtop.add(Box.createVerticalGlue());
        leftP.revalidate();
    }
        
    
    // Sign percentages for the first numRows selected rows.
    private void calcAvgPct() {
        int[][] numSigns = new int[c.getNumGames()][3];
        avgPct = new double[c.getNumGames()][3];
        
        // Reads only the first numRows of selrows, which must hold at least that many rows. Sign
        // values must be 0, 1 or 2. With numRows 0, every percentage becomes NaN (0.0/0).
        for(int i = 0; i < numRows; i++) {
            int[] row = selrows.elementAt(i).getRow();
            for(int j = 0; j < c.getNumGames(); j++) {
                numSigns[j][row[j]]++; // 0, 1, 2 Integer values.
            }
        }
        
        for(int i = 0; i < c.getNumGames(); i++) {
            for(int j = 0; j < 3; j++) {
                avgPct[i][j] = (((double)numSigns[i][j])/numRows)*100.0;
            }
        }
    }
        
    
    /**
     * Set the variable selrows deleting all selrows first.
     * Use numRows (should be calculated, given or set in constructor) but also check filters.
     */
    private void applyFilter() {
        int i = 0, j = 0;
        selrows.removeAllElements();
        
        // Walks all of valrows in their current order. Every passing row is counted in i, but only
        // the first numRows are kept, so i becomes the number of rows passing the filters.
        while(j < valrows.size()) {
            if(passFilter(valrows.elementAt(j))) {
                if(i < numRows) {
                    selrows.add(valrows.elementAt(j));
                }
                // Count the number of rows...
                i++;
            }
            j++;
        }
        
        // When fewer rows pass than were asked for, the request shrinks to what passed and the
        // text field shows the new count.
        if(i < numRows) {
            JOptionPane.showMessageDialog(this, "Filters are too restrictive!\nOnly " + i + " rows found!");
            /* select what can be selected */
            numRows = i;
            jtRows.setText(i + "");
        }
        
        filteredRows = i;
    }
    
    // Check sign filters, row filters and the value/betstat selection filter.
    private boolean passFilter(ValueRow vr) {
        
    	// Checkbox rows are indexed by sign position, so a row must hold exactly the played games,
    	// without the excluded ones.
    	for(int i = 0; i < vr.getRow().length; i++) {
            if(!filters[i][vr.getRow()[i]].isSelected()) {
                return false;
            }
        }
        
        // Check row filters also.
        for(Object o : rowFilterP.getFilters()) {
            RowFilter rf = (RowFilter) o;
            // Inactive row filters are skipped. A single failing active filter rejects the row.
            if(rf.isActive() && !rf.passes(vr.getRow())) {
                return false;
            }
        }
        
        return vrFilterP.passFilter(vr);
    }
    
    // Save the selected rows split over several files.
    private void saveToManyFiles(int nOfFiles, File f) {
        String dir = sgui.getSaveDir(); 
        String base = CustomFileFilter.getFileBase(f);
        String ext = CustomFileFilter.getFileExtension(f);
        // Each file gets numRows/nOfFiles rows, and the last one also takes the remainder.
        // Example: 10 rows over 3 files give 3, 3 and 4. nOfFiles must not be zero.
        int x = numRows/nOfFiles;
        int check = 0;
        
        File f2; 
        BufferedWriter br = null;
        
        System.out.println("File: " + f + " ==> base: " + base + " and ext: " + ext);
        for(int i = 1; i <= nOfFiles; i++) {
            try {
                f2 = new File(dir + "/" + base + "-" + i + "." + ext);
                System.out.println("Saving to file " + f2);
                br = new BufferedWriter(new FileWriter(f2));
                // Every split file starts with the same header line before its "E," rows.
                br.write("Topptipset,Dubbelvinsten=Nej,Antal=0-1" + " \r\n");
                if(i < nOfFiles) { // Fill it up with enough for this batch...
                    for(int j = (i-1)*x; j < i*x; j++) {
                        br.write("E," + prepareSaveRow(selrows.elementAt(j)) + "\r\n");
                        check++;
                    }
                }
                else { // Last file gets the rest.
                    for(int j = (i-1)*x; j < numRows; j++) {
                        br.write("E," + prepareSaveRow(selrows.elementAt(j)) + "\r\n");
                        check++;
                    }
                }
                br.close();
            }
            catch(IOException ex) {
                ex.printStackTrace();
            }
        }
        
        // A mismatch means some rows were not written, for example after an IOException.
        if(check != numRows) {
            System.err.println("check " + check + " != " + numRows + " numRows");
        }
        
    }
    
    // Account for excluded games and insert their decided outcomes.
    private int[] extendRow(int[] row) {
        // Account for games not bet
        if(exclGames != null) {
            int ind = 0;
            int[] row2 = new int[row.length + exclGames.length];
            
            // Merges the decided outcomes into the played signs; exclGames must be ascending
            // full-coupon indexes. Example: row {a,b,c}, exclGames {1,3} and exclOutcomes {x,y}
            // give {a,x,b,y,c}.
            for(int i = 0; i < row.length + exclGames.length; i++) {
                if(ind < exclGames.length && exclGames[ind] == i) {
                    row2[i] = exclOutcomes[ind++];
                }
                else {
                	row2[i] = row[i-ind];
                }
            }
            return row2;
        }
        else {
        	// Without exclusions the same array is returned, not a copy, so callers that store it
        	// clone it first.
        	return row;        
        }
    }
    
    // Make a row into an rws string.
    private String prepareSaveRow(ValueRow vr) {
        return ValueRow.makeSaveRow(extendRow(vr.getRow()));
    }
    
    private void saveToFile(File f) {
        // rwsx file is made for all coupon types.
        if(c.getType() == Coupon.TOPPTIPSET_ID) {
        	// The bet dialog is modal, so the code below runs only after it closes. A cancel saves
        	// nothing.
        	ToppRowBetDialog trbd = new ToppRowBetDialog(sgui, selrows);
        	trbd.setLocationRelativeTo(this);
        	trbd.setVisible(true);
        	if(trbd.isCancelled()) {
        		return;
        	}
        	
        	Vector<ValueRow> tmpRows = trbd.getRows();
        	
        	int[] toppMulFacs = new int[tmpRows.size()];
        	int ix = 0;
        	int curEnd = trbd.getEndRows().elementAt(ix), curBet = trbd.getBets().elementAt(ix);
        	
        	// Each row gets the bet of the line it falls in; endRows hold cumulative row counts.
        	// Example: endRows {3,5} with bets {2,1} give {2,2,2,1,1}. Rows past the last end keep
        	// the last line's bet.
        	for(int i = 0; i < tmpRows.size(); i++) {
        		toppMulFacs[i] = curBet;
        		
        		if(i == curEnd - 1 && ix < trbd.getLines() - 1) {
        			curEnd = trbd.getEndRows().elementAt(++ix);
        			curBet = trbd.getBets().elementAt(ix);
        		}
        	}
        	
        	int[][] tRws = new int[tmpRows.size()][];
            for(int i = 0; i < tmpRows.size(); i++) {
                // The clone keeps tRws from sharing the ValueRow's own array when no games are
                // excluded.
                tRws[i] = extendRow(tmpRows.elementAt(i).getRow()).clone();
            }
        	        	
        	// TOPP: must reflect the rows that are used!
        	RegularSaveFile sf = new RegularSaveFile(f, sgui.getTheCoupon(), valuation, betstat, tRws, toppMulFacs, hedge);
            // To save rwsx file...
            sf.writeToFile();
            sgui.addScorePanel(sf);
        }
        else {
        	// Takes the first numRows selected rows; applyFilter keeps numRows no larger than
        	// selrows.
        	int[][] tRws = new int[numRows][];
            for(int i = 0; i < numRows; i++) {
                tRws[i] = extendRow(selrows.elementAt(i).getRow()).clone();
            }
            
            // toppMulFacs only used for topptipset.
            RegularSaveFile sf = new RegularSaveFile(f, sgui.getTheCoupon(), valuation, betstat, tRws, null, hedge);
            // To save rwsx file...
            sf.writeToFile();
            sgui.addScorePanel(sf);
            
            if(!c.isSVS()) {
            	// Also write a plain rws file.
            	File fz = new File(f.getAbsolutePath().replace(".rwsx", ".rws"));
            	try {
            		BufferedWriter br = new BufferedWriter(new FileWriter(fz));
            		for(int i = 0; i < numRows; i++) {
            			br.write(prepareSaveRow(selrows.elementAt(i)) + "\r\n");
            		}
            		br.close();
            	}
            	catch(IOException ex) {
            		ex.printStackTrace();
            	}
            } 
        }
        
        // Pass the saved rows, extended with excluded games, on to the reduce panel.
        Vector<int[]> saveRows = new Vector<int[]>();
        // Always built from selrows, even when the topptipset branch saved the rows returned by
        // the bet dialog.
        for(ValueRow vr : selrows) {
            saveRows.add(extendRow(vr.getRow()));
        }
        sgui.getReducePanel().setSelrows(saveRows);
    }   
    
    
    /**
     * Create a vertical panel to hold filters. Implicit coordination with display.
     */
    private void initFilterP() {
    	filterPtop.removeAll();
    	
    	filters = new JCheckBox[c.getNumGames()][3];
        for(int i = 0; i < c.getNumGames(); i++) {
        	filters[i][0] = new JCheckBox("1", true);
            filters[i][1] = new JCheckBox("X", true);
            filters[i][2] = new JCheckBox("2", true);
            
            Color bg = GUIConst.getBg1C();
            if(i%2 != 0) {
            	bg = GUIConst.getBg2C();
            }
            
            JPanel jp = GUIHelper.jpHorBoxLayout(bg);
            
            jp.add(Box.createHorizontalGlue());
            jp.add(GUIHelper.verCenterSingleComponent(filters[i][0], bg));
            jp.add(Box.createHorizontalGlue());
            jp.add(GUIHelper.verCenterSingleComponent(filters[i][1], bg));
            jp.add(Box.createHorizontalGlue());
            jp.add(GUIHelper.verCenterSingleComponent(filters[i][2], bg));
            jp.add(Box.createHorizontalGlue());
            
            // Each checkbox row uses maxRowHeight, the same height display() gives a game row, so
            // filters line up with their games.
            GUIHelper.setSize(jp, new Dimension(FILTERP_WIDTH, maxRowHeight));
            filterPtop.add(jp);
        }
        
        filterPtop.add(Box.createVerticalGlue());
        filterP.revalidate();
    }
    
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        if(ae.getActionCommand().equals("save")) {
            JFileChooser jfc = new JFileChooser(sgui.getSaveDir());
            
            // Sets the base name of the file to that of the coupon.
            if(c.getType() == Coupon.TOTOPOT_ID) {
                jfc.setSelectedFile(new File(c.getDefaultFileName() + ".txt"));
            }
            else {
                jfc.setSelectedFile(new File(c.getDefaultFileName() + ".rwsx"));
            }
            
            int retVal = jfc.showSaveDialog(this);
            
            if(retVal == JFileChooser.APPROVE_OPTION) {
                System.out.println("Save to file:" + jfc.getSelectedFile());
                
                // Save and store dir...
                sgui.maybeSetSaveDir(jfc.getSelectedFile());
                // Whatever extension the user typed, the file is saved as base + ".rwsx", or as
                // base + "_rws.txt" for TOTOPOT.
                File f = new File(jfc.getSelectedFile().getParent() + "/" + 
                    CustomFileFilter.getFileBase(jfc.getSelectedFile()) + ".rwsx");
                
                if(c.getType() == Coupon.TOTOPOT_ID) {
                    f = new File(jfc.getSelectedFile().getParent() + "/" + 
                        CustomFileFilter.getFileBase(jfc.getSelectedFile()) + "_rws.txt");
                }
                
                saveToFile(f);
            }
        }
        
        if(ae.getActionCommand().equals("allrows")) {
            // The first pass counts filteredRows with the old numRows. update() then filters again
            // and selects every passing row.
            applyFilter();
            numRows = filteredRows;
            
            jtRows.setText(numRows + "");
            update();
        }
        
        if(ae.getActionCommand().equals("removeHedge")) {
            setHedge(null, null);
            
            // Remove hedge filters.
            getRowFilterP().removeAllFilters();
        }
        
        if(ae.getActionCommand().equals("hedge")) {
            double initMinOdds = 4.5;
            double initMaxPlay = 0.5;
            
            // An unparsable field leaves the default of 4.5 or 0.5 in place.
            double minOdds = 4.5, maxPlay = 0.5;
            
            try {
                minOdds = Double.parseDouble(minHedgeOdds.getText());
            }
            catch(Exception ne) {
                
            }
            
            try {
                maxPlay = Double.parseDouble(pctHedgePlay.getText());
            }
            catch(Exception ne) {
                
            }
            // The dialog is created once. Later calls push in the current rows, filters and limits
            // before showing it again.
            if(hd == null) {
                hd = new HedgeDialog(this, c, valrows, selrows, valuation, filters, minOdds, maxPlay);
                hd.setAlwaysOnTop(false);
                hd.setVisible(true);
            }
            else { // Reuse the existing dialog.
                hd.setAllRows(valrows);
                hd.setSelRows(selrows);
                hd.setFilters(filters);
                hd.setMaxPlay(maxPlay);
                hd.setMinOdds(minOdds);
                
                hd.update();
                
                hd.setVisible(true);
            }
            
            System.out.println("Hedge creation done...");
        }
        
        if(ae.getActionCommand().equals("update")) {
            try {
                int x = Integer.parseInt(jtRows.getText());
                // Clamped to 0..totRows so the subList stays in range. Unparsable text keeps the
                // previous numRows.
                numRows = Math.max(0, Math.min(x, totRows));
            }
            catch(NumberFormatException nfe) { }
            
            vrFilterP.setStaticSorting();
            Collections.sort(valrows, Collections.reverseOrder());
            selrows.removeAllElements();
            // update() calls applyFilter, which rebuilds selrows from the sorted, filtered
            // valrows, so this sublist does not survive.
            selrows.addAll(valrows.subList(0, numRows));
            update();
        }
        
        if(ae.getActionCommand().equals("filter")) {
            update();
        }
    }
    
    public void update() {
        // applyFilter may lower numRows, so it must come before calcAvgPct. display() then reads
        // the new avgPct.
        applyFilter();
        calcAvgPct();
        display();
        sumAndDisplayStat();
        rowsP.display();
    }
    
    /**
     * VALUES SHOULD BE BETWEEN 0.0 AND 100.0 !!!
     * via scale factor
     */
    private Color mkColor(double x) {
    	double colorScaleFactor = 2.35;

    	int offSet = 20;
        // Maps 0..100 to alpha 20..255; 100 gives 20 + 235 = 255. Values above about 100.4 exceed
        // the 0..255 alpha range.
        int alpha = offSet + ((int)(x * colorScaleFactor));
        return GUIConst.setAlpha(Color.blue, alpha);
    }

	public RowFilterPanel getRowFilterP() {
		return rowFilterP;
	}

	public void setHedge(Vector<HedgeRow> newHedge, String hedgeString) {
		// hedge is handed to RegularSaveFile when rows are saved; null means no hedge rows.
		this.hedge = newHedge;
		this.hedgeText = hedgeString;

		// The remove button is only enabled when there is a hedge.
		if(newHedge == null) {
		    // removeHedge exists for every coupon type, but it is only on screen for topptipset.
		    removeHedge.setEnabled(false);		    
		}
		else {
		    removeHedge.setEnabled(true);
		}
	}
}
