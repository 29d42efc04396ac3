// Stand-in for the ReqPro integration layer (outside product): a requirement of the repository (or one revision of it) read from the repository store, with its ReqPro link,
// attribute group values (annotations) and rich-text body; save writes it back as a new revision.
package com.ibm.rdm.integration.common.resource;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.emf.common.util.URI;

import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;
import com.ibm.rdm.repository.client.utils.RepositoryList;
import com.ibm.rdm.requirement.State;
import com.ibm.rdm.richtext.model.Body;
import com.ibm.rdm.richtext.model.Paragraph;
import com.ibm.rdm.richtext.model.RichtextFactory;
import com.ibm.rdm.richtext.model.TextRun;

public class RequirementProxy {
	private final URI uri;
	private final Repository repository;
	private final String path;
	private final Properties meta;
	private final Map<String, String> annotations = new LinkedHashMap<String, String>();
	private Body body;

	public RequirementProxy(URI uri, boolean load) throws MalformedURLException {
		URL url = new URL(uri.toString());
		this.repository = RepositoryList.getInstance().findRepositoryForResource(url);
		this.path = url.getPath();
		Res r = url.getQuery() != null && url.getQuery().startsWith("revision=")
				? LocalRepositoryStore.revision(path, Integer.parseInt(url.getQuery().substring(9))) : LocalRepositoryStore.get(path);
		if (r == null || (url.getQuery() == null && r.archived())) throw new IllegalArgumentException("No such requirement: " + uri);
		this.uri = uri;
		this.meta = r.meta;
		String group = getAttributeGroupId();
		for (String key : meta.stringPropertyNames()) {
			if (group != null && key.startsWith("attr." + group + ".")) annotations.put(key.substring(group.length() + 6), meta.getProperty(key));
		}
		body = RichtextFactory.eINSTANCE.createBody();
		for (String line : new String(r.body, StandardCharsets.UTF_8).split("\n")) {
			Paragraph p = RichtextFactory.eINSTANCE.createParagraph();
			TextRun t = RichtextFactory.eINSTANCE.createTextRun();
			t.setText(line);
			p.getChildren().add(t);
			body.getChildren().add(p);
		}
	}

	public URI getURI() { return uri; }
	public Project getProject() { return repository.getProject(meta.getProperty("project")); }
	public boolean getIsManaged() { return Boolean.parseBoolean(meta.getProperty("managed")); }
	public boolean getIsImported() { return Boolean.parseBoolean(meta.getProperty("imported")); }
	public String getName() { return meta.getProperty("title"); }
	public void setName(String name) { meta.setProperty("title", name); }
	public String getAttributeGroupId() { return meta.getProperty("attrgroups"); }
	public String getAttributeGroup() { return getAttributeGroupId(); }
	public Map<String, String> getAnnotations() { return annotations; }
	public Body getRichText() { return body; }
	public void setRichTextBody(Body body) { this.body = body; }
	public String getReqProTag() { return meta.getProperty("reqProTag", ""); }
	public void setReqProTag(String tag) { meta.setProperty("reqProTag", tag); }
	public String getReqProLink() { return meta.getProperty("reqProLink"); }
	public String getReqProKey() { return meta.getProperty("req:reqProId"); }
	public void setManagedState(State state) { meta.setProperty("state", state.name()); }

	public void removeManagedLink() {
		meta.setProperty("managed", "false");
		meta.remove("reqProLink");
	}

	/** Writes name, tag, state, link, attribute values and body back to the repository as the repository's user. */
	public void save() {
		Properties p = new Properties();
		p.putAll(meta);
		for (String key : meta.stringPropertyNames()) if (key.startsWith("attr.") || key.equals("reqProLink")) p.remove(key);
		for (Map.Entry<String, String> a : annotations.entrySet()) p.setProperty("attr." + getAttributeGroupId() + "." + a.getKey(), a.getValue());
		if (meta.getProperty("reqProLink") != null) p.setProperty("reqProLink", meta.getProperty("reqProLink"));
		Res current = LocalRepositoryStore.get(path);
		for (String key : current.meta.stringPropertyNames()) if (!p.containsKey(key) && !key.startsWith("attr.") && !key.equals("reqProLink")) p.setProperty(key, current.meta.getProperty(key));
		if (!RepositoryClient.INSTANCE.authenticate(repository)) throw new IllegalStateException("401 Unauthorized: " + repository.getUserId());
		LocalRepositoryStore.replace(path, body.getText().getBytes(StandardCharsets.UTF_8), p, repository.getUserId());
	}

	public void doFinalize() {
	}
}
