/*
 * Modal dialog that splits a list of value rows, ordered by value from high to low, into
 * consecutive bands of rows, gives each band a bet size and shows the total cost. Each band lives
 * at the same index i in three model vectors (bet, start row, end row) and in five matching
 * vectors of text fields, and lines counts the bands. When the user edits a row field and focus
 * leaves it, the neighbouring bands are stretched, trimmed or deleted so that they meet again;
 * showLines then rebuilds the grid and calculateTotBet refreshes the cost. The suggest button
 * spreads a chosen total over the rows and regroups equal bets into bands. After the dialog
 * closes, the caller reads isCancelled and the getters.
 */
package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import renverio.data.ValueRow;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.util.GUIConst;

public class ToppRowBetDialog extends JDialog implements ActionListener, FocusListener {
  private static final long serialVersionUID = -1227998756150006648L;
  private RenverioGUI sgui;
  private JPanel centerP, mainP, resP, buttonP;
  private JButton okB, cancelB, suggestB;
  private Vector<JTextField> tfBets, tfRows1, tfRows2, tfVals1, tfVals2;
  private JLabel resLabel;
  /**
   * totRows is the fixed number of value rows; lines is the current band count and must match the
   * size of every band vector.
   */
  private int totRows, lines;
  /**
   * Starts true and only the ok button clears it, so closing the window any other way counts as a
   * cancel.
   */
  private boolean cancelled = true;
  /**
   * Row numbers here are 1-based and inclusive, so band i covers rows stRows[i] through endRows[i]
   * of rows.
   */
  private Vector<Integer> bets, stRows, endRows;
  private Vector<ValueRow> rows;
  
  /**
   * The first and last elements of rows are read below, so rows must not be empty.
   */
  public ToppRowBetDialog(RenverioGUI sgui, Vector<ValueRow> rows) {
    super(sgui,"Topptipset - bet sizes",true);
    totRows = rows.size();
    this.rows = new Vector<ValueRow>(rows);
    // The static sort mode is switched to value before sorting and then put back, so the
    // reverse-order sort compares by value while the shared mode is left as it was. In any other
    // mode the rows keep the order they came in.
    if (ValueRow.isSortByExpWin()) {
      ValueRow.setSortByValue();
      Collections.sort(this.rows,Collections.reverseOrder());
      ValueRow.setSortByExpWin();
    }
    if (ValueRow.isSortBySlh()) {
      ValueRow.setSortByValue();
      Collections.sort(this.rows,Collections.reverseOrder());
      ValueRow.setSortBySlh();
    }
    // The dialog starts with one band that covers all rows at bet 1, so the first cost shown
    // equals totRows.
    lines = 1;
    tfBets = new Vector<JTextField>();
    tfRows1 = new Vector<JTextField>();
    tfRows2 = new Vector<JTextField>();
    tfVals1 = new Vector<JTextField>();
    tfVals2 = new Vector<JTextField>();
    bets = new Vector<Integer>();
    stRows = new Vector<Integer>();
    endRows = new Vector<Integer>();
    bets.add(1);
    stRows.add(1);
    endRows.add(totRows);
    tfBets.add(this.newJTF(1,25));
    tfRows1.add(this.newJTF(1,50));
    tfRows2.add(this.newJTF(totRows,50));
    // These first value fields cannot take focus and cannot be edited.
    tfVals1.add(this.newJTF(this.rows.elementAt(0).getValue(),60,false));
    tfVals2.add(this.newJTF(this.rows.elementAt(totRows-1).getValue(),60,false));
    setSize(360,125);
    setLayout(new BorderLayout());
    this.sgui = sgui;
    buttonP = GUIHelper.jpHorBoxLayout();
    buttonP.setBorder(BorderFactory.createEmptyBorder(5,10,5,10));
    okB = new JButton("Use these bet sizes");
    okB.setActionCommand("ok");
    okB.addActionListener(this);
    cancelB = new JButton("Cancel");
    cancelB.setActionCommand("cancel");
    cancelB.addActionListener(this);
    suggestB = new JButton("Suggest bet sizes");
    suggestB.setActionCommand("suggest");
    suggestB.addActionListener(this);
    buttonP.add(Box.createHorizontalGlue());
    buttonP.add(okB);
    buttonP.add(Box.createHorizontalGlue());
    buttonP.add(cancelB);
    buttonP.add(Box.createHorizontalGlue());
    buttonP.add(suggestB);
    buttonP.add(Box.createHorizontalGlue());
    
    resP = GUIHelper.jpHorBoxLayout();
    JLabel resText = new JLabel("Total cost for these rows: ");
    resText.setFont(GUIConst.F_SSBOLD14);
    resLabel = new JLabel(totRows+"");
    resLabel.setFont(GUIConst.F_SSBOLD14);
    resP.add(Box.createHorizontalGlue());
    resP.add(resText);
    resP.add(Box.createHorizontalStrut(4));
    resP.add(resLabel);
    resP.add(Box.createHorizontalGlue());
    
    mainP = new JPanel(new GridLayout(0,1));
    showLines();
    
    centerP = new JPanel(new BorderLayout());
    centerP.add(mainP,"Center");
    centerP.add(resP,"South");
    add(centerP,"Center");
    add(buttonP,"South");
  }
  
  public boolean isCancelled() {
    return cancelled;
  }
  
  public Vector<ValueRow> getRows() {
    return rows;
  }
  
  public int getLines() {
    return lines;
  }
  
  /**
   * The getters return the live vectors, not copies.
   */
  public Vector<Integer> getBets() {
    return bets;
  }
  
  public Vector<Integer> getStRows() {
    return stRows;
  }
  
  public Vector<Integer> getEndRows() {
    return endRows;
  }
  
  /**
   * The double overloads round to the nearest int. Every field gets this dialog as its focus
   * listener, is width/10 columns wide and 21 pixels high, and with focus false it can neither
   * take focus nor be edited.
   */
  private JTextField newJTF(double val, int width) {
    return newJTF((int)Math.round(val),width,true);
  }
  
  private JTextField newJTF(int val, int width) {
    return newJTF(val,width,true);
  }
  
  private JTextField newJTF(double val, int width, boolean focus) {
    return newJTF((int)Math.round(val),width,focus);
  }
  
  private JTextField newJTF(int val, int width, boolean focus) {
    JTextField j = new JTextField(val+"",width/10);
    j.addFocusListener(this);
    GUIHelper.setSize(j,new Dimension(width,21));
    j.setHorizontalAlignment(JTextField.CENTER);
    j.setBorder(new LineBorder(Color.lightGray,1,true));
    j.setFocusable(focus);
    j.setEditable(focus);
    return j;
  }
  
  private void showLines() {
    mainP.removeAll();
    // Five cells are added per grid row. Because the row count is fixed, GridLayout works out the
    // column count from the number of components, for example 2 bands give 15 cells over 3 rows
    // and so 5 columns. The height then grows by 25 pixels per band.
    mainP.setLayout(new GridLayout(lines+1,3));
    Font font = GUIConst.F_SSBOLD14;
    JLabel lab = new JLabel("Bet size");
    lab.setFont(font);
    mainP.add(GUIHelper.horCenterSingleComponent(lab));
    lab = new JLabel("Start row");
    lab.setFont(font);
    mainP.add(GUIHelper.horCenterSingleComponent(lab));
    lab = new JLabel("Value");
    lab.setFont(font);
    mainP.add(GUIHelper.horCenterSingleComponent(lab));
    lab = new JLabel("End row");
    lab.setFont(font);
    mainP.add(GUIHelper.horCenterSingleComponent(lab));
    lab = new JLabel("Value");
    lab.setFont(font);
    mainP.add(GUIHelper.horCenterSingleComponent(lab));
    for (int i = 0; i < lines; i++) {
      mainP.add(GUIHelper.horCenterSingleComponent(tfBets.elementAt(i)));
      mainP.add(GUIHelper.horCenterSingleComponent(tfRows1.elementAt(i)));
      mainP.add(GUIHelper.horCenterSingleComponent(tfVals1.elementAt(i)));
      mainP.add(GUIHelper.horCenterSingleComponent(tfRows2.elementAt(i)));
      mainP.add(GUIHelper.horCenterSingleComponent(tfVals2.elementAt(i)));
    }
    setSize(360,100+25*lines);
    mainP.revalidate();
    repaint();
  }
  
  public void actionPerformed(ActionEvent ae) {
    if (ae.getActionCommand().equals("ok")) {
      cancelled = false;
      setVisible(false);
    }
    if (ae.getActionCommand().equals("cancel")) {
      setVisible(false);
    }
    if (ae.getActionCommand().equals("suggest")) {
      // Input that is blank, cancelled, not a number (left at 0) or less than totRows is ignored.
      // Entering exactly totRows keeps every bet at 1.
      String s = (String)JOptionPane.showInputDialog(sgui,"What total sum do you want to use?\n( > " + totRows + " )",
        "Automatically suggest bet sizes",
        JOptionPane.QUESTION_MESSAGE,
        null, null, totRows+""); // Default value
      if (s != null && s.length() > 0) {
        int totBet = 0;
        try {
          totBet = Integer.parseInt(s);
        } catch (NumberFormatException nfe) {}
        if (totBet >= totRows) suggest(totBet);
      }
    }
  }
  
  /**
   * Returns the index of the minimum, or -1 for an empty array. Because the test is <=, ties go to
   * the last index, which in the sorted rows is the lower-valued row.
   */
  private int findSmallest(int[] arr) {
    int smallest = -1;
    int smallVal = Integer.MAX_VALUE;
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] <= smallVal) {
        smallest = i;
        smallVal = arr[i];
      }
    }
    return smallest;
  }
  
  /**
   * Each row starts at bet 1 with sum equal to its rounded value. Each extra unit goes to the row
   * with the smallest bet times value. For example, values 10 and 4 with a total of 4: the sums go
   * from [10,4] to [10,8] to [10,12], which gives bets [1,3].
   */
  private void suggest(int totBet) {
    int[] betsArr = new int[totRows];
    int[] valsArr = new int[totRows];
    int[] sumsArr = new int[totRows];
    for (int i = 0; i < totRows; i++) {
      betsArr[i] = 1;
      valsArr[i] = sumsArr[i] = (int)Math.round(rows.elementAt(i).getValue());
    }
    while (totBet > totRows) {
    	// Find element with smallest sum
    	int smallest = findSmallest(sumsArr);
    	betsArr[smallest]++;
    	sumsArr[smallest] += valsArr[smallest];
    	totBet--;
    }

    // The old bands are dropped and rebuilt from betsArr.
    tfBets.clear();
    tfRows1.clear();
    tfRows2.clear();
    tfVals1.clear();
    tfVals2.clear();
    stRows.clear();
    endRows.clear();
    bets.clear();
    int end;
    // The inner loop moves end to the first row with a different bet and end-- steps back, so each
    // band is a run of equal bets. For example, bets [2,2,1] give bands 1–2 at bet 2 and 3–3 at
    // bet 1.
    for (int i = 0; i < totRows; i=end+1) {
      int start = i;
      for (end = i; end < totRows && betsArr[start] == betsArr[end]; end++) {}
      end--;
      stRows.add(start+1);
      endRows.add(end+1);
      bets.add(betsArr[start]);
      tfBets.add(this.newJTF(betsArr[start],25));
      tfRows1.add(this.newJTF(start+1,50));
      tfRows2.add(this.newJTF(end+1,50));
      tfVals1.add(this.newJTF(valsArr[start],60));
      tfVals2.add(this.newJTF(valsArr[end],60));
    }
    lines = stRows.size();
    calculateTotBet();
    showLines();

    // The reported minimum win is the smallest bet times value over all rows.
    int smallest = findSmallest(sumsArr);
    long sum = 0;
    for (int i = 0; i < totRows; i++) sum += sumsArr[i];
    JOptionPane.showMessageDialog(
    		sgui, "Minimum win is approx. " + sumsArr[smallest] + "\n",
    		"Minimum win", JOptionPane.PLAIN_MESSAGE);

  }
  
  /**
   * The cost is the row count times the bet, summed over the bands. For example, rows 1–3 at 2 and
   * rows 4–5 at 1 give 3*2+2*1 = 8.
   */
  private void calculateTotBet() {
    int sum = 0;
    for (int i = 0; i < lines; i++) {
      sum += (1+endRows.elementAt(i)-stRows.elementAt(i))*bets.elementAt(i);    
    }
    resLabel.setText(sum+"");
    resP.revalidate();
  }
  
  public void focusGained(FocusEvent event) {}
  
  /**
   * The edited column is found by which field vector contains the source. Text that does not parse
   * is reset to the stored value and the method returns early, before the cost is recalculated.
   */
  public void focusLost(FocusEvent event) {
    JTextField tf = (JTextField)event.getSource();
    if (tfBets.contains(tf)) {
      int i = tfBets.indexOf(tf);
      int bet = 0;
      try {
        bet = Integer.parseInt(tf.getText());
      } catch (NumberFormatException nfe) {
        tf.setText(bets.elementAt(i)+"");
        return;
      }
      // The bet is stored without any range check.
      bets.setElementAt(bet,i);
    }
    else if (tfRows1.contains(tf)) {
      int i = tfRows1.indexOf(tf);
      int row = 0;
      try {
        row = Integer.parseInt(tf.getText());
      } catch (NumberFormatException nfe) {
        tf.setText(stRows.elementAt(i)+"");
        return;
      }
      // The start row is clamped to 1..totRows and, for every band but the first, kept at or below
      // that band's own end.
      if (row > totRows) row = totRows;
      if (row < 1) row = 1;
      if (i > 0 && row > endRows.elementAt(i)) row = endRows.elementAt(i);
      tf.setText(row+"");
      stRows.setElementAt(row,i);
      // Row numbers are 1-based, so the value shown is rows[row-1], rounded.
      tfVals1.elementAt(i).setText((Math.round(rows.elementAt(row-1).getValue()))+"");
      // Raising the first band's start puts a new band for rows 1..row-1 at bet 1 in front of it.
      // After that the edited band sits at index 1. Any bands that now end before row are removed,
      // and the next one starts at row. For example, bands 1–5 and 6–10 with the first start set
      // to 7 become 1–6 and 7–10.
      if (i == 0 && row > 1) {
        lines++;
        stRows.add(0,1);
        endRows.add(0,row-1);
        bets.add(0,1);
        tfBets.add(0,this.newJTF(1,25));
        tfRows1.add(0,this.newJTF(1,50));
        tfRows2.add(0,this.newJTF(row-1,50));
        tfVals1.add(0,this.newJTF(rows.elementAt(0).getValue(),60));
        tfVals2.add(0,this.newJTF(rows.elementAt(row-2).getValue(),60));
        i = 1;
        while (i < lines && row > endRows.elementAt(i)) {
          lines--;
          bets.removeElementAt(i);
          stRows.removeElementAt(i);
          endRows.removeElementAt(i);
          tfBets.removeElementAt(i);
          tfRows1.removeElementAt(i);
          tfRows2.removeElementAt(i);
          tfVals1.removeElementAt(i);
          tfVals2.removeElementAt(i);
        }
        stRows.setElementAt(row,i);
        tfRows1.elementAt(i).setText(row+"");
        tfVals1.elementAt(i).setText((Math.round(rows.elementAt(row-1).getValue()))+"");
      }
      else if (i > 0) {
        i--;
        while (i >= 0 && row <= stRows.elementAt(i)) {
          lines--;
          bets.removeElementAt(i);
          stRows.removeElementAt(i);
          endRows.removeElementAt(i);
          tfBets.removeElementAt(i);
          tfRows1.removeElementAt(i);
          tfRows2.removeElementAt(i);
          tfVals1.removeElementAt(i);
          tfVals2.removeElementAt(i);
          i--;
        }
        if (i >= 0) {
          endRows.setElementAt(row-1,i);
          tfRows2.elementAt(i).setText((row-1)+"");
          tfVals2.elementAt(i).setText((Math.round(rows.elementAt(row-2).getValue()))+"");
        }
      }
      showLines();
    }
    else if (tfRows2.contains(tf)) {
      int i = tfRows2.indexOf(tf);
      int row = 0;
      try {
        row = Integer.parseInt(tf.getText());
      } catch (NumberFormatException nfe) {
        tf.setText(endRows.elementAt(i)+"");
        return;
      }
      if (row > totRows) row = totRows;
      if (row < 1) row = 1;
      // The end row is clamped to the range from the band's start to totRows.
      if (row < stRows.elementAt(i)) row = stRows.elementAt(i);
      tf.setText(row+"");
      endRows.setElementAt(row,i);
      tfVals2.elementAt(i).setText((Math.round(rows.elementAt(row-1).getValue()))+"");
      // Pulling the last band's end below totRows appends a band from row+1 to totRows at bet 1.
      // For example, 1–10 with the end set to 6 becomes 1–6 and 7–10.
      if (i == lines-1 && row < totRows) {
        lines++;
        stRows.add(row+1);
        endRows.add(totRows);
        bets.add(1);
        tfBets.add(this.newJTF(1,25));
        tfRows1.add(this.newJTF(row+1,50));
        tfRows2.add(this.newJTF(totRows,50));
        tfVals1.add(this.newJTF(rows.elementAt(row).getValue(),60));
        tfVals2.add(this.newJTF(rows.elementAt(totRows-1).getValue(),60));
      }
      else if (i < lines-1) {
        i++;
        while (i < lines && row >= endRows.elementAt(i)) {
          lines--;
          bets.removeElementAt(i);
          stRows.removeElementAt(i);
          endRows.removeElementAt(i);
          tfBets.removeElementAt(i);
          tfRows1.removeElementAt(i);
          tfRows2.removeElementAt(i);
          tfVals1.removeElementAt(i);
          tfVals2.removeElementAt(i);
        }
        if (i < lines) {
          stRows.setElementAt(row+1,i);
          tfRows1.elementAt(i).setText((row+1)+"");
          tfVals1.elementAt(i).setText((Math.round(rows.elementAt(row).getValue()))+"");
        }
      }
      showLines();
    }
    // The cost is recalculated after every edit that parses, bet changes included.
    calculateTotBet();
  }
}
