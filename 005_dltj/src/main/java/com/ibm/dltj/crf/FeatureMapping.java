package com.ibm.dltj.crf;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.netgeneric.NetGeneric;

/**
 * Feature map between feature string and integer identifier.
 */
public interface FeatureMapping {
	/**
	 * Copyright.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2012.\n\n";

	/**
	 * Adds feature strings into feature map.
	 * 
	 * @param string
	 *            feature string
	 * @return Feature identifier.
	 * @throws DLTException 
	 */
	public int addFeature(CharSequence string) throws DLTException;

	/**
	 * Adds characters into feature map.
	 * 
	 * @param iterator
	 *            feature iterator
	 * @return Feature identifier.
	 * @throws DLTException 
	 */
	public int addFeature(NetGeneric.IndexIterator iterator) throws DLTException;

	/**
	 * Gets feature identifier for the given string.
	 * 
	 * @param feature
	 *            feature string
	 * @return Feature identifier, or 1 if the feature is not present in the
	 *         map.
	 */
	public int getFeature(CharSequence feature);

	/**
	 * Gets feature identifier for the given feature iterator.
	 * 
	 * @param iterator
	 *            feature iterator
	 * @return Feature identifier, or 1 if the feature is not present in the
	 *         map.
	 */
	public int getFeature(NetGeneric.IndexIterator iterator);

	/**
	 * Checks whether the map is editable.
	 * 
	 * @return <tt>true</tt> when it is editable.
	 */
	public boolean isEditable();
	
	/**
	 * Inversed map.
	 * 
	 * @return Inversed map
	 */
	public String[] inverseMap();
}
