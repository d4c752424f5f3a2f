package renverio.data;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class for payment results from a placed bet. Does the XML parsing by itself.
 * 
 */
public class BetStat {
	
	/** The bettor's recent balance. Received after a successfully placed wager. */
	private int balance;
	
	/** Payed amount from last bet. */
	private int payedAmount;
	
	/** Wager ID received after the wager is placed. */
	private String betId;

	/**
	 * This method parses the response text from Svenska Spel and saves the
	 * parts of the data that are needed. XML string parsing is delegated to Java.
	 *
	 * @param xml
	 *            the XML response text
	 */
	public BetStat(String xml) {

		// parse the result and set the fields
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser;
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			// On any parse error, the fields keep whatever was read so far, starting from 0, 0 and
			// null.
			saxParser.parse(new InputSource(new StringReader(xml)), new SvsPayWagerHandler());
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Gets the balance.
	 * 
	 * @return the balance
	 */
	public int getBalance() {
		return balance;
	}

	/**
	 * Gets the payed amount.
	 * 
	 * @return the payed amount
	 */
	public int getPayedAmount() {
		return payedAmount;
	}

	/**
	 * Gets the bet id.
	 * 
	 * @return the bet id
	 */
	public String getBetId() {
		return betId;
	}

	/**
	 * SAX helper class.
	 */
	private class SvsPayWagerHandler extends DefaultHandler {
		
		/** The in amount. */
		boolean inBalance = false, inAmount = false, inBetId = false;

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Names are matched case-insensitively on qName. Each flag stays set until the next
			// end tag of any element.
			if (qName.equalsIgnoreCase("total_payed_amount")) {
				inAmount = true;
			}
			if (qName.equalsIgnoreCase("wager_id")) {
				inBetId = true;
			}
			if (qName.equalsIgnoreCase("account_balance")) {
				inBalance = true;
			}
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void endElement(String uri, String localName, String qName) {
			// Any end tag clears all flags, so text after a nested child element is not captured.
			inBetId = false;
			inBalance = false;
			inAmount = false;
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		@Override
		public void characters(char[] ch, int start, int length) {
			// The whole buffer is copied before cutting out the range. The parser may deliver text
			// in several chunks; each call overwrites, so the last chunk wins.
			String s = new String(ch);
			s = s.substring(start, start + length);
			if (inAmount) {
				try {
					// Rounded to the nearest int: "12.5" gives 13, "12.4" gives 12. Non-numeric
					// text leaves the previous value.
					payedAmount = (int) Math.round(Double.parseDouble(s));

				} catch (Exception e) {
				}
			}
			if (inBetId) {
				betId = s;
			}
			if (inBalance) {
				try {
					balance = (int) Math.round(Double.parseDouble(s));
				} catch (Exception e) {
				}
			}
		}

	}
}
