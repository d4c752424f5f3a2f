package renverio.data;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Settings saved through Config's setters are there in a new Config.
 */
public class ConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The property is global to the JVM, so it is cleared to keep other tests off this test's
	 * file.
	 */
	@After
	public void clearProperty() {
		System.clearProperty("renverio.config");
	}

	@Test
	public void settingsSurviveNewConfig() throws Exception {
		// The folder "sub" does not exist yet, so saving the settings has to create it.
		File props = new File(tmp.getRoot(), "sub/renverio.properties");
		System.setProperty("renverio.config", props.getPath());
		String data = tmp.newFolder("data").getPath();
		Config conf = new Config();
		// what ConfigDialog saves, by reflection as it does
		Config.class.getDeclaredMethod("setFileDir", String.class).invoke(conf, data);
		conf.setSaveDir(tmp.getRoot().getPath());
		conf.setSvsUser("kalle");
		conf.setSvsPwd("hemligt");

		Config again = new Config();
		assertEquals(data, Config.class.getDeclaredMethod("getFileDir").invoke(again));
		assertEquals(tmp.getRoot().getPath(), again.getSaveDir());
		assertEquals("kalle", again.getSvsUser());
		assertEquals("hemligt", again.getSvsPwd());
		// data files default to the data folder
		assertEquals(new File(data, "alias.txt").getPath(), again.getAliasFile());
	}
}
