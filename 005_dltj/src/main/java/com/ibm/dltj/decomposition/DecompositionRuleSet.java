/*
 * Holds a rule net built from a BuildNode tree together with the list of test atoms that its
 * INDEX_TEST payloads point into. The building constructor creates the net, sets its tag range and
 * integer payload handlers, attaches the tree at the root and closes modification. The stream
 * constructor restores the same state from what save wrote: test list first, then the net.
 * getComponentList wraps the net and a copy of the tests in an FSAComponent for use through a
 * ComponentList. The remaining methods support dumping and statistics.
 */
package com.ibm.dltj.decomposition;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.netgeneric.BuildNode;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.netgeneric.NetGenericFactory;
import com.ibm.dltj.netgeneric.PayloadManipulator;
import com.ibm.dltj.netgeneric.Statistics;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class DecompositionRuleSet implements Statistics {
	static String getCopyright() {
		return "\n\nLicensed Materials - Property of Example Vendor\n5724-Z21 ASW16ZZ\n(C) Copyright Example Vendor 2003, 2012. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	}
	
	/**
	 * Tags form a fixed range from 2 to 7: payload 2, test 3, next segment 4, on-false 5, on-true
	 * 6, with INDEX_MAX 7 as the net's upper index.
	 */
	final static int INDEX_PAYLOAD		= 2;
	final static int INDEX_TEST			= INDEX_PAYLOAD + 1;
	
	final static int INDEX_NEXT_SEGMENT	= INDEX_TEST + 1;
	final static int INDEX_ON_FALSE		= INDEX_NEXT_SEGMENT + 1;
	final static int INDEX_ON_TRUE		= INDEX_ON_FALSE + 1;
	final static int INDEX_MAX			= INDEX_ON_TRUE + 1;

	final List<DecompositionAtom> tests;
	
	NetGeneric net;

	public DecompositionRuleSet(BuildNode tree, List<DecompositionAtom> tests) throws DLTException {
		net = NetGenericFactory.create(NetGenericFactory.SIGNATURE_DEFAULT, 4, null);
		// Must be set before attaching the tree so tags up to INDEX_ON_TRUE are accepted.
		net.setMaxIndex(INDEX_MAX);
		// Payload and test tags carry plain integers; the test payload is a position in the tests
		// list.
		net.setPayloadManipulator(INDEX_PAYLOAD, PayloadManipulator.SimpleInteger);
		net.setPayloadManipulator(INDEX_TEST, PayloadManipulator.SimpleInteger);
		net.setTransitionToStringMapper(this);
		// The whole build tree is attached at the root and endModify closes the net before any
		// lookup.
		net.attachFSA(NetGeneric.IndexIterator.Root, tree);
		net.endModify();
		this.tests = tests;
	}
	
	public DecompositionRuleSet(DataInput in) throws DLTException, IOException {
		// Read order mirrors save: the test list precedes the net in the stream.
		tests = loadList(in);
		net = NetGenericFactory.load(in, 4, INDEX_MAX, null);
		// The payload handlers are set again after loading, the same way the building constructor
		// sets them.
		net.setPayloadManipulator(INDEX_PAYLOAD, PayloadManipulator.SimpleInteger);
		net.setPayloadManipulator(INDEX_TEST, PayloadManipulator.SimpleInteger);
		net.setTransitionToStringMapper(this);
	}

	public void save(DataOutput out) throws IOException, DLTException {
		out.writeInt(tests.size());
		for (DecompositionAtom test : tests)
			test.save(out);

		NetGenericFactory.save(out, net);
	}
	
	static List<DecompositionAtom> loadList(DataInput in) throws IOException, DLTException {
		int size = in.readInt();
		List<DecompositionAtom> atoms = new ArrayList<DecompositionAtom>(size);
		for (int i = 0; i < size; i++)
			atoms.add(DecompositionAtomFactory.load(in));
		return atoms;
	}

	public ComponentList<FSAComponent> getComponentList() {
		// The component receives its own array of the tests and a back-reference to the list that
		// wraps it, so the two are created together here.
		FSAComponent component = new FSAComponent(net, tests.toArray(new DecompositionAtom[tests.size()]));
		ComponentList<FSAComponent> componentList = new ComponentList<FSAComponent>(component);
		component.access = componentList;
		return componentList;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.netgeneric.Statistics#dumpNet(java.io.PrintStream, int)
	 */
	public void dumpNet(PrintStream out, int maxPrint) {
		net.dumpNet(out, maxPrint);
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.netgeneric.Statistics#printStatistics(java.io.PrintStream)
	 */
	public void printStatistics(PrintStream out) {
		out.print(tests.size());
		out.print(" tests ");
		net.printStatistics(out);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.netgeneric.Statistics#setTransitionToStringMapper(com.ibm.dltj.netgeneric.Statistics)
	 */
	public void setTransitionToStringMapper(Statistics mapper) {
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.netgeneric.Statistics#transitionToString(int, int)
	 */
	public String transitionToString(int tag, int index) {
		switch (tag) {
			case INDEX_PAYLOAD:
				return "pay(" + index + ")";
			case INDEX_TEST:
				// The index is a position in tests; an out-of-range value throws
				// IndexOutOfBoundsException.
				return tests.get(index).toString();
			case INDEX_NEXT_SEGMENT:
				return "next->" + index;
			case INDEX_ON_FALSE:
				return "false->" + index;
			case INDEX_ON_TRUE:
				return "true->" + index;
		}
		// Only tags 2 to 6 are expected; any other value trips the assertion when assertions are
		// enabled and otherwise returns null.
		assert false;
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.netgeneric.Statistics#verifyConsistency()
	 */
	public boolean verifyConsistency() {
		return net.verifyConsistency();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.netgeneric.Statistics#dumpNet(java.io.PrintStream)
	 */
	public boolean dumpNet(PrintStream out) {
		// The test list is printed before the net so test indices in the dump can be resolved.
		out.println(toString());
		return net.dumpNet(out);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Tests: " + tests;
	}
}
