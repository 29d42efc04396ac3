/*
 * Writes a fixed string into the given feature, but only when that feature's range is the built-in
 * string type; otherwise the structure comes back unchanged. The constructor resolves the string
 * type once, so post only has to compare types.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;

public class MiniPostSetPOSTag extends MiniPost4FeatureStructure
{
	/**
	 * This is the same Feature as uimaFeature, kept for the range check in post.
	 */
	private final Feature	fPosTag;
	private final TypeSystem	 typeSystem;
	private final Type	 stringType;
	private final String posValue;

	static String getCopyright()
	{
		return "\n\n"+"(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}
	
	public MiniPostSetPOSTag(TypeSystem typeSystem, Type uimaType, Feature uimaFeature, String posValue)
	{
		this.uimaType = uimaType;
		this.uimaFeature = uimaFeature;
		this.postType = fASSIGN;
		this.typeSystem = typeSystem;

		fPosTag = uimaFeature;
		// "uima.cas.String" is the built-in string type name. It is looked up once here rather
		// than on every post call.
		stringType = this.typeSystem.getType("uima.cas.String");
		this.posValue = posValue;
	}

	public String getStringImage()
	{
		return createExpressionImage(
				"expr: ([feat: unilex])",
				"expr: ([qstr: "+posValue+"])");
	}
	
	/**
	 * typeSystem and posValue on this side must be non-null, or these calls throw
	 * NullPointerException.
	 */
	public boolean equals(MiniPostSetPOSTag mpspt)
	{
		if(!super.equals(mpspt))
			return false;

		if(!typeSystem.equals(mpspt.typeSystem))
			return false;
		
		if(!posValue.equals(mpspt.posValue))
			return false;

		return true;		
	}
	
	public FeatureStructure post(CAS cas, FeatureStructure srcFS, ExtendedInfoExtractor extractor) throws FSTRunTimeException {

		// A null feature skips the write. So does a feature whose range is, for example,
		// uima.cas.Integer; in both cases srcFS is returned untouched.
		if( fPosTag!=null && fPosTag.getRange().equals(stringType) )
			srcFS.setStringValue(uimaFeature, posValue);

		return srcFS;
	}	

}
