package renverio.data;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements XML data structures from TotoPot
 * 
 * 
 */
public class TotoPotXML {
	private double[][] betStats;
	private int nrRows=0;
	private double rowPrice;

	/**
	 * The coupon id is appended as is.
	 */
	private final static String BASE_URL="http://www.totopot.com/GetTicketDiffInfo.aspx?CouponID=";


	/**
	 * Fetch and create object with betting stats for coupon
	 * 
	 * @param c Coupon
	 */
	public TotoPotXML(Coupon c) {
		rowPrice=c.getRowPrice();
		betStats=new double[c.getNumGames()][3];
		// Get info from their server
		try {
			URL url=new URL(BASE_URL+c.getId());
			URLConnection conn=url.openConnection();
			DataInputStream in = new DataInputStream(conn.getInputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF8"));
			String line, msg="";
			boolean xmlstarted=false;
			while ((line=reader.readLine())!=null) {
				// Everything before the line starting with the XML declaration is discarded. Lines
				// are joined without newlines.
				if (line.startsWith("<?xml"))
					xmlstarted=true;
				if (xmlstarted)
					msg+=line;					
			}
			
			// Parse...
			SAXParserFactory spf=SAXParserFactory.newInstance();
			// Do not resolve external entities in the server reply
			spf.setFeature("http://xml.org/sax/features/external-general-entities",false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			SAXParser sp=spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(msg)),new TotoPotCBHandler());
		} catch (MalformedURLException e) {
			betStats=null;
		} catch (IOException e) {
			betStats=null;
		} catch (ParserConfigurationException e) {
			betStats=null;
		} catch (SAXException e) {
			betStats=null;
		}		
	}


	/**
	 * This inner class writes straight into the enclosing object's fields.
	 */
	private class TotoPotCBHandler extends DefaultHandler {
		public TotoPotCBHandler() {
			super();
		}

		public void startElement(
				String uri,
				String localName,
				String qName,
				Attributes attributes
			)
			throws SAXException {
			if (qName.equalsIgnoreCase("L")) {
				String sid=attributes.getValue("id");
				String spct1=attributes.getValue("cl1c");
				String spctX=attributes.getValue("cl2c");
				String spct2=attributes.getValue("cl3c");
				
				try {
					// Ids are 1-based. An unparseable or out-of-range id skips that row, leaving
					// zeros.
					int id=Integer.parseInt(sid)-1;
					betStats[id][0]=Double.parseDouble(spct1);
					betStats[id][1]=Double.parseDouble(spctX);
					betStats[id][2]=Double.parseDouble(spct2);
				}
				catch (Exception e) { }
			}
			if (qName.equalsIgnoreCase("T")) {
				String sjackp=attributes.getValue("jp");
				String srp=attributes.getValue("pr");
				try {
					// Truncated, e.g. jp 2500 and pr 0.5 give 5000. If pr is 0 the quotient is
					// infinite and the cast gives Integer.MAX_VALUE. If jp is also 0 the cast
					// gives 0.
					nrRows=(int)(Double.parseDouble(sjackp)/Double.parseDouble(srp)); // Jackpot divided by row price
					// A row price from the reply replaces the coupon's own price.
					rowPrice=Double.parseDouble(srp);
				}
				catch (Exception e) { }
			}
		}		
	}




	/**
	 * Get betting statistics (in %)
	 * 
	 * @return array of length nrGames x 3 (0=1, 1=X, 2=2), null if the server could not be read
	 */
	public double[][] getBetStats() {
		return betStats;
	}

	/**
	 * 
	 * Get number of row assumed to be needed to get a correct coupon
	 * 
	 * @return number of rows
	 */
	public int getNrRows() {
		return nrRows;
	}

	/**
	 * Row price as determined by the bookie
	 * @return row price
	 */
	public double getRowPrice() {
		return rowPrice;
	}

}
