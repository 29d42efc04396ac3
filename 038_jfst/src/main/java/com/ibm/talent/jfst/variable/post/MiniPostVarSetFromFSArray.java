package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.ArrayFSVariable;
import com.ibm.talent.jfst.variable.FeatureStructureVariable;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;

/**
 * Assign the potentially heterogeneous array of FeatureStructures
 * computed from reference to a list of fvars, with some of
 * them possibly holding arrays of FeatureStructures or FSs.
 * 
 *
 */
public class MiniPostVarSetFromFSArray extends MiniVSet {

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
  }

	List<FeatureStructureVariable> list;

	/**
	 * Operation is VarSetFromFSArray(<var>,(<var>;<var>)+)
	 * @param varTarget
	 * @param list
	 */
	public MiniPostVarSetFromFSArray(FeatureStructureVariable varTarget, List<FeatureStructureVariable> list) {
		super();
		// The target must be an array variable. This is only checked when assertions are enabled.
		assert(varTarget instanceof ArrayFSVariable);
		this.variable = varTarget;
		this.list = list;
	}

	/**
	 * Compare.
	 * @param comp
	 * @return true if equivalent
	 */
	public boolean equals(MiniPostVarSetFromFSArray comp) {
		if (!super.equals(comp))
			return false;
		// List equality is order-sensitive, so the same variables in another order compare
		// unequal.
		if (!this.list.equals(comp.list))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.talent.jfst.variable.post.MiniVSet#post(CAS, FeatureStructure, ExtendedInfoExtractor)
	 */
	@Override
  public FeatureStructure post( CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex ) throws FSTRunTimeException {
		// The capacity is only a starting size, because array variables may add several entries
		// each.
		List<FeatureStructure> tempList = new ArrayList<FeatureStructure>(this.list.size());
		for ( FeatureStructureVariable var : this.list) {
			// Array variables are flattened in order, and every other variable adds one FS, which
			// may be null. For example, [A holding 2 FSs, B] yields 3 entries: A's two, then B's.
			if ( var instanceof ArrayFSVariable ) {
				for ( FeatureStructure fs1 : (List<FeatureStructure>) ( var.getValue() ) ) {
					tempList.add( fs1 );
				}
			} else {
			    FeatureStructure fs2=var.getFSValue(cas);
                tempList.add( fs2 );
            }
		}
		((FeatureStructureVariable)this.variable).setValue(tempList);
        return fs;
	}
}
