package com.ibm.dltj;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes the calls a parsing stream receives, so that they can be queued and replayed later
 * (see parser.impl.DelayParsingStream). Each method gives the call as a string, its code then its
 * int arguments separated by commas; {@link #tokenUnzip(String)} splits it again. Arguments that
 * are objects are kept, in call order, in {@link #GC} (gloss collections of createStd) and
 * {@link #Analyzer} (analyzers of reset).
 */
public class DelayedToken {

    /** The gloss collections of the recorded createStd calls, oldest first. */
    public final List<GlossCollection> GC = new ArrayList<GlossCollection>();

    /** The analyzers of the recorded reset calls, oldest first. */
    public final List<UniLexAnalyzer> Analyzer = new ArrayList<UniLexAnalyzer>();

    private static String zip(int code, int... args) {
        StringBuilder sb = new StringBuilder().append(code);
        for (int a : args) {
            sb.append(',').append(a);
        }
        return sb.toString();
    }

    /** The code and the arguments of an encoded call. */
    public String[] tokenUnzip(String token) {
        return token.split(",");
    }

    public String close() {
        return zip(0);
    }

    public String createStd(int routeID, int start, int end, GlossCollection glosses) {
        GC.add(glosses);
        return zip(1, routeID, start, end);
    }

    public String createUnknown(int routeID, int start, int length, int flags) {
        return zip(2, routeID, start, length, flags);
    }

    public String createBreakpoint(int routeID, int end, int flags) {
        return zip(3, routeID, end, flags);
    }

    public String createPunctuation(int routeID, int start, int end, int flags) {
        return zip(4, routeID, start, end, flags);
    }

    public String reset(UniLexAnalyzer analyzer) {
        Analyzer.add(analyzer);
        return zip(5);
    }

    public String startGroup(int routeID, int groupType, int start) {
        return zip(6, routeID, groupType, start);
    }

    public String closeGroup(int routeID) {
        return zip(7, routeID);
    }

    public String fork() {
        return zip(8);
    }

    public String addToFork() {
        return zip(9);
    }

    public String mergeRoutes(int routeID) {
        return zip(10, routeID);
    }
}
