package com.ibm.etools.spellcheck.dictionaries;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.gloss.CaseGloss;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Does the product build's part for 024: makes a spell-check dictionary (.dic) of one language from a
 * word list (one word a line) with the dltj Dictionary API. Each word gets what the spell-checker
 * session gives a word added to the user dictionary: a feature set (correct, suggestable) and its case,
 * and the language is registered under type 15, the type the checker asks CapMatrix for.
 *   ./run com.ibm.etools.spellcheck.dictionaries.MakeSpellDictionary en_US words.txt dic/en_US.dic
 */
public class MakeSpellDictionary {

	public static void main(String[] args) throws Exception {
		String lang = args[0];
		File out = new File(args[2]);
		Dictionary dict = Dictionary.createDictionary(out, new DictionaryInfo());
		dict.registerType(15, lang);
		dict.registerType(28, lang);
		Gloss features = dict.addFeatureSetGloss(0, 1, false, false, true, true);
		int n = 0;
		for (String line : Files.readAllLines(new File(args[1]).toPath(), StandardCharsets.UTF_8)) {
			String word = line.trim();
			if (word.isEmpty()) continue;
			dict.addWord(word, dict.addMorphGloss(new Gloss[] { features, dict.addGloss(28, new CaseGloss(word)) }));
			n++;
		}
		dict.save();
		System.out.println(out + ": " + n + " words of " + lang);
	}
}
