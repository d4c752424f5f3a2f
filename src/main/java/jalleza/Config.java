package jalleza;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * JalleZa's settings, kept between runs in a properties file: the folder where
 * the save files are looked for, by default Renverio's save folder. The file is
 * ~/.jalleza.properties, or the file named by the system property
 * <code>jalleza.config</code>.
 */
public class Config {

	private static final String SAVE_DIR = "saveDir";

	private JFrame owner;
	private File file;
	private Properties props = new Properties();

	/**
	 * Reads the settings.
	 *
	 * @param owner the window that reports a failure to store the settings.
	 */
	public Config(JFrame owner) {
		this.owner = owner;
		// The system property names another settings file. Without it the file is
		// .jalleza.properties in the home folder. When the file is missing or unreadable the
		// properties stay empty and every default holds.
		file = new File(System.getProperty("jalleza.config", System.getProperty("user.home") + File.separator + ".jalleza.properties"));
		try (FileReader r = new FileReader(file)) {
			props.load(r);
		} catch (IOException e) {
			// no settings yet: the defaults hold
		}
	}

	/**
	 * @return the folder where the save files are looked for.
	 */
	public String getSaveDir() {
		// Unset, the save folder is Renverio's own save folder. That default is looked up on every
		// call, and Renverio's Config creates the folder if it is missing.
		return props.getProperty(SAVE_DIR, new renverio.data.Config().getSaveDir());
	}

	/**
	 * Makes the folder of a chosen save file the save folder, and stores the
	 * settings, when it is another folder than the current one.
	 *
	 * @param f a chosen save file (or folder).
	 */
	public void maybeSetSaveDir(File f) {
		// A bare relative file name has no parent, so the file is made absolute first. A chosen
		// folder is used as given.
		String dir = f.isDirectory() ? f.getPath() : f.getAbsoluteFile().getParent();
		// The settings file is only rewritten when the folder string differs from the current one.
		if (dir.equals(getSaveDir()))
			return;
		props.setProperty(SAVE_DIR, dir);
		try (FileWriter w = new FileWriter(file)) {
			props.store(w, "JalleZa");
		} catch (IOException e) {
			// On a failed write the new folder stays set in memory for the rest of the run.
			JOptionPane.showMessageDialog(owner, "Kunde inte spara inst\u00e4llningarna: " + e.getMessage());
		}
	}
}
