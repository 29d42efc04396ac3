package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.CharacterFilterSpecification;

/**
 * Some sort of Mapping from character to character.
 */
public interface CharacterMapping {
    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Sample Vendor 2003, 2012." + "\n\n";

    /**
     * Query the mapping of character to character. Do NOT make the
     * mapping. Returns an unmodifiable mapping.
	 * 
     */
    public char getCharMapping(char code);

    /**
     * Assign a new mapping from character to character, adding the target
     * to the character map if necessary. Returns false if the character is
     * already mapped differently from the target.
     */
    public boolean setCharMapping(char code, char mapping) throws DLTException;

    /**
     * Applies a char filter specification as returned by the parser ...
     */
    public boolean applySpecification (CharacterFilterSpecification cfs) throws DLTException;
}
