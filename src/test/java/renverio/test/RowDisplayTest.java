/*
 * Checks the two number formatters of RowDisplay against fixed expected strings.
 */
package renverio.test;

import junit.framework.TestCase;

import renverio.gui.panel.RowDisplay;

public class RowDisplayTest
	extends
		TestCase
{
	static final double a = 1d;
	static final double b = 11.1d;
	static final double c = 23d;
	static final double d = 954.2398723d;
	
	public RowDisplayTest (String name)
	{
		super(name);
	}
	
	/**
	 * The expected values treat the second argument as the total number of digits, but integer
	 * digits are never dropped. For 954.2398723, width 1 gives "954" and width 5 gives "954.24"
	 * (three integer digits plus two decimals). For 11.1, width 2 gives "11".
	 */
	public void testGivenWidth()
	{
		assertEquals("1.0", RowDisplay.givenWidth(a, 2));
		assertEquals("1", RowDisplay.givenWidth(a, 1));
		assertEquals("1.00", RowDisplay.givenWidth(a, 3));
		assertEquals("11", RowDisplay.givenWidth(b, 2));
		assertEquals("11.1", RowDisplay.givenWidth(b, 3));
		assertEquals("11.10", RowDisplay.givenWidth(b, 4));
		assertEquals("23", RowDisplay.givenWidth(c, 1));
		assertEquals("23", RowDisplay.givenWidth(c, 2));
		assertEquals("23.0", RowDisplay.givenWidth(c, 3));
		
		assertEquals("954", RowDisplay.givenWidth(d, 1));
		assertEquals("954.24", RowDisplay.givenWidth(d, 5));
		assertEquals("954.2399", RowDisplay.givenWidth(d, 7));
		
	}
	
	/**
	 * Here the second argument is the number of decimals, rounded or padded with zeros. For
	 * example, 11.1 with 2 gives "11.10".
	 */
	public void testGivenPrec()
	{
		assertEquals("1", RowDisplay.givenPrec(a, 0));
		assertEquals("1.00", RowDisplay.givenPrec(a, 2));
		assertEquals("11", RowDisplay.givenPrec(b, 0));
		assertEquals("11.1", RowDisplay.givenPrec(b, 1));
		assertEquals("11.10", RowDisplay.givenPrec(b, 2));
		assertEquals("23", RowDisplay.givenPrec(c, 0));
		assertEquals("23.00", RowDisplay.givenPrec(c, 2));
		assertEquals("954", RowDisplay.givenPrec(d, 0));
		assertEquals("954.24", RowDisplay.givenPrec(d, 2));
	}
	
}
