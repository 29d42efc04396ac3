/*
 * Assigns a fixed float to one feature of the given feature structure and returns that same
 * structure.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class MiniPostSetFloat extends MiniPost4FeatureStructure
{
	private final float	floatValue;

	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	/**
	 * The value is fixed at construction and written unchanged by every post call.
	 */
	public MiniPostSetFloat(Type uimaType, Feature uimaFeature, float floatValue)
	{
		this.uimaType = uimaType;
		this.uimaFeature = uimaFeature;
		this.floatValue = floatValue;
		this.postType = fASSIGN;		
	}

	public String getStringImage()
	{
		return createExpressionImage(
				"expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
						"expr: ([ltrl: " + floatValue + "])");
	}
	
	/**
	 * Uses primitive !=, so a NaN value never matches, not even itself, while 0.0f and -0.0f count
	 * as equal.
	 */
	public boolean equals(MiniPostSetFloat mpsf)
	{
		if(!super.equals(mpsf))
			return false;
		
		if(floatValue != mpsf.floatValue)
			return false;
		
		return true;
	}

	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException {
		// Replaces the feature's value; the old value is not read first.
		srcFS.setFloatValue(uimaFeature, floatValue);
		return srcFS;
	}	
}
