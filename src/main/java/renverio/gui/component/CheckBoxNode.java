package renverio.gui.component;

/**
 * A leaf of the league tree: a text, whether it is selected, and the data it stands for.
 */
public class CheckBoxNode {

	private String text;
	private boolean selected;
	private Object data;

	/**
	 * data is what the leaf stands for. The editor carries it over unchanged.
	 */
	public CheckBoxNode(String text, boolean selected, Object data) {
		this.text = text;
		this.selected = selected;
		this.data = data;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Object getData() {
		return data;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		// The tree shows a node by its toString, which is the text.
		return text;
	}
}
