/*
 * Shows a Bomben coupon as one column per game, where each goal row has editable home and away
 * valuation and bet-share fields, and starts the row calculation from those numbers. newCoupon
 * must run first, because it allocates the per-game arrays and text fields that every other method
 * indexes by game and goal row. Numbers and fields are kept in step in both directions: the
 * update...Fields methods write the arrays into the fields, and the update...Numbers methods parse
 * the fields back into the arrays, on focus loss and at the start of each action. Bet shares and
 * valuations also arrive from outside through setBetStat and setValuation. calcMaxHomeAway turns
 * the bet shares into per-game goal limits, which the save file, getNormValScores and the reduce
 * setup then use.
 */
package renverio.gui.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renverio.data.BombenRow;
import renverio.data.CalcBombenTask;
import renverio.data.Coupon;
import renverio.data.CustomFileFilter;
import renverio.gui.RenverioGUI;
import renverio.gui.component.BombenLeaugeSelectList;
import renverio.gui.component.GUIHelper;
import renverio.gui.dialog.BombenFetchBetStatDialog;
import renverio.gui.dialog.BombenFetchValuationDialog;
import renverio.gui.dialog.BombenReduceDialog;
import renverio.gui.dialog.BombenReduceDialogSetup;
import renverio.gui.dialog.BombenShowOddsDialog;
import renverio.savefile.BombenSaveFile;
import renverio.savefile.SaveFile;
import renverio.util.GUIConst;

/**
 * Panel showing, for each game on a Bomben coupon, the bet statistics and
 * valuations per goal count.
 * 
 */
public class BombenPanel extends JPanel implements ActionListener, FocusListener {

    private static final long serialVersionUID = -112094168876207778L;
    private RenverioGUI sgui;
    /**
     * Setup dialog of the latest Calc action; displayReduceDialog reads its task and row count,
     * and it is set to null once the reduce dialog is shown.
     */
    private BombenReduceDialogSetup setup;
    private Coupon coupon;
    private JPanel mainP; // Coupon information
    private JPanel topP; // Buttons, payback
    /**
     * Only setChanged writes this flag, and only isChanged reads it.
     */
    private boolean changed;
    private CalcBombenTask crt;
    /**
     * Rows returned by the finished calculation task; only the first getGenRows of them reach the
     * reduce dialog.
     */
    private Vector<BombenRow> valrows;
    private Vector<int[]> selrows;
    private JTextField jtPayback;
    /**
     * Payback parsed from jtPayback; text that is not a number leaves the previous value in place.
     */
    private double payback;
    private JPanel[] scorePanels;
    /**
     * Per-game score valuations taken from the save file or from setValuation; they go unchanged
     * to the odds dialog and the save file, and getNormValScores normalises them.
     */
    private double[][][] valScores;
    /**
     * Bet share per game, goal row and side, with index 0 for home and 1 for away, shaped
     * [games][N_BOMBEN_RES][2].
     */
    private double[][][] scoreBetData;
    /**
     * Valuation per game and goal row for the home side; its fields sit at the outer left of each
     * row, and valAway's at the outer right.
     */
    private double[][] valHome;
    private double[][] valAway;
    /**
     * Fields indexed [game][goal row] that mirror valHome, valAway and the two sides of
     * scoreBetData.
     */
    private JTextField[][] jtValHome;
    private JTextField[][] jtValAway;
    private JTextField[][] jtBdHome;
    private JTextField[][] jtBdAway;
    /**
     * Per-game goal limits, first taken from the save file and then recomputed by calcMaxHomeAway
     * on every action.
     */
    private int[] homeMax;
    private int[] awayMax;
    /**
     * One button per game; actionPerformed finds the game by comparing the event source with each
     * entry.
     */
    private JButton[] copyHome;
    private JButton[] copyAway;
    private JButton[] showOddsBs;
    /**
     * A single odds dialog shared by all games, built on the first Show Odds click and only
     * switched to another game after that.
     */
    private BombenShowOddsDialog bsod;
    /**
     * League selectors, one per game, handed to the valuation fetch dialog.
     */
    private BombenLeaugeSelectList[] blsls;
    /**
     * Goal rows per side: counts 0 to 9, plus one extra row at index 10 that is labelled F.
     */
    private static final int N_BOMBEN_RES = 11;

    /**
     * Builds only the top bar; the game columns and the arrays that the Calc and Update actions
     * touch exist only after newCoupon has been called.
     */
    public BombenPanel(RenverioGUI sgui) {
        changed = false;
        selrows = null;
        this.sgui = sgui;
        setLayout(new BorderLayout(0, 5));
        mainP = new JPanel();
        add(mainP, BorderLayout.CENTER);
        topP = GUIHelper.jpHorBoxLayout();
        add(topP, BorderLayout.NORTH);
        topP.add(Box.createHorizontalGlue());

        JButton jb = new JButton("Calculate row values");
        jb.addActionListener(this);
        jb.setActionCommand("Calc");
        topP.add(jb);

        JLabel jl = new JLabel("Payback:");
        topP.add(Box.createHorizontalStrut(15));
        topP.add(jl);
        jtPayback = new JTextField("", 4);
        GUIHelper.setSize(jtPayback, 40, 25);
        topP.add(Box.createHorizontalStrut(5));
        topP.add(jtPayback);

        payback = 0.0;

        jb = new JButton("Update payback");
        jb.addActionListener(this);
        jb.setActionCommand("Update");
        topP.add(Box.createHorizontalStrut(10));
        topP.add(jb);

        topP.add(Box.createHorizontalGlue());

    }

    /**
     * Brings up a new coupon in the panel
     */
    public void newCoupon(BombenSaveFile bsavF) {
        coupon = bsavF.getCoupon();
        payback = coupon.getPayback();
        jtPayback.setText("" + payback);
        int nGames = coupon.getNumGames();
        // The previous coupon's columns are dropped, and a grid with one column per game takes
        // their place.
        mainP.removeAll();
        mainP.setLayout(new GridLayout(1, nGames));
        // Bet shares start at zero for every new coupon; they do not come from the save file and
        // can be filled later through setBetStat.
        scoreBetData = new double[nGames][N_BOMBEN_RES][2];
        // Arrays of nulls make both update methods below create new fields instead of reusing
        // those of the previous coupon.
        jtBdHome = new JTextField[nGames][N_BOMBEN_RES];
        jtBdAway = new JTextField[nGames][N_BOMBEN_RES];
        jtValHome = new JTextField[nGames][N_BOMBEN_RES];
        jtValAway = new JTextField[nGames][N_BOMBEN_RES];

        homeMax = bsavF.getHomeMax();
        awayMax = bsavF.getAwayMax();

        valHome = bsavF.getValuationsHome();
        valAway = bsavF.getValuationsAway();

        valScores = bsavF.getValuationsScore();

        updateBetDataFields();
        updateValFields();
        // An open odds dialog is disposed and replaced with one built for the new coupon, starting
        // on game 0.
        if (bsod != null) {
            bsod.dispose();
            bsod = new BombenShowOddsDialog(sgui, coupon, valScores, 0);
        }

        scorePanels = new JPanel[nGames];

        copyHome = new JButton[nGames];
        copyAway = new JButton[nGames];
        showOddsBs = new JButton[nGames];

        // Each arrow points at the valuation column it fills: copyHome copies home bet shares into
        // the left column, and copyAway copies away shares into the right one.
        for (int i = 0; i < nGames; i++) {
            copyHome[i] = new JButton("<---");
            copyHome[i].setFont(GUIConst.F_MONOBOLD11);
            copyHome[i].setActionCommand("copyHome");
            copyHome[i].addActionListener(this);
            copyAway[i] = new JButton("--->");
            copyAway[i].setFont(GUIConst.F_MONOBOLD11);
            copyAway[i].setActionCommand("copyAway");
            copyAway[i].addActionListener(this);
            showOddsBs[i] = new JButton("Show Odds");
            showOddsBs[i].setActionCommand("showOdds");
            showOddsBs[i].addActionListener(this);

        }
        blsls = new BombenLeaugeSelectList[nGames];

        // Each game column stacks a league selector, the team names with their info line, and the
        // score grid that showScoreData fills.
        for (int i = 0; i < nGames; i++) {
            JPanel infoP = new JPanel(new GridLayout(4, 1));
            JPanel gameP = GUIHelper.jpVerBoxLayout();
            JLabel gameH = new JLabel(coupon.getGames().elementAt(i)
                    .getTeamA());
            JLabel gameVS = new JLabel("vs.");
            JLabel gameA = new JLabel(coupon.getGames().elementAt(i)
                    .getTeamB());
            String ginfo = coupon.getGames().elementAt(i).getInfo();

            JLabel gameinfo = new JLabel(ginfo);
            gameH.setFont(GUIConst.F_SSBOLD14);
            gameVS.setFont(GUIConst.F_SSBOLD14);
            gameA.setFont(GUIConst.F_SSBOLD14);
            gameinfo.setFont(GUIConst.F_SSITALIC9);

            infoP.add(GUIHelper.horCenterSingleComponent(gameH));
            infoP.add(GUIHelper.horCenterSingleComponent(gameVS));
            infoP.add(GUIHelper.horCenterSingleComponent(gameA));
            infoP.add(GUIHelper.horCenterSingleComponent(gameinfo));

            scorePanels[i] = new JPanel();
            blsls[i] = new BombenLeaugeSelectList();
            gameP.setBorder(BorderFactory.createEtchedBorder());
            gameP.add(Box.createVerticalStrut(15));
            gameP.add(blsls[i]);
            gameP.add(Box.createVerticalStrut(15));
            gameP.add(infoP);
            gameP.add(Box.createVerticalStrut(7));
            gameP.add(GUIHelper.horCenterSingleComponent(scorePanels[i]));
            gameP.add(Box.createVerticalGlue());
            mainP.add(gameP);
        }

        showScoreData();
    }

    /**
     * A fixed preferred width keeps the goal labels lined up from row to row.
     */
    private JLabel strLabel(String s, int w, int h, int align) {
        JLabel jb = new JLabel(s, align);
        jb.setPreferredSize(new Dimension(w, h));
        return jb;
    }

    /**
     * Wraps a field with a % sign at 30 by 18 on the row's background; bg is compared with getBg1C
     * using ==, and any other color gets the Bg2 border.
     */
    private JPanel pctJTF(JTextField jtf, Color bg) {
        JPanel jp = GUIHelper.jpHorBoxLayout();
        GUIHelper.setSize(jtf, new Dimension(30, 18));
        jtf.setHorizontalAlignment(JTextField.RIGHT);
        jtf.setBackground(bg);
        if (bg == GUIConst.getBg1C()) {
            jtf.setBorder(BorderFactory.createLineBorder(GUIConst.getBg1DC(),
                    1));
        } else {
            jtf.setBorder(BorderFactory.createLineBorder(GUIConst.getBg2DC(),
                    1));
        }
        jp.add(jtf);
        jp.add(new JLabel("%"));
        jp.setBackground(bg);
        return jp;
    }

    /**
     * Creates a field the first time after newCoupon and otherwise only rewrites its text at one
     * decimal; a focus listener is added on every call.
     */
    private void updateBetDataFields() {
        for (int i = 0; i < coupon.getNumGames(); i++) {
            for (int j = 0; j < N_BOMBEN_RES; j++) {
                if (jtBdHome[i][j] == null)
                    jtBdHome[i][j] = new JTextField(RowDisplay.givenPrec(
                            scoreBetData[i][j][0], 1), 3);
                else
                    jtBdHome[i][j].setText(RowDisplay.givenPrec(
                            scoreBetData[i][j][0], 1));
                if (jtBdAway[i][j] == null)
                    jtBdAway[i][j] = new JTextField(RowDisplay.givenPrec(
                            scoreBetData[i][j][1], 1), 3);
                else
                    jtBdAway[i][j].setText(RowDisplay.givenPrec(
                            scoreBetData[i][j][1], 1));
                jtBdHome[i][j].addFocusListener(this);
                jtBdAway[i][j].addFocusListener(this);
            }
        }
    }

    /**
     * Same create-or-rewrite pass as updateBetDataFields, applied to the home and away valuations.
     */
    private void updateValFields() {
        for (int i = 0; i < coupon.getNumGames(); i++) {
            for (int j = 0; j < N_BOMBEN_RES; j++) {
                if (jtValHome[i][j] == null)
                    jtValHome[i][j] = new JTextField(RowDisplay.givenPrec(
                            valHome[i][j], 1), 3);
                else
                    jtValHome[i][j].setText(RowDisplay.givenPrec(
                            valHome[i][j], 1));
                if (jtValAway[i][j] == null)
                    jtValAway[i][j] = new JTextField(RowDisplay.givenPrec(
                            valAway[i][j], 1), 3);
                else
                    jtValAway[i][j].setText(RowDisplay.givenPrec(
                            valAway[i][j], 1));
                jtValHome[i][j].addFocusListener(this);
                jtValAway[i][j].addFocusListener(this);
            }
        }
    }

    /**
     * Text that fails to parse leaves the stored number unchanged; because both parses share one
     * try, a bad home entry also skips the away entry of that row.
     */
    private void updateValNumbers() {
        for (int i = 0; i < coupon.getNumGames(); i++) {
            for (int j = 0; j < N_BOMBEN_RES; j++) {
                try {
                    valHome[i][j] = Double.parseDouble(jtValHome[i][j]
                            .getText().trim());
                    valAway[i][j] = Double.parseDouble(jtValAway[i][j]
                            .getText().trim());
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * Same parse rule as updateValNumbers; a bad home share also skips the away share of that row.
     */
    private void updateBetDataNumbers() {
        for (int i = 0; i < coupon.getNumGames(); i++) {
            for (int j = 0; j < N_BOMBEN_RES; j++) {
                try {
                    scoreBetData[i][j][0] = Double.parseDouble(jtBdHome[i][j]
                            .getText().trim());
                    scoreBetData[i][j][1] = Double.parseDouble(jtBdAway[i][j]
                            .getText().trim());
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * Overwrites one game's valuation column with that side's bet shares: for example, homeaway 0
     * copies scoreBetData[game][j][0] into valHome[game][j] for all eleven rows, and then every
     * valuation field is rewritten.
     */
    private void copyValues(double[][] valVec, int game, int homeaway) {
        for (int i = 0; i < N_BOMBEN_RES; i++) {
            valVec[game][i] = scoreBetData[game][i][homeaway];
        }
        updateValFields();
    }

    /**
     * GridLayout ignores the column count when rows are non-zero, so the 11 goal rows plus the
     * button row fill 12 rows of a single column.
     */
    private void showScoreData() {
        for (int i = 0; i < coupon.getNumGames(); i++) {
            scorePanels[i].removeAll();
            scorePanels[i].setLayout(new GridLayout(N_BOMBEN_RES + 1, 3));
            for (int j = 0; j < N_BOMBEN_RES; j++) {
                JPanel jp = GUIHelper.jpHorBoxLayout();

                // Alternating row colors; pctJTF picks its border tone from the same color.
                if (j % 2 == 0)
                    jp.setBackground(GUIConst.getBg1C());
                else
                    jp.setBackground(GUIConst.getBg2C());

                jp.add(Box.createHorizontalGlue());
                // Left to right: home valuation, home bet share, goal label, dash, goal label,
                // away bet share, away valuation.
                jp.add(pctJTF(jtValHome[i][j], jp.getBackground()));
                jp.add(Box.createHorizontalStrut(4));
                jp.add(pctJTF(jtBdHome[i][j], jp.getBackground()));
                jp.add(Box.createHorizontalStrut(4));
                int textH = 20;
                // Rows 0 to 9 show their goal count, and index 10 shows F.
                if (j < 10)
                    jp.add(strLabel("" + j, 10, textH, JLabel.LEFT));
                else
                    jp.add(strLabel("F", 10, textH, JLabel.LEFT));
                jp.add(Box.createHorizontalStrut(1));
                jp.add(strLabel("-", 10, textH, JLabel.CENTER));
                jp.add(Box.createHorizontalStrut(1));
                if (j < 10)
                    jp.add(strLabel("" + j, 10, textH, JLabel.RIGHT));
                else
                    jp.add(strLabel("F", 10, textH, JLabel.RIGHT));
                jp.add(Box.createHorizontalStrut(4));
                jp.add(pctJTF(jtBdAway[i][j], jp.getBackground()));
                jp.add(Box.createHorizontalStrut(4));
                jp.add(pctJTF(jtValAway[i][j], jp.getBackground()));
                jp.add(Box.createHorizontalGlue());
                scorePanels[i].add(jp);
            }
            // Last grid row, holding the copy and Show Odds buttons of this game.
            JPanel jp = GUIHelper.jpHorBoxLayout();

            int distBetween = 5;
            jp.add(Box.createHorizontalGlue());
            jp.add(copyHome[i]);
            jp.add(Box.createHorizontalStrut(distBetween));
            jp.add(showOddsBs[i]);
            jp.add(Box.createHorizontalStrut(distBetween));
            jp.add(copyAway[i]);
            jp.add(Box.createHorizontalGlue());

            scorePanels[i].add(jp);
        }
        // Changing the children requires a new layout pass before the rebuilt grids appear.
        this.revalidate();
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * For each side, the limit is the first goal row at or above the most-bet row whose share is
     * no more than 1.01, capped at row 10.
     */
    private void calcMaxHomeAway() {
        // The old arrays are kept so that a side with no positive bet share can fall back to its
        // loaded limit.
        int[] loadedHome = homeMax;
        int[] loadedAway = awayMax;
        homeMax = new int[coupon.getNumGames()];
        awayMax = new int[coupon.getNumGames()];
        for (int i = 0; i < coupon.getNumGames(); i++) {
            int hM = 0;
            int aM = 0;
            double htmp = 0.0;
            double atmp = 0.0;
            for (int j = 0; j < N_BOMBEN_RES; j++) {
                // The strict > keeps the first of several equal maxima; all-zero or negative
                // shares leave the index at 0 and the maximum at 0.0.
                if (scoreBetData[i][j][0] > htmp) {
                    htmp = scoreBetData[i][j][0];
                    hM = j;
                }
                if (scoreBetData[i][j][1] > atmp) {
                    atmp = scoreBetData[i][j][1];
                    aM = j;
                }
            }

            // Move up from the most bet goal count while the bet share stays above the threshold
            double threshHold = 1.01;
            // Example: home shares 5, 20, 30, 25, 12, 5, 2, 0.8 and so on give a maximum at row 2;
            // the loop walks 30, 25, 12, 5, 2 and stops at row 7, where 0.8 is not above 1.01.
            while ((hM < N_BOMBEN_RES - 1)
                    && (scoreBetData[i][hM][0] > threshHold))
                hM++;

            while ((aM < N_BOMBEN_RES - 1)
                    && (scoreBetData[i][aM][1] > threshHold))
                aM++;

            // a side without bet data keeps the maximum the coupon was loaded with
            homeMax[i] = htmp == 0.0 && loadedHome != null ? loadedHome[i] : hM;
            awayMax[i] = atmp == 0.0 && loadedAway != null ? loadedAway[i] : aM;
        }
    }

    /**
     * vals must be shaped [games][N_BOMBEN_RES][2] for the current coupon; existing fields are
     * rewritten in place before the limits are recomputed from the new shares.
     */
    public void setBetStat(double[][][] vals) {
        scoreBetData = vals;
        updateBetDataFields();
        showScoreData();
        calcMaxHomeAway();
    }

    /**
     * Holds references to the given arrays, so later edits in the panel write straight into them;
     * an open odds dialog gets the new score valuations.
     */
    public void setValuation(double[][][] valScores_, double[][] valHome_,
            double[][] valAway_) {
        valScores = valScores_;

        valHome = valHome_;
        valAway = valAway_;
        if (bsod != null)
            bsod.updateVals(valScores_);
        updateValFields();
        showScoreData();
    }

    /**
     * Each BombenRow's getRow2 array takes the place of the preallocated [games][2] slot at the
     * same index.
     */
    public BombenSaveFile mkSaveFile(File f, Coupon c, Vector<BombenRow> rows) {

        int[][][] rowsArr = new int[rows.size()][c.getNumGames()][2];
        for (int i = 0; i < rows.size(); i++) {
            BombenRow br = rows.elementAt(i);
            rowsArr[i] = br.getRow2();
        }
        return mkSaveFile(f, c, rowsArr);
    }

    /**
     * Builds a save file that carries no rows.
     */
    public BombenSaveFile mkSaveFile(File f, Coupon c) {
        return mkSaveFile(f, c, (int[][][]) null);
    }

    /**
     * Writes the current limits, valuations and score valuations; the two arguments after valAway
     * are passed as null.
     */
    private BombenSaveFile mkSaveFile(File f, Coupon c, int[][][] rows) {
        return new BombenSaveFile(f, c, homeMax, awayMax,
                valHome, valAway, null, null, valScores, rows);
    }

    public double[][][] getValScores() {
        return valScores;
    }

    /**
     * The result is sized by homeMax.length, so goal limits must already exist; normalize fills
     * the new array from valScores using both limit arrays.
     */
    public double[][][] getNormValScores() {
        double[][][] normValScores = new double[homeMax.length][N_BOMBEN_RES][N_BOMBEN_RES];
        BombenShowOddsDialog.normalize(valScores, normValScores, homeMax,
                awayMax);

        return normValScores;
    }

    public double[][][] getScoreBetData() {
        return scoreBetData;
    }

    public double[][] getValHome() {
        return valHome;
    }

    public double[][] getValAway() {
        return valAway;
    }

    /**
     * Creates the bet-statistics fetch dialog for the current coupon and starts it.
     */
    private void fetchBetStat() {
        BombenFetchBetStatDialog fbsd = new BombenFetchBetStatDialog(sgui,
                coupon);
        fbsd.start();
    }

    /**
     * Passes the league selectors and the current goal limits to the valuation fetch dialog and
     * starts it.
     */
    private void fetchValuation() {
        BombenFetchValuationDialog fvd = new BombenFetchValuationDialog(sgui,
                coupon, blsls, homeMax, awayMax);
        fvd.start();

    }

    /**
     * Every command first parses all fields and recomputes the limits, so each branch below sees
     * what was last typed even if no field has lost focus.
     */
    public void actionPerformed(ActionEvent e) {
        updateValNumbers();
        updateBetDataNumbers();
        calcMaxHomeAway();
        if (e.getActionCommand().equals("Save")) {
            JFileChooser jfc = new JFileChooser(sgui.getSaveDir());
            jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));
            // The suggested file name is the coupon's default name with the .rwsx extension added.
            jfc.setSelectedFile(new File(coupon.getDefaultFileName() + ".rwsx"));
            int retVal = jfc.showSaveDialog(sgui);
            if (retVal == JFileChooser.APPROVE_OPTION) {
                if (SaveFile.checkForOverwrite(jfc.getSelectedFile())) {
                    int res = JOptionPane
                            .showConfirmDialog(
                                    this,
                                    "You are about to overwrite previously saved rows in\n"
                                            + jfc.getSelectedFile()
                                            + ",\n do you want to continue?\n",
                                    "Overwrite existing file?",
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE);
                    // Closing the confirm dialog counts as a no, and nothing is written.
                    if (res == JOptionPane.CLOSED_OPTION
                            || res == JOptionPane.NO_OPTION) {
                        return;
                    }
                }
                System.out.println("Save to file:" + jfc.getSelectedFile());
                sgui.maybeSetSaveDir(jfc.getSelectedFile());
                // The panel saves limits and valuations only, with no rows.
                BombenSaveFile bsavF = mkSaveFile(jfc.getSelectedFile(),
                        coupon, (int[][][]) null);
                bsavF.writeToFile();
            }
        }
        if (e.getActionCommand().equals("Update")) {
            try {
                // Text that is not a number keeps the previous payback.
                payback = Double.parseDouble(jtPayback.getText());
            } catch (NumberFormatException e1) {
            }
            showScoreData();
        }
        if (e.getActionCommand().equals("fetchBetStat")) {
            fetchBetStat();
        }

        if (e.getActionCommand().equals("fetchValuation")) {
            fetchValuation();
        }
        if (e.getActionCommand().equals("Calc")) {
            // The setup dialog receives the limits recomputed at the top of this method;
            // isFinished is read as soon as setVisible returns, and only then are the task and
            // reduce dialog used.
            setup = new BombenReduceDialogSetup(sgui, coupon, homeMax, awayMax);
            setup.setPreferredSize(new Dimension(700, 450));
            setup.setMinimumSize(new Dimension(700, 450));
            setup.setLocationRelativeTo(sgui);
            setup.setVisible(true);
            if (setup.isFinished()) {
                crt = setup.getCrt();
                displayReduceDialog();
            }
        }

        if (e.getActionCommand().equals("copyHome")) {
            // Compares the event source with each game's button to find which column to copy.
            for (int i = 0; i < coupon.getNumGames(); i++) {
                if (e.getSource().equals(copyHome[i]))
                    copyValues(valHome, i, 0);
            }
        }

        if (e.getActionCommand().equals("copyAway")) {
            for (int i = 0; i < coupon.getNumGames(); i++) {
                if (e.getSource().equals(copyAway[i]))
                    copyValues(valAway, i, 1);
            }
        }

        if (e.getActionCommand().equals("showOdds")) {
            for (int i = 0; i < coupon.getNumGames(); i++) {
                if (e.getSource().equals(showOddsBs[i])) {
                    // The odds dialog is built once with all games' valuations; later clicks only
                    // change the selected game.
                    if (bsod == null) {
                        bsod = new BombenShowOddsDialog(sgui, coupon,
                                valScores, i);
                    } else {
                        bsod.setSelected(i);
                    }
                    bsod.setVisible(true);
                }
            }
        }

    }

    /**
     * crt.get waits for the task's result; an interruption, a failure or a null result ends the
     * method without showing a dialog.
     */
    private void displayReduceDialog() {
        try {
            valrows = crt.get();
        } catch (InterruptedException ie) {
            return;
        } catch (ExecutionException ee) {
            return;
        }
        if (valrows == null) {
            return;
        }
        // Caps the rows at the setup's count: for example, getGenRows 500 with 320 results hands
        // over 320 rows.
        int last = Math.min(setup.getGenRows(), valrows.size());
        Vector<BombenRow> genRows = new Vector<BombenRow>(valrows.subList(0,
                last));

        // The reduce dialog gets a clone of the coupon instead of the panel's own instance.
        Coupon c = coupon.clone();
        BombenReduceDialog rd = new BombenReduceDialog(sgui, genRows, c, setup,
                crt.isAllowNegEV(), crt.getPosRows(), crt.getPassRows());

        rd.setDefaultCloseOperation(BombenReduceDialog.DISPOSE_ON_CLOSE);
        rd.pack();
        GUIHelper.setSize(rd, new Dimension(800, 600));

        Runtime r = Runtime.getRuntime();
        long freeMem = r.freeMemory();
        // The task is released and a collection is requested before the reduce dialog opens.
        setup.disposeCRT();
        freeMem = r.freeMemory();
        r.gc();
        freeMem = r.freeMemory();

        rd.setVisible(true);
        setup = null; // part of the cleanup

    }

    public double getPayback() {
        return payback;
    }

    public void setSelrows(Vector<int[]> selrows) {
        this.selrows = selrows;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void focusGained(FocusEvent arg0) {
    }

    /**
     * Leaving any field copies all field texts back into the arrays, under the same parse rules as
     * an action.
     */
    public void focusLost(FocusEvent arg0) {
        updateValNumbers();
        updateBetDataNumbers();
    }

    public int[] getHomeMax() {
        return homeMax;
    }

    public int[] getAwayMax() {
        return awayMax;
    }

}
