package renverio.data;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingWorker;

import renverio.com.HTMLTools;
import renverio.util.FileOPs;

/**
 * Fetches the open Svenska Spel rounds (Stryktipset, Europatipset, Topptipset
 * and Bomben) and writes each as a coupon file into the coupon folder.
 */
public class FetchCoupons extends SwingWorker<Void, Void> {
	private static final int[] SVS_PIDS = {1, 2, 70, 71, 30};
	private File couponDir;

	/**
	 * @param couponDir the (writable) folder the coupon files are written to
	 */
	public FetchCoupons(File couponDir) {
		this.couponDir = couponDir;
	}

	@Override
	protected Void doInBackground() throws Exception {
		Pattern roundId = Pattern.compile("round_id=\"(\\d+)\"");
		boolean failed = false;
		// One get_rounds request is sent for each product id.
		for (int pid : SVS_PIDS) {
			String xmlMsg="<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><svsxml channel=\"spelbutik\"><get_rounds ver=\"1.0\"><product_id>"+
					pid+"</product_id></get_rounds></svsxml>";
			String reply = HTMLTools.svsRpcXML(xmlMsg);
			// An empty reply marks the fetch as failed, but the loop goes on. The other products
			// are still saved before the exception is thrown.
			failed |= reply.equals("");
			Matcher m = roundId.matcher(reply);
			// Every round_id in the reply is fetched and written as its own coupon.
			while (m.find())
				saveCoupon(SvSXML.getCoupon(pid, Integer.parseInt(m.group(1))));
		}
		if (failed)
			throw new IOException("Svenska Spel did not answer");
		return null;
	}

	/**
	 * Writes a coupon file: header "Name$dd.MM.yyyy$id$pid.round[.bombNr]", then one line per game.
	 */
	private void saveCoupon(Coupon c) {
		// A coupon without a date or without games is not written.
		if (c.getDate() == null || c.getNumGames() == 0)
			return;
		String id = c.getSVSId()+"."+c.getSVSRound();
		if (c.getType() == Coupon.BOMBEN_ID)
			id += "."+c.getBombenNr();
		// The same id fills both the third and the fourth header field.
		StringBuilder sb = new StringBuilder(c.getName()+"$"+new SimpleDateFormat("dd.MM.yyyy").format(c.getDate())+"$"+id+"$"+id+"\r\n");
		for (Game g : c.getGames())
			sb.append(g.toSaveStr()+"\r\n");
		// The file name comes from the name, date and round, so fetching a round again rewrites
		// its file.
		String fileName = c.getName()+"_"+new SimpleDateFormat("yyyy-MM-dd").format(c.getDate())+"-"+c.getSVSRound();
		FileOPs.writeFile(new File(couponDir, fileName), sb.toString());
	}
}
