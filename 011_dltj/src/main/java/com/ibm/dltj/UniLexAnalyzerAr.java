/*
 * Arabic analyzer that reuses the Eu processing but reads input through an
 * ArabicCharacterIterator, wrapping plain iterators first.
 */
package com.ibm.dltj;

import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.ArabicCharacterIterator;

import java.text.CharacterIterator;

class UniLexAnalyzerAr extends UniLexAnalyzerEu {
	public UniLexAnalyzerAr(String locstr) throws DLTException {
		super(locstr);
	}

	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

	public ParsingStream doProcessText(CharacterIterator characterIterator) throws DLTException {
		// wrap plain iterators so the text is read as Arabic characters
		if (!(characterIterator instanceof ArabicCharacterIterator)) {
			// The field is replaced as well, so helpers such as text and isHyphenWord read through
			// the wrapper.
			this.characterIterator = new ArabicCharacterIterator(characterIterator);
			return super.doProcessText(this.characterIterator);
		} else {
			return super.doProcessText(characterIterator);
		}
	}
}
