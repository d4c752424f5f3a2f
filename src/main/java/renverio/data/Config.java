package renverio.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

/**
 * Renverio's settings: folders, data files and the Svenska Spel login.
 * <p>
 * They are kept between runs in a {@link Properties} file, by default
 * <code>~/.renverio/renverio.properties</code>; the system property
 * <code>renverio.config</code> (a file path) names another file, e.g. for tests.
 * Every setter saves the file. Unset folders default to
 * <code>~/Renverio/save</code>, <code>~/Renverio/coupons</code> and
 * <code>~/Renverio/data</code> (made when asked for); unset data files
 * default to files in the data folder; the alias, filter and Bomben filter files
 * start as copies of the defaults shipped beside this class.
 * <p>
 * ConfigDialog finds the getX/setX pairs by reflection, so they are declared here.
 */
public class Config {

	private static final String CONFIG_PROPERTY = "renverio.config";

	private static final String HOME = System.getProperty("user.home");

	private final File file;
	private final Properties props = new Properties();

	/**
	 * Reads the settings file, if there is one.
	 */
	public Config() {
		String path = System.getProperty(CONFIG_PROPERTY);
		// The system property wins over the file in the home folder.
		file = path != null ? new File(path)
				: new File(HOME, ".renverio" + File.separator + "renverio.properties");
		// Without a file every setting has its default; a failed read is only printed.
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String get(String key, String def) {
		return props.getProperty(key, def);
	}

	private String dir(String key, String def) {
		// mkdirs runs on every call, for a set folder too. Its result is not checked, so the path
		// is returned even when the folder could not be made.
		String d = get(key, new File(HOME, "Renverio" + File.separator + def).getPath());
		new File(d).mkdirs();
		return d;
	}

	private String dataFile(String key, String name) {
		File def = new File(getFileDir(), name);
		// The name is resolved beside this class, and a missing resource gives null, which
		// try-with-resources does not close.
		try (InputStream in = Config.class.getResourceAsStream(name)) {
			// The default is only copied when the key is unset and no file of that name exists, so
			// an existing data file is never overwritten.
			if (get(key, null) == null && !def.exists() && in != null)
				Files.copy(in, def.toPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A set path wins over the file in the data folder.
		return get(key, def.getPath());
	}

	private String set(String key, String value) {
		props.setProperty(key, value);
		// The parent folder is made first, since the first save may come before the settings
		// folder exists.
		file.getAbsoluteFile().getParentFile().mkdirs();
		// Every setter rewrites the whole file with all settings.
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, "Renverio settings");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}

	/** @return the folder of the save files */
	public String getSaveDir() { return dir("saveDir", "save"); }
	/** Sets and saves the folder of the save files. @return the value */
	public String setSaveDir(String s) { return set("saveDir", s); }
	/** @return the folder of the coupon files */
	public String getCouponDir() { return dir("couponDir", "coupons"); }
	/** Sets and saves the folder of the coupon files. @return the value */
	public String setCouponDir(String s) { return set("couponDir", s); }
	/** @return the folder of the data files */
	public String getFileDir() { return dir("fileDir", "data"); }
	/** Sets and saves the folder of the data files. @return the value */
	public String setFileDir(String s) { return set("fileDir", s); }
	/** @return the team alias file */
	public String getAliasFile() { return dataFile("aliasFile", "alias.txt"); }
	/** Sets and saves the team alias file. @return the value */
	public String setAliasFile(String s) { return set("aliasFile", s); }
	/** @return the filter file */
	public String getFilterFile() { return dataFile("filterFile", "filters.txt"); }
	/** Sets and saves the filter file. @return the value */
	public String setFilterFile(String s) { return set("filterFile", s); }
	/** @return the Bomben filter file */
	public String getBombenFilterFile() { return dataFile("bombenFilterFile", "bombenfilters.txt"); }
	/** Sets and saves the Bomben filter file. @return the value */
	public String setBombenFilterFile(String s) { return set("bombenFilterFile", s); }
	/** @return the SQLite football database file */
	public String getBombenDBFile() { return dataFile("bombenDBFile", "football.db"); }
	/** Sets and saves the SQLite football database file. @return the value */
	public String setBombenDBFile(String s) { return set("bombenDBFile", s); }
	/** @return the Svenska Spel user name, "" when unset */
	public String getSvsUser() { return get("svsUser", ""); }
	/** Sets and saves the Svenska Spel user name. @return the value */
	public String setSvsUser(String s) { return set("svsUser", s); }
	/** @return the Svenska Spel password, "" when unset */
	public String getSvsPwd() { return get("svsPwd", ""); }
	/** Sets and saves the Svenska Spel password. @return the value */
	public String setSvsPwd(String s) { return set("svsPwd", s); }

	/** @return the leagues chosen for valuation (LeagueDialog), never null */
	public Vector<LeagueEntry> getLeagues() {
		Vector<LeagueEntry> leagues = new Vector<LeagueEntry>();
		for (String line : get("leagues", "").split("\n")) {
			// The limit -1 keeps an empty last field, so such a line still has four fields. An
			// unset value gives one empty line, which is skipped.
			String[] p = line.split("\\$", -1);
			if (p.length == 4)
				leagues.add(new LeagueEntry(p[0], p[1], p[2], p[3]));
		}
		return leagues;
	}
	/** Sets and saves the leagues chosen for valuation, one LeagueEntry.toString() a line. */
	public void setLeagues(Vector<LeagueEntry> leagues) {
		StringBuilder sb = new StringBuilder();
		// Each line must give the four '$'-separated fields that getLeagues reads back.
		for (LeagueEntry le : leagues)
			sb.append(le).append('\n');
		set("leagues", sb.toString());
	}

	/**
	 * @return the sports whose leagues are configured: rows {name, BetBrain sport id}
	 */
	public static String[][] getLeagueConf() {
		return new String[][] {{"Football", "1"}, {"Ice Hockey", "2"}};
	}
}
