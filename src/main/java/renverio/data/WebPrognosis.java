/*
 * Fetches a live prognosis for one coupon off the event thread by wrapping it in a CouponScore.
 */
package renverio.data;

import java.util.Vector;

import javax.swing.SwingWorker;

import renverio.util.Pair;

public class WebPrognosis extends SwingWorker<Pair<Vector<PoolValueItem>, int[]>, Void>
{
	private Coupon c;
	private int[] prog;

	public WebPrognosis(Coupon c)
	{
		this.c = c;
	}

	@Override
	protected Pair<Vector<PoolValueItem>, int[]> doInBackground() throws Exception
	{
		return SvSXML.getLivePrognosis(new CouponScore(c));
	}
}
