/*
 * Keeps an ordered list of row filters for one coupon and shows each as a mini view with Use and
 * Delete buttons in a horizontal strip inside a scroll pane. Every change to the list (toggle,
 * delete, add from the dialog, add from code, clear) rebuilds the strip with update() and then
 * calls update() on the reduce dialog so it can recompute with the new filter set. Buttons carry
 * their filter's index in the action command, for example "use-2" or "delete-2", and
 * actionPerformed parses it back. Because the strip is rebuilt after every change, those indexes
 * stay equal to vector positions.
 */
package renverio.gui.panel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import renverio.data.Coupon;
import renverio.data.RowFilter;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.dialog.ReduceDialog;
import renverio.gui.dialog.RowFilterDialog;
import renverio.util.GUIConst;

/**
 * Panel to add/remove RowFilters to/from a given coupon c.
 */
public class RowFilterPanel extends JPanel implements ActionListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Order of this vector is the order of the strip and the index baked into each button's command.
   */
  private Vector<RowFilter> filters;
  private JScrollPane filterJSP;
  private JPanel filterP;
  private ReduceDialog rd;
  private Coupon c;
  private RenverioGUI sgui;

  private static final int PANEL_WIDTH = 200;
  private static final int WIDTH = 180;
  private static final int GAME_HEIGHT = 20;
  private static final int JSP_HEIGHT = 95;
  private static final int STATIC_HEIGHT = 150;

  /**
   * Initialize panel.
   * 
   * @param sgui renverio gui
   * @param rd reduce dialog
   * @param c coupon to filter
   */
  public RowFilterPanel(RenverioGUI sgui, ReduceDialog rd, Coupon c)
  {
    int nGames = c.getNumGames();
    this.rd = rd;
    this.c = c;
    this.sgui = sgui;

    filters = new Vector<RowFilter>();

    JButton addFilter = new JButton("Add Filter");
    addFilter.setActionCommand("addfilter");
    addFilter.addActionListener(this);
    addFilter.setAlignmentX(.5f);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(addFilter);
    add(Box.createVerticalStrut(5));
    add(Box.createVerticalGlue());
    filterP = GUIHelper.jpHorBoxLayout();

    filterJSP = new JScrollPane(filterP);
    add(filterJSP);

    setBorder(GUIHelper.titledBorder("Row filters"));

    // Heights grow by 20 pixels per game: with 10 games the panel asks for 150 + 200 = 350 and the
    // scroll pane for 95 + 200 = 295.
    GUIHelper.setSizeUp(this, new Dimension(PANEL_WIDTH, STATIC_HEIGHT
        + GAME_HEIGHT * nGames));
    GUIHelper
        .setSizeUp(filterJSP, new Dimension(WIDTH, JSP_HEIGHT + GAME_HEIGHT
            * nGames));
    // The pane is sized to the strip height, so only horizontal scrolling is offered.
    filterJSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    update();
  }

  /**
   * Redraw
   */
  private void update()
  {
    filterP.removeAll();
    // Each filter column takes 60 pixels, with at least 180: five filters give 300 wide, three
    // give 180, which still fits without scrolling.
    GUIHelper.setSize(
        filterP,
        new Dimension(Math.max(WIDTH, 60 * filters.size()), 65
            + GAME_HEIGHT * c.getNumGames()));
    if (filters.size() > 3)
    {
      filterJSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    else
    {
      filterJSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    // Columns are rebuilt from scratch, so index i is always the filter's current position.
    for (int i = 0; i < filters.size(); i++)
    {
      JPanel tmpP = GUIHelper.jpVerBoxLayout();
      RowFilter rf = filters.elementAt(i);
      JPanel mini = rf.getMiniView();
      tmpP.add(mini);
      mini.setAlignmentX(.5f);

      JButton del = new JButton("Delete");
      del.setActionCommand("delete-" + i);
      del.addActionListener(this);
      GUIHelper.setSizeUp(del, new Dimension(52, 19));
      del.setFont(GUIConst.F_SSPLAIN8);
      del.setAlignmentX(.5f);

      JButton use = new JButton();
      // The label names the action a click will perform, so an active filter shows "Unuse".
      if (rf.getActive())
      {
        use.setText("Unuse");
      }
      else
      {
        use.setText("Use");
      }
      GUIHelper.setSizeUp(use, new Dimension(52, 19));
      use.setActionCommand("use-" + i);
      use.addActionListener(this);
      use.setFont(GUIConst.F_SSPLAIN8);
      use.setAlignmentX(.5f);

      tmpP.add(Box.createVerticalStrut(3));
      tmpP.add(use);
      tmpP.add(Box.createVerticalStrut(3));
      tmpP.add(del);
      tmpP.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      GUIHelper.setSize(tmpP, new Dimension(55, GAME_HEIGHT * c.getNumGames()
          + 50));
      tmpP.setAlignmentY(JPanel.TOP_ALIGNMENT);

      filterP.add(tmpP);
    }
    // Needed after removeAll and add so the new columns are laid out.
    revalidate();
  }

  
  /*
   * (non-Javadoc)
   * @see
   * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent ae)
  {
    // The three checks are separate ifs keyed on substrings; "delete" and "addfilter" do not
    // contain "use", so each command matches only its own branch.
    if (ae.getActionCommand().contains("use"))
    {
      String[] tmps = ae.getActionCommand().split("-");
      int ind = Integer.parseInt(tmps[1]);

      // Toggles the active flag in place; the filter stays in the list either way.
      filters.elementAt(ind).setActive(!filters.elementAt(ind).getActive());
      update();
      rd.update();
    }
    if (ae.getActionCommand().contains("delete"))
    {
      String[] tmps = ae.getActionCommand().split("-");
      int ind = Integer.parseInt(tmps[1]);

      // Later filters shift down by one; update() renumbers their buttons to match.
      filters.removeElementAt(ind);
      update();
      rd.update();
    }
    if (ae.getActionCommand().contains("addfilter"))
    {
      RowFilterDialog rfd = new RowFilterDialog(sgui, rd, c);

      rfd.setVisible(true);
      // Read as soon as setVisible returns; a filter taken from the dialog is switched on before
      // it is added.
      if (rfd.useFilter())
      {
        rfd.getFilter().setActive(true);
        filters.add(rfd.getFilter());
        update();
        rd.update();
      }
    }
  }

  /**
   * @return all filters
   */
  public Vector<RowFilter> getFilters()
  {
    // Returns the live vector, so later toggles and deletes are visible to the caller.
    return filters;
  }
  
  /**
   * Add and display a filter.
   * @param rf filter to add
   */
  public void addFilter(RowFilter rf)
  {
    // Unlike the dialog path, the filter's active flag is left as the caller set it.
    filters.add(rf);
    update();
    rd.update();
  }
  
  /**
   * Remove all row filters.
   */
  public void removeAllFilters()
  {
    filters.removeAllElements();
    update();
    rd.update();
  }
  
 
}
