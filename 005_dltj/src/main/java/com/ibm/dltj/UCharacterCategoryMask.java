package com.ibm.dltj;

import com.ibm.icu.lang.UCharacter;

//
// Character type masks - for quick and dirty discrimination between
// character classes by action.  Do not use for language or script
// characterization.
//
abstract class UCharacterCategoryMask {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
    }
    // Solid masks
    static final int UMASK( int x ) {   return 1 << x;   }
    /**
     * One bit per ICU general category. A character belongs to a mask when UMASK(ch) & mask is
     * nonzero.
     */
    static final int UMASK( char ch ) {   return 1 << UCharacter.getType(ch);   }

    static final int sp_ctrl =  UMASK( 12 ) |
                                UMASK( 12 ) |
                                UMASK( 13 ) |
                                UMASK( 14 ) |
                                UMASK( 16 ) |
                                UMASK( 15 );

    static final int punct =    UMASK( 19 ) |
                                UMASK( 21 ) |
                                UMASK( 23 ) |
                                UMASK( 29 );

    // WARNING : using alphanumeric to conclude that such is inherently a word
    // is WRONG!
    static final int alnum =    UMASK( 1 ) |
                                UMASK( 2 ) |
                                UMASK( 3 ) |
                                UMASK( 4 ) |
                                UMASK( 5 ) |
                                UMASK( 9 ) |
                                UMASK( 10 )       |
                                UMASK( 11 )        |
                                UMASK( 22 ) |
                                UMASK( 18 );

    /**
     * Every bit here is also in alnum, so alpha is a subset of alnum.
     */
    static final int alpha =    UMASK( 1 ) |
                                UMASK( 2 ) |
                                UMASK( 3 ) |
                                UMASK( 4 ) ;
}
