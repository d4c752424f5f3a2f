/*
 * Runs a post-draw analysis of a saved Bomben coupon in stages, and one listener drives every
 * stage. Start reads the extra pot money and launches a background worker. That worker loads saved
 * valuations, bet statistics and the actual scores. When it ends, the dialog looks for the
 * played-combinations data file, downloading it if needed, and then runs a CalcBombenTask over all
 * of it. The ininit, infetch and incalc flags tell propertyChange which worker's events are
 * arriving, and oks records which of the five listed tasks succeeded.
 */
package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import renverio.data.BombenDataFile;
import renverio.data.BombenFilter;
import renverio.data.BombenRow;
import renverio.data.CalcBombenTask;
import renverio.data.Coupon;
import renverio.data.CouponScore;
import renverio.data.HttpFileReader;
import renverio.data.PoolValueItem;
import renverio.data.SvSXML;
import renverio.data.WebResult;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.panel.BombenVRSelectionPanel;
import renverio.gui.panel.RowDisplay;
import renverio.savefile.BombenSaveFile;
import renverio.util.FileOPs;
import renverio.util.GUIConst;

/**
 * Dialog with progress and options for post-draw analysis
 *
 */

public class BombenAnalysisDialog extends JDialog implements PropertyChangeListener, ActionListener {

    private static final long serialVersionUID = 7017105554133493578L;

    private Coupon c;
    private BombenSaveFile savF;
    private RenverioGUI sgui;
    private CalcBombenTask cbt;
    /**
     * Rows returned by the calculation task. They are sorted in place on each analysis and cleared
     * when the dialog is closed.
     */
    private Vector<BombenRow> valrows;
    private Vector<PoolValueItem> values;
    private int nrRows, fetchTries;
    /**
     * Indexed by game, then goal value 0 to 10. In scoreBetData the last index is 0 for home and 1
     * for away.
     */
    private double[][][] slhValues, scoreBetData, valScores;
    private double[][] valHome, valAway;
    private int[] homeMax, awayMax;
    /**
     * Actual scores as one {home, away} pair per game, read from the CouponScore after the web
     * fetch.
     */
    private int[][] results;

    private JPanel rootP, mainP, buttonP;
    private JPanel[] taskPs;
    private JProgressBar jpb;
    private JButton close;
    private int extraMoney;
    private JTextField emJTF;
    private JTextArea jtaAnalysis;
    /**
     * One flag per entry of TASKS, shown as ok or not ok in the task list. All of them must be
     * true before the analysis runs.
     */
    private boolean[] oks;
    /**
     * These are switched on in the order ininit, infetch, incalc, so that propertyChange can route
     * each event to the phase whose worker is running.
     */
    private boolean incalc, infetch, ininit;
    private HttpFileReader hread;
    private BombenDataFile datafile;
    private BombenVRSelectionPanel bvrSelPanel;

    /**
     * Index i matches oks[i] and row i of the task list. The background steps report 0 to 2 as
     * SwingWorker progress, 3 is the data file and 4 is the calculation.
     */
    private static final String[] TASKS = {"Load data from save-file", "Retreive bet statistics",
            "Retreive correct scores", "Retreive coupon statistics", "Calculate all data"};

    /**
     * Shows only the extra-money field with Start and Cancel. The task list and the result view
     * later replace this content pane.
     */
    public BombenAnalysisDialog(RenverioGUI sgui, BombenSaveFile savF) {
        super(sgui, "Analysis");

        setLocationRelativeTo(sgui);
        this.c = savF.getCoupon();
        this.savF = savF;
        this.sgui = sgui;
        this.setSize(new Dimension(340, 160));
        JButton start = new JButton("Start");
        start.addActionListener(this);
        start.setActionCommand("Start");
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(this);
        cancel.setActionCommand("Cancel");
        JLabel emLabel = new JLabel("Extra money into pot:", JLabel.RIGHT);
        GUIHelper.setSize(emLabel, 150, 30);
        // Defaults to "0". Text that does not parse on Start leaves extraMoney at 0.
        emJTF = new JTextField("0", 12);
        GUIHelper.setSize(emJTF, 100, 30);
        rootP = GUIHelper.jpVerBoxLayout();
        rootP.add(Box.createVerticalStrut(8));
        rootP.add(GUIHelper.horEvenLayout(emLabel, emJTF));
        rootP.add(Box.createVerticalGlue());
        rootP.add(GUIHelper.horEvenLayout(start, cancel));
        rootP.add(Box.createVerticalStrut(8));
        setContentPane(rootP);
        rootP.revalidate();
    }

    /**
     * Replaces the content with a task list in which every task shows not ok. ininit is set before
     * execute so that the worker's first events reach the first phase of propertyChange.
     */
    private void fetchData() {
        oks = new boolean[TASKS.length];
        incalc = false;
        mainP = new JPanel(new GridLayout(0, 1));
        this.setSize(new Dimension(600, 480));
        rootP = new JPanel();
        rootP.setLayout(new BorderLayout());
        rootP.add(mainP, BorderLayout.CENTER);
        this.setContentPane(rootP);
        createAllTasks();
        ininit = true;
        TasksInBackground tasks = new TasksInBackground();
        tasks.addPropertyChangeListener(this);
        tasks.execute();
    }

    private class TasksInBackground extends SwingWorker<Void, Void> {

        /**
         * Number of goal values per team, 0 to 10. The eleven-entry loops in calcStatsFromFile and
         * startCalc use the same count.
         */
        private static final int N_BOMBEN_RES = 11;

        public TasksInBackground() {
        }

        /**
         * The order matters: calcStatsFromFile sizes its counters from the scoreBetData array that
         * loadSaveFile allocates. Each step's setProgress value is the task index that
         * propertyChange highlights.
         */
        @Override
        protected Void doInBackground() throws Exception {
            loadSaveFile();
            getBetStat();
            getCorrectScores();
            return null;
        }

        /**
         * Allocates per-game arrays of 11 goal values. When the save file has data, its valuations
         * and max arrays replace them; otherwise homeMax and awayMax are null, which means nothing
         * is forced.
         */
        private void loadSaveFile() {
            setProgress(0);
            scoreBetData = new double[c.getNumGames()][N_BOMBEN_RES][2];
            valScores = new double[c.getNumGames()][N_BOMBEN_RES][N_BOMBEN_RES];
            valHome = new double[c.getNumGames()][N_BOMBEN_RES];
            valAway = new double[c.getNumGames()][N_BOMBEN_RES];
            if (savF.hasData()) {
                homeMax = savF.getHomeMax();
                awayMax = savF.getAwayMax();
                valHome = savF.getValuationsHome();
                valAway = savF.getValuationsAway();
                valScores = savF.getValuationsScore();
            } else {
                homeMax = null;
                awayMax = null;
            }
            oks[0] = true;
        }

        private void getBetStat() {
            setProgress(1);
            // Prefers statistics computed from a local data file for this coupon. If no file is
            // found or it fails the checks in calcStatsFromFile, SvSXML supplies them instead, and
            // either way task 1 is marked ok.
            File f = BombenReduceDialogSetup.findDataFile(sgui, c);
            if (f != null && calcStatsFromFile(f))
                oks[1] = true;
            else {
                scoreBetData = SvSXML.getBombenBetStat(c);
                oks[1] = true;
            }
        }

        private void getCorrectScores() {
            setProgress(2);
            CouponScore cs = new CouponScore(c);
            WebResult wr = new WebResult(cs, sgui.getConf().getAliasFile());
            // get() blocks this worker thread until WebResult finishes. The scores actually kept
            // are then read back from the CouponScore that WebResult was given. Any exception
            // marks task 2 not ok.
            wr.execute();
            try {
                results = wr.get();
                results = cs.getScores();
                oks[2] = true;
            } catch (Exception e) {
                e.printStackTrace();
                oks[2] = false;
            }
            // values is read even when get() failed.
            values = wr.getValues();
        }
    }

    /**
     * Any false flag aborts with a message and hides the dialog. Otherwise the dialog moves to the
     * screen corner and builds the result view.
     */
    private void startAnalysis() {
        boolean allOk = true;
        for (int i = 0; i < oks.length; i++)
            if (!oks[i])
                allOk = false;
        if (!allOk) {
            JOptionPane.showConfirmDialog(this, "Could not load all data necessary for analysis, sorry!",
                    "Error in Analysis", JOptionPane.OK_CANCEL_OPTION);
            this.setVisible(false);
            return;
        }

        // OK, time for some analysis!
        this.setLocation(0, 0);
        setupAnalysis();
    }

    /**
     * Swaps the task list for the result text, a row-selection panel and the Update and Close
     * buttons, which go below mainP in the root BorderLayout.
     */
    private void setupAnalysis() {
        mainP.removeAll();

        mainP.setLayout(new BoxLayout(mainP, BoxLayout.Y_AXIS));
        jtaAnalysis = new JTextArea(12, 50);
        mainP.add(jtaAnalysis);
        bvrSelPanel = new BombenVRSelectionPanel();
        bvrSelPanel.setPreferredSize(new Dimension(340, 120));
        mainP.add(GUIHelper.horCenterSingleComponent(bvrSelPanel));
        close = new JButton("Close");
        close.setActionCommand("close");
        close.addActionListener(this);
        JButton update = new JButton("Update");
        update.setActionCommand("update");
        update.addActionListener(this);
        buttonP = GUIHelper.horEvenLayout(update, close);
        rootP.add(buttonP, BorderLayout.SOUTH);
        doAnalysis();
    }

    /**
     * Searches the ranked rows that pass the current filter for the one matching the actual
     * scores, then writes the result text. Update calls this again, so a changed filter in
     * bvrSelPanel takes effect.
     */
    private void doAnalysis() {
        String curr = " SEK";
        // Flattens results into alternating home and away goals, so scores 2-1 and 0-3 give {2, 1,
        // 0, 3}.
        int[] theRow = new int[results.length * 2];
        for (int i = 0; i < results.length; i++) {
            theRow[i * 2] = results[i][0];
            theRow[i * 2 + 1] = results[i][1];
        }
        bvrSelPanel.setStaticSorting();
        // Sorts in descending natural order. startCalc called BombenRow.setSortByEW() before the
        // rows were produced.
        Collections.sort(valrows, Collections.reverseOrder());
        Vector<BombenRow> selRows = new Vector<BombenRow>();
        for (BombenRow br : valrows) {
            if (bvrSelPanel.passFilter(br))
                selRows.add(br);
        }

        BombenRow theVr = null;
        int indR = 0;
        for (BombenRow vr : selRows) {
            // indR is the 1-based rank among the filtered rows, so a match on the first row
            // reports rank 1.
            indR++;
            int[] tmp = vr.getRow();
            boolean eq = true;
            for (int i = 0; i < tmp.length; i++) {
                // A row value of 10 matches any actual value of 10 or more. Actual 12 against row
                // 10 still counts as equal, while actual 9 against row 10 does not.
                if (theRow[i] != tmp[i] && (theRow[i] < 10 || tmp[i] != 10))
                    eq = false;
            }
            if (eq) {
                theVr = vr;
                break;
            }
        }
        String analysis = "";
        if (theVr != null) {
            analysis += "The correct row was the " + indR + " ranked row (of " + selRows.size() + ")\n";
            analysis += "The correct row had an expected win of: "
                    + RowDisplay.givenPrec(theVr.getExpWin(), 2) + curr + "\n";
            analysis += "The correct row had an expected win of: "
                    + RowDisplay.givenPrec(theVr.getExpWinSafe(), 2) + curr + " if valued safely\n\n";
            analysis += "Correct row: " + theVr.getSaveRow() + "\n\nPayouts:\n";
            // Non-digits are stripped from the save-row text before the play count is looked up.
            // Math.max keeps the payout division from dividing by zero when the row was never
            // played.
            int nrPlayed = cbt.getNumRowsForRow(theVr.getSaveRow().replaceAll("[^0-9]", ""));
            analysis += "The row was played " + nrPlayed + " times, payed " + (cbt.potSize() / Math.max(nrPlayed, 1)) + curr;
        } else
            analysis += "The correct row was not within the " + selRows.size() + " rows passing the current filter.";
        jtaAnalysis.setText(analysis);
        jtaAnalysis.revalidate();
        rootP.revalidate();
    }

    /**
     * After the first worker ends, a data file already on disk leads straight to the calculation.
     * Otherwise up to four downloads are tried: fetchTries goes 0, 1, 2, 3 through the retries,
     * and once it exceeds 2 the calculation starts anyway, with oks[3] false if no file was
     * loaded.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        if (ininit) {
            if ("progress" == pce.getPropertyName()) {
                int progress = (Integer) pce.getNewValue();
                // A new indeterminate bar is placed on the task whose index equals the progress
                // value.
                jpb = new JProgressBar();
                jpb.setIndeterminate(true);
                highlightTask(progress, jpb);
            } else if (((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
                ininit = false;
                infetch = true;
                if (loadDataFile()) {
                    infetch = false;
                    incalc = true;
                    oks[3] = true;
                    startCalc();
                } else {
                    highlightTask(3, null);
                    fetchTries = 0;
                    fetchNewDataFile();
                }
            }
        } else if (infetch) {
            if (((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
                if (loadDataFile() || fetchTries > 2) {
                    infetch = false;
                    incalc = true;
                    oks[3] = datafile != null;
                    startCalc();
                } else {
                    fetchTries++;
                    fetchNewDataFile();
                }
            }
        } else if (incalc) {
            if ("progress" == pce.getPropertyName()) {
                int progress = (Integer) pce.getNewValue();
                // The calculation reports numeric progress on the bar that startCalc placed on
                // task 4.
                jpb.setValue(progress);
            } else if (((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
                oks[4] = true;
                try {
                    // A failed get leaves valrows as it was and marks task 4 not ok, so
                    // startAnalysis stops with its error message.
                    valrows = cbt.get();
                } catch (Exception e) {
                    e.printStackTrace();
                    oks[4] = false;
                }
                startAnalysis();
            }
        }
    }

    // Finally everything is ok, and we start the calculation in the background
    private void startCalc() {
        int[] lows, highs;
        lows = new int[11];
        // Each of the 11 filter entries may range from 0 up to twice the number of games, for
        // example 0 to 6 on a three-game coupon.
        int max = c.getNumGames() * 2;
        highs = new int[] {max, max, max, max, max, max, max, max, max, max, max};
        jpb = new JProgressBar();
        highlightTask(4, jpb); // let the progressbar go!
        cbt = new CalcBombenTask(c, homeMax, // Forced homes
                awayMax, // Forced aways
                scoreBetData, valScores, valHome, valAway, datafile, new BombenFilter(lows, highs), c.getPayback(),
                c.getJackpot(), c.getMinPayout(), extraMoney, true);
        cbt.addPropertyChangeListener(this);
        // Called before the task runs; doAnalysis later sorts the rows by their natural order.
        BombenRow.setSortByEW();
        incalc = true;
        cbt.execute();
    }

    /**
     * Rebuilds every task row. Only row x gets the bar and the in-progress colour, and the rest
     * show ok or not ok from oks. An x outside 0 to 4 highlights nothing.
     */
    private void highlightTask(int x, JProgressBar newJpb) {
        System.out.println("Highlighting " + x);
        taskPs = new JPanel[TASKS.length];
        mainP.removeAll();

        for (int i = 0; i < TASKS.length; i++) {
            if (i == x)
                taskPs[i] = createTaskP(i, newJpb, true);
            else
                taskPs[i] = createTaskP(i, null, false);
            mainP.add(taskPs[i]);
        }
        mainP.revalidate();
        rootP.revalidate();
    }

    private void createAllTasks() {
        taskPs = new JPanel[TASKS.length];
        mainP.removeAll();

        for (int i = 0; i < TASKS.length; i++) {
            taskPs[i] = createTaskP(i, null, false);
            mainP.add(taskPs[i]);
        }
        mainP.revalidate();
    }

    /**
     * Reads oks[i], so oks must already be allocated; fetchData does this before it builds the
     * task list.
     */
    private JPanel createTaskP(int i, JProgressBar newJpb, boolean inProg) {
        JPanel taskP = GUIHelper.jpHorBoxLayout();
        JLabel taskL = new JLabel(TASKS[i]);
        taskL.setFont(GUIConst.F_SBOLD14);

        taskP.add(Box.createHorizontalStrut(5));
        taskP.add(taskL);
        taskP.add(Box.createHorizontalGlue());
        if (newJpb != null) {
            taskP.add(newJpb);
            taskP.add(Box.createHorizontalStrut(5));
        }

        JLabel statusL = new JLabel();
        statusL.setFont(GUIConst.F_SBOLD14);
        if (inProg) {
            statusL.setText("... in progress");
            taskP.setBackground(GUIConst.getLIGHT5_C());
        } else {
            if (oks[i])
                statusL.setText("... ok");
            else
                statusL.setText("... not ok");
            taskP.setBackground(GUIConst.getLIGHT3_C());
        }
        taskP.add(statusL);
        taskP.setPreferredSize(new Dimension(460, 50));
        return taskP;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // CLOSE - we're done for now
        if (ae.getActionCommand().equals("close")) {
            valrows.removeAllElements();
            this.setVisible(false);
        } else if (ae.getActionCommand().equals("Start")) {
            extraMoney = 0;
            try {
                extraMoney = Integer.parseInt(emJTF.getText());
            } catch (Exception e) {
                // Noop
            }
            fetchData();
        } else if (ae.getActionCommand().equals("Cancel")) {
            setVisible(false);
        } else if (ae.getActionCommand().equals("update")) {
            doAnalysis();
        }
    }

    // Returns true if it was possible to load a data file
    // And data is loaded
    private boolean loadDataFile() {
        File f = BombenReduceDialogSetup.findDataFile(sgui, c);
        if (f != null) {
            // A file that fails to read is dropped, so datafile is non-null only after a good
            // read. oks[3] relies on this in the infetch phase.
            datafile = new BombenDataFile(f);
            if (datafile.isReadOk()) {
                return true;
            } else
                datafile = null;
        } // f!=null
        return false;
    }

    /**
     * Downloads the archive for this coupon's round into the configured file directory, under a
     * name built from the round. Completion arrives in propertyChange's infetch phase, which then
     * calls loadDataFile again.
     */
    private void fetchNewDataFile() {
        File dir = new File(sgui.getFileDir());
        String dest = dir.getAbsolutePath() + "/" + "pc_p7_d" + c.getSVSRound() + ".zip";
        String src = "https://svenskaspel.se/cas/getfile.aspx?file=playedcombinations&productid=7&drawid="
                + c.getSVSRound();
        hread = new HttpFileReader(src, dest, new JLabel());
        hread.addPropertyChangeListener(this);
        hread.execute();
    }

    /**
     * Builds bet percentages from the data file. It returns false, which sends getBetStat to its
     * web fallback, when the file cannot be read, belongs to another round, has an unparsable
     * first value, or its counts disagree with the recorded sales.
     */
    private boolean calcStatsFromFile(File f) {
        BombenDataFile bdf = new BombenDataFile(f);
        if (!bdf.isReadOk()) {
            return false;
        }
        if (bdf.getDrawId() != c.getSVSRound())
            return false;

        String[] rows = FileOPs.readFileRows(bdf.getBDFReader());
        int base = 0;
        try {
            // base is the first field of rows[1], and each row's play count is base divided by its
            // own first field. So rows[1] counts as 1, and a row whose field is half of base
            // counts as 2.
            base = Integer.parseInt(rows[1].split(";")[0]);
        } catch (NumberFormatException nfe) {
            return false;
        }
        int[][][] nstats = new int[scoreBetData.length][scoreBetData[0].length][scoreBetData[0][0].length];
        // Starts at index 1, so rows[0] is never counted.
        for (int i = 1; i < rows.length; i++) {
            double odds = Double.parseDouble(rows[i].split(";")[0]);
            int n = (int) Math.round(base / odds);
            // The second field is a comma list of home and away goals per game. Each count goes to
            // slot 0 (home) or slot 1 (away) of that game and goal value.
            String[] row = rows[i].split(";")[1].split(",");
            for (int j = 0; j < c.getNumGames(); j++) {
                int home = Integer.parseInt(row[j * 2]);
                int away = Integer.parseInt(row[j * 2 + 1]);
                nstats[j][home][0] += n;
                nstats[j][away][1] += n;
            }
        }
        double tot = bdf.getSales();
        int check = 0;
        // Every row carries one home value for game 0, so those 11 counts must add up to the
        // sales. For example, counts summing to 3 with sales of 4 reject the file.
        for (int i = 0; i < 11; i++) {
            check += nstats[0][i][0];
        }
        if (check != bdf.getSales()) {
            System.out.println("Warning: " + check + " !=" + bdf.getSales());
            return false;
        }
        for (int i = 0; i < c.getNumGames(); i++) {
            for (int j = 0; j < 11; j++) {
                // Percentages of sales: 250 plays of a value with sales of 1000 give 25.0.
                scoreBetData[i][j][0] = 100 * (nstats[i][j][0] / tot);
                scoreBetData[i][j][1] = 100 * (nstats[i][j][1] / tot);
            }
        }
        nrRows = bdf.getSales();
        return true;
    }
} // class
