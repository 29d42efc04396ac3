package com.ibm.dltj.icu.xml;

public class XmlEscapes
{
    static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n"; }

    private XmlEscapes()
    {
    }

    public static String
    escape(String aString)
    {
        // A null input comes back as null, not as an empty string.
        if (aString == null) {
            return null;
        }

        int ls = aString.length();
        StringBuffer sb = new StringBuffer(ls);

        for (int i = 0; i < ls; i++) {
            char ch = aString.charAt(i);

            // The position found in XML_ESCAPE_CHARS picks the replacement at the same index, so
            // the string and XML_REPLACEMENTS must stay in the same order and length. For example,
            // "a<b" becomes "a&lt;b".
            int j = XML_ESCAPE_CHARS.indexOf(ch);

            if (j < 0) {
                sb.append(ch);
            } else {
                sb.append(XML_REPLACEMENTS[j]);
            }
        }

        return sb.toString();
    }

    // The characters we bother replacing.
    private final static String XML_ESCAPE_CHARS = "<>\"&";
    private final static String[] XML_REPLACEMENTS =  {
        "&lt;",
        "&gt;",
        "&quot;",
        "&amp;",
    };

}
