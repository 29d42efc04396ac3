// Stand-in for the ReqPro integration layer (outside product): a repository requirement sent to ReqPro: save PUTs its name, text and attribute values to the ReqPro
// requirement's URL.
package com.ibm.rdm.integration.common.resource;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.ibm.rdm.integration.common.ResourceUtils;
import com.ibm.rdm.integration.common.structure.AttributeValue;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.richtext.model.Body;

public class ManagedRequirementWrapper {
	public enum Action { CREATE, UPDATE }

	private final Action action;
	private final URL requirement, address;
	private final String name, attributeGroupId;

	public ManagedRequirementWrapper(Action action, URL requirement, URL address, String name, String attributeGroupId) {
		this.action = action;
		this.requirement = requirement;
		this.address = address;
		this.name = name;
		this.attributeGroupId = attributeGroupId;
	}

	/** Sends the requirement; a ReqPro requirement that does not exist is a FileNotFoundException. */
	public void save(Body text, AttributeValue[] values, boolean newAssociation, URL target, String user, String password) throws IOException {
		StringBuilder sb = new StringBuilder("<Requirement FullName=\"").append(RepositoryClient.xml(name))
			.append("\" FullText=\"").append(RepositoryClient.xml(text.getText())).append("\" VersionLabel=\"Composer\" Link=\"")
			.append(RepositoryClient.xml(address.toString())).append("\" Action=\"").append(action).append("\" NewAssociation=\"").append(newAssociation).append("\"><FVs>");
		for (AttributeValue v : values) sb.append("<FV FLbl=\"").append(RepositoryClient.xml(v.getAttribute().getName())).append("\" FTxt=\"").append(RepositoryClient.xml(v.getValue())).append("\"/>");
		ResourceUtils.put(target, user, password, sb.append("</FVs></Requirement>").toString().getBytes(StandardCharsets.UTF_8)).getInputStream().close();
	}
}
