/*
 * Maps gloss type numbers to short names and back, and orders gloss collections. The static
 * initializer fills TYPE_NAME, indexed by type constant, and then builds the reverse map NAME_TYPE
 * from its non-null slots. parseStr and parseInt use these tables, and both reject numbers outside
 * 0 to GlossTypes.TYPE_LIMIT - 1. compareGlossCollections compares two one-element collections by
 * their string forms; otherwise it sorts string-ordered copies and passes them to
 * Utils.compareCollections. Two Comparator classes wrap these comparisons for use in sorting.
 */
package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GlossUtils {
  // names for basic gloss types
  private static final String[] TYPE_NAME;
  private static final Map<String,Integer> NAME_TYPE;
  static {
    // Slots that are never assigned stay null and mark unnamed types. Every constant assigned
    // below must be less than NUMBER_OF_TYPES, or class initialization fails with
    // ArrayIndexOutOfBoundsException.
    TYPE_NAME = new String[GlossTypes.NUMBER_OF_TYPES]; 
    TYPE_NAME[GlossTypes.TYPE_VOID] = "void";
    TYPE_NAME[GlossTypes.TYPE_MORPH] = "mset";
    TYPE_NAME[GlossTypes.TYPE_POSCOL] = "poscol";
    TYPE_NAME[GlossTypes.TYPE_JKOMCOL] = "jkomcol";
    TYPE_NAME[GlossTypes.TYPE_LEMMA] = "lemma";
    TYPE_NAME[GlossTypes.TYPE_LEMMACP] = "lemcp";
    TYPE_NAME[GlossTypes.TYPE_GRAMMAR] = "gramm";
    TYPE_NAME[GlossTypes.TYPE_PCODE] = "pcode";
    TYPE_NAME[GlossTypes.TYPE_LANGNAME] = "lang";
    TYPE_NAME[GlossTypes.TYPE_TCR] = "tcr";
    TYPE_NAME[GlossTypes.TYPE_INTEGER] = "int";
    TYPE_NAME[GlossTypes.TYPE_TOKEN_CLASS] = "tokentype";
    TYPE_NAME[GlossTypes.TYPE_CATNAME] = "cat";
    TYPE_NAME[GlossTypes.TYPE_STEM] = "stem";
    TYPE_NAME[GlossTypes.TYPE_STEMCP] = "stemcp";
    TYPE_NAME[GlossTypes.TYPE_SYNONYM] = "syn";
    TYPE_NAME[GlossTypes.TYPE_PHONETICSPELLING] = "phs";
    TYPE_NAME[GlossTypes.TYPE_SUGGESTION] = "sgst";
    TYPE_NAME[GlossTypes.TYPE_MORPH_RULE] = "morphrule";
    TYPE_NAME[GlossTypes.TYPE_CONSTRAINT_CODE] = "constcode";
    TYPE_NAME[GlossTypes.TYPE_CASE] = "case";
    TYPE_NAME[GlossTypes.TYPE_FEATURESET] = "fset";
    TYPE_NAME[GlossTypes.TYPE_JMAGRAMMAR] = "JMAgr";
    TYPE_NAME[GlossTypes.TYPE_JAMORPH] = "JAmph";
    TYPE_NAME[GlossTypes.TYPE_JAGRAMM] = "JAgrm";
    TYPE_NAME[GlossTypes.TYPE_JAGRAMSET] = "JAgrs";
    TYPE_NAME[GlossTypes.TYPE_TRANSFORM] = "transform";
    TYPE_NAME[GlossTypes.TYPE_TRANSFORM_CLASS] = "transclass";
    TYPE_NAME[GlossTypes.TYPE_TRANSFORM_RULE] = "transrule";
    TYPE_NAME[GlossTypes.TYPE_ZHMORPH] = "ZHmph";
    TYPE_NAME[GlossTypes.TYPE_ZHLEMMA] = "ZHlemma";
    TYPE_NAME[GlossTypes.TYPE_CRF_LABEL_SET] = "CRFLabelSet";
    TYPE_NAME[GlossTypes.TYPE_CRF_STATE_FEATURE] = "CRFStateFeature";
    TYPE_NAME[GlossTypes.TYPE_CRF_TRANSITION_FEATURE] = "CRFTransitionFeature";
    TYPE_NAME[GlossTypes.TYPE_CRF_LEARNING_RATE] = "CRFLearningRate";
    TYPE_NAME[GlossTypes.TYPE_MWELEMENT] = "MWElement";
    TYPE_NAME[GlossTypes.TYPE_MWUNIT] = "MWUnit";
    TYPE_NAME[GlossTypes.TYPE_MULTIWORD_VALIDATION] = "MWValidation";
    TYPE_NAME[GlossTypes.TYPE_MULTIWORD_ENTRY_LEMMA] = "MWEntry";
    TYPE_NAME[GlossTypes.TYPE_MULTIWORD] = "MW";
    TYPE_NAME[GlossTypes.TYPE_STRING] = "string";
    TYPE_NAME[GlossTypes.TYPE_TYPED_STRING] = "Tstring";
    TYPE_NAME[GlossTypes.TYPE_TYPED_INTEGER] = "Tint";
    TYPE_NAME[GlossTypes.TYPE_TYPED_DOUBLE] = "Tdouble";
    TYPE_NAME[GlossTypes.TYPE_TYPED_VECTOR] = "Tvector";
    TYPE_NAME[GlossTypes.TYPE_TYPED_ARRAY] = "Tarray";
    TYPE_NAME[GlossTypes.TYPE_ARABIC_TC] = "ArabicTC";
    TYPE_NAME[GlossTypes.TYPE_ZHFREQ] = "ZHfreq";
    TYPE_NAME[GlossTypes.TYPE_ZHCPOS] = "ZHcpos";
    TYPE_NAME[GlossTypes.TYPE_ZHDECOMP] = "ZHdecomp";
    TYPE_NAME[GlossTypes.TYPE_HYPHEN] = "hyphen";
    TYPE_NAME[GlossTypes.TYPE_ALGORITHMICHYPHENATIONRULE] = "AlgorithmicHyphenationRule";
    TYPE_NAME[GlossTypes.TYPE_STRING_ARRAY] = "StringArray";
    TYPE_NAME[GlossTypes.TYPE_FEATURE_STRUCTURE] = "FeatureStructure";
    TYPE_NAME[GlossTypes.TYPE_FEATURE_INT] = "IntFeature";
    TYPE_NAME[GlossTypes.TYPE_FEATURE_STRING] = "StringFeature";
    TYPE_NAME[GlossTypes.TYPE_REGEX_TRANSFORM] = "RegexTransformation";
    TYPE_NAME[GlossTypes.TYPE_REGEX_PATTERN] = "RegexPattern";
    
    // Only non-null slots get an entry. The TreeMap lookup is case-sensitive, so "Lemma" does not
    // match "lemma".
    NAME_TYPE = new TreeMap<String,Integer>();
    for (int i = 0; i < TYPE_NAME.length; i++) {
      if (TYPE_NAME[i] != null) {
        NAME_TYPE.put(TYPE_NAME[i], i);
      }
    }
  }
  
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2010.\n\n";
  }
  
  // -----------------------------------------------------------------------

  /**
   * compares two GlossCollections
   */
  public static class GlossCollectionComparator implements Comparator<GlossCollection> {
    public int compare(GlossCollection arg0, GlossCollection arg1) {
      return compareGlossCollections(arg0, arg1);
    }
  }
  
  /**
   * compares two objects by their toString representations
   */
  public static class StringRepresentationComparator implements Comparator<Object> {
    /**
     * Orders objects by the natural ordering of their toString results; neither argument may be
     * null.
     */
    public int compare(Object arg0, Object arg1) {
      return arg0.toString().compareTo(arg1.toString());
    }
  }

  public static int compareGlossCollections(GlossCollection coll1, GlossCollection coll2) {
    // When both collections hold exactly one gloss, their toString results are compared directly
    // and no copies are made.
    if (coll1.size() == 1 && coll2.size() == 1) {
      final String s1 = coll1.toString(), s2 = coll2.toString();
      return s1.compareTo(s2);
    } else {
      // The glosses are copied so that sorting does not reorder the caller's collections. Sorting
      // both copies makes the result independent of iteration order, and the same comparator is
      // then used to compare elements pairwise.
      final List<Gloss> glosses1 = new ArrayList<Gloss>(coll1);
      final List<Gloss> glosses2 = new ArrayList<Gloss>(coll2);
      StringRepresentationComparator comparator = new StringRepresentationComparator();
      Collections.sort(glosses1, comparator);
      Collections.sort(glosses2, comparator);
  
      return Utils.compareCollections(glosses1, glosses2, comparator);
    }
  }
  
  // given a Gloss or GlossCollection, returns a GlossCollection representing the same; otherwise null
  public static GlossCollection toGlossCollection(Object obj) {
    if (obj instanceof GlossCollection) {
      // The same instance is returned, not a copy.
      return (GlossCollection) obj;
    } else if (obj instanceof Gloss) {
      return new GlossCollection((Gloss) obj);
    } else {
      return null;
    }
  }
  
  // -----------------------------------------------------------------------

  /**
   * Does the gloss type correspond to a user specified gloss instance type?
   * 
   * @param type the gloss type
   */
  public static final boolean isUserGloss(int type){
    return type >= GlossTypes.TYPE_USERDEFINED_MIN;
  }
  
  /**
   * parses/retrieves the gloss type. A type without name yields its number as a string,
   * or null if returnNullForUnknowns is set
   * 
   * @param type the gloss type
   */
  public static final String parseStr(int type, boolean returnNullForUnknowns) throws DLTException{
    // Valid types run from 0 to TYPE_LIMIT - 1. A named type returns its name. An unnamed type
    // returns its decimal string, for example "42", or returns null when returnNullForUnknowns is
    // true.
    if (type >= GlossTypes.TYPE_LIMIT || type < 0){
      throw new DLTException(Messages.getString("error.gloss.range"));
    } else {
      String name =  TYPE_NAME[type];
      if (name == null && !returnNullForUnknowns){
        name = Integer.toString(type); 
      }
      return name;
    }
  }

  /**
   * parses/retrieves the gloss type
   * 
   * @param type the gloss type
   * @throws DLTException
   */  
  public static final String parseStr(int type) throws DLTException{
    // Passes false, so an in-range type never yields null.
    return parseStr(type, false);
  }
  
  /**
   * returns the gloss type number corresponding to the given name
   * @param name
   * @throws NumberFormatException
   * @throws DLTException
   */
  public static final int parseInt(String name) throws NumberFormatException, DLTException{
    // Names are looked up first and decimal numbers are accepted as a fallback, so every string
    // that parseStr produces maps back to its number: "lemma" gives TYPE_LEMMA, and "42" gives 42
    // when it is below TYPE_LIMIT. An unknown non-numeric name throws NumberFormatException, and a
    // null name makes TreeMap.get throw NullPointerException.
    Integer res = NAME_TYPE.get(name);
    if (res != null){
      return res.intValue();
    } else {
      int num = Integer.parseInt(name);
      if (num >= GlossTypes.TYPE_LIMIT || num < 0){
        throw new DLTException(Messages.getString("error.gloss.range"));
      } else {
        return num;
      }
    }
  }
  
}
