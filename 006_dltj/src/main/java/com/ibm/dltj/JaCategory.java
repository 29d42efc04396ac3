/*
 * Defines single-bit Japanese category flags and derives a combined flag set from a pair of codes.
 * getType first switches on jpos to choose a base set of flags, then for some jpos values switches
 * on jkom to add form flags. For example, getType(13, 1) returns MIZENKEI | RENYOUKEI | KATEIKEI |
 * SAHEN_DOUSHI_GOKAN = 64 + 256 + 1024 + 16 = 1360.
 */
package com.ibm.dltj;

/**
 * Holds only static members. Each flag from ANY up is a distinct bit from 1 << 0 to 1 << 20, so
 * flags combine with | and are tested with &. ZERO is not a flag; it is the empty set.
 */
abstract class JaCategory {
    /**
     * 0
     */
    public static final int ZERO                    = 0;
    
    /**
     * Any category.
     */
    public static final int ANY                     = (1 << 0); // 1
    /**
     * 活用語尾
     */
    public static final int KATSUYOU_GOBI           = (1 << 1); // 2
    /**
     * 動詞語幹(先行部)
     */
    public static final int DOUSHI_GOKAN            = (1 << 2); // 4
    /**
     * 動詞語尾
     */
    public static final int DOUSHI_GOBI             = (1 << 3); // 8
    /**
     * サ変動詞語幹(先行部)
     */
    public static final int SAHEN_DOUSHI_GOKAN      = (1 << 4); // 16
    /**
     * サ変動詞語尾
     */
    public static final int SAHEN_DOUSHI_GOBI       = (1 << 5); // 32
    /**
     * 未然形
     */
    public static final int MIZENKEI                = (1 << 6); // 64
    /**
     * 未然形接続
     */
    public static final int MIZENKEI_SETSUZOKU      = (1 << 7); // 128
    /**
     * 連用形
     */
    public static final int RENYOUKEI               = (1 << 8); // 256
    /**
     * 連用形接続
     */
    public static final int RENYOUKEI_SETSUZOKU     = (1 << 9); // 512
    /**
     * 仮定形
     */
    public static final int KATEIKEI                = (1 << 10); // 1024
    /**
     * 仮定形接続
     */
    public static final int KATEIKEI_SETSUZOKU      = (1 << 11); // 2048
    /**
     * 助動詞語幹(先行部)
     */
    public static final int JODOUSHI_GOKAN          = (1 << 12); // 4096
    /**
     * 助動詞語尾
     */
    public static final int JODOUSHI_GOBI           = (1 << 13); // 8192
    /**
     * 助詞 postposition
     */
    public static final int JOSHI                   = (1 << 14); // 16384
    /**
     * 連語助詞
     */
    public static final int RENGO_JOSHI             = (1 << 15); // 32768
    /**
     * 形容詞語幹(先行部)
     */
    public static final int KEIYOUSHI_GOKAN         = (1 << 16); // 65536
    /**
     * 形容詞語尾
     */
    public static final int KEIYOUSHI_GOBI          = (1 << 17); // 131072
    /**
     * 形容動詞語幹(先行部)
     */
    public static final int KEIYOUDOUSHI_GOKAN      = (1 << 18); // 262144
    /**
     * 名詞化
     */
    public static final int MEISHIKA                = (1 << 19); // 524288
    /**
     * 形容詞的助動詞
     */
    public static final int KEIYOUSHITEKI_JODOUSHI  = (1 << 20); // 1048576
    
    
    /**
     * Every listed jpos sets at least one bit in every jkom branch, and any unlisted jpos yields
     * ANY, so the result is never 0. A jkom that is not listed for a jpos adds nothing beyond that
     * jpos's base flags.
     */
    public static final int getType(int jkom, int jpos) {
        int type = 0;
        switch (jpos) {
        case 1:
            type |= MIZENKEI | RENYOUKEI | KATEIKEI;
            // jkom 13 or 14 selects the SAHEN_DOUSHI_GOKAN stem flag, and any other jkom selects
            // DOUSHI_GOKAN; both keep the three form flags.
            switch (jkom) {
            case 13:
            case 14:
                type |= SAHEN_DOUSHI_GOKAN;
                break;
            default:
                type |= DOUSHI_GOKAN;
                break;
            }
            break;
        // Cases 2 and 3 give the same set whatever jkom is: 64 + 256 + 1024 + 4 = 1348.
        case 2:
            type |= MIZENKEI | RENYOUKEI | KATEIKEI | DOUSHI_GOKAN;
            break;
        case 3:
            type |= MIZENKEI | RENYOUKEI | KATEIKEI | DOUSHI_GOKAN;
            break;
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
        // Example: getType(50, 31) = JODOUSHI_GOKAN | RENYOUKEI_SETSUZOKU | KATEIKEI = 4096 + 512
        // + 1024 = 5632.
        case 31:
            type |= JODOUSHI_GOKAN;
            switch (jkom) {
            case 12:
            case 45:
            case 59:
            case 61:
                type |= RENYOUKEI;
                break;
            case 27:
                type |= MIZENKEI;
                type |= RENYOUKEI_SETSUZOKU;
                break;
            case 44:
                type |= KATEIKEI;
                break;
            case 50:
                type |= RENYOUKEI_SETSUZOKU;
                type |= KATEIKEI;
                break;
            case 63:
                type |= RENYOUKEI_SETSUZOKU;
                break;
            case 66:
                type |= MIZENKEI_SETSUZOKU;
                break;
            default:
            }
            break;
        case 32:
            type |= KEIYOUSHITEKI_JODOUSHI;
            type |= JODOUSHI_GOKAN;
            break;
        // Cases 33 and 34 are identical: JODOUSHI_GOKAN | DOUSHI_GOBI, plus RENYOUKEI only for
        // jkom 12.
        case 33:
            type |= JODOUSHI_GOKAN;
            type |= DOUSHI_GOBI;
            switch (jkom) {
            case 12:
                type |= RENYOUKEI;
                break;
            default:
            }
            break;
        case 34:
            type |= JODOUSHI_GOKAN;
            type |= DOUSHI_GOBI;
            switch (jkom) {
            case 12:
                type |= RENYOUKEI;
                break;
            default:
            }
            break;
        case 35:
            type |= JODOUSHI_GOKAN;
            break;
        case 36:
            type |= JODOUSHI_GOKAN;
            type |= JODOUSHI_GOBI;
            switch (jkom) {
            case 12:
                type |= RENYOUKEI;
                break;
            default:
            }
            break;
        // 助詞
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
            type |= JOSHI;
            break;
        case 42:
            type |= JOSHI;
            type |= RENGO_JOSHI;
            switch (jkom) {
            case 12:
                type |= RENYOUKEI;
                break;
            default:
            }
            break;
        // The jkom values 50, 69 and 73 each add a different form flag to JOSHI.
        case 43:
            type |= JOSHI;
            switch (jkom) {
            case 50:
                type |= KATEIKEI;
                break;
            case 69:
                type |= RENYOUKEI_SETSUZOKU;
                break;
            case 73:
                type |= KATEIKEI_SETSUZOKU;
                break;
            default:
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
            type |= JOSHI;
            type |= RENGO_JOSHI;
            break;
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
            type |= JOSHI;
            break;
        // Unlike its neighbours, 58 has no common base: jkom 35, 36, 37 and 38 give only
        // SAHEN_DOUSHI_GOBI (plus RENYOUKEI for 37, so 32 + 256 = 288), while every other jkom
        // gives the four ending flags, 2 + 8 + 8192 + 32768 = 41010, plus any form flag.
        case 58:
            switch (jkom) {
            case 12:
            case 28:
            case 29:
            case 30:
                type |= KATSUYOU_GOBI | DOUSHI_GOBI;
                type |= JODOUSHI_GOBI | RENGO_JOSHI;
                type |= RENYOUKEI;
                break;
            case 27:
                type |= KATSUYOU_GOBI | DOUSHI_GOBI;
                type |= JODOUSHI_GOBI | RENGO_JOSHI;
                type |= MIZENKEI;
                break;
            case 32:
                type |= KATSUYOU_GOBI | DOUSHI_GOBI;
                type |= JODOUSHI_GOBI | RENGO_JOSHI;
                type |= KATEIKEI;
                break;
            case 35:
            case 36:
            case 38:
                type |= SAHEN_DOUSHI_GOBI;
                break;
            case 37:
                type |= SAHEN_DOUSHI_GOBI;
                type |= RENYOUKEI;
                break;
            default:
                type |= KATSUYOU_GOBI | DOUSHI_GOBI;
                type |= JODOUSHI_GOBI | RENGO_JOSHI;
                break;
            }
            break;
        // Cases 59 to 65 all start from the same four ending flags, worth 41010.
        case 59:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI;
            switch (jkom) {
            case 12:
            case 28:
                type |= RENYOUKEI;
                break;
            default:
            }
            break;
        case 60:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI;
            switch (jkom) {
            case 12:
            case 28:
            case 29:
            case 37:
                type |= RENYOUKEI;
                break;
            default:
            }
            break;
        // 61 and 62 also add KEIYOUSHI_GOBI (131072); for example, getType(27, 61) = 41010 +
        // 131072 + 64 = 172146.
        case 61:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI;
            type |= KEIYOUSHI_GOBI;
            switch (jkom) {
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
            default:
            }
            break;
        case 62:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI;
            type |= KEIYOUSHI_GOBI;
            switch (jkom) {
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
            default:
            }
            break;
        case 63:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI;
            switch (jkom) {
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
            default:
            }
            break;
        // 64 and 65 return the four ending flags only, whatever jkom is.
        case 64:
        case 65:
            type |= KATSUYOU_GOBI | DOUSHI_GOBI | JODOUSHI_GOBI | RENGO_JOSHI;
            break;
        // Any jpos not listed above maps to ANY alone, which is 1.
        default:
            type |= ANY;
        }
        return type;
    }

}
