package renverio.data;
// SKELETON
import javax.swing.JLabel;
import javax.swing.SwingWorker;
public class HttpFileReader extends SwingWorker<Void, Void> {
	public HttpFileReader(String srcUrl, String destPath, JLabel status) { }
	protected Void doInBackground() throws Exception { throw new UnsupportedOperationException("SKELETON"); }
	public boolean gotFileOk() { throw new UnsupportedOperationException("SKELETON"); }
}
