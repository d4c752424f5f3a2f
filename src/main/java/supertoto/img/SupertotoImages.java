package supertoto.img;
// SKELETON
import javax.swing.ImageIcon;
public class SupertotoImages {
	public static ImageIcon[] getHedgeImages() { throw new UnsupportedOperationException("SKELETON"); }
}
