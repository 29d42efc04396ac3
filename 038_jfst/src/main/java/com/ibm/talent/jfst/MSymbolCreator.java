/*
 * Compiles symbol strings with the supplied SymbolCompiler and returns the resulting MSymbols in
 * input order, so that index i of the result belongs to string i. A null array gives null and an
 * empty array an empty result. The first string that fails to compile aborts the whole call, and
 * its SymbolCompileException is wrapped in JFSTAEProcessException.
 */
package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.MSymbol;
import com.ibm.talent.jfst.symbol.Symbol;
import com.ibm.talent.jfst.symbol.SymbolCompileException;
import com.ibm.talent.jfst.symbol.SymbolCompiler;

import java.util.ArrayList;
import java.util.List;

public class MSymbolCreator
{
    private final SymbolCompiler symbolCompiler;

    public MSymbolCreator(SymbolCompiler symbolCompiler) {
        this.symbolCompiler = symbolCompiler;
    }

    public MSymbol[] createMSymbolsForTypes(String[] symbolStrings)
            throws JFSTAEProcessException {
        if (symbolStrings == null) {
            return null;
        }

        List scanFilter = createMSymbolListForTypes(symbolStrings);
        // Passing an array of exactly the list size lets toArray fill it in place, giving an
        // MSymbol[] rather than Object[].
        return (MSymbol[]) scanFilter.toArray(new MSymbol[scanFilter.size()]);
    }

    private List<MSymbol> createMSymbolListForTypes(String[] symbolStrings)
            throws JFSTAEProcessException {
        List<MSymbol> scanFilter = new ArrayList();

        String[] strings = symbolStrings;
        int count = strings.length;

        for (int i = 0; i < count; i++) {
            String symbolString = strings[i];
            Symbol symbol = tryToCompileSymbol(symbolString);

            // No filtering or de-duplication is done: a string listed twice produces two entries.
            scanFilter.add(symbol.getMSymbol());
        }

        return scanFilter;
    }

    private Symbol tryToCompileSymbol(String symbolString)
            throws JFSTAEProcessException {
        try {
            return this.symbolCompiler.compileSymbol(symbolString);
        } catch (SymbolCompileException ex) {
            throw new JFSTAEProcessException(ex);
        }
    }
}
