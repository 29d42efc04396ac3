/*
 * Stand-in for the defect-tracking framework's TabForm (dct.core.form): the details form of one
 * artifact, laid out in a tab folder.
 */
package com.ibm.rational.dct.core.form;

import com.ibm.rational.dct.artifact.core.Artifact;

public interface TabForm extends Form {
	TabFolder getTabFolder();

	void setTabFolder(TabFolder tabFolder);

	Artifact getArtifact();

	void setArtifact(Artifact artifact);
}
