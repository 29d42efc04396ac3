/*
 * Named tests over a span's covered text, each constant able to build its own MiniTest. Constants
 * holding a plain character, such as the comma, build an exact-equality test through
 * StringMiniTestCoveredText. The case and character-class constants override miniTest and build a
 * MiniTestRegexCoveredText from an anchored regex.
 */
package com.ibm.talent.jfst.symbol;

import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.symbol.test.MiniTestRegexCoveredText;
import com.ibm.talent.jfst.symbol.test.StringMiniTestCoveredText;

enum OrthographicType
{
        /**
         * The three double-quote constants share one string, as do PERIOD and DOT, so each group
         * builds equal tests.
         */
        ODQ("\""), CDQ("\""), DDQ("\""), // double quotes
        COMMA(","), // comma
        PERIOD("."), DOT("."), // period
        OSQ("'"), CSQ("'"), // single 'open' and 'close' quote
        LPAREN("("), RPAREN(")"), // left and right parenthesis
        HYPHEN("-"), // hyphen (MINUS)
        UPPER("^\\p{Lu}+$")
        {
            // The regex passed to the constructor is stored in pattern, but this override builds
            // its test from its own copy of the literal, so the two strings must be kept identical
            // when editing.
            @Override
            MiniTest miniTest()
            {
                return new MiniTestRegexCoveredText("^\\p{Lu}+$");
            }
        }, // upper case
        LOWER("^\\p{Ll}+$")
        {
            @Override
            MiniTest miniTest()
            {
                return new MiniTestRegexCoveredText("^\\p{Ll}+$");
            }
        }, // lower case
        /**
         * This test needs an upper or title case first letter and a lowercase letter later. For
         * example, Paris matches but PARIS does not, and UPPER matches PARIS instead.
         */
        LUPPER("^[\\p{Lu}\\p{Lt}].*\\p{Ll}.*$")
        {
            @Override
            MiniTest miniTest()
            {
                return new MiniTestRegexCoveredText("^[\\p{Lu}\\p{Lt}].*\\p{Ll}.*$");
            }
        }, // leading upper text with lowercase letters
        /**
         * For example, xValue and 9Lives match: the first character is lowercase, a digit or an
         * underbar, and an uppercase letter appears later.
         */
        MIXED("^[\\p{Ll}0-9_].*\\p{Lu}.*$")
        {
            @Override
            MiniTest miniTest()
            {
                return new MiniTestRegexCoveredText("^[\\p{Ll}0-9_].*\\p{Lu}.*$");
            }
        }, // leading lower or numeric, but with uppercase elsewhere in the word
        PUNC("^\\p{P}+$")
        {
            @Override
            MiniTest miniTest()
            {
                return new MiniTestRegexCoveredText("^\\p{P}+$");
            }
        }, // punctuation
        SWORD("^[\\p{L}0-9_]+$")
        {
            @Override
            MiniTest miniTest()
            {
                return new MiniTestRegexCoveredText("^[\\p{L}0-9_]+$");
            }
        }, // simple word: underbar letters and digits only
        /**
         * SWORD accepts abc_12, but ALPHA rejects it because of the underbar and digits.
         */
        ALPHA("^\\p{L}+$")
        {
            @Override
            MiniTest miniTest()
            {
                return new MiniTestRegexCoveredText("^\\p{L}+$");
            }
        }; // pure alpha; underbars and digits disqualify
    
        private String pattern;
    
        OrthographicType(String pattern)
        {
            this.pattern = pattern;
        }
    
        /**
         * This default test, used by the literal constants, requires the covered text to equal
         * pattern exactly. It is the only place pattern is read.
         */
        MiniTest miniTest()
        {
            return new StringMiniTestCoveredText(pattern, MiniTest.tEQUAL);
        }
    
        @Override
        public String toString()
        {
            // A star is printed before the name, giving for example *UPPER, while name() and
            // valueOf still use the bare name.
            return '*' + super.toString();
        }
    
        static String getCopyright()
        {
            return "\n\n" + "(C) Copyright Example Software Co. 2006, 2013." + "\n\n";
        }
    }
