/*
 * Sets out the decomposition contract. A decomposer is given a span [start, end) of a character
 * iterator and a hint. It builds a lattice of Component links, and hands candidates to a
 * DecompositionTarget, whose processDecomposition reports whether a suitable one was found. The
 * target also supplies the case settings that atoms read through ComponentList. reset, close and
 * numDecomp manage the decomposer's state between spans.
 */
package com.ibm.dltj.decomposition;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.util.ListBase;

public interface Decomposer {

   /**
    * Components are self-typed list links. Each carries the span it covers and the glosses found
    * for it, while subclasses define how states chain and how a final path is chosen.
    */
   public abstract static class Component<T extends Component<T>> extends ListBase<T>  {

      public abstract T next_state();
      public abstract int final_code();
      public abstract void choose_final_path(T final_link);
      public abstract com.ibm.dltj.GlossCollection filtered_glosses();

      public int start, end;
      public com.ibm.dltj.GlossCollection glosses;
   };

   /** a placeholder link if you don't need to post process before copying to the result. */
   class ProcessedComponent extends Component<ProcessedComponent> {
      /**
       * Has no following state and always reports final code 1. Its glosses pass through
       * unfiltered, and choosing a final path does nothing.
       */
      public ProcessedComponent            next_state() { return null; }
      public int                           final_code() { return 1; }
      public GlossCollection     filtered_glosses() { return glosses; }
      public void                choose_final_path(ProcessedComponent final_link) {}
      /**
       * Used by the list base to produce fresh links of the same type.
       */
      @Override
      public ProcessedComponent createNew() { return new ProcessedComponent(); };
   }

   /** A decomposition target */
   public interface DecompositionTarget {
      /** processDecomposition returns  true if a suitable decomposition has been found*/
      boolean processDecomposition( java.lang.Iterable<? extends Component<?>> lattice, int decomposition_length);
      void closeDecomposition(int decomposition_type);
      int getCaseHandlingMethod();
      int getMatchCase();
      boolean isDecompositionUnfiltered();
      int getCasePromotion();
   };

   void decompose(int start, int end, java.text.CharacterIterator itr, Object hint);
   void reset();
   boolean close();
   int numDecomp();

   String COPYRIGHT = "\n\n(C) Copyright Sample Holdings 2003, 2012.\n\n";
};
