package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.netgeneric.Initializer;
import com.ibm.dltj.netgeneric.Statistics;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

/**
 * Internal interface used by MWU dictionaries.
 * @internal
 */
public interface MWUDictionary  extends Statistics , Initializer {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	
	public void addSimple(List<String> entries, Gloss gloss) throws DLTException;
	public void addMWU(List<String> entries, int flags, Gloss gloss) throws DLTException;
	public void addMWU(List<Dictionary.MWUElement> elements, int flags, boolean processed, Gloss gloss) throws DLTException;
	public boolean isEmpty();
	public void append(MWUDictionary append_dict, GlossProcessor remove_old) throws DLTException;	
	/**
	 * MWUDictionaryFactory.createMWU knows SIGNATURE_MWU and SIGNATURE_LEMMATIZED_MWU.
	 */
	public int getSignature();
	public void readContents(DataInput in) throws IOException, DLTException;
	public long writeNodes(DataOutput out) throws IOException, DLTException;

	/**
	 * Returns the current nodes for this interface.  The node
	 * object may not be the same object later in the product
	 * life cycle.  However, until the product
	 * is destroyed, this will be non-null.
	 * @return the current nodes for this interface.
	 */ 
	public Node getNodeInterface();
	

	
	/**
	 * Forget any thread-specific objects or data.  
	 * This should be called just prior to the imminent death of a thread
	 * that referenced this object.  
	 * Once this is called on a thread, 
	 * none of this thread's references to this object, its contents,
	 * or any outstanding iterators over this collection 
	 * may be used.
	 */
	public void clearThreadLocalStorage();

}
