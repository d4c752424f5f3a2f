package renverio.gui.component;

import java.util.Vector;

/**
 * A vector with a name: a sport or country node of the league tree.
 */
public class NamedVector extends Vector<Object> {

	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * This is false until setHasSelections is called; nothing here keeps it in step with the
	 * children.
	 */
	private boolean hasSelections;

	public NamedVector(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Marks whether some league below this node is selected.
	 *
	 * @param hasSelections true when a league below is selected
	 */
	public void setHasSelections(boolean hasSelections) {
		this.hasSelections = hasSelections;
	}

	public boolean hasSelections() {
		return hasSelections;
	}

	/**
	 * A tree shows the name here instead of the vector's contents.
	 */
	@Override
	public String toString() {
		return name;
	}
}
