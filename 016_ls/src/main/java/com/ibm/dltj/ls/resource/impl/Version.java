/*
 * Holds a three-part schema version (major.minor.micro), parses it from dotted text, orders it and
 * prints it. Instances are immutable. getCurrent returns one shared instance built from the
 * constants, while each getInstance call creates a new object, so versions should be compared with
 * equals or compareTo rather than ==.
 */
package com.ibm.dltj.ls.resource.impl;

class Version implements Comparable<Version> {
	static final int SCHEMA_MAJOR_VERSION = 7;
	static final int SCHEMA_MINOR_VERSION = 0;
	static final int SCHEMA_MICRO_VERSION = 0;

	static final Version version = new Version(SCHEMA_MAJOR_VERSION, SCHEMA_MINOR_VERSION, SCHEMA_MICRO_VERSION);
	
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Sample Company 2003, 2008." + "\n\n";
	}
	
	private final int major;
	private final int minor;
	private final int micro;
	
	private Version(int major, int minor, int micro) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}
	
	public static Version getInstance(int major, int minor, int micro) {
		return new Version(major, minor, micro);
	}
	
	/**
	 * Accepts "7", "7.1" or "7.1.2", and missing parts stay 0. Text with more than three
	 * dot-separated parts matches no case and yields 0.0.0. A non-numeric part throws
	 * NumberFormatException.
	 */
	public static Version getInstance(String str) {
		int _major = 0;
		int _minor = 0;
		int _micro = 0;
		if (str.contains("."))
		{
			String[] list = str.split("\\.");
			// deliberate fall-through: each case also parses the lower-order parts
			switch (list.length)
			{
			// For "7.1" the split gives two parts, so case 2 sets minor to 1 and falls into case
			// 1, which sets major to 7, giving 7.1.0.
			case 3: _micro = Integer.parseInt(list[2]);
			case 2: _minor = Integer.parseInt(list[1]);
			case 1: _major = Integer.parseInt(list[0]);
			default: break;
			}
		}
		else
		{
			_major = Integer.parseInt(str);
		}
		return new Version(_major, _minor, _micro);
	}

	public static Version getCurrent() {
		return version;
	}

	@Override
	public boolean equals(Object o) 
	{
		if(!(o instanceof Version)) {
			return false;
		}
		
		Version v = (Version) o;
		if (major == v.major && minor == v.minor && micro == v.micro) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Mixes the same three fields that equals compares, so equal versions get equal hashes.
		int h = 17;
		h = h * 37 + major;
		h = h * 37 + minor;
		h = h * 37 + micro;
		return h;
	}

	/**
	 * Orders by major, then minor, then micro, and returns the first non-zero difference itself;
	 * for example, 7.0.0 against 6.9.0 gives 1.
	 */
	public int compareTo(Version v) {
		int diff = major - v.major;
		if (diff != 0) {
			return diff;
		}
		diff = minor - v.minor;
		if (diff != 0) {
			return diff;
		}
		diff = micro - v.micro;
		if (diff != 0) {
			return diff;
		}
		return 0;
	}
	
	@Override
	public String toString() {
		// All three parts are always printed, so getInstance("7") prints as "7.0.0".
		return new StringBuffer()
				.append(major)
				.append(".")
				.append(minor)
				.append(".")
				.append(micro)
				.toString();
	}
}
