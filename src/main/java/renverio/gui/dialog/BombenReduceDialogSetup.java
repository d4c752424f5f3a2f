/*
 * A modal dialog that gathers the settings for reducing a system of score bets on a coupon, then
 * starts a background CalcBombenTask and closes itself when that task is done. The left side shows
 * figures from the coupon and a data file. The file is either found by round number in the GUI's
 * file directory, chosen by browsing, or downloaded through an HttpFileReader. The right side
 * holds per-team maximum goals and an eleven-column low/high filter, whose size can be counted by
 * enumerating every row. Pressing "Reduce system" parses every field into the dialog's fields and
 * into the caller's homeMax and awayMax arrays, builds a BombenFilter and starts the task.
 * propertyChange then sorts the events of the two workers by source, and callers read isCanceled,
 * isFinished and getCrt once the modal dialog returns.
 */
package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import renverio.data.BombenDataFile;
import renverio.data.BombenFilter;
import renverio.data.BombenRow;
import renverio.data.CalcBombenTask;
import renverio.data.Coupon;
import renverio.data.HttpFileReader;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.util.GUIConst;

/**
 * The dialog is the single listener for all its buttons and for both background workers, so each
 * handler branches on the action command or the event source.
 */
public class BombenReduceDialogSetup extends JDialog 
implements ActionListener, PropertyChangeListener {

    /**
     * Number of filter columns, headed "0" to "9" plus "F"; it sizes lows, highs and their text
     * fields.
     */
    private final static int BOMBEN_N_RES = 11;

    private static final long serialVersionUID = 1044644511892636303L;
    /**
     * Set only by the cancel button, while finished is set only when the task reports DONE; either
     * one also hides the dialog.
     */
    private boolean canceled = false;
    private boolean finished = false;
    /**
     * Null until "Reduce system" starts a task, and null again after disposeCRT.
     */
    private CalcBombenTask crt;
    private RenverioGUI sgui;
    private Coupon c;

    private JTextField jtfTotRows;
    private JTextField jtfGenRows;
    private JTextField jtfSelRows;
    private JTextField jtfRowprice;
    private JTextField jtfJackpot;
    private JTextField jtfEm;
    private JTextField jtfDatafile;

    private int genRows;
    private int selRows;
    private int jackpot;
    private double thresh;
    private double rowprice;
    private JTextField[] jtfHome;
    private JTextField[] jtfAway;
    private JTextField[] jtfLows;
    private JTextField[] jtfHighs;
    /**
     * Taken from the coupon; only index 0 is shown, edited and passed to the task.
     */
    private int[] ems;
    /**
     * These are the caller's own arrays, not copies, so the values parsed on "Reduce system" are
     * written straight back to the caller.
     */
    private int homeMax[];
    private int awayMax[];
    /**
     * One bound per filter column; created by calcInitialFilter, then overwritten by parsing or
     * replaced by the arrays from the predefined-filter dialog.
     */
    private int[] lows;
    private int[] highs;
    private JCheckBox negEV;
    private JProgressBar jprog;
    private JPanel bottomP;
    private JPanel finfoP;

    /**
     * Stays null when no matching file exists; it is handed to the task in whatever state it is
     * in.
     */
    private BombenDataFile bdf;
    private JLabel fileInfo;
    private JLabel filterSize;

    /**
     * Kept so propertyChange can tell the download's events apart from the calculation's by
     * comparing sources.
     */
    private HttpFileReader hread;
    private BombenFilter bf;

    public BombenReduceDialogSetup(RenverioGUI sgui, Coupon c, int[] homeMax, int[] awayMax) {

        // Modal, so the caller's setVisible(true) blocks until cancel or task completion hides the
        // dialog.
        super(sgui,"Setup parameters - Reduce system",true);
        this.sgui = sgui;
        this.c = c;
        this.homeMax = homeMax;
        this.awayMax = awayMax;

        setLayout(new BorderLayout());
        JPanel topP = GUIHelper.jpHorBoxLayout();
        topP.setBorder(BorderFactory.createEmptyBorder(5,1,1,1));
        JButton ok = new JButton("Reduce system");
        ok.setActionCommand("ok");
        ok.addActionListener(this);
        JButton cancel = new JButton("Cancel");
        cancel.setActionCommand("cancel");
        cancel.addActionListener(this);
        topP.add(Box.createHorizontalGlue());
        topP.add(ok);
        topP.add(Box.createHorizontalStrut(20));
        topP.add(cancel);
        topP.add(Box.createHorizontalGlue());
        add(topP, BorderLayout.NORTH);

        JPanel tmp;
        JPanel mainP = GUIHelper.jpHorBoxLayout();
        JPanel leftP = GUIHelper.jpVerBoxLayout();

        // Total rows played
        jtfTotRows = new JTextField();
        // Read-only; it only displays the coupon's played rows.
        tmp = setupJtfField(jtfTotRows, c.getPlayedRows()+"", "Total rows played: ", false);
        leftP.add(tmp);
        leftP.add(Box.createVerticalStrut(3));

        // Rows to generate
        this.genRows = 50000;
        jtfGenRows = new JTextField();
        tmp = setupJtfField(jtfGenRows, genRows+"", "Rows to generate: ", true);
        leftP.add(tmp);
        leftP.add(Box.createVerticalStrut(3));

        // Rows to select
        this.selRows = 500;
        jtfSelRows = new JTextField();
        tmp = setupJtfField(jtfSelRows, selRows+"", "Rows to select: ", true);
        leftP.add(tmp);
        leftP.add(Box.createVerticalStrut(3));

        // Price per row
        this.rowprice = c.getRowPrice();
        jtfRowprice = new JTextField();
        tmp = setupJtfField(jtfRowprice, c.getRowPrice()+"", "Price per row: ", true);
        leftP.add(tmp);
        leftP.add(Box.createVerticalStrut(3));

        // Jackpot
        this.jackpot = c.getJackpot();
        jtfJackpot = new JTextField();
        tmp = setupJtfField(jtfJackpot, c.getJackpot()+"", "Jackpot (single winner): ", true);
        leftP.add(tmp);
        leftP.add(Box.createVerticalStrut(3));

        // Extra money (only the first one is editable)
        ems = c.getExtraMoneys();
        jtfEm = new JTextField();
        tmp = setupJtfField(jtfEm, ems[0]+"", "Extra money: ", true);
        leftP.add(tmp);
        leftP.add(Box.createVerticalStrut(3));

        // Allow negative EW for calculations
        negEV = new JCheckBox("Allow negative EW's ",false);
        leftP.add(GUIHelper.horCenterSingleComponent(negEV));

        // Data-file-row
        tmp = GUIHelper.jpHorBoxLayout();        
        jtfDatafile = new JTextField("",12);
        GUIHelper.setSizeUp(jtfDatafile,new Dimension(105,28));
        JLabel jb = new JLabel("Data-file: ",JLabel.RIGHT);
        jb.setPreferredSize(new Dimension(80,20));
        tmp.add(Box.createHorizontalGlue());
        tmp.add(jb);
        tmp.add(Box.createHorizontalStrut(8));
        tmp.add(jtfDatafile);
        tmp.add(Box.createHorizontalStrut(5));
        JButton browse = new JButton("Browse");
        browse.addActionListener(this);
        browse.setActionCommand("browse");
        tmp.add(browse);
        tmp.add(Box.createHorizontalGlue());
        leftP.add(tmp);

        // Find & update data-file
        leftP.add(Box.createVerticalStrut(3));
        // Must run before fileInfo is added to finfoP further down, because fileInfoSetText
        // creates that label on its first call; adding a null component would throw.
        updateFetchData();

        /***********************************************************************************
         * RIGHT SIDE
         ***********************************************************************************/
        JPanel rightP = GUIHelper.jpVerBoxLayout();

        // Max #goals
        Dimension jtfDim = new Dimension(25,25);
        Dimension jbDim = new Dimension(120,20);
        // One home and one away field per game, indexed like homeMax and awayMax, so those arrays
        // need at least getNumGames() entries.
        this.jtfHome = new JTextField[c.getNumGames()];
        this.jtfAway = new JTextField[c.getNumGames()];
        tmp = GUIHelper.jpVerBoxLayout();
        tmp.setBorder(GUIHelper.titledBorder("Max #goals"));
        for (int i=0; i<c.getNumGames(); i++) {
            JPanel tmpX = GUIHelper.jpHorBoxLayout();
            JPanel tmp2 = GUIHelper.jpHorBoxLayout();
            jb = new JLabel(c.getGames().elementAt(i).getTeamA()+": ",JLabel.RIGHT);
            jb.setPreferredSize(jbDim);
            tmp2.add(jb);
            tmp2.add(Box.createHorizontalStrut(5));
            jtfHome[i] = new JTextField(homeMax[i]+"",2);
            jtfHome[i].setHorizontalAlignment(JTextField.RIGHT);
            GUIHelper.setSizeUp(jtfHome[i],jtfDim);
            tmp2.add(jtfHome[i]);
            tmp2.add(Box.createHorizontalGlue());
            tmpX.add(tmp2);
            tmp2 = GUIHelper.jpHorBoxLayout();
            jb = new JLabel(c.getGames().elementAt(i).getTeamB()+": ",JLabel.RIGHT);
            jb.setPreferredSize(jbDim);
            tmp2.add(jb);
            tmp2.add(Box.createHorizontalStrut(5));
            jtfAway[i] = new JTextField(awayMax[i]+"",2);
            jtfAway[i].setHorizontalAlignment(JTextField.RIGHT);
            GUIHelper.setSizeUp(jtfAway[i],jtfDim);
            tmp2.add(jtfAway[i]);
            tmp2.add(Box.createHorizontalGlue());
            tmpX.add(tmp2);
            tmp.add(tmpX);
        }
        rightP.add(tmp);

        /* Setup filter */
        calcInitialFilter(homeMax,awayMax);
        this.jtfLows = new JTextField[BOMBEN_N_RES];
        this.jtfHighs = new JTextField[BOMBEN_N_RES];
        JPanel tmp2 = GUIHelper.jpVerBoxLayout();
        tmp2.setBorder(GUIHelper.titledBorder("Filter"));
        filterSize = new JLabel("Current filter size: ??");
        tmp = GUIHelper.jpHorBoxLayout();
        JButton calcFilter = new JButton("Calc. size");
        calcFilter.setActionCommand("calcFilter");
        calcFilter.addActionListener(this);
        JButton useFilter = new JButton("Use predefined filter");
        useFilter.setActionCommand("useFilter"); 
        useFilter.addActionListener(this);
        tmp.add(filterSize);
        tmp.add(Box.createHorizontalStrut(15));
        tmp.add(calcFilter);
        tmp.add(Box.createHorizontalGlue());
        tmp.add(useFilter);
        tmp2.add(Box.createVerticalGlue());
        tmp2.add(tmp);
        tmp = GUIHelper.jpHorBoxLayout();
        tmp.add(Box.createHorizontalGlue());
        String[] heads = new String[BOMBEN_N_RES];
        // Headers "0" to "9" fill the first ten slots; the last slot, index 10, is set to "F" just
        // below.
        for (int i=0; i<10; i++) heads[i] = i+"";
        heads[BOMBEN_N_RES-1] = "F";
        for (int i=0; i<heads.length; i++) {
            JPanel tmpY = GUIHelper.jpVerBoxLayout();
            // Label
            jb = new JLabel(heads[i],JLabel.CENTER);
            JPanel tmpX = GUIHelper.jpHorBoxLayout();
            tmpX.setBackground(GUIConst.getBg2C());
            tmpX.add(Box.createHorizontalGlue());
            tmpX.add(jb);
            tmpX.add(Box.createHorizontalGlue());
            tmpY.add(tmpX);

            tmpY.add(Box.createVerticalStrut(5));
            // Lows
            jtfLows[i] = new JTextField(lows[i]+"",2);
            jtfLows[i].setHorizontalAlignment(JTextField.CENTER);
            GUIHelper.setSizeUp(jtfLows[i],jtfDim);
            tmpY.add(jtfLows[i]);
            tmpY.add(Box.createVerticalGlue());
            // Highs
            jtfHighs[i] = new JTextField(highs[i]+"",2);
            jtfHighs[i].setHorizontalAlignment(JTextField.CENTER);
            GUIHelper.setSizeUp(jtfHighs[i],jtfDim);
            tmpY.add(jtfHighs[i]);

            tmpY.add(Box.createVerticalStrut(5));
            GUIHelper.setSize(tmpY,new Dimension(30,70));
            tmp.add(tmpY);
        }
        tmp.add(Box.createHorizontalGlue());
        tmp2.add(Box.createVerticalStrut(5));
        tmp2.add(tmp);
        tmp2.add(Box.createVerticalGlue());
        rightP.add(tmp2);
        rightP.add(Box.createVerticalStrut(3));

        // Mid Glue
        rightP.add(Box.createVerticalGlue());
        GUIHelper.setSize(leftP,270,300);
        GUIHelper.setSize(rightP,420,320);
        mainP.setBorder(BorderFactory.createEtchedBorder());
        mainP.add(leftP);
        mainP.add(rightP);

        tmp = new JPanel(new BorderLayout());
        tmp.add(mainP, BorderLayout.CENTER);

        finfoP = GUIHelper.jpHorBoxLayout();
        JButton fnew = new JButton("Fetch new data");
        fnew.setActionCommand("fetchData");
        fnew.addActionListener(this);
        finfoP.add(Box.createHorizontalGlue());
        finfoP.add(fnew);
        finfoP.add(Box.createHorizontalGlue());
        finfoP.add(fileInfo);
        finfoP.add(Box.createHorizontalGlue());
        tmp.add(finfoP, BorderLayout.SOUTH);
        add(tmp, BorderLayout.CENTER);

        bottomP = GUIHelper.jpHorBoxLayout();
        GUIHelper.setSize(bottomP,340,40);
        bottomP.setBorder(BorderFactory.createEtchedBorder());
        tmp = new JPanel();
        tmp.add(bottomP);
        add(tmp, BorderLayout.SOUTH);
    }

    /**
     * Sets up the given field (six columns, fixed minimum size, initial text, editability) and
     * returns it centred by glue in a row after a right-aligned 140-pixel label.
     */
    private JPanel setupJtfField(JTextField jtf, String jtfInit, String jbInit, boolean editable) {

        Dimension jtfDim = new Dimension(55,25);
        Dimension jbDim = new Dimension(140,20);
        int jtfLen = 6;
        int gap = 8;

        // Label + text field row
        JPanel tmp = GUIHelper.jpHorBoxLayout();        
        jtf.setColumns(jtfLen);
        jtf.setText(jtfInit);
        GUIHelper.setSizeUp(jtf,jtfDim);
        JLabel jb = new JLabel(jbInit,JLabel.RIGHT);
        jb.setPreferredSize(jbDim);
        tmp.add(Box.createHorizontalGlue());
        tmp.add(jb);
        tmp.add(Box.createHorizontalStrut(gap));
        tmp.add(jtf);
        tmp.add(Box.createHorizontalGlue());
        jtf.setEditable(editable);
        return tmp;
    }

    private File findDataFile() {
        return findDataFile(sgui, c);
    }
    /**
     * Returns the first directory entry whose name contains the round number as a decimal string,
     * or null if the directory is missing or nothing matches. Matching is by substring, so round
     * 451 also matches a name containing 4512. With several matches, which one wins depends on the
     * order of listFiles.
     */
    public static File findDataFile(RenverioGUI sgui, Coupon c) {

        File dir = new File(sgui.getFileDir());
        if (!dir.isDirectory()) return null;
        String round = c.getSVSRound()+"";
        for (File f : dir.listFiles())
            if (f.getName().contains(round))
                return f;
        return null;
    }

    /**
     * Downloads the round's file into the GUI file directory under a name built from the round
     * number; the HttpFileReader worker writes its status into fileInfo, and on DONE
     * propertyChange calls updateFetchData to reload the file.
     */
    private void fetchNewDataFile() {
        File dir = new File(sgui.getFileDir());
        String dest = dir.getAbsolutePath()+"/"+"pc_p7_d"+c.getSVSRound()+".zip";
        String src = "https://svenskaspel.se/cas/getfile.aspx?file=playedcombinations&productid=7&drawid="+c.getSVSRound();
        hread = new HttpFileReader(src,dest,fileInfo);
        hread.addPropertyChangeListener(this);
        hread.execute();
    }

    /**
     * Has three outcomes: a file is found and read (sales and time are shown), a file is found but
     * unreadable, or no file is found. Only in the first two cases is bdf replaced and the file
     * name shown.
     */
    private void updateFetchData() {
        File dataFile = findDataFile();
        if (dataFile != null) {
            this.bdf = new BombenDataFile(dataFile);
            jtfDatafile.setText(dataFile.getName());
            if (bdf.isReadOk()) {
                fileInfoSetText(bdf.getSales()+" rows played at "+bdf.getAtTime());
            } else {
                fileInfoSetText("File fetch failed, please try again!");
            }
        } else {
            fileInfoSetText("No file matching coupon found!");
        }
    }

    /**
     * Lazily creates the label on its first call, from the constructor, and only changes its text
     * after that.
     */
    private void fileInfoSetText(String s) {
        if (this.fileInfo == null)
            this.fileInfo = new JLabel(s);
        else
            fileInfo.setText(s);
    }

    /**
     * Sets every low to 0 and highs[g] to the number of team slots (two per game) whose maximum is
     * at least g, by subtracting slots whose maximum equals g as g rises. Example: home maxima
     * {2,1} and away {1,3} give highs 4,4,2,1 and then 0 for goals 4 to 10.
     */
    private void calcInitialFilter(int[] maxHome, int[] maxAway) {
        int max = c.getNumGames()*2;
        lows = new int[BOMBEN_N_RES];
        highs = new int[BOMBEN_N_RES];
        for (int goals=0; goals<BOMBEN_N_RES; goals++) {
            int nX = 0;
            for (int i=0; i<maxHome.length; i++) {
                if (maxHome[i] == goals) nX++;
                if (maxAway[i] == goals) nX++;
            }
            lows[goals] = 0;
            highs[goals] = max;
            max -= nX;
        }
    }

    /**
     * Counts the rows the current filter passes by brute force on the calling thread. The count is
     * exact only for rows whose goal values all lie in 0 to max.
     */
    private void calcFilter() {

        // Input low&high
        try {
            // Parsing stops at the first bad field; entries before it take the new values and the
            // rest keep their old ones, with no message shown.
            for (int i=0; i<jtfLows.length; i++) lows[i] = Integer.parseInt(jtfLows[i].getText());
        } catch (NumberFormatException nfe) {}
        try {
            for (int i=0; i<jtfHighs.length; i++) highs[i] = Integer.parseInt(jtfHighs[i].getText());
        } catch (NumberFormatException nfe) {}

        // Highest goal count the filter still allows
        int max = 0;
        // max becomes the highest column with a positive high bound; it stays 0 if none is
        // positive.
        for (int i=0; i<highs.length; i++)
            if (highs[i] > 0) max = i;

        // Enumerates (max+1)^(2·games) rows; for example, 2 games with max 3 gives 4^4 = 256 rows,
        // so the cost grows quickly with games and max.
        int[] row = new int[c.getNumGames()*2];
        int n = 0;
        bf = new BombenFilter(lows,highs);
        System.out.println(bf.toString());
        // nextRow sets row[0] to -1 once every combination has been visited, which ends the loop.
        while (row[0] >= 0) {
            if (bf.passes(row)) n++;
            nextRow(row,max);
        }
        filterSize.setText("Current filter size: "+n);
        filterSize.revalidate();
    }

    /**
     * Advances row like an odometer whose digits run from 0 to max, with the last position
     * fastest. Example with max 2: [0,2,2] becomes [1,0,0], and [2,2,2] rolls over to all zeros
     * with row[0] set to -1.
     */
    private void nextRow(int[] row, int max) {
        for (int i=row.length-1; i>=0; i--) {
            if (row[i] < max) {
                row[i]++;
                return;
            } else {
                row[i] = 0;
            }
        }
        row[0] = -1;
    }

    /**
     * Opens a modal BombenFilterDialog; only when it reports a selection are lows and highs
     * replaced by its arrays and copied into the fields. The loop runs over the returned length,
     * which must not exceed the eleven fields.
     */
    private void useFilter() {
        BombenFilterDialog bfd = new BombenFilterDialog(this,true,sgui.getConf());
        bfd.setVisible(true);
        if (bfd.isSelected()) {
            lows = bfd.getLows();
            highs = bfd.getHighs();
            for (int i=0; i<lows.length; i++) {
                jtfLows[i].setText(lows[i]+"");
                jtfHighs[i].setText(highs[i]+"");
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        // On approval the full path is shown (the automatic lookup shows only the name), the GUI's
        // directory may be updated, and bdf is reloaded. fileInfo already exists here because the
        // constructor created it.
        if (ae.getActionCommand().equals("browse")) {
            System.out.println("Dir: "+sgui.getFileDir());
            JFileChooser jfc = new JFileChooser(sgui.getFileDir());
            int retVal = jfc.showOpenDialog(sgui);
            if (retVal == JFileChooser.APPROVE_OPTION) {
                jtfDatafile.setText(jfc.getSelectedFile().getAbsolutePath());
                sgui.maybeSetFileDir(jfc.getSelectedFile());
                bdf = new BombenDataFile(jfc.getSelectedFile());
                if (bdf.isReadOk()) {
                    fileInfo.setText(bdf.getSales()+" rows played at "+bdf.getAtTime());
                } else {
                    fileInfo.setText("File fetch failed, please try again!");
                }
            }
        }

        if (ae.getActionCommand().equals("calcFilter")) {

            calcFilter();
        }

        if (ae.getActionCommand().equals("useFilter")) {

            useFilter();
        }

        if (ae.getActionCommand().equals("fetchData"))
            fetchNewDataFile();

        // Each field has its own try, so every bad field sets the same flag. Fields parsed before
        // an error keep their new values, including those in the caller's arrays, even though the
        // method then returns without starting the task.
        if (ae.getActionCommand().equals("ok")) {
            boolean wrongInput = false;
            // Input #rows to generate
            try {
                genRows = Integer.parseInt(jtfGenRows.getText());
            } catch (NumberFormatException nfe) { wrongInput = true; }
            // Input #rows to select
            try {
                selRows = Integer.parseInt(jtfSelRows.getText());
            } catch (NumberFormatException nfe) { wrongInput = true; }
            // Input extramoney
            try {
                ems[0] = Integer.parseInt(jtfEm.getText());
            } catch (NumberFormatException nfe) { wrongInput = true; }
            // Input max home goals
            try {
                for (int i=0; i<jtfHome.length; i++) homeMax[i] = Integer.parseInt(jtfHome[i].getText());
            } catch (NumberFormatException nfe) { wrongInput = true; }
            // Input max away goals
            try {
                for (int i=0; i<jtfAway.length; i++) awayMax[i] = Integer.parseInt(jtfAway[i].getText());
            } catch (NumberFormatException nfe) { wrongInput = true; }
            // Input low
            try {
                for (int i=0; i<jtfLows.length; i++) lows[i] = Integer.parseInt(jtfLows[i].getText());
            } catch (NumberFormatException nfe) { wrongInput = true; }
            // Input hi
            try {
                for (int i=0; i<jtfHighs.length; i++) highs[i] = Integer.parseInt(jtfHighs[i].getText());
            } catch (NumberFormatException nfe) { wrongInput = true; }
            // Input row-price
            try {
                this.rowprice = Double.parseDouble(jtfRowprice.getText());
            } catch (NumberFormatException nfe) { wrongInput = true; }
            // Input jackpot
            try {
                this.jackpot = Integer.parseInt(jtfJackpot.getText());
            } catch (NumberFormatException nfe) { wrongInput = true; }
            if (wrongInput) {
                JOptionPane.showMessageDialog(this, "Please enter a number in every field!");
                return;
            }
            // Build filter using 'lows' and 'highs'
            bf = new BombenFilter(lows,highs);

            /*
             * Start calculation
             */
            crt = new CalcBombenTask(c,homeMax,awayMax,sgui.getBombenPanel().getScoreBetData(),
                    sgui.getBombenPanel().getValScores(),sgui.getBombenPanel().getValHome(),sgui.getBombenPanel().getValAway(),
                    bdf,bf,sgui.getBombenPanel().getPayback(),jackpot,c.getMinPayout(),ems[0],negEV.isSelected());
            // The listener is registered before execute so no state or progress event is missed.
            crt.addPropertyChangeListener(this);
            // A static call, made before execute so that it is in effect while the task runs.
            BombenRow.setSortByEW();
            crt.execute();
            // Built after execute, but worker events reach propertyChange on the event thread only
            // after this handler returns, so jprog exists before the first progress update.
            jprog = new JProgressBar(0,100);
            jprog.setStringPainted(true);
            bottomP.add(Box.createHorizontalGlue());
            bottomP.add(new JLabel("Calculating rows: "));
            bottomP.add(jprog);
            bottomP.add(Box.createHorizontalGlue());
            bottomP.revalidate();
        }
        // Hiding the modal dialog returns control to the caller, which sees isCanceled() true.
        if (ae.getActionCommand().equals("cancel")) {
            canceled = true;
            setVisible(false);
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Events from hread are checked for DONE only; every other event is treated as the task's, so
     * either a progress update or a state change that hides the dialog when it reaches DONE.
     */
    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // [1] Datafile fetch done
        // [2] Calculation done
        // Progress bar
        if (pce.getSource().equals(hread)) {
            if (((SwingWorker.StateValue)pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
                updateFetchData();
            }

        } else if ("progress" == pce.getPropertyName()) {
            int progress = (Integer)pce.getNewValue();
            jprog.setValue(progress);

        } else if (((SwingWorker.StateValue)pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
            finished = true;
            setVisible(false);
        }
    }

    /**
     * After this, getCrt returns null.
     */
    public void disposeCRT() {
        crt = null;
    }

    public boolean isFinished() {
        return finished;
    }

    public CalcBombenTask getCrt() { return crt; }

    /**
     * Until "Reduce system" is pressed this holds the default of 500, and genRows holds its
     * default of 50000.
     */
    public int getSelRows() { return selRows; }

    public double getThresh() { return thresh; }

    public int getGenRows() {return genRows;}

    /**
     * Initially the coupon's row price; it is replaced by the parsed field value on "Reduce
     * system", and is not one of the values passed to the task.
     */
    public double getRowprice() { return rowprice; }

}
