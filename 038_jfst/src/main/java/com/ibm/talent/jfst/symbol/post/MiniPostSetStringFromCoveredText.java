/*
 * Copies an annotation's covered text into one of its own string features and returns the
 * annotation.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

public class MiniPostSetStringFromCoveredText extends MiniPost4FeatureStructure
{

	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	public MiniPostSetStringFromCoveredText(Type uimaType, Feature uimaFeature)
	{
		this.uimaType = uimaType;
		this.uimaFeature = uimaFeature;
		this.postType = fASSIGN;	
	}

	public String getStringImage()
	{
		return createExpressionImage(
				"expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
						"expr: ([var: _string])");
	}
	
	/**
	 * No extra state is kept, because the value comes from the annotation at post time.
	 */
	public boolean equals(MiniPostSetStringFromCoveredText mplc)
	{
		return super.equals(mplc);
	}

	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException {
		
		// srcFS must be an AnnotationFS or the cast throws ClassCastException. For example, over
		// the document "New York City", an annotation with begin 4 and end 8 stores "York".
		String coveredText = ((AnnotationFS)srcFS).getCoveredText();

		((AnnotationFS)srcFS).setStringValue(uimaFeature, coveredText);
		
		return srcFS;
	}	

}
