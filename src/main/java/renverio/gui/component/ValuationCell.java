package renverio.gui.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import renverio.gui.panel.RowDisplay;
import renverio.util.GUIConst;

/**
 * Holds two rows of three fields: row 0 is the valuation and row 1 the bet stat. values holds the
 * parsed numbers of the fields.
 */
public class ValuationCell extends JPanel implements FocusListener {

  private static final long serialVersionUID = 1972339805588598456L;
  private double[][] values; 
  private JTextField[][] fields;
  
  public ValuationCell(String input) {
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    GUIHelper.setSize(this, new Dimension(160, 44));
    
    values = new double[2][3];
    fields = new JTextField[2][3];
    
    JPanel valP = GUIHelper.jpHorBoxLayout();
    valP.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                         GUIConst.VAL_C, GUIConst.VAL_SHD_C));
    GUIHelper.setSize(valP, 160,21);
    
    JPanel bsP = GUIHelper.jpHorBoxLayout();
    bsP.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
        GUIConst.BS_C, GUIConst.BS_SHD_C));
    GUIHelper.setSize(bsP, 160,21);
    
    this.add(valP);
    this.add(bsP);
    
    StringTokenizer st = new StringTokenizer(input);
    Font smallFont = UIManager.getFont("TextField.font");
    smallFont = smallFont.deriveFont(Font.BOLD);
    
    valP.add(Box.createHorizontalGlue());
    bsP.add(Box.createHorizontalGlue());
    
    for (int i=0; i<2; i++)
      for (int j=0; j<3; j++) {
        // input must hold at least six whitespace-separated tokens, or nextToken throws.
        JTextField jt = new JTextField(st.nextToken());
        jt.setHorizontalAlignment(JTextField.CENTER);
        jt.setFont(smallFont);
        jt.setBorder(BorderFactory.createEmptyBorder());
        GUIHelper.setSize(jt, 51,19);
        fields[i][j] = jt;
        jt.setEditable(true);
        jt.addFocusListener(this);
        if (i==0) {
          valP.add(jt);
          valP.add(Box.createHorizontalGlue());
        } else {
          bsP.add(jt);
          bsP.add(Box.createHorizontalGlue());
        }
      }
    parseDoubles();
    checkSum();
  }
  
  public void loadValuation(String s) { loadData(s, 0); }
  public void loadBetStat(String s) { loadData(s, 1); }
  
  public void loadData(String s, int ind) {
    StringTokenizer st = new StringTokenizer(s);
    // s needs at least three tokens, and ind must be 0 or 1.
    for (int i=0; i<3; i++)
      fields[ind][i].setText(st.nextToken());
    parseDoubles();
    checkSum();
  }
  
  public void setValuation(double[] vals) {
    setData(vals, 0);
  }
  
  public void setBetStat(double[] vals) {
    setData(vals, 1);
  }
  
  public void setData(double[] vals, int ind) {
    // vals must have at most three entries.
    for (int i=0; i<vals.length; i++) {
      fields[ind][i].setText(RowDisplay.givenPrec(vals[i],1));
    }   
    parseDoubles();
    checkSum();
  }
  
  public String saveString() {
    String res = "";
    for (int i=0; i<2; i++)
      for (int j=0; j<3; j++)
        res += fields[i][j].getText() + " ";
    // This gives the six tokens the constructor reads, ending in CRLF.
    res += "\r\n";
    return res;
  }
  
  public double[][] getValues() {
    // Returns the live array, which later edits overwrite.
    return values;
  }
  
  private void parseDoubles() {
    for (int i=0; i<2; i++)
      for (int j=0; j<3; j++)
        try {
          values[i][j] = Double.parseDouble(fields[i][j].getText());
        } catch (NumberFormatException nfe) { values[i][j] = 0.0; }
  }
  
  private boolean checkSum() {
    for (int i=0; i<2; i++) {
      double sum = 0.0;
      boolean ok = true;
      for (int j=0; j<3; j++) {
        if (values[i][j] > 0)
          sum += values[i][j];
        else
          ok = false;
      }
      Color c;
      // A row with any non-positive value keeps the plain colour. A sum within 0.01 of 101, 100.1,
      // 99 or 99.9 is slightly wrong. Any other sum more than 0.02 from 100 is wrong.
      if (ok && ((sum > 100.99 && sum < 101.01) || (sum > 100.09 && sum < 100.11)
            || (sum > 98.99 && sum < 99.01) || (sum > 99.89 && sum < 99.91)))
        c = GUIConst.SLIGHTLY_WRONG_C;
      else if (ok && (sum > 100.02 || sum < 99.98)) {
        c = GUIConst.WRONG_C;
        if (i==0) {
          double invSum = 0.0;
          for (int k=0; k<3; k++)
            invSum += 1.0/values[i][k];
          // Values 2, 4 and 4 give invSum 1.0 and are rescaled to 50, 25 and 25.
          if (invSum > 0.9 && invSum < 1.1) {
            double[] newVals = new double[3];
            for (int k=0; k<3; k++) {
              newVals[k] = 100.0/values[i][k] / invSum;
            }
            setValuation(newVals);  // since this method would itself invoke this,
            return true;            // we return here with true;
          }
        }
      }
      else
        c = GUIConst.getTxtBgLC();
      
      for (int k=0; k<3; k++)
        fields[i][k].setBackground(c);
    }
    
    revalidate();
    repaint();
    
    return false;
  }

  @Override
  public void focusGained(FocusEvent fe) {
    JTextField jt = (JTextField)fe.getSource();
    jt.setSelectionStart(0);
    jt.setSelectionEnd(jt.getText().length());
  }

  @Override
  public void focusLost(FocusEvent fe) {
    parseDoubles();
    if (checkSum())
      checkSum();
    // Old and new values differ, so listeners are notified on every focus loss.
    this.firePropertyChange("valuationChange", false, true);
  }
}
