package com.ibm.dltj.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** The option values and messages the builder's command line rests on (-n, -create/-add/..., case, usage). */
class BuilderOptionsTest {

    @Test
    void normalizationNamesSelectTheirNormalizer() {
        assertEquals("\u00e9", Normalization.find("NFC").normalize("e\u0301"));
        assertEquals("\u0643\u062a\u0628", Normalization.find("arabic").normalize("\u0643\u064e\u062a\u064e\u0628\u064e"));
        // a bad -n value finds nothing; the build context then logs bad.norm
        assertNull(Normalization.find("nfx"));
        assertEquals("Unknown normalization: nfx", Messages.format("bad.norm", "nfx"));
    }

    @Test
    void operationsAndMessagesResolve() {
        assertSame(BuildOperation.ADD, BuildOperation.findArg("-add"));
        assertNull(BuildOperation.findArg("add"));
        assertNull(BuildOperation.findArg("-build"));
        assertEquals("Unknown option: -zz", Messages.format("bad.option", "-zz"));
        assertEquals(true, Messages.get("usage").startsWith("Usage: DictionaryBuilder"));
    }
}
