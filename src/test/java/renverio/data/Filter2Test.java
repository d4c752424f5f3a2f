package renverio.data;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverio.util.FileOPs;

/** The valuation filter: read from the configured filter file, which starts as the default one. */
public class Filter2Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		System.clearProperty("renverio.config");
	}

	@Test
	public void adjustment() throws Exception {
		// Config reads its file from this property, so the settings stay in the temporary folder.
		System.setProperty("renverio.config", new File(tmp.getRoot(), "renverio.properties").getPath());
		File filter = new File(tmp.getRoot(), "filter.txt");
		new Config().setFileDir(tmp.getRoot().getPath());
		// no filter file set: the default filter that comes with the program, copied to the data folder
		assertEquals(-0.8, Filter2.getAdjFactor(15, 0), 1e-9);
		assertEquals(35.8, Filter2.adjValue(35, 1), 1e-9);
		new Config().setFilterFile(filter.getPath());
		FileOPs.writeFile(filter, "# low-high;1;X;2\n0-40;-1;0.5;2\n40-100;1.5;0;-2\n");
		assertEquals(-1, Filter2.getAdjFactor(40, 0), 1e-9); // the first line holding 40
		// 40.5 lies only in 40-100, whose X factor is 0.
		assertEquals(0, Filter2.getAdjFactor(40.5, 1), 1e-9);
		// 30 is in 0-40, X factor 0.5, giving 30.5; 60 is in 40-100, 2 factor -2, giving 58.
		assertEquals(30.5, Filter2.adjValue(30, 1), 1e-9);
		assertEquals(58, Filter2.adjValue(60, 2), 1e-9);
		assertEquals(0, Filter2.getAdjFactor(101, 0), 1e-9); // no line: no adjustment
	}
}
