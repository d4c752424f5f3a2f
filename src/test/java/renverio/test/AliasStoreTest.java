package renverio.test;

import java.io.File;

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
		System.out.println("'" + xxx + "'.contains('" + yyy + "'): " + xxx.contains(yyy) + "  (" + xxx.equals(yyy) + ")");
		System.out.println("'" + yyy + "'.contains('" + xxx + "'): " + yyy.contains(xxx) + "  (" + yyy.equals(xxx) + ")");
		System.out.println("'" + xxx + "'.contains('" + xxx2 + "'): " + xxx.contains(xxx2) + "  (" + xxx.equals(xxx2) + ")");
		
		
		String team1 = "Aalborg";
		String team1exp = store.aliasExpand(team1, " ");
		
		assertTrue(team1exp.contains("AaB"));
		
		team1 = "AaB";
		team1exp = store.aliasExpand(team1, " ");
		
		assertTrue(team1exp.contains("Aalborg"));
	}
}
