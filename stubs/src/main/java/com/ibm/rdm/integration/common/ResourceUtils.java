// Stand-in for the ReqPro integration layer (outside product): HTTP calls to the ReqPro web server (basic authentication) and XPath over its answers.
package com.ibm.rdm.integration.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceUtils {

	/** A server answer: status code and body. */
	public static class Response {
		private final int code;
		private final InputStream in;
		Response(int code, InputStream in) { this.code = code; this.in = in; }
		public int getCode() { return code; }
		public InputStream getInputStream() { return in; }
	}

	static HttpURLConnection open(URL url, String method, String user, String password) throws IOException {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		return c;
	}

	/** GET; a status other than 2xx is an IOException (FileNotFoundException for 404). */
	public static Response get(URL url, String user, String password) throws IOException {
		HttpURLConnection c = open(url, "GET", user, password);
		return new Response(c.getResponseCode(), c.getInputStream());
	}

	public static Response delete(URL url, String user, String password) throws IOException {
		HttpURLConnection c = open(url, "DELETE", user, password);
		return new Response(c.getResponseCode(), null);
	}

	/** PUT of an XML document; a status other than 2xx is an IOException (FileNotFoundException for 404). */
	public static Response put(URL url, String user, String password, byte[] xml) throws IOException {
		HttpURLConnection c = open(url, "PUT", user, password);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/xml");
		c.getOutputStream().write(xml);
		return new Response(c.getResponseCode(), c.getInputStream());
	}

	/** The URL of a project on the ReqPro web server. */
	public static URL buildProjectURL(String server, String project) throws java.net.MalformedURLException {
		return new URL(server + "/project/" + URLEncoder.encode(project, StandardCharsets.UTF_8).replace("+", "%20"));
	}

	public static NodeList findNodes(String xpath, Node node) throws XPathExpressionException {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
	}
}
