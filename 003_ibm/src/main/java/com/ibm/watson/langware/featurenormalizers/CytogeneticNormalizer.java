package com.ibm.watson.langware.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;

public class CytogeneticNormalizer extends AbstractStringNormalizer {

public CytogeneticNormalizer()
{
}
public String normalize(String language, String[] args)
  throws JFSTNormalizerException {
// A null array or null first argument yields an empty string.
if(args != null && args[0] != null) {
  String mod = args[0];
  // make sure first character is lower case
  if (!mod.isEmpty() && Character.isUpperCase(mod.charAt(0)))
         mod = mod.substring(0,1).toLowerCase() + mod.substring(1);
      // make sure there are no spaces
      mod = mod.replaceAll(" ","");
  // make sure separator is semi colon
      mod = mod.replaceAll(":",";");
      // fix up separator between tetramers
      // for translocation we use ; (semi colon)
      if ((mod.startsWith("t")) || (mod.contains("/t"))) {
         // Commas become semicolons only for translocation forms, that is those starting with "t"
         // or containing "/t".
         mod = mod.replaceAll(",",";");
      }
      // separate two adjacent bands with a semi colon
      // we do that here : (q21q22) --> (q21;q22)
      mod = mod.replaceFirst("(\\([a-z][0-9]+)([a-z][0-9]+\\))","$1;$2");
      // make sure deletion, inversion contents are in parenthesis
      mod = mod.replaceFirst("(del|inv)([0-9]+q?)","$1($2)");

   // Spaces are removed before the patterns run, so only the first band pair is split ("(q21q22)"
   // becomes "(q21;q22)") and only the first del/inv is wrapped ("del5q" becomes "del(5q)").
   return mod;
  }
return "";
  }
}
