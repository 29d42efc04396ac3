package com.ibm.dltj;

public interface GlossProcessor {
	/**
	 * Processes glosses; used by GlossCollection.applyGlossProcessor and
	 * GlossCollection.applyGlossProcessorShallow.
	 */
	static String COPYRIGHT = "\n\n(C) Copyright Example Software 2003, 2012.\n\n";
	
	/** A processor that returns every gloss unchanged. */
	public static GlossProcessor Empty = new GlossProcessor() {
		public void reset() {}
		// Returns the same reference, so applyGlossProcessorShallow returns the original
		// collection unchanged.
		public Object process(Object gloss) throws DLTException {
			return gloss;
		}
	};
	public void reset();
	public Object process(Object gloss) throws DLTException; 
}
