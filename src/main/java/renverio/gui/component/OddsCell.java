package renverio.gui.component;
// SKELETON
import java.awt.Color;
import javax.swing.JPanel;
public class OddsCell extends JPanel {
	private static final long serialVersionUID = 1L;
	public OddsCell(Color bgColor) { }
}
