/*
 * Shared base for TypeInfo kinds, holding the parsed annotations and the one AnnotationTypeData a
 * kind was built from. Its helpers scan a ProcessingStackEntry for key and reverse markers, push
 * collected gloss data through a GlossMap to the gloss proxies, and apply element attributes. The
 * attribute and data-gloss steps check flags on TypeInfoSupport, so each runs once until those
 * flags change.
 */
package com.ibm.dltj.builder.types;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.ProcessingStack;
import com.ibm.dltj.builder.ProcessingStackEntry;
import com.ibm.dltj.builder.attributes.KeyData;
import com.ibm.dltj.builder.attributes.ReverseData;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This is the base class for all TypeInfo types. 
 */
abstract class BaseTypeInfo implements TypeInfo
{
	protected final AnnotationInfo _annotations;
	protected final AnnotationTypeData _typeData;
	/**
	 * Stays null unless set; while null or empty, processDataGlossContainment does nothing.
	 */
	private Set<GlossName> _dataGlossMultipleContainerSet;
	
	BaseTypeInfo(AnnotationInfo annotations, AnnotationTypeData typeData)
	{
		_annotations = annotations;
		_typeData = typeData;
	}
	
	@Override
	public void setMultipleDataGlossContainerSet(Set<GlossName> set)
	{
		_dataGlossMultipleContainerSet = set;
	}
	
	@Override
	public AnnotationTypeData getTypeData()
	{
		return _typeData;
	}

	/**
	 * Locate the KeyData in the stack entry and put its key in to the
	 * surface form.
	 */
	protected boolean findEntryKey(TypeInfoSupport support,
			ProcessingStackEntry stackEntry) throws BuildStopException
	{
		Iterator<Object> iter = stackEntry.iterator();
		while(iter.hasNext())
		{
			Object item = iter.next();
			if(item instanceof KeyData)
			{
				KeyData keyData = (KeyData) item;
				support.setSurfaceForm(keyData.getKey());
				// The first KeyData in iteration order wins; with none, the surface form is left
				// as it was and false is returned.
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Locate the first KeyData in the stack entries and put its key in to the
	 * surface form.
	 */
	protected boolean findEntryKey(TypeInfoSupport support,
			Collection<ProcessingStackEntry> stackList)
		throws BuildStopException
	{
		// Stops at the first entry holding a key, so earlier entries in the collection take
		// precedence.
		for(ProcessingStackEntry stackEntry : stackList)
			if(findEntryKey(support, stackEntry))
				return true;
		
		return false;
	}

	protected void findReverseKeyFlag(TypeInfoSupport support,
			ProcessingStackEntry stackEntry)
	{
		Iterator<Object> iter = stackEntry.iterator();
		while(iter.hasNext())
		{
			Object item = iter.next();
			if(item instanceof ReverseData)
			{
				ReverseData revData = (ReverseData) item;
				support.setReverseSurfaceForm(revData.isReverse());
				// Every ReverseData is applied and removed, so the last one sets the flag and a
				// later scan of this entry finds none.
				iter.remove();
			}
		}
	}

	protected void processStackedGlossData(TypeInfoSupport support,
			ProcessingStackEntry stackEntry,
			List<ProcessingStackEntry> entryCollectionAndGroups)
		throws SAXException, DLTException
	{
		if(Log.isTraceEnabled())
			Log.logTrace("trace.procstackedglossdata");
		// The map is built from this entry together with the enclosing collection and group
		// entries before the proxies run.
		GlossMap glossMap = new GlossMap(stackEntry, entryCollectionAndGroups);
		glossMap.callGlossProxies(support, stackEntry, entryCollectionAndGroups);
	}

	protected void processAttributes(TypeInfoSupport support,
			Attributes attributes) throws BuildStopException
	{
		if(support.doneAttributes())
			return;
		
		// Needs attribute info, which AnnotationInfo only creates in parseAll; parseTypeOnly
		// leaves it null.
		_annotations.getAttributes().processAttributes(support, attributes);
		support.setDoneAttributes();
	}
	
	protected void processDataGlossContainment(TypeInfoSupport support)
		throws SAXException
	{
		if(_dataGlossMultipleContainerSet == null
				|| _dataGlossMultipleContainerSet.isEmpty())
			return;
		
		if(support.doneDataGlossContainment())
			return;
		
		if(Log.isTraceEnabled())
			Log.logTrace("trace.dataglosscont", toString(),
					_dataGlossMultipleContainerSet.toString());
		try
		{
			ProcessingStack stack = support.getStack();
			ProcessingStackEntry stackEntry = stack.getStackTail();
			GlossMap glossMap = stackEntry.getGlossDataMap();
			if(glossMap != null)
				glossMap.callGlossProxies(support, stackEntry, _dataGlossMultipleContainerSet);

		}
		catch(DLTException e)
		{
			// Wrapped in SAXException so it can leave through the SAX callbacks; the done flag is
			// then not set.
			throw new SAXException(e);
		}
		
		support.setDoneDataGlossContainment();
	}

}
