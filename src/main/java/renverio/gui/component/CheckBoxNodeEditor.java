package renverio.gui.component;
// SKELETON
import java.awt.Component;
import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
public class CheckBoxNodeEditor extends AbstractCellEditor implements TreeCellEditor {
	private static final long serialVersionUID = 1L;
	public CheckBoxNodeEditor(JTree tree) { }
	public Object getCellEditorValue() { throw new UnsupportedOperationException("SKELETON"); }
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) { throw new UnsupportedOperationException("SKELETON"); }
}
