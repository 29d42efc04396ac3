/*
 * Stores what the extractor's getAlternatives returns into one feature of the given structure and
 * returns the structure. Unlike the other assignments here, the result depends on the extractor
 * argument rather than on constructor state.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class MiniPostSetFSAlt extends MiniPost4FeatureStructure
{

	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	public MiniPostSetFSAlt(Type uimaType, Feature uimaFeature)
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
	 * Only the inherited state is compared, since the assigned value comes from the extractor at
	 * post time.
	 */
	public boolean equals(MiniPostSetFSAlt mplc)
	{
		return super.equals(mplc);
	}

	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException {

		// The assert runs only with assertions enabled. Otherwise a null extractor fails with
		// NullPointerException on the next line.
		assert(extractor!=null);
		
		srcFS.setFeatureValue(uimaFeature, extractor.getAlternatives());

			
		return srcFS;
	}	
}
