/*
 * Shows three relative changes side by side, each coloured by its sign and size. updateCell takes
 * two rows and computes (new - old) / old for each column. Where either value is not positive, it
 * keeps the stored result. It then rebuilds the three labels, tinting positive results green and
 * negative ones red, with opacity growing with magnitude.
 */
package renverio.gui.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import renverio.gui.panel.RowDisplay;
import renverio.util.GUIConst;

public class ValueCell extends JPanel {

  private static final long serialVersionUID = 136667631359560638L;
  private double[] values; 
  private JPanel panel;
  private Color bgColor;
  
  public ValueCell(Color bgColor) {
    this.bgColor = bgColor;
    // Starts at zero, so a column that never gets two positive values shows 0 in the neutral
    // colour.
    values = new double[3];
        
    GUIHelper.setSize(this, new Dimension(160, 40));
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(Box.createVerticalGlue());
    
    panel = new JPanel();
    panel.setLayout(new GridLayout(1,3,3,0));
    panel.setBackground(bgColor);
    this.add(panel);
    this.add(Box.createVerticalGlue());
    this.setBackground(bgColor);
    
    for (int i=0; i<3; i++) {
      JLabel jb = new JLabel("0.0", JLabel.CENTER);
      jb.setBackground(bgColor);
      jb.setOpaque(true);
      panel.add(jb);
    }
  }
    
  /**
   * Expects arr[0] and arr[1] with at least three entries each; for example, 2.0 and 2.5 give (2.5
   * - 2.0) / 2.0 = 0.25.
   */
  public void updateCell(double[][] arr) {
    for (int i=0; i<3; i++)
      if (arr[0][i] > 0.0 && arr[1][i] > 0.0)
        values[i] = (arr[1][i] - arr[0][i])/arr[0][i];

    panel.removeAll();
    Font bold = UIManager.getFont("Label.font");
    bold = bold.deriveFont(Font.BOLD);
    for (int j=0; j<3; j++) {
      JLabel jb = new JLabel(RowDisplay.givenPrec(values[j], 2), JLabel.CENTER);
      double d = values[j];
      // Clamps the magnitude to 1.0 so that alpha stays between 40 and 255; for example, 0.25
      // gives 40 + 53 = 93.
      d = Math.min(1.0, Math.abs(d));
      if (values[j] > 0)
        jb.setBackground(GUIConst.setAlpha(Color.green, 40+(int)(d*215.0))); // 0.0 - 215.0
      else if (values[j] < 0)
        jb.setBackground(GUIConst.setAlpha(Color.red, 40+(int)(d*215.0))); // 0.0 - 215.0
      else
        jb.setBackground(bgColor);
      jb.setBorder(BorderFactory.createLineBorder(GUIConst.getDARK1_C(), 1));
      jb.setFont(bold);
      jb.setOpaque(true);
      panel.add(jb);
      panel.revalidate();
    }
  }
  
}
