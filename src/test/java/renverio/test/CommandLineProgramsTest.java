package renverio.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverio.analysis.FetchBombenStatistics;
import renverio.analysis.PlayedPatternAnalysis;
import renverio.data.JSONData;
import renverio.data.MonteCarlo;
import renverio.data.SaveFileReader;
import renverio.util.ConvertSavFile;
import renverio.util.FileOPs;
import renverio.util.FilterRows;
import renverio.util.ShowUBInfo;
import standin.StandIn;

/**
 * The six command-line programs (jobs C1-C6), each run through its main on small
 * inputs; the web ones against the stand-in. Inputs that a program reads from a
 * Windows path are made under that name in the working folder (the project root),
 * and removed afterwards.
 */
public class CommandLineProgramsTest {

	/**
	 * Relative to the working folder, the project root.
	 */
	private static final File RES = new File("src/test/resources/cli");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<File> made = new ArrayList<File>();

	private String stderr;

	@After
	public void removeMadeFiles() {
		// Removed last first, so files go before the folders made earlier that hold them.
		// File.delete leaves a folder that is not empty.
		for (int i = made.size() - 1; i >= 0; i--)
			made.get(i).delete();
	}

	@Test
	public void filterRowsDropsRowsContainingARowOfB() throws Exception {
		String head = "Stryktipset,Dubbelvinsten=Nej,Antal=0-1 ";
		// A keeps its CRLF line ends and header line in the output. B uses LF only.
		File a = write(new File(tmp.getRoot(), "A.rws"), head + "\r\nE,1,X,2,1\r\nE,1,1,1,1\r\nE,2,X,2,2\r\nE,X,X,X,X\r\n");
		// B's first line is no row; "X,2,1" is a part of A's first row
		File b = write(new File(tmp.getRoot(), "B.rws"), "E,2,X,2,2\nX,2,1\n1,1,1,1\n");
		File c = new File(tmp.getRoot(), "C.rws");
		FilterRows.main(new String[] {a.getPath(), b.getPath(), c.getPath()});
		// "E,1,X,2,1" holds "X,2,1" and "E,1,1,1,1" holds "1,1,1,1", so both go. "E,2,X,2,2" stays
		// because it matches only B's first line.
		assertEquals(head + "\r\nE,2,X,2,2\r\nE,X,X,X,X\r\n", read(c));
	}

	@Test
	public void convertSavFileWritesRwsxWithTheRoundOfItsDate() throws Exception {
		StandIn.startOnce();
		// Where the separator is not a backslash, this names one folder in the project root,
		// backslashes and all.
		File in = made(new File("H:\\Supertips\\ToConvert\\"));
		in.mkdir();
		made(copy("STR_120818.sav", new File(in, "STR_120818.sav")));
		// not converted: only Stryktipset files of August 2012 are
		made(copy("STR_120818.sav", new File(in, "STR_120901.sav")));
		File out = made(new File("H:\\Supertips\\Converted\\STR_120818.rwsx"));
		// Registered so that it is removed in case the program does write it.
		made(new File("H:\\Supertips\\Converted\\STR_120901.rwsx"));

		ConvertSavFile.main(new String[0]);
		JSONData save = JSONData.parseTerm(FileOPs.readFile(out));
		JSONData coupon = save.get("coupon");
		// round 4000 at 2007-12-01 plus one a week: 4246, whose draw closes on the file's date
		assertEquals(4246, coupon.get("svsRnd").getInt());
		assertEquals("2012-08-18", coupon.get("date").getStr());
		assertEquals("Huddersfield", coupon.get("games").getList().elementAt(11).get("teamA").getStr());
		assertEquals("1,X,1,1,1,2,1,1,2,X,1,X,1", save.get("rows").getList().elementAt(2).get("row").getStr());
		assertEquals("29.00", save.get("stats").get("vals").getList().elementAt(8).get("1").getData());
		assertTrue(!new File("H:\\Supertips\\Converted\\STR_120901.rwsx").exists());
	}

	@Test
	public void savFileWithRowsButNoValuationsIsRead() throws Exception {
		File f = write(new File(tmp.getRoot(), "S_261121.sav"), "SuperToto $ 21.11.2026 $ 1749\nRows\nE,1,X,2\nE,2,2,1\n");
		// The leading E is dropped and 1, X, 2 become 0, 1, 2.
		assertArrayEquals(new int[][] {{0, 1, 2}, {2, 2, 0}}, new SaveFileReader(f).getPlayedRows());
	}

	@Test
	public void topptipsetRwxWithGamesButNoValuationsIsRead() throws Exception {
		String text = "Topptipset $ 12.12.2026 $ 2026-12-12 $ 70.123\n";
		for (int i = 0; i < 8; i++)
			text += "Home " + i + " $ Away " + i + " $ 2026-12-12 15:00 $ Fotboll Allsvenskan\n";
		// Two dashed lines in place of valuations, then the played row.
		SaveFileReader sfr = new SaveFileReader(write(new File(tmp.getRoot(), "T_261212.rwx"), text + "-----\n-----\n1,X,2,1,X,2,1,X\n"));
		assertTrue(!sfr.hasData());
		assertArrayEquals(new int[][] {{0, 1, 2, 0, 1, 2, 0, 1}}, sfr.getPlayedRows());
	}

	@Test
	public void monteCarloComparesSimulationWithTheStatFile() throws Exception {
		StandIn.startOnce();
		// Where the separator is not a backslash, each path below is one file in the project root,
		// so no folders are made.
		String home = "C:\\Documents and Settings\\user\\My Documents\\JalleZa\\";
		made(copy("Topptipset-70-61", new File(home + "Coupons\\Topptipset-70-61")));
		made(copy("2008-12-20.stat", new File(home + "Topptipset\\SvtStat\\2008-12-20.stat")));

		String out = stdout(() -> MonteCarlo.main(new String[0]));
		assertTrue(out, out.contains("2. 71.0  19.0  10.0"));
		assertTrue(out, out.contains("NrRows: 24000 pot: 16800.0"));
		// the winning row X,X,2,1,1,2,1,1 paid 4200: 4 rows, as the public's % predict
		assertTrue(out, out.matches("(?s).*Row 508:\\s+Correct: 4\\s+MC: \\d+\\s+Normal: 4\\s.*"));
		assertTrue(out, out.matches("(?s).*MC avg err: .*% N avg err: 4.25% MC tot err: -?\\d+ N tot err: -4\\s.*"));
	}

	@Test
	public void showUBInfoPrintsCoupon1756AsATree() throws Exception {
		StandIn.startOnce();
		String out = stdout(() -> ShowUBInfo.main(new String[0]));
		assertTrue(out, out.startsWith("jData: {\n  coupon : {\n"));
		assertTrue(out, out.contains("\n              defaultName : <str> Arsenal\n"));
		assertTrue(out, out.contains("\n      rowCount : <str> 2408760\n"));
	}

	@Test
	public void playedPatternAnalysisComparesEstimatedWithTrueRows() throws Exception {
		StandIn.startOnce();
		File dir = made(new File("C:\\Documents and Settings\\User\\My Documents\\JalleZa\\DataAnalyze\\PlayedAnalysis"));
		dir.mkdir();
		made(copy("S_261121.sav", new File(dir, "S_261121.sav")));

		String out = stdout(() -> PlayedPatternAnalysis.main(new String[0]));
		// per game: the winning sign, the public's %, rows estimated to have the games so far
		// right (and with the % 0.5 lower or higher), and the rows that had them (pool values 12..1)
		assertEquals("Sign:1:X:2::Est. rows:Est. rows min:Est. rows max:True rows\n"
				+ "1749::::::::1876540\n"
				+ "1:0.48:0.28:0.24::900739:891357:910122:867719\n"
				+ "X:0.39:0.3:0.31::270222:262950:277587:243955\n"
				+ "2:0.4:0.3:0.3::81067:77570:84664:87376\n"
				+ "1:0.43:0.29:0.28::34859:32967:36829:30514\n"
				+ "1:0.52:0.27:0.21::18126:16978:19335:18807\n\n", out.replace("\r", ""));
	}

	@Test
	public void fetchBombenStatisticsPrintsTheFinishedRounds() throws Exception {
		StandIn.startOnce();
		String out = stdout(() -> FetchBombenStatistics.main(new String[0]));
		// rounds 4858-6399: a finished one is printed, one without payouts (here: without a file) is an error
		assertTrue(out, ("\n" + out).replace("\r", "").contains("\n6012 # 2013-02-23 # Other # 3 # 675.0 # 3-2 ; 1-4 ; 2-2\n"));
		// Filled by stdout, so it must be read after the program ran.
		assertTrue(stderr.contains("ERR on 6399"));
	}

	private File made(File f) {
		made.add(f);
		return f;
	}

	private static File copy(String res, File to) throws Exception {
		return write(to, read(new File(RES, res)));
	}

	private static File write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs a program and returns what it printed to System.out; keeps its System.err in {@link #stderr}. */
	private String stdout(Runnable program) {
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		// Restored in finally, so a program that throws does not leave later tests printing into
		// these buffers.
		try {
			program.run();
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		// Decoded with the platform's default charset.
		stderr = err.toString();
		return out.toString();
	}
}
