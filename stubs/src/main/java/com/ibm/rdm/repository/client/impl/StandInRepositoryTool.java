// Command-line tool of the repository stand-in (LocalRepositoryStore): puts users, teams, resources, comments,
// bookmarks, wrappers, ReqPro connections into the stand-in repository folder (each write records its change
// event, as the server does) and prints what it holds. Run: ./run com.ibm.rdm.repository.client.impl.StandInRepositoryTool
package com.ibm.rdm.repository.client.impl;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class StandInRepositoryTool {
	static final String R = LocalRepositoryStore.RESOURCES;

	public static void main(String[] a) {
		if (a.length == 0) {
			System.out.println("commands (folder: -Djrs.standin.dir; writing user: -Dstandin.user):\n user ID PASSWORD ROLE | member TEAM USER ROLE\n"
				+ " resource ID PROJECT TITLE [TEXT] [MIME] | comment RESOURCE_ID N TEXT | bookmark PROJECT N RESOURCE_ID TAG,TAG\n"
				+ " wrapper ID RESOURCE_ID GROUP NAME=VALUE... | requirement ID PROJECT TITLE TEXT REQPRO_KEY REQPRO_LINK GROUP NAME=VALUE|@imported=true...\n"
				+ " reqpro PROJECT SERVER REQPRO_PROJECT USER PASSWORD PUSH PULL | put PATH MIME TEXT | delete PATH | show PATH | list PREFIX");
			return;
		}
		LocalRepositoryStore.root().mkdirs();
		String user = System.getProperty("standin.user", "seeder");
		Properties p = new Properties();
		switch (a[0]) {
		case "user": LocalRepositoryStore.setUser(a[1], a[2], a[3]); break;
		case "member": LocalRepositoryStore.setMember(a[1], a[2], a[3]); break;
		case "resource":
			p.setProperty("project", a[2]);
			p.setProperty("title", a[3]);
			LocalRepositoryStore.put(R + "resources/" + a[1], a.length > 5 ? a[5] : "text/plain", (a.length > 4 ? a[4] : "").getBytes(StandardCharsets.UTF_8), p, user);
			break;
		case "comment": {
			Res res = LocalRepositoryStore.get(R + "resources/" + a[1]);
			p.setProperty("project", res.get("project"));
			p.setProperty("resource", res.path);
			p.setProperty("text", a[3]);
			p.setProperty("title", "Comment " + a[2]);
			String xml = "<entry><title>Comment " + a[2] + "</title><content>" + com.ibm.rdm.repository.client.RepositoryClient.xml(a[3]) + "</content><resource>" + res.path + "</resource></entry>";
			LocalRepositoryStore.put(R + "comments/" + a[1] + "/" + a[2], "application/x-com.ibm.rdm.comment+xml", xml.getBytes(StandardCharsets.UTF_8), p, user);
			break;
		}
		case "bookmark":
			p.setProperty("project", a[1]);
			p.setProperty("about", R + "resources/" + a[3]);
			p.setProperty("term", "bookmark");
			p.setProperty("parent", R + "folders/" + a[1]);
			StringBuilder tags = new StringBuilder();
			for (String t : a[4].split(",")) tags.append(tags.length() > 0 ? "," : "").append(R + "tags/" + t);
			p.setProperty("tags", tags.toString());
			LocalRepositoryStore.put(R + "publicBookmarkLists/" + a[1] + "/" + a[2], "application/atom+xml;type=entry", new byte[0], p, user);
			break;
		case "wrapper":
		case "requirement": {
			boolean req = a[0].equals("requirement");
			int first = req ? 8 : 4;
			String group = a[first - 1];
			Res res = req ? null : LocalRepositoryStore.get(R + "resources/" + a[2]);
			p.setProperty("project", req ? a[2] : res.get("project"));
			p.setProperty("attrgroups", group);
			if (req) {
				p.setProperty("title", a[3]);
				p.setProperty("req:reqProId", a[5]);
				p.setProperty("reqProLink", a[6]);
				p.setProperty("managed", "true");
			} else {
				p.setProperty("wrapped", res.path);
				p.setProperty("title", res.get("title"));
			}
			for (int i = first; i < a.length; i++) {
				String name = a[i].substring(0, a[i].indexOf('=')), value = a[i].substring(a[i].indexOf('=') + 1);
				if (name.startsWith("@")) p.setProperty(name.substring(1), value); // a property of the resource itself, e.g. @imported=true
				else p.setProperty("attr." + group + "." + name, value);
			}
			LocalRepositoryStore.put(R + (req ? "resources/" : "wrapperResources/") + a[1], req ? "application/x-com.ibm.rdm.requirement+xml" : "application/x-com.ibm.rdm.wrapper+xml",
					(req ? a[4] : "").getBytes(StandardCharsets.UTF_8), p, user);
			break;
		}
		case "reqpro":
			String[] keys = {"project", "server", "reqproProject", "user", "password", "push", "pull"};
			for (int i = 0; i < keys.length; i++) p.setProperty(keys[i], a[i + 1]);
			LocalRepositoryStore.put(R + "reqProConnections/" + a[1], "application/x-com.ibm.rdm.reqproconnection+xml", new byte[0], p, user);
			break;
		case "put": LocalRepositoryStore.put(a[1], a[2], a[3].getBytes(StandardCharsets.UTF_8), null, user); break;
		case "delete": System.out.println(LocalRepositoryStore.delete(a[1], user) ? "deleted " + a[1] : "no such resource"); break;
		case "show": {
			Res r = LocalRepositoryStore.get(a[1]);
			if (r == null) { System.out.println("no such resource"); break; }
			if (r.archived()) System.out.println("(deleted)");
			for (String k : new java.util.TreeSet<String>(r.meta.stringPropertyNames())) System.out.println(k + "=" + r.get(k));
			System.out.println("---");
			System.out.println(new String(r.body, StandardCharsets.UTF_8));
			break;
		}
		case "list": for (Res r : LocalRepositoryStore.list(a[1])) System.out.println(r.path + (r.archived() ? " (archived)" : "") + " " + r.get("etag")); break;
		default: throw new IllegalArgumentException("unknown command " + a[0]);
		}
	}
}
