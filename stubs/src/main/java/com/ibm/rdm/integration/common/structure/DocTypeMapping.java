// Stand-in for the ReqPro integration layer (outside product): the requirement types of a ReqPro project (read from its server) and the attributes of the repository
// project's attribute groups (computed from the requirements stored in it).
package com.ibm.rdm.integration.common.structure;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.rdm.integration.common.ResourceUtils;
import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class DocTypeMapping {
	private final List<String> prefixes = new ArrayList<String>();
	private final Map<String, Set<String>> groups = new LinkedHashMap<String, Set<String>>();

	public void loadAttributeGroups(Project project) {
		for (Res r : LocalRepositoryStore.list(LocalRepositoryStore.RESOURCES + "resources/")) {
			if (!project.getName().equals(r.get("project")) || r.get("attrgroups") == null) continue;
			for (String g : r.get("attrgroups").split(",")) {
				Set<String> names = groups.computeIfAbsent(g, k -> new LinkedHashSet<String>());
				for (String key : r.meta.stringPropertyNames()) if (key.startsWith("attr." + g + ".")) names.add(key.substring(g.length() + 6));
			}
		}
	}

	public void loadReqTypes(URL url, String user, String password) throws Exception {
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ResourceUtils.get(url, user, password).getInputStream());
		NodeList types = d.getElementsByTagName("ReqType");
		for (int i = 0; i < types.getLength(); i++) prefixes.add(((Element) types.item(i)).getAttribute("Prefix"));
	}

	public String[] getReqTypePrefixes() { return prefixes.toArray(new String[prefixes.size()]); }

	public Attribute[] getAttributes(String attributeGroupId) {
		List<Attribute> out = new ArrayList<Attribute>();
		for (String name : groups.getOrDefault(attributeGroupId, new LinkedHashSet<String>())) out.add(new Attribute(name, Attribute.AttributeType.STRING));
		return out.toArray(new Attribute[out.size()]);
	}
}
