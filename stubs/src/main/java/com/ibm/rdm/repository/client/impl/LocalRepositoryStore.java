// Stand-in for the requirements repository server (JRS) that the repository client talks to: a repository kept in a
// folder on this machine (system property jrs.standin.dir, default ./jrs-standin). It holds resources (content,
// MIME type, ETag, owning project and the properties its queries read), their revisions, teams with their members'
// roles, users, and one change event per write, which it serves as the change-event feed the client reads.
package com.ibm.rdm.repository.client.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

public class LocalRepositoryStore {

	public static final String RESOURCES = "/jazz/resources/rdm/";
	public static final String PROJECTS = "/jazz/projects/rdm";
	public static final String TEAMS = PROJECTS + "/teams";
	public static final String CHANGE_EVENTS = PROJECTS + "/change-events";

	private static final AtomicLong counter = new AtomicLong();

	/** One stored resource: its properties (mime, etag, project, title, ...) and its content. */
	public static class Res {
		public final String path;
		public final Properties meta;
		public final byte[] body;
		Res(String path, Properties meta, byte[] body) { this.path = path; this.meta = meta; this.body = body; }
		public String get(String key) { return meta.getProperty(key); }
		public boolean archived() { return Boolean.parseBoolean(meta.getProperty("archived")); }
		public long modified() { return Long.parseLong(meta.getProperty("modified", "0")); }
	}

	public static File root() {
		return new File(System.getProperty("jrs.standin.dir", "jrs-standin"));
	}

	/** The repository runs while its folder exists. */
	public static boolean running() {
		return root().isDirectory();
	}

	private static File dir(String name) { File d = new File(root(), name); d.mkdirs(); return d; }

	static String enc(String path) { return URLEncoder.encode(path, StandardCharsets.UTF_8); }

	static Properties load(File f) {
		Properties p = new Properties();
		if (f.isFile()) try (InputStream in = new FileInputStream(f)) { p.load(in); } catch (IOException e) { throw new IllegalStateException(e); }
		return p;
	}

	static void store(File f, Properties p) {
		try (OutputStream out = new FileOutputStream(f)) { p.store(out, null); } catch (IOException e) { throw new IllegalStateException(e); }
	}

	public static synchronized Res get(String path) {
		File m = new File(dir("res"), enc(path) + ".properties");
		if (!m.isFile()) return null;
		try {
			File b = new File(dir("res"), enc(path) + ".body");
			return new Res(path, load(m), b.isFile() ? Files.readAllBytes(b.toPath()) : new byte[0]);
		} catch (IOException e) { throw new IllegalStateException(e); }
	}

	/** Every stored resource whose path starts with the prefix. */
	public static synchronized List<Res> list(String prefix) {
		List<Res> out = new ArrayList<Res>();
		String[] names = dir("res").list();
		Arrays.sort(names);
		for (String n : names) {
			if (!n.endsWith(".properties")) continue;
			String path = URLDecoder.decode(n.substring(0, n.length() - ".properties".length()), StandardCharsets.UTF_8);
			if (path.startsWith(prefix)) out.add(get(path));
		}
		return out;
	}

	/**
	 * Writes a resource (new content and/or properties), gives it a new ETag and revision, keeps the revision and
	 * records a change event: POST for a new resource in a collection, PUT-U for an update.
	 */
	public static synchronized Res put(String path, String mime, byte[] body, Properties props, String user) {
		Res old = get(path);
		Properties meta = old != null ? old.meta : new Properties();
		if (props != null) meta.putAll(props);
		return write(path, old, mime, body, meta, user);
	}

	/** Like put, but the resource's properties become exactly the given ones (revision data kept). */
	public static synchronized Res replace(String path, byte[] body, Properties props, String user) {
		Res old = get(path);
		Properties meta = new Properties();
		meta.putAll(props);
		if (old != null) for (String k : new String[] {"revision", "created", "mime"}) if (old.get(k) != null) meta.setProperty(k, old.get(k));
		return write(path, old, null, body, meta, user);
	}

	private static Res write(String path, Res old, String mime, byte[] body, Properties meta, String user) {
		if (mime != null) meta.setProperty("mime", mime);
		if (body == null) body = old != null ? old.body : new byte[0];
		meta.remove("archived");
		int revision = Integer.parseInt(meta.getProperty("revision", "0")) + 1;
		long now = System.currentTimeMillis();
		meta.setProperty("revision", String.valueOf(revision));
		meta.setProperty("modified", String.valueOf(now));
		meta.setProperty("etag", "\"" + revision + "-" + Long.toHexString(now) + "-" + Integer.toHexString(Arrays.hashCode(body)) + "\"");
		if (user != null) meta.setProperty("author", user);
		if (old == null && meta.getProperty("created") == null) meta.setProperty("created", String.valueOf(now));
		write(path, meta, body);
		File revDir = dir("rev/" + enc(path));
		store(new File(revDir, revision + ".properties"), meta);
		writeBytes(new File(revDir, revision + ".body"), body);
		String op = old == null || old.archived() ? "POST" : (meta.getProperty("editOp") != null ? meta.getProperty("editOp") : "PUT-U");
		event(op, path, meta, user, now);
		return get(path);
	}

	/** Archives the resource (fetches of archived resources still find it) and records a DELETE event. */
	public static synchronized boolean delete(String path, String user) {
		Res old = get(path);
		if (old == null || old.archived()) return false;
		old.meta.setProperty("archived", "true");
		old.meta.setProperty("modified", String.valueOf(System.currentTimeMillis()));
		write(path, old.meta, old.body);
		event("DELETE", path, old.meta, user, System.currentTimeMillis());
		return true;
	}

	/** Removes a resource and everything under it for good (no event), as deleting a collection does. */
	public static synchronized void purge(String path) {
		for (Res r : list(path)) {
			if (r.path.equals(path) || r.path.startsWith(path + "/")) {
				new File(dir("res"), enc(r.path) + ".properties").delete();
				new File(dir("res"), enc(r.path) + ".body").delete();
			}
		}
	}

	private static void write(String path, Properties meta, byte[] body) {
		store(new File(dir("res"), enc(path) + ".properties"), meta);
		writeBytes(new File(dir("res"), enc(path) + ".body"), body);
	}

	private static void writeBytes(File f, byte[] b) {
		try { Files.write(f.toPath(), b); } catch (IOException e) { throw new IllegalStateException(e); }
	}

	/** Revisions of a resource, newest first: {revision number, properties}. */
	public static synchronized List<Res> revisions(String path) {
		List<Res> out = new ArrayList<Res>();
		File revDir = new File(root(), "rev/" + enc(path));
		String[] names = revDir.list();
		if (names == null) return out;
		List<Integer> nums = new ArrayList<Integer>();
		for (String n : names) if (n.endsWith(".properties")) nums.add(Integer.valueOf(n.substring(0, n.indexOf('.'))));
		nums.sort((a, b) -> b - a);
		for (int n : nums) {
			try {
				File body = new File(revDir, n + ".body");
				out.add(new Res(path + "?revision=" + n, load(new File(revDir, n + ".properties")), body.isFile() ? Files.readAllBytes(body.toPath()) : new byte[0]));
			} catch (IOException e) { throw new IllegalStateException(e); }
		}
		return out;
	}

	public static Res revision(String path, int n) {
		for (Res r : revisions(path)) if (r.path.endsWith("?revision=" + n)) return r;
		return null;
	}

	private static void event(String op, String path, Properties meta, String user, long time) {
		Properties e = new Properties();
		e.setProperty("operation", op);
		e.setProperty("source", path);
		e.setProperty("mime", meta.getProperty("mime", "application/octet-stream"));
		e.setProperty("revision", meta.getProperty("revision", "1"));
		int slash = path.lastIndexOf('/');
		e.setProperty("collection", slash > 0 ? path.substring(0, slash) : path);
		e.setProperty("author", user == null ? "unknown" : user);
		e.setProperty("time", String.valueOf(time));
		String id = String.format("%015d-%06d-%04d", time, ProcessHandle.current().pid() % 1000000, counter.incrementAndGet() % 10000);
		store(new File(dir("events"), id + ".properties"), e);
	}

	/** Change events recorded at or after the given time, oldest first, as {id, properties}. */
	public static synchronized List<String[]> eventIdsSince(long since) {
		String[] names = dir("events").list();
		Arrays.sort(names);
		List<String[]> out = new ArrayList<String[]>();
		for (String n : names) {
			String id = n.substring(0, n.length() - ".properties".length());
			if (Long.parseLong(id.substring(0, 15)) >= since) out.add(new String[] {id});
		}
		return out;
	}

	public static synchronized Properties event(String id) {
		File f = new File(dir("events"), id + ".properties");
		return f.isFile() ? load(f) : null;
	}

	// users and teams

	public static synchronized Properties users() { return load(new File(root(), "users.properties")); }

	public static synchronized void setUser(String user, String password, String role) {
		Properties p = users();
		p.setProperty(user + ".password", password);
		p.setProperty(user + ".role", role);
		store(new File(root(), "users.properties"), p);
	}

	public static synchronized List<String> teams() {
		List<String> out = new ArrayList<String>();
		String[] names = dir("teams").list();
		Arrays.sort(names);
		for (String n : names) if (n.endsWith(".properties")) out.add(URLDecoder.decode(n.substring(0, n.length() - 11), StandardCharsets.UTF_8));
		return out;
	}

	/** The team's members: user id to role name. */
	public static synchronized Properties team(String name) { return load(new File(dir("teams"), enc(name) + ".properties")); }

	public static synchronized void setMember(String team, String user, String role) {
		Properties p = team(team);
		if (role == null) p.remove(user); else p.setProperty(user, role);
		store(new File(dir("teams"), enc(team) + ".properties"), p);
	}
}
