package com.ibm.dltj.builder.format;

import com.ibm.dltj.builder.types.TypeInfoSupport;

/**
 * Process out-of-vocabulary words (OOV) in minimal mode.
 * 
 */
class ProcessOOVMinimal extends ProcessOOV implements FormatProcessor {

	/**
	 * @param support for processing
	 */
	ProcessOOVMinimal(TypeInfoSupport support) {
		super(support);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.builder.format.ProcessOOV#isOOVMinimal()
	 */
	@Override
	public boolean isOOVMinimal() {
		// Makes ProcessOOV.terminate build without specific glosses.
		return true;
	}

}
