package com.ibm.dltj.icu.rule.parser;

import com.ibm.dltj.icu.rule.parser.nodes.ParseNode;
import com.ibm.dltj.icu.rule.parser.nodes.ParseNodeUSet;
import com.ibm.icu.text.SymbolTable;
import com.ibm.icu.text.UnicodeMatcher;
import com.ibm.icu.text.UnicodeSet;

import java.text.ParsePosition;
import java.util.Map;
import java.util.TreeMap;

/**
 * Very basic associative symbol table implementation using a TreeMap.
 *
 * UnicodeSets are not evaluated to character arrays: instead
 * they are evaluated out-of-band.
 */
/*package*/ class RuleSymbolTable implements SymbolTable {
    /**
     * Keyed by node text; a repeated name is reported and never replaces the first definition.
     */
    private final Map _map = new TreeMap(); // String -> ParseNode
    private UnicodeSet _cachedSetLookup;

    private static final String FFFF = "\uFFFF";

    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }

    public RuleSymbolTable() {
        super();
    }

    /*package*/ void clear() {
        _map.clear();
    }

    /*package*/ void addEntry(final ParseNode node, final IErrorReporter reporter) {
        final String key = node.getText();
        if (_map.containsKey(key)) {
            reporter.error("U_BRK_VARIABLE_REDFINITION");
        } else {
            _map.put(key, node);
        }
    }

    /*package*/ ParseNode lookupNode(final String id) {
        return (ParseNode) _map.get(id);
    }

    /**
     * An implementation required by SymbolTable.
     */
    public char[] lookup(final String id) {
        final ParseNode node = (ParseNode) _map.get(id);
        if (node == null) {
            return null;
        }

        // The stored node's value is its left child, which must be present.
        final ParseNode lhnNode = node.getLeftHandNode();
        String str;
        if (lhnNode.isType(ParseNode.setRef)) {
            // A set can't be returned as characters: a placeholder character
            // is returned and the set itself is handed over by lookupMatcher.
            ParseNode setNode = lhnNode.getLeftHandNode();
            // The set waits here until lookupMatcher is asked for the placeholder character.
            _cachedSetLookup = ((ParseNodeUSet) setNode).getInputSet();
            str = FFFF;
        } else {
            str = lhnNode.getText();
            // Cleared so a set from an earlier lookup is never handed out for this one.
            _cachedSetLookup = null;
        }
        return str.toCharArray();
    }

    public UnicodeMatcher lookupMatcher(final int ch) {
        UnicodeSet retVal = null;
        // Only the placeholder yields the set, and clearing it means one lookup hands it over at
        // most once.
        if (ch == 0xFFFF) {
            retVal = _cachedSetLookup;
            _cachedSetLookup = null;
        }
        return retVal;
    }

    public String parseReference(final String text, final ParsePosition pos, final int limit) {
        int start = pos.getIndex();
        if (!Character.isUnicodeIdentifierStart(text.charAt(start))) {
            return null;
        }
        int i = start + 1;
        // Scans up to limit, exclusive; e.g. "abc def" from 0 returns "abc" and leaves pos at 3.
        while (i < limit && Character.isUnicodeIdentifierPart(text.charAt(i))) {
            ++i;
        }
        pos.setIndex(i);
        return text.substring(start, i);
    }
}
