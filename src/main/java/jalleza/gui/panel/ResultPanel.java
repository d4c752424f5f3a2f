package jalleza.gui.panel;
// SKELETON
import java.io.File;
import javax.swing.JPanel;
import jalleza.gui.JalleZaGUI;
import jalleza.gui.component.TitlePane;
public class ResultPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	public ResultPanel(TitlePane titleP) { }
	public void loadFile(JalleZaGUI gui, File f) { throw new UnsupportedOperationException("SKELETON"); }
	public void setFocus() { throw new UnsupportedOperationException("SKELETON"); }
}
