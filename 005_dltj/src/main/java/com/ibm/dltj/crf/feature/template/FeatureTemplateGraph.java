package com.ibm.dltj.crf.feature.template;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A graph representation of multiple templates.
 */
public final class FeatureTemplateGraph {

    /** The entry object representing a graph edge label. */
    public final Entry _entry;
    /** Whether to calculate final feature value. */
    public final boolean _nextFinal;
    /** The stack position of row features created by this object. */
    public final int _stackPos;
    /** The index of the next {@code FeatureTemplateGraph} object after this subgraph. */
    public int _indexOnFail;

    /** Copyright string. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }

    /**
     * Create an instance of this class.
     * 
     * @param entry
     * the entry representing an edge in graph
     * @param isFinal
     * whether to calculate feature value
     * @param stackPos
     * the position of current features
     */
    protected FeatureTemplateGraph(Entry entry, boolean isFinal, int stackPos) {
        // Nodes form a preorder array. Each node is one entry at depth _stackPos, its subtree
        // follows immediately, and _indexOnFail points just past that subtree.
        this._entry = entry;
        this._nextFinal = isFinal;
        this._stackPos = stackPos;
    }

    /**
     * Build a {@code FeatureTemplateGraph} array from input feature {@code templates}.
     * 
     * @param templates
     * the input feature templates
     * @return
     * a {@code FeatureTemplateGraph} object array
     */
    public static FeatureTemplateGraph[] buildGraph(List<FeatureTemplate> templates) {
        List<FeatureTemplateGraph> graphList = new ArrayList<FeatureTemplateGraph>(templates.size() * 2);
        // The list is copied because the recursion removes templates from it, which leaves the
        // caller's list untouched.
        buildGraph(0, new ArrayList<FeatureTemplate>(templates), graphList);
        return graphList.toArray(new FeatureTemplateGraph[graphList.size()]);
    }

    private static void buildGraph(int stackPos, List<FeatureTemplate> templates, List<FeatureTemplateGraph> graphList) {
        List<FeatureTemplate> finalList = new ArrayList<FeatureTemplate>();
        while (!templates.isEmpty()) {
            FeatureTemplate firstTemplate = templates.get(0);
            // All remaining templates whose entry at this depth equals the first one are grouped
            // under one node. Groups keep their first-occurrence order.
            Entry firstEntry = firstTemplate._entries[stackPos];
            boolean isFinal = false;
            // _nextFinal reflects whether any template of the group ends at this depth.
            if (firstTemplate._entries.length == stackPos + 1) {
                // the target template ends at this buffer position
                isFinal = true;
            } else {
                finalList.add(firstTemplate);
            }
            templates.remove(0);
            
            // now find more templates with entry equals to "firstEntry"
            Iterator<FeatureTemplate> iter = templates.iterator();
            while (iter.hasNext()) {
                FeatureTemplate template2 = iter.next();
                if (template2._entries[stackPos].equals(firstEntry)) {
                    if (template2._entries.length == stackPos + 1) {
                        // the target template ends at this buffer position
                        isFinal = true;
                    } else {
                        // the target template continues to next stack
                        finalList.add(template2);
                    }
                    // remove from crossing list
                    iter.remove();
                }
            }

            FeatureTemplateGraph graph = new FeatureTemplateGraph(firstEntry, isFinal, stackPos);
            graphList.add(graph);
            // The recursion loops until finalList is empty, which the assert checks.
            buildGraph(stackPos + 1, finalList, graphList);
            assert(finalList.isEmpty());
            // This is set after the recursion, so it skips the whole subtree. For templates "A B",
            // "A C" and "D", the result is A(in3), B#(in2), C#(in3), D#(in4).
            graph._indexOnFail = graphList.size(); // set next index
        }
    }

    @Override
    public String toString() {
        // "#" marks a final node. A debug form looks like "A#_st0_in3".
        return _entry.toString() + (_nextFinal ? "#" : "") + "_st" + _stackPos + "_in" + _indexOnFail;
    }

}
