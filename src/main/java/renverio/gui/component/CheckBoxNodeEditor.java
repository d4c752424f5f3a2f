package renverio.gui.component;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeCellEditor;

/**
 * Edits the leaves of the league tree: a click on a league's check box toggles
 * it, and the edited value is a CheckBoxNode with the new selection and the
 * same data.
 */
public class CheckBoxNodeEditor extends AbstractCellEditor implements TreeCellEditor {

	private static final long serialVersionUID = 5212868395475283395L;
	/**
	 * The editor has its own renderer, so the component being edited is not the one that paints
	 * the other rows.
	 */
	private CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();
	private JTree tree;
	private CheckBoxNode node;

	/**
	 * @param tree the tree whose leaves are edited
	 */
	public CheckBoxNodeEditor(JTree tree) {
		this.tree = tree;
		// A click on the check box ends the edit at once, so the tree gets the new value without a
		// second click.
		renderer.getLeafRenderer().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
	}

	@Override
	public Object getCellEditorValue() {
		JCheckBox checkBox = renderer.getLeafRenderer();
		// node is set in getTreeCellEditorComponent, which must run first. A new node with the
		// same text and data is returned.
		return new CheckBoxNode(node.getText(), checkBox.isSelected(), node.getData());
	}

	/**
	 * Only leaves that are CheckBoxNodes can be edited: the one under the mouse,
	 * or the selected one when no mouse started the edit.
	 */
	@Override
	public boolean isCellEditable(EventObject event) {
		TreePath path;
		if (event instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) event;
			path = tree.getPathForLocation(me.getX(), me.getY());
		} else
			path = tree.getSelectionPath();
		// Group nodes (anything that is not a CheckBoxNode) are never edited.
		return path != null && CheckBoxNodeRenderer.checkBoxNode(path.getLastPathComponent()) != null;
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
			boolean expanded, boolean leaf, int row) {
		node = CheckBoxNodeRenderer.checkBoxNode(value);
		// Drawn as selected and focused, whatever the tree passes.
		return renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
	}
}
