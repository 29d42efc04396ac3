/*
 * Checks AdvancedLookupDriver over a small English lemma dictionary in its fuzzy, spell-aid,
 * normalization and q-gram modes, and checks AdvancedLookupTCPDispatcher over a socket. driver()
 * builds a fresh dictionary and driver for every call, so rules and skip settings made in one test
 * never reach another. The socket test borrows a free port, starts the dispatcher, retries the
 * connection until it is accepted, and shuts the dispatcher down in finally.
 */
package com.ibm.dltj.nondeterm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.TCRGloss;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AdvancedLookupDriverTest {

    private static AdvancedLookupDriver driver() throws Exception {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(GlossTypes.TYPE_LEMMA, "en");
        for (String w : new String[] {"house", "horse", "mouse", "hose", "garden"}) {
            d.addWord(w, new LemmaGloss(w));
        }
        return new AdvancedLookupDriver(new Dictionary[] {d});
    }

    @Test
    void fuzzyMatchFillsTheWildcards() throws Exception {
        // Only "house" fits: "mouse" differs in the first letter and "horse" in the third.
        assertArrayEquals(new String[] {"house"}, driver().match("h?use", AdvancedLookupDriver.MATCH_FUZZY, 5));
    }

    @Test
    void everyModeFindsTheWordOfAMisspellingAndLeavesTheDictionaryWhole() throws Exception {
        AdvancedLookupDriver driver = driver();
        Dictionary rules = Dictionary.createDictionary(new DictionaryInfo());
        rules.registerType(GlossTypes.TYPE_TCR, "en");
        // A single rule maps "au" to "ou"; its numeric arguments are passed as they stand.
        rules.addWord("au", new TCRGloss("ou", 1, 15, 0));
        driver.setRules(rules);

        // a walk that finds nothing must not take the states it passed out of the dictionary
        assertNull(driver.match("hause", AdvancedLookupDriver.MATCH_FUZZY, 5));
        // "h*se" yields "horse", "hose" and "house", asserted in alphabetical order.
        assertArrayEquals(new String[] {"horse", "hose", "house"}, driver.match("h*se", AdvancedLookupDriver.MATCH_FUZZY, 5));
        // The rule turns "hause" into "house" for spell-aid and normalization; q-gram may return
        // more words, so only membership is checked.
        assertArrayEquals(new String[] {"house"}, driver.match("hause", AdvancedLookupDriver.MATCH_SPELLAID, 5));
        assertArrayEquals(new String[] {"house"}, driver.match("hause", AdvancedLookupDriver.MATCH_NORMALIZATION, 5));
        assertTrue(Arrays.asList(driver.match("hause", AdvancedLookupDriver.MATCH_QGRAM, 5)).contains("house"));
    }

    @Test
    void aSkipSettingCanBeResetToZero() throws Exception {
        AdvancedLookupDriver driver = driver();
        driver.getOperationsConfigurator().skipAll(3);
        assertNull(driver.match("hause", AdvancedLookupDriver.MATCH_SPELLAID, 5));
        // Setting 0 after 3 must bring back the earlier spell-aid result, so a zero setting is
        // applied rather than ignored.
        driver.getOperationsConfigurator().skipAll(0);
        assertArrayEquals(new String[] {"house"}, driver.match("hause", AdvancedLookupDriver.MATCH_SPELLAID, 5));
    }

    @Test
    void theTcpDispatcherSendsWordsOutsideLatin1Whole() throws Exception {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(GlossTypes.TYPE_LEMMA, "ru");
        d.addWord("дом", new LemmaGloss("дом"));
        int port;
        // Opening and closing a ServerSocket on port 0 borrows a free port number for the
        // dispatcher.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        AdvancedLookupTCPDispatcher dispatcher = new AdvancedLookupTCPDispatcher(new Dictionary[] {d}, null, port, 1);
        dispatcher.start();
        try (Socket s = connect(port)) {
            // The request "???" has the same length as the three-letter word and ends with a
            // newline.
            s.getOutputStream().write("???\n".getBytes(StandardCharsets.UTF_8));
            InputStream in = s.getInputStream();
            // The reply starts with a single byte 1, which comes before the word.
            assertEquals(1, in.read());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // Bytes up to the newline are collected and decoded as UTF-8 afterwards, so the
            // Cyrillic letters must arrive whole.
            for (int b = in.read(); b != '\n' && b != -1; b = in.read())
                line.write(b);
            assertEquals("дом", line.toString(StandardCharsets.UTF_8));
        } finally {
            dispatcher.shutdown();
        }
    }

    /**
     * Makes up to 51 attempts, 100 ms apart, because the listener may not be up yet when start()
     * returns; after about 5 seconds the last ConnectException is thrown.
     */
    private static Socket connect(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                if (i == 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }
}
