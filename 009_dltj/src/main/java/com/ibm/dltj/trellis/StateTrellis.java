/*
 * Finds the least-weight path through a trellis of text offsets and states. Subclasses attach
 * state-transition matrices to elements in extract(). process() then walks offsets from left to
 * right, extending each edge that ends at an offset with the transitions of the elements that
 * start there, and keeps one cheapest edge per end offset and end state. The cheapest edge
 * reaching the final state at the last offset is traced back through its prev links, the chain is
 * turned around, and it is handed out as a linked EdgeListElement view. Both lists are bucketed
 * singly linked lists in which pointer 0 ends a chain.
 */
package com.ibm.dltj.trellis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.ArrayResize;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class StateTrellis extends AbstractTrellis {

    /**
     * Reserved state numbers: the start edge ends in STATE_ID_START, and process() can return a
     * path only from an edge that ends in STATE_ID_FINAL at the last offset.
     */
    private static final int STATE_ID_START = 0;
    private static final int STATE_ID_FINAL = 1;
	/**
	 * Shared zero-length placeholder for the Object arrays of both lists until they first grow,
	 * and again after shrink().
	 */
	protected static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    private static final boolean DEBUG = AbstractTrellis.DEBUG;

    /**
     * Matrix cells chained per element pointer, so matrixList.head(element) leads to the cells of
     * one element.
     */
    protected final MatrixList matrixList = new MatrixList();
    /**
     * Edges chained by end offset: edgeList.head(k) lists the edges that end k positions after
     * startIndex.
     */
    private final EdgeList edgeList = new EdgeList();

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Widgets 2003, 2008.\n\n";
    }

    protected StateTrellis() {
    }

    protected StateTrellis(GlossFilter filter) {
        super(filter);
    }

    @Override
    public void clear() {
        // Both lists are cleared using the element count and index range as they stand before
        // super.clear() runs.
        this.matrixList.clear(this.elementList.size()+1);
        this.edgeList.clear(endIndex-startIndex+1);
        super.clear();
    }

    public EdgeListElement process() throws DLTException {
        // Must give each element its matrix cells before edges are built. An element with no cells
        // yields no transition. The closing elements come first, so that they get cells too.
        terminate();
        extract();

        // Buckets 0 through offset are needed, so ensureIndex(offset + 1) makes room for them even
        // if the range differs from the one seen at clear().
        int offset = this.endIndex - this.startIndex;
        this.edgeList.ensureIndex(offset + 1);
        // Synthetic start edge: zero width, end state STATE_ID_START, weight 0.
        // Its prev of 0 marks the start of every path.
        int startEdge = this.edgeList.addElement(this.startIndex, this.startIndex, 0, STATE_ID_START, 0, null, 0);
        // Bucket 0 holds only the start edge, so the first pass of the outer loop extends from it.
        this.edgeList.chainUp(0, startEdge);

        // Buckets are expanded in increasing offset order, and each edge's weight is used as it
        // stands when its offset is reached. Elements are chained by the offset they start at, so
        // only elements that begin where the edge ends are tried.
        for (int startOffset = 0; startOffset <= offset; startOffset++) {
            for (int edge = this.edgeList.head(startOffset); edge != 0; edge = this.edgeList.next(edge)) {
                int startState = this.edgeList.endState[edge];
                int weight = this.edgeList.weight[edge];

                for (int element = this.elementList.head(startOffset); element != 0; element = this.elementList.next(element)) {
                    int start = this.elementList.startIndex[element];
                    int end = this.elementList.endIndex[element];

                    // Each cell of the element gives one transition table. A cell is skipped when
                    // the filter rejects its gloss, or when index() returns -1 because the matrix
                    // has no row for startState.
                    for (int matrixCell = this.matrixList.head(element); matrixCell != 0; matrixCell = this.matrixList.next(matrixCell)) {
                    	Object gloss = this.matrixList.gloss[matrixCell];

                    	if (this.filter.accept(gloss)) {
	                        StateMatrix matrix = this.matrixList.matrix[matrixCell];

	                        // position of the startState in the matrix
	                        // determines the transition
	                        int transitionPos = matrix.index(startState);
	                        if (transitionPos == -1) continue;
	
	                        // List of transitions (endState,weight)
	                        int head = matrix.head(transitionPos);
	                        int tail = matrix.tail(transitionPos);
	                        // The range is half-open: entries head through tail-1 of endStates and
	                        // weights are the transitions out of startState.
	                        for (int target = head; target != tail; target++) {
	                            int endState = matrix.endStates[target];
	                            // Weights add up along the path; for example, an incoming edge of
	                            // 5, a transition weight of 3 and a cell extra weight of 2 give
	                            // 10.
	                            int endWeight = matrix.weights[target] + this.matrixList.ext[matrixCell] + weight;
	
	                            // Look for an existing edge to the target state at the end position.
	                            int updatePos = 0;
	                            // Only one edge per end offset and end state is kept. The first
	                            // edge with the same endState stops the search, and it takes over
	                            // the new start, state, gloss, payload and back link only when
	                            // endWeight is strictly lower. An existing 12 is replaced by 10,
	                            // while an equal 10 keeps the path found first.
	                            for (updatePos = this.edgeList.head(end - this.startIndex); updatePos != 0; updatePos = this.edgeList.next(updatePos)) {
	                                if (endState != this.edgeList.endState[updatePos]) continue;
	                                if (endWeight < this.edgeList.weight[updatePos]) {
	                                    this.edgeList.startIndex[updatePos] = start;
	                                    this.edgeList.startState[updatePos] = startState;
	                                    this.edgeList.weight[updatePos] = endWeight;
	                                    this.edgeList.gloss[updatePos] = gloss;
	                                    this.edgeList.payload[updatePos] = this.matrixList.payload[matrixCell];
	                                    this.edgeList.prev[updatePos] = edge;
	                                }
	                                break;
	                            }
	                            // updatePos is 0 only when the search ran off the end of the
	                            // bucket, because a break always leaves it at a nonzero pointer.
	                            if (updatePos == 0) {
	                                // If the target is not yet in the graph, add it.
	                                updatePos = this.edgeList.addElement(start, end, startState, endState, endWeight, gloss, edge);
	                                // addElement stores a null payload, so the cell's payload is
	                                // copied in afterwards.
	                                this.edgeList.payload[updatePos] = this.matrixList.payload[matrixCell];
	                                this.edgeList.chainUp(end - this.startIndex, updatePos);
	                            }
	                        }
                    	}
                    }
                }
            }
        }

        // Among the final-state edges in the last bucket, the lowest weight wins, and because the
        // test is strict the earliest edge in the chain wins a tie. result stays 0 when no such
        // edge exists.
        int result = 0;
        int leastWeight = Integer.MAX_VALUE;
        for (int edge = this.edgeList.head(offset); edge != 0; edge = this.edgeList.next(edge)) {
            if (this.edgeList.endState[edge] != STATE_ID_FINAL) continue;
            if (this.edgeList.weight[edge] < leastWeight) {
                result = edge;
                leastWeight = this.edgeList.weight[result];
            }
        }

        // When DEBUG is set, every edge is dumped to files in the working directory.
        if (DEBUG) toGraph();

        // reverse() turns the back chain from the chosen edge into a forward chain that starts at
        // the start edge, and impl() wraps it. With result 0 both return their empty value, so
        // process() returns null when no path reaches the final state.
        return this.edgeList.impl(this.edgeList.reverse(result));
    }

    /**
     * Called by process() after terminate() and before any edge is built; the cells it adds to
     * matrixList decide which transitions exist.
     */
    protected abstract void extract() throws DLTException;

    /**
     * Writes the edge graph twice, as a Graphviz dot file and as a plain text list, both named
     * with a GMT timestamp to the millisecond. An IOException on the first file is printed, and
     * the second file is still attempted.
     */
    private void toGraph() {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmssSSS", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = dateFormat.format(new Date(System.currentTimeMillis()));

        File dotFile = new File("trellis-"+date+".dot");
        File txtFile = new File("trellis-"+date+".txt");

        StateNameHandler names = StateNameHandler.getInstance();
        String fontName = "\"MS Gothic,Arial Unicode MS,sans-serif\"";
        String fontSize = "8";
        String startNodeHeight = ".25";
        String startNodeWidth = ".25";

        int offset = this.endIndex - this.startIndex;

        PrintWriter out = null;
        try {
            out = new PrintWriter(
                    new OutputStreamWriter(
                            new BufferedOutputStream(
                                    new FileOutputStream(dotFile)),
                            "utf-8"));
            // The dot output first draws a chain of offset nodes, then uses rank=same to line up
            // the state nodes of each bucket; state nodes are named end_state.
            out.println("digraph \"G\" {");
            out.println("rankdir=LR;");
            out.println("node [shape=plaintext];");
            out.println("\"0\" [label=\"Text Index:0\"];");
            for (int i = 0; i < offset; i++) {
            	out.print("\"");
            	out.print(Integer.toString(i));
            	out.print("\" -> \"");
            	out.print(Integer.toString(i+1));
            	out.println("\";");
            }
            out.print("node [fontsize=");
            out.print(fontSize);
            out.print(", fontname=");
            out.print(fontName);
            out.print(", width=");
            out.print(startNodeWidth);
            out.print(", height=");
            out.print(startNodeHeight);
            out.println(", shape=ellipse];");
            for (int startIndex = 0; startIndex <= offset; startIndex++) {
                out.print("{ rank=same; ");
            	out.print("\"");
            	out.print(Integer.toString(startIndex));
            	out.print("\" ");
            	for (int nextEdge = this.edgeList.head(startIndex); nextEdge != 0; nextEdge = this.edgeList.next(nextEdge)) {
            		int endIndex = this.edgeList.endIndex[nextEdge];
            		int endState = this.edgeList.endState[nextEdge];

                	// Final-state nodes are left out of the rank groups but still get a label
                	// below.
                	if (endState != STATE_ID_FINAL) {
		        		out.print("\"");
		        		out.print(Integer.toString(endIndex));
		        		out.print("_");
		        		out.print(Integer.toString(endState));
		        		out.print("\" ");
                	}
            	}
            	out.println("; }");

            	for (int nextEdge = this.edgeList.head(startIndex); nextEdge != 0; nextEdge = this.edgeList.next(nextEdge)) {
            		int endIndex = this.edgeList.endIndex[nextEdge];
            		int endState = this.edgeList.endState[nextEdge];
            		out.print("\"");
            		out.print(Integer.toString(endIndex));
            		out.print("_");
            		out.print(Integer.toString(endState));
            		out.print("\"");
            		out.print(" [label=\"#");
            		out.print(Integer.toString(endState));
            		out.print("\\n");
        			out.print(names.get(endState));
            		out.println("\"];");
            	}
            }
            out.print("edge [fontsize=");
            out.print(fontSize);
            out.print(", fontname=");
            out.print(fontName);
            out.println("];");

            // One arrow per edge, from start_startState to end_endState, labelled with the edge's
            // weight.
            for (int startIndex = 0; startIndex <= offset; startIndex++) {
                for (int edge = this.edgeList.head(startIndex); edge != 0; edge = this.edgeList.next(edge)) {
                    int start		= this.edgeList.startIndex[edge];
                    int end			= this.edgeList.endIndex[edge];
                    int startState	= this.edgeList.startState[edge];
                    int endState	= this.edgeList.endState[edge];
                    int weight 		= this.edgeList.weight[edge];
        			
            		out.print("\"");
            		out.print(Integer.toString(start));
            		out.print("_");
            		out.print(Integer.toString(startState));
            		out.print("\"");
            		out.print("->");
            		out.print("\"");
            		out.print(Integer.toString(end));
            		out.print("_");
            		out.print(Integer.toString(endState));
            		out.print("\"");
            		out.print(" [label=\"");
        			out.print(Integer.toString(weight));
            		out.print("\"];");
                }
            }

            out.println("}");
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        finally {
            if (out != null) {
                out.flush();
                out.close();
                out = null;
            }
        }

        try {
            out = new PrintWriter(
                    new OutputStreamWriter(
                            new BufferedOutputStream(
                                    new FileOutputStream(txtFile)),
                            "utf-8"));
            // One line per edge: (@start, #startState) -> (@end, #endState) = weight, then a tab
            // and the gloss.
            for (int startIndex = 0; startIndex <= offset; startIndex++) {
                for (int edge = this.edgeList.head(startIndex); edge != 0; edge = this.edgeList.next(edge)) {
                    int start = this.edgeList.startIndex[edge];
                    int end = this.edgeList.endIndex[edge];
                    int startState = this.edgeList.startState[edge];
                    int endState = this.edgeList.endState[edge];
                    int weight = this.edgeList.weight[edge];
                    Object gloss = this.edgeList.gloss[edge];

                    out.print("(@");
                    out.print(Integer.toString(start));
                    out.print(", #");
                    out.print(Integer.toString(startState));
                    out.print(")");

                    out.print(" -> ");

                    out.print("(@");
                    out.print(Integer.toString(end));
                    out.print(", #");
                    out.print(Integer.toString(endState));
                    out.print(")");

                    out.print(" = ");
                    out.print(Integer.toString(weight));

                    out.print("\t");
                    out.print(gloss);

                    out.println();
                }
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        finally {
            if (out != null) {
                out.flush();
                out.close();
                out = null;
            }
        }
    }

    /**
     * Edges stored in parallel arrays indexed by edge pointer. prev points back to the edge a path
     * came from, until reverse() turns it into a forward link.
     */
    protected static final class EdgeList extends SingleLinkedList {
        int[] startIndex = EMPTY_INT_ARRAY;
        int[] endIndex = EMPTY_INT_ARRAY;
        int[] startState = EMPTY_INT_ARRAY;
        int[] endState = EMPTY_INT_ARRAY;
        int[] weight = EMPTY_INT_ARRAY;
        Object[] gloss = EMPTY_OBJECT_ARRAY;
        Object[] payload = EMPTY_OBJECT_ARRAY;
        int[] prev = EMPTY_INT_ARRAY;

        /**
         * Appends one edge at the next free pointer after making room in every array, and resets
         * the payload slot to null. The edge joins no bucket until chainUp() is called.
         */
        public int addElement(int startIndex, int endIndex, int startState, int endState, int weight, Object gloss, int prev) {
            int ptr = this.size++;
            ensureCapacity(ptr);

            this.startIndex[ptr] = startIndex;
            this.endIndex[ptr] = endIndex;
            this.startState[ptr] = startState;
            this.endState[ptr] = endState;
            this.weight[ptr] = weight;
            this.gloss[ptr] = gloss;
            this.payload[ptr] = null;
            this.prev[ptr] = prev;

            return ptr;
        }

        @Override
        protected void grow(int newSize) {
            super.grow(newSize);

            this.startIndex = (int[]) ArrayResize.resize(this.startIndex, newSize);
            this.endIndex = (int[]) ArrayResize.resize(this.endIndex,   newSize);
            this.startState = (int[]) ArrayResize.resize(this.startState, newSize);
            this.endState = (int[]) ArrayResize.resize(this.endState,   newSize);
            this.weight = (int[]) ArrayResize.resize(this.weight,     newSize);
            this.gloss = (Object[]) ArrayResize.resize(this.gloss,      newSize);
            this.payload = (Object[]) ArrayResize.resize(this.payload,  newSize);
            this.prev = (int[]) ArrayResize.resize(this.prev,       newSize);
        }

        @Override
        protected void shrink() {
            super.shrink();

            this.startIndex = EMPTY_INT_ARRAY;
            this.endIndex = EMPTY_INT_ARRAY;
            this.startState = EMPTY_INT_ARRAY;
            this.endState = EMPTY_INT_ARRAY;
            this.weight = EMPTY_INT_ARRAY;
            this.gloss = EMPTY_OBJECT_ARRAY;
            this.payload = EMPTY_OBJECT_ARRAY;
            this.prev = EMPTY_INT_ARRAY;
        }

        /**
         * Reverses the prev chain in place and returns its former last element. For a chain C to B
         * to A, where A has prev 0, reverse(C) sets C.prev to 0, B.prev to C and A.prev to B, then
         * returns A. Following prev from A then visits A, B and C in that order.
         */
        public int reverse(int current) {
            if (current == 0) return 0;

            int prev = this.prev[current];
            this.prev[current] = 0;

            while (prev != 0) {
                int next = this.prev[prev];
                this.prev[prev] = current;
                current = prev;
                prev = next;
            }

            return current;
        }

        /**
         * Returns a view of edge ptr, or null for pointer 0. The view reads the arrays at each
         * call, so later changes to this list show through. getNext() follows prev, which after
         * reverse() is the next edge on the path.
         */
        public EdgeListElement impl(int ptr) {
            if (ptr == 0) return null;

            return new EdgeListElement() {
                public int getStartIndex() {
                    return EdgeList.this.startIndex[ptr];
                }

                public int getEndIndex() {
                    return EdgeList.this.endIndex[ptr];
                }

                public Object getGloss() {
                    return EdgeList.this.gloss[ptr];
                }

                public Object getPayload() {
                    return EdgeList.this.payload[ptr];
                }

                public EdgeListElement getNext() {
                    return EdgeList.this.impl(EdgeList.this.prev[ptr]);
                }
            };
        }
    }

    /**
     * Matrix cells stored in parallel arrays indexed by cell pointer, which process() reads
     * through head(element).
     */
    protected static final class MatrixList extends SingleLinkedList {
        private static final StateMatrix[] EMPTY_STATE_MATRIX_ARRAY = new StateMatrix[0];
        StateMatrix[] matrix = EMPTY_STATE_MATRIX_ARRAY;
        Object[] gloss = EMPTY_OBJECT_ARRAY;
        /** Extra weight added to every transition of the cell. */
        int[] ext = EMPTY_INT_ARRAY;
        /** What the edges made from the cell carry (EdgeListElement.getPayload()). */
        Object[] payload = EMPTY_OBJECT_ARRAY;

        /**
         * A cell with extra weight 0 and a null payload.
         */
        public int addElement(StateMatrix matrix, Object gloss) {
            return addElement(matrix, gloss, 0, null);
        }

        public int addElement(StateMatrix matrix, Object gloss, int ext, Object payload) {
            int ptr = this.size++;
            ensureCapacity(ptr);

            this.matrix[ptr] = matrix;
            this.gloss[ptr] = gloss;
            this.ext[ptr] = ext;
            this.payload[ptr] = payload;

            return ptr;
        }

        @Override
        protected void grow(int newSize) {
            super.grow(newSize);

            this.matrix = (StateMatrix[]) ArrayResize.resize(this.matrix, newSize);
            this.gloss = (Object[]) ArrayResize.resize(this.gloss, newSize);
            this.ext = (int[]) ArrayResize.resize(this.ext, newSize);
            this.payload = (Object[]) ArrayResize.resize(this.payload, newSize);
        }

        @Override
        protected void shrink() {
            super.shrink();

            this.matrix = EMPTY_STATE_MATRIX_ARRAY;
            this.gloss = EMPTY_OBJECT_ARRAY;
            this.ext = EMPTY_INT_ARRAY;
            this.payload = EMPTY_OBJECT_ARRAY;
        }
    }
}
