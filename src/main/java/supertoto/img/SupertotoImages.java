package supertoto.img;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The images of the SuperToto parts. The art is missing: blank placeholders made in code.
 */
public class SupertotoImages {

	private static final int HEDGES = 8;
	private static final int SIZE = 12;

	/**
	 * @return one small marker icon per hedge combination (blank placeholders)
	 */
	public static ImageIcon[] getHedgeImages() {
		ImageIcon[] icons = new ImageIcon[HEDGES];
		for (int i = 0; i < icons.length; i++)
			icons[i] = new ImageIcon(new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB));
		return icons;
	}
}
