/*
 * Fills a string variable from a string feature of the matched annotation, and falls back to the
 * annotation's covered text when that feature holds nothing. The annotation is returned unchanged.
 */
package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.StringVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Represent expr(<String _var>=_feat OR coveredText)
 * 
 *
 */
public class MiniPostVarSetFromCoveredTextOrString extends MiniVSet {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
  }

	/**
	 * @param feat
	 * @param var
	 */
	public MiniPostVarSetFromCoveredTextOrString(Feature feat, StringVariable var) {
		super();
		this.feature=feat;
		this.variable=var;
	}

	/**
	 * Compare to parameter.
	 * @param comp
	 * @return true if equivalent else false
	 */
	public boolean equals(MiniPostVarSetFromCoveredTextOrString comp) {
		if (!super.equals(comp))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.talent.jfst.variable.post.MiniVSet#post(CAS, FeatureStructure, ExtendedInfoExtractor)
	 */
  @Override
  public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex) throws FSTRunTimeException {
		// This reads the feature given at construction. Both this read and the fallback need the
		// structure to be an annotation, because the cast comes first.
		String s = ((AnnotationFS)fs).getStringValue(this.feature);
		// Null and the empty string are treated alike, so a feature set to "" still yields the
		// covered text.
		if(null==s || 0==s.length()){
		    s = ((AnnotationFS)fs).getCoveredText();
		}
		((StringVariable)variable).setValue( s );
        return fs;
    }
}
