package supertoto.img;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The images of the SuperToto parts, drawn in code.
 */
public class SupertotoImages {

	private static final Color[] HEDGE_COLORS = {Color.RED, Color.BLUE, new Color(0, 140, 0),
			Color.ORANGE, Color.MAGENTA, Color.CYAN.darker(), Color.GRAY, Color.PINK.darker()};
	private static final int SIZE = 12;

	/**
	 * @return one small marker icon per hedge combination (a numbered dot on a transparent ground)
	 */
	public static ImageIcon[] getHedgeImages() {
		ImageIcon[] icons = new ImageIcon[HEDGE_COLORS.length];
		for (int i = 0; i < icons.length; i++) {
			BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(HEDGE_COLORS[i]);
			g.fillOval(0, 0, SIZE - 1, SIZE - 1);
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 9));
			g.drawString(Integer.toString(i + 1), 3, 9);
			g.dispose();
			icons[i] = new ImageIcon(img);
		}
		return icons;
	}
}
