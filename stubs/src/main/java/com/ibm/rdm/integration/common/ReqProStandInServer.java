// Stand-in for the RequisitePro web server (outside product) that the ReqPro integration talks to: a small HTTP
// server on 127.0.0.1 keeping, in a folder (-Dreqpro.standin.dir, default ./reqpro-standin), its users, requirement
// types and per-project requirements (name, text, tag, field and list attribute values, version label, DATETIME).
// It answers the project timestamp, the requirement types, the requirement query the integration builds
// (ReqType.Prefix(X) X.Criteria("DATETIME" >= "...")), and PUT/DELETE of one requirement; basic authentication.
//   serve PORT | user NAME PASSWORD | type PREFIX NAME | req PROJECT KEY NAME TEXT TAG [FV:label=text|LV:label=text]... | show PROJECT KEY
package com.ibm.rdm.integration.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.ibm.rdm.repository.client.RepositoryClient;

public class ReqProStandInServer {
	static final String BASE = "/reqpro/plugin/project/";
	/** The requirement queries received, decoded, in order. */
	public static final java.util.List<String> queries = new java.util.concurrent.CopyOnWriteArrayList<String>();
	static final Pattern QUERY = Pattern.compile("ReqType\\.Prefix\\((\\w+)\\) \\w+\\.Criteria\\(\"DATETIME\" >= \"([^\"]*)\"\\)");

	static File dir() { File d = new File(System.getProperty("reqpro.standin.dir", "reqpro-standin")); d.mkdirs(); return d; }
	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static synchronized Properties load(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile()) try (InputStream in = new FileInputStream(f)) { p.load(in); }
		return p;
	}

	static synchronized void store(File f, Properties p) throws IOException {
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) { p.store(out, null); }
	}

	static File req(String project, String key) { return new File(dir(), "projects/" + project + "/" + key + ".properties"); }

	public static HttpServer serve(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE, ReqProStandInServer::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			String auth = x.getRequestHeaders().getFirst("Authorization");
			String[] up = auth == null ? new String[0] : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			if (up.length < 2 || !up[1].equals(load(new File(dir(), "users.properties")).getProperty(up[0]))) { reply(x, 401, ""); return; }
			String[] parts = x.getRequestURI().getRawPath().substring(BASE.length()).split("/");
			String project = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
			String query = x.getRequestURI().getRawQuery();
			String method = x.getRequestMethod();
			System.out.println("[reqpro] " + method + " " + x.getRequestURI());
			if (parts.length == 1 && "timestamp=true".equals(query)) reply(x, 200, now());
			else if (parts.length == 2 && parts[1].equals("requirementtype")) {
				StringBuilder sb = new StringBuilder("<ReqTypes>");
				Properties types = load(new File(dir(), "types.properties"));
				for (String prefix : new TreeSet<String>(types.stringPropertyNames())) sb.append("<ReqType Prefix=\"").append(prefix).append("\" Name=\"").append(RepositoryClient.xml(types.getProperty(prefix))).append("\"/>");
				reply(x, 200, sb.append("</ReqTypes>").toString());
			} else if (parts.length == 2 && parts[1].equals("requirement") && query != null && query.startsWith("query=")) {
				String decoded = URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8);
				queries.add(decoded);
				Matcher m = QUERY.matcher(decoded);
				if (!m.matches()) { reply(x, 400, "bad query"); return; }
				StringBuilder sb = new StringBuilder("<Requirements>");
				String[] keys = new File(dir(), "projects/" + project).list();
				if (keys != null) {
					Arrays.sort(keys);
					for (String k : keys) {
						Properties r = load(new File(dir(), "projects/" + project + "/" + k));
						if (k.startsWith(m.group(1)) && r.getProperty("DATETIME").compareTo(m.group(2)) >= 0) sb.append(xml(k.substring(0, k.length() - 11), r));
					}
				}
				reply(x, 200, sb.append("</Requirements>").toString());
			} else if (parts.length == 3 && parts[1].equals("requirement")) {
				File f = req(project, parts[2]);
				if (!f.isFile()) { reply(x, 404, "no requirement " + parts[2]); return; }
				if (method.equals("DELETE")) {
					f.delete();
					reply(x, 200, "");
				} else if (method.equals("PUT")) {
					Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(x.getRequestBody()).getDocumentElement();
					Properties r = load(f);
					r.setProperty("FullName", e.getAttribute("FullName"));
					r.setProperty("FullText", e.getAttribute("FullText"));
					r.setProperty("VersionLabel", e.getAttribute("VersionLabel"));
					NodeList fvs = e.getElementsByTagName("FV");
					for (int i = 0; i < fvs.getLength(); i++) r.setProperty("FV." + ((Element) fvs.item(i)).getAttribute("FLbl"), ((Element) fvs.item(i)).getAttribute("FTxt"));
					r.setProperty("DATETIME", now());
					store(f, r);
					reply(x, 200, xml(parts[2], r));
				} else reply(x, 200, xml(parts[2], load(f)));
			} else reply(x, 404, "");
		} catch (Exception e) {
			reply(x, 500, e.toString());
		}
	}

	static String xml(String key, Properties r) {
		StringBuilder sb = new StringBuilder("<Requirement Key=\"").append(key).append('"');
		for (String a : new String[] {"FullName", "FullText", "Tag", "VersionLabel"}) sb.append(' ').append(a).append("=\"").append(RepositoryClient.xml(r.getProperty(a, ""))).append('"');
		sb.append("><FVs>");
		for (String k : new TreeSet<String>(r.stringPropertyNames())) if (k.startsWith("FV.")) sb.append("<FV FLbl=\"").append(RepositoryClient.xml(k.substring(3))).append("\" FTxt=\"").append(RepositoryClient.xml(r.getProperty(k))).append("\"/>");
		sb.append("</FVs><LVs>");
		for (String k : new TreeSet<String>(r.stringPropertyNames())) if (k.startsWith("LV.")) sb.append("<LV LLbl=\"").append(RepositoryClient.xml(k.substring(3))).append("\" LITxt=\"").append(RepositoryClient.xml(r.getProperty(k))).append("\"/>");
		return sb.append("</LVs></Requirement>").toString();
	}

	static void reply(HttpExchange x, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) try (OutputStream out = x.getResponseBody()) { out.write(b); }
		x.close();
	}

	public static void main(String[] a) throws Exception {
		switch (a[0]) {
		case "serve": serve(Integer.parseInt(a[1])); System.out.println("ReqPro stand-in on http://127.0.0.1:" + a[1] + "/reqpro/plugin"); break;
		case "user": { File f = new File(dir(), "users.properties"); Properties p = load(f); p.setProperty(a[1], a[2]); store(f, p); break; }
		case "type": { File f = new File(dir(), "types.properties"); Properties p = load(f); p.setProperty(a[1], a[2]); store(f, p); break; }
		case "req": {
			File f = req(a[1], a[2]);
			Properties p = load(f);
			p.setProperty("FullName", a[3]);
			p.setProperty("FullText", a[4]);
			p.setProperty("Tag", a[5]);
			p.setProperty("VersionLabel", "ReqPro");
			for (int i = 6; i < a.length; i++) p.setProperty(a[i].substring(0, 2) + "." + a[i].substring(3, a[i].indexOf('=')), a[i].substring(a[i].indexOf('=') + 1));
			p.setProperty("DATETIME", now());
			store(f, p);
			break;
		}
		case "show": { File f = req(a[1], a[2]); System.out.println(f.isFile() ? xml(a[2], load(f)) : "no requirement " + a[2]); break; }
		default: throw new IllegalArgumentException(a[0]);
		}
	}
}
