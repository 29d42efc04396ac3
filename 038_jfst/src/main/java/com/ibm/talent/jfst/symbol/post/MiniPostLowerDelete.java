/*
 * Post operation whose only effect is setting the inherited lowerDelete flag in its constructor.
 * Applying it changes nothing in the feature structure.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;

public class MiniPostLowerDelete extends MiniPost
{

	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	public MiniPostLowerDelete()
	{
		lowerDelete = true;
	}

	public boolean equals(MiniPostLowerDelete mpld)
	{
		return super.equals(mpld);
	}
	
	/**
	 * Returns srcFS as is; cas and extractor are not read.
	 */
	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor)
	{
		return srcFS;
	}	
}
