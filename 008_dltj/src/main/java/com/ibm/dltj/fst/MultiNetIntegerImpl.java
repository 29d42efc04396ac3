/*
 * Stores the glosses of an integer-coded net in one GlossCollectionHandler, and each node keeps
 * only an int index into it, read and written through getGlossIdx and setGlossIdx. Build, read,
 * write, edit and lookup calls are passed on to the handler. After an edit the handler may return
 * another index, which is then written back into the node. writeGlossCollections puts a fixed int
 * after the handler's output.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.util.GlossUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class MultiNetIntegerImpl extends _NetIntegerImpl {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n";
	}


	///////////////////////////////////////////////////////////////
	//////////////////////// BEGIN gloss ////////////////////////
	///////////////////////////////////////////////////////////////


	GlossCollectionHandler gloss_handler = new GlossCollectionHandler(null);


    @Override
	public void endReading()
	{
		// The base class ends its reading before the handler ends the gloss collections.
		super.endReading();
		gloss_handler.endReading();
	}


	public int getGlossCollectionCount()
	{
		return gloss_handler.getGlossCollectionCount();
	}


	@Override
	public void processGlosses(GlossProcessor gp)throws DLTException
	{
		gloss_handler.processGlosses(gp);
	}


@Override
    protected int readGlosses(DataInput is) throws IOException, DLTException
	{
		return gloss_handler.readGlosses(is);
	}


	/**
	 * The mapper goes to the handler unchanged; this method adds only the trailing int.
	 */
	public void writeGlossCollections(DataOutput os, GlossMapper gm)
								throws DLTException, IOException
	{
		gloss_handler.writeGlossCollections(os, gm);
		// end marker, lets the reader verify the input
		os.writeInt(-84230466);
	}


	///////////////////////////////////////////////////////////////
	//////////////////////// END gloss ////////////////////////
	///////////////////////////////////////////////////////////////

	@Override
	public void startBuild(boolean modifiable) {
		gloss_handler.startBuild(modifiable);
	}

	@Override
	public int endBuild() {
		return gloss_handler.endBuild();
	}


	@Override
	int addGloss(Object gloss) throws DLTException {
		// Any gloss object is turned into a GlossCollection first, so the handler stores only
		// collections. The result is the handler's index for it.
		return gloss_handler.addGloss(GlossUtils.toGlossCollection(gloss));
	}

	@Override
	void removeGloss(int glossIndex) {
		// Only the handler is told; the index stored in the node is not changed here.
		gloss_handler.dereference(glossIndex);
	}


	@Override
	boolean processRemove(int oldIndex, Object gloss) throws DLTException {
		// Only a single Gloss can be removed; any other object, null included, raises
		// DLTException.
		if (!(gloss instanceof Gloss))
			throw new DLTException(Messages.getString("error.gloss.unexpected"));

		// The node holds a handler index. Removing a gloss may make the handler return another
		// index, and then the node is repointed. The result is true only when no gloss is left.
		int fstGlossIdx=getGlossIdx(oldIndex);
		int newIndex=gloss_handler.processRemove(fstGlossIdx,
								(Gloss)gloss);
		// Example: a node holding 5 for which the handler returns 7 is repointed to 7. A negative
		// result is also stored, and makes the method return true.
		if (newIndex!=fstGlossIdx)
			setGlossIdx(oldIndex,newIndex);

		return newIndex<0;
	}


	@Override
	void processNew(int node_index,Object gloss) throws DLTException {
		// A new node takes the handler's index for the gloss, overwriting whatever index it held.
		setGlossIdx(node_index,gloss_handler.processNew(gloss));
	}


	@Override
	void processExisting(int glossNode, Object gloss) throws DLTException {
		// Same rule as processRemove: only a Gloss is accepted.
		if (!(gloss instanceof Gloss))
			throw new DLTException(Messages.getString("error.gloss.unexpected"));

		int glossIndex = getGlossIdx(glossNode);
		int new_index = gloss_handler.processExisting(glossIndex, (Gloss)gloss);
		// Unlike processRemove, the index is written back even when it did not change.
		setGlossIdx(glossNode, new_index);
	}

	@Override
	GlossCollection getGlossByIdx(int gloss_idx) {
		return gloss_handler.getGlossByIdx(gloss_idx);
	}

	@Override
	GlossCollection getGlossForNode(int n) {
		int glossIdx = getGlossIdx(n);
		return gloss_handler.getGlossByIdx(glossIdx);
	}

	@Override
	boolean glossesEqual(int i1, int i2) {
		// Equal indices match without a lookup. Otherwise the collections are compared by equals,
		// so two indices with equal content count as equal.
		if (i1==i2) return true;
		GlossCollection gc1 = getGlossByIdx(i1);
		GlossCollection gc2 = getGlossByIdx(i2);
		return gc1.equals(gc2);
	}

	@Override
	int glossHash(int i) {
		// The hash comes from the collection's content, in line with glossesEqual, so equal
		// collections at different indices hash alike.
		return getGlossByIdx(i).hashCode();
	}


	@Override
	public void setOwnerDictionary(Dictionary dict)
	{
		// The handler gets the dictionary before the base class does.
		gloss_handler.setOwnerDictionary(dict);
		super.setOwnerDictionary(dict);
	}
}
