package com.ibm.dltj;

import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ClassificationParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.PretokenizedParsingStream;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.util.Iterator;

public class UniLexAnalyzerPretokenized 
	extends UniLexAnalyzer
{
    static String getCopyright() { return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n"; }
	
	/**
	 * This is set when a pretokenized stream is passed in and cleared once its text is processed.
	 */
	private PretokenizedParsingStream	mPretokenizedPS;

	public UniLexAnalyzerPretokenized(ULocale inLocale) {
		super(inLocale);
	}
	
	public UniLexAnalyzerPretokenized(String strLocale) {
		super(strLocale);
	}
	
	/**
	 * <p>This subclass of the base class overrides the processText() methods for its
	 * own purposes. The base class has a set of processText() methods which accept
	 * a ParsingStream object. This subclass will record a correctly typed reference
	 * to the PretokenizedParsingStream object if one is provided. Then the interface
	 * method on the base class will be called to perform the actual work.</p>
	 */
	public ParsingStream processText( CharacterIterator characterIterator,
			ParsingStream parsingStream) throws DLTException {
		if(parsingStream instanceof PretokenizedParsingStream) {
			mPretokenizedPS = (PretokenizedParsingStream) parsingStream;
		}
		
		return super.processText(characterIterator, parsingStream);
	}

	public ParsingStream processTextMW( CharacterIterator characterIterator,
			ClassificationParsingStream p, int kScripts, int kLeadingScript)
	throws DLTException {
		if(p instanceof PretokenizedParsingStream) {
			mPretokenizedPS = (PretokenizedParsingStream) p;
		}
		
		return super.processTextMW(characterIterator, p, kScripts, kLeadingScript);
	}

	public ParsingStream processTextMW( CharacterIterator characterIterator,
			ClassificationParsingStream p) throws DLTException {
		if(p instanceof PretokenizedParsingStream) {
			mPretokenizedPS = (PretokenizedParsingStream) p;
		}
		
		return super.processTextMW(characterIterator, p);
	}

	public ParsingStream processTextMW( CharacterIterator characterIterator,
			ParsingStream p, int kScripts, int kLeadingScript)
			throws DLTException {
		if(p instanceof PretokenizedParsingStream) {
			mPretokenizedPS = (PretokenizedParsingStream) p;
		}
		
		return super.processTextMW(characterIterator, p, kScripts, kLeadingScript);
	}

	public ParsingStream processTextMW( CharacterIterator characterIterator,
			ParsingStream p) throws DLTException {
		if(p instanceof PretokenizedParsingStream) {
			mPretokenizedPS = (PretokenizedParsingStream) p;
		}
		
		return super.processTextMW(characterIterator, p);
	}

	/**
	 * <p>Inserts the glosses for each token of the pretokenized parsing stream,
	 * and break rule glosses for the text between the tokens.</p>
	 */
    ParsingStream doProcessText(CharacterIterator characterIterator) 
    {
    	// Without a pretokenized stream, nothing is inserted.
    	if(mPretokenizedPS == null) {
    		return m_pLPS;
    	}
        
		TokenClassGloss gloss;
		int currentPosition = characterIterator.getBeginIndex();
		
		// references used between blocks of code.
		Iterator<PretokenizedParsingStream.Token>	iterTokens = mPretokenizedPS.getTokensIterator();
		mPretokenizedPS = null;
		PretokenizedParsingStream.Token				t;
		int											end;
		int											position;
		int											currentEnd;
		
		while(iterTokens.hasNext()) {
			t = iterTokens.next();
			
	        position = t.getBegin();
	        currentEnd = t.getEnd();
			
			// process the portion of text that might be between the end
			// of the last token and the beginning of the new token.
	        for (; position > currentPosition; currentPosition = end) {
	            characterIterator.setIndex(currentPosition);
	            gloss = morphoSyntax.evaluateBreakRules(characterIterator);
	            end = characterIterator.getIndex();
	            if (end > position) {
	                // do not run past the beginning of the token
	                end = position;
	                gloss = morphoSyntax.evaluateBreakRules(characterIterator, currentPosition, end);
	            }
	            if (gloss != null) {
                    insertTokenClassGloss(currentPosition, end, gloss);
	            }
	        }
	        
			t.prepare();
			// The lookup reads from the iterator's current index, so the index must sit at the
			// token start.
			characterIterator.setIndex(position);
			
			// attempt dictionary lookup to find the appropriate meanings.
	        GlossCollection glosses = morphoSyntax.dictLookupWord(characterIterator, currentEnd - position, getCasePromotion());
	        // The OOV lookup runs only when the token allows it.
	        if (glosses == null && t.doOOVLookup()) {
	            // no dictionary entry; look through OOV, if present.
	            glosses = morphoSyntax.oov_dictLookup(characterIterator, position, currentEnd);
	        }

	        if(glosses != null) {
	            insertParsedGloss(position, currentEnd, glosses);
	            t.processGlosses(glosses);	            
				t.commit();
	        } else {
			   // there was no match in dictionary or OOV.  Use the break rules to
			   // classify the token, otherwise insert it as unknown.
			   gloss = morphoSyntax.evaluateBreakRules(characterIterator, position, currentEnd);
			   if (gloss == null) {
				   t.commit();
				   insertUnknown(position, currentEnd, 6);
               } else {
                   // The class is captured before any replacement below, so commit records the
                   // first rule's class.
                   int l1c = gloss.getBestClass();
    	           // For flag 64, an unbounded re-evaluation is used only if it ends exactly at
    	           // the token end.
    	           if (gloss.is(64)) {
                       characterIterator.setIndex(position);
                       final TokenClassGloss g2 = morphoSyntax.evaluateBreakRules(characterIterator);
                       if (g2 != null && (characterIterator.getIndex() == currentEnd)) {
                           gloss = g2;
                       }
    	           }
	           	   t.commit(l1c);
	           	   insertTokenClassGloss(position, currentEnd, gloss);
				}
	        }
	        currentPosition = currentEnd;
	    }
		// process the portion of text after the end of the last token.
	    for (position = characterIterator.getEndIndex(); position > currentPosition; currentPosition = end) {
	        characterIterator.setIndex(currentPosition);
	        gloss = morphoSyntax.evaluateBreakRules(characterIterator);
	        end = characterIterator.getIndex();
	        if (end > position) {
	            end = position;
	            gloss = morphoSyntax.evaluateBreakRules(characterIterator, currentPosition, end);
	        }
	        if (gloss != null) {
                insertTokenClassGloss(currentPosition, end, gloss);
	        }
	    }
        return m_pLPS;
    }
}
