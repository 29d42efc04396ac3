/*
 * Holds a word's Chinese part-of-speech codes as one byte each and maps a code to a general part
 * of speech through the tag table. The bytes are stored behind a two-byte length, and equality and
 * hashing go by their content.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The Chinese parts of speech (CPOS codes) of a word, the first being its main one.
 */
public class ZhCposGloss extends Gloss {

    /**
     * The CPOS tags by code, as the dictionary stores them (code 0 is no tag).
     */
    private static final String[] CPOS_TAGS = {
        null, "ac", "ag", "b", "cbc", "cbs", "cbw", "cf", "cmc", "cms", "cmw", "db",
        "dd", "dr", "e", "f", "h", "i", "j", "kn", "kv", "l", "mab", "maf",
        "mam", "mg", "mh", "mm", "mo", "mw", "mx", "nf", "ng", "npf", "npr",
        "npu", "o", "pba", "pbei", "pg", "pzai", "qnc", "qnf", "qng", "qni", "qnk",
        "qnm", "qns", "qnv", "qnz", "qt", "qv", "rd", "rm", "rn", "rp", "s",
        "t", "ur", "usde", "usdf", "usdi", "ussb", "ussi", "ussu", "uszh", "utg",
        "utl", "utz", "va", "vc", "vf", "vg", "vga", "vgd", "vgj", "vgn", "vgo",
        "vgs", "vgv", "vh", "vi", "vv", "vy", "x", "y", "z",
        "adj", "adv", "asp", "aux", "cj", "cl", "ctm", "ctn", "cts", "d", "int",
        "lim", "loc", "nc", "nf", "np", "nr", "prep", "pref", "q", "sen", "suf", "v"
    };

    public byte[] value;

    public ZhCposGloss() {
        this.value = new byte[0];
    }

    public ZhCposGloss(byte[] value) {
        // The array is kept as given, not copied, so the caller and this gloss share it.
        this.value = value;
    }

    /**
     * The general part of speech (the Gloss.POS_* codes) of a CPOS code; 0 for an unknown code.
     */
    public static int getPOSbyCPOS(int cpos) {
        // Code 0 and codes past the table end have no tag; this check also keeps the null at index
        // 0 out of the string switch below, which would throw on it.
        if (cpos <= 0 || cpos >= CPOS_TAGS.length) {
            return POS_UNKNOWN;
        }
        String tag = CPOS_TAGS[cpos];
        // Tags named here are mapped outright; for example, code 1 (ac) gives POS_ADJECTIVE.
        switch (tag) {
            case "adj": case "ac": case "ag": case "b":
                return POS_ADJECTIVE;
            case "adv": case "d": case "db": case "dd": case "dr":
                return POS_ADVERB;
            case "cj": case "cbc": case "cbs": case "cbw":
                return POS_CONJUNCTION;
            case "int": case "e":
                return POS_INTERJECTION;
            case "prep": case "pba": case "pbei": case "pg": case "pzai":
                return POS_ADPOSITION;
            case "rd": case "rm": case "rn": case "rp":
                return POS_PRONOUN;
            default:
                break;
        }
        // Any other tag falls back on its first letter: nf gives POS_NOUN, vg gives POS_VERB, and
        // x gives POS_UNKNOWN.
        switch (tag.charAt(0)) {
            case 'n':
                return POS_NOUN;
            case 'v':
                return POS_VERB;
            default:
                return POS_UNKNOWN;
        }
    }

    public int getType() {
        return TYPE_ZHCPOS;
    }

    public void read(DataInputStream in, int version) throws IOException {
        // The length is read unsigned, so it ranges from 0 to 65535 and matches the two-byte
        // length that write emits.
        value = new byte[in.readUnsignedShort()];
        in.readFully(value);
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException {
        // writeShort keeps only the low 16 bits of the length, so arrays of up to 65535 bytes
        // round-trip through read.
        out.writeShort(value.length);
        out.write(value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ZhCposGloss && Arrays.equals(((ZhCposGloss) obj).value, value);
    }

    @Override
    public int hashCode() {
        return getType() * 31 + Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return "ZhCpos" + Arrays.toString(value);
    }
}
