package renverio.gui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders the league tree: a CheckBoxNode (also as the user object of a tree
 * node) as a check box, any other node (a NamedVector) by its name, in bold when
 * a league below it is selected. Nothing is opaque, the tree paints the rows.
 */
public class CheckBoxNodeRenderer implements TreeCellRenderer {

	/**
	 * One check box serves every leaf, so the returned component is only valid until the next
	 * call.
	 */
	private JCheckBox leafRenderer = new JCheckBox();
	private DefaultTreeCellRenderer nonLeafRenderer = new DefaultTreeCellRenderer();

	/**
	 * Creates the renderer.
	 */
	public CheckBoxNodeRenderer() {
		leafRenderer.setOpaque(false);
		leafRenderer.setFont(UIManager.getFont("Tree.font"));
		leafRenderer.setForeground(UIManager.getColor("Tree.textForeground"));
		nonLeafRenderer.setOpaque(false);
		// A fully transparent background and no selection colours let the tree's own row painting
		// show through.
		nonLeafRenderer.setBackgroundNonSelectionColor(new Color(0, 0, 0, 0));
		nonLeafRenderer.setBackgroundSelectionColor(null);
		nonLeafRenderer.setBorderSelectionColor(null);
	}

	/**
	 * @return the check box that shows a CheckBoxNode
	 */
	JCheckBox getLeafRenderer() {
		return leafRenderer;
	}

	/**
	 * @param value a tree node, or a node's user object
	 * @return the CheckBoxNode that the value is or holds, else null
	 */
	static CheckBoxNode checkBoxNode(Object value) {
		if (value instanceof DefaultMutableTreeNode)
			value = ((DefaultMutableTreeNode) value).getUserObject();
		return value instanceof CheckBoxNode ? (CheckBoxNode) value : null;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		CheckBoxNode node = checkBoxNode(value);
		if (node != null) {
			leafRenderer.setText(node.getText());
			leafRenderer.setSelected(node.isSelected());
			// A disabled tree greys out its check boxes too.
			leafRenderer.setEnabled(tree.isEnabled());
			return leafRenderer;
		}
		Component c = nonLeafRenderer.getTreeCellRendererComponent(tree, value, selected, expanded,
				leaf, row, false);
		Object o = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
		// Only a NamedVector with a selected league below it is bold. Other objects stay plain.
		boolean bold = o instanceof NamedVector && ((NamedVector) o).hasSelections();
		// Set on every call, because the shared renderer would otherwise keep the previous row's
		// font.
		c.setFont(tree.getFont().deriveFont(bold ? Font.BOLD : Font.PLAIN));
		return c;
	}
}
