/*
 * Turns a rule string into a stream of RuleChar values, one per call to nextChar, which reads raw
 * characters through nextCharLL so that line and column counts stay current. Outside quotes, '#'
 * comments are skipped to the line end, and backslash escapes are decoded by retrieveUnescaped and
 * its hex, octal and table helpers into code points marked as quoted. Single quotes toggle a quote
 * mode in which every character is marked quoted. These methods share the reading state: iterator
 * index, last char, line, column, quote mode, scan index and first-read flag. RdrPosition
 * snapshots and restores that state so a caller can return to an earlier point.
 */
package com.ibm.dltj.icu.rule.parser;

import com.ibm.dltj.icu.Log;

import java.text.CharacterIterator;
import java.text.ParsePosition;
import java.text.StringCharacterIterator;

/**
 * A class to allow reading through the rules while treating
 * quoted characters and names as single characters, skipping
 * comments, handling line and column counting, etc.
 */
public class RuleCharReader implements IErrorReporter
{
    private final String _rules;
    
    protected final CharacterIterator _rulesIter;

    // In order to return the line numbers, we have to remember the
    // last character.

    char _lastChar;
    /**
     * One-based line number and the column of the last character read; error passes both to the
     * log.
     */
    int _lineNum;
    int _charNum;
    /**
     * True between an opening and a closing single quote; a line break inside a quote logs an
     * error and clears it.
     */
    boolean _quoteMode;
    /**
     * Offset of the character that the latest nextChar call began with; getParsePosition wraps it.
     */
    int _scanIndex;
    /**
     * True until the first read, because the iterator already sits on the first character, so that
     * read must use current() rather than next().
     */
    boolean _first;
    
    static String getCopyright() {
       return "\n\n(C) Copyright Sample Vendor 2006, 2007.\n\n";
    }



    public RuleCharReader(String rules)
    {
        _lastChar = 0;
        _lineNum = 1;
        _charNum = 0;
        _quoteMode = false;
        _scanIndex = 0;

        _rules = rules;
        _rulesIter = new StringCharacterIterator(_rules);
        _first = true;
    }



    public void error(String message)
    {
        // The position comes from the line and column counters as they stand at the moment of the
        // call.
        Log.logError(message, new Integer(_lineNum), new Integer(_charNum));
    }


    ParsePosition getParsePosition()
    {
        return new ParsePosition(_scanIndex);
    }

    public int getScanIndex()
    {
        return _scanIndex;
    }

    public int getNextIndex()
    {
        // Offset just past the iterator's current character, which after a read is the next one to
        // be read.
        return _rulesIter.getIndex() + 1;
    }

    public String getRules()
    {
        return _rules;
    }

    void skipTo(int offset)
    {
        // Reads raw characters so the line and column counts stay right, but quote, comment and
        // escape handling are bypassed.
        while (_rulesIter.getIndex() < offset)
        {
            nextCharLL();
        }
    }

    /**
     * Line-end characters: carriage return, line feed, next line and line separator.
     */
    private static final char chCR = (char) 0x000D;
    private static final char chLF = (char) 0x000A;
    private static final char chNEL = (char) 0x0085;
    private static final char chLS = (char) 0x2028;
    
    private int nextCharLL()
    {
        char ch;

        if (_first)
        {
            _first = false;
            ch = _rulesIter.current();
        } else
        {
            ch = _rulesIter.next();
        }
        
        // At the end, subclasses are notified through endOfFile and EOF (-1) is returned.
        if (ch == CharacterIterator.DONE)
        {
            endOfFile();
            return EOF;
        }

        // A line feed right after a carriage return is not counted again, so CR LF advances the
        // line once; a lone LF or any other break starts a new line at column 0.
        if ((ch == chCR) || (ch == chNEL) || (ch == chLS) || ((ch == chLF) && (_lastChar != chCR)))
        {
            _lineNum++;
            _charNum = 0;
            
            if (_quoteMode)
            {
                error("U_BRK_NEW_LINE_IN_QUOTED_STRING");
                _quoteMode = false;
            }
        } else
        {
            // A line feed never advances the column, even as the second half of CR LF.
            if (ch != chLF)
            {
                _charNum++;
            }
        }

        // Remembered so the next call can recognise the LF of a CR LF pair.
        _lastChar = ch;
        
        return ch;
    }

    public RuleChar nextChar()
    {
        // The iterator moves into the character, except for the first one, which it already holds.
        _scanIndex = _first ? _rulesIter.getIndex() : _rulesIter.getIndex() + 1;

        int c = nextCharLL();
        if (c == EOF)
        {
            return new RuleChar(EOF, false);
        } else
        {
            boolean quoted = false;

            char peek;
            // A single quote comes back as itself only when doubled; a lone quote flips quote
            // mode, so 'ab' reads as (, a, b, ).
            if (c == 39) // Single quote
            {
                // Looks one character ahead; if it is not a second quote, the iterator steps back
                // so the next read sees it.
                peek = _rulesIter.next();
                if (peek == 39)
                {
                    return new RuleChar(peek, true); // doubled quote yields a literal quote
                } else
                {
                    _rulesIter.previous();
                    _quoteMode = !_quoteMode;
                    c = _quoteMode ? 40 : 41; // opening quote reported as '(', closing as ')'
                    quoted = false;
                    return new RuleChar(c, quoted);
                }
            } else
            {
                // Inside quotes every character, including '#' and backslash, is returned
                // literally and marked quoted.
                if (_quoteMode)
                {
                    quoted = true;
                } else
                {
                    if (c == 35) // '#' starts a comment up to the end of the line
                    {
                        startComment();
                        // The line-end character (or EOF) that ends the comment stays in c and is
                        // returned as an ordinary unquoted character, so the parser still sees the
                        // line break.
                        do {
                            c = nextCharLL();
                        } while(!((c == EOF) || (c == chCR) || (c == chLF) || (c == chNEL) || (c == chLS)));
                        
                        endComment();
                    }

                    if (c == EOF)  // test for EOF
                    {
                        return new RuleChar(EOF, false);
                    }
                    
                    // A backslash outside quotes is replaced by the decoded code point, marked
                    // quoted so it is not taken as syntax; a failed decode yields -1.
                    if (c == 92) // Reverse Solidus
                    {
                        c = retrieveUnescaped();
                        quoted = true;
                    }
                }
            }

            return new RuleChar(c, quoted);
        }
    }
    
    /**
     * Hook for subclasses, called when '#' is seen outside quotes; endComment follows once the
     * comment's line end or EOF has been read.
     */
    protected void startComment()
    {
        // Noop
    }
    
    protected void endComment()
    {
        // Noop
    }
    
    /**
     * Hook for subclasses, called each time a raw read reaches the end of the rules.
     */
    protected void endOfFile()
    {
        // Noop
    }

    private int retrieveUnescaped()
    {
        int retval = -1;

        // Remembered so the column can be advanced by the characters consumed here, since these
        // reads bypass nextCharLL.
        int priorIndex = _rulesIter.getIndex();

        char c = _rulesIter.next();
        switch (c)
        {
        case 117 :
            retval = convertHex(4, 4, false);
            break;

        case 85 :
            retval = convertHex(8, 8, false);
            break;

        case 120 :
            c = _rulesIter.next();
            if (c == 123)
            {
                retval = convertHex(1, 8, true);
            } else
            {
                // No brace, so step back and the character after x is read as the first hex digit.
                _rulesIter.previous();
                retval = convertHex(1, 2, false);
            }
            break;

        default :
            int digit = digit8(c);
            if (digit >= 0)
            {
                retval = convertOctal(1, 3, digit);
            } else
            {
                retval = convertEscapeTable(c);
            }
        }

        // Every helper signals a bad or out-of-range escape with -1, which is still returned to
        // the caller after the error is logged.
        if (retval < 0)
        {   
            error("U_BRK_HEX_DIGITS_EXPECTED");
        }
        
        _charNum += (_rulesIter.getIndex() - priorIndex);
        
        return retval;
    }

    
    /**
     * Resolves a non-numeric escape: first UNESCAPE_MAP, read as key/value pairs with ascending
     * keys so the scan stops at the first larger key; then \c for control characters; then a lead
     * surrogate joined with a following trail; otherwise the character itself.
     */
    private int convertEscapeTable(char c)
    {
        int retval;

        for (int j = 0; j < UNESCAPE_MAP.length; j += 2)
        {
            if (c == UNESCAPE_MAP[j])
            {
                return UNESCAPE_MAP[j + 1];
            }
            if (c < UNESCAPE_MAP[j])
            {
                break;
            }
        }
        // \cX keeps only the low 5 bits of X, so \cA gives 0x41 & 0x1F = 1; a surrogate pair after
        // c is combined first.
        if (c == 99) // c
        {
            retval = _rulesIter.next();
            if ((retval & 0xFC00) == 0xD800)
            { // only special case CTRL-Surrogate pairs
                char trail = _rulesIter.next();
                if ((trail & 0xFC00) == 0xDC00)
                {
                    retval = ((retval - CLASS_SURROGATE_HIGH) << HALF_SHIFT) + (trail - CLASS_SURROGATE_LOW) + HALF_BASE;
                } else
                {
                    // Not a trail surrogate, so step back and it is read again later.
                    _rulesIter.previous();
                }
            }
            retval &= 0x001F;
        } else if ((c & 0xFC00) == 0xD800) // lead surrogate: try to pair it with the next char
        {
            char lead = c;
            char trail = _rulesIter.next();
            if ((trail & 0xFC00) == 0xDC00)
            {
                // For D83D followed by DE00: ((0xD83D - 0xD800) << 10) + (0xDE00 - 0xDC00) +
                // 0x10000 = 0xF400 + 0x200 + 0x10000 = 0x1F600.
                retval = ((lead - CLASS_SURROGATE_HIGH) << HALF_SHIFT) + (trail - CLASS_SURROGATE_LOW) + HALF_BASE;
            } else
            {
                _rulesIter.previous();
                retval = c;
            }
        } else
        {
            retval = c;
        }
        return retval;
    }

    /**
     * A value whose bits above the low 10 equal 0xD800 lies in 0xD800-0xDBFF, the lead surrogates;
     * 0xDC00 marks the trail range the same way.
     */
    private static final int CLASS_MASK = 0xFFFFFC00;
    private static final int CLASS_SURROGATE_HIGH = 0xd800;
    private static final int CLASS_SURROGATE_LOW = 0xdc00;
    private static final int UTF32_MAX_VALUE = 0x10ffff;

    /**
     * Reads up to maxDig hex digits, stopping early and stepping back at a non-digit; fewer than
     * minDig digits, a missing '}' when strict, or a result outside 0 to 0x10FFFF gives -1.
     */
    private int convertHex(int minDig, int maxDig, boolean strict)
    {
        int codePoint = 0;
        int i = 0;
        for (; i < maxDig; i++)
        {
            char c = _rulesIter.next();
            if (c == CharacterIterator.DONE)
            {
                break;
            }
            int digit = digit16(c);
            if (digit < 0)
            {
                _rulesIter.previous();
                break;
            }
            codePoint = (codePoint << 4) | digit;
        }
        if (i < minDig)
        {
            return -1;
        }
        if (strict && (_rulesIter.next() != '}'))
        {
            _rulesIter.previous();
            return -1;
        }
        // Eight digits can overflow into a negative int, as with \U80000000, which the first test
        // rejects.
        if ((codePoint < 0) || (codePoint > UTF32_MAX_VALUE))
        {
            return -1;
        }
        if ((codePoint & CLASS_MASK) == CLASS_SURROGATE_HIGH)
        { // allow paired surrogates
            int s = _rulesIter.getIndex();
            if (_rulesIter.next() == '\\')
            {
                int trail = retrieveUnescaped();
                if ((trail & CLASS_MASK) == CLASS_SURROGATE_LOW)
                {
                    codePoint = ((codePoint - CLASS_SURROGATE_HIGH) << HALF_SHIFT)
                            + (trail - CLASS_SURROGATE_LOW) + HALF_BASE;
                } else
                {
                    _rulesIter.setIndex(s);
                }
            } else
            {
                _rulesIter.previous();
            }
        }
        return codePoint;
    }

    /**
     * firstDig is the digit the caller already read and counts toward maxDig, so \101 reads two
     * more digits: (1*8 + 0)*8 + 1 = 65.
     */
    private int convertOctal(int minDig, int maxDig, int firstDig)
    {
        int codePoint = firstDig;
        int i = 1;
        for (; i < maxDig; i++)
        {
            char c = _rulesIter.next();
            int digit = digit8(c);
            if (digit < 0)
            {
                _rulesIter.previous();
                break;
            }
            codePoint = (codePoint << 3) | digit;
        }
        if (i < minDig)
        {
            return -1;
        }
        if ((codePoint < 0) || (codePoint > UTF32_MAX_VALUE))
        {
            return -1;
        }
        return codePoint;
    }

    private static final char[] UNESCAPE_MAP = new char[]
    {
    };

    /**
     * Value of an ASCII octal digit '0' to '7', or -1.
     */
    private static int digit8(char c)
    {
        if ((c >= 48) && (c <= 55))
        {
            return c - 48;
        } else
        {
            return -1;
        }
    }

    /**
     * Value of an ASCII hex digit in either case, or -1.
     */
    private static int digit16(char c)
    {
        if ((c >= 48) && (c <= 57))
        {
            return c - 48;
        }
        if ((c >= 97) && (c <= 102))
        {
            return c - 97 + 10;
        }
        if ((c >= 65) && (c <= 70))
        {
            return c - 65 + 10;
        }
        return -1;
    }



    private static final int HALF_SHIFT = 10;
    private static final int HALF_BASE = 0x00010000;
    /**
     * Returned for end of input; being negative, it differs from every char value.
     */
    private static final int EOF = -1;

    /**
     * Snapshot of all reading state; passing it to setPosition later rewinds the reader, including
     * line, column and quote mode, to exactly this point.
     */
    public RdrPosition getPosition()
    {
        return new RdrPosition(this);
    }

    public void setPosition(RdrPosition rdrPos)
    {
        rdrPos.setPosition(this);
    }
    
    public static class RdrPosition
    {
          private final int _index;
          private final char _lastChar;
          private final int _lineNum;
          private final int _charNum;
          private final boolean _quoteMode;
          private final int _scanIndex;
          private final boolean _first;
          
          /**
           * Copies every mutable field of the reader; any new reader state must be added here and
           * in setPosition, or a restore would leave it stale.
           */
          RdrPosition(RuleCharReader reader)
          {
              _index = reader._rulesIter.getIndex();
              _lastChar = reader._lastChar;
              _lineNum = reader._lineNum;
              _charNum = reader._charNum;
              _quoteMode = reader._quoteMode;
              _scanIndex = reader._scanIndex;
              _first = reader._first;
          }
          
          void setPosition(RuleCharReader reader)
          {
              
              reader._rulesIter.setIndex(_index);
              reader._lastChar = _lastChar;
              reader._lineNum = _lineNum;
              reader._charNum = _charNum;
              reader._quoteMode = _quoteMode;
              reader._scanIndex = _scanIndex;
              reader._first = _first;
          }
    }
}
