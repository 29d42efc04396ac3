/*
 * Gives access to a gloss's element data by name, to all of its elements in turn, and to further
 * providers held in a list.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.builder.attributes.ElementData;

import java.util.Iterator;

public interface ElementDataProvider {
	
	public ElementData get( final String name );
    
    public Iterator<ElementData> getElementIterator();
    
    public Iterator<? extends ElementDataProvider> getDataListIterator(); 

}
