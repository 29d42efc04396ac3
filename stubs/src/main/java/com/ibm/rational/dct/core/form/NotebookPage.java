/*
 * Stand-in for the defect-tracking framework's notebook page (dct.core.form): the captioned page
 * behind a tab.
 */
package com.ibm.rational.dct.core.form;

public class NotebookPage {
	private final Caption caption_;

	public NotebookPage(String caption) {
		caption_ = new Caption(caption);
	}

	public Caption getCaption() {
		return caption_;
	}
}
