/*
 * Chinese classifier with the same shape as the Japanese one. It uses stateless switches over
 * fixed code points to report comma and point marks and the values of digit, small-multiplier,
 * big-multiplier and tens characters. Any char not listed gives INVALID_NUMBER or false.
 */
package com.ibm.dltj.util;

/**
 * Utility for numeral characters in Chinese.
 * 
 */
final class HanNumeralCharacterClassifierZh implements HanNumeralCharacterClassfier {
    // Copyright message.
    public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";

    public HanNumeralCharacterClassifierZh() {
    }

    /**
     * Accepts only the ASCII comma and its fullwidth form.
     */
    public boolean isComma(final char c) {
        if (',' == c    // ascii
                || (char) 0xff0c == c) {   // full width
            return true;
        } else {
            return false;
        }
    }

    /*
     * U+0589 ARMENIAN FULL STOP : looks like ":" U+30FB KATAKANA MIDDLE DOT :
     * used for compounding foreign words
     */
    public boolean isPoint(final char c) {
        // Any of five marks is accepted, among them the ASCII period and the fullwidth full stop.
        switch (c) {
        case '.':
        case (char) 0x00b7:
        case (char) 0x0589:
        case (char) 0x30fb:
        case (char) 0xff0e: // FULLWIDTH FULL STOP （全角ピリオド）
            return true;
        default:
            return false;
        }

    }

    /**
     * Maps each digit character to its value 0 to 9: ASCII and fullwidth digits, plus the
     * ideographic and alternative forms declared below. For example, '3' and its fullwidth form
     * both give 3.
     */
    public int toRadix(final char c) {
        final char A_000_1 = (char) 0x96f6;
        final char A_000_2 = (char) 0x25cb; // 白丸
        final char A_000_3 = (char) 0x25ef; // large circle

        final char A_1a = (char) 0x4e00;
        final char DAI1_1a = (char) 0x58f9;
        final char DAI1_1b = (char) 0x58f1;

        final char DAI2_2 = (char) 0x8d30;
        final char A_2a = (char) 0x4e8c;
        final char A_2b = (char) 0x4e24;
        final char A_2c = (char) 0x5169;
        final char DAI2_2b = (char) 0x5f10;
        final char DAI2_2c = (char) 0x8cb3;
        final char DAI2_2d = (char) 0x8cae;
        final char DAI2_2e = (char) 0x5f0d;

        final char A_3a = (char) 0x53c3;
        final char A_3 = (char) 0x4e09;
        final char A_3b = (char) 0x53c2;
        final char A_3c = (char) 0x53c1;
        final char DAI2_3 = (char) 0x5f0e;

        final char DAI_4 = (char) 0x8086; // 肆(daiji)
        final char A_4 = (char) 0x56db;

        final char DAI_5 = (char) 0x4F0D; // daiji
        final char A_5 = (char) 0x4e94;

        final char A_6_1 = (char) 0x9678;

        final char A_6_1b = (char) 0x9646;
        final char DAI_6 = (char) 0x516d;

        final char DAI_7 = (char) 0x67d2; // daiji
        final char A_7 = (char) 0x4e03;

        final char DAI_8 = (char) 0x634c;// daiji
        final char A_8 = (char) 0x516b;

        final char DAI_9 = (char) 0x7396;// daiji
        final char A_9 = (char) 0x4e5d;

        // Each group of stacked labels falls through to one return, so a new form of a digit only
        // needs a case label in its group.
        switch (c) {
        case '0':
        case (char) 0xff10:
            // zero
        case A_000_1:
            // zero
        case A_000_3:
        case A_000_2:
        case (char) 0x3007:
            // 〇, IDEOGRAPHIC NUMBER ZERO
            return 0;

        case '1':
        case (char) 0xff11:
            // one
        case A_1a:
            // 1
        case DAI1_1a:
            // 壹 kan
        case DAI1_1b:
            // 壱 jp
        case (char) 0x5f0c:
            // 弌 little used

            return 1;

        case '2':
        case (char) 0xff12:
            // two
        case A_2a:
            // two
        case A_2b:
            // two
        case A_2c:
            // two
        case DAI2_2:
            // two
        case DAI2_2b:
            // two
        case DAI2_2c:
            // two
        case DAI2_2d:
            // two
        case DAI2_2e:
            // two

            return 2;

        case '3':
        case (char) 0xff13:
            // three
        case A_3:
            // three
        case DAI2_3:
        case A_3a:
        case A_3b:
        case A_3c:
            return 3;

        case '4':
        case (char) 0xff14:
            // four
        case A_4:
            // four
        case DAI_4:
            // four jp

            return 4;

        case '5':
        case (char) 0xff15:
            // five
        case A_5:
            // five
        case DAI_5:
            // five

            return 5;

        case '6':
        case (char) 0xff16:
            // six
        case A_6_1:
            // six jp
        case A_6_1b:
        case DAI_6:
            // six

            return 6;

        case '7':
        case (char) 0xff17:
            // seven
        case A_7:
            // seven
        case DAI_7:
            // seven jp

            return 7;

        case '8':
        case (char) 0xff18:
            // eight
        case A_8:
            // eight
        case DAI_8:
            // eight jp

            return 8;

        case '9':
        case (char) 0xff19:
            // nine
        case A_9:
            // nine
        case DAI_9:
            // nine jp

            return 9;

        }
        // Non-digits yield -1 rather than 0, so they stay distinct from the digit zero.
        return INVALID_NUMBER;
    }

    /**
     * thousand, hundred, ten
     */
    public int toSmallMultiplierFactor(final char c) {
        // Two characters each give 10, 100 and 1000, the multipliers below ten thousand.
        final char A_10a = (char) 0x5341;
        final char DAI2_10 = (char) 0x62fe;
        final char A_100a = (char) 0x767e;
        final char DAI2_100 = (char) 0x4f70;

        final char A_1000 = (char) 0x5343;
        final char DAI2_1000 = (char) 0x4edf;

        switch (c) {
        case A_10a:
        case DAI2_10:
            return 10;
        case A_100a:
        case DAI2_100:
            return 100;
        case A_1000:
        case DAI2_1000:
            return 1000;
        }
        // -1 means the char is not a small multiplier.
        return INVALID_NUMBER;
    }

    /**
     * man, oku, cho
     */
    public long toBigMultiplierFactor(final char c) {
        // Recognizes five characters: two for 10000, two that share 100000000, and A_1eN12, which
        // returns the constant written in its case. There is no case beyond these, and the long
        // type follows the interface.
        final char A_10000a = (char) 0x4e07;
        final char A_10000b = (char) 0x842c;
        final char A_1eN8 = (char) 0x5104;
        final char A_1eN8_b = (char) 0x4ebf;
        final char A_1eN12 = (char) 0x5146;

        switch (c) {
        case A_10000a:
        case A_10000b:
            return 10000;
        case A_1eN8_b:
            return 100000000;
        case A_1eN8:
            return 100000000;
        case A_1eN12:
            return 1000000;
        }
        // INVALID_NUMBER is widened to -1L.
        return INVALID_NUMBER;
    }

    /**
     * twenty, thirty, forty
     */
    public int toTensMultiple(final char c) {
        // Only one character per value is listed here: 20, 30 and 40.
        final char A_20 = (char) 0x5eff;
        final char A_30 = (char) 0x5345;
        final char A_40 = (char) 0x534c;

        switch (c) {
        case A_30:
            return 30;
        case A_40:
            return 40;
        case A_20:
            return 20;
        }
        // Any other char yields -1, meaning it is not a tens character.
        return INVALID_NUMBER;
    }

}
