/*
 * Builds a form for choosing how value rows are sorted and which rows pass three thresholds. The
 * five radio buttons all send the "sort" command; each click calls setStaticSorting, which writes
 * the chosen key and direction into ValueRow's static settings, so the choice applies to value-row
 * sorting outside this panel too. Every edit in any of the three text fields re-parses all three
 * into cached doubles. passFilter compares a row's expected winning, getSlh and getValue results
 * against those cached numbers, but only for the criteria whose check box is ticked. The
 * constructor can preset expected-winning filtering at 0.25 with getSlh sorting.
 */
package renverio.gui.panel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import renverio.data.ValueRow;
import renverio.gui.component.GUIHelper;

/**
 * Select preferences for selecting valuerows.
 */
public class VRSelectionPanel extends JPanel implements ActionListener, DocumentListener 
{
  private static final long serialVersionUID = 843796274649863295L;
  private JRadioButton sortOnSlh, sortOnEW, sortOnValue, sortAsc, sortDsc;
  private JCheckBox thOnSlh, thOnEW, thOnValue;
  private JTextField thSlh, thEW, thValue;
  /**
   * Cached thresholds read by passFilter; they stay at Java's default 0.0, matching the initial
   * "0.0" texts, until the first document event.
   */
  private double dthSlh, dthEW, dthValue;
  private JLabel jlSort, jlValue, jlSlh, jlEW;

  // button dimension 1
  private static final Dimension JB_SIZE1 = new Dimension(80, 18);
  private static final Dimension JB_SIZE2 = new Dimension(130, 18);
  private static final Dimension JB_SIZE3 = new Dimension(25, 18);
  private static final Dimension JB_SIZE4 = new Dimension(40, 20);

  private static final Dimension JRB_SIZE = new Dimension(20, 20);
  private static final Dimension JCB_SIZE = new Dimension(20, 20);
  private static final Dimension JTF_SIZE = new Dimension(60, 20);

  /**
   * Setup panel.
   * 
   * @param isToppTips true if it is for selection TOPPTIPS
   */
  public VRSelectionPanel(boolean isToppTips)
  {
    // sorting settings
    // value, slh, ew
    sortOnValue = new JRadioButton();
    GUIHelper.setSize(sortOnValue, JRB_SIZE);
    sortOnSlh = new JRadioButton();
    GUIHelper.setSize(sortOnSlh, JRB_SIZE);
    sortOnEW = new JRadioButton();
    GUIHelper.setSize(sortOnEW, JRB_SIZE);
    // Default key is expected winning, matched by the ValueRow.setSortByExpWin call below.
    sortOnEW.setSelected(true);
    sortOnSlh.addActionListener(this);
    sortOnSlh.setActionCommand("sort");
    sortOnEW.addActionListener(this);
    sortOnEW.setActionCommand("sort");
    sortOnValue.addActionListener(this);
    sortOnValue.setActionCommand("sort");
    // button group
    ButtonGroup bgSort1 = new ButtonGroup();
    // Button groups make the key choice and the direction choice each mutually exclusive.
    bgSort1.add(sortOnSlh);
    bgSort1.add(sortOnEW);
    bgSort1.add(sortOnValue);
    // set static values
    ValueRow.setSortByExpWin();
    // asc, desc
    sortAsc = new JRadioButton();
    GUIHelper.setSize(sortAsc, JRB_SIZE);
    sortDsc = new JRadioButton();
    GUIHelper.setSize(sortDsc, JRB_SIZE);
    sortDsc.setSelected(true);
    sortAsc.addActionListener(this);
    sortAsc.setActionCommand("sort");
    sortDsc.addActionListener(this);
    sortDsc.setActionCommand("sort");
    // button group
    ButtonGroup bgSort2 = new ButtonGroup();
    bgSort2.add(sortAsc);
    bgSort2.add(sortDsc);

    // threshold settings
    // check boxes
    thOnSlh = new JCheckBox();
    GUIHelper.setSize(thOnSlh, JCB_SIZE);
    thOnSlh.setSelected(false);
    thOnEW = new JCheckBox();
    GUIHelper.setSize(thOnEW, JCB_SIZE);
    thOnEW.setSelected(false);
    thOnValue = new JCheckBox();
    GUIHelper.setSize(thOnValue, JCB_SIZE);
    thOnValue.setSelected(false);

    // text fields
    thSlh = new JTextField("0.0", 5);
    GUIHelper.setSize(thSlh, JTF_SIZE);
    thSlh.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    thEW = new JTextField("0.0", 5);
    GUIHelper.setSize(thEW, JTF_SIZE);
    thEW.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    thValue = new JTextField("0.0", 5);
    GUIHelper.setSize(thValue, JTF_SIZE);
    thValue.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

    // set listener
    thSlh.getDocument().addDocumentListener(this);
    // The same listener serves all three fields because parseTextFields re-reads every field on
    // any change.
    thEW.getDocument().addDocumentListener(this);
    thValue.getDocument().addDocumentListener(this);

    // labels
    JLabel jlAsc = new JLabel("Asc.");
    GUIHelper.setSize(jlAsc, JB_SIZE3);
    JLabel jlDsc = new JLabel("Dsc.");
    GUIHelper.setSize(jlDsc, JB_SIZE3);
    jlSort = new JLabel("Sort order:", JLabel.LEFT);
    GUIHelper.setSize(jlSort, JB_SIZE1);
    jlValue = new JLabel("Sort on value:", JLabel.LEFT);
    GUIHelper.setSize(jlValue, JB_SIZE2);
    jlSlh = new JLabel("Sort on probability:", JLabel.LEFT);
    GUIHelper.setSize(jlSlh, JB_SIZE2);
    jlEW = new JLabel("Sort on exp.winning:", JLabel.LEFT);
    GUIHelper.setSize(jlEW, JB_SIZE2);

    // PANEL SETUP ===============================================
    JPanel mainP = GUIHelper.jpHorBoxLayout();
    add(mainP);
    // --- sort panel ------------------------------------------
    JPanel sortCol = GUIHelper.jpVerBoxLayout();
    // sorting asc, dsc
    JPanel jpAscDsc = GUIHelper.jpHorBoxLayout();
    GUIHelper.setSizeUp(jpAscDsc, new Dimension(200, 22));
    jpAscDsc.add(jlSort);
    jpAscDsc.add(Box.createHorizontalGlue());
    jpAscDsc.add(jlAsc);
    jpAscDsc.add(Box.createHorizontalStrut(2));
    jpAscDsc.add(sortAsc);
    jpAscDsc.add(Box.createHorizontalStrut(5));
    jpAscDsc.add(jlDsc);
    jpAscDsc.add(Box.createHorizontalStrut(2));
    jpAscDsc.add(sortDsc);

    sortCol.add(jpAscDsc);
    sortCol.add(sortPanel(jlValue, sortOnValue));
    sortCol.add(sortPanel(jlSlh, sortOnSlh));
    sortCol.add(sortPanel(jlEW, sortOnEW));

    // --- threshold panel ------------------------------------
    JPanel thCol = GUIHelper.jpVerBoxLayout();
    JLabel thHeader1 = new JLabel("Use", JLabel.LEFT);
    thHeader1.setPreferredSize(JB_SIZE4);
    JLabel thHeader2 = new JLabel("Threshold", JLabel.CENTER);
    thHeader2.setPreferredSize(JB_SIZE4);
    // The header row reuses thresholdPanel so its columns line up with the check boxes and fields
    // below.
    thCol.add(thresholdPanel(thHeader1, thHeader2));
    thCol.add(thresholdPanel(thOnValue, thValue));
    thCol.add(thresholdPanel(thOnSlh, thSlh));
    thCol.add(thresholdPanel(thOnEW, thEW));

    // --- fill content to mainPanel -------------------------
    mainP.add(sortCol);
    mainP.add(Box.createHorizontalGlue());
    mainP.add(thCol);
    GUIHelper.setSize(mainP, new Dimension(340, 88));

    // logic toppTips has the following preferences
    if (isToppTips)
    {
      // only take tips with expected winning above the threshold
      onlyPositiveRows();
      // setText fires document events, so dthEW becomes 0.25 before the constructor returns; with
      // the box ticked, a row with expected winning 0.2 is then rejected.
      thEW.setText("0.25");
      // sort on probability
      sortOnSlh.setSelected(true);
      // setSelected fires no action event, so the static sort order must be pushed explicitly
      // here.
      setStaticSorting();
    }
  }
  
  /**
   * Only pass valuerows reaching the expected winning threshold.
   */
  public void onlyPositiveRows()
  {
    // Only ticks the box; the limit is whatever thEW currently holds, 0.0 by default, so rows
    // below zero are dropped.
    thOnEW.setSelected(true);
  }

  /**
   * Create panel with textfield and checkbox.
   * @param jc1 first component
   * @param jc2 second component
   * @return panel
   */
  private JPanel thresholdPanel(JComponent jc1, JComponent jc2)
  {
    JPanel jp = GUIHelper.jpHorBoxLayout();
    jp.add(Box.createHorizontalStrut(10));
    jp.add(jc1);
    jp.add(Box.createHorizontalStrut(10));
    jp.add(jc2);
    jp.add(Box.createHorizontalStrut(10));
    GUIHelper.setSize(jp, new Dimension(110, 22));
    return jp;
  }

  /**
   * Create panel with label and radio button.
   * @param jc1
   *          left JComponent
   * @param jc2
   *          right JComponent
   * @return new panel with both components
   */
  private JPanel sortPanel(JComponent jc1, JComponent jc2)
  {
    JPanel jp = GUIHelper.jpHorBoxLayout();
    jp.add(jc1);
    jp.add(Box.createHorizontalGlue());
    jp.add(jc2);
    GUIHelper.setSize(jp, new Dimension(200, 22));
    return jp;
  }

  /**
   * Set the global sort order of valuerows.
   */
  public void setStaticSorting()
  {
    // EW sorting
    if (sortOnEW.isSelected())
    {
      ValueRow.setSortByExpWin();
    }

    // Value sorting
    else if (sortOnValue.isSelected())
    {
      ValueRow.setSortByValue();
    }
    // SLH sorting
    else
    {
      // Reached whenever neither expected winning nor value is selected, so getSlh sorting is the
      // fallback.
      ValueRow.setSortBySlh();
    }

    // Direction is set after the key, and from the separate ascending/descending group.
    if (sortAsc.isSelected())
    {
      ValueRow.setSortAsc(true);
    }
    else
    {
      ValueRow.setSortAsc(false);
    }
  }

  /**
   * @param vr
   *          valuerow
   * @return true if vr complies with given criteria
   */
  public boolean passFilter(ValueRow vr)
  {
    // expected winning
    if (thOnEW.isSelected() && vr.getExpWin() < dthEW)
    {

      // Ticked criteria are checked in turn and the first one below its threshold rejects the row;
      // equal values pass, and with no box ticked every row passes.
      return false;
    }
    // slh
    if (thOnSlh.isSelected() && vr.getSlh() < dthSlh)
    {
      return false;
    }
    // value
    if (thOnValue.isSelected() && vr.getValue() < dthValue)
    {
      return false;
    }
    return true;
  }

  /**
   * Read the values in JTextFields.
   */
  private void parseTextFields()
  {
    // Text that fails to parse, such as an empty field while typing or "0,5", leaves the threshold
    // at negative infinity, so that criterion lets every row through. Each field falls back on its
    // own.
    dthEW = Double.NEGATIVE_INFINITY;
    try
    {
      dthEW = Double.parseDouble(thEW.getText());
    }
    catch (NumberFormatException e)
    {
    }

    dthSlh = Double.NEGATIVE_INFINITY;
    try
    {
      dthSlh = Double.parseDouble(thSlh.getText());
    }
    catch (NumberFormatException e)
    {
    }

    dthValue = Double.NEGATIVE_INFINITY;
    try
    {
      dthValue = Double.parseDouble(thValue.getText());
    }
    catch (NumberFormatException e)
    {
    }
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent ae)
  {
    // Every radio button uses this one command, so any click re-applies both key and direction.
    if (ae.getActionCommand().equals("sort"))
    {
      setStaticSorting();
    }
  }

  /*
   * (non-Javadoc)
   * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
   */
  @Override
  public void changedUpdate(DocumentEvent de)
  {
    // Each kind of document change re-reads all three fields, keeping the cached thresholds in
    // step with the text.
    parseTextFields();
  }

  /*
   * (non-Javadoc)
   * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
   */
  @Override
  public void insertUpdate(DocumentEvent de)
  {
    parseTextFields();
  }

  /*
   * (non-Javadoc)
   * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
   */
  @Override
  public void removeUpdate(DocumentEvent de)
  {
    parseTextFields();
  }
}
