package renverio.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FilterRows A B C (job C1): C gets A's header and those rows of A that contain
 * no row of B, CRLF-terminated.
 */
public class FilterRowsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dropsRowsContainingARowOfB() throws Exception {
		String head = "Stryktipset,Dubbelvinsten=Nej,Antal=0-1 ";
		File a = write("A.rws", head + "\r\nE,1,X,2,1\r\nE,1,1,1,1\r\nE,2,X,2,2\r\nE,X,X,X,X\r\n");
		// B's header is not a row; "X,2,1" is a part of the first row of A
		File b = write("B.rws", "E,2,X,2,2\nX,2,1\n1,1,1,1\n");
		File c = new File(tmp.getRoot(), "C.rws");
		FilterRows.main(new String[] {a.getPath(), b.getPath(), c.getPath()});
		assertEquals(head + "\r\nE,2,X,2,2\r\nE,X,X,X,X\r\n",
				new String(Files.readAllBytes(c.toPath()), StandardCharsets.UTF_8));
	}

	private File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}
}
