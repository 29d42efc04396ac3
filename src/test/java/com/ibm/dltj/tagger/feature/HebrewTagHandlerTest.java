/*
 * Runs the Hebrew tagger from HebrewTagHandler.getInstance over short texts and checks tokens,
 * lemmas, onsets, sentence chains and registered word components. It then checks agreement codes,
 * the trigram and inflection tables loaded from XML and saved back, and the packed extended part
 * of speech. tokens() flattens each token to onset:text:part of speech:lemma so whole analyses
 * compare as strings. stream() and saved() move the tables' XML in and out as UTF-8.
 */
package com.ibm.dltj.tagger.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.ibm.dltj.tagger.feature.HebrewTagHandler.PartOfSpeechType;
import com.ibm.dltj.tagger.impl.InflectionTableHe;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfoMultiLemmas;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.WordComponent;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.WordComponent.PhraseSlot;
import com.ibm.dltj.tagger.impl.PosProbabilityTableHe;

/** The Hebrew tagger on its shipped tables. */
class HebrewTagHandlerTest {

	private final HebrewTagHandler handler = HebrewTagHandler.getInstance();

	private List<String> tokens(String text) {
		// Onsets are offsets into the analysed text, so a proclitic and the rest of its word get
		// neighbouring onsets.
		return handler.getTokenInfoList(text).values().stream()
				.map(t -> t.tokenOnset + ":" + t.tokenText + ":" + t.getAnalysis().partOfSpeech + ":" + t.getAnalysis().lemmaString)
				.collect(Collectors.toList());
	}

	@Test
	void tokensComeWithProcliticsSplitOffTheirLemmasAndOnsets() {
		// ו at 0 and ב at 6 are split off, and the remainders start one character later. Spaces at
		// 5 and 11 put "בחברת" at 6 and "אינטל" at 12, and the period lands at 17.
		List<String> got = tokens("ועובד בחברת אינטל.");
		assertEquals(List.of("0:ו:Coordinator:ו", "1:עובד:Verb:עבד", "6:ב:Preposition:ב", "7:חברת:Noun:חברה",
				"12:אינטל:ProperName:אינטל", "17:.:Punctuation:."), got);
	}

	@Test
	void aShortWordIsNotSplitAndAnUnknownWordIsAName() {
		// רחל starts at 3, after the two letters of גר and a space.
		assertEquals(List.of("0:גר:Verb:גר", "3:רחל:ProperName:רחל"), tokens("גר רחל"));
	}

	@Test
	void probableLemmasAreBestFirst() {
		// The analyses of each token come best first: "גר" has two analyses with the same lemma
		// string, and for "בתל" the whole word ranks before "תל".
		ArrayList<TokenInfoMultiLemmas> lemmas = handler.getProbableLemmas("גר בתל", 2);
		assertEquals("גר", lemmas.get(0).text);
		assertEquals(List.of("גר", "גר"), lemmas.get(0).getAnalyses());
		assertEquals(List.of("בתל", "תל"), lemmas.get(1).getAnalyses());
		// The two leading spaces count, so the token's onset is 2.
		assertEquals(2, handler.getProbableLemmas("  גר", 1).get(0).onset); // onsets in the caller's string
	}

	@Test
	void sentencesAreChainsFromAnAnalysedStart() {
		List<List<TokenInfo>> sentences = handler.getSentencedAnalysis("גר בתל. היום היה שם.");
		assertEquals(2, sentences.size());
		List<TokenInfo> first = sentences.get(0);
		// The first token's prevToken is a textual-shift token, the start the chain is hung from.
		assertEquals(PartOfSpeechType.TextualShift, first.get(0).prevToken.getAnalysis().partOfSpeech);
		for (int i = 0; i + 1 < first.size(); i++) {
			assertEquals(first.get(i + 1), first.get(i).nextToken);
		}
		// The second token is the ב split off "בתל".
		assertEquals("ב", first.get(1).getNormText());
	}

	@Test
	void registeredComponentsGiveUnknownWordsTheirPartOfSpeech() {
		// Registers "אדון" as a title component; the flag true is passed here and in the reset
		// alike.
		handler.initAdditionalData(Map.of("אדון", new WordComponent(10, "אדון", PartOfSpeechType.Title, PhraseSlot.Ante)), true);
		try {
			assertEquals("0:אדון:Title:אדון", tokens("אדון כהן").get(0));
		} finally {
			handler.initAdditionalData(Map.of(), true);
		}
		// Without the component, the unknown word falls back to ProperName, as רחל did above.
		assertEquals("0:אדון:ProperName:אדון", tokens("אדון כהן").get(0));
	}

	@Test
	void agreementTakesGenderAndNumberWithEitherOrValues() {
		assertTrue(HebrewTagLedge.InflectionType.checkAgreement((short) 312, (short) 12));
		assertFalse(HebrewTagLedge.InflectionType.checkAgreement((short) 11, (short) 12));
		assertFalse(HebrewTagLedge.InflectionType.checkAgreement((short) 11, (short) 31));
		// Agreement is not equality of the two codes: 13 agrees with 41, and 0 agrees with 21.
		assertTrue(HebrewTagLedge.InflectionType.checkAgreement((short) 13, (short) 41));
		assertTrue(HebrewTagLedge.InflectionType.checkAgreement((short) 0, (short) 21));
	}

	@Test
	void trigramTableGivesItsDefaultOrNaNAndTablesSaveAsTheyLoad() throws Exception {
		PosProbabilityTableHe table = new PosProbabilityTableHe();
		// A frequency of 25,000,000 reads back as 0.25, and the default 100 later reads as
		// 0.000001; both match a divisor of 100,000,000. A triple with no row and no default gives
		// NaN.
		table.load(stream("<root><row prev=\"-1\" cur=\"3\" next=\"2\" freq=\"25000000\"/></root>"));
		assertEquals(0.25, table.getPosProbabilities(-1, 3, 2));
		assertTrue(Double.isNaN(table.getPosProbabilities(3, 3, 3)));
		// The default is inserted by editing the saved text, which needs that text to contain
		// "<root " with a space. The saved row survives the round trip.
		table.load(stream(saved(table).replace("<root ", "<root default=\"100\" ")));
		assertEquals(0.25, table.getPosProbabilities(-1, 3, 2));
		assertEquals(0.000001, table.getPosProbabilities(3, 3, 3));

		InflectionTableHe inflections = new InflectionTableHe();
		inflections.load(stream("<root><row str=\"גרה\"><info id=\"2\" freq=\"7\" clit=\"0\" attr=\"312\" tense=\"1\" voice=\"1\"/></row></root>"));
		InflectionTableHe reloaded = new InflectionTableHe();
		// The inflection table is saved and loaded into a new table, so the checks below see only
		// what save wrote.
		reloaded.load(stream(saved(inflections)));
		InflectionTableHe.InflectionsInfo info = reloaded.getLexicalizedInflections("גרה").get(0);
		assertEquals(2, info.getGender());
		assertEquals(3, info.getPerson());
		assertEquals(InflectionTableHe.InflectionsInfo.TenseType.Past, info.getTense());
	}

	@Test
	void extPosKeepsNeutralGenderEitherOrNumberAndAnyPerson() {
		// getExtPos packs the entry into one int, and each static get...FromExtPos method reads
		// one field back from it.
		int extPos = new InflectionTableHe.InflectionsInfo(1, 0, (short) 454, (short) 0, (byte) 9, (byte) 3).getExtPos();
		assertEquals(InflectionTableHe.InflectionsInfo.GenderType.Neutral, InflectionTableHe.InflectionsInfo.getGenderFromExtPos(extPos));
		assertEquals(InflectionTableHe.InflectionsInfo.NumberType.DualORplural, InflectionTableHe.InflectionsInfo.getNumberFromExtPos(extPos));
		assertEquals(InflectionTableHe.InflectionsInfo.PersonType.Any, InflectionTableHe.InflectionsInfo.getPersonFromExtPos(extPos));
		assertEquals(InflectionTableHe.InflectionsInfo.VoiceType.Passive, InflectionTableHe.InflectionsInfo.getVoiceFromExtPos(extPos));
		assertEquals(InflectionTableHe.InflectionsInfo.TenseType.InfinitiveConstruct, InflectionTableHe.InflectionsInfo.getTenseFromExtPos(extPos));
	}

	private static DataInputStream stream(String xml) {
		// The XML is encoded as UTF-8 so the Hebrew strings reach the loader as written.
		return new DataInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Takes any DefaultResource so both table types can be saved; the bytes are decoded as UTF-8
	 * for string edits and reloading.
	 */
	private static String saved(com.ibm.dltj.tagger.impl.DefaultResource table) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		table.save(new DataOutputStream(out));
		return out.toString(StandardCharsets.UTF_8);
	}
}
