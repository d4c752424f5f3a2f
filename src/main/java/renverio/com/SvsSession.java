/*
 * Keeps one logged-in session with the betting site and builds the requests that act on it. login
 * must run first: it creates the HTTP client and posts the credentials. It then copies three
 * session cookie values into cid, uid and handle, which the SOAP and XML requests embed in their
 * headers. getUserInfo and submitEgnaRader reuse the client so its cookie store carries the
 * session, while the syndicate and bet methods send their built messages through HTMLTools. Each
 * request through the client overwrites the shared response and entity fields, so a later call
 * replaces what an earlier one left there.
 */
package renverio.com;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JTextArea;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import renverio.data.BetStat;
import renverio.data.Coupon;
import renverio.data.JSONData;
import renverio.data.SyndicateInfo;
import renverio.savefile.BombenSaveFile;
import renverio.savefile.RegularSaveFile;
import renverio.savefile.SaveFile;

public class SvsSession {

	private static String loginPage = "https://svenskaspel.se/?pageid=/svenskaspel/startsida";
	private static String userInfo = "https://svenskaspel.se/Kinder/UserSession/UserSession.svc/JSON/Customer/Session/V1";

	private String user;
	private String pwd;

	/**
	 * Session values taken from the SVSCID, SVSUID and SVSHANDLE cookies at login; they stay null
	 * until a login finds them.
	 */
	private String cid;
	private String uid;
	private String handle;

	private String alias;
	/**
	 * Stays 0 until parseUserInfo reads a whole-number balance; a value that isn't one keeps the
	 * previous balance.
	 */
	private int balance;

	/**
	 * Becomes true only when all three session values are present, and nothing in this class sets
	 * it back to false.
	 */
	private boolean loggedIn;

	private Vector<SyndicateInfo> syndicates;

	private DefaultHttpClient httpClient;
	private HttpResponse response;
	/**
	 * Shared by login, getUserInfo and submitEgnaRader, so these hold only the last exchange made
	 * by whichever ran most recently.
	 */
	private HttpEntity entity;

	public SvsSession(String user, String pwd) {
		this.user = user;
		this.pwd = pwd;
		httpClient = null;
		handle = null;
		uid = null;
		cid = null;
		syndicates = null;
		loggedIn = false;
	}

	public boolean login() {
		// The client is created once and kept, so a second login reuses it and its cookie store,
		// and later requests carry the same session cookies.
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("svsusername", user);
		params.put("svspincode", pwd);
		List<NameValuePair> postArgs = createNVP(params);
		HttpPost httpPost = new HttpPost(loginPage);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(postArgs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		response = null;
		try {
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		entity = response.getEntity();
		// The session is identified by these three cookies
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		// The scan covers every cookie in the store, so a value from an earlier login is kept if
		// this response didn't replace it.
		for (Cookie c : cookies) {
			if (c.getName().equals("SVSCID"))
				cid = c.getValue();
			if (c.getName().equals("SVSUID"))
				uid = c.getValue();
			if (c.getName().equals("SVSHANDLE"))
				handle = c.getValue();
		}
		if (entity != null) {
			try {
				// Consuming the body releases the connection for the next request; a failure here
				// is ignored and doesn't change the result.
				EntityUtils.consume(entity);
			} catch (IOException e) {
			}
		}
		if (cid != null && uid != null && handle != null) {
			loggedIn = true;
		}

		return loggedIn;
	}

	/**
	 * httpClient exists only after login, so this must follow it. The whole body is read into one
	 * string and handed to parseUserInfo, which sets alias and balance.
	 */
	public void getUserInfo() {
		HttpGet httpGet = new HttpGet(userInfo);

		try {
			response = httpClient.execute(httpGet);
			entity = response.getEntity();
			String page = downloadPage(entity.getContent());
			parseUserInfo(page);
			EntityUtils.consume(entity);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void getSyndicateInfo() {
		// The header carries the three session values and memberID repeats uid; the parsed reply
		// replaces syndicates, which getSyndicates returns and which is null until this runs.
		String soapMsg = new StringBuilder()
		.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">")
		.append("<soapenv:Header>")
		.append("<Session xmlns=\"http://svenskaspel.se/community\">")
		.append("<UserID>").append(uid).append("</UserID>")
		.append("<CustomerID>").append(cid).append("</CustomerID>")
		.append("<Handle>").append(handle).append("</Handle>")
		.append("<Invoker>SyndicateGamesPages</Invoker>")
		.append("</Session>")
		.append("</soapenv:Header>")
		.append("<soapenv:Body>")
		.append("<GetSyndicateList xmlns=\"http://svenskaspel.se/community\">")
		.append("<memberID>").append(uid).append("</memberID>")
		.append("<state>notused</state>")
		.append("</GetSyndicateList>")
		.append("</soapenv:Body>")
		.append("</soapenv:Envelope>").toString();
		
		String xml = HTMLTools.svsRpcSOAP(soapMsg);
		syndicates = SyndicateInfo.parseXML(xml);
	}
	
	public boolean putSyndicateMessage(String synId, String msg) {
		// Only the message body passes through xmlEscape, while the title is fixed text.
		String soapMsg = new StringBuilder()
			.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">")
			.append("<soapenv:Header>")
			.append("<Session xmlns=\"http://svenskaspel.se/community\">")
			.append("<UserID>").append(uid).append("</UserID>")
			.append("<CustomerID>").append(cid).append("</CustomerID>")
			.append("<Handle>").append(handle).append("</Handle>")
			.append("<Invoker>SyndicateGamesPages</Invoker>")
			.append("</Session>")
			.append("</soapenv:Header>")
			.append("<soapenv:Body>")
			.append("<AddPost xmlns=\"http://svenskaspel.se/community\">")
			.append("<syndicateID>").append(synId).append("</syndicateID>")
			.append("<title>FooBar</title>")
			.append("<body>").append(xmlEscape(msg)).append("</body>")
			.append("</AddPost>")
			.append("</soapenv:Body>")
			.append("</soapenv:Envelope>").toString();
	
		// The reply is not read, so the method returns true whenever no exception escapes.
		HTMLTools.svsRpcSOAP(soapMsg);
		
		// TODO verify success
		return true;
	}

	private void parseUserInfo(String json) {
		// Nothing changes unless the top-level term is a dict, and that dict is expected to hold
		// an alias key. A balance of "150" sets 150, while "150.00" throws NumberFormatException
		// and keeps the old balance.
		JSONData jsonTerm = JSONData.parseTerm(json);
		if (!(jsonTerm.isDict()))
			return;
		TreeMap<String, JSONData> map = jsonTerm.getDict();

		alias = map.get("alias").getData();
		try {
			balance = Integer.parseInt(map.get("balance").getData());
		} catch (NumberFormatException e) {
		}
	}
	
    public BetStat playRows(int[][] rows, int multiply, String name, int pid, int round, String syndicate) {
        // Stake is multiply times the number of rows; for example 3 rows at multiply 2 give a
        // bet_amount of 6.
        int amount = multiply * rows.length;
    	// Returns null before any request is built when login hasn't succeeded.
    	if (!loggedIn)
            return null;
            
        String xml = "<svsxml channel=\"INTERNET\" uid=\"" + uid
                    + "\" cid=\"" + cid + "\" handle=\"" + handle
                    + "\" campaign=\"0\" rid=\"\" sid=\"\">"
                    + "<pay_wager ver=\"1.0\">"
                    + "<wager bagtype=\"0\" batch_wager=\"0\" prolong=\"0\"";
                    
        // syn_id is added only for a non-null syndicate; otherwise the wager is placed for the
        // user alone.
        if (syndicate != null) 
        	xml += " syn_id=\"" + syndicate + "\"";
        
        xml += ">"
                    + "<bet product_name=\"" + xmlEscape(name) + "\" product_id=\"" + pid + "\" "
                    + "draw=\"" + round + "\" num_draws=\"1\" bet_amount=\""
                    + amount + "\" checksum=\"\">"
                    + "<bet_detail num_boards=\"" + rows.length + "\" "
                    + "rowprice_multiplicator=\"" + multiply + "\">";
        // One board per row, in the order given; num_boards above must equal the number of boards
        // appended here.
        for (int[] row : rows) {
            xml += makeXMLRow(row);
        }
        xml += "</bet_detail>" + "</bet>" + "</wager>" + "</pay_wager>"
                    + "</svsxml>";

        String resp = HTMLTools.svsRpcXML(xml);
        // The raw reply text is handed to BetStat to interpret.
        return new BetStat(resp);
        }

	// Escapes text put into the XML of a request
	private static String xmlEscape(String s) {
		// & must be replaced first, or the & in the entities added afterwards would be escaped a
		// second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The pairs come out in the HashMap's iteration order, which is unspecified.
	 */
	private static List<NameValuePair> createNVP(HashMap<String, String> params) {
		List<NameValuePair> list = new Vector<NameValuePair>();
		for (String key : params.keySet()) {
			list.add(new BasicNameValuePair(key, params.get(key)));
		}
		return list;
	}

	/**
	 * Emits one sel per entry; for example {0, 1, 2} gives the signs 1, X and 2 in that order.
	 */
	private static String makeXMLRow(int[] row) {
		String s = "<board system=\"0\" board_quickpick=\"0\"><row>";
		for (int x : row) {
			s += "<sel>" + int2sign(x) + "</sel>";
		}
		s += "</row></board>";
		return s;
	}

	// Maps outcome index 0/1/other to the signs 1/X/2
	private static String int2sign(int x) {
		if (x == 0)
			return "1";
		else if (x == 1)
			return "X";
		else
			return "2";
	}

	/**
	 * Lines are joined without their line breaks, and the bytes are decoded with the platform's
	 * default charset.
	 */
	private static String downloadPage(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuffer buf = new StringBuffer();
		String tmp = "";
		while ((tmp = reader.readLine()) != null)
			buf.append(tmp);
		return buf.toString();
	}

	public String getAlias() {
		return alias;
	}

	public int getBalance() {
		return balance;
	}

	public Vector<SyndicateInfo> getSyndicates() {
		return syndicates;
	}

	
	/**
	 * Runs a fixed chain: it opens the upload page, posts the saved rows as a multipart file and
	 * reads s and rid from the redirect. It then opens that step, posts the confirm form with the
	 * syndicate and follows the final redirect. It returns false if the rows file can't be
	 * written, if s or rid is missing, or on any HTTP or IO error. Otherwise it returns true
	 * without checking the last page. Progress lines are appended to jta.
	 */
	public boolean submitEgnaRader(SaveFile savF, String syn, JTextArea jta) {
		HttpGet httpGet = new HttpGet("https://svenskaspel.se/?pageid=/sport/stryktipset/egnarader");
		HttpPost httpPost = new HttpPost("https://svenskaspel.se/egnarader/egnarader.asp");
		try {
			// Opening the page first lets the client collect that page's cookies before the
			// upload.
			response = httpClient.execute(httpGet);
			entity = response.getEntity();
			EntityUtils.consume(entity);
			
			MultipartEntity reqEntity = new MultipartEntity();
			
			File tmpRws = null;
			// Bomben coupons use the Bomben row writer; any other type is cast to RegularSaveFile,
			// which throws ClassCastException if savF is not one.
			if (savF.getCoupon().getType() == Coupon.BOMBEN_ID) {
				tmpRws = BombenSaveFile.writeTmpRows((BombenSaveFile)savF);
			} else {
				tmpRws = RegularSaveFile.writeTmpRows((RegularSaveFile)savF);
			}
			if (tmpRws == null)
				return false;
			FileBody rwsBody = new FileBody(tmpRws, "application/octet-stream");
			reqEntity.addPart("thefile", rwsBody);
			reqEntity.addPart("act", new StringBody("upload"));
			reqEntity.addPart("theSource", new StringBody(""));
			reqEntity.addPart("os", new StringBody(""));
			reqEntity.addPart("theData", new StringBody(""));
			reqEntity.addPart("pageID", new StringBody("167"));
			reqEntity.addPart("menuID", new StringBody(""));
			reqEntity.addPart("childID", new StringBody(""));
			reqEntity.addPart("act", new StringBody(""));
			
			httpPost.setEntity(reqEntity);
			response = httpClient.execute(httpPost);
			EntityUtils.consume(response.getEntity());
			
			// Strip the multipart header text leaked into the redirect location
			String loc = getLocation(response);
			String garbage = "Content-Type:\\%20text/plain;\\%20charset=US-ASCIIContent-Transfer-Encoding:\\%208bit";
			loc = loc.replaceAll(garbage, "");
			// replaceAll takes a regex, so the ? is escaped; a Location of "/?s=2&rid=55" becomes
			// "s=2&rid=55" for mkKVMap.
			loc = loc.replaceAll("/\\?", "");
			
			HashMap<String, String> params = mkKVMap(loc);
			jta.setText(jta.getText() + "\nLOC: " + loc);
			if (!params.containsKey("s") || !params.containsKey("rid"))
			{
				return false;
			}
			
			String url = 
			"https://svenskaspel.se/?pageid=167&parentid=&s=" + 
			params.get("s") +"&rid=" + 
			params.get("rid");
			jta.setText(jta.getText() + "\nURL: " + url);
			httpGet = new HttpGet(url);
			response = httpClient.execute(httpGet);
			EntityUtils.consume(response.getEntity());
			
			url = "https://svenskaspel.se/?pageid=167&menuid=&parentid=&s=3&rid=" + params.get("rid");
			// A syn of "0" means no syndicate, so the syndicateId query parameter is left off, yet
			// syndicateID=0 is still sent in the form body.
			if (!syn.equals("0"))
				url += "&syndicateId=" + syn;
			jta.setText(jta.getText() + "\nURL: " + url);
			httpPost = new HttpPost(url);
			String data = 	"syndicateID=" + syn +
							"&s=" + "3" + 
							"&parentid=" + 
							"&pageid=" + params.get("pageid") +
							"&rid=" + params.get("rid");
			jta.setText(jta.getText() + "\nDATA: " + data);
			// The form body is assembled by hand without URL encoding, and getBytes uses the
			// platform's default charset.
			InputStreamEntity dataEntity = new InputStreamEntity(new ByteArrayInputStream(data.getBytes()), data.getBytes().length);
			dataEntity.setContentType("application/x-www-form-urlencoded");
			httpPost.setEntity(dataEntity);
			response = httpClient.execute(httpPost);
			EntityUtils.consume(response.getEntity());
			
			// The confirm reply is expected to redirect; its single Location header is the page
			// fetched last.
			url = getLocation(response);
			jta.setText(jta.getText() + "\nURL: " + url);
			httpGet = new HttpGet(url);
			response = httpClient.execute(httpGet);
			EntityUtils.consume(response.getEntity());
		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	private static HashMap<String,String> mkKVMap(String getUrl)
	{
		HashMap<String,String> res = new HashMap<String,String>();
		// Pairs without exactly one = are dropped, and a repeated key keeps its last value. For
		// example "s=2&rid=55&x" gives s=2 and rid=55. "a=" also splits into one part, since split
		// drops trailing empty strings.
		for (String kv : getUrl.split("\\&"))
		{
			String[] tmp = kv.split("\\=");
			if (tmp.length == 2)
				res.put(tmp[0], tmp[1]);
		}
		return res;
	}
	
	// Returns the single Location header, or "" if there is none or more than one
	private static String getLocation(HttpResponse response)
	{
		Header[] hs = response.getHeaders("Location");
		if (hs.length == 0 || hs.length>1)
			return "";
		else
			return hs[0].getValue();
	}
	
	@SuppressWarnings("unused")
	private static void printHeader(HttpResponse response)
	{
		System.out.println("------------------\nHeaders for response:");
		System.out.println("  " + response.getStatusLine());
		for (Header h : response.getAllHeaders())
		{
			System.out.println("  " + h.getName() + " : " + h.getValue());
		}
		System.out.println("------------------");
	}
	
	@SuppressWarnings("unused")
	private static void printPostHeader(HttpPost post)
	{
		System.out.println("------------------\nHeaders for post:");
		System.out.println("Req: " + post.getRequestLine());
		for (Header h : post.getAllHeaders())
		{
			System.out.println("  " + h.getName() + " : " + h.getValue());
		}
		System.out.println("------------------");
	}
}
