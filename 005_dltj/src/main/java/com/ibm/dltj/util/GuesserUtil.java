/*
 * Rebuilds a collection of morphological glosses for a guessed word. Each MidGloss is replaced by
 * a new MidGloss whose BasicCutPasteGloss elements become LemmaGloss objects holding the lemma
 * that the cut-paste rule yields for the whole input. Every other gloss is added unchanged. The
 * result is a new GlossCollection with the same owner dictionary, or null when morphGlosses is
 * null. A DLTException from lemma building or MidGloss construction is rethrown as an Error
 * carrying the internal-error message.
 */
package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.BasicCutPasteGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.StringCharacterIterator;

public class GuesserUtil {

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
    }

    public static GlossCollection adaptLemmaForGuess(String input, GlossCollection morphGlosses) {
        GlossCollection newGlossColl = null;
        if (morphGlosses != null) {
            newGlossColl = new GlossCollection();
            newGlossColl.setOwnerDictionary(morphGlosses.getOwnerDictionary());

            for (Gloss currGloss: morphGlosses) {
                if (currGloss instanceof MidGloss) {
                    Gloss[] devs = ((MidGloss)currGloss).element;
                    // Writing into a copy leaves the original MidGloss element array as it was,
                    // and slots that are not cut-paste glosses keep the same references.
                    Gloss[] newDevs = new Gloss[devs.length];
                    // copy everything
                    System.arraycopy(devs, 0, newDevs, 0, devs.length);
                    // start from the end
                    for (int i = devs.length - 1; i >= 0; i--) {
                        if (devs[i] instanceof BasicCutPasteGloss) {
                            BasicCutPasteGloss tmpGloss = (BasicCutPasteGloss)devs[i];
                            
                            try {
                                // The lemma is computed over the full input, offsets 0 to
                                // input.length(), not over a sub-range.
                                String  bestMatchLemmaStr = tmpGloss.getLemma(new StringCharacterIterator(input), 0, input.length());
                                newDevs[i] = new LemmaGloss(bestMatchLemmaStr);
                            } catch (DLTException e) {
                                // never should be thrown
                                throw new Error(Messages.getString("error.internal"));
                            }						
                        }
                    }
                    try {
                        // Reassigning currGloss makes the add below store the rebuilt MidGloss in
                        // place of the original.
                        currGloss = new MidGloss(newDevs);
                    } catch (DLTException e) {
                        // never should be thrown
                        throw new Error(Messages.getString("error.internal"));
                    }						
                }

                newGlossColl.add(currGloss);
            }
        }
        return newGlossColl;
    }

}
