package jalleza;
// SKELETON
import java.io.File;
import javax.swing.JFrame;
public class Config {
	public Config(JFrame owner) { }
	public String getSaveDir() { throw new UnsupportedOperationException("SKELETON"); }
	public void maybeSetSaveDir(File f) { throw new UnsupportedOperationException("SKELETON"); }
}
