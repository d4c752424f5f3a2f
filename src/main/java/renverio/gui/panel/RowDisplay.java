package renverio.gui.panel;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renverio.data.ValueRow;
import renverio.gui.component.GUIHelper;
import renverio.util.GUIConst;

/**
 * Display sorted valuerows with information aligned under brackets.
 * If there are too many rows only a set is displayed.
 */
public class RowDisplay extends JPanel
{

  /**
   * Rows are expected in display order already: head and tail columns are picked by index, and
   * nothing is sorted here.
   */
  private static final long serialVersionUID = 6096652486235154798L;

  private Vector<ValueRow> selRows;
  private int numRows, showRows, numGames, dispCols;
  private int maxRowHeight;
  private boolean withBreak;
  private JPanel topP, bottomP;

  private static final int PANEL_WIDTH = 380;
  private static final int PANEL_HEIGHT = 678;
  private static final int BOTTOM_HEIGHT = 98;
  private static final int TOP_HEIGHT = 580;

  private static final int NUM_INFO = 3;
  private static final int INFO_PREC = 4;
  // bracket width
  private static final int ROW_W2 = 20;
  private static final int ROW_W = 35;

  /**
   * Initialize display.
   * 
   * @param _selRows
   *          selected rows
   * @param _numGames
   *          number of games
   * @param _showRows
   *          number of rows to display
   * @param _maxRowHeight
   *          maximal height of row element in pixels
   */
  public RowDisplay(Vector<ValueRow> _selRows, int _numGames, int _showRows,
      int _maxRowHeight)
  {
    selRows = _selRows;
    numGames = _numGames;
    showRows = _showRows;
    maxRowHeight = _maxRowHeight;

    display();
  }

  /**
   * redraw panel.
   */
  public void display()
  {
    removeAll();
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    GUIHelper.setSize(this, PANEL_WIDTH, PANEL_HEIGHT);

    numRows = selRows.size();
    // The clamped count is written back, so a later redraw with a longer selRows still shows at
    // most the smaller count.
    showRows = Math.min(numRows, showRows);
    // A break means the list is cut in the middle. One extra column of dots then sits between the
    // first and the last rows.
    withBreak = (showRows != numRows);
    dispCols = showRows;

    // one additional col in case of break
    if (withBreak)
    {
      dispCols++;
    }

    topP = GUIHelper.jpHorBoxLayout();
    topP.setPreferredSize(new Dimension(PANEL_WIDTH, TOP_HEIGHT));
    bottomP = GUIHelper.jpHorBoxLayout();
    bottomP.setPreferredSize(new Dimension(PANEL_WIDTH, BOTTOM_HEIGHT));

    topP.add(Box.createHorizontalGlue());
    bottomP.add(Box.createHorizontalGlue());

    add(topP);
    add(bottomP);

    Dimension signDim = new Dimension(ROW_W, ROW_W2);
    Dimension infoDim = new Dimension(ROW_W, ROW_W2);
    Dimension dotDim = new Dimension(ROW_W2, ROW_W2);

    // init row width
    int width = ROW_W;
    // Shown rows split the full width evenly, e.g. 380 / 5 = 76 px each. With a break, or with no
    // rows, each column may take the whole 380, and the zero check avoids a division by zero.
    if (withBreak || showRows <= 0)
    {
      width = PANEL_WIDTH;
    }
    else
    {
      width = PANEL_WIDTH / showRows;
    }

    // loop over valuerows
    for (int iRow = 0; iRow < dispCols; iRow++)
    {
      // panel showing brackets
      JPanel rowP = GUIHelper.jpVerBoxLayout();

      // panel showing infos
      JPanel infoP = GUIHelper.jpVerBoxLayout();

      // valuerow to display
      ValueRow vr;

      // if interruption
      if (withBreak && iRow >= (showRows + 1) / 2)
      {
        // first jump (set valuerow to NULL)
        if (iRow == (showRows + 1) / 2)
        {
          vr = null;
        }
        // set correct rows now
        else
        {
          // Columns after the dots take the tail of the list. Example: numRows 10, showRows 5,
          // dispCols 6. Columns 0 to 2 show rows 0 to 2, column 3 shows the dots, and columns 4
          // and 5 show rows 8 and 9, so five rows are shown.
          vr = selRows.elementAt(numRows - (dispCols - iRow));
        }
      }
      // no interruption .. simply show valuerow
      else
      {
        vr = selRows.elementAt(iRow);
      }

      // loop over all games
      for (int j = 0; j < numGames; j++)
      {
        // write value of game onto bracket if exists

        JLabel jb;
        if (vr != null)
        {
          // getRow() must hold at least numGames entries, and j is the game index.
          jb = new JLabel(sign2string(vr.getRow()[j]), JLabel.CENTER);
          GUIHelper.setSize(jb, signDim);
        }
        // dots
        else
        {
          jb = new JLabel("...", JLabel.CENTER);
          GUIHelper.setSize(jb, dotDim);
        }
        jb.setFont(GUIConst.F_SSBOLD14);
        // align label
        JPanel jp = GUIHelper.verCenterSingleComponent(jb);
        // set height to fit brackets
        if (vr != null)
        {
          // Value columns share the computed width and the dot column stays ROW_W2 wide. Both use
          // maxRowHeight so every game lines up with the brackets.
          GUIHelper.setSizeUp(jp, new Dimension(width, maxRowHeight));
        }
        else
        {
          GUIHelper.setSizeUp(jp, new Dimension(ROW_W2, maxRowHeight));
        }
        // set color
        jp.setBackground(GUIConst.getBg1C());
        // with color change
        if (j % 2 != 0)
        {
          // Odd games get the second background, so neighbouring games alternate.
          jp.setBackground(GUIConst.getBg2C());

        }

        rowP.add(jp);
      }
      rowP.add(Box.createVerticalGlue());

      // show dots
      if (vr == null)
      {
        // One dot label per info line of a value column, so both kinds of column have the same
        // height.
        for (int j = 0; j < NUM_INFO; j++)
        {
          JLabel jb = new JLabel("...", JLabel.CENTER);
          jb.setFont(GUIConst.F_SSPLAIN9);
          GUIHelper.setSize(jb, dotDim);

          // align label
          JPanel jp = GUIHelper.verCenterSingleComponent(jb);
          // set height to fit matrix
          GUIHelper.setSizeUp(jp, new Dimension(ROW_W2, maxRowHeight));

          infoP.add(Box.createVerticalGlue());
          infoP.add(jp);
        }
        infoP.add(Box.createVerticalGlue());
      }
      // show real values
      else
      {
        // Info lines come in a fixed order: value, slh, expected winning. Glue before each line
        // and after the last spaces them evenly.
        JLabel jb = new JLabel(givenWidth(vr.getValue(), INFO_PREC),
            JLabel.CENTER);
        GUIHelper.setSize(jb, infoDim);
        jb.setFont(GUIConst.F_SSPLAIN9);
        JPanel jp = GUIHelper.verCenterSingleComponent(jb);
        GUIHelper.setSizeUp(jp, new Dimension(width, maxRowHeight));

        infoP.add(Box.createVerticalGlue());
        infoP.add(jp);

        jb = new JLabel(givenWidth(vr.getSlh(), INFO_PREC), JLabel.CENTER);
        jb.setFont(GUIConst.F_SSPLAIN9);
        GUIHelper.setSize(jb, infoDim);
        jp = GUIHelper.verCenterSingleComponent(jb);
        GUIHelper.setSizeUp(jp, new Dimension(width, maxRowHeight));

        infoP.add(Box.createVerticalGlue());
        infoP.add(jp);

        jb = new JLabel(givenWidth(vr.getExpWin(), INFO_PREC), JLabel.CENTER);
        jb.setFont(GUIConst.F_SSPLAIN9);
        GUIHelper.setSize(jb, infoDim);
        jp = GUIHelper.verCenterSingleComponent(jb);
        GUIHelper.setSizeUp(jp, new Dimension(width, maxRowHeight));

        infoP.add(Box.createVerticalGlue());
        infoP.add(jp);

        infoP.add(Box.createVerticalGlue());
      }

      topP.add(rowP);
      bottomP.add(infoP);

      topP.add(Box.createHorizontalGlue());
      bottomP.add(Box.createHorizontalGlue());

    }
    // Components were removed and added after the panel may already be shown, so the layout has to
    // be redone.
    revalidate();
  }

  private String sign2string(int x)
  {
    // 0 shows as "1", 1 as "X", and every other value as "2".
    if (x == 0)
    {
      return "1";
    }
    else if (x == 1)
    {
      return "X";
    }
    else
    {
      return "2";
    }
  }

  /**
   * @param x
   *          number
   * @param w
   *          total number of characters
   * @return string with decimal point aligned "99.9901" -> "99.99"
   */
  public static String givenWidth(double x, int w)
  {
    DecimalFormat form = new DecimalFormat();

    // keep at least one digit (0 for 0.1)
    int dig = Math.max(0, (int) Math.floor(Math.log10(x) + 1));
    // dig is the number of integer digits. For 99.9901, floor(1.99996 + 1) = 2. Values below 1,
    // zero and negatives give 0, because log10 is then negative, -infinity or NaN.
    String pat = "";
    for (int i = 0; i < dig; i++)
    {
      pat += "#";
    }
    pat += "0";

    // decimal point only if there is room for decimals
    if (dig < w)
    {
      pat += ".";
    }

    // anhaengen
    for (int i = 0; i < w - dig; i++)
    {
      // w counts digits, not the decimal point. For 99.9901 with w 4 the pattern is ##0.00, giving
      // "99.99". With dig >= w no fraction is kept, e.g. 12345.6 gives "12346".
      pat += "0";
    }

    // The pattern has no grouping separator, so the only comma a locale can produce is the decimal
    // one, which is replaced by a point.
    form.applyPattern(pat);
    // also German formatting
    return form.format(x).replace(",", ".");
  }

  /**
   * @param x
   *          number
   * @param w
   *          precision, w >= 0 (0 means NO digits)
   * @return string with specified decimal point precision "99.99"
   */
  public static String givenPrec(double x, int w)
  {
    DecimalFormat form = new DecimalFormat();

    String pat = "";
    if (w > 0)
    {
      // Example: w 2 gives the pattern #0.00, so 3.14159 becomes "3.14" and 0.5 becomes "0.50". w
      // <= 0 rounds to a whole number.
      pat = "#0.";
      for (int i = 0; i < w; i++)
      {
        pat += "0";
      }
    }
    else
    {
      pat = "#";
    }

    form.applyPattern(pat);

    // also german formatting
    return form.format(x).replace(",", ".");
  }

  /**
   * Returns string with signing and exactly prec digits
   * precision. +0.05 or -0.05.
   * 
   * @param x
   *          number
   * @param w
   *          precision, w >= 0 (0 means NO digits).
   * @return signed number
   */
  public static String signedGivenPrec(double x, int w)
  {
    DecimalFormat form = new DecimalFormat();

    String ppat = "+#0.";
    String npat = "-#0.";
    for (int i = 0; i < w; i++)
    {
      ppat += "0";
      npat += "0";
    }
    
    // The subpattern after ";" is used for negatives, so both signs are written. With w 2, 0.05
    // gives "+0.05", -0.05 gives "-0.05", and zero gets a plus.
    form.applyPattern(ppat+";"+npat);

    // also German formatting
    return form.format(x).replace(",", ".");
  }
}
