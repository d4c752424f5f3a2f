package renverio.gui.component;
// SKELETON
import javax.swing.JLabel;
import javax.swing.SwingWorker;
public class ProgressArrow extends SwingWorker<Void, Void> {
	public ProgressArrow(JLabel label) { }
	protected Void doInBackground() throws Exception { throw new UnsupportedOperationException("SKELETON"); }
}
