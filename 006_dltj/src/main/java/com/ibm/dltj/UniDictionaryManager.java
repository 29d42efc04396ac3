package com.ibm.dltj;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * UniLexAnalyzer dictionary Manager. Handles the dictionary related fields and
 * functionality.
 * 
 */
class UniDictionaryManager {
    /**
     * @serial the set of dictionaries used in the most recent parse call
     */
    private final HashSet<Dictionary> allUsedDicts = new HashSet<Dictionary>(17);

    /**
     * only used for initialization
     */
    static Dictionary[] EMPTY_DICT_ARRAY = new Dictionary[0];

    /**
     * @serial the rule dictionary
     */
    Dictionary[] dictionaries = EMPTY_DICT_ARRAY;

    /**
     * @serial the out of vocabulary dictionaries
     */
    Dictionary[] oov_dictionaries = EMPTY_DICT_ARRAY;

    /**
     * @serial list of old style MWE dictionaries
     */
    Dictionary[] mw_dictionaries_old = EMPTY_DICT_ARRAY;

    /**
     * @serial list of new style user dicts with MWEs
     */
    Dictionary[] mw_dictionaries_new = EMPTY_DICT_ARRAY;

    /**
     * @serial list of text category rules for text categorization
     */
    Dictionary[] tcr_dictionaries = EMPTY_DICT_ARRAY;

    /**
     * @serial list of no text associated (used to be called the NCAS
     * dictionary list)
     */
    Dictionary[] nta_dictionaries = EMPTY_DICT_ARRAY;

    /**
     * @serial dictionary used to break tokens into the corpus artifact
     * categories, e.g. url, email, etc
     */
    Dictionary break_rules = null;

    /**
     * @serial This is the dictionary processing mode (found in the constants
     * dict_mode_xxx).
     */
    private int processingMode = 1;

    /**
     * @serial This is the guessing mode (found in the constants guessing_mode_xxx).
     */
    private int guessingMode = 0;

    /**
     * @serial the case handling method see the ICU documentation for locale
     * specific value
     */
    private int case_handling_method = 387389207;

    /**
     * Default Constructor.
     */
    public UniDictionaryManager() {
    }

    /**
     * Sets the processingMode.
     * 
     * @param p_mode current processing mode
     */
    public void setProcessingMode(int p_mode) {
        processingMode = p_mode;
    }

    /**
     * Gets the processingMode.
     */
    public int getProcessingMode() {
        return processingMode;
    }

    /**
     * Gets the guessing Mode
     */
    public int getGuessingMode() {
        return guessingMode;
    }

    /**
     * Set the guessing mode
     * 
     * @param guessingMode the mode to guess in
     */
    public void setGuessingMode(int guessingMode) {
        this.guessingMode = guessingMode;
    }

    /**
     * Processes a list of normal dictionaries. Takes the break rule dictionary,
     * puts Out of Vocab dictionaries, MWU dictionaries and the NCAS dictionaries
     * (no text associated dicts) onto the appropriate collections, and appends
     * the normal dicts specified in dicts to the dictionaries array.
     * 
     * @param mw_dicts the MWU dict list to append to
     * @param oov_dicts the out of vocab dict list to append to
     * @param nta_dicts the no text assoc'd dict list to append to
     * @throws DLTException if the dictionaries are invalid
     */
    private void processDictionaryList(Dictionary dicts[], Collection<Dictionary> mw_dicts,
            Collection<Dictionary> oov_dicts, Collection<Dictionary> nta_dicts) throws DLTException {
        if (dicts == null)
            return; // nothing to do
        // Get a list to append to. Will replace what's in the dictionaries array
        // at the end.
        Collection<Dictionary> normals = new LinkedHashSet<Dictionary>(dicts.length);
        // Seeded with the current dictionaries so new ones are appended after them; LinkedHashSet
        // keeps that order and drops a dictionary passed twice.
        normals.addAll(Arrays.asList(dictionaries));

        boolean break_rules_found = false;
        // Append valid the dicts to the lists if needed
        for (int i = 0; i < dicts.length; i++) {
            if (dicts[i] == null)
                throw new DLTException(Messages.format("dict.ref.null", Integer.valueOf(i))); //$NON-NLS-1$
            if (!dicts[i].valid())
                throw new DLTException(Messages.format("invalid.dict1", //$NON-NLS-1$
                        dicts[i].getFile() != null ? dicts[i].getFile().getAbsolutePath() : null));

            // Tested first, so a dictionary flagged for both break rules and OOV only becomes the
            // break rules; OOV is tested before the tokenization check, and normal lookup
            // dictionaries are what is left.
            if (dicts[i].getSummary().hasFunction(GlossTypes.TYPE_TOKEN_CLASS)) {
                // Only 1 break_rules dicts allowed!
                if (break_rules_found)
                    throw new DLTException(Messages.getString("error.break.multiple")); //$NON-NLS-1$

                break_rules = dicts[i];
                break_rules_found = true;
            } else if (dicts[i].getSummary().hasFunction(GlossTypes.TYPE_MORPH_RULE)) {
                // Out of Vocabulary, save for later use
                oov_dicts.add(dicts[i]);
            } else if (dicts[i].getSummary().getAffectsTokenization() == -1) {
                nta_dicts.add(dicts[i]);
            } else {
                // normal dict, save it for later use
                if (dicts[i].fsa.first() != null) {
                    normals.add(dicts[i]);
                }
                if (dicts[i].isMWUDictionary()) {
                    mw_dicts.add(dicts[i]);
                }
            }
        }

        // Copy the results back into our lists
        dictionaries = normals.toArray(dictionaries);
    }

    /**
     * Sets the rule dictionaries.
     * 
     * <p>
     * Supports adding additional dictionaries on an existing tokenizer. If you are
     * starting a new set of dictionaries, close the tokenizer first. All
     * dictionaries must be valid dictionaries and non be null.
     * 
     * <p>
     * All dictionaries are added to the general dictionary list except for the
     * break rule dictionary. Only a single break rule dictionary is allowed. If
     * dicts contains a second one, than an exception is thrown. Pass in the
     * breakrule dictionary as a single element array ({ myBreakRules }).
     * 
     * @param dicts dictionaries to set.
     * @throws DLTException if dictionaries are invalid.
     */
    public void setDictionaries(Dictionary dicts[]) throws DLTException {
        setDictionaries(dicts, null, null, null);
    }

    /**
     * Sets the dictionaries optionally including the out of vocabulary dictionaries.
     * 
     * <p>
     * Adds the dictionaries in oov_dicts to the out of vocabulary dictionary list.
     * Pass in null for no new out of vocab dicts.
     * 
     *
     * @param dicts dicts to set
     * @param oov_dicts the new out of vocab dicts (pass in null if not needed)
     * @param mw_dicts the old style MWE dictionaries (pass in null if not needed)
     * @throws DLTException invalid dictionaries
     * @see #setDictionaries(Dictionary[])
     */
    public void setDictionaries(Dictionary dicts[], Dictionary oov_dicts[], Dictionary mw_dicts[]) throws DLTException {
        setDictionaries(dicts, oov_dicts, null, mw_dicts);
    }

    /**
     * * Sets the dictionaries optionally including the out of vocabulary
     * dictionaries and the old style MWE (Multiword Expression) dictionaries.
     * 
     * <p>
     * Adds the dictionaries in oov_dicts to the out of vocabulary dictionary list.
     * Pass in null for no new out of vocab dicts.
     * 
     * <p>
     * Adds the dictionarise in mw_dicts to the old style MWE dicitonary list. null
     * indicates no new old style MWE dicts should be added.
     * 
     * @param dicts dicts to set
     * @param oov_dicts the new out of vocab dicts (pass in null if not needed)
     * @param tcr_dicts the new text categorization rules (pass in null if not
     * needed)
     * @param mw_dicts the old style MWE dictionaries (pass in null if not needed)
     * @throws DLTException throws a DLTException if the set fails
     * @see #setDictionaries(Dictionary[])
     */
    public void setDictionaries(Dictionary dicts[], Dictionary oov_dicts[], Dictionary tcr_dicts[], Dictionary mw_dicts[])
            throws DLTException {
        Collection<Dictionary> mw = new LinkedHashSet<Dictionary>();
        Collection<Dictionary> oov = new LinkedHashSet<Dictionary>();
        Collection<Dictionary> tcr = new LinkedHashSet<Dictionary>();
        Collection<Dictionary> nta = new LinkedHashSet<Dictionary>();

        mw.addAll(Arrays.asList(mw_dictionaries_new));
        oov.addAll(Arrays.asList(oov_dictionaries));
        nta.addAll(Arrays.asList(nta_dictionaries));
        tcr.addAll(Arrays.asList(tcr_dictionaries));

        // The main list is merged before the OOV list is validated, so a bad OOV entry throws
        // after dictionaries has already been updated.
        processDictionaryList(dicts, mw, oov, nta);
        // If we have out of vocab dicts, copy them
        if (oov_dicts != null) {
            for (int i = 0; i < oov_dicts.length; i++) {
                if (oov_dicts[i] == null || !oov_dicts[i].valid())
                    throw new DLTException(Messages.getString("invalid.OOVdict")); //$NON-NLS-1$

                // If we have atleast 1 lowercase oov dict, then we need to set the
                // processingMode to truecase
                if (oov_dicts[i].getSummary().isLowerCase())
                    setProcessingMode(3);
            }
            // Every entry is validated before any is added, but the processing mode may already
            // have been changed when a later entry fails.
            oov.addAll(Arrays.asList(oov_dicts));
        }
        oov_dictionaries = oov.toArray(oov_dictionaries);

        // Add the old style MWE dictionaries to the list.
        if (mw_dicts != null && mw_dicts.length > 0) {
            // Any old style MWE files will result in processingMode == truecase
            Collection<Dictionary> olds = new LinkedHashSet<Dictionary>();
            olds.addAll(Arrays.asList(mw_dictionaries_old));
            for (int i = 0; i < mw_dicts.length; i++) {
                // Entries that are MWU dictionaries join the new-style list; only the others count
                // as old style and switch the processing mode.
                if (!mw_dicts[i].isMWUDictionary()) {
                    olds.add(mw_dicts[i]);
                } else {
                    mw.add(mw_dicts[i]);
                }
            }
            mw_dictionaries_old = olds.toArray(mw_dictionaries_old);
            if (!olds.isEmpty()) {
                setProcessingMode(3);
            }
        }

        // Copy the results from the MWE lists
        mw_dictionaries_new = mw.toArray(mw_dictionaries_new);

        // If one or more legacy text categorization rules dicts exist, copy them
        if (tcr_dicts != null) {
            for (int i = 0; i < tcr_dicts.length; i++) {
                if (tcr_dicts[i] == null)
                    throw new DLTException(Messages.format("dict.ref.null", // $NON-NLS-1$
                            Integer.valueOf(i)));
                if (!tcr_dicts[i].valid())
                    throw new DLTException(Messages.format("invalid.dict1", //$NON-NLS-1$
                            tcr_dicts[i].getFile() != null ? tcr_dicts[i].getFile().getAbsolutePath() : null));
            }

            if (tcr.isEmpty()) {
                // Copies over the existing array.
                tcr_dictionaries = tcr_dicts.clone();
            } else {
                // Combine the old lexical templates with the newly passed in lexical
                // templates.
                Collection<Dictionary> tcrs = new LinkedHashSet<Dictionary>();
                tcrs.addAll(Arrays.asList(tcr_dictionaries));
                tcrs.addAll(Arrays.asList(tcr_dicts));
                // Copy the results back in
                tcr_dictionaries = tcrs.toArray(tcr_dictionaries);
            }
        }

        // copy the results from the NCAS dictionary list
        nta_dictionaries = nta.toArray(nta_dictionaries);
    }

    /**
     * Sets the break rules. Use setDictionaries if you are also setting rule
     * dictionaries.
     * 
     * @param rules the break rules to set
     * @see #setDictionaries(Dictionary[])
     */
    public void setBreakRules(Dictionary rules) {
        break_rules = rules;
    }

    /**
     * Gets the break rules.
     * 
     * @return The set of break rules. Null if no breakrules are set.
     */
    public Dictionary getBreakRules() {
        return break_rules;
    }

    /**
     * Needs to be called when we are done.
     * 
     * @throws DLTException db locking issues
     */
    public void close() throws DLTException {
        // Unlocks before clearing so each dictionary locked by lockReadDictionaries is released
        // exactly once.
        unlockReadDictionaries();
        // Zero out all dictionary settings
        dictionaries = EMPTY_DICT_ARRAY;
        oov_dictionaries = EMPTY_DICT_ARRAY;
        mw_dictionaries_old = EMPTY_DICT_ARRAY;
        mw_dictionaries_new = EMPTY_DICT_ARRAY;
        tcr_dictionaries = EMPTY_DICT_ARRAY;
        nta_dictionaries = EMPTY_DICT_ARRAY;
        break_rules = null;
        allUsedDicts.clear();
    }

    /**
     * Locks the dictionary so we can read it, once per set of used dictionaries.
     * 
     * @param dict dictionary to lock for reading
     * @throws DLTException Error occurred when locking the dictionary
     */
    private void lockReadDictionary(Dictionary dict) throws DLTException {
        if (dict == null)
            return;
        // A dictionary can sit in several arrays, such as a normal dictionary that is also an MWU
        // dictionary, so the set ensures it is locked only once.
        if (!allUsedDicts.contains(dict)) {
            allUsedDicts.add(dict);
            dict.lockRead();
        }
    }

    /**
     * Prepares all the dictionaries
     */
    void lockReadDictionaries() throws DLTException {
        // zero out our used dict list so we get the current set of dicts
        allUsedDicts.clear();
        // Locks are taken in a fixed order: break rules, then normal, OOV, new and old MWU, TCR
        // and NTA dictionaries.
        lockReadDictionary(break_rules);
        for (Dictionary d : dictionaries) {
            lockReadDictionary(d);
        }
        for (Dictionary d : oov_dictionaries) {
            lockReadDictionary(d);
        }
        for (Dictionary d : mw_dictionaries_new) {
            lockReadDictionary(d);
        }
        for (Dictionary d : mw_dictionaries_old) {
            lockReadDictionary(d);
        }
        for (Dictionary d : tcr_dictionaries) {
            lockReadDictionary(d);
        }
        for (Dictionary d : nta_dictionaries) {
            lockReadDictionary(d);
        }
    }

    /**
     * Unlocks the dictonaries
     */
    void unlockReadDictionaries() throws DLTException {
        // Unlocks exactly the set recorded by lockReadDictionaries; the set itself is only emptied
        // by close or the next lock call.
        for (Dictionary dict : allUsedDicts) {
            dict.unlockRead();
        }
    }

    /**
     * Returns the case handling method
     * 
     * @return Returns the case_handling_method.
     */
    public final int getCaseHandlingMethod() {
        return case_handling_method;
    }

    /**
     * Sets the case handling method
     * 
     * @param caseHandlingMethod The case_handling_method to set.
     */
    public final void setCaseHandlingMethod(int caseHandlingMethod) {
        case_handling_method = caseHandlingMethod;
    }
}
