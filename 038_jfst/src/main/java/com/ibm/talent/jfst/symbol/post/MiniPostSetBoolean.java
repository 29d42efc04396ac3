/*
 * Assigns a fixed boolean to one feature of the given feature structure and returns that same
 * structure. A copy constructor duplicates an instance together with its inherited flags.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class MiniPostSetBoolean extends MiniPost4FeatureStructure
{
	private final boolean	booleanValue;

	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	public MiniPostSetBoolean(Type uimaType, Feature uimaFeature, boolean booleanValue)
	{
		this.uimaType = uimaType;
		this.uimaFeature = uimaFeature;
		this.booleanValue = booleanValue;
		this.postType = fASSIGN;	
	}

	/**
	 * Copies postType, the three inherited flags, the type, the feature and the value. Type and
	 * Feature are shared references, not duplicated.
	 */
	public MiniPostSetBoolean(MiniPostSetBoolean mrsb)
	{
		this.postType = mrsb.postType;
		this.lowerDelete = mrsb.lowerDelete;
		this.lowerCopy = mrsb.lowerCopy;
		this.delayedAssign = mrsb.delayedAssign;
		this.uimaType = mrsb.uimaType;
		this.uimaFeature = mrsb.uimaFeature;
		this.booleanValue = mrsb.booleanValue;
	}
	
	public String getStringImage()
	{
		return createExpressionImage(
				"expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
						"expr: ([ltrl: " + booleanValue + "])");
	}
	
	/**
	 * Two instances are equal only when the inherited state matches and both assign the same
	 * boolean.
	 */
	public boolean equals(MiniPostSetBoolean mpsb)
	{
		if(!super.equals(mpsb))
			return false;
		
		if(booleanValue != mpsb.booleanValue)
			return false;
		
		return true;
	}

	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException {
		// Overwrites whatever the feature held; the previous value is never read.
		srcFS.setBooleanValue(uimaFeature, booleanValue);
		return srcFS;
	}	
}
