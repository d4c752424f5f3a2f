/*
 * Shows a status label with a progress arrow while a BombenValuation worker fetches a valuation,
 * then lets the user accept or drop the result. The constructor builds the worker and registers
 * the dialog as its property listener. start() launches the arrow and the worker before showing
 * the modal dialog. clear() replaces the status view with a grid of game cells and a button row,
 * and it has to run before addGame(), which fills that grid. When the worker reports DONE, a
 * non-null result enables both buttons, and "Use values" hands the result to the Bomben panel.
 */
package renverio.gui.dialog;

import com.sun.java.swing.plaf.nimbus.LoweredBorder;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import renverio.data.BombenValuation;
import renverio.data.Coupon;
import renverio.gui.RenverioGUI;
import renverio.gui.component.BombenLeaugeSelectList;
import renverio.gui.component.ProgressArrow;

/**
 * A dialog that takes the data fro a BombenValuation worker and
 * displays the data in a window for manual accepteation
 */
public class BombenFetchValuationDialog extends JDialog implements ActionListener, PropertyChangeListener {

    private static final long        serialVersionUID = 4662595189477080433L;

    private JLabel                   label;

    private JPanel                   gameP, mainP, choiceP;

    /**
     * Stays null until the worker finishes; it is then set to the result of bwv.get(), indexed
     * first by game.
     */
    private double[][][]             valScore;

    private JButton                  ok, cancel;

    private ProgressArrow            prArr;

    private BombenValuation          bwv;

    private RenverioGUI             sgui;

    private Coupon                   c;

    public BombenFetchValuationDialog(RenverioGUI sgui, Coupon c, BombenLeaugeSelectList[] rds, int[] homeMax,
            int[] awayMax) {
        super(sgui, "Fetch valuation", true);
        this.sgui = sgui;
        this.c = c;
        JPanel jp = new JPanel(new BorderLayout());
        label = new JLabel("Connecting...");
        label.setVerticalTextPosition(JLabel.BOTTOM);
        label.setHorizontalTextPosition(JLabel.CENTER);
        label.setHorizontalAlignment(JLabel.CENTER);
        jp.add(label, BorderLayout.CENTER);
        setContentPane(jp);
        // The width grows with the coupon, at 170 pixels per game, so four games give 680 pixels.
        setSize(170 * c.getNumGames(), 200);
        setLocationRelativeTo(sgui);
        prArr = new ProgressArrow(label);
        bwv = new BombenValuation(sgui, c, label, rds, this, homeMax, awayMax);
        // The listener is registered here, before start() can run the worker, so the DONE state
        // change cannot be missed.
        bwv.addPropertyChangeListener(this);
    }

    /**
     * Both buttons start disabled, and propertyChange enables them only once a non-null result
     * arrives. Calling this again throws away the earlier grid.
     */
    public void clear() {
        gameP = new JPanel(new GridLayout(1, c.getNumGames()));
        mainP = new JPanel(new BorderLayout());
        choiceP = new JPanel();
        ok = new JButton("Use values");
        ok.addActionListener(this);
        ok.setActionCommand("fetchOK");
        ok.setEnabled(false);
        choiceP.add(ok);
        cancel = new JButton("Cancel");
        cancel.addActionListener(this);
        cancel.setActionCommand("fetchCancel");
        cancel.setEnabled(false);
        choiceP.add(cancel);
        mainP.add(gameP, BorderLayout.CENTER);
        mainP.add(choiceP, BorderLayout.SOUTH);
        setContentPane(mainP);
        setSize(170 * c.getNumGames(), 490);
    }

    /**
     * A null panel still adds a cell, holding a "No data found!" label, so each call adds exactly
     * one cell.
     */
    public void addGame(JPanel jp) {
        gameP.setBorder(new LoweredBorder());
        if (jp != null) {
            gameP.add(jp);
        } else {
            gameP.add(new JLabel("No data found!"));
        }
        gameP.revalidate();
    }

    /**
     * Both workers are started before setVisible, because showing a modal dialog blocks this call
     * until the dialog is hidden.
     */
    public void start() {
        prArr.execute();
        bwv.execute();
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("fetchOK")) {
            sgui.getBombenPanel().setValuation(valScore, bwv.getStatHome(), bwv.getStatAway());
            setVisible(false);
        }
        if (e.getActionCommand().equals("fetchCancel")) {
            setVisible(false);
        }
    }

    /**
     * Only the transition to DONE is acted on. Any exception from get(), such as an interruption
     * or a failure inside the worker, leaves valScore null, and the dialog then closes without a
     * result.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        if (((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
            valScore = null;
            try {
                valScore = bwv.get();
            } catch (Exception e) {}

            if (valScore != null) {
                ok.setEnabled(true);
                cancel.setEnabled(true);
                // The arrow animation is stopped once a result is ready. On the null path it is
                // left alone.
                prArr.cancel(true);
                choiceP.revalidate();
            } else {
                setVisible(false);
            }
        }
    }

}
