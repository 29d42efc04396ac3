/*
 * Assigns a fixed string to one feature of the given feature structure and returns that same
 * structure.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class MiniPostSetString extends MiniPost4FeatureStructure
{
	private final String stringValue;

	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}


	public MiniPostSetString(Type uimaType, Feature uimaFeature, String stringValue)
	{
		this.uimaType = uimaType;
		this.uimaFeature = uimaFeature;
		this.stringValue = stringValue;
		this.postType = fASSIGN;		
	}
	
	public String getStringImage()
	{
		return createExpressionImage(
				"expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
						"expr: ([qstr: " + stringValue+"])");
	}
	
	/**
	 * stringValue on this side must be non-null, because equals is called on it.
	 */
	public boolean equals(MiniPostSetString mpss)
	{
		if(!super.equals(mpss))
			return false;
		
		if(!stringValue.equals(mpss.stringValue))
			return false;

		return true;
	}
	
	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException {
		// Overwrites the feature. The stored string is passed on exactly as it was given to the
		// constructor.
		srcFS.setStringValue(uimaFeature, stringValue);
		return srcFS;
	}	

}
