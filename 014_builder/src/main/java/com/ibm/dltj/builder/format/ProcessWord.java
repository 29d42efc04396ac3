package com.ibm.dltj.builder.format;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.KeyData;
import com.ibm.dltj.builder.types.TypeInfoSupport;

import java.util.Collection;
import java.util.Iterator;

/**
 * Process a linear word surface form.
 * 
 */
public class ProcessWord implements FormatProcessor {
	
	/** Type processing support */
	protected final TypeInfoSupport _support;
	
	/**
	 * Process a linear word surface form.
	 * @param support for type-specific operations.
	 */
	ProcessWord(TypeInfoSupport support) {
		_support = support;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.dltj.builder.format.FormatProcessor#process(java.lang.Object)
	 */
	public void process(Object add) throws DLTException, BuildStopException {
		
		// ensure that add object stack is not null and that it is by the
		// correct instance.
		if (add == null)
			return;
		
		// If appropriate, operate on the reverse surface form.
		_support.reverseSurfaceFormIfRequired();
		
		// should be either a gloss or collection of glosses
		if (add instanceof Gloss) {
			// operate on single gloss object 
			_support.addGlossToWord((Gloss)add);
		} else if (add instanceof Collection) {
			// add each gloss in the collection
			Iterator<?> iter = ((Collection<?>)add).iterator();
			// An empty collection adds nothing and raises no error.
			while(iter.hasNext()) {
				Object item = iter.next();
				// skip key data gloss
				if (item instanceof KeyData) {
					continue;
				}
				if (item instanceof Gloss) {
					// Glosses earlier in the collection stay added if a later item stops the
					// build.
					_support.addGlossToWord((Gloss)item);
				} else {
					Log.logError("error.stacknotglossforadd", item.toString(), _support.getCurrentLineNumber());
					throw new BuildStopException();
				}
			}
		} else {
			Log.logError("error.notcoll", _support.getCurrentLineNumber());
			throw new BuildStopException();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.builder.format.FormatProcessor#terminate()
	 */
	public void terminate() throws DLTException {
		// nothing needs to be done on a terminate for a word process
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.builder.format.FormatProcessor#isOOVMinimal()
	 */
	public boolean isOOVMinimal() {
		return false;
	}

}
