/*
 * Sets a string variable to a lemma key string read from the matched structure. The link is found
 * through a lemmaEntries or lemma feature, looked up by base name at post time. When lemmaEntries
 * exists it wins, and the first non-null element of that array supplies the key string; otherwise
 * the single structure under lemma does. A null link gives the empty string, and a structure with
 * neither feature raises an error.
 */
package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.StringVariable;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;

/**
 * Represent _var=_ expr(_.lemma._)
 * 
 *
 */
public class MiniPostVarSetFromLemma extends MiniVSet {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
  }
    private final Type tLemma;
    private final Feature fKeyString;
    private final TypeSystem typeSystem;
    /**
     * The array type is resolved once in the constructor. Post uses it to check that the
     * lemmaEntries value really is an array before casting it.
     */
    private final Type tFSArray;

    public MiniPostVarSetFromLemma(MiniPostVarSetFromLemma clone) {
        super(clone);
        this.tLemma = clone.tLemma;
        this.fKeyString = clone.fKeyString;
        this.typeSystem = clone.typeSystem;
        this.tFSArray = clone.tFSArray;
    }
    /**
     * @param variable
     * @param typeSystem
     * @param tLemma
     * @param fKeyString
     */
    public MiniPostVarSetFromLemma(StringVariable variable, TypeSystem typeSystem, Type tLemma, Feature fKeyString) {
        this.variable = variable;
        this.typeSystem=typeSystem;
        this.tFSArray=this.typeSystem.getType(CAS.TYPE_NAME_FS_ARRAY);
        this.tLemma=tLemma;
        this.fKeyString=fKeyString;
    }
	/* (non-Javadoc)
	 * @see com.ibm.talent.jfst.variable.post.MiniVSet#getStringImage()
	 */
	@Override
  public String getStringImage() {
		// The image names the variable and a fixed lemma feature, whatever key feature is actually
		// read.
		return super.createExpressionImage("expr: ([var: "+variable.getName()+"])", "expr: ([feat: _lemma])");
	}
    /**
     * Compare equals.
     * @param comp
     * @return true if equivalent
     */
    public boolean equals(MiniPostVarSetFromLemma comp) {
        if( ! super.equals(comp) )
            return false;
        if( ! this.tLemma.equals(comp.tLemma) )
            return false;
        if( ! this.fKeyString.equals(comp.fKeyString) )
            return false;
        if( ! this.typeSystem.equals(comp.typeSystem) )
            return false;
        if( ! this.tFSArray.equals(comp.tFSArray) )
            return false;
        if( ! this.variable.equals(comp.variable) )
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see com.ibm.talent.jfst.variable.post.MiniVSet#post(CAS, FeatureStructure, ExtendedInfoExtractor)
     */
  @Override
  public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex) throws FSTRunTimeException {
        // Features are looked up by base name on the runtime type, so one instance works for any
        // annotation type that declares them.
        final Feature entries = fs.getType().getFeatureByBaseName("lemmaEntries");
        final Feature lemma = fs.getType().getFeatureByBaseName("lemma");
        if (entries == null && lemma == null)
          throw new FSTRunTimeException("com.ibm.talent.jfst.symbol.FstSymbols_Messages",
              "needs_lemmaEntries_or_lemma", new Object[] {fs.getType().getName()});
        FeatureStructure val;
        if (entries == null) {
          val = fs.getFeatureValue(lemma);  // _lemma
          if (val == null)
            ((StringVariable) variable).setValue("");
          else
            ((StringVariable) variable).setValue(val.getStringValue(fKeyString));
          return fs;
        }
        // else
        val = fs.getFeatureValue(entries);
        // A null entries value sets the variable to the empty string. A value that is not an array
        // leaves the variable untouched, and so does an array whose elements are all null.
        if (val == null)
          ((StringVariable) variable).setValue("");
        else if (!this.typeSystem.subsumes(this.tFSArray, val.getType()))
          return fs;
        else {
          // Example: entries [null, A, B] skips the null, stores A's key string and stops, so B is
          // never read.
          for (FeatureStructure fs0 : ((ArrayFS)val).toArray()) {
            if (fs0 != null) {
              ((StringVariable) variable).setValue((fs0.getStringValue(fKeyString)));
              break;
            }
          }
        }
        return fs;
	}
}
