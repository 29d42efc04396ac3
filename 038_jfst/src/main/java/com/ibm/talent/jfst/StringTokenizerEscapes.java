/*
 * Splits a string into tokens on any of a set of delimiter characters, where an escape character
 * keeps the character after it inside the token. Runs of delimiters, including leading ones, are
 * skipped, so no empty tokens are returned, and escape characters stay in the returned text.
 */
package com.ibm.talent.jfst;

final class StringTokenizerEscapes {
    String string;

    String separator;

    int escape;

    int pos;

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Holdings 2006, 2013.\n\n";//$NON-NLS-1$
    }

    private int skipDelims(int start_pos) {
        int index = start_pos;
        while (index < string.length()
                && separator.indexOf(string.charAt(index)) >= 0) {
            index++;
        }

        return index;
    }

    StringTokenizerEscapes(String input, String delimiters, char esc) {
        separator = delimiters;
        escape = esc;
        string = input;
        pos = skipDelims(0);
    }

    public boolean hasMoreTokens() {
        return pos < string.length();
    }

    /**
     * Scans to the next unescaped delimiter; with ';' and a backslash escape, the input a\;b;c
     * gives a\;b and then c.
     */
    public String nextToken() {
        int index = pos;
        while (index < string.length()
                && separator.indexOf(string.charAt(index)) == -1) {
            // an escape character makes the following character part of the token
            if (string.charAt(index) == escape && index + 1 < string.length()) {
                index++;
            }
            index++;
        }

        int start = pos;
        pos = skipDelims(index);
        return string.substring(start, index);
    }
}
