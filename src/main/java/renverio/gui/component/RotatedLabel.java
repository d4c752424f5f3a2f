/*
 * Draws the label's text a quarter turn from horizontal when a vertical direction is set, and
 * swaps the preferred width and height so layouts give the turned text room; in the horizontal
 * direction it paints and sizes exactly like a JLabel.
 */
package renverio.gui.component;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 * A label whose text can be drawn turned a quarter.
 */
public class RotatedLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/** Which way the text reads. */
	public enum Direction {
		HORIZONTAL, VERTICAL_UP, VERTICAL_DOWN
	}

	private Direction direction = Direction.HORIZONTAL;

	public RotatedLabel(String text) {
		super(text);
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
		// Revalidate is needed as well as repaint, because the preferred size swaps with the
		// direction and the layout must ask for it again.
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (direction == Direction.HORIZONTAL)
			return d;
		return new Dimension(d.height, d.width);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (direction == Direction.HORIZONTAL) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		if (direction == Direction.VERTICAL_DOWN) {
			// Downward text moves the origin to the top right corner and turns clockwise; upward
			// text starts at the bottom left and turns the other way, so both read along the long
			// side.
			g2.translate(getWidth(), 0);
			g2.rotate(Math.PI / 2);
		} else {
			g2.translate(0, getHeight());
			g2.rotate(-Math.PI / 2);
		}
		g2.setFont(getFont());
		g2.setColor(getForeground());
		// In the vertical modes only the text is drawn, at the ascent so that it sits inside the
		// turned bounds; icon and alignment are not painted.
		g2.drawString(getText(), 0, g2.getFontMetrics().getAscent());
		g2.dispose();
	}
}
