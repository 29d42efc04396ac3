package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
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
    // Valid type numbers are 0..254; unnamed slots stay null, and parseStr reports those by
    // number.
    TYPE_NAME = new String[255]; 
    TYPE_NAME[0] = "void";
    TYPE_NAME[1] = "mset";
    TYPE_NAME[2] = "poscol";
    TYPE_NAME[4] = "jkomcol";
    TYPE_NAME[11] = "lemma";
    TYPE_NAME[12] = "lemcp";
    TYPE_NAME[13] = "gramm";
    TYPE_NAME[14] = "pcode";
    TYPE_NAME[16] = "lang";
    TYPE_NAME[17] = "tcr";
    TYPE_NAME[18] = "int";
    TYPE_NAME[85] = "tokentype";
    TYPE_NAME[19] = "cat";
    TYPE_NAME[20] = "stem";
    TYPE_NAME[21] = "stemcp";
    TYPE_NAME[22] = "syn";
    TYPE_NAME[23] = "phs";
    TYPE_NAME[24] = "sgst";
    TYPE_NAME[26] = "morphrule";
    TYPE_NAME[27] = "constcode";
    TYPE_NAME[28] = "case";
    TYPE_NAME[15] = "fset";
    TYPE_NAME[31] = "JMAgr";
    TYPE_NAME[32] = "JAmph";
    TYPE_NAME[33] = "JAgrm";
    TYPE_NAME[34] = "JAgrs";
    TYPE_NAME[35] = "transform";
    TYPE_NAME[36] = "transclass";
    TYPE_NAME[37] = "transrule";
    TYPE_NAME[40] = "ZHmph";
    TYPE_NAME[41] = "ZHlemma";
    TYPE_NAME[50] = "CRFLabelSet";
    TYPE_NAME[51] = "CRFStateFeature";
    TYPE_NAME[52] = "CRFTransitionFeature";
    TYPE_NAME[53] = "CRFLearningRate";
    TYPE_NAME[55] = "MWElement";
    TYPE_NAME[56] = "MWUnit";
    TYPE_NAME[57] = "MWValidation";
    TYPE_NAME[58] = "MWEntry";
    TYPE_NAME[59] = "MW";
    TYPE_NAME[60] = "string";
    TYPE_NAME[66] = "Tstring";
    TYPE_NAME[67] = "Tint";
    TYPE_NAME[68] = "Tdouble";
    TYPE_NAME[69] = "Tvector";
    TYPE_NAME[70] = "Tarray";
    TYPE_NAME[71] = "ArabicTC";
    TYPE_NAME[80] = "ZHfreq";
    TYPE_NAME[81] = "ZHcpos";
    TYPE_NAME[82] = "ZHdecomp";
    TYPE_NAME[83] = "hyphen";
    TYPE_NAME[84] = "AlgorithmicHyphenationRule";
    TYPE_NAME[86] = "StringArray";
    TYPE_NAME[88] = "FeatureStructure";
    TYPE_NAME[89] = "IntFeature";
    TYPE_NAME[90] = "StringFeature";
    TYPE_NAME[91] = "RegexTransformation";
    TYPE_NAME[92] = "RegexPattern";
    
    // Reverse table for parseInt, built from every named slot.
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
     * Orders by toString text; neither argument may be null.
     */
    public int compare(Object arg0, Object arg1) {
      return arg0.toString().compareTo(arg1.toString());
    }
  }

  /**
   * Two single-gloss collections compare by their own toString. Otherwise the glosses are copied
   * and sorted by string form, so the order inside a collection does not affect the result and the
   * inputs stay unsorted.
   */
  public static int compareGlossCollections(GlossCollection coll1, GlossCollection coll2) {
    if (coll1.size() == 1 && coll2.size() == 1) {
      final String s1 = coll1.toString(), s2 = coll2.toString();
      return s1.compareTo(s2);
    } else {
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
    // Numbers from 128 up are user-defined types; combined with the range checks below, that is
    // 128..254.
    return type >= 128;
  }
  
  /**
   * parses/retrieves the gloss type. A type without name yields its number as a string,
   * or null if returnNullForUnknowns is set
   * 
   * @param type the gloss type
   */
  public static final String parseStr(int type, boolean returnNullForUnknowns) throws DLTException{
    // Range check precedes the array index, so 255 or a negative number gives DLTException rather
    // than ArrayIndexOutOfBoundsException.
    if (type >= 255 || type < 0){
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
    return parseStr(type, false);
  }
  
  /**
   * returns the gloss type number corresponding to the given name
   * @param name
   * @throws NumberFormatException
   * @throws DLTException
   */
  public static final int parseInt(String name) throws NumberFormatException, DLTException{
    // Names win over numbers: "lemma" gives 11, "11" also gives 11 through the numeric fallback,
    // "300" throws DLTException and "foo" throws NumberFormatException.
    Integer res = NAME_TYPE.get(name);
    if (res != null){
      return res.intValue();
    } else {
      int num = Integer.parseInt(name);
      if (num >= 255 || num < 0){
        throw new DLTException(Messages.getString("error.gloss.range"));
      } else {
        return num;
      }
    }
  }
  
}
