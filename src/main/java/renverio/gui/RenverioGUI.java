package renverio.gui;
// SKELETON
import java.io.File;
import java.util.Vector;
import javax.swing.JFrame;
import renverio.data.Config;
import renverio.data.Coupon;
import renverio.data.LeagueEntry;
import renverio.gui.panel.BombenPanel;
import renverio.gui.panel.ReducePanel;
import renverio.savefile.BombenSaveFile;
import renverio.savefile.RegularSaveFile;
public class RenverioGUI extends JFrame {
	private static final long serialVersionUID = 1L;
	public String getCouponDir() { throw new UnsupportedOperationException("SKELETON"); }
	public String getFileDir() { throw new UnsupportedOperationException("SKELETON"); }
	public String getSaveDir() { throw new UnsupportedOperationException("SKELETON"); }
	public Vector<LeagueEntry> getLeagueEntries() { throw new UnsupportedOperationException("SKELETON"); }
	public Vector<LeagueEntry> getLeagueEntries(String sport) { throw new UnsupportedOperationException("SKELETON"); }
	public Config getConf() { throw new UnsupportedOperationException("SKELETON"); }
	public Coupon getTheCoupon() { throw new UnsupportedOperationException("SKELETON"); }
	public BombenPanel getBombenPanel() { throw new UnsupportedOperationException("SKELETON"); }
	public ReducePanel getReducePanel() { throw new UnsupportedOperationException("SKELETON"); }
	public void addBombenScorePanel(BombenSaveFile savF) { throw new UnsupportedOperationException("SKELETON"); }
	public void addScorePanel(RegularSaveFile savF) { throw new UnsupportedOperationException("SKELETON"); }
	public void maybeSetFileDir(File f) { throw new UnsupportedOperationException("SKELETON"); }
	public void maybeSetSaveDir(File f) { throw new UnsupportedOperationException("SKELETON"); }
	public void setCouponDir(String dir) { throw new UnsupportedOperationException("SKELETON"); }
	public void setCoupons(Vector<Coupon> coupons) { throw new UnsupportedOperationException("SKELETON"); }
	public void setLeagues(Vector<LeagueEntry> leagues) { throw new UnsupportedOperationException("SKELETON"); }
}
