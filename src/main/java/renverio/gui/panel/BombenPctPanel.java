/*
 * Shows a two-row grid of percentages: the top row holds the first value of each pcts entry, and
 * the bottom row holds the second. One cell per row can be highlighted, chosen by markA for the
 * top row and markB for the bottom row. Every change to a mark rebuilds all cells.
 */
package renverio.gui.panel;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renverio.util.GUIConst;

/**
 * Panel for displaying percentages for different bomb results.
 * 
 */
public class BombenPctPanel extends JPanel {
    private static final long serialVersionUID = -4330114670653150258L;
    private int markA;
    private int markB;
    private double[][] pcts;

    public BombenPctPanel(double[][] pcts, int markA, int markB, Color bg) {
        this.pcts = pcts;
        this.markA = markA;
        this.markB = markB;
        setLayout(new GridLayout(2, pcts.length));
        setBackground(bg);
        setAlignmentX(0);
        setBorder(BorderFactory.createEtchedBorder());
        update();
    }

    /**
     * For pcts of length 11 this adds 22 cells, 11 per row, in row order; a mark outside 0 to
     * length-1 highlights nothing.
     */
    private void update() {
        removeAll();
        for (int i = 0; i < pcts.length; i++) {
            if (markA == i) {
                add(newField(pcts[i][0], true));
            } else {
                add(newField(pcts[i][0], false));
            }
        }
        for (int i = 0; i < pcts.length; i++) {
            if (markB == i) {
                add(newField(pcts[i][1], true));
            } else {
                add(newField(pcts[i][1], false));
            }
        }
        revalidate();
    }

    private JPanel newField(double x, boolean marked) {
        JPanel jp = new JPanel();

        // Shown with one decimal, dark when marked and light otherwise.
        JLabel jb = new JLabel(RowDisplay.givenPrec(x, 1));
        if (marked)
            jp.setBackground(GUIConst.getDARK1_C());
        else
            jp.setBackground(GUIConst.getLIGHT3_C());
        jp.add(jb);
        return jp;
    }

    /**
     * The parameter shadows the field, so setMarks receives the new markA together with the
     * current markB.
     */
    public void setMarkA(int markA) {
        setMarks(markA, markB);
    }

    /**
     * Here too the parameter shadows the field, so setMarks receives the current markA and the new
     * markB.
     */
    public void setMarkB(int markB) {
        setMarks(markA, markB);
    }

    public void setMarks(int markA_, int markB_) {
        markA = markA_;
        markB = markB_;
        update();
    }
}
