package com.ibm.langware.annotator.data;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.gloss.CatNameGloss;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.feature.Tag;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;
import com.ibm.dltj.tagger.feature.PennTag;
import com.ibm.dltj.tagger.impl.DLTTaggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Does the product build's part for the UIMA annotators' data (004), in the plainest form their
 * loaders read, made with the dltj API; writes into a folder (normally
 * 004_ibm/src/main/resources/com/ibm/langware/annotator/data):
 * <ul>
 * <li>langid.dic: language identification, English and German function words, each with a
 * feature set (decomposition flags), the language name (CatNameGloss) and a weight of 10;</li>
 * <li>en/lex.dic: a small English lexicon; each reading of a word is a morphology gloss with a
 * feature set (major category; determiner and stopword flags), grammar masks (the Penn
 * interpreter's inflection codes) and the lemma;</li>
 * <li>en/pos.jar: an unsupervised rule-based Penn tagger (DLTTaggerFactory), trained on a few
 * tagged sentences whose noun/verb words carry both tags;</li>
 * <li>en/mw.dic: English multiword units (release 7.0, Dictionary.addMWU): "new york" and "hot dog",
 * each with a morphology gloss (noun, lemma);</li>
 * <li>de/lex.dic: a small German lexicon of the same kind, whose nouns the German decomposition
 * rules (com/ibm/dltj/data/de.dcr) join into compounds (Haus + Tür).</li>
 * </ul>
 *   ./run com.ibm.langware.annotator.data.MakeAnnotatorData 004_ibm/src/main/resources/com/ibm/langware/annotator/data
 */
public class MakeAnnotatorData {

	static final int NOUN = 3, VERB = 2, ADJ = 4, ADV = 5, PREP = 6, CONJ = 8, DET = 9, PRON = 1;
	static final int NN = 0x00800000, NNS = 0x00400000, VB = 0x41400000, VBP = 0x42800000, VBZ = 0x01800000,
			VBD = 0x21400000, VBG = 0x10000000, VBN = 0x08000000, JJ = 0x00200000, RB = 0x00200000;

	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]);
		new File(dir, "en").mkdirs();
		new File(dir, "de").mkdirs();
		langid(new File(dir, "langid.dic"));
		lexicon(new File(dir, "en/lex.dic"));
		tagger(new File(dir, "en/pos.jar"));
		multiwords(new File(dir, "en/mw.dic"));
		germanLexicon(new File(dir, "de/lex.dic"));
	}

	static void langid(File out) throws Exception {
		Dictionary d = Dictionary.createDictionary(out, new DictionaryInfo());
		for (int type : new int[] {GlossTypes.TYPE_MORPH, GlossTypes.TYPE_FEATURESET, GlossTypes.TYPE_INTEGER, GlossTypes.TYPE_CATNAME}) {
			d.registerType(type, "en");
			d.registerType(type, "de");
		}
		languageWords(d, "en", "the", "and", "is", "of", "to", "in", "a", "it", "that", "was", "with", "for", "on", "are", "this");
		languageWords(d, "de", "der", "die", "das", "und", "ist", "zu", "in", "ein", "eine", "nicht", "mit", "den", "sich", "auf", "ich");
		d.save();
	}

	static void languageWords(Dictionary d, String lang, String... words) throws Exception {
		Gloss anywhere = d.addFeatureSetGloss(0, 1 | 2 | 8, false, false, true, false);
		Gloss name = d.addGloss(GlossTypes.TYPE_CATNAME, new CatNameGloss(lang));
		Gloss weight = d.addGloss(GlossTypes.TYPE_INTEGER, new IntegerGloss(10));
		for (String w : words) {
			d.addWord(w, d.addMorphGloss(new Gloss[] {anywhere, name, weight}));
		}
	}

	static void lexicon(File out) throws Exception {
		Dictionary d = Dictionary.createDictionary(out, new DictionaryInfo());
		for (int type : new int[] {GlossTypes.TYPE_MORPH, GlossTypes.TYPE_FEATURESET, GlossTypes.TYPE_GRAMMAR, GlossTypes.TYPE_LEMMA}) {
			d.registerType(type, "en");
		}
		word(d, "the", "the", DET, 0, true);
		word(d, "a", "a", DET, 0, true);
		word(d, "in", "in", PREP, 0, true);
		word(d, "and", "and", CONJ, 0, true);
		word(d, "he", "he", PRON, 0, true);
		word(d, "is", "be", VERB, VBZ, true);
		word(d, "was", "be", VERB, VBD, true);
		word(d, "were", "be", VERB, VBD, true);
		word(d, "cat", "cat", NOUN, NN, false);
		word(d, "cats", "cat", NOUN, NNS, false);
		word(d, "dog", "dog", NOUN, NN, false);
		word(d, "dogs", "dog", NOUN, NNS, false);
		word(d, "garden", "garden", NOUN, NN, false);
		word(d, "house", "house", NOUN, NN, false);
		word(d, "run", "run", NOUN, NN, false);
		word(d, "run", "run", VERB, VBP, false);
		word(d, "runs", "run", VERB, VBZ, false);
		word(d, "running", "run", VERB, VBG, false);
		word(d, "ran", "run", VERB, VBD, false);
		word(d, "bark", "bark", NOUN, NN, false);
		word(d, "bark", "bark", VERB, VBP, false);
		word(d, "barked", "bark", VERB, VBD, false);
		word(d, "seen", "see", VERB, VBN, false);
		word(d, "loud", "loud", ADJ, JJ, false);
		word(d, "big", "big", ADJ, JJ, false);
		word(d, "loudly", "loudly", ADV, RB, false);
		d.save();
	}

	static void multiwords(File out) throws Exception {
		DictionaryInfo info = new DictionaryInfo();
		info.setReleaseCompatibility(7000);
		Dictionary d = Dictionary.createDictionary(out, info);
		for (int type : new int[] {GlossTypes.TYPE_MORPH, GlossTypes.TYPE_FEATURESET, GlossTypes.TYPE_LEMMA}) {
			d.registerType(type, "en");
		}
		for (String[] unit : new String[][] {{"new york", "New York"}, {"hot dog", "hot dog"}}) {
			List<Dictionary.MWUElement> elements = new ArrayList<Dictionary.MWUElement>();
			for (String w : unit[0].split(" ")) {
				elements.add(new Dictionary.MWUElement(Arrays.asList(w)));
			}
			// a morphology gloss, as for a word: the annotator takes the unit's category and lemma from it
			d.addMWU(elements, 0, false, d.addMorphGloss(new Gloss[] {d.addFeatureSetGloss(NOUN, 1, false, false, true, false),
					d.addLemmaGloss(unit[1])}));
		}
		d.save();
	}

	static void germanLexicon(File out) throws Exception {
		Dictionary d = Dictionary.createDictionary(out, new DictionaryInfo());
		for (int type : new int[] {GlossTypes.TYPE_MORPH, GlossTypes.TYPE_FEATURESET, GlossTypes.TYPE_GRAMMAR, GlossTypes.TYPE_LEMMA}) {
			d.registerType(type, "de");
		}
		word(d, "der", "der", DET, 0, true);
		word(d, "die", "der", DET, 0, true);
		word(d, "das", "der", DET, 0, true);
		word(d, "und", "und", CONJ, 0, true);
		word(d, "ist", "sein", VERB, 0, true);
		noun(d, "haus");
		noun(d, "tür");
		noun(d, "garten");
		noun(d, "tor");
		word(d, "alt", "alt", ADJ, 0, false);
		d.save();
	}

	/** A German noun that stands alone or begins, continues or ends a compound (BOFA 1|2|4|8). */
	static void noun(Dictionary d, String word) throws Exception {
		d.addWord(word, d.addMorphGloss(new Gloss[] {d.addFeatureSetGloss(NOUN, 1 | 2 | 4 | 8, false, false, true, false),
				d.addLemmaGloss(word)}));
	}

	static void word(Dictionary d, String word, String lemma, int pos, int mask, boolean stop) throws Exception {
		List<Gloss> parts = new ArrayList<Gloss>();
		parts.add(d.addFeatureSetGloss(pos, 1, pos == DET, stop, true, false));
		if (mask != 0) {
			parts.add(d.addGrammarGloss(new int[] {mask}, 0));
		}
		parts.add(d.addLemmaGloss(lemma));
		d.addWord(word, d.addMorphGloss(parts.toArray(new Gloss[parts.size()])));
	}

	static void tagger(File out) throws Exception {
		out.delete();
		TagHandler<Tag> handler = (TagHandler) new DefaultTagHandler<PennTag>(PennTag.class);
		Tagger<Tag, Tag> trainer = DLTTaggerFactory.newInstance().createTrainer(DLTTaggerFactory.UNSUPERVISED_RULE_BASED);
		trainer.open(out.toURI().toURL());
		trainer.setFeature("com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler", handler);
		StringBuilder text = new StringBuilder();
		List<int[]> spans = new ArrayList<int[]>();
		List<Tag> tags = new ArrayList<Tag>();
		String tagged = "the/DT dog/NN runs/VBZ the/DT cat/NN sleeps/VBZ dogs/NNS run/VBP cats/NNS bark/VBP"
				+ " the/DT garden/NN is/VBZ big/JJ he/PRP runs/VBZ the/DT house/NN is/VBZ big/JJ"
				+ " the/DT run/NN_VBP was/VBD big/JJ dogs/NNS bark/NN_VBP the/DT bark/NN_VBP cats/NNS run/NN_VBP";
		for (String item : tagged.split(" ")) {
			String[] wt = item.split("/");
			spans.add(new int[] {text.length(), text.length() + wt[0].length()});
			tags.add(handler.parse(wt[1]));
			text.append(wt[0]).append(' ');
		}
		trainer.setText(text.toString());
		for (int i = 0; i < tags.size(); i++) {
			trainer.setAnnotation(spans.get(i)[0], spans.get(i)[1], tags.get(i));
		}
		trainer.process();
		trainer.save();
		trainer.close();
	}
}
