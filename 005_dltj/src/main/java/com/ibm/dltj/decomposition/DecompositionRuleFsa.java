/*
 * Pairs a generic state net with the array of atoms its transition tags refer to. Tags at or above
 * INDEX_FIRST index into that array, and transitionToString uses this to print readable
 * transitions. The object registers itself as the net's string mapper in both constructors.
 * savefinal writes an atom count derived from the net's highest index, then the net, then the
 * atoms. The loading constructor reads back in that order and uses the count to bound the net's
 * index range.
 */
package com.ibm.dltj.decomposition;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.netgeneric.NetGenericFactory;
import com.ibm.dltj.netgeneric.NetGenericReadOnly;
import com.ibm.dltj.netgeneric.Statistics;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

public class DecompositionRuleFsa implements Statistics {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
	}
	
	final NetGeneric net;
	final NetGenericReadOnly reader;
	final DecompositionAtom[] atoms;
	
	/**
	 * Tag INDEX_FIRST + k stands for atoms[k].
	 */
	public final static int INDEX_FIRST = 4;
	public final static int INDEX_NEXT = INDEX_FIRST;
	public final static int INDEX_ENTRY = 3;

	public DecompositionRuleFsa(NetGeneric net, List<? extends DecompositionAtom> atoms) {
		assert net != null;
		this.net = net;
		net.setTransitionToStringMapper(this);
		this.reader = net.getReader();
		this.atoms = atoms.toArray(new DecompositionAtom[atoms.size()]);
	}

	public DecompositionRuleFsa(DataInput in) throws DLTException, IOException {
		int atomCount = in.readInt();
		// The net's index range is INDEX_FIRST through INDEX_FIRST + atomCount, reconstructed from
		// the count savefinal wrote.
		this.net = NetGenericFactory.load(in, INDEX_FIRST, INDEX_FIRST+atomCount, null);
		net.setTransitionToStringMapper(this);
		this.reader = net.getReader();
		
		int writtenCount = in.readInt();
		// The atom list length written after the net must match the header count, or atom tags
		// would not line up with the array.
		assert writtenCount == atomCount;
		this.atoms = new DecompositionAtom[atomCount];
		for (int i = 0; i < atomCount; i++)
			atoms[i] = DecompositionAtomFactory.load(in);
	}

	public void savefinal(DataOutput out) throws IOException, DLTException {
		int lastEdge = reader.getMaxIndex();
		// Atom count is the net's top index minus INDEX_FIRST; for example a max index of 9 gives
		// 5.
		int atomCount = lastEdge - INDEX_FIRST;
		out.writeInt(atomCount);
		
		NetGenericFactory.save(out, net);
		
		out.writeInt(atoms.length);
		for (DecompositionAtom atom : atoms)
			atom.save(out);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.netgeneric.Statistics#dumpNet(java.io.PrintStream, int)
	 */
	public void dumpNet(PrintStream out, int maxPrint) {
		net.dumpNet(out, maxPrint);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.netgeneric.Statistics#dumpNet(java.io.PrintStream)
	 */
	public boolean dumpNet(PrintStream out) {
		return net.dumpNet(out);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.netgeneric.Statistics#printStatistics(java.io.PrintStream)
	 */
	public void printStatistics(PrintStream out) {
		net.printStatistics(out);
		out.println("Atoms used: "+atoms.length);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.netgeneric.Statistics#setTransitionToStringMapper(com.ibm.dltj.netgeneric.Statistics)
	 */
	public void setTransitionToStringMapper(Statistics mapper) {
		net.setTransitionToStringMapper(mapper);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.netgeneric.Statistics#transitionToString(int, int)
	 */
	public String transitionToString(int tag, int index) {
		// Atom tags are checked first; tag 6 with index 12 prints atoms[2] followed by "->12".
		if (tag >= INDEX_FIRST)
			return atoms[tag - INDEX_FIRST].toString() + "->" + index;
		if (tag == INDEX_ENTRY)
			return "entry " + index;
		if (tag == INDEX_NEXT)
			return "next " + index;
		return "*** unknown: " + tag + "->" + index;
	}

	public boolean verifyConsistency() {
		return net.verifyConsistency();
	}
}
