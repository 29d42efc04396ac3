/*
 * Turns a pair of codes into a bitmask of category flags. Each flag constant except ZERO is a
 * distinct power of two, so flags combine with OR and can be tested with AND. getType switches on
 * derivCode to pick base flags, and some branches switch on posCode to add one or two more. Every
 * branch sets at least one bit, so the result is never ZERO. A derivCode that matches no case
 * yields ANY.
 */
package com.ibm.dltj;

/**
 * The class is abstract, so it cannot be instantiated directly; it is used only through static
 * members.
 */
abstract class JaCategory {
    static String getCopyright() {
        return
            "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n";
    }

    /**
     * ANY is 1, a bit of its own that getType sets only in its default branch.
     */
    public static final int ZERO               = 0;
    public static final int ANY                = 1;
    public static final int KATSUYOU_GOBI      = 2;
    public static final int DOUSHI_GOKAN       = 4;
    public static final int DOUSHI_GOBI        = 8;
    public static final int SAHEN_DOUSHI_GOKAN = 16;
    public static final int SAHEN_DOUSHI_GOBI  = 32;
    public static final int MIZENKEI           = 64;
    public static final int MIZENKEI_SETSUZOKU = 128;
    public static final int RENYOUKEI          = 256;
    public static final int RENYOUKEI_SETSUZOKU= 512;
    public static final int KATEIKEI           = 1024;
    public static final int KATEIKEI_SETSUZOKU = 2048;
    public static final int JODOUSHI_GOKAN     = 4096;
    public static final int JODOUSHI_GOBI      = 8192;
    public static final int JOSHI              = 16384;
    public static final int RENGO_JOSHI        = 32768;
    public static final int KEIYOUSHI_GOKAN    = 65536;
    public static final int KEIYOUSHI_GOBI     = 131072;
    public static final int KEIYOUDOUSHI_GOKAN = 262144;
    public static final int MEISHIKA           = 524288;
    public static final int KEIYOUSHITEKI_JODOUSHI  = 1048576;

    // Combines the category flags selected by the two codes into one bitmask.
    public static final int getType(int posCode, int derivCode) {

        int type = ZERO;

        // For example, getType(13, 1) gives MIZENKEI, RENYOUKEI, KATEIKEI and SAHEN_DOUSHI_GOKAN:
        // 64 + 256 + 1024 + 16 = 1360. Any other posCode swaps in DOUSHI_GOKAN (4), giving 1348.
        switch (derivCode) {
        case 1:
            type |= MIZENKEI | RENYOUKEI | KATEIKEI;
            switch (posCode) {
            case 13:
            case 14:
                type |= SAHEN_DOUSHI_GOKAN;
                break;
            default:
                type |= DOUSHI_GOKAN;
            }
            break;

        case 2:
        case 3:
            type |= MIZENKEI | RENYOUKEI | KATEIKEI | DOUSHI_GOKAN;
            break;

        // Here, and for the other cases without an inner switch, posCode has no effect on the
        // result.
        case 7:
            type |= MEISHIKA;
            break;

        case 17:
        case 18:
        case 19:
            type |= KEIYOUDOUSHI_GOKAN;
            break;

        case 22:
        case 23:
            type |= KEIYOUSHI_GOKAN;
            break;

        // For example, getType(27, 31) gives 4096 + 64 + 512 = 4672. A posCode not listed leaves
        // just JODOUSHI_GOKAN (4096).
        case 31:
            type |= JODOUSHI_GOKAN;
            switch (posCode) {
            case 12:
            case 45:
            case 59:
            case 61:
                type |= RENYOUKEI;
                break;
            case 27:
                type |= MIZENKEI | RENYOUKEI_SETSUZOKU;
                break;
            case 44:
                type |= KATEIKEI;
                break;
            case 50:
                type |= RENYOUKEI_SETSUZOKU | KATEIKEI;
                break;
            case 63:
                type |= RENYOUKEI_SETSUZOKU;
                break;
            case 66:
                type |= MIZENKEI_SETSUZOKU;
                break;
            }
            break;

        case 32:
            type |= KEIYOUSHITEKI_JODOUSHI | JODOUSHI_GOKAN;
            break;

        case 33:
        case 34:
            type |= JODOUSHI_GOKAN | DOUSHI_GOBI;
            switch (posCode) {
            case 12:
                type |= RENYOUKEI;
                break;
            }
            break;

        case 35:
            type |= JODOUSHI_GOKAN;
            break;

        case 36:
            type |= JODOUSHI_GOKAN | JODOUSHI_GOBI;
            switch (posCode) {
            case 12:
                type |= RENYOUKEI;
                break;
            }
            break;

        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
            type |= JOSHI;
            break;

        case 42:
            type |= JOSHI | RENGO_JOSHI;
            switch (posCode) {
            case 12:
                type |= RENYOUKEI;
                break;
            }
            break;

        case 43:
            type |= JOSHI;
            switch (posCode) {
            case 50:
                type |= KATEIKEI;
                break;
            case 69:
                type |= RENYOUKEI_SETSUZOKU;
                break;
            case 73:
                type |= KATEIKEI_SETSUZOKU;
                break;
            }
            break;

        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
            type |= JOSHI;
            break;

        case 51:
            type |= JOSHI | RENGO_JOSHI;
            break;

        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
            type |= JOSHI;
            break;

        // There are no base flags here; the whole result depends on posCode. For example, posCode
        // 35 gives SAHEN_DOUSHI_GOBI alone (32). An unlisted posCode gives four flags: 2 + 8 +
        // 8192 + 32768 = 40970.
        case 58:
            switch (posCode) {
            case 12:
            case 28:
            case 29:
            case 30:
                type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI
                    | RENGO_JOSHI | RENYOUKEI;
                break;
            case 27:
                type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI
                    | RENGO_JOSHI | MIZENKEI;
                break;
            case 32:
                type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI
                    | RENGO_JOSHI | KATEIKEI;
                break;
            case 35:
            case 36:
            case 38:
                type |= SAHEN_DOUSHI_GOBI;
                break;
            case 37:
                type |= SAHEN_DOUSHI_GOBI | RENYOUKEI;
                break;
            default:
                type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI
                    | RENGO_JOSHI;
            }
            break;

        case 59:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI;
            switch (posCode) {
            case 12:
            case 28:
                type |= RENYOUKEI;
                break;
            }
            break;

        case 60:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI;
            switch (posCode) {
            case 12:
            case 28:
            case 29:
            case 37:
                type |= RENYOUKEI;
                break;
            }
            break;

        // Cases 61 and 62 share the same base flags and differ only in which posCodes add
        // RENYOUKEI, MIZENKEI or KATEIKEI.
        case 61:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI
                | KEIYOUSHI_GOBI;
            switch (posCode) {
            case 12:
            case 41:
            case 42:
                type |= RENYOUKEI;
                break;
            case 27:
                type |= MIZENKEI;
                break;
            case 44:
                type |= KATEIKEI;
                break;
            }
            break;

        case 62:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI
                | KEIYOUSHI_GOBI;
            switch (posCode) {
            case 12:
            case 45:
            case 47:
                type |= RENYOUKEI;
                break;
            case 27:
                type |= MIZENKEI;
                break;
            case 50:
                type |= KATEIKEI;
                break;
            }
            break;

        case 63:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI;
            switch (posCode) {
            case 12:
            case 41:
            case 42:
            case 47:
                type |= RENYOUKEI;
                break;
            case 27:
                type |= MIZENKEI;
                break;
            case 44:
                type |= KATEIKEI;
                break;
            }
            break;

        case 64:
        case 65:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI;
            break;

        // posCode is ignored here, so getType(12, 999) returns 1.
        default:
            type |= ANY;
        }

        return type;
    }
}
