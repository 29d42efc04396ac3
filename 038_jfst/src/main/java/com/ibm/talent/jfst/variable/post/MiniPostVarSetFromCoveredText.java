/*
 * Each post copies the covered text of the matched annotation into a string variable and hands the
 * annotation back unchanged.
 */
package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.StringVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Representation of _var=coveredText
 * 
 *
 */
public class MiniPostVarSetFromCoveredText extends MiniVSet {
 
	  static String getCopyright() {
	    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
	  }

	/**
	 * @param var
	 */
	public MiniPostVarSetFromCoveredText(StringVariable var) {
		super();
		this.variable = var;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.talent.jfst.variable.post.MiniVSet#post(CAS, FeatureStructure, ExtendedInfoExtractor)
	 */
	@Override
  public FeatureStructure post( CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex ) throws FSTRunTimeException {
        // The cast requires the matched structure to be an annotation. Any other feature structure
        // throws ClassCastException before the variable is touched.
        String s = ((AnnotationFS)fs).getCoveredText();
        ((StringVariable)variable).setValue( s );
        return fs;
    }
}
