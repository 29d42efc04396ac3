package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.ArrayFSVariable;
import com.ibm.talent.jfst.variable.FeatureStructureVariable;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * This class implements transitions inserting feature structures to arrays or lists. This class implements a building
 * block of transitions adding elements to a list or an array
 * 
 * 
 */
public class MiniPostVarIncFS extends MiniVSet {
	private FeatureStructureVariable tail;

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct a transition that increase the length of an array in the variable <code>var</code> by inserting the
	 * value of <code>tail</code>.
	 * 
	 * @param var
	 *            Array variable
	 * @param fs
	 *            A feature structure to insert
	 */
	public MiniPostVarIncFS(ArrayFSVariable var, FeatureStructureVariable fs) {
		super();
		variable = var;
		tail = fs;
		this.feature = null;
	}

	public MiniPostVarIncFS(ArrayFSVariable var) {
		this(var, null);
	}

	public MiniPostVarIncFS(ArrayFSVariable var, Type type, Feature feat) {
		super();
		variable = var;
		this.type = type;
		this.feature = feat;
	}

	public boolean equals(MiniPostVarIncFS t) {
		if (!super.equals(t))
			return false;

		// Two null tails match; a null tail never matches a non-null one.
		if (tail == null) {
			if (t.tail != null)
				return false;
		} else if (t.tail == null)
			return false;
		else {
			if (!tail.equals(t.tail))
				return false;
		}
		return true;
	}

	public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor eie) throws FSTRunTimeException {
		// Pushes a new list rather than adding to the old one, so the previous list stays on the
		// stack unchanged and pop undoes the insert. The variable must already hold a list.
		List old = (List) variable.getValue();
		List temp = new ArrayList(old);

		// With a feature set, an array value contributes each of its elements.
		if (this.feature != null) {
			FeatureStructure f = fs.getFeatureValue(this.feature);
			if (f instanceof ArrayFS) {
				ArrayFS a = (ArrayFS) f;
				for (int i = 0; i < a.size(); i++) {
					temp.add(a.get(i));
				}
			} else {
				temp.add(f);
			}
		} else {
			// Without a feature, an array tail adds all its elements and any other tail adds its
			// value. With no tail, the posted fs itself is added. Example: old list [a] and a tail
			// holding [b, c] push [a, b, c].
			if (tail != null) {
				if (tail instanceof ArrayFSVariable)
					for (FeatureStructure a : (List<FeatureStructure>) tail.getValue())
						temp.add(a);
				else
					temp.add(tail.getFSValue(cas));
			} else
				temp.add(fs);
		}
		variable.setValue(temp);
		return fs;
	}
}
