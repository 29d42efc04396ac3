/*
 * Builds a string from the argument and the configured variables and stores it in the target
 * feature. post gathers substrings in variable order, or takes the annotation's covered text when
 * there are no variables. Array inputs are expanded by extractArrayFS, which may take each
 * element's lemma key string through getLemmaString. An AbstractStringNormalizer then turns the
 * document language and the gathered strings into the assigned value.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;
import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.ArrayFSVariable;
import com.ibm.talent.jfst.variable.FeatureVariable;
import com.ibm.talent.jfst.variable.IntVariable;
import com.ibm.talent.jfst.variable.StringVariable;
import com.ibm.talent.jfst.variable.Variable;

import java.util.ArrayList;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASRuntimeException;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/*
 * Given a feature (the "target") and a FeatureStructure (the argument), assign a StringValue 
 * which is determined by an AbstractStringNormalizer.
 * 
 * The normalizer gets the strings collected from the variables, or, if there are no variables,
 * the coveredText of the annotation represented by the argument.
 * Exception condition:
 * If the normalizer fails, an FSTRunTimeException is thrown.
 */

public class MiniPostSetStringFromNormalizerClass extends MiniPost4FeatureStructure {
  /**
   * Range type that a feature named lemma must have before getLemmaString reads it; fKeyString is
   * the string feature read from that lemma structure.
   */
  private final Type tLemma;
  private final Feature fKeyString;
  private final AbstractStringNormalizer normalizer;
  private final Variable[] variables;
  
  @SuppressWarnings("unused")
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
  }
  public MiniPostSetStringFromNormalizerClass(final Type uimaTypeLemma,
          final Feature pFKeyString,
          AbstractStringNormalizer pNormalizer,
          final Feature pFeature,
          final Variable ...pVariables)
  {
    postType = fASSIGN;
    tLemma=uimaTypeLemma;
    fKeyString=pFKeyString;
    uimaFeature = pFeature;
    normalizer=pNormalizer;
    variables=pVariables;
  }
  @Override
  public String getStringImage() {
    final String target = "expr: ([feat: " +
                          (uimaFeature == null ? "null" : uimaFeature.getName()) +
                          "])";
    final String value = "expr: ([class: " +
                          normalizer.getClass().getCanonicalName() +
                          "])";
    return createExpressionImage(target, value);
  }
  
  @Override
  public FeatureStructure post(final CAS pCas, final FeatureStructure pTarget,
                               final ExtendedInfoExtractor pExtractor) throws FSTRunTimeException{
    // A variable of a kind or range not handled below adds no string, so the array may hold fewer
    // entries than there are variables.
    final ArrayList<String> substrings = new ArrayList<String>();
    // The covered text becomes the sole input only when there are no variables; a target that is
    // not an annotation then yields an empty array.
    if (variables.length == 0 && pTarget instanceof AnnotationFS){
      substrings.add(((AnnotationFS)pTarget).getCoveredText());
    }
    for(int i=0;i<variables.length;i++){
      Variable value = variables[i];
      if (value instanceof StringVariable){
        substrings.add((String)value.getValue());
      }
      else if (value instanceof IntVariable){
        substrings.add(String.valueOf(((IntVariable)value).getIntValue()));
      }
      else if (value instanceof FeatureVariable){
        FeatureVariable fvalue = (FeatureVariable)value;
        // The variable's value is a Feature of the target, read according to its range: string and
        // integer features each give one string, e.g. an integer feature holding 42 adds "42".
        if (fvalue.getRange().getName().equals(CAS.TYPE_NAME_STRING)){
          substrings.add(pTarget.getStringValue((Feature)fvalue.getValue()));
        }
        else if(fvalue.getRange().getName().equals(CAS.TYPE_NAME_INTEGER)){
          substrings.add(String.valueOf(pTarget.getIntValue((Feature)fvalue.getValue())));
        }
        else if(fvalue.getRange().getName().equals(CAS.TYPE_NAME_FS_ARRAY)){
          final ArrayFS arrayList=
            (ArrayFS)pTarget.getFeatureValue((Feature)fvalue.getValue());
          // Only a variable named lemma_ asks for lemma key strings instead of covered text for
          // the array's elements.
          boolean tryLemma=fvalue.getName().equals("lemma_");
          extractArrayFS(substrings,arrayList,tryLemma);
        }
        else if(fvalue.getRange().equals(pTarget.getType()) &&
                pTarget instanceof AnnotationFS){
          substrings.add(((AnnotationFS)pTarget).getCoveredText());
        }
      }
      else if (value instanceof ArrayFSVariable){
        final ArrayFS arrayList=
          (ArrayFS)((ArrayFSVariable)value).getFSValue(pCas);
          extractArrayFS(substrings,arrayList,false);                    
      }
    }
    try{
      pTarget.setStringValue(uimaFeature, normalizer.normalize(pCas.getDocumentLanguage(),
              substrings.toArray(new String[substrings.size()])));
    }
    catch(JFSTNormalizerException exc){
      // A normalizer failure surfaces as FSTRunTimeException, with the normalizer's message as
      // argument and the original exception kept as cause.
      throw new FSTRunTimeException(
              "com.ibm.talent.jfst.symbol.FstSymbols_Messages",
              "normalizer_runtime_error", new String [] {exc.getMessage()},exc);
    }
    return pTarget;
  }
  
  /**
   * Adds one string per element that is an AnnotationFS and skips null elements and other
   * structures; a null array adds nothing. With pTryLemma set, the lemma key string is preferred,
   * and covered text is used when it is null.
   */
  private void extractArrayFS(ArrayList<String> pSubstrings, ArrayFS pFsArrayList,
                                boolean pTryLemma){
    if (pFsArrayList==null) return;
    for(int j=0;j<pFsArrayList.size();j++){
      FeatureStructure fs= pFsArrayList.get(j);
      if (fs!=null && fs instanceof AnnotationFS){
        String lemma = null;
        if (pTryLemma)
          lemma = getLemmaString((AnnotationFS)fs);
        if(lemma == null)
          lemma = ((AnnotationFS)fs).getCoveredText();
        pSubstrings.add(lemma);
      }
    }    
  }
  private String getLemmaString(AnnotationFS pAnnotation){  
    // The lemma feature is looked up by base name on the annotation's own type, and it is read
    // only if its range equals tLemma exactly.
    final Feature fsLemma = pAnnotation.getType().getFeatureByBaseName("lemma");
    if(fsLemma!=null && fsLemma.getRange().equals(tLemma))
      try{
        final FeatureStructure lemmaFs = pAnnotation.getFeatureValue(fsLemma);
        // A missing lemma structure, or a CASRuntimeException while reading it, returns null so
        // the caller falls back to covered text.
        if (lemmaFs == null)
          return null;
        return lemmaFs.getStringValue(fKeyString);
      }
      catch(CASRuntimeException exc){
        // no lemma found
      }
    return null;
  }
}
