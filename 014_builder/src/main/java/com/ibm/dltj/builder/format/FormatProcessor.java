package com.ibm.dltj.builder.format;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildStopException;

/**
 * Interface to be implemented by format processor classes.
 */
public interface FormatProcessor {

	/**
	 * Process a collection of gloss data.
	 * 
	 * @param add gloss data; may not be present.
	 * @throws DLTException
	 */
	public void process(Object add) throws DLTException, BuildStopException;

	/**
	 * process termination
	 * @throws BuildStopException
	 */
	public void terminate() throws DLTException, BuildStopException;

	/**
	 * @return true if oov minimal mode
	 */
	public boolean isOOVMinimal();

}
