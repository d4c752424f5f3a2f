package renverio.gui.component;
// SKELETON
import java.awt.Component;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
public class CheckBoxNodeRenderer implements TreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) { throw new UnsupportedOperationException("SKELETON"); }
}
