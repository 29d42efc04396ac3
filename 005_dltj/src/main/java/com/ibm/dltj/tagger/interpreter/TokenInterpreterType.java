package com.ibm.dltj.tagger.interpreter;

/**
 * A type of token interpreter.
 * 
 * @deprecated
 * 
 */
@Deprecated
public enum TokenInterpreterType {
	/** Arabic */
	AR,
	/** Danish */
	DA,
	/** German */
	DE,
	/** English */
	EN,
	/** Spanish */
	ES,
	/** French */
	FR,
	/** Italian */
	IT,
	/** Japanese */
	JA,
	KO,
	/** Dutch */
	NL,
	/** Portuguese */
	PT,
	/** Chinese */
	ZH; 
	
    /**
     * Returns the copyright.
     * @return the copyright.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
    }
}
