package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.CompoundTagFactory;
import com.ibm.dltj.tagger.feature.SimplifiedTag;
import com.ibm.dltj.tagger.feature.Tag;
import com.ibm.dltj.token.TokenType;

/**
 * The implementation of {@code TokenInterpreter} to provide a means of using a
 * {@code SimplifiedTag} tag collection.
 * 
 * @see TokenInterpreter for more details.
 */
class TokenInterpreterSimplified implements TokenInterpreter<Tag> {
	
	/**
	 * Protected so TokenInterpreterEs and TokenInterpreterFr build their compound tags with this
	 * same SimplifiedTag factory.
	 */
	protected final CompoundTagFactory<SimplifiedTag> cFactory = CompoundTagFactory.newInstance(SimplifiedTag.class);
	
	/**
	 * Constructor for the {@code TokenInterpreterSimplified} class.
	 */
	public TokenInterpreterSimplified() {
		super();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Tag toTag(CharSequence in, int start, int end) {
		final TokenType t0 = TokenType.valueOf(in, start, end);
		
		// Case tests come first, so uppercase and titlecase tokens get NNP before the Alphabetic
		// test could give NN.
		if (t0.isSubType(TokenType.UppercaseAlphabetic) || t0.isSubType(TokenType.TitlecaseAlphabetic)) {
			
			return SimplifiedTag.NNP;
		} else if (t0.isSubType(TokenType.LowercaseAlphabetic) || t0.isSubType(TokenType.Alphabetic)) {
			
			return SimplifiedTag.NN;
		} else if (t0.isSubType(TokenType.Numeric)) {
			
			return SimplifiedTag.CD;
		} else if (t0.isSubType(TokenType.Punctuation)) {
			
			return SimplifiedTag.SYM;
		} else if (t0.isSubType(TokenType.WordLikeToken)) {
			
			// Same result as the fallback; only Alphabetic, Numeric and Punctuation tokens get a
			// specific tag.
			return SimplifiedTag.UKW;
		}
		
		return SimplifiedTag.UKW;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Tag toTag(CharSequence in, int start, int end, int type, int ident, int[] flags, int n, boolean dict) {
		// Only type is read: 0 and 3 both give NN, and types outside 0..10 give UKW. Subclasses
		// override this to handle capitalized nouns.
		switch (type) {
		case 0:
		case 3:
			return SimplifiedTag.NN;
		
		case 1:
			return SimplifiedTag.PRP;
		
		case 2: // verb
			return SimplifiedTag.VB;
		
		case 4: // adjective.
			return SimplifiedTag.JJ;
			
		case 5: // adverb
			return SimplifiedTag.RB;
		
		case 6: // preposition
			return SimplifiedTag.IN;
		
		case 7: // interjection
			return SimplifiedTag.UH;
		
		case 8: // conjunction
			return SimplifiedTag.CC;
		
		case 9:	// article (det)
			return SimplifiedTag.DT;

		case 10:
			return SimplifiedTag.QT;
			
		}
		return SimplifiedTag.UKW;
	}
	
	/**
	 * Returns the copyright.
	 * @return the copyright.
	 */
	static String getCopyright() {
		return TokenInterpreter.COPYRIGHT;
	}
	
}
