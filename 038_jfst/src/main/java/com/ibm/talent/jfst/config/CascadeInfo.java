package com.ibm.talent.jfst.config;

/**
 * A class used to hold together data about a specified Cascade, such as its
 * filename, and the next Cascade to execute after it.
 */
public class CascadeInfo {

	private String fileName;

	private int nextCascadeLevel;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2006, 2013.\n\n";
	}

	public CascadeInfo() {
	}

	/**
	 * Used by the manifest parser, where a next level of -1 means the line had no arrow and the
	 * following cascade runs next.
	 */
	protected CascadeInfo(String aFilename, int aNextCascadeLevel) {
		super();
		this.fileName = aFilename;
		this.nextCascadeLevel = aNextCascadeLevel;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getNextCascadeLevel() {
		return nextCascadeLevel;
	}

	public void setNextCascadeLevel(int nextCascadeLevel) {
		this.nextCascadeLevel = nextCascadeLevel;
	}

}
