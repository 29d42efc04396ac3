package com.ibm.dltj.um;

/** Part of speech values of the internal object (gloss), with translation to JPOS values.
 * @see JPOS
 */
public abstract class JKOM {
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
   }

   /**
    * VOID is also what toJPOS returns for any value not listed.
    */
   public static final int VOID = 0;
   public static final int NOUN = 19;
   public static final int UNKNOWN = 97; // 'a'
   public static final int SYMBOL = 100; // 'd'
   public static final int UNKNOWN_PROPER_NOUN = 104; // 'h' -- unknown, but is proper noun

   /** Get JPOS, then translate to POS */
   public static final int toPOS(final int iob) { return JPOS.toPOS(JKOM.toJPOS(iob)); }

   /** Translate "internal" object (gloss) value to JPOS value */
   public static final int toJPOS(final int iob) {
      // the returned values are JPOS codes
      switch (iob) {
         // Values not listed fall through to VOID below. UNKNOWN and 103 both map to JPOS code 0,
         // the same number as VOID.
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:  return 1;
         case 17:  return 23;
         case 18:  return 17;
         case JKOM.NOUN:  return 4;
         case 20:  return 25;
         case 21:  return 24;
         case 22:  return 26;
         case 23:  return 4;
         case 24:  return 27;
         case JKOM.UNKNOWN:  return 0;
         case JKOM.SYMBOL:  return 66;
         case 102:  return 5;
         case 103:  return 0;
         case JKOM.UNKNOWN_PROPER_NOUN:  return 8;
         case 105:  return 21;
         case 106:  return 30;
         case 107:  return 29;
         case 108:
         case 109:
         case 122:
         case 123:
         case 124:  return 24;
         case 140:  return 10;
         case 141:  return 11;
         case 142:  return 12;
         case 143:  return 13;
         case 144:  return 14;
         case 145:  return 15;
         case 146:  return 16;
         case 180:
         case 181:  return 17;
         case 190:
         case 191:
         case 192:  return 4;
         case 222:  return 26;
         case 404:
         case 412:  return 1;
      }
      return JKOM.VOID;
   }

   /** Return <tt>true</tt> when the token which this IOB represents is 
    *   a candidate for the stopword list.
    */
   public static final boolean isStopword(final int iob) {
      // Tests the internal value, not its JPOS code. VOID is in the list, so a zero value is a
      // stopword.
      switch (iob) {
         case JKOM.VOID:
         case 11:
         case 21:
         case 22:
         case 29:
         case JKOM.SYMBOL:
         case 105:
         case 108:
         case 109:
         case 122:
         case 123:
         case 124:
         case 222: return true;
         default:  return false;
      }
   }
}
