package com.ibm.dltj;

import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.ArabicCharacterIterator;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;

/**
 * Arabic analysis reuses the generic processing but reads the text through an
 * ArabicCharacterIterator.
 */
class UniLexAnalyzerAr extends UniLexAnalyzerEu {

	/** 
	 * Get copyright information.
	 *
	 * @return	a <code>String</code> containing the required copyright message
	 */
	static String getCopyright() {
		return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n";
	}

	UniLexAnalyzerAr(ULocale l) {
		super(l);
	}

	@Deprecated
	UniLexAnalyzerAr(String language) {
		super(language);
	}
	
	/**
	 * Wrap the text in an {@link ArabicCharacterIterator}, unless it already
	 * is one, before the rest of the analysis.
	 * 
	 * @throws DLTException
	 *  Under unhandlable conditions. 
	 */
	@Override
	public ParsingStream doProcessText(final CharacterIterator it) throws DLTException {
		
		// The text is wrapped only once; an iterator that already is an ArabicCharacterIterator is
		// passed on as it is.
		if (!(it instanceof ArabicCharacterIterator)) {
			// The wrapper is stored in characterIterator so that later lookups and text() read
			// through it too.
			this.characterIterator = new ArabicCharacterIterator(it);
			return super.doProcessText(this.characterIterator);
		} else {
			return super.doProcessText(it);
		}
	}

}
