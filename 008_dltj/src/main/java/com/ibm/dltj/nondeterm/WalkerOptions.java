package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * Poolable options of a dictionary walk.
 */

class WalkerOptions implements Poolable {
	static String getCopyright() {
        return "\n\n" +
            "(C) Copyright Sample Systems 2003, 2013." +
            "\n\n" ;
        }
	
    /** pool id */
    public int id = -1 ;
    
    /** the input string being considered. */
    public CharacterBuffer target;
    
    public int level;
    
    @Override
    public void reg4pool(int id, Pool pool) {
    	// The pool argument is not kept. The id, -1 until registered, is what callers pass back to
    	// reclaim.
    	this.id=id ;
    }
}
