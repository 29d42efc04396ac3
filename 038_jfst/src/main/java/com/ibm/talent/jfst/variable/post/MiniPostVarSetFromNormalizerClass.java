/*
 * Builds a list of input strings from the matched structure and the referenced variables. It
 * passes the list, with the document language, to a pluggable normalizer and stores the result in
 * a string variable. String and integer variables give their values. Feature variables read a
 * string, integer or array feature of the matched structure, or its covered text. Array variables
 * give their annotations' covered text, and array elements may give lemma key strings instead.
 * Normalizer failures surface as runtime errors.
 */
package com.ibm.talent.jfst.variable.post;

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
import java.util.List;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASRuntimeException;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Represent expr(<String _var>=_normalizerClass(arg))
 * 
 *
 */
public class MiniPostVarSetFromNormalizerClass extends MiniVSet {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
  }
    private final Type tLemma;
    private final Feature fKeyString;
    private final AbstractStringNormalizer normalizer;
    /**
     * The order of these inputs fixes the order of the strings handed to the normalizer.
     */
    private final Variable[] vars;

    /**
     * @param tLemma
     * @param fKeyString
     * @param normalizer
     * @param var
     * @param vars
     */
    public MiniPostVarSetFromNormalizerClass(Type tLemma, Feature fKeyString, AbstractStringNormalizer normalizer, StringVariable var, Variable... vars) {
        super();
        this.tLemma=tLemma;
        this.fKeyString=fKeyString;
        this.variable=var;
        this.normalizer=normalizer;
        this.vars=vars;

    }

    /* (non-Javadoc)
     * @see com.ibm.talent.jfst.variable.post.MiniVSet#getStringImage()
     */
    @Override
    public String getStringImage() {
        return super.createExpressionImage("expr: ([var: "+variable.getName()+"])", "expr: ([class: "+normalizer.getClass().getCanonicalName()+"])");
    }


    /* (non-Javadoc)
     * @see com.ibm.talent.jfst.variable.post.MiniVSet#post(CAS, FeatureStructure, ExtendedInfoExtractor)
     */
  @Override
  public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex) throws FSTRunTimeException {
        List<String> strs=new ArrayList<String>();
        // default is the covered text, unless primitives are referenced
        if( vars.length==0 && fs instanceof AnnotationFS )
            strs.add(((AnnotationFS)fs).getCoveredText());

        // Variables of any other kind add nothing, and so do feature variables whose range matches
        // none of the tests. The list can therefore be shorter than vars.
        for (int i=0; i< vars.length; i++) {
            Variable v = vars[i];
            if ( v instanceof StringVariable ) {
                strs.add( (String)v.getValue() );
            } else if ( v instanceof IntVariable ) {
                strs.add( String.valueOf(((IntVariable)v).getIntValue()) );
            } else if ( v instanceof FeatureVariable ) {
                FeatureVariable fv = (FeatureVariable)v;
                // The range is matched by type name, so only the built-in string, integer and
                // FS-array ranges are recognized here. For a string feature, a null value is added
                // as null.
                if ( fv.getRange().getName().equals(CAS.TYPE_NAME_STRING) ) {
                    strs.add( fs.getStringValue((Feature)(v.getValue())) );
                } else if ( fv.getRange().getName().equals(CAS.TYPE_NAME_INTEGER) ) {
                    strs.add( String.valueOf(fs.getIntValue((Feature)(v.getValue()))) );
                } else if ( fv.getRange().getName().equals(CAS.TYPE_NAME_FS_ARRAY) ) {
                    extractArrayFS(strs,(ArrayFS)fs.getFeatureValue((Feature)(fv.getValue())),
                        fv.getName().equals("lemma_") /* HACK */);
                } else if (fv.getRange().equals(fs.getType())
                		&& fs instanceof AnnotationFS){
                    // This is reached only when the feature's range is exactly the matched
                    // structure's type, so the variable stands for the annotation itself.
                    strs.add( ((AnnotationFS)fs).getCoveredText() );
                }

            } else if ( v instanceof ArrayFSVariable ){
                extractArrayFS(strs,(ArrayFS)((ArrayFSVariable)v).getFSValue(cas),
                    false);
            }
        }
        // Example: a string variable holding "run" and an integer variable holding 3 give the
        // array ["run", "3"]. A normalizer exception is rewrapped with its message, so callers
        // only deal with FSTRunTimeException.
        try {
            ((StringVariable)variable).setValue( normalizer.normalize(cas.getDocumentLanguage(), strs.toArray(new String[strs.size()])) );
        } catch (JFSTNormalizerException e) {
          throw new FSTRunTimeException("com.ibm.talent.jfst.symbol.FstSymbols_Messages",
              "normalizer_runtime_error", new String[] {e.getMessage()}, e);
        }
        return fs;
    }
    /**
     * Appends one string per annotation element. Null elements and non-annotation elements are
     * skipped, and a null array adds nothing.
     */
    private void extractArrayFS( List<String> strs, ArrayFS arrayDerefed, boolean tryLemmaFirst) {
        if( arrayDerefed==null)
            return;
        for( int ix=0; ix< arrayDerefed.size(); ix++ ) {
            FeatureStructure fs_ix = arrayDerefed.get(ix);
            if (fs_ix != null && fs_ix instanceof AnnotationFS) {
                String lemmaString = null;
                if (tryLemmaFirst)
                    lemmaString = getLemmaString((AnnotationFS)fs_ix);
                if (lemmaString == null)
                    lemmaString = ((AnnotationFS)fs_ix).getCoveredText();
                strs.add(lemmaString);
            }
        }
    }
    /**
     * Returns null whenever the lemma cannot be used: there is no lemma feature, its range is not
     * the lemma type, or a CAS error occurs while reading. The caller then uses covered text
     * instead.
     */
    private String getLemmaString(AnnotationFS anno) {
        final Feature lemma = anno.getType().getFeatureByBaseName("lemma");
        if (lemma == null || !lemma.getRange().equals(tLemma))
            return null;
        try {
          FeatureStructure lemmaFS = anno.getFeatureValue(lemma);
          // an unset lemma falls back to the covered text
          if (lemmaFS == null)
            return null;
          return lemmaFS.getStringValue(fKeyString);
        } catch (CASRuntimeException e) {
          return null;
        }
    }
}
