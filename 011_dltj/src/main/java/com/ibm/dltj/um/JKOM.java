package com.ibm.dltj.um;

/**
 * A Utility class to help map KOM POS codes onto the JPOS codes and,
 * through them, onto a reduced set that is useful for dictionary access.
 * It also tells which KOM codes denote stopwords.
 */
public abstract class JKOM
{

	static String getCopyright() {
    return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
}

	

 /* =================================================================== */
 /*                             PUBLIC CONSTANTS                        */
 /* =================================================================== */
	
	
  /**
   * POS codes, non-KOM special (not valid for dictionary lookup except unknown)
   */
  public static final int VOID = 0; 
  /**
   * These values are KOM codes that toJPOS handles: 19 maps to JPOS 4, 97 to 0, 100 to 66 and 104
   * to 8.
   */
  public static final int NOUN = 19;
  public static final int UNKNOWN = 97;
  public static final int SYMBOL = 100;
  public static final int UNKNOWN_PROPER_NOUN = 104;


 /* =================================================================== */
 /*                               METHODS                               */
 /* =================================================================== */


  /**
   * Maps a KOM code to the simplified POS code by way of its JPOS equivalent.
   *
   * @param  kom_code the KOM code to be mapped
   * @return the simplified POS code
   * @see                             #toJPOS(int)
   */
  public static final int toPOS(int kom_code)
  {   
    // Unmapped KOM codes become JPOS 0 here first, so JPOS.toPOS decides what they turn into.
    return JPOS.toPOS(toJPOS(kom_code));
  }
  

 /**
   * Maps a KOM code to its JPOS equivalent.
   *
   * @param  kom_code the KOM code to be mapped to the JPOS code equivalent
   * @return JPOS code, 0 for codes without an equivalent
   */
  public static final int toJPOS(int kom_code)
  {
			
    // Several KOM codes share one JPOS code. For example 19, 23 and 190 to 192 all give 4, and 97
    // and 103 give 0, the same as the default.
    switch (kom_code) 
    {
      
      // Code 11 is missing from this run, so it falls to the default 0. It is listed as a
      // stopword.
      case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8:
      case 9: case 10: case 12: case 13: case 14: case 15: case 16:
        return 1;

      case 17:
        return 23;

      case 18:
        return 17;

      case 19:
        return 4;

      case 20:
        return 25;

      case 21:
        return 24;

      case 22:
        return 26;

      case 23:
        return 4;

      case 24:
        return 27;

      case 97:
        return 0;

      case 100:
        return 66;

      case 102:
        return 5;

      case 103:
        return 0;

      case 104:
        return 8;

      case 105:
        return 21;

      case 106:
        return 30;

      case 107:
        return 29;

      case 108: case 109: case 122: case 123: case 124:
        return 24;

      case 140:
        return 10;

      case 141:
        return 11;

      case 142:
        return 12;

      case 143:
        return 13;

      case 144:
        return 14;

      case 145:
        return 15;

      case 146:
        return 16;

      case 180: case 181:
        return 17;

      case 190: case 191: case 192:
        return 4;

      case 222:
        return 26;

      case 404: case 412:
        return 1;

      default:               
        return 0;

    }

  }


 /**
   * Checks if a KOM code denotes a stopword.
   * 
   * @param  kom_code the KOM code to check
   * @return <code>true</code> if the code denotes a stopword
   */
  public static final boolean isStopword(int kom_code)
  {
    // This list is separate from toJPOS. Codes 0 and 29 have no JPOS equivalent, while 21, 22, 108
    // and others map to JPOS codes and are still stopwords.
    switch (kom_code) 
    {
      case 0:
      case 11:
      case 21:
      case 22:
      case 29:
      case 100:
      case 105:
      case 108:
      case 109:
      case 122:
      case 123:
      case 124:
      case 222:
        return true;
									
      default:
        return false;
    }
  }

}
