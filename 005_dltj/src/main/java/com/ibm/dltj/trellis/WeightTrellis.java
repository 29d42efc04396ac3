/*
 * Finds the lowest-weight segmentation of the text span by dynamic programming over the elements
 * the base class holds. Each element carries a chain of weighted glosses in weightList. process()
 * walks text offsets in ascending order and extends the best path ending at each offset by every
 * accepted gloss of every element listed there, keeping only the cheapest edge per end offset in
 * edgeList. The winning edge's back-pointer chain is then reversed in place and exposed as a
 * forward linked list of EdgeListElement views. clear() resets both lists alongside the base
 * class's own clear().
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

/** This extension places weight/cost on word/morpheme glosses and returns the shortest path through the graph.
 *
 */
public abstract class WeightTrellis extends AbstractTrellis {
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
   }

   protected final WeightList weightList = new WeightList();

   protected WeightTrellis() { }
   protected WeightTrellis(final GlossFilter filter) { super(filter); }

   @Override
   public void clear() {
      // Both sizes are read before super.clear() runs, so they come from the current element list
      // and index span; the edge list gets one slot per offset from 0 through the span inclusive,
      // which is what process() uses.
      weightList.clear(elementList.size() + 1);
      edgeList.clear(endIndex - startIndex + 1);
      super.clear();
   }

   /**
    * Holds each element's candidate glosses, each with its own weight; process() walks an
    * element's chain through head(elementPtr), so entries are keyed by element pointer.
    */
   protected static final class WeightList extends SingleLinkedList {
      int[] weight = EMPTY_INT_ARRAY;  // 3. weight of the ELEMENT from previous
      Object[] gloss = EMPTY_OBJECT_ARRAY;
      // no payload

      @Override protected void grow(final int capacity) {
         // Every parallel array is resized to the same capacity as the base, so any pointer the
         // list hands out indexes all of them.
         super.grow(capacity);

         weight = (int[]) ArrayResize.resize(weight, capacity);
         gloss = (Object[]) ArrayResize.resize(gloss, capacity);
      }

      @Override protected void shrink() {
         super.shrink();
         weight = EMPTY_INT_ARRAY;
         gloss = EMPTY_OBJECT_ARRAY;
      }


      public int addElement(final int weight, final Object gloss) {
         final int ptr = size++;
         ensureCapacity(ptr);

         this.weight[ptr] = weight;
         this.gloss[ptr] = gloss;

         return ptr;
      }
   }

   private final EdgeList edgeList = new EdgeList();

   /**
    * Holds best-path edges: startIndex and endIndex bound the last element on the path, weight is
    * the total path weight, gloss is the chosen gloss for that element, and prev is the edge the
    * path came from, with 0 behind the seed edge.
    */
   protected static final class EdgeList extends SingleLinkedList {
      int[] startIndex = EMPTY_INT_ARRAY;
      int[] endIndex = EMPTY_INT_ARRAY;
      int[] weight = EMPTY_INT_ARRAY;  // weight of the path to this node
      Object[] gloss = EMPTY_OBJECT_ARRAY;
      int[] prev = EMPTY_INT_ARRAY;  // prior used by this path

      @Override protected void grow(final int capacity) {
         super.grow(capacity);
         startIndex = (int[]) ArrayResize.resize(startIndex, capacity);
         endIndex = (int[]) ArrayResize.resize(endIndex, capacity);
         weight = (int[]) ArrayResize.resize(weight, capacity);
         gloss = (Object[]) ArrayResize.resize(gloss, capacity);
         prev = (int[]) ArrayResize.resize(prev, capacity);
      }

      @Override protected void shrink() {
         super.shrink();
         startIndex = EMPTY_INT_ARRAY;
         endIndex = EMPTY_INT_ARRAY;
         weight = EMPTY_INT_ARRAY;
         gloss = EMPTY_OBJECT_ARRAY;
         prev = EMPTY_INT_ARRAY;
      }

      public int addElement(final int startIndex, final int endIndex, final int weight, final Object gloss, final int prev) {
         // Claims the next slot as the pointer; process() then chains it under its end offset so
         // later offsets can find it.
         final int ptr = size++;
         ensureCapacity(ptr);

         this.startIndex[ptr] = startIndex;
         this.endIndex[ptr] = endIndex;
         this.weight[ptr] = weight; 
         this.gloss[ptr] = gloss;
         this.prev[ptr] = prev;

         return ptr;
      }

      /**
       * Reverses the prev chain from ptr in place and returns its old tail as the new head; for a
       * path seed<-A<-B, reverse(B) leaves seed->A->B in prev and returns seed. A pointer of 0
       * yields 0, which impl turns into null.
       */
      public int reverse(int ptr) {
         if (ptr == 0)
            return 0;

         int tmp = prev[ptr];  // this is the "current" traversing pointer
         prev[ptr] = 0;
         while (tmp != 0) {  // the previous and "current" pointers
            final int next = prev[tmp];
            prev[tmp] = ptr;
            ptr = tmp;
            tmp = next;
         }
         return ptr;
      }

      /**
       * The view reads the arrays at call time, so it reflects any later change to the edge list;
       * getNext follows prev, which after reverse() points toward the end of the text, and returns
       * null at pointer 0.
       */
      public EdgeListElement impl(final int ptr) {
         if (ptr == 0)
            return null;

         return new EdgeListElement() {
            @Override public int getStartIndex() { return EdgeList.this.startIndex[ptr]; }

            @Override public int getEndIndex() { return EdgeList.this.endIndex[ptr]; }

            @Override public Object getGloss() { return EdgeList.this.gloss[ptr]; }

            @Override public Object getPayload() { return null; }

            @Override public EdgeListElement getNext() { return EdgeList.this.impl(EdgeList.this.prev[ptr]); }
         };
      }  // impl
   }  // EdgeList

   /** Compute the minimal-weight path through the graph.
    *  The resulting graph is just a linked-list of elements which specifies the path through this ambiguous graph.
    */
   @Override
   public EdgeListElement process() throws DLTException {
      terminate();
      extract();

      // Offsets are relative to startIndex, so an edge ending at text index i is listed under i -
      // startIndex, from 0 for the seed up to SIZE_INDEX for paths that cover the whole span.
      final int SIZE_INDEX = endIndex - startIndex;

      edgeList.ensureIndex(SIZE_INDEX + 1);  // augmented with "one-after"
      {
         // Seeds offset 0 with a zero-length, zero-weight edge with no gloss and no predecessor;
         // every path grows from it, and it is the first element of the list process() returns.
         final int empty = edgeList.addElement(startIndex, startIndex, 0, null, 0);
         edgeList.chainUp(0, empty);
      }

      // Edges are listed under their end offset, so an edge ending at offset k is extended by each
      // element listed at k; ascending order lets an edge settle its weight before it is extended,
      // as long as each element ends after it starts.
      for (int offsetIndex=0; offsetIndex <= SIZE_INDEX; offsetIndex++) {
         for (int edgePtr=edgeList.head(offsetIndex); edgePtr != 0; edgePtr=edgeList.next(edgePtr)) {
            final int priorWeight = edgeList.weight[edgePtr];
            for (int elementPtr=elementList.head(offsetIndex); elementPtr != 0; elementPtr=elementList.next(elementPtr)) {
               final int elementStart = elementList.startIndex[elementPtr];
               final int elementEnd = elementList.endIndex[elementPtr];

               // Each gloss of an element is a separate candidate with its own weight; glosses the
               // filter rejects add no edge.
               for (int weightPtr=weightList.head(elementPtr); weightPtr != 0; weightPtr=weightList.next(weightPtr)) {
                  Object gloss = weightList.gloss[weightPtr];
                  if (!filter.accept(gloss))
                     continue;

                  // Path weight is additive: the seed at 0 plus element 0->1 with gloss weight 2
                  // gives 2, and then element 1->2 with weight 1 gives 3.
                  final int combinePrior = weightList.weight[weightPtr] + priorWeight;

                  // At most one edge is kept per end offset, the cheapest so far; continuing the
                  // example, if element 0->2 had left weight 5 at offset 2, the later 3 overwrites
                  // it in place with start 1 and prev set to the offset-1 edge, while a tie keeps
                  // the earlier edge.
                  final int existEdgePtr = edgeList.head(elementEnd - startIndex);
                  if (existEdgePtr != 0  &&  combinePrior < edgeList.weight[existEdgePtr]) {  // replace edge
                     edgeList.startIndex[existEdgePtr] = elementStart;
                     edgeList.weight[existEdgePtr] = combinePrior;
                     edgeList.gloss[existEdgePtr] = gloss;
                     edgeList.prev[existEdgePtr] = edgePtr;
                  }

                  // A new edge is added and chained only when its end offset has none yet;
                  // otherwise the existing edge was either replaced above or left as it was.
                  if (existEdgePtr == 0) {  // a "new" edge
                     final int newEdgePtr = edgeList.addElement(elementStart, elementEnd, combinePrior, gloss, edgePtr);
                     edgeList.chainUp(elementEnd - startIndex, newEdgePtr);
                  }  // add edge
               }  // for each weight
            }  // for each element
         }  // for each edge
      }  // for each offset


      // find min in last index
      int minEdgePtr = 0;
      // An edge must weigh strictly less than this to be chosen; if nothing reached the last
      // offset, minEdgePtr stays 0 and process() returns null.
      int min_weight = Integer.MAX_VALUE;
      for (int edgePtr=edgeList.head(SIZE_INDEX); edgePtr != 0; edgePtr=edgeList.next(edgePtr))  {
         if (edgeList.weight[edgePtr] < min_weight) {
            min_weight = edgeList.weight[edgePtr];
            minEdgePtr = edgePtr;
         }
      }

      // The dump runs before reverse(), though neither writer reads prev.
      if (DEBUG)
         toGraph();

      // The returned list starts with the zero-length seed edge and runs forward to the edge
      // ending at endIndex.
      return edgeList.impl(edgeList.reverse(minEdgePtr));
   }

   private void toGraph() {
      // Files are named by a GMT timestamp down to milliseconds and written to the current working
      // directory, one text listing and one Graphviz graph.
      final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmssSSS", Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("GMT"));

      final String stamp = format.format(new Date());

      toText(new File(String.format("trellis-%s.txt", stamp)), "utf-8");
      toDot(new File(String.format("trellis-%s.dot", stamp)), "utf-8");
   }

   private void toText(final File f, final String encoding) {
      PrintWriter pw = null;
      try {
         pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(f)), encoding));

         final int SIZE_INDEX = endIndex - startIndex;

         for (int offsetIndex=0; offsetIndex <= SIZE_INDEX; offsetIndex++) {
            for (int edgePtr=edgeList.head(offsetIndex); edgePtr != 0; edgePtr=edgeList.next(edgePtr)) {
               final int elementStart = edgeList.startIndex[edgePtr];
               final int elementEnd = edgeList.endIndex[edgePtr];
               final int weight = edgeList.weight[edgePtr];
               final Object glossObj = edgeList.gloss[edgePtr];

               // One line per surviving edge: its element span, total path weight and chosen
               // gloss.
               pw.printf("(%d -> %d) = %d\t%s", elementStart, elementEnd, weight, glossObj);
               pw.println();
            }  // for each edge
         }  // for each offset
      } catch (final IOException e) {
         // Open and encoding errors are only printed here and do not reach process().
         e.printStackTrace();
      } finally {
         if (pw != null) pw.close();
      }
   }

   private void toDot(final File f, final String encoding) {
      PrintWriter pw = null;
      try {
         pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(f)), encoding));
         pw.println("digraph \"G\" {");
         pw.println("rankdir=LR;");
         pw.println("node [shape=plaintext];");
         pw.println("\"0\" [label=\"Text Index:0\"];");

         final int SIZE_INDEX = endIndex - startIndex;

         // Draws the offset backbone 0->1->...->SIZE_INDEX as plain-text nodes laid out left to
         // right.
         for (int offsetIndex=0; offsetIndex < SIZE_INDEX; offsetIndex++) {
            pw.printf("\"%d\" -> \"%d\";", offsetIndex, offsetIndex+1);
            pw.println();
         }  // for each offset


         final int DOT_FONT_SIZE = 8;
         final String DOT_FONT_NAME = "\"MS Gothic,Arial Unicode MS,sans-serif\"";
         final double DOT_NODE_SIZE = 0.25;
         pw.printf("node [fontsize=%d, fontname=%s, width=%f, height=%f, shape=ellipse];", DOT_FONT_SIZE, DOT_FONT_NAME, DOT_NODE_SIZE, DOT_NODE_SIZE);
         pw.println();

         // Pairs each backbone node with an ellipse node named indexN on the same rank, so edges
         // drawn between index nodes line up with their offsets.
         for (int offsetIndex=0; offsetIndex <= SIZE_INDEX; offsetIndex++) {
            pw.printf("{ rank=same; \"%d\" ", offsetIndex);
            pw.printf("\"index%d\" ; }", offsetIndex);
            pw.println();
            pw.printf("\"index%d\" [label=\"%d\"];", offsetIndex, offsetIndex);
            pw.println();
         }


         pw.printf("edge [fontsize=%d];", DOT_FONT_SIZE);
         pw.println();

         for (int offsetIndex=0; offsetIndex <= SIZE_INDEX; offsetIndex++) {
            for (int edgePtr=edgeList.head(offsetIndex); edgePtr != 0; edgePtr=edgeList.next(edgePtr)) {
               final int elementStart = edgeList.startIndex[edgePtr];
               final int elementEnd = edgeList.endIndex[edgePtr];
               final int weight = edgeList.weight[edgePtr];

               // Each edge is labeled with its total path weight, not the weight of its last gloss
               // alone.
               pw.printf("\"index%d\"->\"index%d\" [label=\"%d\"];", elementStart, elementEnd, weight);
               pw.println();
            }  // for each edge
         }  // for each offset


         pw.println("}");
      } catch (final IOException e) {
         e.printStackTrace();
      } finally {
         if (pw != null) pw.close();
      }
   }

}
