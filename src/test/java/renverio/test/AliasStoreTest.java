/*
 * Tests AliasStore.aliasExpand against a resource alias file and against a temporary alias file.
 * The checks are that expansion works in both directions and that each alias in a longer string is
 * expanded.
 */
package renverio.test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import junit.framework.TestCase;

import renverio.data.AliasStore;

public class AliasStoreTest
	extends
		TestCase
{

	
	private static final String aliasFile = "src/test/resources/alias_test.txt";
	private AliasStore store;

	@Override
	protected void setUp () throws Exception
	{
		super.setUp();
		this.store = new AliasStore(new File(aliasFile));
	}

	
	public void testAliasExpand()
	{
		String xxx = "AaB";
		String xxx2 = "AaB";
		String yyy = "Aa";
		// These lines only print contains and equals results for short strings; they assert
		// nothing.
		System.out.println("'" + xxx + "'.contains('" + yyy + "'): " + xxx.contains(yyy) + "  (" + xxx.equals(yyy) + ")");
		System.out.println("'" + yyy + "'.contains('" + xxx + "'): " + yyy.contains(xxx) + "  (" + yyy.equals(xxx) + ")");
		System.out.println("'" + xxx + "'.contains('" + xxx2 + "'): " + xxx.contains(xxx2) + "  (" + xxx.equals(xxx2) + ")");
		
		
		String team1 = "Aalborg";
		String team1exp = store.aliasExpand(team1, " ");
		
		// Expansion has to work both ways: the full name must yield the short alias, and below,
		// the short alias must yield the full name.
		assertTrue(team1exp.contains("AaB"));
		
		team1 = "AaB";
		team1exp = store.aliasExpand(team1, " ");
		
		assertTrue(team1exp.contains("Aalborg"));
	}

	public void testAliasExpandExpandsEveryKeyword() throws Exception
	{
		File f = File.createTempFile("alias", ".txt");
		f.deleteOnExit();
		// Each line maps a name to its replacement with "=>". The string under test holds both
		// keys, so both replacements must appear.
		Files.write(f.toPath(), "Man Utd => Manchester United\nSpurs => Tottenham\n".getBytes(StandardCharsets.UTF_8));
		String exp = new AliasStore(f).aliasExpand("Man Utd - Spurs", "#");
		assertTrue(exp, exp.contains("Manchester United") && exp.contains("Tottenham"));
	}
}
