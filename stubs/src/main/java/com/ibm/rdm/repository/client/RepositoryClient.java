// Stand-in for the repository client's RepositoryClient (outside JRS client library): reads and writes the
// resources of a repository. Here the repository is the stand-in store on this machine (LocalRepositoryStore);
// URLs are mapped to its paths, the user of the registered repository that holds the URL is checked against the
// store's users, and feeds (change events, comment collections) are computed from what the store holds.
package com.ibm.rdm.repository.client;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.httpclient.util.URIUtil;

import com.ibm.rdm.repository.client.authentication.AuthenticationException;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;
import com.ibm.rdm.repository.client.utils.RepositoryList;

public class RepositoryClient {

	public static final RepositoryClient INSTANCE = new RepositoryClient();
	static final String ISO = "yyyy-MM-dd'T'HH:mm:ssZ";

	/** True when the repository's user and password match a user of the store. */
	public boolean authenticate(Repository repository) {
		Properties users = LocalRepositoryStore.users();
		String pw = users.getProperty(repository.getUserId() + ".password");
		return pw != null && pw.equals(repository.getPassword());
	}

	/** The user the call runs as: the user of the registered repository holding the URL, after a password check. */
	String user(URL url) throws IOException {
		if (!LocalRepositoryStore.running())
			throw new java.net.ConnectException("Connection refused: the repository at " + url.getAuthority() + " is not running (no folder " + LocalRepositoryStore.root() + ")");
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(url);
		if (repository == null) return null;
		if (!authenticate(repository)) throw new AuthenticationException("401 Unauthorized: " + repository.getUserId() + " at " + url);
		return repository.getUserId();
	}

	public InputStream read(URL url, Token[] token) throws IOException {
		return read(url, token, false);
	}

	public InputStream read(URL url, Token[] token, boolean noCache) throws IOException {
		user(url);
		String path = url.getPath();
		String query = url.getQuery();
		byte[] content;
		String etag;
		if (path.equals(LocalRepositoryStore.PROJECTS)) {
			StringBuilder sb = new StringBuilder("<service><title>requirements repository</title>");
			for (String team : LocalRepositoryStore.teams()) sb.append("<project>").append(xml(team)).append("</project>");
			content = sb.append("</service>").toString().getBytes(StandardCharsets.UTF_8);
			etag = "\"" + Arrays.hashCode(content) + "\"";
		} else if (path.equals(LocalRepositoryStore.PROJECTS + "/query")) {
			content = changeEventFeed(query).getBytes(StandardCharsets.UTF_8);
			etag = null;
		} else if (path.startsWith(LocalRepositoryStore.CHANGE_EVENTS + "/")) {
			String id = path.substring(LocalRepositoryStore.CHANGE_EVENTS.length() + 1);
			Properties e = LocalRepositoryStore.event(id);
			if (e == null) throw new FileNotFoundException(url.toString());
			content = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + eventEntry(id, e)).getBytes(StandardCharsets.UTF_8);
			etag = "\"" + id + "\"";
		} else if (query != null && query.contains("revision=")) {
			Res r = revision(url);
			if (query.contains("properties")) {
				content = ("<rdf:Description rdf:about=\"" + xml(r.path) + "\">\n"
						+ "  <jrs:owning-team rdf:resource=\"" + url.getProtocol() + "://" + url.getAuthority() + LocalRepositoryStore.TEAMS + "/" + xml(r.get("project")) + "\"/>\n"
						+ "</rdf:Description>\n").getBytes(StandardCharsets.UTF_8);
			} else {
				content = r.body;
			}
			etag = r.get("etag");
		} else if (isCommentsCollection(path)) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n");
			List<Res> comments = children(path);
			for (Res c : comments) {
				sb.append("<entry><id>").append(xml(url.getProtocol() + "://" + url.getAuthority() + c.path)).append("</id>")
					.append("<updated>").append(DateFormatUtil.format(ISO, new Date(c.modified()), Locale.US)).append("</updated>")
					.append("<content>").append(xml(c.get("text"))).append("</content></entry>\n");
			}
			content = sb.append("</feed>").toString().getBytes(StandardCharsets.UTF_8);
			etag = collectionETag(comments);
		} else {
			Res r = LocalRepositoryStore.get(path);
			if ((r == null || r.archived()) && !children(path).isEmpty()) {
				content = new byte[0];
				etag = collectionETag(children(path));
			} else {
				if (r == null || r.archived()) throw new FileNotFoundException("404 Not Found: " + url);
				content = r.body;
				etag = r.get("etag");
			}
		}
		if (token != null && token.length > 0) token[0] = new Token(etag);
		return new ByteArrayInputStream(content);
	}

	public Token head(URL url) throws IOException {
		user(url);
		String path = url.getPath();
		if (isCommentsCollection(path) || (LocalRepositoryStore.get(path) == null && !children(path).isEmpty())) {
			List<Res> comments = children(path);
			if (comments.isEmpty() && LocalRepositoryStore.get(path) == null) throw new FileNotFoundException("404 Not Found: " + url);
			return new Token(collectionETag(comments));
		}
		if (url.getQuery() != null && url.getQuery().contains("revision=")) return new Token(revision(url).get("etag"));
		Res r = LocalRepositoryStore.get(path);
		if (r == null || r.archived()) throw new FileNotFoundException("404 Not Found: " + url);
		return new Token(r.get("etag"));
	}

	public void create(URL url, String mimeType, InputStream content, boolean noCache) throws IOException {
		LocalRepositoryStore.put(url.getPath(), mimeType, content.readAllBytes(), projectOf(url.getPath()), user(url));
	}

	/** Replaces the content; a token whose ETag is no longer the resource's fails with a concurrent modification. */
	public void update(URL url, String mimeType, InputStream content, Token token, boolean noCache) throws IOException {
		String user = user(url);
		if (token != null) {
			Res r = LocalRepositoryStore.get(url.getPath());
			if (r != null && token.getETag() != null && !token.getETag().equals(r.get("etag")))
				throw new ConcurrentResourceModificationException("412 Precondition Failed: " + url);
		}
		LocalRepositoryStore.put(url.getPath(), mimeType, content.readAllBytes(), projectOf(url.getPath()), user);
	}

	public void delete(URL url, boolean noCache) throws IOException {
		delete(url, (Token) null);
	}

	/** Deletes a resource; a collection is deleted with everything in it. */
	public void delete(URL url, Token token) throws IOException {
		String user = user(url);
		String path = url.getPath();
		Res r = LocalRepositoryStore.get(path);
		if (!children(path).isEmpty() || (r != null && "collection".equals(r.get("kind")))) {
			LocalRepositoryStore.purge(path);
			return;
		}
		if (r == null || r.archived()) throw new FileNotFoundException("404 Not Found: " + url);
		if (token != null && token.getETag() != null && !token.getETag().equals(r.get("etag")))
			throw new ConcurrentResourceModificationException("412 Precondition Failed: " + url);
		LocalRepositoryStore.delete(path, user);
	}

	/** Creates a resource in the collection under the slug; a slug already in use is refused with 409. */
	public URL postToCollection(URL collection, String mimeType, InputStream content, String projectName, String slug, Object options) throws IOException {
		String user = user(collection);
		String path = collection.getPath() + "/" + (slug != null ? slug : Long.toString(System.nanoTime(), 36));
		Res existing = LocalRepositoryStore.get(path);
		if (existing != null && !existing.archived()) throw new ResourceCreationException("409 Conflict: " + path, 409);
		Properties meta = new Properties();
		if (projectName != null) meta.setProperty("project", projectName);
		LocalRepositoryStore.put(path, mimeType, content.readAllBytes(), meta, user);
		return new URL(collection, path);
	}

	private Properties projectOf(String path) {
		Properties p = new Properties();
		Res r = LocalRepositoryStore.get(path);
		if (r == null || r.get("project") == null) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.contains("/recentComments/") || path.contains("/recentArtifacts/") || path.contains("/tagTrees/")) p.setProperty("project", name);
		}
		return p;
	}

	private Res revision(URL url) throws FileNotFoundException {
		String q = url.getQuery();
		int i = q.indexOf("revision=") + 9;
		int j = i;
		while (j < q.length() && Character.isDigit(q.charAt(j))) j++;
		Res r = LocalRepositoryStore.revision(url.getPath(), Integer.parseInt(q.substring(i, j)));
		if (r == null) throw new FileNotFoundException("404 Not Found: " + url);
		return r;
	}

	static boolean isCommentsCollection(String path) {
		String prefix = LocalRepositoryStore.RESOURCES + "comments/";
		return path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0;
	}

	/** The live resources directly inside a collection. */
	static List<Res> children(String path) {
		List<Res> out = LocalRepositoryStore.list(path + "/");
		out.removeIf(r -> r.archived() || r.path.indexOf('/', path.length() + 1) >= 0);
		return out;
	}

	static String collectionETag(List<Res> members) {
		StringBuilder sb = new StringBuilder();
		for (Res r : members) sb.append(r.path).append(r.get("etag"));
		return "\"" + Integer.toHexString(sb.toString().hashCode()) + "-" + members.size() + "\"";
	}

	/** The change-event feed: events since the query's resource-modified-since date, a page at a time. */
	String changeEventFeed(String query) throws IOException {
		long since = 0;
		int page = 1;
		for (String part : query == null ? new String[0] : query.split("&")) {
			int eq = part.indexOf('=');
			if (eq < 0) continue;
			String key = part.substring(0, eq);
			String value = URIUtil.decode(part.substring(eq + 1));
			if (key.endsWith("resource-modified-since")) since = parseDate(value).getTime();
			else if (key.equals("page")) page = Integer.parseInt(value);
		}
		List<String[]> ids = LocalRepositoryStore.eventIdsSince(since);
		int pageSize = Integer.getInteger("jrs.standin.pageSize", 50);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:jrs=\"http://jazz.net/xmlns/prod/jazz/jrs/1.0/\">\n");
		sb.append("<updated>").append(DateFormatUtil.format(ISO, new Date(), Locale.US)).append("</updated>\n");
		sb.append("<jrs:collectionSize>").append(ids.size()).append("</jrs:collectionSize>\n");
		int from = (page - 1) * pageSize;
		if (from + pageSize < ids.size()) {
			String base = query.replaceAll("&page=\\d+", "");
			sb.append("<link rel=\"next\" href=\"").append(xml(LocalRepositoryStore.PROJECTS + "/query?" + base + "&page=" + (page + 1))).append("\"/>\n");
		}
		for (int i = from; i < Math.min(ids.size(), from + pageSize); i++) {
			sb.append("<entry><link rel=\"self\" href=\"").append(LocalRepositoryStore.CHANGE_EVENTS).append('/').append(ids.get(i)[0]).append("\"/></entry>\n");
		}
		return sb.append("</feed>").toString();
	}

	static Date parseDate(String value) {
		try {
			return new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(value);
		} catch (java.text.ParseException e) {
			return DateFormatUtil.parse(ISO, value, Locale.US);
		}
	}

	static String eventEntry(String id, Properties e) {
		String v06 = "http://jazz.net/xmlns/v0.6#";
		return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:jrs=\"http://jazz.net/xmlns/prod/jazz/jrs/1.0/\">\n"
			+ "<author>" + xml(e.getProperty("author")) + "</author>\n"
			+ "<updated>" + DateFormatUtil.format(ISO, new Date(Long.parseLong(e.getProperty("time"))), Locale.US) + "</updated>\n"
			+ "<link rel=\"self\" href=\"" + LocalRepositoryStore.CHANGE_EVENTS + "/" + id + "\"/>\n"
			+ "<link rel=\"" + v06 + "source\" href=\"" + xml(e.getProperty("source")) + "\" type=\"" + xml(e.getProperty("mime")) + "\"/>\n"
			+ "<link rel=\"" + v06 + "after\" href=\"" + xml(e.getProperty("source")) + "?revision=" + e.getProperty("revision") + "\" type=\"" + xml(e.getProperty("mime")) + "\"/>\n"
			+ "<link rel=\"" + v06 + "owning-collection\" href=\"" + xml(e.getProperty("collection")) + "\"/>\n"
			+ "<jrs:operation>" + e.getProperty("operation") + "</jrs:operation>\n"
			+ "</entry>\n";
	}

	public static String xml(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
