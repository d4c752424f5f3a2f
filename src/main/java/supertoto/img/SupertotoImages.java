package supertoto.img;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The images of the SuperToto parts. The art is missing: blank placeholders made in code,
 * plain grey squares so that the marks stay visible.
 */
public class SupertotoImages {

	private static final int HEDGES = 8;
	private static final int SIZE = 12;

	/**
	 * @return one small marker icon per hedge combination (blank grey placeholders)
	 */
	public static ImageIcon[] getHedgeImages() {
		// There is one icon per hedge combination, eight in all.
		ImageIcon[] icons = new ImageIcon[HEDGES];
		for (int i = 0; i < icons.length; i++) {
			// Each icon gets its own 12x12 image, so no two icons share pixels.
			BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(Color.GRAY);
			g.fillRect(0, 0, SIZE, SIZE);
			g.dispose();
			icons[i] = new ImageIcon(img);
		}
		return icons;
	}
}
