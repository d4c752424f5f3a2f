/*
 * Builds a JTree of NamedVector nodes with one CheckBoxNode leaf and installs CheckBoxNodeRenderer
 * and CheckBoxNodeEditor. On the event dispatch thread it checks that the country row cannot be
 * edited, and that one click on the leaf's check box ends editing and leaves a selected
 * CheckBoxNode with the original data object and label.
 */
package renverio.gui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Clicking a league's check box in a tree set up as LeagueDialog does leaves a
 * CheckBoxNode with the toggled selection and the same data in the tree.
 */
public class CheckBoxNodeEditorTest {

	@Test
	public void clickTogglesLeafAndKeepsData() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				Object league = new Object();
				NamedVector country = new NamedVector("England");
				country.add(new CheckBoxNode("Premier League", false, league));
				NamedVector root = new NamedVector("Root");
				root.add(country);
				// The JTree(Vector) constructor hides the root, so once row 0 is expanded the
				// country is row 0 and its league is row 1.
				JTree tree = new JTree(root);
				tree.setCellRenderer(new CheckBoxNodeRenderer());
				tree.setCellEditor(new CheckBoxNodeEditor(tree));
				tree.setEditable(true);
				tree.expandRow(0);

				TreePath countryPath = tree.getPathForRow(0);
				tree.setSelectionPath(countryPath);
				tree.startEditingAtPath(countryPath);
				assertFalse(tree.isEditing()); // a country is no check box

				TreePath path = tree.getPathForRow(1);
				tree.setSelectionPath(path);
				tree.startEditingAtPath(path);
				assertTrue(tree.isEditing());
				JCheckBox box = null;
				// While a cell is being edited, the editor's component is a child of the tree
				// itself, so the check box is looked for among the tree's direct components.
				for (java.awt.Component c : tree.getComponents())
					if (c instanceof JCheckBox)
						box = (JCheckBox) c;
				box.doClick();

				// The click alone must stop editing and commit the value, and the node's user
				// object is then read back through the same path.
				assertFalse(tree.isEditing());
				Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				CheckBoxNode node = (CheckBoxNode) o;
				assertTrue(node.isSelected());
				assertSame(league, node.getData());
				assertEquals("Premier League", node.toString());
			}
		});
	}
}
