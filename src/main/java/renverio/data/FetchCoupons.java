package renverio.data;
// SKELETON
import java.io.File;
import javax.swing.SwingWorker;
public class FetchCoupons extends SwingWorker<Void, Void> {
	public FetchCoupons(File couponDir) { }
	protected Void doInBackground() throws Exception { throw new UnsupportedOperationException("SKELETON"); }
}
