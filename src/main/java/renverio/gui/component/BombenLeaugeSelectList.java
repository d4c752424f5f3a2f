package renverio.gui.component;
// SKELETON
import javax.swing.JPanel;
public class BombenLeaugeSelectList extends JPanel {
	private static final long serialVersionUID = 1L;
	public BombenLeaugeSelectList() { }
	public boolean isBetBrain() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isSelected(int i) { throw new UnsupportedOperationException("SKELETON"); }
}
