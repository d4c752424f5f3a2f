package renverio.gui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Static helpers that build the panels and sizes that the dialogs and panels share.
 */
public class GUIHelper {

	/**
	 * There are no instances; every helper is static.
	 */
	private GUIHelper() {
	}

	/**
	 * @return a panel that lays out its children from left to right
	 */
	public static JPanel jpHorBoxLayout() {
		JPanel jp = new JPanel();
		// BoxLayout is bound to its own target panel, so each panel needs its own layout object,
		// built after the panel exists.
		jp.setLayout(new BoxLayout(jp, BoxLayout.X_AXIS));
		return jp;
	}

	/**
	 * @param bg background colour
	 * @return a panel that lays out its children from left to right
	 */
	public static JPanel jpHorBoxLayout(Color bg) {
		JPanel jp = jpHorBoxLayout();
		jp.setBackground(bg);
		return jp;
	}

	/**
	 * @return a panel that lays out its children from top to bottom
	 */
	public static JPanel jpVerBoxLayout() {
		JPanel jp = new JPanel();
		jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
		return jp;
	}

	/**
	 * @param bg background colour
	 * @return a panel that lays out its children from top to bottom
	 */
	public static JPanel jpVerBoxLayout(Color bg) {
		JPanel jp = jpVerBoxLayout();
		jp.setBackground(bg);
		return jp;
	}

	/**
	 * @param c the component
	 * @return a panel that holds the component centred horizontally
	 */
	public static JPanel horCenterSingleComponent(JComponent c) {
		JPanel jp = jpHorBoxLayout();
		// The equal glue on both sides splits the spare width evenly, which keeps the component
		// centred.
		jp.add(Box.createHorizontalGlue());
		jp.add(c);
		jp.add(Box.createHorizontalGlue());
		return jp;
	}

	/**
	 * @param c the component
	 * @param bg background colour
	 * @return a panel that holds the component centred horizontally
	 */
	public static JPanel horCenterSingleComponent(JComponent c, Color bg) {
		JPanel jp = horCenterSingleComponent(c);
		jp.setBackground(bg);
		return jp;
	}

	/**
	 * @param c the component
	 * @return a panel that holds the component centred vertically
	 */
	public static JPanel verCenterSingleComponent(JComponent c) {
		JPanel jp = jpVerBoxLayout();
		// The equal glue above and below splits the spare height evenly.
		jp.add(Box.createVerticalGlue());
		jp.add(c);
		jp.add(Box.createVerticalGlue());
		return jp;
	}

	/**
	 * @param c the component
	 * @param bg background colour
	 * @return a panel that holds the component centred vertically
	 */
	public static JPanel verCenterSingleComponent(JComponent c, Color bg) {
		JPanel jp = verCenterSingleComponent(c);
		jp.setBackground(bg);
		return jp;
	}

	/**
	 * @param a the left component
	 * @param b the right component
	 * @return a panel with the two components spread evenly
	 */
	public static JPanel horEvenLayout(JComponent a, JComponent b) {
		return horEvenLayout(new JComponent[] { a, b }, null);
	}

	/**
	 * @param cs the components
	 * @param bg background colour, or null for the default
	 * @return a panel with the components spread evenly from left to right
	 */
	public static JPanel horEvenLayout(JComponent[] cs, Color bg) {
		JPanel jp = jpHorBoxLayout();
		// Glue goes before, between and after the components, so n components get n+1 equal gaps;
		// two components get three.
		jp.add(Box.createHorizontalGlue());
		for (JComponent c : cs) {
			jp.add(c);
			jp.add(Box.createHorizontalGlue());
		}
		// A null colour leaves the look-and-feel background; horEvenLayout(a, b) always passes
		// null.
		if (bg != null)
			jp.setBackground(bg);
		return jp;
	}

	/**
	 * @param title the title
	 * @return a titled border
	 */
	public static Border titledBorder(String title) {
		return BorderFactory.createTitledBorder(title);
	}

	/**
	 * Fixes the size of a component.
	 *
	 * @param c the component
	 * @param d its size
	 */
	public static void setSize(Component c, Dimension d) {
		// BoxLayout honours the minimum and maximum sizes as well as the preferred size, so all
		// three are pinned for the size to hold; setSize covers a parent without a layout.
		c.setPreferredSize(d);
		c.setMinimumSize(d);
		c.setMaximumSize(d);
		c.setSize(d);
	}

	/**
	 * Fixes the size of a component.
	 *
	 * @param c the component
	 * @param w its width
	 * @param h its height
	 */
	public static void setSize(Component c, int w, int h) {
		setSize(c, new Dimension(w, h));
	}

	/**
	 * Sets the preferred and smallest size of a component, which may grow beyond it.
	 *
	 * @param c the component
	 * @param d its size
	 */
	public static void setSizeUp(JComponent c, Dimension d) {
		// The maximum size is left as it is, so a BoxLayout may still stretch the component.
		c.setPreferredSize(d);
		c.setMinimumSize(d);
	}
}
