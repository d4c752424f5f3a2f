package renverio.gui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A thin square border in two soft shades, raised or lowered.
 */
public class SubtleSquareBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;
	private static final Color DARK = new Color(0, 0, 0, 60);
	private static final Color LIGHT = new Color(255, 255, 255, 150);
	private boolean raised;

	/**
	 * @param raised true for a raised border, false for a lowered one
	 */
	public SubtleSquareBorder(boolean raised) {
		this.raised = raised;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		// Raised means light on top and left and dark on bottom and right; lowered swaps the two.
		g.setColor(raised ? LIGHT : DARK);
		// The -1 keeps each line inside the w x h area.
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y, x, y + h - 1);
		g.setColor(raised ? DARK : LIGHT);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// The insets are 2 while the lines are 1 px wide, which leaves a 1 px gap around the
		// content.
		return new Insets(2, 2, 2, 2);
	}
}
