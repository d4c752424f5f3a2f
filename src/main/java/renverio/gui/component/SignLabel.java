/*
 * Shows one betting sign, "1", "X" or "2", centred on a rounded rectangle whose fill marks it as
 * right, wrong or neutral. Every constructor ends in init, which picks the background from the
 * style. paintComponent draws the rounded fill and border, then lets the label paint its text on
 * top.
 */
package renverio.gui.component;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import renverio.util.GUIConst;

public class SignLabel extends JLabel {

  private static final long serialVersionUID = -2528999845991742335L;
  private int strokeSize = 1;
  /**
   * Corner arc width and height, shared by the fill and the border.
   */
  private Dimension arcs = new Dimension(15,15); 
  public final static int RIGHT = 0;
  public final static int WRONG = 1;
  public final static int NEUTRAL = 2;

  public SignLabel(String s) {
    this(s, NEUTRAL);
  }
  
  public SignLabel(int sign) {
    this(sign2string(sign), NEUTRAL);
  }
  
  public SignLabel(int sign, boolean correct) {
    super(sign2string(sign), SwingConstants.CENTER);
    // The label is not opaque, so it does not fill its whole rectangle and the corners outside the
    // rounded shape stay unpainted.
    this.setOpaque(false);
    if (correct)
      init(sign2string(sign), RIGHT);
    else
      init(sign2string(sign), WRONG);
  }
  
  public SignLabel(int sign, int style) {
    this(sign2string(sign), style);
  }
  
  public SignLabel(String s, int style) {
    super(s, SwingConstants.CENTER);
    this.setOpaque(false);
    init(s, style);
  }
  
  private void init(String s, int style) {
    if (style == RIGHT)
      this.setBackground(GUIConst.RIGHT_C);
    else if (style == WRONG)
      this.setBackground(GUIConst.WRONG_C);
    else
      this.setBackground(GUIConst.getLIGHT1_C());
    this.setPreferredSize(new Dimension(20, 20));
    this.setMaximumSize(new Dimension(25,25));
  }
  
  /**
   * Returns -1 for any text other than "X", "1" or "2".
   */
  public static int string2sign(String c) {
    if (c.equals("X"))
      return 1;
    else if (c.equals("1"))
      return 0;
    else if (c.equals("2"))
      return 2;
    else
      return -1;
  }
  
  /**
   * Any code other than 0 or 1, including -1, yields "2".
   */
  public static String sign2string(int sign) {
    if (sign == 0)
      return "1";
    else if (sign == 1)
      return "X";
    else
      return "2";
  }
  
  /**
   * Paint a rounded rectangle in the background color with a border
   */
  protected void paintComponent(Graphics g) {
    
    int width  = getWidth();
    int height = getHeight();
    Graphics2D graphics = (Graphics2D) g;
    int shadowGap	=	1;
       
    // paint the background
    graphics.setColor(getBackground());
    // Width and height are reduced by one so that the border's right and bottom edges fall inside
    // the component.
    graphics.fillRoundRect(0, 0, width-shadowGap, height-shadowGap, arcs.width, arcs.height);
       
    // paint the border
    graphics.setColor(getForeground());
    graphics.setStroke(new BasicStroke(strokeSize));
    graphics.drawRoundRect(0, 0, width-shadowGap, height-shadowGap, arcs.width, arcs.height);
       
    // Restores the default stroke before the text is painted.
    graphics.setStroke(new BasicStroke());
       
    super.paintComponent(g);
  }
  
}
