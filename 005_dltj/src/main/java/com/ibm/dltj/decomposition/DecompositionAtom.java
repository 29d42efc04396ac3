package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;

/**
 * Classes that implement a set of basic decomposition tests.
 */
public interface DecompositionAtom {

   /**
    * Context an atom may consult beyond the gloss. ComponentList implements it for the text being
    * decomposed.
    */
   public interface ExtraInfoAccess {
      java.text.CharacterIterator getCharacterIterator();
      int getCompoundCase();
      int getCaseHandlingMethod();
      int getCasePromotion();
   };

   /** reverse the meaning of this atom */
   public   DecompositionAtom                 negate();

   /** returns the type of the object*/
   public   int                               getType();

   /** save this atom to a data output*/
   void                                       save(java.io.DataOutput output) throws java.io.IOException;

   /** all implemeters of DecompositionAtom should support a simple test given a gloss,
    * and optional extra information that can be accesed by the ExtraInfoAccess object.
    * The atom may not use this information but it's presense may be useful*/
   public boolean                             test(Gloss gloss, int start, int end, ExtraInfoAccess info_source);

   /** a special verification function that verifies words generally (not per surface form). */
   public boolean                             perSurfaceForm();

   /**
    * Shared constant atoms. Interface fields are static and final, so every user sees the same two
    * instances.
    */
   DecompositionAtom                         True  = new DecompositionAtomTrue(true);
   DecompositionAtom                         False = new DecompositionAtomTrue(false);
   public final static String COPYRIGHT = "\n\n(C) Copyright Sample Holdings 2003, 2012.\n\n";
}
