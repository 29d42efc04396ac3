package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossProcessor;

/**
 * Factory for default MWUDictionary objects.
 */
public class MWUDictionaryFactory {

    public static final String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";

    /**
     * MWU dictionary signature.
     */
    public static final int SIGNATURE_MWU = 813112604;

    /**
     * Lemmatized MWU dictionary signature.
     */
    public static final int SIGNATURE_LEMMATIZED_MWU = 813112591;

    /**
     * Create a freshly allocated MWUDictionary object based on the given Signature.
     *
     * @param signature identifies the type of object that the caller is after.
     * @param glosses the gloss collection handler
     * @param newGlossProcessor the gloss processor
     * @return an object of the requested type, or null if the signature is not recognized.
     * @throws DLTException if the dictionary cannot be created.
     */
    public static MWUDictionary createMWU(int signature, GlossCollectionHandler glosses, CharacterMap map, GlossProcessor newGlossProcessor, boolean allowDuplicateKeys) throws DLTException {
        switch(signature) {
            // Signature 0 also yields the plain MWU dictionary, though isMWUSignature returns
            // false for 0.
            case 0:
            case SIGNATURE_MWU:
                return new MWUDictionaryImpl(glosses, map, newGlossProcessor, allowDuplicateKeys);
            case SIGNATURE_LEMMATIZED_MWU:
                return new MWUDictionaryLemmatized(glosses, map, newGlossProcessor);
            // Callers must handle null for any unrecognized signature.
            default: return null;
        }
    }

    /**
     * Is the given signature one created by this factory?
     * @param signature
     * @return True iff the given signature is one created by this factory.
     */
    public static boolean isMWUSignature(int signature) {
        // Only the two named signatures count here; 0 does not.
        switch(signature) {
            case SIGNATURE_LEMMATIZED_MWU:
            case SIGNATURE_MWU:
                return true;
            default:
                return false;
        }
    }
}
