package com.ibm.dltj.gloss;

/** Grammar feature bit offsets for French grammar glosses.
 */
public class FrGrammarFeatureExtractor extends GrammarFeatureExtractor {
    static String copyright() {
        return
            "\n\n(C) Copyright Example Lexicon Group 2003, 2008.\n\n";
    }
    
    public FrGrammarFeatureExtractor() {
	// These assign the static offsets shared by every GrammarFeatureExtractor, so all extractors
	// see them. Offsets not set here stay -1 and test false.
	OFF_INFINITIVE = 31; // verb's infinitive form
	OFF_SINGULAR = 13; // the singular form
	OFF_PLURAL = 12; // the plural form
	OFF_FIRST_P = 16; // the verb's first person
	OFF_SECOND_P = 15; // the verb's second person
	OFF_THIRD_P = 14; // the verb's third person
	OFF_FEMININE = 10; // the feminine form
	OFF_MASCULINE = 11; // the masculine form
	
	OFF_PRESENT_PARTICIPLE = 22; // the verb's present participle
	OFF_PAST_PARTICIPLE = 21; // the verb's past participle
	
	OFF_PROPER_NOUN = 19; // the noun's proper form
    }
}
