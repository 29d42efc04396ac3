package com.ibm.dltj.icu;

/**
 * Holds only shared constants and is never instantiated.
 */
public class Constants
{

   static String  getCopyright()
   {
      return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
   }

   /** The package. */
   public static final String PACKAGE = "com.ibm.dltj.icu";

   /**
    * Strings for some common charsets.
    */
   public static final String UTF8  = "utf-8",
                              ASCII = "Ascii";

    /**
     * Filename extensions the ICU locale build system needs.
     */
   public static final String EXT_BRK  = ".brk",
                              EXT_RULE = ".rule",
                              EXT_TAGS = ".tags";

   /**
    * Prefix for temp files.
    */
    public static final String TMP_PREFIX = "irp";


    /**
     * ASCII is both the default charset for rule input and the charset rule output is written in.
     */
    private Constants() { }
}
