package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.TaggerException;
import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.feature.HebrewTagHandler.PartOfSpeechType;
import com.ibm.dltj.tagger.feature.HebrewTagHandler.TokenTypeEx;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.TenseType;
import com.ibm.dltj.tagger.impl.LemmaTableHe.LemmaInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

/**
 * A class that wraps around the Hebrew dictionary objects
 * At the time of creation it creates a hash containing the start probabilities
 */
public class MorphDictionaryHe {

	public TaggerDictionary dictionary;
	private final ArrayList<InflectionTableHe.InflectionsInfo> EMPTY_LIST = new ArrayList<InflectionTableHe.InflectionsInfo>();
	public final static short INDEFINITE = -1;
	public final static short DEFINITE = 1;
	public final static short UNKNOWN = 0;

	/**
	 * These are the frequencies/ratios assigned to tokens that are not in the dictionary.
	 * The values are factors: the closer to 0 the lower the probability/frequency.
	 */
	public static final double MINFACTOR = 0.000000001;
	public static final double MAXFACTOR = 0.80;	
	public static final int STANDARDORDER = 10;
	public static final double PROCLITICREDUCTION = 1.0 / 10;
	private static final Map<PartOfSpeechType, Boolean> stopWordsPOSMap = new HashMap<PartOfSpeechType, Boolean>();
	
	
	// The start frequencies are added at the beginning of every sequence
	private final Map<Integer, Double> startFrequencies;

	// tags found in the dictionary
	public static final String SIZE = "size";
	public static final String ROOT = "root";
	public static final String ROW = "row";	
	public static final String ID = "id";
	public static final String FREQUIENCY = "freq";
	public static final String PART_OF_SPEACH = "pos";
	

	static { // building the stopword POS list 
		stopWordsPOSMap.put(PartOfSpeechType.Pronoun, true);
		stopWordsPOSMap.put(PartOfSpeechType.Personal, true);		
		stopWordsPOSMap.put(PartOfSpeechType.Demonstrative, true);		
		stopWordsPOSMap.put(PartOfSpeechType.Reflexive, true);		
		stopWordsPOSMap.put(PartOfSpeechType.Impersonal, true);		
		stopWordsPOSMap.put(PartOfSpeechType.Interrogative, true);		
		stopWordsPOSMap.put(PartOfSpeechType.Auxiliary, true);		
		stopWordsPOSMap.put(PartOfSpeechType.Copula, true);		
		stopWordsPOSMap.put(PartOfSpeechType.Preposition, true);		
		stopWordsPOSMap.put(PartOfSpeechType.Conjunction, true);		
		stopWordsPOSMap.put(PartOfSpeechType.Coordinator, true);		
		stopWordsPOSMap.put(PartOfSpeechType.Subordinator, true);	
		stopWordsPOSMap.put(PartOfSpeechType.Conditional, true);	
		stopWordsPOSMap.put(PartOfSpeechType.Determiner, true);		
		stopWordsPOSMap.put(PartOfSpeechType.Article, true);		
	}
	
	public static final int RATIO = 100000000;

	
	// a token in the token list, linked to its previous and next tokens
	public static class TokenInfo {
		public final String tokenText;
        public final TokenTypeEx Type;
		public final int tokenOnset;
		public final boolean nextIsSpace;
		private AnalysisInfo analysis;
		public TokenInfo prevToken;
		public TokenInfo nextToken;
		
		// dynamic factor, starts from the analysis factor and is adjusted through modifyFactor
		private double factor = 1.0;  

		/**
		 * Links in both directions, overwriting the neighbours' existing nextToken and prevToken.
		 * The analysis stays null until setAnalysis is called.
		 */
		public TokenInfo(String text,  TokenTypeEx type, int onset, TokenInfo tokenPrev, TokenInfo tokenNext, boolean spaceAfter) {
			tokenText = text;
			Type = type;
			tokenOnset = onset;
			this.nextIsSpace = spaceAfter;
			prevToken = tokenPrev;
			if (tokenPrev != null) {
				tokenPrev.nextToken = this;
			}
			nextToken = tokenNext;
			if (tokenNext != null) {
				tokenNext.prevToken = this;
			}
		}
		// proclitics don't have ordinary dictionary entry
		public TokenInfo(Proclitic proclitic, int o, TokenInfo tokenPrev, boolean searchTokens) {
			tokenText = proclitic.analysisString;
			Type = TokenTypeEx.HebrewProc;
			tokenOnset = o;
			nextIsSpace = false;
			// A Proclitic is itself the analysis, so the token needs no dictionary lookup.
			setAnalysis(proclitic, searchTokens);
			prevToken = tokenPrev;
			tokenPrev.nextToken = this;
		}
		
		//this is a special copy constrictor - it is not deap for the nest/prev structure
		// if tokenPrev is null than we will place it as a stand-alone without placement in the chain
		public TokenInfo(TokenInfo token, TokenInfo tokenPrev) {
			tokenText = token.tokenText;
			Type = token.Type;
			tokenOnset = token.tokenOnset;
			nextIsSpace = token.nextIsSpace;
			// The factor is restarted from the analysis factor, not copied from the source token,
			// so modifyFactor changes and the proclitic 1/10 reduction are not carried into the
			// copy. A token without analysis keeps factor 1.0.
			AnalysisInfo analysis = token.getAnalysis(); // the analysis is being cloned
			if (analysis != null) {
				setAnalysis(new AnalysisInfo(analysis), false);   
			}
			prevToken = tokenPrev;
			if (prevToken != null) {
				prevToken.nextToken = this;
			}
			nextToken = null;			
		}

		 /**
		  * Requires an analysis to have been set; otherwise this throws NullPointerException.
		  */
		 public int getLemmaId(){
			 return analysis.lemmaId;
		 }

		 public int getPartOfSpeech(){
			 return analysis.partOfSpeech.getValue();
		 }

		 /**
		  * Exclusive end, e.g. onset 5 with a three-character text gives 8.
		  */
		 public int getEndPosition() {
			 return tokenOnset + tokenText.length();
		 }
		 
		 public AnalysisInfo getAnalysis() {
			 return analysis;
		 }
		 
		 public void setAnalysis(AnalysisInfo ai) {
			 setAnalysis(ai, false);
		 }
		 public void setAnalysis(AnalysisInfo ai, boolean searchTokens) {
			 analysis = ai;
			 if (searchTokens) {  //serach tokens will start with a 10th of the factor
				// Every call recomputes the factor from the analysis, discarding earlier
				// modifyFactor changes; a factor of 0.8 becomes 0.08 for search tokens.
				factor = analysis.factor * PROCLITICREDUCTION;
			 }
			 else
			 {
				 factor = analysis.factor; 
			 }
		 }
		 
		 public TokenInfo getPrevToken() {
			 return prevToken;
		 }

		 public TokenInfo getNextToken() {
			 return nextToken;
		 }
		 
		 public double getFactor() {
			 return factor;
		 }
		 
		 public boolean modifyFactor(double modifier) {
			 // The product is kept even when it leaves [0, 1.0]; the false result only reports
			 // that.
			 factor *= modifier;
			 if (factor > 1.0 || factor < 0) {
				 return false;
			 }
			 return true;
		 }
		 
		 /**
		  * The text without Hebrew points and with geresh and gershayim as ASCII quotes, the form
		  * that word lists are keyed by.
		  */
		 public String getNormText() {
			 return Normalizer.normalize(tokenText, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
					 .replace('\u05F3', '\'').replace('\u05F4', '"');
		 }

		 public int length() {
			 return tokenText.length();
		 }

		 @Override  
		 public String toString() {
			 return tokenText;
		 }
		 
		 /**
		 * This code will deep clone the factory list and correctly place it in the 
		 * token chain
		 * @param tokenList The token List to clone
		 * @return the cloned new token List
		 */
		public static LinkedList<TokenInfo> cloneTokenList (LinkedList<TokenInfo> tokenList) {
			LinkedList<TokenInfo> clonedTokenList = new LinkedList<TokenInfo>();
			ListIterator<TokenInfo> listIterator = tokenList.listIterator();
			// The first clone is linked to the original predecessor, whose nextToken is redirected
			// to the clone. An empty list throws NoSuchElementException here.
			TokenInfo prevToken = tokenList.getFirst().prevToken;
			while (listIterator.hasNext()) {
				TokenInfo current = listIterator.next();
				clonedTokenList.add(new TokenInfo(current, prevToken));
				prevToken = clonedTokenList.getLast();
			}
			// Only the forward link is set; the original successor's prevToken still points to the
			// original last token.
			clonedTokenList.getLast().nextToken = tokenList.getLast().nextToken;
			return clonedTokenList;
		}

	}
	
	/**
	 * A word that plays a part in phrases (a title, a place word, a company word), registered with
	 * the tagger through HebrewTagHandler.initAdditionalData. Its factor order gives the factor of
	 * its analysis as 10^(order - STANDARDORDER), at most MAXFACTOR.
	 */
	public static class WordComponent {
		public enum PhraseSlot {
			Ante, Post, First, Middle, Last, Body;

			/** The slot whose ordinal is the code. */
			public static PhraseSlot getEntitySlot(short code) {
				return values()[code];
			}
		}

		public final int FactorOrder;
		public final String Text;
		public final PartOfSpeechType PartOfSpeech;
		public final PhraseSlot Slot;

		public WordComponent(int factorOrder, String text, PartOfSpeechType partOfSpeech, PhraseSlot slot) {
			FactorOrder = factorOrder;
			Text = text;
			PartOfSpeech = partOfSpeech;
			Slot = slot;
		}

		public double getFactor() {
			return Math.min(MAXFACTOR, Math.pow(10, FactorOrder - STANDARDORDER));
		}

		@Override
		public String toString() {
			return Text + "\t" + PartOfSpeech + "\t" + Slot;
		}
	}

	public static class TokenInfoMultiLemmas { // a token with several lemmas
		public final String text;
		public final int onset;
		public final int length;
		private final ArrayList<String> lemmas;
		
		public TokenInfoMultiLemmas(String tokenText, int o) {
			text = tokenText;
			onset = o;
			length = tokenText.length();
			lemmas = new ArrayList<String>();
		}
			
		public void addLemma(String l) {
			lemmas.add(l);
		}

		public ArrayList<String> getAnalyses() {
			return lemmas;
		}
	};
	
	public static class AnalysisInfo { // the analysis of a single token
		public final String analysisString;
		public final int lemmaId;
		public final String lemmaString;
		public final String lemmaStringVoc;
		public final HebrewTagHandler.PartOfSpeechType partOfSpeech;
		public final HebrewTagHandler.PartOfSpeechType partOfSpeechExtended;
	
		public final short attr;
		public final short attrClitic; 
		public final short definiteness;
		public final int exPos;
		public final boolean isStopword;	
		private final double factor;
		private boolean construct; 
		
		public static final int exPosDefault = getExtPos(InflectionsInfo.TenseType.Unspecified,InflectionsInfo.VoiceType.Unspecified,InflectionsInfo.PersonType.Unspecified,InflectionsInfo.NumberType.Unspecified,InflectionsInfo.GenderType.Unspecified);		
		
		// this is being used to create objects that represent tokens as prexifies (proclitics) and they have a differnet distiction
		public AnalysisInfo(String analysisString, String lemmaString, String lemmaStringVoc, HebrewTagHandler.PartOfSpeechType partOfSpeech, short attr, short attrClitic, short definiteness,double factor, int exPos) {
			this.analysisString = analysisString;
			lemmaId = 0;
			this.lemmaString = lemmaString;
			this.lemmaStringVoc =  lemmaStringVoc;
			this.partOfSpeech = partOfSpeech;
			this.partOfSpeechExtended = partOfSpeech; // using same POS again
			this.attr = attr;
			this.attrClitic = attrClitic;
			this.definiteness = definiteness;
			this.exPos = exPos;
			this.factor = factor;
			this.isStopword = isStopwordAssessment(this.partOfSpeech);
			// Only attrClitic 2 marks a construct at creation; attrClitic 3 is resolved later
			// against the next token.
			if (attrClitic == 2) {
				construct = true;
			}
			else {
				construct = false;
			}
		}
		
		public AnalysisInfo(String entry, InflectionsInfo inflection, LemmaInfo lemmaInfo) {
			this.analysisString = entry;
			this.lemmaId = inflection.getId();
			this.lemmaString = lemmaInfo.getLemmaName();
			this.lemmaStringVoc = lemmaInfo.getVocalizedName();
			this.partOfSpeech = HebrewTagHandler.PartOfSpeechType.getPartOfSpeechType(lemmaInfo.getPartOfSpeach());
			this.attr = inflection.getAttr();
			this.attrClitic = inflection.getAttrClitic();
			this.definiteness = 0;
			this.exPos = inflection.getExtPos();
			// Must stay after the exPos assignment, because getPartOfSpeechType reads exPos to
			// refine verbs.
			this.partOfSpeechExtended = getPartOfSpeechType();
			// Inflection frequency plus a tenth of the lemma frequency, e.g. 3 + 20/10.0 = 5.0;
			// the 10.0 keeps the division in floating point.
			this.factor = inflection.getFrequency() + lemmaInfo.getFrequency()/10.0;
			this.isStopword = isStopwordAssessment(this.partOfSpeech);
			if (attrClitic == 2) {
				construct = true;
			}
			else {
				construct = false;
			}
		}
		
		// The Constructor designed to create output objects for non-Hebrew token analysis
		public AnalysisInfo(TokenInfo token) {
			this.analysisString = token.tokenText;
			this.lemmaId = 0;
			this.lemmaString = token.tokenText;
			this.lemmaStringVoc = "";
			
			// clitic attributes start at 0, the factor at MAXFACTOR
			this.attrClitic = 0;
			this.attr = 0;
			this.exPos = AnalysisInfo.exPosDefault;
			// Tokens analysed here get MAXFACTOR whatever their type.
			this.factor = MAXFACTOR;
			this.construct = false;

			// The stopword flag is set per token type here rather than through the stopword POS
			// map.
			switch (token.Type) {
				case PeriodAbbreviation:
					this.partOfSpeech = HebrewTagHandler.PartOfSpeechType.ProperName;
					this.definiteness = DEFINITE;
					this.isStopword = false;
				break;
				case HebrewProc:
				case Hebrew:
				case DoubleQuoteInitials:
				case PeriodInitials:
				case SingleQuoteAbbreviation:
					this.partOfSpeech = HebrewTagHandler.PartOfSpeechType.Unknown;
					this.definiteness = INDEFINITE;
					this.isStopword = false;
				break;
				case Latin:
					this.partOfSpeech = HebrewTagHandler.PartOfSpeechType.Foreign;
					this.definiteness = UNKNOWN;
					this.isStopword = false;
				break;
				case Punctuation:
					this.partOfSpeech = HebrewTagHandler.PartOfSpeechType.Punctuation;
					this.definiteness = INDEFINITE;
					this.isStopword = true;
				break;
				case Number:
					this.partOfSpeech = HebrewTagHandler.PartOfSpeechType.Literal;
					this.definiteness = INDEFINITE;
					this.isStopword = false;
				break;
				case WordSymbol:
					this.partOfSpeech = HebrewTagHandler.PartOfSpeechType.Symbol;
					this.definiteness = INDEFINITE;
					this.isStopword = false;
				break;
				case Start:
				case WhiteSpace:
					this.partOfSpeech = HebrewTagHandler.PartOfSpeechType.Unknown;
					this.definiteness = INDEFINITE;
					this.isStopword = true;
				break;
				default:
					this.partOfSpeech = HebrewTagHandler.PartOfSpeechType.Unknown;
					this.definiteness = INDEFINITE;
					this.isStopword = false;
				break;
			}
			this.partOfSpeechExtended = this.partOfSpeech;
		}
		
		/**
		 * Copy constructor for analysis info. All fields are final except construct,
		 * which is copied as well.
		 */
		public AnalysisInfo(AnalysisInfo analysis) {
			this.analysisString = analysis.analysisString;
			this.lemmaId = analysis.lemmaId;
			this.lemmaString = analysis.lemmaString;
			this.lemmaStringVoc = analysis.lemmaStringVoc;
			this.partOfSpeech = analysis.partOfSpeech;
			this.partOfSpeechExtended = analysis.partOfSpeechExtended;
			this.attr = analysis.attr;
			this.attrClitic = analysis.attrClitic;
			this.definiteness = analysis.definiteness;
			this.exPos = analysis.exPos;
			this.factor = analysis.factor;
			this.isStopword = analysis.isStopword;
			// Copying construct keeps any value set earlier by updateConstruct.
			this.construct = analysis.isConstruct();
		}
		
		public PartOfSpeechType getPartOfSpeechType() {
			// Only verbs and auxiliaries are refined by tense; every other POS is returned
			// unchanged.
			if (this.partOfSpeech == PartOfSpeechType.Verb || this.partOfSpeech == PartOfSpeechType.Auxiliary) {
				TenseType tense = InflectionsInfo.getTenseFromExtPos(this.exPos);
				switch (tense) {
					case Unspecified:
					case Future:
					case Imperative:
						return this.partOfSpeech;
					case Infinitive:
						return PartOfSpeechType.Infinitive;
					case InfinitiveAbsolute:
						return PartOfSpeechType.InfinitiveAbsolute;
					case Participle:
						return PartOfSpeechType.Participle;
					case InfinitiveConstruct:
						return PartOfSpeechType.InfinitiveConstruct;
					default:
						return this.partOfSpeech;
				}
			} 
			else {
				return this.partOfSpeech;
			}
		}
		 
		public boolean isNominal() {
			if (this.partOfSpeech == PartOfSpeechType.Noun || this.partOfSpeech == PartOfSpeechType.Prefix || this.partOfSpeech == PartOfSpeechType.ProperName || this.partOfSpeech == PartOfSpeechType.Title || this.partOfSpeech == PartOfSpeechType.Participle ) {
				return true;
			} 
			else if (this.partOfSpeech == PartOfSpeechType.WordNumber && this.attr == 2) {
				return true;
			} 
			else {
				return false;
			}
		}
		
		public boolean isAdjectival() {
			if (this.partOfSpeech == PartOfSpeechType.Adjective || this.partOfSpeech == PartOfSpeechType.Ordinal) {
				return true;
			} 
			else {
				return false;
				 
			}
		}
		
		public boolean isNounPhrasal() {
			if (this.isNominal() || this.isAdjectival() || this.partOfSpeech == PartOfSpeechType.Article || this.partOfSpeech == PartOfSpeechType.Preposition) {
				return true;
			}
			else if ("ו".equals(this.lemmaString) || "ש".equals(this.lemmaString)) {
				return true;
			}
			else if("-".equals(this.analysisString)) {
				return true;
			}
			else {
				return false;
			}
			 
		}
		
		/**
		 * Is this a construct noun
		 * @return true if noun is construct; otherwise, false
		 */
		public boolean isConstruct() {
			return construct;
		}
		
		/**
		 * Determine whether the current token analysis is the construct noun in a construct noun chain ("construct state")
		 * @param nextToken The next token in the sequence.
		 */
		public void updateConstruct(TokenInfo nextToken) {
			// Construct is only ever switched on here, never back off, and the next token must
			// already have an analysis.
			if (this.attrClitic ==  3) { //nominal translation: construct state
				if (nextToken != null) { // the else would be end of sentence
					AnalysisInfo analysisNext = nextToken.getAnalysis();
					if (analysisNext.isNominal() || analysisNext.partOfSpeech == PartOfSpeechType.Article) {
						this.construct = true;
					}	
				}
			}
		}

		@Override
		public String toString() {
			return this.analysisString + " - " + this.lemmaString;
		}
		
		private boolean isStopwordAssessment(PartOfSpeechType POS) {
			// Only key presence counts; the stored Boolean is never read.
			if (stopWordsPOSMap.containsKey(POS)) {
				return true;
			}
			else {
				return false;
			}		
		}
		
		public static int getExtPos(InflectionsInfo.TenseType tense, InflectionsInfo.VoiceType voice, InflectionsInfo.PersonType person, InflectionsInfo.NumberType number, InflectionsInfo.GenderType gender) {
			// Packs five 3-bit fields as tense<<12 | voice<<9 | person<<6 | number<<3 | gender, as
			// InflectionsInfo.getExtPos does and its decoders read. Ordinals 1,0,2,1,3 give
			// 4096+0+128+8+3 = 4235.
			byte SHIFT = 3;
			int ret = (byte) tense.ordinal();
			ret <<= SHIFT;
			ret += (byte) voice.ordinal();
			ret <<= SHIFT;
			ret += (byte) person.ordinal();
			ret <<= SHIFT;
			ret += (byte) number.ordinal();
			ret <<= SHIFT;
			ret += (byte) gender.ordinal();
			return ret;
		}
	}
	
	public static class Proclitic extends AnalysisInfo { // a special version of AnalysisInfo with two more features - order and halt
		public final int Order;
		public final boolean Halt; // in some circumstances this is true
		
		public Proclitic (String text, int ord, double factor, short definiteness, PartOfSpeechType PartOfSpeech) {
			// Proclitics use their text as lemma, no vocalized form, zero attributes and the
			// default exPos.
			super(text, text,"",PartOfSpeech, (short)0, (short)0, definiteness, factor, AnalysisInfo.exPosDefault);
			Order = ord;
			// Halt is false unless given by the other constructor.
			Halt = false; // we are not halting at this point
		}
		
		public Proclitic (String text, int ord, double factor, short definiteness, PartOfSpeechType PartOfSpeech, boolean halt) {
			super(text, text,"",PartOfSpeech, (short)0, (short)0, definiteness, factor, AnalysisInfo.exPosDefault);
			Order = ord;
			Halt = halt;
		}
	}

	public MorphDictionaryHe() throws TaggerException, MalformedURLException, IOException {
		// The dictionary has to be open before the loop below, since getPosProbabilities reads its
		// resources.
		open(); // opening the dictionary
		startFrequencies = new HashMap<Integer, Double>();
		for(PartOfSpeechType pos1 : PartOfSpeechType.values()) {
			double sequenceProbability = 0;
			for(PartOfSpeechType pos2 : PartOfSpeechType.values()) {
				// Previous POS -1 marks the sequence start; each start frequency is the sum over
				// every following POS, with NaN entries skipped. A missing table gives 0 for every
				// POS.
				double probability =  getPosProbabilities(-1, pos1.getValue(), pos2.getValue());
				if(!Double.isNaN(probability)) {
					sequenceProbability += probability;
				}
			}
			startFrequencies.put(pos1.getValue(), sequenceProbability);
		}
	}

	/**
	 * Load the external taggerDictionary
	 * @throws IOException
	 */
	private void open() throws IOException {
		dictionary = new TaggerDictionary();
		dictionary.open();
	}
	
	public LemmaTableHe.LemmaInfo getLemma(int lemmaId) {
		LemmaTableHe table = (LemmaTableHe) dictionary.getResource("lemmas.xml");
		// Null when the lemma table is not loaded.
		return table != null ? table.getLemma(lemmaId) : null;
	}

	public ArrayList<InflectionTableHe.InflectionsInfo> getLexicalizedInflections(String ruleKey) {
		InflectionTableHe table = (InflectionTableHe) dictionary.getResource("inflections.xml");
		// The same list instance is returned on every missing-table call, so callers must not add
		// to it.
		return table != null ? table.getLexicalizedInflections(ruleKey) : EMPTY_LIST;
	}

	public double getPosProbabilities(int partOfSpeachPrevious, int partOfSpeachCurrent, int partOfSpeachNext) {
		PosProbabilityTableHe table = (PosProbabilityTableHe) dictionary.getResource("posprobabilities.xml");
		// A missing table yields 0 rather than NaN.
		return table != null ? table.getPosProbabilities(partOfSpeachPrevious, partOfSpeachCurrent, partOfSpeachNext) : 0;
	}
	
	public double getStartPosProbability(int partOfSpeach) {
		// Only a POS value outside PartOfSpeechType falls back to MINFACTOR, since the constructor
		// stores every enum value.
		double sequenceProbability=MINFACTOR;
		if(startFrequencies.containsKey(partOfSpeach)) {
			sequenceProbability = startFrequencies.get(partOfSpeach);
		}
		return sequenceProbability;
	}
}
