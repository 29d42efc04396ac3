package com.ibm.dltj.poe;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.gloss.LemmaGloss;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Does the part of the external native PoE caller (a host these machines lack): fills a control
 * block, calls {@link PoeEntryPoint#NlpEntry} and prints each return code and output. It creates a
 * user dictionary, adds words, checks spelling, asks for spelling aid, finds, removes and lists
 * words, then activates a lemma dictionary file it writes into the folder and finds a word there.
 *   ./run com.ibm.dltj.poe.PoeCaller /tmp/poe
 * Control block (240 bytes, big-endian here): function code at 122, element count at 120, code
 * page at 132 (819 = ISO-8859-1), dictionary token count at 116 and tokens at 220; the reply: items
 * delivered at 72, bytes used at 88.
 */
public class PoeCaller {

	static final boolean BIG_ENDIAN = true;

	/** A control block for the function over the dictionary tokens. */
	static byte[] control(int function, int elements, byte... tokens) {
		BinaryBlock b = new BinaryBlock(new byte[240], BIG_ENDIAN);
		b.setShort(122, (short) function);
		b.setShort(120, (short) elements);
		b.setShort(132, (short) 819);
		b.setShort(116, (short) tokens.length);
		System.arraycopy(tokens, 0, b.data, 220, tokens.length);
		return b.data;
	}

	/** Length-prefixed words, as the word functions read their input. */
	static byte[] words(String... words) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String w : words) {
			byte[] b = w.getBytes(StandardCharsets.ISO_8859_1);
			out.write(BIG_ENDIAN ? b.length >> 8 : b.length);
			out.write(BIG_ENDIAN ? b.length : b.length >> 8);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	static int replyUsed(byte[] control) {
		return new BinaryBlock(control, BIG_ENDIAN).getShort(90);
	}

	/** Calls the entry and prints the return code with the reply bytes used. */
	static short call(String what, byte[] control, byte[] in, byte[] out) {
		short rc = PoeEntryPoint.NlpEntry(control, in, out, BIG_ENDIAN);
		System.out.println(what + ": rc " + rc + ", reply " + replyUsed(control) + " bytes");
		return rc;
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]);
		dir.mkdirs();
		byte[] out = new byte[256];

		call("create dictionary", control(11, 0), new File(dir, "user.dic").getPath().getBytes(), out);
		byte user = out[0];
		System.out.println("  token " + user + ", language code " + new BinaryBlock(out, BIG_ENDIAN).getShort(4));

		call("add words", control(13, 5, user), words("the", "house", "garden", "is", "big"), out);
		call("spell check 'the house is big'", control(1, 1, user), words("the house is big"), out);
		call("spell check 'the hause is big'", control(1, 1, user), words("the hause is big"), out);

		byte[] aid = control(2, 1, user);
		call("spell aid 'hause'", aid, words("hause"), out);
		int pos = 1 + out[0] + 4;
		StringBuilder s = new StringBuilder();
		for (int i = 0, n = out[pos++]; i < n; i++) {
			s.append(' ').append(new String(out, pos + 1, out[pos], StandardCharsets.ISO_8859_1));
			pos += 1 + out[pos];
		}
		System.out.println("  suggestions:" + s);

		call("find 'garden'", control(24, 1, user), words("garden"), out);
		call("remove 'garden'", control(21, 1, user), words("garden"), out);
		call("find 'garden'", control(24, 1, user), words("garden"), out);

		byte[] list = control(22, 0, user);
		call("list words", list, new byte[0], out);
		s.setLength(0);
		for (pos = 0; pos < replyUsed(list); pos += 3 + out[pos + 2]) {
			s.append(' ').append(new String(out, pos + 3, out[pos + 2], StandardCharsets.ISO_8859_1));
		}
		System.out.println("  words:" + s);

		File lemmas = new File(dir, "lemmas.dic");
		Dictionary d = Dictionary.createDictionary(lemmas, new DictionaryInfo());
		d.registerType(GlossTypes.TYPE_LEMMA, "en_US");
		d.addWord("houses", new LemmaGloss("house"));
		d.addWord("gardens", new LemmaGloss("garden"));
		d.save();
		byte[] in = lemmas.getPath().getBytes();
		call("activate " + lemmas, control(9, 0), in, out);
		byte active = out[0];
		System.out.println("  token " + active + ", language code " + new BinaryBlock(out, BIG_ENDIAN).getShort(4));
		call("find 'houses'", control(24, 1, active), words("houses"), out);
		System.out.println("  lemma " + new String(out, 32, new BinaryBlock(out, BIG_ENDIAN).getShort(26), StandardCharsets.ISO_8859_1));

		call("activate a missing file", control(9, 0), new File(dir, "missing.dic").getPath().getBytes(), out);
		call("function 99", control(99, 0), new byte[0], out);
	}
}
