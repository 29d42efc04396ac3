package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;

/**
 * An abstract class that comprises all the output operators in the FST, that is, the operators
 * causing data in the FST graph to be posted to the results set.
 */
public abstract class MiniPost {
   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   /**
    * These values index typeText, so order and text must stay aligned. For example, pVSET = 14
    * maps to "VARIABLE SET". A new type needs its text at the same index.
    */
   public static final int pUNKNOWN = 0;
   public static final int pANNO_OPEN = 1;
   public static final int pANNO_CLOSE = 2;
   public static final int pANNO_DELETE = 3;
   public static final int pANNO_PROMOTE = 4;
   public static final int pANNO_UPDATE = 5;
   public static final int fASSIGN = 6;
   public static final int fBOOLEAN = 7;
   public static final int fSET = 8;
   public static final int fUNSET = 9;
   public static final int fINCREMENT = 10;
   public static final int fDECREMENT = 11;
   public static final int fLOWER_DELETE = 12;
   public static final int fLOWER_COPY = 13;
   public static final int pVSET = 14;
   public static final int fASSIGN_DELAYED = 15;
   public static final int fFIND = 16;

   /**
    * Name of the message bundle passed with message keys to FSTRunTimeException.
    */
   protected static final String MESSAGE_DIGEST = "com.ibm.talent.jfst.symbol.FstSymbols_Messages";
   private static final String[] typeText = new String[]{"UNKNOWN", "ANNO OPEN", "ANNO CLOSE",
         "ANNO DELETE", "ANNO PROMOTE", "ANNO UPDATE/MODIFY", "FEATURE ASSIGN", "FEATURE BOOLEAN",
         "BOOLEAN FEATURE SET", "BOOLEAN FEATURE UNSET", "INTEGER FEATURE INCREMENT",
         "INTEGER FEATURE DECREMENT", "LOWER DELETE", "LOWER_COPY", "VARIABLE SET",
         "ASSIGN DELAYED", "FIND IN FEATUREARRAY"};

   protected int postType;
   /**
    * TSymbol collects these flags from its members and removes pure directive posts.
    */
   protected boolean lowerDelete = false;
   protected boolean lowerCopy = false;
   protected boolean delayedAssign = false;

   /**
    * simple constructor
    */
   public MiniPost() {
      // Subclasses overwrite pUNKNOWN in their own constructors.
      postType = pUNKNOWN;
   }

   /**
    * This overloads rather than overrides Object.equals, so collections and Object-typed calls
    * never use it. Subclass overloads are chosen by the argument's static type. Only the type and
    * the three flags are compared.
    */
   public boolean equals(MiniPost that) {
      if(this.delayedAssign != that.delayedAssign) {
         return false;
      }
      if(this.postType != that.postType) {
         return false;
      }
      if(this.lowerCopy != that.lowerCopy) {
         return false;
      }
      if(this.lowerDelete != that.lowerDelete) {
         return false;
      }
      return true;
   }

   /**
    * Set the post type for this operator
    *
    * @param postType the post type to use
    */
   public void setPostType(int postType) {
      this.postType = postType;
      // Keeps delayedAssign in step with the type. fASSIGN_DELAYED sets it, and any other type
      // clears it.
      delayedAssign = (this.postType == fASSIGN_DELAYED);
   }

   /**
    * get the 'lower delete' indicator
    * @return the lower delete indicator setting
    */
   public boolean isLowerDelete() {
      return lowerDelete;
   }

   /**
    * set 'lower delete' to the passed in value
    * @param lowerDelete set 'lower delete' strategy to the passed in setting
    */
   public void setLowerDelete(boolean lowerDelete) {
      this.lowerDelete = lowerDelete;
   }

   /**
    * set 'lower delete' on
    * @see MiniPost#setLowerDelete(boolean)
    */
   public void setLowerDelete() {
      setLowerDelete(true);
   }

   /**
    * get the 'lower copy' indicator
    * @return the 'lower copy setting'
    */
   public boolean isLowerCopy() {
      return lowerCopy;
   }

   /**
    * turn the 'lower copy' indicator to the passed in value
    * @param lowerCopy the value to set the 'lower copy' indicator to
    */
   public void setLowerCopy(boolean lowerCopy) {
      this.lowerCopy = lowerCopy;
   }

   /**
    * turn the 'lower copy' indicator to on
    * @see MiniPost#setLowerCopy(boolean)
    */
   public void setLowerCopy() {
      setLowerCopy(true);
   }

   /**
    * get the 'delayed assignment' indicator
    * @return <code>true</code> if the 'delayed assignment' indicator is true
    */
   public boolean isDelayedAssign() {
      return delayedAssign;
   }

   /**
    * getter for the post type
    * @return the numeric post type
    */
   public int getPostType() {
      return postType;
   }

   /**
    * get text representation of this object
    * @return the string representation
    */
   public String getStringImage() {
      return "_unknown_";
   }

   /**
    * helper function to create a textual representation of this object
    * @param expression the implementation specific expression part of the representation
    * @param literal the implementation specific literal part of the representation
    * @return the textual representation
    */
   protected String createExpressionImage(String expression, String literal) {
      // For example, ("a", "b") gives "[post [a] [b]];".
      StringBuilder sb = new StringBuilder();
      sb.append("[post ");
      sb.append("[").append(expression).append("] [").append(literal).append("]");
      sb.append("]");
      sb.append(";");
      return sb.toString();
   }

   /**
    * helper function to convert a post type to a text representation
    * @param postType the post type to convert
    * @return the string that is representative of the passed in post type. Unknown values are
    *         represented by the 'undefined type' string
    */
   public static final String getPostTypeName(final int postType) {
      String result;
      try {
         // Out-of-range values fall into the catch. Both -1 and 17 give "UNDEFINED TYPE".
         result = typeText[postType];
      } catch(ArrayIndexOutOfBoundsException e) {
         result = "UNDEFINED TYPE";
      }
      return result;
   }

   /**
    * the method that actually implements the post functionality
    * @param cas the CAS that hosts the current analysis
    * @param fs the feature structure for which the post operations are to be performed
    * @param extInfoExtractor an extractor class that will help with some index calculations
    * @throws FSTRunTimeException if an error occurs while evaluating the post operation
    * @return the result feature structure (may be the input fs for some 'post' operations)
    */
   public abstract FeatureStructure post(CAS cas, FeatureStructure fs,
                                         ExtendedInfoExtractor extInfoExtractor)
                                  throws FSTRunTimeException;
}
