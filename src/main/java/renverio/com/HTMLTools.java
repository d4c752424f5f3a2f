/*
 * Static HTTP helpers built on one shared Apache client with a pooling connection manager. GET
 * requests decode the page in a given charset, UTF8 by default. POST requests send an XML body as
 * text/xml to host plus path and decode the reply as ISO-8859-1, and two wrappers fix the path and
 * host for XML and SOAP calls. Each request reads the whole body into one string with line breaks
 * dropped, and on a protocol or I/O error it prints the trace and returns an empty string.
 */
package renverio.com;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

public final class HTMLTools {

	/**
	 * One client serves every call; the pooling manager lets concurrent callers share it.
	 */
	private static DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
	
	// Svenskaspel.se
	private static String svsXmlPath  = "/isapi/mhandler.dll";
	private static String svsSoapPath = "/Community/SyndicateGamesService.asmx";
	/**
	 * rpcXML joins host and path with no separator, so paths must begin with "/" and hosts must
	 * not end with one.
	 */
	private static String svsXmlHost  = "https://svenskaspel.se";
	private static String svsSoapHost = "https://svenskaspel.se";
	
	/**
	 * The private constructor prevents instances; every member is static.
	 */
	private HTMLTools()
	{
		// Locked class
	}
	
	public static String getWebResource(String url)
	{
		return getWebResource(url, "UTF8");
	}
	
	public static String getWebResource(String url, String enc)
	{
		HttpGet httpGet = new HttpGet(url);
		String page = "";

		try {
			HttpResponse response = httpClient.execute(httpGet);
		    HttpEntity entity = response.getEntity();
			page = downloadPage(entity.getContent(), enc);
			// Fully reads the entity so its connection is released back to the pool.
			EntityUtils.consume(entity);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Stays "" when execute or reading throws, because page is assigned only after a complete
		// read.
		return page;
	}
	
	public static String svsRpcXML(String xmlMsg)
	{
		// For svenskaspel.se XML messages
		return rpcXML(xmlMsg, svsXmlPath, svsXmlHost);
	}
	
	public static String svsRpcSOAP(String soapMsg)
	{
		// For svenskaspel.se SOAP messages
		return rpcXML(soapMsg, svsSoapPath, svsSoapHost);
	}
	
	public static String rpcXML(String xml, String path, String hostname)
	{
		String xmlReply = "";
		
		HttpPost httpPost = new HttpPost(hostname+path);
		try {
			// getBytes uses the platform default charset; the declared length is the byte count,
			// so non-ASCII text is measured in bytes, not characters.
			InputStreamEntity reqEntity = new InputStreamEntity(new ByteArrayInputStream(xml.getBytes()), xml.getBytes().length);
			reqEntity.setContentType("text/xml");
			httpPost.setEntity(reqEntity);
		    HttpResponse response = httpClient.execute(httpPost);
		    HttpEntity entity = response.getEntity();
			// The reply is decoded as ISO-8859-1 whatever charset the response declares.
			xmlReply = downloadPage(entity.getContent(), "ISO-8859-1");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return xmlReply;
	}
	
	/**
	 * readLine strips line terminators, so a body "a\nb" comes back as "ab".
	 */
	private static String downloadPage(InputStream input, String enc) throws IOException
	{
		DataInputStream dataIn = new DataInputStream(input);
		BufferedReader reader = new BufferedReader(new InputStreamReader(dataIn, enc));
		StringBuffer buf = new StringBuffer();
		String tmp = "";
		while((tmp = reader.readLine()) != null)
		{
			buf.append(tmp);
		}
		return buf.toString();
	}
	

	/**
	 * Writes the status line and every response header to stdout between dashed separators.
	 */
	private static void printHeader(HttpResponse response)
	{
		System.out.println("------------------\nHeaders for response:");
		System.out.println("  "+response.getStatusLine());

		for (Header h : response.getAllHeaders())
		{
			System.out.println("  "+h.getName()+" : "+h.getValue());
		}
		System.out.println("------------------");
	}
	
	/**
	 * Writes the request line and every header set on the post to stdout.
	 */
	private static void printPostHeader(HttpPost post)
	{
		System.out.println("------------------\nHeaders for post:");
		System.out.println("Req: "+post.getRequestLine());
		for (Header h : post.getAllHeaders())
		{
			System.out.println("  "+h.getName()+" : "+h.getValue());
		}
		System.out.println("------------------");
	}

}
