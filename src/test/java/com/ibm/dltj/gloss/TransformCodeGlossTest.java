/*
 * Checks that the lemma codes produced by the code generators, applied to the surface form, give
 * back the lemma, including for Chinese, Arabic with diacritics and the sharp-s lowercasing rule.
 */
package com.ibm.dltj.gloss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.StringCharacterIterator;

import org.junit.jupiter.api.Test;

/** The lemma codes the builder stores turn the surface form back into the lemma. */
class TransformCodeGlossTest {

    @Test
    void zhLemmaCodeGivesTheLemmaOfTheSurfaceForm() {
        // getCode derives the code from the surface form and the lemma; getLemma then applies it
        // to characters 0 to 3 of the surface form, the whole three-character word.
        String code = ZhLemmaGloss.getCode("朋友们", "朋友");
        assertEquals("朋友", new ZhLemmaGloss(code).getLemma(new StringCharacterIterator("朋友们"), 0, 3));
    }

    @Test
    void arabicCodeIsAppliedToTheWordWithoutDiacritics() {
        String code = LemmaTransformCodeGloss.getCodes("كتب", "كاتب").iterator().next().getCode();
        // The code is computed from forms without diacritics, yet applied to a five-character form
        // with two diacritic marks, so the expected lemma requires the marks to be skipped while
        // it is applied.
        assertEquals("كاتب", new ArabicTransformCodeGloss(code).getLemma(new StringCharacterIterator("كَتَب"), 0, 5));
    }

    @Test
    void transformCodeNeedsOneSourceCharPerCopyOrDelete() {
        // The expected minimum source length for this code is 2.
        assertEquals(2, new LemmaTransformCodeGloss("~u!").getMinSourceLength());
    }

    @Test
    void lowerCaseWithSharpSLowersTheLetterAfterALoneS() {
        StringBuilder sb = new StringBuilder();
        // The seven-character input comes out as six characters: with this flag the SS pair
        // becomes ß, and every other letter is lowercased.
        BasicCutPasteGloss.applyToLower(new StringCharacterIterator("STRASSE"), 7, sb, BasicCutPasteGloss.DLT_FUZZY_CASE_SS_IS_ONE_CHAR);
        assertEquals("stra\u00dfe", sb.toString());
    }
}
