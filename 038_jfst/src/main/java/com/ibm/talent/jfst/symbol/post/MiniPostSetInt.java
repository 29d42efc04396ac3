/*
 * Assigns a fixed int to one feature of the given feature structure and returns that same
 * structure.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class MiniPostSetInt extends MiniPost4FeatureStructure
{
	private final int	intValue;

	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	public MiniPostSetInt(Type uimaType, Feature uimaFeature, int intValue)
	{
		this.uimaType = uimaType;
		this.uimaFeature = uimaFeature;
		this.intValue = intValue;
		this.postType = fASSIGN;		
	}

	public String getStringImage()
	{
		return createExpressionImage(
				"expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
						"expr: ([ltrl: " + intValue + "])");
	}
	
	/**
	 * Two instances are equal only when the inherited state matches and both carry the same int.
	 */
	public boolean equals(MiniPostSetInt mpsi)
	{
		if(!super.equals(mpsi))
			return false;
		
		if(intValue!=mpsi.intValue)
			return false;

		return true;
	}

	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException {
		// Unlike the increment operation, this replaces the value. A stored 3 with intValue 2
		// becomes 2, not 5.
		srcFS.setIntValue(uimaFeature, intValue);
		return srcFS;
	}	
}
