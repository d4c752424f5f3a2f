/*
 * Checks RowWrapper.signFor with a packed row value, a one-based position and a position count,
 * for coupons of one and three positions.
 */
package renverio.test;

import junit.framework.TestCase;

import renverio.data.RowWrapper;

public class RowWrapperTest
	extends
		TestCase
{

	
	public void testCouponsWith1 ()
	{
		assertEquals(0, RowWrapper.signFor(0x0L, 1, 1));
		assertEquals(1, RowWrapper.signFor(0x1L, 1, 1));
		assertEquals(2, RowWrapper.signFor(0x2L, 1, 1));
	}
	
	public void testCouponsWith3()
	{
		// With three positions, a value of zero gives sign 0 at every position.
		assertEquals(0, RowWrapper.signFor(0x0L,  1, 3));
		assertEquals(0, RowWrapper.signFor(0x0L,  2, 3));
		assertEquals(0, RowWrapper.signFor(0x0L,  3, 3));
		assertEquals(2, RowWrapper.signFor(0x19L, 1, 3));
		assertEquals(2, RowWrapper.signFor(0x19L, 2, 3));
		assertEquals(1, RowWrapper.signFor(0x19L, 3, 3));
		assertEquals(2, RowWrapper.signFor(0x1aL, 1, 3));
		assertEquals(2, RowWrapper.signFor(0x1aL, 2, 3));
		assertEquals(2, RowWrapper.signFor(0x1aL, 3, 3));
	}
}
