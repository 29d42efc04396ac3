/*
 * Clears one reference feature of the given feature structure to null and returns the structure.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class MiniPostSetNull extends MiniPost4FeatureStructure
{

	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	public MiniPostSetNull(Type uimaType, Feature uimaFeature)
	{
		this.uimaType = uimaType;
		this.uimaFeature = uimaFeature;
		this.postType = fASSIGN;	
	}

	public String getStringImage()
	{
		return createExpressionImage(
				"expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
						"expr: ([ltrl: SELFFS])");
	}
	
	/**
	 * No extra state is kept, so equality depends on the inherited fields only.
	 */
	public boolean equals(MiniPostSetNull mplc)
	{
		return super.equals(mplc);
	}

	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException {

		// After this, the structure the feature pointed to can no longer be reached from srcFS
		// through this feature.
		srcFS.setFeatureValue(uimaFeature, null);

		return srcFS;
	}	

}
