/*
 * Collects the glosses gathered for an entry, iterable as plain objects, and lists element data by
 * gloss name.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.types.GlossData;
import com.ibm.dltj.builder.types.GlossName;

import java.util.List;

public interface GlossesContainer extends Iterable<Object> {

	public void add(Gloss result);

	public List<GlossData> getElementDataProviderList(final GlossName glossName);
}
