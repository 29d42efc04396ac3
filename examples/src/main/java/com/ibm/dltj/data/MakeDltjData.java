package com.ibm.dltj.data;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.decomposition.DecompositionAtom;
import com.ibm.dltj.decomposition.DecompositionRuleSet;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.fst.WritableNode;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.netgeneric.BuildNode;
import com.ibm.dltj.netgeneric.BuildNodeBase;
import com.ibm.dltj.parser.RBBICategory;
import com.ibm.dltj.trellis.TrellisPayload;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the product build's part for the dltj engine's own data, the plainest form its loaders read:
 * writes into a folder (normally 005_dltj/src/main/resources/com/ibm/dltj)
 * <ul>
 * <li>data/dltb_default.dic: the default break rules, a dictionary of TokenClassGlosses whose
 * states loop, so one rule matches a run of any length: letters (a word, looked up), digits
 * (a number), white space (a break), . ! ? (a sentence end), other punctuation, end of text;
 * Han ideographs one at a time (the Chinese analyzer's trellis weighs them against the dictionary
 * words); Thai, written without spaces, one letter with its marks at a time, a word may end
 * before it (flag 1) and the dictionary is tried again after a word (flag 2), so the dictionary's
 * longest words segment Thai text;</li>
 * <li>data/default.dcr: decomposition rules that decompose nothing (no state is final);</li>
 * <li>data/de.dcr: German compounds: two to four dictionary words one after the other
 * (states 0 -next-> 1 -next-> 2 -next-> 3 -next-> 4; 2, 3 and 4 are final), every component
 * allowed (the one test, tests[0], is true);</li>
 * <li>data/ar.dcr: the same rules for Arabic, where they split the clitics written onto a word
 * (wa-, al-, bi-...) from its stem when each is a dictionary word;</li>
 * <li>util/lowercase.dat: the lower-case table CharacterMapper reads (int count, int offset of the
 * block table, then the chars: 256-entry delta blocks and the block table).</li>
 * <li>crf/numsym.rule.dat: the CRF feature value classifier (FeatureValueClassifier: int 8, a class
 * byte per char, int 16, int length, the net's chars): a run of digits is classed U+E000, a run of
 * punctuation or symbols U+E001, anything else nothing.</li>
 * </ul>
 * and, given a second folder (normally 004_ibm/src/main/resources/com/ibm/dltj), data/dltb_c.dic:
 * the break rules of the language-identification locale c.
 *   ./run com.ibm.dltj.data.MakeDltjData 005_dltj/src/main/resources/com/ibm/dltj [004_ibm/src/main/resources/com/ibm/dltj]
 */
public class MakeDltjData {

	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]);
		new File(dir, "data").mkdirs();
		new File(dir, "util").mkdirs();
		new File(dir, "crf").mkdirs();
		numsym(new File(dir, "crf/numsym.rule.dat"));
		breakRules(new File(dir, "data/dltb_default.dic"));
		lowercase(new File(dir, "util/lowercase.dat"));
		rules(new File(dir, "data/default.dcr"), new RuleNode(new int[0], new Object[0]));
		rules(new File(dir, "data/de.dcr"), compounds());
		rules(new File(dir, "data/ar.dcr"), compounds());
		if (args.length > 1) {
			langIdBreakRules(new File(args[1], "data/dltb_c.dic"));
		}
	}

	/** Rules for two to four dictionary words one after the other (a build walks its states once). */
	static RuleNode compounds() {
		RuleNode state = new RuleNode(new int[] {2}, new Object[] {1});
		for (int i = 0; i < 2; i++) {
			state = new RuleNode(new int[] {2, 4}, new Object[] {1, state});
		}
		return new RuleNode(new int[] {4}, new Object[] {new RuleNode(new int[] {4}, new Object[] {state})});
	}

	/** A state of decomposition rules: per transition index (2 final code, 4 next component) a value or a state. */
	static class RuleNode extends BuildNodeBase {
		final int[] index;
		final Object[] to;

		RuleNode(int[] index, Object[] to) {
			this.index = index;
			this.to = to;
		}

		@Override
		public int getIndex() {
			return index[depth];
		}

		@Override
		public BuildNode getChild() {
			return (to[depth] instanceof Integer) ? makeAssignedNode((Integer) to[depth]) : (BuildNode) to[depth];
		}

		@Override
		public boolean nextTransition() {
			return ++depth < index.length;
		}
	}

	static void rules(File out, BuildNode first) throws Exception {
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(out))) {
			new DecompositionRuleSet(first, Collections.singletonList(DecompositionAtom.True)).save(o);
		}
		System.out.println(out);
	}

	static boolean isWordChar(char c) {
		return Character.isLetter(c) || Character.getType(c) == Character.NON_SPACING_MARK
			|| Character.getType(c) == Character.COMBINING_SPACING_MARK;
	}

	static void breakRules(File out) throws Exception {
		// flags: 1 a break follows what came before, 2 the dictionary is tried again after a word,
		// 16 sentence end, 64 punctuation, 128 unknown token, 256 a word to look up; the payload
		// is what the trellis analyzers make of a token the break rules alone classify
		TrellisPayload none = TrellisPayload.UNKNOWN;
		TokenClassGloss word = new TokenClassGloss(new int[] {RBBICategory.TOKEN_TYPE_WORD}, 256, 0, null, null, none);
		TokenClassGloss number = new TokenClassGloss(new int[] {RBBICategory.TOKEN_TYPE_NUMBER}, 128, 0, null, null, TrellisPayload.NUMBER_NON_NORM);
		TokenClassGloss space = new TokenClassGloss(new int[] {RBBICategory.TOKEN_TYPE_WHITESPACE}, 1, 0, null, null, none);
		TokenClassGloss end = new TokenClassGloss(new int[] {RBBICategory.TOKEN_TYPE_SENTENCE_BREAK}, 1 | 16 | 64, 0, null, null, none);
		TokenClassGloss punct = new TokenClassGloss(new int[] {RBBICategory.TOKEN_TYPE_PUNCTUATION}, 1 | 64, 0, null, null, none);
		TokenClassGloss eot = new TokenClassGloss(new int[] {RBBICategory.TOKEN_TYPE_UNKNOWN}, 1, 0, null, null, none);
		TokenClassGloss han = new TokenClassGloss(new int[] {RBBICategory.TOKEN_TYPE_HAN}, 256, 0, null, null, none);
		TokenClassGloss thai = new TokenClassGloss(new int[] {RBBICategory.TOKEN_TYPE_THAI}, 1 | 2 | 256, 0, null, null, none);
		TokenClassGloss thaiMark = new TokenClassGloss(new int[] {RBBICategory.TOKEN_TYPE_THAI}, 256, 0, null, null, none);

		Dictionary dict = Dictionary.createDictionary(out, new DictionaryInfo());
		dict.registerType(GlossTypes.TYPE_TOKEN_CLASS, "default");
		List<Character> letters = new ArrayList<Character>();
		List<Character> digits = new ArrayList<Character>();
		List<Character> spaces = new ArrayList<Character>();
		List<Character> puncts = new ArrayList<Character>();
		List<Character> thaiLetters = new ArrayList<Character>();
		List<Character> thaiMarks = new ArrayList<Character>();
		for (char c = 1; c < 0xfff0; c++) {
			if (c == 0x3400) c = 0xff00; // CJK (ideographs below), Hangul syllables... are left out
			if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.THAI && isWordChar(c)) {
				(Character.isLetter(c) ? thaiLetters : thaiMarks).add(c);
			}
			else if (isWordChar(c)) letters.add(c);
			else if (Character.isDigit(c)) digits.add(c);
			else if (Character.isWhitespace(c) || Character.isSpaceChar(c)) spaces.add(c);
			else if (!Character.isISOControl(c) && Character.isDefined(c)) puncts.add(c);
		}
		loop(dict, letters, word);
		loop(dict, digits, number);
		loop(dict, spaces, space);
		loop(dict, thaiMarks, thaiMark);
		// a Thai letter and the marks on it
		dict.addWord(String.valueOf(thaiLetters.get(0)), thai);
		WritableNode first = (WritableNode) dict.getNet().first();
		Node cluster = first.next(thaiLetters.get(0));
		for (char c : thaiLetters) first.addChar(c, 0, cluster);
		for (char c : thaiMarks) ((WritableNode) cluster).addChar(c, 0, cluster);
		// one ideograph
		dict.addWord("\u4e00", han);
		Node ideograph = first.next('\u4e00');
		for (char c = 0x3400; c <= 0x9fff; c++) {
			if (Character.isIdeographic(c)) first.addChar(c, 0, ideograph);
		}
		String ends = ".!?\u3002\uff01\uff1f";
		for (char c : puncts) {
			dict.addWord(String.valueOf(c), (ends.indexOf(c) >= 0) ? end : punct);
		}
		dict.addWord(String.valueOf('\uffff'), eot);
		dict.save();
		System.out.println(out + ": " + letters.size() + " letters, " + digits.size() + " digits, "
			+ spaces.size() + " spaces, " + puncts.size() + " punctuation characters, "
			+ thaiLetters.size() + " Thai letters");
	}

	/**
	 * The break rules of the language-identification locale c (LangIDSession, ChunkerAnnotator), for
	 * tab, CR, LF, U+0020-U+007E and U+00A0-U+00FF: a run of letters is one word to look up (256), so
	 * an unknown word is one token; a run of digits an unknown token (128); a run of white space a
	 * break (1), as is the end of text; . ! ? punctuation and a strong sentence break (64|32); other
	 * punctuation 64.
	 */
	static void langIdBreakRules(File out) throws Exception {
		TokenClassGloss word = new TokenClassGloss(new int[] {1}, 256, 0, null, null, null);
		TokenClassGloss number = new TokenClassGloss(new int[] {1}, 128, 0, null, null, null);
		TokenClassGloss space = new TokenClassGloss(new int[] {1}, 1, 0, null, null, null);
		TokenClassGloss end = new TokenClassGloss(new int[] {1}, 64 | 32, 0, null, null, null);
		TokenClassGloss punct = new TokenClassGloss(new int[] {1}, 64, 0, null, null, null);
		Dictionary dict = Dictionary.createDictionary(out, new DictionaryInfo());
		dict.registerType(GlossTypes.TYPE_TOKEN_CLASS, "c");
		List<Character> letters = new ArrayList<Character>();
		List<Character> digits = new ArrayList<Character>();
		List<Character> spaces = new ArrayList<Character>();
		for (char c = '\t'; c <= 0xff; c++) {
			if (c < 0x20 && c != '\t' && c != '\n' && c != '\r' || c >= 0x7f && c < 0xa0) continue;
			if (isWordChar(c)) letters.add(c);
			else if (Character.isDigit(c)) digits.add(c);
			else if (Character.isWhitespace(c) || Character.isSpaceChar(c)) spaces.add(c);
			else dict.addWord(String.valueOf(c), (c == '.' || c == '!' || c == '?') ? end : punct);
		}
		loop(dict, letters, word);
		loop(dict, digits, number);
		loop(dict, spaces, space);
		dict.addWord(String.valueOf('\uffff'), space);
		dict.save();
		System.out.println(out + ": " + letters.size() + " letters, " + digits.size() + " digits, " + spaces.size() + " spaces");
	}

	/** One state after any of the characters, final with the gloss, looping on them. */
	static void loop(Dictionary dict, List<Character> chars, TokenClassGloss gloss) throws Exception {
		dict.addWord(String.valueOf(chars.get(0)), gloss);
		WritableNode first = (WritableNode) dict.getNet().first();
		Node state = first.next(chars.get(0));
		for (char c : chars) {
			first.addChar(c, 0, state);
			((WritableNode) state).addChar(c, 0, state);
		}
	}

	/**
	 * The class byte of a char is the offset of its transition from a node (0 other, 1 digit,
	 * 2 punctuation or symbol); a node's value is in the cell before it. Nodes: 1 start, 5 digits,
	 * 9 symbols, 13 dead end.
	 */
	static void numsym(File out) throws Exception {
		byte[] classes = new byte[Character.MAX_VALUE + 1];
		for (int c = 0; c < classes.length; c++) {
			int t = Character.getType(c);
			if (Character.isDigit(c)) {
				classes[c] = 1;
			} else if (t >= Character.DASH_PUNCTUATION && t <= Character.FINAL_QUOTE_PUNCTUATION) {
				// dash, start, end, connector, other punctuation; math, currency, modifier, other symbols; quotes
				classes[c] = 2;
			}
		}
		char[] net = {0, 13, 5, 9, '\uE000', 13, 5, 13, '\uE001', 13, 13, 9, 0, 13, 13, 13};
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(out))) {
			o.writeInt(8);
			o.write(classes);
			o.writeInt(16);
			o.writeInt(net.length);
			for (char c : net) {
				o.writeChar(c);
			}
		}
	}

	static void lowercase(File out) throws Exception {
		List<char[]> blocks = new ArrayList<char[]>();
		blocks.add(new char[256]);
		char[] table = new char[256];
		for (int hi = 0; hi < 256; hi++) {
			char[] block = new char[256];
			boolean any = false;
			for (int lo = 0; lo < 256; lo++) {
				char c = (char) (hi << 8 | lo);
				block[lo] = (char) (Character.toLowerCase(c) - c);
				any |= block[lo] != 0;
			}
			if (any) {
				blocks.add(block);
			}
			table[hi] = (char) (256 * (any ? blocks.size() - 1 : 0));
		}
		int first = blocks.size() * 256;
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(out))) {
			o.writeInt(first + 256);
			o.writeInt(first);
			for (char[] b : blocks) for (char c : b) o.writeChar(c);
			for (char c : table) o.writeChar(c);
		}
		System.out.println(out + ": " + blocks.size() + " blocks");
	}
}
