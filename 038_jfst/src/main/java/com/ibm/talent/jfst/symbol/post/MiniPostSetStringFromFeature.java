/*
 * Copies one string feature of an annotation into another and returns the annotation. A null
 * source leaves the target as it was.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

public class MiniPostSetStringFromFeature extends MiniPost4FeatureStructure
{
	private final Feature _stringFeature;
	
	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	public MiniPostSetStringFromFeature(Type uimaType, Feature uimaFeature, Feature stringFeature)
	{
		this.uimaType = uimaType;
		this.uimaFeature = uimaFeature;
		this.postType = fASSIGN;	
		
		_stringFeature = stringFeature;
	}

	public String getStringImage()
	{
		// Both feature names are printed null-safely, so the image can be built even without
		// features.
		return createExpressionImage(
				"expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
						"expr: ([var: " + (_stringFeature == null ? "null" : _stringFeature.getName()) + "])");
	}
	
	/**
	 * _stringFeature on this side must be non-null, because equals is called on it.
	 */
	public boolean equals(MiniPostSetStringFromFeature mpssft)
	{
		if(!super.equals(mpssft))
			return false;
		
		return _stringFeature.equals(mpssft._stringFeature);
	}

	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException {
		
		// srcFS must be an AnnotationFS, or the cast throws ClassCastException.
		AnnotationFS annotationFS = (AnnotationFS) srcFS;
		String stringValue = annotationFS.getStringValue(_stringFeature);
		// Only null is skipped; an empty source string is still copied. A source of "NY" writes
		// "NY", while a null source leaves the target untouched.
		if(stringValue!=null) {
			srcFS.setStringValue(uimaFeature, stringValue);
		}
		
		return srcFS;
	}	
}
