/*
 * Drives PoeEntryPoint.NlpEntry as a native caller would, with control blocks from
 * PoeCaller.control, word input from PoeCaller.words and big-endian byte order. A call that opens
 * or creates a dictionary leaves its token in out[0], and later calls carry that token in their
 * control block. Return codes are compared as plain numbers: 73 is what these tests expect when a
 * call succeeds, and other codes are checked for a missing dictionary, a missing file, an unknown
 * function and a full pool. Dictionary files are placed in a JUnit temporary directory.
 */
package com.ibm.dltj.poe;

import static com.ibm.dltj.poe.PoeCaller.control;
import static com.ibm.dltj.poe.PoeCaller.words;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.StringCharacterIterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.gloss.LemmaGloss;

/** The PoE entry as its native caller drives it (the control block filled as in the PoeCaller example). */
class PoeEntryPointTest {

    @TempDir
    Path dir;

    /**
     * Hands the entry a fresh 256-byte output block, for checks that need only the return code.
     */
    private static short call(byte[] control, byte[] in) {
        return PoeEntryPoint.NlpEntry(control, in, new byte[256], PoeCaller.BIG_ENDIAN);
    }

    @Test
    void findWordRepliesWithOneLemmaAndSaysSo() throws Exception {
        // "left" gets two lemmas, and the dictionary is saved so that function 9 can open it from
        // its path.
        Dictionary d = Dictionary.createDictionary(dir.resolve("lemmas.dic").toFile(), new DictionaryInfo());
        d.registerType(GlossTypes.TYPE_LEMMA, "en_US");
        d.addWord("left", new LemmaGloss("leave"));
        d.addWord("left", new LemmaGloss("left"));
        d.save();
        byte[] out = new byte[256];
        assertEquals(73, PoeEntryPoint.NlpEntry(control(9, 0), dir.resolve("lemmas.dic").toString().getBytes(), out, PoeCaller.BIG_ENDIAN));
        byte[] find = control(24, 1, out[0]);
        assertEquals(73, PoeEntryPoint.NlpEntry(find, words("left"), out, PoeCaller.BIG_ENDIAN));
        BinaryBlock reply = new BinaryBlock(out, PoeCaller.BIG_ENDIAN);
        // The reply is a 32-byte head followed by the lemma, whose length is the short at offset
        // 26, so the used count is 32 plus that length.
        assertEquals(32 + reply.getShort(26), PoeCaller.replyUsed(find));
        assertEquals(1, new BinaryBlock(find, PoeCaller.BIG_ENDIAN).getShort(74)); // items delivered
        // The lemma is read after the head as ISO-8859-1 and must equal the first lemma the
        // dictionary itself returns for "left".
        String lemma = new String(out, 32, reply.getShort(26), StandardCharsets.ISO_8859_1);
        assertEquals(((LemmaGloss) d.lookupWord(new StringCharacterIterator("left"), 4).iterator().next()).getValue(), lemma);
    }

    @Test
    void returnCodesOfTheWordFunctionsAndAFullPool() {
        byte[] out = new byte[256];
        assertEquals(73, PoeEntryPoint.NlpEntry(control(11, 0), dir.resolve("user.dic").toString().getBytes(), out, PoeCaller.BIG_ENDIAN));
        byte user = out[0];
        assertEquals(73, call(control(13, 3, user), words("the", "house", "is")));
        assertEquals(73, call(control(1, 1, user), words("the house is")));
        // Unlike the sentence above, this one holds "hause", which was never given to function 13,
        // and it gives 87.
        assertEquals(87, call(control(1, 1, user), words("the hause is")));
        assertEquals(73, call(control(24, 1, user), words("house")));
        assertEquals(73, call(control(21, 1, user), words("house")));
        // After function 21 on "house", the same lookup that gave 73 gives 87.
        assertEquals(87, call(control(24, 1, user), words("house")));
        byte[] list = control(22, 0, user); // "the" and "is" on the two-byte code page
        // Offset 132 of the control block carries the code page.
        new BinaryBlock(list, PoeCaller.BIG_ENDIAN).setShort(132, (short) 13488);
        assertEquals(73, PoeEntryPoint.NlpEntry(list, new byte[0], out, PoeCaller.BIG_ENDIAN));
        // Each listed word comes as a 3-byte header whose last byte is its byte length, so two
        // words take 3 + out[2] + 3 + the second length.
        assertEquals(PoeCaller.replyUsed(list), 3 + out[2] + 3 + out[3 + out[2] + 2]);
        byte[] cont = control(22, 0, user); // an output block with room for "is" but not for "the"
        assertEquals(73, PoeEntryPoint.NlpEntry(cont, new byte[0], new byte[7], PoeCaller.BIG_ENDIAN));
        // Only a 3-byte header and the 2 bytes of "is" are used; adding "the" would need 6 more
        // bytes than the 7 allow.
        assertEquals(5, PoeCaller.replyUsed(cont));
        assertEquals(73, call(control(13, 1, user), words("caf\u00e9")));
        byte[] pc = control(24, 1, user); // the same word on the PC code page 850, where \u00e9 is 0x82
        new BinaryBlock(pc, PoeCaller.BIG_ENDIAN).setShort(132, (short) 850);
        // The input is a big-endian length of 4 followed by the four code-page-850 bytes, so the
        // converted word must match the stored "café".
        assertEquals(73, call(pc, new byte[] {0, 4, 'c', 'a', 'f', (byte) 0x82}));
        assertEquals(11, call(control(24, 1, (byte) 49), words("house")));   // no dictionary under that token
        assertEquals(9, call(control(9, 0), dir.resolve("missing.dic").toString().getBytes()));
        assertEquals(19, call(control(99, 0), new byte[0]));

        short rc;
        int created = 0;
        // Creates dictionaries under new names until a call fails; the failing code and the count
        // are both checked.
        while ((rc = call(control(11, 0), dir.resolve("more" + created + ".dic").toString().getBytes())) == 73) {
            created++;
        }
        assertEquals(90, rc);
        assertEquals(9, created); // ten slots for created dictionaries, one taken above
    }
}
