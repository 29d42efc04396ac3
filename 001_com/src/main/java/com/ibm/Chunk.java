/*
 * Groups a sentence's morphologically analysed tokens into chunks: a leaf chunk wraps one token,
 * and a compound chunk owns a list of sub-chunks. The compound constructor walks forward from a
 * starting index and asks rankLinkage how strongly the chunk built so far links to each next
 * token. Rank 0 absorbs the token, a rank below MaxRank records the chunk's start ordinal in that
 * rank's rankData list and stops, and MaxRank simply stops. determineChunkType classifies a token
 * by its extended part of speech, looking ahead through following tokens, and returns a
 * ChunkAttributes holding type, definiteness and pre/post linkage ranks. addSubChunk folds each
 * sub-chunk's text, length and attributes into the parent.
 */
package com.ibm;

import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.feature.HebrewTagHandler.PartOfSpeechType;
import com.ibm.dltj.tagger.feature.HebrewTagLedge;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.AnalysisInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfo;

import java.util.ArrayList;
import java.util.List;

public class Chunk {

	/**
	 * Index of the chunk's first token in the sentence token list; -1 marks NullChunk.
	 */
	int     		    	 Ordinal;
	int         		     prevOrdinal;
	int	        		     nextOrdinal;
	/**
	 * Concatenated token texts, each followed by a space when the token was followed by one;
	 * clitic sub-chunks add no text.
	 */
	String          		 Text;
	/**
	 * Stays null for leaf chunks; toString(int) and getTokenTextsList use the null to tell a leaf
	 * from a compound chunk.
	 */
	List< Chunk  >    	     SubChunks;
	ChunkAttributes	  		 Attributes;
	/**
	 * Attributes computed for the token after this chunk, cached by rankLinkage so that the
	 * classification used for ranking is the one given to the token when it is absorbed.
	 */
	ChunkAttributes			 NextAttributes;
	/**
	 * Number of tokens counted into the chunk; clitic sub-chunks are not counted.
	 */
	int					  	 Length;
	
	/**
	 * Shared sentinel: ordinal -1, Start type and MaxRank on both sides; its Text stays null.
	 */
	public final static Chunk NullChunk = new Chunk();
	
	// Default constructor, used to initialize the null chunk
	public Chunk() {
		Ordinal = -1;
		SubChunks = null;
		// The Start type is what the Demonstrative case of determineChunkType treats like the
		// opening of a sentence.
		Attributes = new ChunkAttributes(
			ChunkType.Start,
			HebrewTagHandler.PartOfSpeechType.TextualShift, (short) 0, false,
			Chunker.MaxRank, Chunker.MaxRank
		);
		NextAttributes = null;
		Length = 0;
	}
	
	public Chunk( int inOrdinal, TokenInfo inToken, ChunkAttributes inAttr ) {

		Ordinal = inOrdinal;
		Text = inToken.tokenText;

		// If the token is followed by a space,
		// keep the space in the chunk text.
		if ( inToken.nextIsSpace )
			Text += ' ';

		SubChunks = null;
		Attributes = inAttr;
		// A leaf counts as 1 even when it is a clitic, because the parent's addSubChunk is what
		// skips clitics.
		Length = 1;
	}
	
	/**
	 * inOrdinal is a one-element in/out index. On entry it names the first token, and on exit it
	 * names the first token not absorbed, so the caller can start the next chunk there. rankData
	 * is indexed by rank and needs a list for every rank below MaxRank.
	 */
	public Chunk( int[] inOrdinal, List<TokenInfo> tokenListSentence, ChunkAttributes nextAttr, @SuppressWarnings( "unchecked" )List<Integer>[] rankData ) {

		Ordinal = inOrdinal[0];
		SubChunks = new ArrayList<Chunk>();

		// Recall the starting token and, unless its attributes were passed in,
		// determine them from its morphological analysis.
		TokenInfo token = tokenListSentence.get( inOrdinal[0] );
		ChunkAttributes attr = nextAttr;
		if ( attr == null )
			attr = determineChunkType( null, token );
		
		Text = "";
			
		// Install the starting token into the new chunk.
		addSubChunk( new Chunk( Ordinal, token, attr ) );

		// March through the tokensSentence list,
		// absorbing tokens linked with rank 0 and recording the rank at which the chunk ends.
		token = token.nextToken;
		// Advance past the starting token before the loop so that inOrdinal[0] always names the
		// next unabsorbed token.
		inOrdinal[0]++;
		while ( token != null ) {
			// rankLinkage compares this chunk's Attributes with the token's attributes and caches
			// the latter in NextAttributes.
			int rank = rankLinkage( token );
			if ( rank == 0 ) {
				// The absorbed token takes the attributes rankLinkage just computed for it rather
				// than classifying it again.
				Chunk chunk = new Chunk( inOrdinal[0], token, NextAttributes );
				addSubChunk( chunk );
				// A leaf chunk never sets NextAttributes, so this clears the cache to null and
				// makes rankLinkage classify the following token afresh.
				NextAttributes = chunk.NextAttributes;
				inOrdinal[0]++;
				token = token.nextToken;
			}
			else if ( rank < Chunker.MaxRank ) {
				// Files this chunk's start ordinal under the rank that links it to the next chunk;
				// the token itself is left for that next chunk, and inOrdinal is not advanced.
				rankData[rank].add( Ordinal );
				break;
			}
			else {
				// MaxRank means no linkage: the chunk ends and nothing is recorded.
				break;
			}
		}
	}
	
	/**
	 * Add another sub-chunk.
	 */
	public void addSubChunk( Chunk inSubChunk ) {

		// Clitic sub-chunks stay in SubChunks, so getTokenTextsList still returns them, but they
		// add no text or length and only mark the whole chunk definite.
		SubChunks.add( inSubChunk );

		if ( inSubChunk.Attributes.PartOfSpeechExtended == PartOfSpeechType.Clitic ) {
			Attributes.setDefinite();
		}
		else { 
			Text += inSubChunk.Text;
			Length += inSubChunk.Length;
		}

		PartOfSpeechType firstPartOfSpeech = SubChunks.get( 0 ).Attributes.PartOfSpeechExtended;

		// The parent now shares the very ChunkAttributes object of its first sub-chunk, so later
		// changes made through Attributes also change that sub-chunk's attributes.
		if ( SubChunks.size() == 1 ) {
			// The passed-in sub-chunk is the only one.
			Attributes = inSubChunk.Attributes;
		}
		else if ( SubChunks.size() == 2 ) {
			// Runs only when the second sub-chunk arrives. For example, an Article followed by a
			// noun starts out Prenominal, then takes the noun's Nominal attributes, keeps the
			// article's preLinkageRank and becomes definite.
			if ( Attributes.Type == ChunkType.Prenominal || Attributes.Type == ChunkType.Pending ) {
				// What we know about the start of this chunk based on the first sub-token
				int rankStart = SubChunks.get( 0 ).Attributes.preLinkageRank;
				// Now set the attributes of the whole chunk to what we know about the second sub-token
				Attributes = SubChunks.get( 1 ).Attributes;
				// Retain the knowledge of the start of this chunk
				Attributes.preLinkageRank = rankStart;
				if ( firstPartOfSpeech == PartOfSpeechType.Article || firstPartOfSpeech == PartOfSpeechType.Title )
					Attributes.setDefinite();
			}
			else if ( Attributes.Type == ChunkType.Quantitative ) {
				// A Quantitative chunk takes on the type of what follows it
				Attributes.Type = SubChunks.get( 1 ).Attributes.Type;
			}
		}
		
		// Carry over the post-linkage rank of the last sub-chunk
		Attributes.postLinkageRank = inSubChunk.Attributes.postLinkageRank;
	}
	
	/**
	 * Interpret the part of speech of the token to get its chunk attributes,
	 * looking ahead to the following tokens where needed.
	 * Returns null for a null token.
	 */
	private ChunkAttributes determineChunkType( ChunkAttributes lastAttr, TokenInfo token ) {


		if ( token == null ) {
			return null;
		}

		// Unknown stays for any part of speech the switch has no case for.
		ChunkType chunkType = ChunkType.Unknown;

		// Insert the morphological part of speech into the chunk type
		AnalysisInfo analysis = token.getAnalysis();
		PartOfSpeechType pos = analysis.partOfSpeechExtended;
		short definiteness = analysis.definiteness;
		short grammaticalAttributes = analysis.attr;
		// MaxRank on a side means no fixed linkage there. The pre rank is inherited from the
		// preceding attributes' post rank, so a fixed post rank carries straight over to the next
		// token.
		int preRank = Chunker.MaxRank;
		int postRank = Chunker.MaxRank;

		if ( lastAttr != null )
			preRank = lastAttr.postLinkageRank;

		// Several cases classify token.nextToken recursively for lookahead; the recursion ends
		// when a null token returns null.
		switch ( pos ) {

			case Negation:
			{
				String lemmaStr = token.getAnalysis().lemmaString;
				// An exact lemma match makes the negation Adverbial, and a lemma with the shorter
				// prefix tested next makes it Copulative.
				if ( lemmaStr.equals( "אין" ) ) {
					chunkType = ChunkType.Adverbial;
					break;
				}
				if ( lemmaStr.startsWith( "אינ" ) ) {
					chunkType = ChunkType.Copulative;
					break;
				}
				// Otherwise the negation takes the following token's type, with a provisional
				// Adverbial attribute standing in as its predecessor. A Nominal-like follower
				// gives post rank 8, and any other follower gives 1.
				ChunkAttributes attr = new ChunkAttributes( ChunkType.Adverbial, pos, grammaticalAttributes, analysis.isConstruct(), preRank, postRank );
				ChunkAttributes nextAttr = determineChunkType( attr, token.nextToken );
				if ( nextAttr == null || nextAttr.Type == ChunkType.Connective ) {
					chunkType = ChunkType.Adverbial;
					break;
				}
				chunkType = nextAttr.Type;
				if ( chunkType == ChunkType.Nominal || chunkType == ChunkType.Pronominal || chunkType == ChunkType.Prenominal || chunkType == ChunkType.Onymous )
					postRank = 8;
				else
					postRank = 1;

				break;
			}

			case Modulator:
			{
				chunkType = ChunkType.Pending;
				postRank = 6;
				break;
			}

			case Qualifier:
			{
				chunkType = ChunkType.Adverbial;
				// A qualifier passes the preceding chunk's post rank through as its own.
				postRank = preRank;
				break;
			}

			case Determiner:
			{
				chunkType = ChunkType.Prenominal;
				definiteness = -1;
				postRank = 4;
				break;
			}

			case Demonstrative:
			{
				// A definite demonstrative acts as an adjective; at sentence start or after an
				// Intermitter it is a pronoun.
				if ( definiteness == 1 ) {
					chunkType = ChunkType.Adjectival;
					break;
				}
				if ( lastAttr == null || lastAttr.Type == ChunkType.Start || lastAttr.Type == ChunkType.Intermitter ) {
					chunkType = ChunkType.Pronominal;
					break;
				}
				// After an agreeing chunk, the demonstrative stays a pronoun unless a nominal-like chunk follows
				ChunkAttributes nextAttr = new ChunkAttributes( chunkType, pos, grammaticalAttributes, analysis.isConstruct(), preRank, postRank );
				if ( HebrewTagLedge.InflectionType.checkAgreement( lastAttr.GrammaticalAttributes, nextAttr.GrammaticalAttributes ) ) {
					nextAttr = determineChunkType( nextAttr, token.nextToken );
					if ( nextAttr == null ) {
						chunkType = ChunkType.Pronominal;
						break;
					}
					if ( nextAttr.Type != ChunkType.Nominal && nextAttr.Type != ChunkType.Onymous && nextAttr.Type != ChunkType.Adjectival && nextAttr.Type != ChunkType.Infinitive ) {
						chunkType = ChunkType.Pronominal;
						break;
					}
				}
				chunkType = ChunkType.Copulative;
				break;
			}

			case Participle:
			{
				// The participle is Nominal with no predecessor, after a construct, or when it is
				// itself in construct state.
				if ( lastAttr == null || lastAttr.Construct || analysis.isConstruct() ) {
					chunkType = ChunkType.Nominal;
					break;
				}
				ChunkAttributes nextAttr = determineChunkType( null, token.nextToken );
				if ( nextAttr == null ) {
					chunkType = ChunkType.Predicative;
					break;
				}
				// The tests run in order, and the first match wins; for example, a definite
				// participle before an indefinite token is Predicative even when a Nominal
				// precedes it.
				if ( definiteness == 1 && nextAttr.definiteness == -1 ) {
					chunkType = ChunkType.Predicative;
					break;
				}
				if ( nextAttr.Type == ChunkType.Prepositional || nextAttr.Type == ChunkType.Infinitive ) {
					chunkType = ChunkType.Predicative;
					break;
				}
				if ( lastAttr.Type == ChunkType.Continual || lastAttr.Type == ChunkType.Copulative || lastAttr.Type == ChunkType.Genitival || lastAttr.Type == ChunkType.Infinitive || lastAttr.Type == ChunkType.Prenominal ) {
					chunkType = ChunkType.Nominal;
					break;
				}
				// Adjectival only after a Nominal with equal definiteness, for example both 1;
				// anything else falls through to Predicative.
				if ( lastAttr.Type == ChunkType.Nominal && lastAttr.definiteness == definiteness ) {
					chunkType = ChunkType.Adjectival;
					break;
				}
				chunkType = ChunkType.Predicative;

				break;
			}

			case Pronoun:
			case Personal:
			case Impersonal:
			case Interrogative:
			case Antecedent:
			{
				chunkType = ChunkType.Pronominal;
				break;
			}

			case Noun:
			case TypeName:
			{
				chunkType = ChunkType.Nominal;
				break;
			}

			case InfinitiveAbsolute:
			case InfinitiveConstruct:
			case URL:
			{
				chunkType = ChunkType.Nominal;
				definiteness = -1;
				break;
			}

			case DateTime:
			{
				chunkType = ChunkType.Nominal;
				definiteness = 1;
				break;
			}

			case Title:
			{
				chunkType = ChunkType.Prenominal;
				definiteness = 1;
				break;
			}

			case Article:
			{
				determineChunkType( null, token.nextToken );
				chunkType = ChunkType.Prenominal;
				definiteness = 1;
				// Post rank 0 asks the next token to join this chunk, unless the check after the
				// switch finds nothing joinable ahead.
				postRank = 0;
				break;
			}

			case Prefix:
			{
				chunkType = ChunkType.Prenominal;
				definiteness = 1;
				postRank = 0;
				break;
			}

			case ProperName:
			{
				chunkType = ChunkType.Onymous;
				definiteness = 1;
				break;
			}

			case Adjective:
			case Ordinal:
			{
				chunkType = ChunkType.Adjectival;
				break;
			}

			case Quantifier:
			{
				chunkType = ChunkType.Quantitative;
				break;
			}

			case WordNumber:
			case Literal:
			case LetterNumeral:
			{
				chunkType = ChunkType.Quantitative;
				// "one" not preceded by a coordinator acts as a noun before an article, otherwise as an adjective
				String normText = token.getNormText();
				// Number words other than the two tested forms, or any number word after a
				// coordinator, stay Quantitative.
				if ( ( !normText.equals( "אחד" ) && !normText.equals( "אחת" ) ) || token.prevToken.getAnalysis().partOfSpeech == PartOfSpeechType.Coordinator ) {
					break;
				}
				if ( token.nextToken != null && token.nextToken.getAnalysis().partOfSpeech == PartOfSpeechType.Article ) {
					chunkType = ChunkType.Nominal;
					break;
				}
				chunkType = ChunkType.Adjectival;
				// Pre rank 3 matches the rank rankLinkage gives a Nominal followed by an
				// Adjectival.
				preRank = 3;
				break;
			}

			case Conditional:
			case Subordinator:
			case SubordinatorTemporal:
			{
				chunkType =  ChunkType.Indentural;
				break;
			}

			case Emoticon:
			case Interjection:
			{
				chunkType = ChunkType.Standalone;
				break;
			}

			case Existential:
			case Modal:
			case Verb:
			{
				chunkType = ChunkType.Predicative;
				break;
			}

			case Adverb:
			case AdverbialAdjective:
			case AdverbialPronoun:
			case AdverbSpatial:
			case AdverbSentence:
			case AdverbDirective:
			case AdverbTemporal:
			case AdverbVerb:
			{
				chunkType = ChunkType.Adverbial;
				break;
			}

			case Clitic:
			{
				chunkType = ChunkType.Continual;
				// A clitic takes the preceding token's clitic attributes and pre rank 0, which
				// binds it to the preceding chunk.
				grammaticalAttributes = token.prevToken.getAnalysis().attrClitic;
				preRank = 0;
				break;
			}

			case Infinitive:
			{
				chunkType = ChunkType.Infinitive;
				break;
			}

			case Preposition:
			{
				String lemmaStr = token.getAnalysis().lemmaString;
				// The genitive preposition gets pre rank 7, except after a Connective, where the
				// inherited rank is kept; its post rank is 6.
				if ( lemmaStr.equals( "של" ) ) {
					chunkType = ChunkType.Genitival;
					if ( lastAttr == null || lastAttr.Type != ChunkType.Connective ) {
						preRank = 7;
					}
					postRank = 6;
				}
				else {
					chunkType = ChunkType.Prepositional;
				}
				break;
			}

			case PrepositionSubClause:
			{
				// If the chunk type of the next item is Indentural or Prepositional,
				// this becomes Indentural and joins directly to the next item.
				ChunkAttributes nextAttr = determineChunkType( null, token.nextToken );
				if ( nextAttr == null ) {
					chunkType = ChunkType.Indentural;
				}
				else {
					// For example, a Prepositional follower makes this Indentural with post rank
					// 0, so the two join; a Nominal follower makes it Connective.
					chunkType = nextAttr.Type;
					if ( chunkType == ChunkType.Indentural || chunkType == ChunkType.Prepositional ) {
						postRank = 0;
						chunkType = ChunkType.Indentural;
					}
					else {
						chunkType = ChunkType.Connective;
					}
				}
				break;
			}

			case Punctuation:
			{
				String lemmaStr = token.getAnalysis().lemmaString;
				// A comma is Connective only when the chunks on both sides match in type and
				// definiteness; otherwise it is an Intermitter.
				if ( lemmaStr.equals( "," ) ) {
					// A comma between agreeing chunks connects them
					ChunkAttributes nextAttr = determineChunkType( null, token.nextToken );
					if ( lastAttr != null && nextAttr != null && inAgreement( lastAttr, nextAttr ) ) {
						chunkType = ChunkType.Connective;
						break;
					}
					chunkType = ChunkType.Intermitter;
					break;
				}
				// A hyphen without surrounding spaces continues the chunk
				if ( lemmaStr.charAt( 0 ) == '-' && token.nextToken != null && !token.nextIsSpace && !token.prevToken.nextIsSpace ) {
					chunkType = ChunkType.Continual;
					if ( token.prevToken.Type == token.nextToken.Type ) {
						preRank = 0;
						postRank = 0;
						break;
					}
					postRank = preRank;
					break;
				}
				chunkType = ChunkType.Intermitter;
				break;
			}

			case Symbol:
			{
				String lemmaStr = analysis.lemmaString;
				// '#' and '@' are Prenominal only when attached to the next token; otherwise they
				// stay Unknown.
				switch ( lemmaStr ) {
					case "#":
					case "@":
					{
						if ( !token.nextIsSpace )
							chunkType = ChunkType.Prenominal;
						break;
					}
					case "$":
					case "%":
					{
						chunkType = ChunkType.Nominal;
						// An attached '$' or '%' binds to the preceding token with pre rank 0.
						if ( !token.prevToken.nextIsSpace )
							preRank = 0;
						break;
					}
					case "&":
					case "+":
					{
						chunkType = ChunkType.Connective;
						break;
					}
					case "=":
					{
						chunkType = ChunkType.Predicative;
						break;
					}
					default:
					{
						chunkType = ChunkType.Standalone;
						break;
					}
				}
				break;
			}

			case Coordinator:
			case Conjunction:
			{
				chunkType = ChunkType.Connective;
				break;
			}

			default:
			{
				break;
			}
		}

		// A fixed post rank is dropped back to MaxRank when no token follows or the next one is
		// Connective or Intermitter, so an Article at the end of a sentence asks for no joining.
		if ( postRank < Chunker.MaxRank ) {
			ChunkAttributes nextAttr = determineChunkType( null, token.nextToken );
			if ( nextAttr == null || nextAttr.Type == ChunkType.Connective || nextAttr.Type == ChunkType.Intermitter )
				postRank = Chunker.MaxRank;
		}

		ChunkAttributes attr = new ChunkAttributes( chunkType, pos, grammaticalAttributes, analysis.isConstruct(), preRank, postRank );
		// A definiteness of 0 leaves the new attributes neutral.
		if ( definiteness == 1 )
			attr.setDefinite();
		else if ( definiteness == -1 )
			attr.setIndefinite();

		// A construct state that is not prepositional always binds forward with post rank 1,
		// overriding whatever was chosen above.
		if ( attr.Construct && chunkType != ChunkType.Prepositional ) {
			attr.setPostLinkageRank( 1 );
		}

		return attr;
	}

	/**
	 * Agreement needs the same chunk type and compatible definiteness.
	 */
	private boolean inAgreement( ChunkAttributes attr1, ChunkAttributes attr2 ) {

		if ( attr1.Type != attr2.Type )
			return false;

		if ( !inDefinitenessAgreement( attr1.definiteness, attr2.definiteness ) ) {
			return false;
		}

		return true;
	}

	/**
	 * Definiteness is 1, -1 or 0, and 0 agrees with anything: (0,-1) gives true, (1,-1) gives
	 * false.
	 */
	private boolean inDefinitenessAgreement( short definiteness1, short definiteness2 ) {
		if ( definiteness1 == 0 || definiteness2 == 0 )
			return true;
		if ( definiteness1 != definiteness2 )
			return false;
		return true;
	}
	
	/**
	 * An inner class, so every instance belongs to an enclosing Chunk. Type and Construct stay
	 * mutable so addSubChunk can retype a chunk; within this class only the two setters change
	 * definiteness.
	 */
	public class ChunkAttributes {
		public ChunkType Type;
		public final PartOfSpeechType PartOfSpeechExtended;
		public final short GrammaticalAttributes;
		public boolean Construct;
		short definiteness;

		int preLinkageRank;
		int postLinkageRank;
		
		public ChunkAttributes( ChunkType type, PartOfSpeechType pos, short attr, boolean construct, int preRank, int postRank ) {
			Type = type;
			PartOfSpeechExtended = pos;
			GrammaticalAttributes = attr;
			Construct = construct;
			definiteness = 0;
			preLinkageRank = preRank;
			postLinkageRank = postRank;
		}
		
		/**
		 * Always overrides, so definite wins over any earlier indefinite.
		 */
		public boolean setDefinite() {
			definiteness = 1;
			return true;
		}

		/**
		 * Never downgrades: a definite value stays 1 and the call returns false.
		 */
		public boolean setIndefinite() {
			if ( definiteness == 1 )
				return false;
			definiteness = -1;
			return true;
		}
		
		/**
		 * Set once: the first rank below MaxRank wins and later calls return false. rankLinkage
		 * uses the boolean to learn whether the next token's pre rank was fixed just now.
		 */
		public boolean setPreLinkageRank( int rank ) {
			// Only accepts a change while the rank is still MaxRank
			if ( preLinkageRank == Chunker.MaxRank && rank < Chunker.MaxRank ) {
				preLinkageRank = rank;
				return true;
			}
			else {
				return false;
			}
		}
		
		/**
		 * Any rank below MaxRank overwrites the current one, while MaxRank is rejected, so once
		 * set the rank cannot be cleared through this method.
		 */
		public boolean setPostLinkageRank( int rank ) {
			// Will set post linkage rank to any rank less than MaxRank
			if ( rank < Chunker.MaxRank ) {
				if ( postLinkageRank < Chunker.MaxRank && postLinkageRank != rank ) {
					final int contractingVertex = SubChunks.size() - 1;
				}
				postLinkageRank = rank;
				return true;
			}
			else {
				return false;
			}
		}
		
		public short getDefiniteness() { return definiteness; }
		
		@Override
		public String toString() {
			return Type + " " + definiteness;
		}
	}
	
	/**
	 * Compute the rank of the linkage from this Chunk to the chunk starting at the given token.
	 * A rank of 0 joins the token into this chunk; MaxRank means no linkage.
	 */
	private int rankLinkage( TokenInfo inToken ) {

		// lastAttr is the aggregate attributes of the chunk built so far, not those of its last
		// token.
		ChunkAttributes lastAttr = Attributes;
		// The next token is classified only once per token; the constructor clears the cache after
		// absorbing it.
		if ( NextAttributes == null )
			NextAttributes = determineChunkType( lastAttr, inToken );
		
		// If there is any fixed relationship based on preLinkageRank,
		// set the postLinkageRank of this chunk to accomodate,
		// and if the opposite, visa-vi, for postLinkageRank of the next chunk.
		if ( lastAttr.setPostLinkageRank( NextAttributes.preLinkageRank ) ) {
			return NextAttributes.preLinkageRank;
		}
		else if ( NextAttributes.setPreLinkageRank( lastAttr.postLinkageRank ) ) {
			return NextAttributes.preLinkageRank;
		}
		// Otherwise, if both sides already agree on a rank, use it.
		else if ( lastAttr.postLinkageRank < Chunker.MaxRank && lastAttr.postLinkageRank == NextAttributes.preLinkageRank ) {
			return NextAttributes.preLinkageRank;
		}
		
		// Only when neither side fixed a rank is one derived from the pair of types.
		int rank = Chunker.MaxRank;
		ChunkAttributes nextAttr = null;
		switch ( lastAttr.Type ) {

			case Nominal:
			{
				// A Nominal and an Adjectival link at rank 3 when their definiteness is equal or
				// the noun's is 0: noun 0 with adjective 1 gives 3, and noun -1 with adjective 1
				// gives MaxRank.
				if ( NextAttributes.Type == ChunkType.Adjectival ) {
					if ( lastAttr.getDefiniteness() == NextAttributes.getDefiniteness() ) {
						rank = 3;
					}
					else if ( lastAttr.getDefiniteness() == 0 ) {
						rank = 3;
					}
				}
				else if ( NextAttributes.Type == ChunkType.Onymous && lastAttr.getDefiniteness() == 1 ) {
					rank = 4;
				}
				else if ( lastAttr.Construct ) {
					rank = 1;
				}
				else {
					// A non-indefinite Nominal before a Prenominal looks one token further on and
					// links at rank 3 when an Adjectival comes next.
					if ( lastAttr.definiteness != -1 && NextAttributes.Type == ChunkType.Prenominal ) {
						nextAttr = determineChunkType( NextAttributes, inToken.nextToken );
						if ( nextAttr != null && nextAttr.Type == ChunkType.Adjectival )
							rank = 3;
					}
				}
				break;
			}

			case Prenominal:
			{
				if ( NextAttributes.Type == ChunkType.Onymous || NextAttributes.Type == ChunkType.Nominal ) {
					rank = 4;
				}
				break;
			}

			case Onymous:
			{
				if ( NextAttributes.Type == ChunkType.Onymous ) {
					rank = 1;
				}
				else if ( NextAttributes.Type == ChunkType.Adjectival && NextAttributes.getDefiniteness() == 1 ) {
					rank = 3;
				}
				break;
			}

			case Adjectival:
			{
				// Link two adjectivals with the same grammatical attributes
				if ( NextAttributes.Type == ChunkType.Adjectival ) {
					if ( lastAttr.GrammaticalAttributes == NextAttributes.GrammaticalAttributes ) {
						rank = 1;
					}
				}
				// Link a construct state regardless
				else if ( lastAttr.Construct ) {
					rank = 1;
				}
				// Join a following infinitive to an unlinked, non-definite adjectival
				else if ( lastAttr.postLinkageRank == Chunker.MaxRank && NextAttributes.Type == ChunkType.Infinitive && lastAttr.definiteness != 1 ) {
					// Rank 0 absorbs the infinitive into the adjectival chunk.
					rank = 0;
				}
				else if ( NextAttributes.Type == ChunkType.Pending ) {
					rank = 2;
				}
				break;
			}

			case Pending:
			{
				if ( NextAttributes.Type == ChunkType.Adjectival ) {
					rank = 1;
				}
				break;
			}

			case Prepositional:
			{
				if ( NextAttributes.Type == ChunkType.Prepositional && lastAttr.definiteness != 1 ) {
					rank = 0;
				}
				break;
			}

			case Predicative:
			{
				if ( NextAttributes.Type == ChunkType.Infinitive ) {
					rank = 0;
				}
				break;
			}
			
			case Quantitative:
			{
				if ( NextAttributes.Type == ChunkType.Quantitative ) {
					rank = 0;
				}
				else if ( NextAttributes.Type == ChunkType.Nominal || NextAttributes.Type == ChunkType.Prenominal ) {
					rank = 5;
				}
				break;
			}

			default:
			{
				break;
			}
		}
		// Fallback that looks only at the next token's type.
		if ( rank == Chunker.MaxRank ) {
			// Instead, determine the rank based on the new chunk
			switch ( NextAttributes.Type ) {
				case Nominal:
				{
					if ( lastAttr.Type == ChunkType.Pending )
						rank = 2;
					break;
				}

				case Delimiter:
				{
					rank = 0;
					break;
				}

				case Connective:
				{
					// Between two Quantitatives the connective is absorbed with post rank 0.
					// addSubChunk copies that rank onto the chunk, so on the next call the
					// following number inherits pre rank 0 and joins too.
					nextAttr = determineChunkType( NextAttributes, inToken.nextToken );
					if ( lastAttr.Type == ChunkType.Quantitative && nextAttr != null && nextAttr.Type == ChunkType.Quantitative ) {
						rank = 0;
						NextAttributes.setPostLinkageRank( 0 );
					}
					break;
				}

				case Continual:
				{
					// A Continual token always joins the current chunk.
					rank = 0;

					// A clitic following a nominal makes the nominal definite
					if ( Attributes.Type == ChunkType.Nominal ) {
						if ( inToken.getAnalysis().partOfSpeech == PartOfSpeechType.Clitic ) {
							Attributes.setDefinite();
							// The absorbed token's leaf will share the chunk's own attributes
							// object.
							NextAttributes = Attributes;
						}
					}
					break;
				}

				case Pending:
				{
					nextAttr = determineChunkType( NextAttributes, inToken.nextToken );
					break;
				}

				default:
				{
					break;
				}
			}
		}
		
		// Set ranks in the preceding and new chunks
		lastAttr.setPostLinkageRank( rank );
		NextAttributes.setPreLinkageRank( rank );
		
		return rank;
	}
	
	
 	@Override
	public String toString() {
		// Format is "(ordinal) text postRank".
		StringBuilder sb = new StringBuilder();
		sb.append( "(" );
		sb.append( Ordinal );
		sb.append( ")" );
		sb.append( " " );
		sb.append( Text );
		sb.append( " " );
		sb.append( Attributes.postLinkageRank );
		return sb.toString();
	}
	
	/**
	 * Only leaves print, one per line and indented by depth; compound chunks add no line of their
	 * own, and clitic leaves are omitted.
	 */
	public String toString( int depth ) {
		StringBuilder sb = new StringBuilder();
		if ( SubChunks != null ) {
			for ( Chunk sc : SubChunks ) {
				sb.append( sc.toString( depth + 1 ) );
			}
		}
		else if ( Attributes.PartOfSpeechExtended != PartOfSpeechType.Clitic ) {
			for ( int j = 0; j < depth; j++ )
				sb.append( '\t' );
			sb.append( this.Text );
			sb.append( System.getProperty( "line.separator" ) );
		}
		return sb.toString();
	}

	/**
	 * Return a List of token strings contained in this Chunk.
	 */
	public List<String> getTokenTextsList() {
		// Leaf texts come depth-first, clitic leaves included, each with its trailing space when
		// it has one.
		List<String> resultsList = new ArrayList<String>();
		if ( SubChunks != null ) {
			for ( Chunk sc : SubChunks ) {
				resultsList.addAll( sc.getTokenTextsList() );
			}
		}
		else {
			resultsList.add( this.Text );
		}
		return resultsList;
	}
}
