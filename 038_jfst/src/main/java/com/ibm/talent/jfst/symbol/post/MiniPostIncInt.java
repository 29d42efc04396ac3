/*
 * Adds a fixed integer to an int feature of the given feature structure in place and returns that
 * same structure, so a negative constructor value decrements.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class MiniPostIncInt extends MiniPost4FeatureStructure
{
	private final int	intValue;

	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	/**
	 * Marks the operation as fINCREMENT rather than fASSIGN, because post adds to the current
	 * value instead of replacing it.
	 */
	public MiniPostIncInt(Type uimaType, Feature uimaFeature, int intValue)
	{
		this.uimaType = uimaType;
		this.uimaFeature = uimaFeature;
		this.intValue = intValue;
		this.postType = fINCREMENT;		
	}

	/**
	 * This is an overload picked when the argument's static type is MiniPostIncInt. Inherited
	 * state is compared first, then the increment.
	 */
	public boolean equals(MiniPostIncInt mpii)
	{
		if(!super.equals(mpii))
			return false;
		
		if(intValue!=mpii.intValue)
			return false;

		return true;
	}

	public String getStringImage()
	{
		return createExpressionImage(
				"expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
						"expr: ([ltrl: " + intValue + "])");
	}
	
	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException 
	{
		// This is a read-modify-write. A stored 3 with intValue 2 becomes 5. Int arithmetic wraps,
		// so Integer.MAX_VALUE plus 1 is stored as Integer.MIN_VALUE.
		int intVal = srcFS.getIntValue(uimaFeature);

		srcFS.setIntValue(uimaFeature, intVal + intValue); 

		return srcFS;
	}	
}
