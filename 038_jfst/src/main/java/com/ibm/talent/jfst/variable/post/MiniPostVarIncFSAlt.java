package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.ArrayFSVariable;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;

/**
 * Representation of VarIncFSAlt(<fvar>) used for alternative variable assignment/increment
 * 
 *
 */
public class MiniPostVarIncFSAlt extends MiniVSet {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
  }

	public MiniPostVarIncFSAlt() {
		super();
	}

	/**
	 * Constructor for copying (disambiguation).
	 * @param mini
	 */
	public MiniPostVarIncFSAlt(MiniVSet mini) {
		super(mini);
	}

	/**
	 * @param var
	 */
	public MiniPostVarIncFSAlt(ArrayFSVariable var) {
		super();
		this.variable = var;
	}

	/**
	 * Compare.
	 * @param comp
	 * @return true if equivalent
	 */
	public boolean equals(MiniPostVarIncFSAlt comp) {
		return super.equals(comp);
	}

    /**
     * Update this variable by adding the FS given.
     * 
     * @param cas (not used)
     * @param fs to be added
     * @return the same FS passed in
     * @throws FSTRunTimeException (not used)
     */
    @Override
    public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex) throws FSTRunTimeException {
	    // The old list is copied and the copy is changed, so the list object held before this call
	    // keeps its contents.
	    List<FeatureStructure> oldList = (List<FeatureStructure>)variable.getValue();
		List<FeatureStructure> newList = new ArrayList<FeatureStructure>( oldList );
		
		assert( null == this.feature );
    // With no extractor the matched FS is appended. Otherwise the extractor's alternatives are
    // appended in its place, one entry per call either way.
    if (ex == null)
      newList.add(fs);
    else
      newList.add(ex.getAlternatives());

		// The variable holds a fresh list after each call. The FS passed in is returned whatever
		// was appended.
		variable.setValue(newList);
        return fs;
    }
}
