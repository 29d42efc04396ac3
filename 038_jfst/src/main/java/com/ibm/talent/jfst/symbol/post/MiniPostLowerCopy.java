/*
 * Post operation whose only effect is setting the inherited lowerCopy flag in its constructor.
 * Applying it leaves the feature structure untouched.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;

public class MiniPostLowerCopy extends MiniPost
{
	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}
	
	public MiniPostLowerCopy()
	{
		lowerCopy = true;
	}

	public boolean equals(MiniPostLowerCopy mplc)
	{
		return super.equals(mplc);
	}

	/**
	 * Returns srcFS unchanged and ignores cas and extractor.
	 */
	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor)
	{
		return srcFS;
	}	
}
