/*
 * Maps integer morphological codes to enum constants that each carry a KPOS part-of-speech tag and
 * a rule for building a lemma from a stem. createFromIntegerCode turns a code into its constant,
 * and falls back to _0 with an INFO log when no constant has that code. Lemma building runs
 * through getLemma(StringBuilder): the public overloads copy a stem from a CharacterIterator range
 * or a String into a fresh buffer, constant bodies append Hangul jamo, a syllable and/or
 * ENDING_NORMAL_DA, and the base method returns the buffer's NFKC normalization. That
 * normalization is what fuses an appended jamo with the stem's last character into one precomposed
 * syllable.
 */
package com.ibm.dltj.um;

import com.ibm.dltj.Messages;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.icu.text.Normalizer;

import java.text.CharacterIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Korean morpheme codes with their parts of speech and lemma construction.
 *
 */
public enum KMorph {
    /**
     * Fallback returned by createFromIntegerCode for any code no constant carries; it shares
     * KPOS.UNK with _999 and the 3000 and 9000 ranges, so the UNK tag alone does not tell a lookup
     * miss from a real code.
     */
    _0 (0, KPOS.UNK),
    _11(11,KPOS.NNG),
    _12(12,KPOS.NNG),
    _13(13,KPOS.NNG),
    _14(14,KPOS.NNG),
    _15(15,KPOS.NNG),
    _19(19,KPOS.NNG),
    _41(41,KPOS.NNM),
    _42(42,KPOS.NNM),
    _43(43,KPOS.NNM),
    _44(44,KPOS.NNM),
    _45(45,KPOS.NNM),
    _54(54,KPOS.NNG),
    _55(55,KPOS.NNG),
    _56(56,KPOS.NNG),
    _57(57,KPOS.NNG),
    _61(61,KPOS.NP),
    _62(62,KPOS.NP),
    _63(63,KPOS.NP),
    _64(64,KPOS.NP),
    _65(65,KPOS.NP),
    /**
     * Only constant tagged KPOS.NP_JKS; like the other noun codes it keeps the default lemma, the
     * NFKC form of the stem with nothing appended.
     */
    _66(66,KPOS.NP_JKS),
    _71(71,KPOS.NNB),
    _72(72,KPOS.NNB),
    _73(73,KPOS.NNB),
    _74(74,KPOS.NNB),
    _75(75,KPOS.NNB),
    /**
     * Codes 76 to 79 append the precomposed syllable U+D558 and then the ending, so a stem "X"
     * yields "X하다"; both added characters are already full syllables and pass through NFKC
     * unchanged.
     */
    _76(76,KPOS.VVX) {
            @Override String getLemma(StringBuilder sb) {
                sb.append('\ud558'); //'하'
                sb.append(ENDING_NORMAL_DA);
                return super.getLemma(sb);
            }},
    _77(77,KPOS.VVX) {
            @Override String getLemma(StringBuilder sb) {
                sb.append('\ud558'); //'하'
                sb.append(ENDING_NORMAL_DA);
                return super.getLemma(sb);
            }},
    /**
     * Same lemma rule as 76 and 77, but tagged KPOS.VAX instead of KPOS.VVX; the tag is the only
     * difference between the two pairs.
     */
    _78(78,KPOS.VAX) {
            @Override String getLemma(StringBuilder sb) {
                sb.append('\ud558'); //'하'
                sb.append(ENDING_NORMAL_DA);
                return super.getLemma(sb);
            }},
    _79(79,KPOS.VAX) {
            @Override String getLemma(StringBuilder sb) {
                sb.append('\ud558'); //'하'
                sb.append(ENDING_NORMAL_DA);
                return super.getLemma(sb);
            }},
    _81(81,KPOS.NR),
    _82(82,KPOS.NR),
    _83(83,KPOS.NR),
    _84(84,KPOS.NR),
    _85(85,KPOS.NR),
    _103(103,KPOS.NR),
    /**
     * Numeral constant, found by createFromIntegerCode from its own code 110.
     */
    _110(110,KPOS.SN),
    /**
     * Plain codes of this kind append only the ending, so a stem "X" gives "X다"; NFKC leaves a
     * stem made of precomposed syllables as it is.
     */
    _201(201,KPOS.VV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _202(202,KPOS.VV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _203(203,KPOS.VV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _204(204,KPOS.VV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Appends a compatibility vowel jamo before the ending. NFKC maps it to its conjoining form,
     * which composes with a stem ending in a leading consonant: U+3131 then U+3157 becomes U+1100
     * and U+1169, and composes to U+AC00 + 8 × 28 = U+ACE0. After a complete syllable the vowel
     * stays a separate jamo.
     */
    _205(205,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u3157');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _206(206,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u315a');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _207(207,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u315C');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _208(208,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _209(209,KPOS.VV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _210(210,KPOS.VV)   { @Override String getLemma(StringBuilder sb) { sb.append('\u3157');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _211(211,KPOS.VV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _212(212,KPOS.VV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _213(213,KPOS.VV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Codes 214 and 215 share the vowel U+3161, composed with the stem's end by NFKC as described
     * for 205.
     */
    _214(214,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u3161');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _215(215,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u3161');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Appends the precomposed syllable U+B974 ahead of the ending; as a full syllable it passes
     * through NFKC unchanged, so the lemma is the stem, that syllable and the ending. Code 217
     * shares this rule.
     */
    _216(216,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\ub974');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _217(217,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\ub974');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _218(218,KPOS.VV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _219(219,KPOS.VV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA);sb.append('\u315C'); return super.getLemma(sb); }},
    /**
     * Codes 220 and 221 append the single vowels U+314F and U+3153, composed as for 205.
     */
    _220(220,KPOS.VV){@Override String getLemma(StringBuilder sb) { sb.append('\u314f');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _221(221,KPOS.VV){@Override String getLemma(StringBuilder sb) { sb.append('\u3153');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Appends the trailing consonant U+11B8, which NFKC composes into a preceding syllable that
     * has no final consonant: stem "가" (U+AC00) plus U+11B8 gives U+AC00 + (0x11B8 - 0x11A7) =
     * U+AC11, so the lemma is two syllables. After a syllable that already has a final consonant
     * it stays separate.
     */
    _222(222,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _223(223,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _224(224,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Same trailing-consonant rule as 222 to 224, with U+11AE; 225 and 226 differ only in their
     * code.
     */
    _225(225,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11ae');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _226(226,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11ae');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Trailing consonant U+11BA, composed by NFKC into a preceding open syllable exactly as U+11B8
     * is for 222.
     */
    _227(227,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11ba');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _228(228,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11ba');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Trailing consonant U+11AF, composed the same way; codes 230, 260, 261 and their 400-range
     * counterparts repeat this rule.
     */
    _229(229,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11af');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _230(230,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11af');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * KPOS.VVJ codes 231 and 232 append only the ending; 233 adds U+3163 first, like 208.
     */
    _231(231,KPOS.VVJ)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _232(232,KPOS.VVJ)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _233(233,KPOS.VVJ) { @Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Only KPOS.VCP constant; its lemma is the stem, the vowel U+3163 and the ending, with the
     * vowel merged into the stem's end only when that end is a leading consonant.
     */
    _234(234,KPOS.VCP) { @Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Only KPOS.VCN constant; it appends just the ending.
     */
    _235(235,KPOS.VCN)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _236(236,KPOS.VA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _237(237,KPOS.VA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _238(238,KPOS.VA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _239(239,KPOS.VA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Codes 236 to 261 apply the same set of appended jamo, syllables and ending as the verb codes
     * above, under KPOS.VA.
     */
    _240(240,KPOS.VA){@Override String getLemma(StringBuilder sb) { sb.append('\u315a');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _241(241,KPOS.VA){@Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _242(242,KPOS.VA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _243(243,KPOS.VA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _244(244,KPOS.VA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _245(245,KPOS.VA){@Override String getLemma(StringBuilder sb) { sb.append('\u3161');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _246(246,KPOS.VA){@Override String getLemma(StringBuilder sb) { sb.append('\u3161');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _247(247,KPOS.VA){@Override String getLemma(StringBuilder sb) { sb.append('\ub974');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _248(248,KPOS.VA){@Override String getLemma(StringBuilder sb) { sb.append('\ub974');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _249(249,KPOS.VA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _250(250,KPOS.VA)   { @Override String getLemma(StringBuilder sb) { sb.append('\u314f');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _251(251,KPOS.VA){@Override String getLemma(StringBuilder sb) { sb.append('\u3153');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _252(252,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _253(253,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _254(254,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _255(255,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11ba');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Appends a vowel and the trailing consonant U+11C2 together; after a stem ending in a leading
     * consonant NFKC composes all three, e.g. U+3131, U+314F, U+11C2 becomes U+AC00 + (0x11C2 -
     * 0x11A7) = U+AC1B. Codes 257 to 259 differ only in the vowel.
     */
    _256(256,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append("\u314f\u11c2");sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _257(257,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append("\u3151\u11c2"); sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _258(258,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append("\u3153\u11c2"); sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _259(259,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append("\u3155\u11c2"); sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _260(260,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11af');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _261(261,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11af');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * No override for 273 or 275, so their lemma is the NFKC form of the stem with no ending
     * added.
     */
    _273(273,KPOS.VV)  ,
    _275(275,KPOS.VV)   ,
    /**
     * Codes 276 to 279 repeat the rule of 76 to 79: syllable U+D558, then the ending; 276 and 277
     * are tagged VV, 278 and 279 VA.
     */
    _276(276,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\ud558'); sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }}, // 'hA'
    _277(277,KPOS.VV) { @Override String getLemma(StringBuilder sb) { sb.append('\ud558'); sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }}, // 'hA'
    _278(278,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append('\ud558'); sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }}, // 'hA'
    _279(279,KPOS.VA) { @Override String getLemma(StringBuilder sb) { sb.append('\ud558'); sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }}, // 'hA'
    /**
     * Codes 291 to 297 each append one jamo before the ending: a vowel, or for 296 the trailing
     * U+11B8; NFKC composes it with the stem's end as described for 205 and 222.
     */
    _291(291,KPOS.VVX) { @Override String getLemma(StringBuilder sb) { sb.append('\u314f');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _292(292,KPOS.VVX) { @Override String getLemma(StringBuilder sb) { sb.append('\u315a');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _293(293,KPOS.VVX) { @Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _294(294,KPOS.VVX) { @Override String getLemma(StringBuilder sb) { sb.append('\u3150');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _295(295,KPOS.VAX) { @Override String getLemma(StringBuilder sb) { sb.append('\u314f');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _296(296,KPOS.VAX) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _297(297,KPOS.VAX) { @Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    /**
     * Codes 301 to 365 come in blocks of five per tag, the tens digit matching the tag's digit
     * from NNP0 to NNP6; none overrides getLemma, so each lemma is the stem after NFKC.
     */
    _301(301,KPOS.NNP0),
    _302(302,KPOS.NNP0),
    _303(303,KPOS.NNP0),
    _304(304,KPOS.NNP0),
    _305(305,KPOS.NNP0),
    _311(311,KPOS.NNP1),
    _312(312,KPOS.NNP1),
    _313(313,KPOS.NNP1),
    _314(314,KPOS.NNP1),
    _315(315,KPOS.NNP1),
    _321(321,KPOS.NNP2),
    _322(322,KPOS.NNP2),
    _323(323,KPOS.NNP2),
    _324(324,KPOS.NNP2),
    _325(325,KPOS.NNP2),
    _331(331,KPOS.NNP3),
    _332(332,KPOS.NNP3),
    _333(333,KPOS.NNP3),
    _334(334,KPOS.NNP3),
    _335(335,KPOS.NNP3),
    _341(341,KPOS.NNP4),
    _342(342,KPOS.NNP4),
    _343(343,KPOS.NNP4),
    _344(344,KPOS.NNP4),
    _345(345,KPOS.NNP4),
    _351(351,KPOS.NNP5),
    _352(352,KPOS.NNP5),
    _353(353,KPOS.NNP5),
    _354(354,KPOS.NNP5),
    _355(355,KPOS.NNP5),
    _361(361,KPOS.NNP6),
    _362(362,KPOS.NNP6),
    _363(363,KPOS.NNP6),
    _364(364,KPOS.NNP6),
    _365(365,KPOS.NNP6),
    /**
     * Codes 401 to 461 repeat the lemma rules of 201 to 261 code for code, offset by 200, under
     * KPOS.VXV (401–430), VXJ (431–433) and VXA (436–461); 409 is the one that does not.
     */
    _401(401,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _402(402,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _403(403,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _404(404,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _405(405,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append('\u3157');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _406(406,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append('\u315a');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _407(407,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append('\u315C');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _408(408,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},

    /**
     * No getLemma override, so unlike its neighbours this code adds no ending and returns only the
     * normalized stem.
     */
    _409(409,KPOS.VXV)   ,
    _410(410,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append('\u3157');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _411(411,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _412(412,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _413(413,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _414(414,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\u3161');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _415(415,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\u3161');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _416(416,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\ub974');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _417(417,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\ub974');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _418(418,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _419(419,KPOS.VXV)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA);sb.append('\u315C'); return super.getLemma(sb); }},
    _420(420,KPOS.VXV){@Override String getLemma(StringBuilder sb) { sb.append('\u314f');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _421(421,KPOS.VXV){@Override String getLemma(StringBuilder sb) { sb.append('\u3153');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _422(422,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _423(423,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _424(424,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _425(425,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11ae');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _426(426,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11ae');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _427(427,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11ba');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _428(428,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11ba');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _429(429,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11af');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _430(430,KPOS.VXV) { @Override String getLemma(StringBuilder sb) { sb.append('\u11af');sb.append(ENDING_NORMAL_DA);return super.getLemma(sb); }},
    _431(431,KPOS.VXJ)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _432(432,KPOS.VXJ)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _433(433,KPOS.VXJ) { @Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _436(436,KPOS.VXA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _437(437,KPOS.VXA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _438(438,KPOS.VXA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _439(439,KPOS.VXA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _440(440,KPOS.VXA){@Override String getLemma(StringBuilder sb) { sb.append('\u315a');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _441(441,KPOS.VXA){@Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _442(442,KPOS.VXA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _443(443,KPOS.VXA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _444(444,KPOS.VXA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _445(445,KPOS.VXA){@Override String getLemma(StringBuilder sb) { sb.append('\u3161');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _446(446,KPOS.VXA){@Override String getLemma(StringBuilder sb) { sb.append('\u3161');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _447(447,KPOS.VXA){@Override String getLemma(StringBuilder sb) { sb.append('\ub974');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _448(448,KPOS.VXA){@Override String getLemma(StringBuilder sb) { sb.append('\ub974');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _449(449,KPOS.VXA)   { @Override String getLemma(StringBuilder sb) { sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _450(450,KPOS.VXA)   { @Override String getLemma(StringBuilder sb) { sb.append('\u314f');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _451(451,KPOS.VXA){@Override String getLemma(StringBuilder sb) { sb.append('\u3153');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _452(452,KPOS.VXA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _453(453,KPOS.VXA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _454(454,KPOS.VXA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _455(455,KPOS.VXA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11ba');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _456(456,KPOS.VXA) { @Override String getLemma(StringBuilder sb) { sb.append("\u314f\u11c2"); sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _457(457,KPOS.VXA) { @Override String getLemma(StringBuilder sb) { sb.append("\u3151\u11c2"); sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _458(458,KPOS.VXA) { @Override String getLemma(StringBuilder sb) { sb.append("\u3153\u11c2"); sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _459(459,KPOS.VXA) { @Override String getLemma(StringBuilder sb) { sb.append("\u3155\u11c2"); sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _460(460,KPOS.VXA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11af');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _461(461,KPOS.VXA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11af');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Codes 530 to 624 keep the default lemma: the stem after NFKC, nothing appended.
     */
    _530(530,KPOS.MM),
    _532(532,KPOS.MMN),
    _551(551,KPOS.MAG),
    _552(552,KPOS.MAG),
    _553(553,KPOS.MAG),
    _554(554,KPOS.MAG),
    _555(555,KPOS.MAG),
    _561(561,KPOS.MAJ),
    _562(562,KPOS.MAJ),
    _563(563,KPOS.MAJ),
    _564(564,KPOS.MAJ),
    _565(565,KPOS.MAJ),
    _580(580,KPOS.IC),
    _610(610,KPOS.XPN),
    _621(621,KPOS.XSN),
    _622(622,KPOS.XSN),
    _623(623,KPOS.XSN),
    _624(624,KPOS.XSN),
    /**
     * Codes 641 to 665 append one jamo and the ending; after a stem ending in a leading consonant,
     * NFKC turns e.g. U+3131 plus U+314F into U+AC00, one syllable.
     */
    _641(641,KPOS.XSV){@Override String getLemma(StringBuilder sb) { sb.append('\u314f');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _642(642,KPOS.XSV){@Override String getLemma(StringBuilder sb) { sb.append('\u315a');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _643(643,KPOS.XSV){@Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _644(644,KPOS.XSV){@Override String getLemma(StringBuilder sb) { sb.append('\u314f');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _645(645,KPOS.XSV){@Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _646(646,KPOS.XSV){@Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _647(647,KPOS.XSV){@Override String getLemma(StringBuilder sb) { sb.append('\u3150');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _661(661,KPOS.XSA){@Override String getLemma(StringBuilder sb) { sb.append('\u314f');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _662(662,KPOS.XSA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _663(663,KPOS.XSA){@Override String getLemma(StringBuilder sb) { sb.append('\u3163');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _664(664,KPOS.XSA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    _665(665,KPOS.XSA) { @Override String getLemma(StringBuilder sb) { sb.append('\u11b8');sb.append(ENDING_NORMAL_DA); return super.getLemma(sb); }},
    /**
     * Codes 701 to 860 keep the default lemma, except 801.
     */
    _701(701,KPOS.JKS),
    _702(702,KPOS.JKC),
    _703(703,KPOS.JKG),
    _704(704,KPOS.JKO),
    _705(705,KPOS.JKB),
    _706(706,KPOS.JKV),
    _707(707,KPOS.JKQ),
    _710(710,KPOS.JX),
    _720(720,KPOS.JC),
    _752(752,KPOS.EC),
    /**
     * Appends U+3163 without the ending, so NFKC either composes it with a preceding leading
     * consonant or leaves it as a separate conjoining vowel.
     */
    _801(801,KPOS.EP1) { @Override String getLemma(StringBuilder sb) { sb.append('\u3163');  return super.getLemma(sb); }},
    _802(802,KPOS.EP2),
    _803(803,KPOS.EP3),
    _804(804,KPOS.EP4),
    _805(805,KPOS.EP5),
    _820(820,KPOS.EF),
    _830(830,KPOS.EC),
    _851(851,KPOS.ETN),
    _852(852,KPOS.ETN),
    _860(860,KPOS.ETM),
    /**
     * Codes are not in ascending order here (990 to 995 precede 950 and 960);
     * createFromIntegerCode scans every constant, so order does not change which constant a code
     * finds as long as no code is repeated.
     */
    _990(990,KPOS.SF),
    _991(991,KPOS.SP),
    _992(992,KPOS.SS),
    _993(993,KPOS.SE),
    _994(994,KPOS.SO),
    _995(995,KPOS.SW),
    _950(950,KPOS.SL),
    _960(960,KPOS.SH),
    _999(999,KPOS.UNK),
    /**
     * 1501 and 1502 share KPOS.EC with 752 and 830; each still resolves to its own constant
     * because lookup matches the code, not the tag.
     */
    _1501(1501,KPOS.EC),
    _1502(1502,KPOS.EC),
    /**
     * Codes from 3000 up carry KPOS.UNK but are real entries: createFromIntegerCode returns them
     * without the log line written for an unmatched code.
     */
    _3000(3000,KPOS.UNK),
    _3201(3201,KPOS.UNK),
    _3202(3202,KPOS.UNK),
    _3203(3203,KPOS.UNK),
    _3204(3204,KPOS.UNK),
    _3205(3205,KPOS.UNK),
    _3206(3206,KPOS.UNK),
    _3301(3301,KPOS.UNK),
    _3303(3303,KPOS.UNK),
    _9251(9251,KPOS.UNK),
    _9252(9252,KPOS.UNK),
    _9253(9253,KPOS.UNK),
    _9254(9254,KPOS.UNK),
    /**
     * Last constant; a new code goes above the semicolon below and must not reuse an existing
     * code, since lookup returns the first match.
     */
    _9255(9255,KPOS.UNK)
    ;

    /**
     * The integer matched by createFromIntegerCode; fixed per constant.
     */
    private final int code;
    /**
     * Tag through which getKposCode and getPos read their values.
     */
    private final KPOS kpos;
    /**
     * Enum static fields are initialized only after all constants are constructed, so the
     * constructor must not use this logger; it is read only in createFromIntegerCode.
     */
    private static final Logger _logger = Logger.getLogger(KMorph.class.getName());

    /**
     * Being a precomposed syllable, the appended ending passes through NFKC unchanged and never
     * fuses with the stem.
     */
    public static final char ENDING_NORMAL_DA = 0xb2e4;//'다'
    
    /**
     * Called only by the constant declarations above; stores the code and tag unchanged.
     */
    KMorph(int code, KPOS kpos) {
        this.code = code;
        this.kpos = kpos;
    }
    public int getCode() { return code; }
    public  KPOS getKpos() {return kpos;}
    /**
     * Both delegate to the tag, so constants sharing a KPOS report the same values here.
     */
    public int getKposCode() {return kpos.getIntegerCode();}
    public int getPos() {return kpos.getPOS();}
    /**
     * Get the lemma of this morphological code from a buffer containing the stem.
     * Overridden by codes that append an ending to the stem.
     * @param sb - buffer containing the stem
     * @return the constructed lemma
     */
    String getLemma(StringBuilder sb) {
        // Base rule and the final step of every override: NFKC applies compatibility mapping then
        // canonical composition, turning compatibility jamo into conjoining ones and fusing
        // adjacent leading, vowel and trailing jamo into precomposed syllables. Overrides append
        // to the passed builder before reaching here, so a caller's StringBuilder is changed by
        // this call.
        return Normalizer.normalize(sb.toString(), Normalizer.NFKC);
    }
    /**
     * Get the lemma of this morphological code from a buffer containing the stem.
     * @param iterator - buffer containing the stem
     * @param startPos - starting position in buffer
     * @param limitPos - limit position in buffer
     * @return the constructed lemma
     */
    public String getLemma(CharacterIterator iterator, int startPos, int limitPos) {
        // A fresh buffer per call keeps the override's appended characters out of any caller-owned
        // builder.
        StringBuilder sb = new StringBuilder();
        // The stem range is copied first so the dispatched override appends its jamo and ending
        // after it.
        UniLexAnalyzer.memcpy( sb, iterator, startPos, limitPos );
        // Dynamic dispatch picks the constant body's override when it has one, else the base
        // normalization.
        return getLemma(sb);
    }
    public String getLemma(String s) {
        // Wrapping s in a new builder leaves the caller's String untouched; a null s throws
        // NullPointerException from the StringBuilder constructor.
        return getLemma(new StringBuilder(s));
    }
    public static KMorph createFromIntegerCode(int code) {
        // values() lists constants in declaration order and the loop returns the first match. Each
        // call scans every constant and has values() build a new array.
        for (KMorph e : KMorph.values()) {
            // Matches on code only; the tag plays no part in lookup.
            if (e.getCode() == code) {
                return e;
            }
        }
        // The level check skips formatting the message when INFO is disabled.
        if (_logger.isLoggable(Level.INFO)) {
            _logger.log(Level.INFO, Messages.format("invalid.arg", code));
        }
        // An unmatched code never yields null; a call with 0 and a call with an unmatched code
        // return the same constant, differing only in the log line.
        return _0;
    }
}
