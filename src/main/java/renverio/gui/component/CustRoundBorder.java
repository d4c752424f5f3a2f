package renverio.gui.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A line border with rounded corners.
 */
public class CustRoundBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;
	private Color color;
	private int thickness;
	private int gap;
	private int radius;

	/**
	 * @param color line colour
	 * @param thickness line width
	 * @param gap space between the line and the content
	 * @param radius corner radius
	 */
	public CustRoundBorder(Color color, int thickness, int gap, int radius) {
		this.color = color;
		this.thickness = thickness;
		this.gap = gap;
		this.radius = radius;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		// Works on a copy, so the hints and stroke do not leak to the caller's Graphics. The copy
		// is disposed after use.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		g2.setStroke(new BasicStroke(thickness));
		// Width and height shrink by the thickness so the line stays inside. The arc arguments are
		// diameters, so radius 5 gives 10.
		g2.drawRoundRect(x, y, w - thickness, h - thickness, 2 * radius, 2 * radius);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// Leaves room for the line plus the gap. For example, thickness 2 and gap 3 give 5 on each
		// side.
		int i = thickness + gap;
		return new Insets(i, i, i, i);
	}
}
