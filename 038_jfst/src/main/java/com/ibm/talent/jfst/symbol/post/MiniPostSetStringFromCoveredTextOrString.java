/*
 * Fills one string feature of an annotation from another string feature. It falls back to the
 * covered text when that source is null or empty, then returns the annotation.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

public class MiniPostSetStringFromCoveredTextOrString extends MiniPost4FeatureStructure
{
	/**
	 * This source feature is read first in post; it must be non-null for equals.
	 */
	private final Feature _stringFeature;
	
	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}
	
	public MiniPostSetStringFromCoveredTextOrString(Type uimaType, Feature uimaFeature, Feature stringFeat)
	{
		this.uimaType = uimaType;
		this.uimaFeature = uimaFeature;
		this.postType = fASSIGN;	
		
		_stringFeature = stringFeat;
	}

	public String getStringImage()
	{
		return createExpressionImage(
				"expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
						"expr: ([var: _string?])");
	}
	
	public boolean equals(MiniPostSetStringFromCoveredTextOrString mpsstcts)
	{
		if(!super.equals(mpsstcts))
			return false;
		
		// A null _stringFeature on this side throws NullPointerException.
		return _stringFeature.equals(mpsstcts._stringFeature);
	}

	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException {
		
		// srcFS must be an annotation, since the covered-text fallback needs its begin and end.
		AnnotationFS annotationFS = (AnnotationFS) srcFS;
		String stringValue = annotationFS.getStringValue(_stringFeature);
		// An empty source over covered text "York" stores "York". A source of "NY" stores "NY"
		// whatever the covered text is.
		if(stringValue==null || stringValue.length()==0)
			stringValue = annotationFS.getCoveredText();

		srcFS.setStringValue(uimaFeature, stringValue);
		
		return srcFS;
	}	

}
