package com.ibm.dltj.decomposition;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.IOException;

/**
 * Factory class for methods to create decomposition atoms.
 *
 */
public class DecompositionAtomFactory {
    /**
     * Constant for creating a true atom
     */
    final static int ATOM_TRUE = 0;
	/**
	 * Constant for creating a match atom
	 */
	final static int ATOM_MATCH = 1;
	/**
	 * Constant for creating a lemma atom
	 */
	final static int ATOM_LEMMA = 2;
	
    /**
     * Constant for creating an "ends in" atom
     */
    final static int ATOM_ENDS_IN = 3;
    
    /**
     * Constant for creating a "starts with" atom
     */
    final static int ATOM_STARTS_WITH = 4;
    
    /**
     * Constant for creating a "matches the ending of" atom
     */
    final static int ATOM_MATCH_ENDING = 5;
    
    /**
     * Constant for creating a "matches the beginning of" atom
     */
    final static int ATOM_MATCH_BEGINNING = 6;
    
    /**
     * Constant for creating a "matches constraint code" atom.
     */
    final static int ATOM_CONSTRAINT_CODE = 7;
    

    /**
     * Constant for creating bofa test atoms
     */
    public final static int ATOM_BOFA = 64;

    /**
     * Constant for creating a gram test
     */
    public final static int ATOM_GRAM = 65;
    
    /**
     * Constant for creating an "is" test atom.
     */
    final static int ATOM_IS = 66;
    
    /**
     * Constant for creating a "case" test atom.
     */
    final static int ATOM_CASE = 67;
    
    /**
     * Constant for creating a part of speech test atom.
     */
    public final static int ATOM_POS = 68;
    
    /**
     * Constant for creating a "word_case" test atom.
     */
    final static int ATOM_WORD_CASE = 69;
    
    /**
     * Constant for creating a conjunction atom
     */
    public final static int ATOM_CONJUNCTION = 128;

    /**
     * Constant for creating a disjunction atom
     */
    final static int ATOM_DISJUNCTION = 129;
    
    /**
     * Highest type value of a test atom that contains a string.
     * Use atomType <= ATOM_LAST_STRING for a test.
     */
    final static public int ATOM_LAST_STRING = 63;

    /**
     * Highest type value of a test atom that contains an integer.
     * Use atomType <= ATOM_LAST_INT (after the string check) for a test.
     */
    final static int ATOM_LAST_INT = 127;
	
    
    /**
     * Creates a decomposition atom of the given type and with the 
     * given integer test value.
     *  
     * @param atomType type of atom to create, one of the constants starting with
     *  ATOM_
     * @param value the value of the integer test for this atom.
     * @param negated whether to negate the atom
     * 
     * @return a DecompositionAtom that performs the requested test with the
     * given integer test value.
     */
    static public DecompositionAtom createAtom(final int atomType, final int value, boolean negated) {
        // Only the integer test types (64 to 69) are built here. Any other type, including string,
        // true and compound types, gives null rather than an exception.
        switch (atomType) {
        default:
            return null;

        case ATOM_BOFA:
            return new DecompositionAtomBofa(value, negated);
        
        case ATOM_GRAM:
            return new DecompositionAtomGrammar(value, negated);

        case ATOM_IS:
            return new DecompositionAtomIs(value, negated);

        case ATOM_CASE:
            return new DecompositionAtomCase(value, negated);

        case ATOM_POS:
            return new DecompositionAtomPos(value, negated);

        case ATOM_WORD_CASE:
            return new DecompositionAtomWordCase(value, negated);
        }
    }

    /**
     * Creates a decomposition atom of the given type and with the
     * given string test value.
     * 
     * @param atomType type of atom to create, one of the constants starting with
     *  ATOM_
     * @param toMatch the string that will be used in the atom's test.
     * @param negated whether to negate the atom
     * @return a DecompositionAtom that performs the requested test with the
     * 	   test string 
     */
    static public DecompositionAtom createAtom(final int atomType, final String toMatch, boolean negated) {
        // Only the string test types (1 to 7) are built here. Any other type gives null rather
        // than an exception.
        switch (atomType) {
        default:
            return null;

        case ATOM_MATCH:
            return new DecompositionAtomMatch(toMatch, negated);

        case ATOM_LEMMA:
            return new DecompositionAtomLemma(toMatch, negated);
            
        case ATOM_ENDS_IN:
            return new DecompositionAtomEndsIn(toMatch, negated);

        case ATOM_STARTS_WITH:
            return new DecompositionAtomStartsWith(toMatch, negated);

        case ATOM_MATCH_ENDING:
            return new DecompositionAtomMatchEnding(toMatch, negated);

        case ATOM_MATCH_BEGINNING:
            return new DecompositionAtomMatchBeginning(toMatch, negated);
            
        case ATOM_CONSTRAINT_CODE:
            return new DecompositionAtomConstraintCode(toMatch, negated);
        }

    }
    
    
    /**
     * Reads one atom in a fixed order: an int type, a negation flag, then a payload whose kind
     * depends on the type range. For example, type 3 reads a UTF string, type 66 reads an int, and
     * types 128 and 129 hand the rest of the stream to the compound loader.
     */
    static DecompositionAtom load(DataInput data) throws IOException, DLTException {
        int type = data.readInt();
        boolean isNegated = data.readBoolean();
        
        /* See if it's a non-resource test, like true or false */
        if (type == ATOM_TRUE)
            return isNegated ? DecompositionAtom.False : DecompositionAtom.True;
        
        // The range checks depend on the order of the constants. ATOM_TRUE (0) is handled first,
        // so types 1 to 63 carry a string and 64 to 127 carry an int.
        if (type <= ATOM_LAST_STRING) {
            /* String based test atom */
            String toMatch = data.readUTF();
            
            // The payload has already been consumed even if this returns null, so the stream stays
            // aligned for the next atom.
            return createAtom(type, toMatch, isNegated);
        }
        
        if (type <= ATOM_LAST_INT) {
            /* Integer based test atom */
            int testInt = data.readInt();
            
            // The int payload is read before the type is checked, so an unknown type in 64 to 127
            // still consumes exactly four bytes.
            return createAtom(type, testInt, isNegated);
        }
        
        // Only types above 127 reach this point, and only 128 and 129 are compound atoms.
        switch (type) {
        case ATOM_CONJUNCTION:
            return DecompositionConjunction.load(data, isNegated);
        case ATOM_DISJUNCTION:
            return DecompositionDisjunction.load(data, isNegated);
        }
        
        // Any other type above 127 ends loading with this error.
        throw new DLTException(Messages.getString(
                            "invalid.decomposition.atom")); //$NON-NLS-1$
    }

}
