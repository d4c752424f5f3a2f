/*
 * Turns a syndicate list document into SyndicateInfo values that hold a balance, id, name and
 * owner. parseXML runs a SAX handler that raises a flag when an ID, Name, OwnerName or
 * MoneyDeposibleAmount element starts, stores the text read while the flag is set, and clears
 * every flag at each end tag. One SyndicateInfo is appended at each SyndicateDetailsSimple end
 * tag. Values carry over between records, so a record that lacks an element reuses the previous
 * record's value.
 */
package renverio.data;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SyndicateInfo {
	private int balance;
	private String id,name,owner;
	
	
	public SyndicateInfo(int balance, String id, String name, String owner) {
		super();
		this.balance = balance;
		this.id = id;
		this.name = name;
		this.owner = owner;
	}


	/**
	 * Returns the collected list, which may be empty, or null when the parser cannot be set up or
	 * the input fails to read or parse.
	 */
	public static Vector<SyndicateInfo> parseXML(String xml) {
		// Parse...
		SAXParserFactory spf=SAXParserFactory.newInstance();
		SAXParser sp=null;
		
		try {
			// Do not resolve external entities in the input
			spf.setFeature("http://xml.org/sax/features/external-general-entities",false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			sp=spf.newSAXParser();
			SvsSyndicateListHandler handler=new SvsSyndicateListHandler();
			sp.parse(new InputSource(new StringReader(xml)),handler);
			return handler.getList();
		}
		catch (SAXException se) {
			se.printStackTrace();
		}
		catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		catch (IOException ie) {
			ie.printStackTrace();
		}
		
		return null;
	}
	

	public int getBalance() {
		return balance;
	}


	public String getId() {
		return id;
	}

	public String getOwner() {
		return owner;
	}


	public String getName() {
		return name;
	}


	/*********************************************************** Inner class ***************************************/

	private static class SvsSyndicateListHandler extends DefaultHandler {
		private boolean inBalance, inName, inId, inOwner;
		/**
		 * Last values seen; they are not reset after a record is appended.
		 */
		private String id, name,owner;
		private int balance;
		private Vector<SyndicateInfo> list=new Vector<SyndicateInfo>();
		
		public SvsSyndicateListHandler() {
			super();
			inId=false;
			inName=false;
			inBalance=false;
			inOwner=false;
		}

		public Vector<SyndicateInfo> getList() {
			return list;
		}

		public void startElement(
				String uri,
				String localName,
				String qName,
				Attributes attributes
			)
			throws SAXException {
			// Element names are compared ignoring case, so "id" and "ID" both set the flag.
			if (qName.equalsIgnoreCase("MoneyDeposibleAmount"))
				inBalance=true;
			if (qName.equalsIgnoreCase("Name"))
				inName=true;
			if (qName.equalsIgnoreCase("ID"))
				inId=true;
			if (qName.equalsIgnoreCase("OwnerName"))
				inOwner=true;
		}
		
		public void endElement(
				String uri,
				String localName,
				String qName
			) {
			if (qName.equalsIgnoreCase("SyndicateDetailsSimple"))
				list.add(new SyndicateInfo(balance,id,name,owner));
			// Clearing on every end tag means text after a nested element's end tag is not
			// captured.
			inName=false;
			inBalance=false;
			inId=false;
			inOwner=false;
		}
		
		public void characters(char ch[], int start, int length)  {
			String x=new String(ch);
			x=x.substring(start,start+length);
			if (inId)
				id=x;
			if (inName)
				name=x;
			if (inOwner)
				owner=x;
			if (inBalance) {
				try {
					// Strips everything except digits and dots, then rounds; for example "1
					// 234.50" becomes 1234.50 and then 1235. Unparsable text keeps the previous
					// balance.
					balance=(int)Math.round(Double.parseDouble(x.replaceAll("[^0-9\\.]","")));
				}
				catch (Exception e) { }
			}
		}

	}
}
