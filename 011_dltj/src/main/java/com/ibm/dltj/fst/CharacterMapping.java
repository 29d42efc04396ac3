package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

/**
 * This interface is used to obtain information about mapped characters.
 */
public interface CharacterMapping {
public static final  String COPYRIGHT = "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";

	/**
	 * returns the mapped value for the specified character name If the name is
	 * not mapped explicitly, the name itself is returned
	 */
	char getCharMapping(char ch);

	/**
	 * This sets a mapping for <b>to</b>. This should not be done for
	 * character codes which are in use.
	 */
	void setCharMapping(char from, char to) throws DLTException;

	/**
	 * This removes all character mappings except the identity mappings.
	 */
	void clearCharMappings();
}
