package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.BitSet;
import java.util.StringTokenizer;

/**
 * This class represents a token case.
 */

public final class CaseGloss extends Gloss
{
    static String copyright()
    {
        return "\n\n" + "(C) Copyright Sample Holdings 2003, 2008.\n\n";
    }

    /**
     * Case values of the older stored format, one bit each; read maps them to new values through
     * OLD_CASE_MAPPING.
     */
    static private final int OLD_CASE_LOWER       =   1;
    static private final int OLD_CASE_UPPER       =   2;
    static private final int OLD_CASE_FIRST_TITLE =   4;
    static private final int OLD_CASE_ALL_TITLE   =   8;
    static private final int OLD_CASE_CRAZY       =  16;
    static private final int FLAG_NEW_CASES      = 256;	// indicates new case system was used
    /**
     * The case sits in the bits of PROPER_CASE_MASK and also serves as the shift getMask applies
     * to a mask: lower 24, title 16, upper 8, crazy 0.
     */
    static private final int PROPER_CASE_LOWER   =  24;
    static private final int PROPER_CASE_TITLE   =  16;
    static private final int PROPER_CASE_UPPER   =   8;
    static private final int PROPER_CASE_CRAZY   =   0;
    /**
     * This bit lies inside SHIFT_MASK, so once set the shift is at least 32 and the shifted mask
     * becomes zero in getMask; a permanent gloss then reports only its stored permitted bits.
     */
    static private final int FLAG_MASK_SPECIFIED =  32;
    static private final int PROPER_CASE_MASK    =  24;		// the bits that describe the case
    static private final int SHIFT_MASK          =  56;		// mask for bit shift for permitted case
    static private final int FLAG_ALL_WORDS_TITLE = 512;

    /**
     * Permitted-case bits live in the top byte, above every case and flag bit.
     */
    static public final int PERMITS_CASE_LOWER       = 0x01000000;
    static public final int PERMITS_CASE_TITLE       = 0x02000000;
    static public final int PERMITS_CASE_UPPER       = 0x04000000;
    static public final int PERMITS_CASE_TITLE_FIRST = 0x08000000;
    static public final int PERMITS_CASE_CRAZY       = 0x10000000;
    static private final int PERMITTED_CASE_MASK     = 0xFF000000;

    /**
     * A mask method holds one byte per gloss case. Example: PROMOTE is 0x04040607; a lower gloss
     * shifts it by 24 and keeps 0x07 (lower, title, upper), a title gloss keeps 0x06, an upper
     * gloss 0x04, a crazy gloss the top byte 0x04.
     */
    static public final int MASK_METHOD_PROMOTE             = 67372551;
    static public final int MASK_METHOD_PROMOTE_TITLE_FIRST_ONLY = 67372557;
    static public final int MASK_METHOD_PROPER              = 262657;
    static public final int MASK_METHOD_PROPER_TITLE_FIRST  = 262665;
    static public final int MASK_METHOD_DEMOTE              = 17236737;
    static public final int MASK_METHOD_ALLCASE             = 117901063;
    static public final int MASK_METHOD_EXPAND_TITLE        = 264705;

    /**
     * Word delimiters shared by allTitleCase, AllTitleTestCase and isStringAllTitle.
     */
    static private final String WORD_DELIM = " -\u2007\u3000\u2010";

    /**
     * Order matters, since the first test that accepts wins. A string with no uppercase letter,
     * even an empty one, is lower; a single capital like "A" is first-title, not upper; "Ab Cd" is
     * all-title; crazy accepts anything and so catches the rest.
     */
    static private final TestCase[] TEST_CASE = 
    {
        new LowerTestCase(),
        new FirstTitleTestCase(),
        new UpperTestCase(),
        new AllTitleTestCase(),
        new CrazyTestCase()
    };
    
    /**
     * Pairs of old value and new value; read scans the pairs, and the first pair is also the
     * result for unmatched old values.
     */
    static private short[] OLD_CASE_MAPPING =
    {
        OLD_CASE_LOWER,             PROPER_CASE_LOWER + FLAG_NEW_CASES,
        OLD_CASE_UPPER,             PROPER_CASE_UPPER + FLAG_NEW_CASES,
        OLD_CASE_FIRST_TITLE,       PROPER_CASE_TITLE + FLAG_NEW_CASES,
        OLD_CASE_ALL_TITLE,         PROPER_CASE_CRAZY + FLAG_ALL_WORDS_TITLE + FLAG_NEW_CASES,
        OLD_CASE_CRAZY,             PROPER_CASE_CRAZY + FLAG_NEW_CASES
    };
    
    //------------------------------------------------
    // Data Members
    //

    private int _case;
    /**
     * Set only by the crazy test when built from a string, or by read; positions past its length
     * count as lowercase.
     */
    private BitSet _crazyCase;      // every bit set says it should be uppercase

    //------------------------------------------------
    // Constructors
    //

    public CaseGloss()
    {
    }

    public CaseGloss( String string )
    {
        // initialize case
        synchronized( TEST_CASE )
        {
            for( int i = 0; i < TEST_CASE.length; i++ )
            {
                TestCase testCase = TEST_CASE[i];

                if( testCase.isValid( string ) )
                {
                    // set case
                    _case = testCase.getCase(); 
                    // Must be read right after isValid, since the crazy test keeps the set from its
                    // latest call.
                    _crazyCase = testCase.getCrazyBitSet();
                    break;
                }
            }
        }
    }

    /**
     * The BitSet is passed on by reference, so a copy shares it with the gloss it came from.
     */
    private CaseGloss( int caseType, BitSet crazyCase )
    {
        _case = caseType;
        _crazyCase = crazyCase;
    }

    //------------------------------------------------
    // Methods
    //

    public String getCase( String string )
    {
        if( string == null ) return null;

        switch ( _case & PROPER_CASE_MASK )
        {
            case PROPER_CASE_LOWER:

                return string.toLowerCase();

            case PROPER_CASE_UPPER:

                return string.toUpperCase();

            case PROPER_CASE_TITLE:

                return firstTitleCase( string );

            case PROPER_CASE_CRAZY:

                // All-title glosses are stored as crazy plus FLAG_ALL_WORDS_TITLE, so the flag
                // picks per-word title case over the per-position pattern.
                if( (_case & FLAG_ALL_WORDS_TITLE) != 0 )
                    return allTitleCase( string );
                else return crazyCase( string );

            default:

                return string;
        }

    }

    /**
     * Returns a new gloss with the given mask method applied and marked as permanent.
     *
     * @return returns a new gloss with the mask applied.
     */
    public CaseGloss copyAssignMask( int applyCaseMask )
    {
        // The new gloss keeps the permitted bits this mask yields now; FLAG_MASK_SPECIFIED then
        // stops getMask from adding any later mask.
        return new CaseGloss( applyMethod( applyCaseMask ) | FLAG_MASK_SPECIFIED, _crazyCase );
    }

    /**
     * Takes the top byte of each argument and packs them low to high: permitted_case lands in the
     * byte a lower gloss reads, method in the byte a crazy gloss reads.
     */
    static public int createMaskMethod( int permitted_case, int title_case, int comparison_mask, int method )
    {
        return ( (permitted_case & 0xFF000000) >> 24 )
            | ( (title_case & 0xFF000000) >> 16 )
            | ( (comparison_mask & 0xFF000000) >> 8)
            | ( (method & 0xFF000000) >> 0);
    }

    /**
     * Shifts the mask by this case's shift bits and keeps the permitted case byte.
     */
    public final int getMask( int applyCaseMask )
    {
        // Shifting as a long makes shifts of 32 and more yield zero; an int shift would take the
        // amount modulo 32 and leave the mask unshifted.
        return ( _case | (int)( ( (long)applyCaseMask ) << (_case & SHIFT_MASK) ) ) & PERMITTED_CASE_MASK;
    }

    /**
     * @param compMask the case mask to apply to the CaseGloss, see getMask
     * @return true if the resulting mask permits any of the cases in applyCaseMask
     */
    public boolean permitsCase( int applyCaseMask, int compMask )
    {
        return ( getMask( compMask ) & applyCaseMask ) != 0;
    }

    public boolean permitsCase( int applyCaseMask, int compMask, CharacterIterator charIter, int startOff, int endOff )
    {
        // The extra check runs only for a crazy gloss asked about crazy case with text at hand:
        // the text passes if recasing it to this gloss's pattern leaves it unchanged.
        boolean retVal = permitsCase( applyCaseMask, compMask );

        // have to analyze it a bit further to see if the string is capitalized properly
        if( !retVal && isCrazyCase() && ( ( applyCaseMask & PERMITS_CASE_CRAZY ) != 0 ) && ( charIter != null)  )
        {
            String str = Utils.makeString( charIter, startOff, endOff );
            retVal = str.equals( getCase( str ) );
        }
        return retVal;
    }

    /**
     * 0x18 is PROPER_CASE_MASK, so caseVal should be one of the PROPER_CASE values.
     */
    public boolean isCase( int caseVal )
    {
        return (_case & 0x18) == caseVal;
    }

    public boolean isAllTitleCase()
    {
        return (_case & FLAG_ALL_WORDS_TITLE) != 0;
    }

    public boolean isLowerCase()
    {
        return isCase( PROPER_CASE_LOWER );
    }

    public boolean isUpperCase()
    {
        return isCase( PROPER_CASE_UPPER );
    }

    public boolean isTitleCase()
    {
        return isCase( PROPER_CASE_TITLE );
    }

    /**
     * Same test as isTitleCase; the stored case does not tell first-word title apart.
     */
    public boolean isFirstTitleCase()
    {
        return isCase( PROPER_CASE_TITLE );
    }

    public boolean isCrazyCase()
    {
        // Also true for all-title glosses, which are stored as crazy with a flag.
        return isCase( PROPER_CASE_CRAZY );
    }

    /**
     * Returns the second gloss when both masks share any permitted case, else this one.
     */
    public CaseGloss chooseCompatibleCase( int applyCaseMask, CaseGloss caseGlossTwo, int applyCaseMaskTwo )
    {
        if( ( getMask( applyCaseMask ) & caseGlossTwo.getMask( applyCaseMaskTwo ) ) != 0 ) return caseGlossTwo;
        else return this;
    }

    private final int applyMethod( int applyCaseMask )
    {
        // Like getMask but keeps the case and flag bits, giving a full case value.
        return _case | ( (int)( ( (long)applyCaseMask ) << (_case & SHIFT_MASK) ) & PERMITTED_CASE_MASK );
    }

    /** The case value: the PROPER case bits and flags. */
    public int getCaseValue()
    {
        return _case;
    }

    public boolean hasPermanentMask() { return ( _case & FLAG_MASK_SPECIFIED ) != 0; }

    BitSet getCrazyBitSet()
    {
        return _crazyCase;
    }

    private static void titleCase( String string, StringBuffer out )
    {
        int len = string.length();
        if( len == 0 ) return;
        
        // Lowercases everything after the first char, so "mcDonald" becomes "Mcdonald"; empty
        // input appends nothing.
        out.append( Character.toUpperCase( string.charAt(0) ) );

        if( len > 1 )
            out.append( string.substring(1).toLowerCase() );
    }

    private static String firstTitleCase( String string )
    {
        int len = string.length();
        if( len == 0 ) return string;

        StringBuffer out = new StringBuffer( len );

        titleCase( string, out );

        return out.toString();
    }

    private static String allTitleCase( String string )
    {
        int len = string.length();
        if( len == 0 ) return string;

        StringBuffer out = new StringBuffer( len );
        
        // Delimiters come back as tokens and are copied through, so "jean-luc" becomes "Jean-Luc".
        StringTokenizer st = new StringTokenizer( string, WORD_DELIM, true );

        while( st.hasMoreTokens() )
        {
            titleCase( st.nextToken(), out );
        }
        return out.toString();
    }

    private String crazyCase( String string )
    {
        if( _crazyCase == null )
            return string;

        // start adjusting the case characters
        int len = string.length();
        if( len == 0 ) return string;

        StringBuffer out = new StringBuffer( len );
        for( int i = 0; i < len; i++ )
        {
            char ch = string.charAt( i );

            // A position past the end of the set reads false, so characters beyond the stored
            // pattern are lowercased.
            if( _crazyCase.get( i ) )
            {
                // upper bit
                out.append( Character.toUpperCase( ch ) );
            }
            else
            {
                // lower bit
                out.append( Character.toLowerCase( ch ) );
            }
        }
        return out.toString();
    }

    //------------------------------------------------
    // equals
    //

    public boolean equals( Object o )
    {
        if( !( o instanceof CaseGloss ) ) return false;

        CaseGloss that = (CaseGloss) o;

        // The whole value must match, permitted bits and flags included, not just the case.
        if( this._case != that._case ) return false;

        if( this._crazyCase == null )
        {
            if( that._crazyCase != null ) return false;
        }
        else
        {
            if( !_crazyCase.equals( that._crazyCase ) ) return false;
        }
        
        return true;
    }

    //------------------------------------------------
    // getType
    //

    public int getType()
    {
        return TYPE_CASE;
    }

    //------------------------------------------------
    // hashCode
    //

    public int hashCode()
    {
        // Uses the same fields as equals, so equal glosses get equal hash codes.
        int code = _case;

        if( _crazyCase != null )
        {
            code *= 13;
            code += _crazyCase.hashCode();
        }
        return code;
    }

    
    //------------------------------------------------
    // isStringAllTitle
    //

    /**
     * Answers whether the text between begin and end is all title case.
     * The iterator position is restored afterwards.
     */
    public static boolean isStringAllTitle( CharacterIterator ci, int begin, int end )
    {
        // Each word must start with an uppercase char and go on without one. "New York" passes;
        // "New  York" fails since the second space is expected to be uppercase; "NEW" fails. An
        // empty range is true.
        int pos = ci.getIndex();
        char c = ci.setIndex( begin );
        boolean upper = true;

        while( ci.getIndex() < end )
        {
            if( upper != Character.isUpperCase( c ) )
            {
                ci.setIndex( pos );
                return false;
            }

            // adjust ups and downs
            upper = (WORD_DELIM.indexOf( c ) >= 0); // true for spaces
            
            c = ci.next();
        }

        ci.setIndex( pos );

        return true;
    }

    //------------------------------------------------
    // read
    //

    /**
     * Reads the state of this Object from a DataInputStream.
     * 
     * @param  in  the DataInputStream to read from
     * @param  dataVersion  the data version
     *
     * @throws IOException  passes any IOExceptions to the invoker
     */
    public void read( DataInputStream in, int dataVersion )
        throws IOException
    {
        in.readInt();                       // the gloss index that write puts first
        _case = in.readInt();               // read in case mask

        if( (_case & FLAG_NEW_CASES) == 0 )
        {
            // determine old_case mask from bits set
            int c;
            // Scans old values at indices 8, 6, 4, 2; with no match c ends at 0, so unknown values
            // map like OLD_CASE_LOWER. Example: old 4 becomes title plus FLAG_NEW_CASES, 272.
            for( c = OLD_CASE_MAPPING.length - 2; c > 0; c-=2 )
            {
                if( OLD_CASE_MAPPING[c] == _case )
                    break;
            }

            _case = OLD_CASE_MAPPING[c+1];
        }
        if( ( _case & FLAG_ALL_WORDS_TITLE ) != 0 )
        {
            // all-words title is kept as crazy case with the all-title flag
            _case = ( _case & ~PROPER_CASE_MASK ) | PROPER_CASE_CRAZY;
        }
        // read in crazy case mask
        int len = in.readInt();             // read in length of set
        // -1 marks a missing set, as write produces for null.
        if( len < 0 )
            _crazyCase = null;
        else
        {
            _crazyCase = new BitSet( len );
            for( int bx = 0; bx < len; bx++ )
            {
                if( in.readBoolean() )
                    _crazyCase.set( bx );
            }
        }
    }

    //------------------------------------------------
    // write
    //
   
    /**
     * Writes the state of this Object to a DataOutputStream.  
     * 
     * @param  dos  the DataOutputStream to write to
     * @param  mapper used to map Glosses to indices
     *
     * @throws IOException  passes any IOExceptions to the invoker
     */
    public void write( DataOutputStream dos, GlossMapper mapper )
        throws IOException, DLTException
    {
       // Only new-format values are written; read converts old ones on the way in.
       assert ( _case & FLAG_NEW_CASES ) != 0;
        
        dos.writeInt( mapper.getGlossIndex( this ) );
        dos.writeInt( _case );

        if( _crazyCase == null )
            dos.writeInt( -1 );
        else
        {
            // length() stops after the highest set bit, so trailing false bits are not written;
            // the set read back still compares equal.
            int len = _crazyCase.length();
            dos.writeInt( len );
            for( int bx = 0; bx < len; bx++ )
                dos.writeBoolean( _crazyCase.get( bx ) );
        }
    }

    //------------------------------------------------
    // toString
    //

    /**
     * a printable String of this object's data content.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append( "Case(" );

        switch( _case & PROPER_CASE_MASK )
        {
            case PROPER_CASE_LOWER:
                buf.append( 'L' );
                break;

            case PROPER_CASE_UPPER:
                buf.append( 'U' );
                break;

            case PROPER_CASE_CRAZY:
                if( (_case & FLAG_ALL_WORDS_TITLE) != 0 )
                    buf.append( "AT" );
                else buf.append( 'C' );
                break;

            case PROPER_CASE_TITLE:
                buf.append( 'T' );
                break;

        }

        // Permitted bits are printed only for a permanent mask.
        if( (_case & FLAG_MASK_SPECIFIED) != 0 )
        {
            // this case gloss has a permanent case
            buf.append( ':' );

            if( (_case & PERMITS_CASE_LOWER) != 0 )
                buf.append( 'l' );

            if( (_case & PERMITS_CASE_TITLE) != 0 )
                buf.append( 't' );
            else
            // is the case title but only first char?
            if( ( _case & PERMITS_CASE_TITLE_FIRST ) != 0 )
                buf.append( 'f' );
            
            if( (_case & PERMITS_CASE_UPPER) != 0 )
                buf.append( 'u' );

            if( (_case & PERMITS_CASE_CRAZY) != 0 )
                buf.append( 'c' );
        }

        if( _crazyCase != null )
        {
            buf.append( ';' );
            buf.append( _crazyCase.toString() );
        }

        buf.append( ')' );

        return (buf.capacity() > buf.length()) ? new String( buf.toString() ) : buf.toString();
    }

    //------------------------------------------------
    // inner classes
    //

    static private interface TestCase
    {
        public boolean isValid( String string );
        public int getCase();
        public BitSet getCrazyBitSet();
    }

    static private abstract class BaseTestCase
        implements TestCase
    {
        private final int _case;

        BaseTestCase( int caseType )
        {
            // Every case built from a test carries FLAG_NEW_CASES, which write requires.
            _case = caseType | FLAG_NEW_CASES;
        }

        public int getCase()
        {
            return _case;
        }

        public BitSet getCrazyBitSet()
        {
            return null;
        }
    }

    static private class LowerTestCase
        extends BaseTestCase
    {
        LowerTestCase()
        {
            super( PROPER_CASE_LOWER );
        }

        public boolean isValid( String string )
        {
            if( string == null ) return false;

            for( int i = 0, len = string.length(); i < len; i++ )
            {
                if( Character.isUpperCase( string.charAt( i ) ) ) return false;
            }

            return true;
        }
    }

    static private class UpperTestCase
        extends BaseTestCase
    {
        UpperTestCase()
        {
            super( PROPER_CASE_UPPER );
        }

        public boolean isValid( String string )
        {
            if( string == null ) return false;

            for( int i = 0, len = string.length(); i < len; i++ )
            {
                if( Character.isLowerCase( string.charAt( i ) ) ) return false;
            }

            return true;
        }
    }

    static private class FirstTitleTestCase
        extends BaseTestCase
    {
        FirstTitleTestCase()
        {
            super( PROPER_CASE_TITLE );
        }

        public boolean isValid( String string )
        {
            if( string == null ) return false;

            int len = string.length();
            if( len == 0 ) return false;

            if( !Character.isUpperCase( string.charAt( 0 ) ) ) return false;
            
            for( int i = 1; i < len; i++ )
            {
                if( Character.isUpperCase( string.charAt( i ) ) ) return false;
            }

            return true;
        }
    }

    static private class AllTitleTestCase
        extends BaseTestCase
    {
        static private final FirstTitleTestCase FIRST_CASE_TEST = new FirstTitleTestCase();

        AllTitleTestCase()
        {
            super( FLAG_ALL_WORDS_TITLE );
        }

        public boolean isValid( String string )
        {
            if( string == null ) return false;

            // Delimiters are dropped, so a string of only delimiters passes with no token checked.
            StringTokenizer st = new StringTokenizer( string, WORD_DELIM, false );

            while( st.hasMoreTokens() )
            {
                String token = st.nextToken();
                
                // all words should start with an upperCase
                if( !FIRST_CASE_TEST.isValid( token ) )
                    return false;
            }

            return true;
        }
    }

    static private class CrazyTestCase
        extends BaseTestCase
    {
        private BitSet _crazyCase;

        CrazyTestCase()
        {
            super( PROPER_CASE_CRAZY );
        }

        public boolean isValid( String string )
        {
            if( string == null ) return false;

            int len = string.length();

            // A fresh set on each call, so a gloss keeps its set after later tests.
            _crazyCase = new BitSet( len );
            for( int i = 0; i < len; i++ )
            {
                char c = string.charAt( i );

                _crazyCase.set( i, Character.isUpperCase( c ) );
            }

            return true;
        }

        public BitSet getCrazyBitSet()
        {
            return _crazyCase;
        }
    }


    /**
     * The case of the text from start to end, as a gloss made from it.
     */
    public CaseGloss( CharacterIterator text, int start, int end )
    {
        this( Utils.makeString( text, start, end ) );
    }

    /**
     * The permitted-case bit of a case value (that of a text or a gloss).
     */
    static int permitBit( int caseValue )
    {
        switch( caseValue & PROPER_CASE_MASK )
        {
            case PROPER_CASE_LOWER: return PERMITS_CASE_LOWER;
            case PROPER_CASE_UPPER: return PERMITS_CASE_UPPER;
            case PROPER_CASE_TITLE: return PERMITS_CASE_TITLE | PERMITS_CASE_TITLE_FIRST;
            default:
                return ( caseValue & FLAG_ALL_WORDS_TITLE ) != 0 ? PERMITS_CASE_TITLE : PERMITS_CASE_CRAZY;
        }
    }

    /**
     * The case value of a text with the permitted cases of the mask method added: the case of
     * the text itself and those the method's byte for that case gives.
     */
    static public int applyMethod( int caseValue, int applyCaseMask )
    {
        return caseValue | permitBit( caseValue )
            | ( (int)( ( (long)applyCaseMask ) << (caseValue & SHIFT_MASK) ) & PERMITTED_CASE_MASK );
    }

    /**
     * Whether the case value is the given PROPER case (lower 24, title 16, upper 8, crazy 0).
     */
    static public boolean isCase( int caseValue, int properCase )
    {
        return ( caseValue & PROPER_CASE_MASK ) == properCase;
    }

    /**
     * Whether a word whose stored case is caseValue may stand for text of the given permitted
     * cases, under the mask method; a non-zero promotion also lets a lower-case word stand for
     * title case.
     */
    static public boolean permitsCase( int permittedCases, int applyCaseMask, int caseValue, int promotion )
    {
        CaseGloss g = new CaseGloss( caseValue, null );
        if( g.permitsCase( permittedCases, applyCaseMask ) ) return true;
        return promotion != 0 && g.isLowerCase() && ( permittedCases & PERMITS_CASE_TITLE ) != 0;
    }

    /**
     * Index of the cached filtering of a gloss collection for these case flags: their permitted
     * case bits.
     */
    static public int getFilterIndex( int caseFlags )
    {
        return ( caseFlags >>> 24 ) & 0x1F;
    }

    /** The case gloss of a gloss: the gloss itself, or the case element of a gloss vector. */
    static CaseGloss caseGlossOf( Gloss g )
    {
        if( g instanceof CaseGloss ) return (CaseGloss) g;
        if( g instanceof AbstractGlossVectorGloss ) return ((AbstractGlossVectorGloss) g).getGloss( CaseGloss.class );
        return null;
    }

    /**
     * The glosses of the collection whose case permits the case flags, without looking at the
     * text: glosses without a case are kept, and crazy-case ones are left for
     * {@link #refilterByCase}. Null when none remains.
     */
    static public GlossCollection prefilterByCase( GlossCollection gc, int caseFlags, int applyCaseMask )
    {
        return filter( gc, caseFlags, applyCaseMask, null, 0, 0 );
    }

    /**
     * The glosses of an already prefiltered collection whose case permits the text from start to
     * limit. Null when none remains.
     */
    static public GlossCollection refilterByCase( GlossCollection gc, int caseFlags, int applyCaseMask,
            CharacterIterator text, int start, int limit )
    {
        return filter( gc, caseFlags, applyCaseMask, text, start, limit );
    }

    /** Filters the collection by the case of the text from start to end. */
    static public GlossCollection filterByCase( GlossCollection gc, int caseFlags, int applyCaseMask,
            CharacterIterator text, int start, int end )
    {
        return ( gc == null ) ? null : gc.filterByCase( caseFlags, applyCaseMask, text, start, end );
    }

    private static GlossCollection filter( GlossCollection gc, int caseFlags, int applyCaseMask,
            CharacterIterator text, int start, int limit )
    {
        if( gc == null ) return null;
        int permitted = caseFlags & PERMITTED_CASE_MASK;
        if( permitted == 0 ) permitted = permitBit( caseFlags );
        GlossCollection out = null;
        int i = 0;
        for( Gloss g : gc )
        {
            CaseGloss cg = caseGlossOf( g );
            boolean keep = cg == null
                || ( text == null ? cg.permitsCase( permitted, applyCaseMask ) || cg.isCrazyCase()
                                  : cg.permitsCase( permitted, applyCaseMask, text, start, limit ) );
            if( keep && out != null ) out.add( g );
            if( !keep && out == null )
            {
                out = new GlossCollection();
                out.setOwnerDictionary( gc.getOwnerDictionary() );
                int j = 0;
                for( Gloss before : gc )
                {
                    if( j++ == i ) break;
                    out.add( before );
                }
            }
            i++;
        }
        if( out == null ) return gc.isEmpty() ? null : gc;
        return out.isEmpty() ? null : out;
    }

    /**
     * Reads the case of text.
     */
    public static final class CaseExtractor
    {
        private CaseExtractor() {}

        /** The case value of the text from start to end. */
        public static int getSubStringCase( CharacterIterator text, int start, int end )
        {
            int save = text.getIndex();
            int c = new CaseGloss( Utils.makeString( text, start, end ) )._case;
            text.setIndex( save );
            return c;
        }

        /**
         * The permitted-case bits of the text from start to end; a title-case first word of a
         * sentence may also be a lower-case word.
         */
        public static int getSubStringCaseMask( CharacterIterator text, int start, int end, boolean firstWord )
        {
            int c = getSubStringCase( text, start, end );
            int mask = permitBit( c );
            if( firstWord && isCase( c, PROPER_CASE_TITLE ) ) mask |= PERMITS_CASE_LOWER;
            return mask;
        }

        /**
         * The case of one character in two bits: its proper-case value (lower, title, upper, or
         * none for a character without case) shifted down to the low bits.
         */
        public static int getOffset( char c )
        {
            if( Character.isLowerCase( c ) ) return PROPER_CASE_LOWER >> 3;
            if( Character.isTitleCase( c ) ) return PROPER_CASE_TITLE >> 3;
            if( Character.isUpperCase( c ) ) return PROPER_CASE_UPPER >> 3;
            return PROPER_CASE_CRAZY >> 3;
        }

        private static final int STEP_STARTED = 2, STEP_FIRST_UPPER = 4, STEP_LOWER = 8, STEP_UPPER_AFTER_FIRST = 16;

        /**
         * One step of the case tracker over a word, character by character from state 1, with the
         * character's case offset ({@link #getOffset(char)}: 3 lower, 2 title, 1 upper, 0 none).
         */
        public static int takeStepWithOffset( int state, int offset )
        {
            if( ( state & STEP_STARTED ) == 0 )
            {
                state |= STEP_STARTED | ( offset == 1 ? STEP_FIRST_UPPER : 0 );
            }
            else if( offset == 1 ) state |= STEP_UPPER_AFTER_FIRST;
            if( offset == 3 ) state |= STEP_LOWER;
            return state;
        }

        /**
         * The case value of the word the tracker went over, as the {@link CaseGloss#CaseGloss(String)}
         * tests give it: no capital is lower case, a capital first letter alone is title case, no
         * small letter is upper case, anything else crazy.
         */
        public static int getCaseMask( int state )
        {
            if( ( state & ( STEP_FIRST_UPPER | STEP_UPPER_AFTER_FIRST ) ) == 0 ) return PROPER_CASE_LOWER;
            if( ( state & STEP_UPPER_AFTER_FIRST ) == 0 ) return PROPER_CASE_TITLE;
            if( ( state & STEP_LOWER ) == 0 ) return PROPER_CASE_UPPER;
            return PROPER_CASE_CRAZY;
        }
    }
}
