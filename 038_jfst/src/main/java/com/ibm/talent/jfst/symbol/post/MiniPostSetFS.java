/*
 * Makes one reference feature of the given feature structure point back at that structure itself,
 * then returns it.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class MiniPostSetFS extends MiniPost4FeatureStructure
{

	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	public MiniPostSetFS(Type uimaType, Feature uimaFeature)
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
	 * No extra state is kept, so equality rests on super.equals alone.
	 */
	public boolean equals(MiniPostSetFS mplc)
	{
		return super.equals(mplc);
	}

	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException {

		// Creates a self-reference: afterwards srcFS.getFeatureValue(uimaFeature) returns srcFS
		// again.
		srcFS.setFeatureValue(uimaFeature, srcFS);

		return srcFS;
	}	
}
