/*
 * Fetches bet statistics for a coupon from the web in a modal dialog and lets the user accept or
 * discard them. start launches a progress-arrow animation and the BombenWebBetStat worker before
 * showing the dialog, because the modal setVisible blocks until the dialog is hidden. When the
 * worker finishes, propertyChange replaces the waiting label with one panel per game plus Use
 * values and Cancel buttons. Accepting passes the statistics, and any positive row count and row
 * price, to the main GUI.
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

import renverio.data.BombenWebBetStat;
import renverio.data.Coupon;
import renverio.gui.RenverioGUI;
import renverio.gui.component.ProgressArrow;
import renverio.gui.panel.BombenGameDataPanel;

/**
 * Dialog window with progress arrows and fetching the bet stat from web
 *
 */
public class BombenFetchBetStatDialog extends JDialog implements ActionListener, PropertyChangeListener {

    private static final int N_BOMBEN_RES = 11;
    private static final long serialVersionUID = 4662595189477080433L;
    private JLabel label;
    /**
     * Indexed by game, then goal value 0 to 10, then 0 for home and 1 for away. It is null until
     * the worker returns.
     */
    private double[][][] stats;
    private JButton ok;
    private JButton cancel;
    private ProgressArrow prArr;
    private BombenWebBetStat wbs;
    private RenverioGUI sgui;
    private Coupon c;

    public BombenFetchBetStatDialog(RenverioGUI sgui, Coupon coupon) {
        super(sgui, "Fetch bet statistics", true);
        c = coupon;
        this.sgui = sgui;
        JPanel jp = new JPanel(new BorderLayout());

        label = new JLabel("Connecting...");
        label.setVerticalTextPosition(JLabel.BOTTOM);
        label.setHorizontalTextPosition(JLabel.CENTER);
        label.setHorizontalAlignment(JLabel.CENTER);
        jp.add(label, BorderLayout.CENTER);

        this.setContentPane(jp);
        this.setSize(350, 250);
        setLocationRelativeTo(sgui);

        // The arrow animates the same label that the worker writes its status to.
        prArr = new ProgressArrow(label);
        wbs = new BombenWebBetStat(sgui, coupon, label);
        wbs.addPropertyChangeListener(this);
    }

    public void start() {
        prArr.execute();
        wbs.execute();
        this.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("fetchOK")) {
            sgui.getBombenPanel().setBetStat(stats);
            // A zero or negative count or price from the worker leaves the coupon's played rows
            // and row price unchanged.
            if (wbs.getNrRows() > 0)
                sgui.getTheCoupon().setPlayedRows(wbs.getNrRows());
            if (wbs.getRowPrice() > 0)
                sgui.getTheCoupon().setRowPrice(wbs.getRowPrice());
            this.setVisible(false);
        }
        if (e.getActionCommand().equals("fetchCancel")) {
            this.setVisible(false);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        if (((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
            stats = null;
            try {
                stats = wbs.get();
            } catch (Exception e) {
                // Noop
            }
            // A failed fetch, or one that returns null, closes the dialog without offering any
            // values.
            if (stats != null) {
                JPanel mainP = new JPanel(new BorderLayout());
                JPanel gameP = new JPanel(new GridLayout(1, c.getNumGames()));
                gameP.setBorder(new LoweredBorder());
                JPanel choiceP = new JPanel();

                mainP.add(gameP, BorderLayout.CENTER);
                mainP.add(choiceP, BorderLayout.SOUTH);
                for (int i = 0; i < stats.length; i++) {
                    double homeStat[] = new double[N_BOMBEN_RES];
                    double awayStat[] = new double[N_BOMBEN_RES];
                    for (int j = 0; j < N_BOMBEN_RES; j++) {
                        // Splits each game's data into separate home and away arrays for its
                        // display panel.
                        homeStat[j] = stats[i][j][0];
                        awayStat[j] = stats[i][j][1];
                    }
                    gameP.add(new BombenGameDataPanel(c.getGames().elementAt(i), homeStat, awayStat));
                }
                ok = new JButton("Use values");
                ok.addActionListener(this);
                ok.setActionCommand("fetchOK");
                choiceP.add(ok);
                cancel = new JButton("Cancel");
                cancel.addActionListener(this);
                cancel.setActionCommand("fetchCancel");
                choiceP.add(cancel);
                // Stops the arrow animation once the results are shown.
                prArr.cancel(true);
                this.setContentPane(mainP);
                mainP.revalidate();
                // The width grows by 170 pixels per game, so seven games give 1190.
                this.setSize(170 * c.getNumGames(), 470);
                repaint();
            } else
                this.setVisible(false);
        } // if
    }
}
