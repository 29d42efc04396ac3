/*
 * Holds the dictionary sets a language analyzer uses (main, out-of-vocabulary, transcription,
 * old-style multi-word and multi-word-unit), checking each set as it is assigned and raising the
 * processing mode to 3 when a lowercase dictionary or any multi-word list is supplied. The
 * four-argument setDictionaries builds on the three-argument one, and both route the main list
 * through processDictionaryList. lockReadDictionaries read-locks each distinct dictionary across
 * all five arrays and records it in allUsedDicts. unlockReadDictionaries and close later walk that
 * same record to release the locks, so an unlock only covers what the last lock call recorded.
 */
package com.ibm.dltj;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

class UniDictionaryManager {

    /**
     * Record of read-locked dictionaries, keyed and valued by the dictionary itself, so a
     * dictionary present in several arrays is locked once and unlocked once.
     */
    private HashMap allUsedDicts = new HashMap(17);

    /**
     * Shared zero-length default for every array field and the type argument for toArray, so unset
     * arrays are empty rather than null.
     */
    static Dictionary[] EMPTY_DICT_ARRAY = new Dictionary[0];

    Dictionary[] dictionaries = EMPTY_DICT_ARRAY;

    Dictionary[] oov_dictionaries = EMPTY_DICT_ARRAY;

    Dictionary[] mw_dictionaries_old = EMPTY_DICT_ARRAY; // old-style multi-word

    Dictionary[] mw_dictionaries_new = EMPTY_DICT_ARRAY; // multi-word unit dictionaries

    Dictionary[] tcr_dictionaries = EMPTY_DICT_ARRAY;

    /**
     * Starts at 1; dictionary setup switches it to 3 when it meets a lowercase dictionary or a
     * multi-word list.
     */
    private int processingMode = 1;

    private int guessingMode = 0;

    private boolean caseStrictMode = true;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
    }

    public UniDictionaryManager() {
        super();
    }

    public void setProcessingMode(int processingMode) {
        this.processingMode = processingMode;
    }

    public int getProcessingMode() {
        return processingMode;
    }

    public int getGuessingMode() {
        return guessingMode;
    }

    public void setGuessingMode(int guessingMode) {
        this.guessingMode = guessingMode;
    }

    public boolean getCaseStrictMode() {
        return caseStrictMode;
    }

    public void setCaseStrictMode(boolean caseStrictMode) {
        this.caseStrictMode = caseStrictMode;
    }

    /**
     * Fails on the first null or invalid entry, reporting its index or file path. Keeps in the
     * main list only dictionaries whose automaton has a first state, but adds multi-word-unit ones
     * to mwuDicts whatever their automaton holds. Example: three entries with an empty second
     * automaton leave two main dictionaries. The field is replaced only after the loop finishes,
     * so a throw keeps the old array, though mode 3 may already be set; a null argument changes
     * nothing.
     */
    private void processDictionaryList(Dictionary[] dictionaries, Collection mwuDicts) throws DLTException {
        if (dictionaries != null) {
            Collection validDicts = new ArrayList(dictionaries.length);
            for (int i = 0; i < dictionaries.length; i++) {
                if (dictionaries[i] == null)
                    throw new DLTException(Messages.format("dict.ref.null", i));
                if (dictionaries[i].valid() == false) {
                    throw new DLTException(Messages.format(
                            "invalid.dict1",
                            dictionaries[i].getFile() != null ? dictionaries[i].getFile().getAbsolutePath() : null));
                }
                if (dictionaries[i].getSummary().isLowerCase())
                    setProcessingMode(3);
                if (dictionaries[i].fsa.first() != null)
                    validDicts.add(dictionaries[i]);
                if (dictionaries[i].isMWUDictionary()) {
                    mwuDicts.add(dictionaries[i]);
                }
            }
            this.dictionaries = (Dictionary[]) validDicts.toArray(EMPTY_DICT_ARRAY);

        }
    }

    /**
     * mw_dictionaries_new is replaced only if at least one multi-word-unit dictionary was found;
     * otherwise the previous array stays.
     */
    public void setDictionaries(Dictionary[] dictionaries) throws DLTException {
        Collection mwuDicts = new ArrayList();
        processDictionaryList(dictionaries, mwuDicts);
        if (mwuDicts.size() > 0) {
            this.mw_dictionaries_new = (Dictionary[]) mwuDicts.toArray(EMPTY_DICT_ARRAY);
        }
    }

    public void setDictionaries(Dictionary[] dictionaries, Dictionary[] oov_dictionaries, Dictionary[] mwDictionaries)
            throws DLTException {
        // A LinkedHashSet keeps insertion order and drops a dictionary that appears both in the
        // main list and in the multi-word list, so it is stored once.
        Collection mwuDicts = new LinkedHashSet();
        processDictionaryList(dictionaries, mwuDicts);

        if (oov_dictionaries != null) {
            for (int i = 0; i < oov_dictionaries.length; i++)
                if (oov_dictionaries[i] == null || oov_dictionaries[i].valid() == false)
                    throw new DLTException(Messages.getString("invalid.OOVdict"));
                else if (oov_dictionaries[i].getSummary().isLowerCase())
                    setProcessingMode(3);
            // The array reference passed in is stored as is, without filtering.
            this.oov_dictionaries = oov_dictionaries;
        }

        // multi-word dictionaries
        if (mwDictionaries != null && mwDictionaries.length > 0) {
            // old-style and new-style entries may share one list;
            // new-style ones are collected with the other multi-word unit dictionaries
            int mwOldCount = 0;
            // The first pass checks every entry and counts the old-style ones before anything is
            // assigned, so an invalid entry throws with both multi-word fields still untouched.
            for (int i = 0; i < mwDictionaries.length; i++) {
                if (mwDictionaries[i] == null || mwDictionaries[i].valid() == false) {
                    throw new DLTException(Messages.getString("invalid.MWdict"));
                } else {
                    if (!mwDictionaries[i].isMWUDictionary()) {
                        mwOldCount++;
                    }
                }
            }
            // The old-style array is reallocated only when old-style entries exist; with a count
            // of 0 the second loop never writes into it.
            if (mwOldCount > 0)
                mw_dictionaries_old = new Dictionary[mwOldCount];
            int oldIndex = 0;
            for (int i = 0; i < mwDictionaries.length; i++) {
                if (!mwDictionaries[i].isMWUDictionary()) {
                    mw_dictionaries_old[oldIndex++] = mwDictionaries[i];
                } else {
                    mwuDicts.add(mwDictionaries[i]);
                }
            }
            // Any non-empty multi-word list sets mode 3, even when all its entries are
            // multi-word-unit dictionaries.
            setProcessingMode(3);
        }
        if (mwuDicts.size() > 0) {
            mw_dictionaries_new = (Dictionary[]) mwuDicts.toArray(EMPTY_DICT_ARRAY);
        }
    }

    /**
     * Runs the three-list setup first, so a bad transcription dictionary throws only after the
     * other lists have already been replaced.
     */
    public void setDictionaries(Dictionary[] dictionaries, Dictionary[] oov_dictionaries,
            Dictionary[] transcription_dictionaries, Dictionary[] mwDictionaries) throws DLTException {
        setDictionaries(dictionaries, oov_dictionaries, mwDictionaries);
        if (transcription_dictionaries != null) {
            for (int i = 0; i < transcription_dictionaries.length; i++) {
                if (transcription_dictionaries[i] == null)
                    throw new DLTException(Messages.format("dict.ref.null", i));
                if (transcription_dictionaries[i].valid() == false)
                    throw new DLTException(Messages.format("invalid.dict1",
                            transcription_dictionaries[i].getFile() != null
                                    ? transcription_dictionaries[i].getFile().getAbsolutePath() : null));
            }

            this.tcr_dictionaries = transcription_dictionaries;
        }

    }

    /**
     * Close down the work areas and dictionaries, release references.
     * 
     * @throws DLTException
     */
    public void close() throws DLTException {
        // Locks must be released while allUsedDicts still lists them; clearing the map first would
        // leave them held.
        unlockReadDictionaries();
        dictionaries = EMPTY_DICT_ARRAY;
        oov_dictionaries = EMPTY_DICT_ARRAY;
        mw_dictionaries_old = EMPTY_DICT_ARRAY; // old-style multi-word entries
        mw_dictionaries_new = EMPTY_DICT_ARRAY; // multi-word unit dictionaries
        tcr_dictionaries = EMPTY_DICT_ARRAY;
        allUsedDicts.clear();
    }

    private void lockReadDictionaries(Dictionary[] dicts) throws DLTException {
        if (dicts != null) {
            for (int i = 0; i < dicts.length; i++) {

                Dictionary d = (Dictionary) dicts[i];
                // Skips dictionaries already locked through an earlier array.
                if (allUsedDicts.get(d) != null)
                    continue;
                allUsedDicts.put(d, d);
                d.lockRead();
            }
        }
    }

    /**
     * Starts from an empty record, so the map reflects only the locks taken by this call.
     */
    void lockReadDictionaries() throws DLTException {
        allUsedDicts.clear();
        lockReadDictionaries(dictionaries);
        lockReadDictionaries(oov_dictionaries);
        lockReadDictionaries(tcr_dictionaries);
        lockReadDictionaries(mw_dictionaries_old);
        lockReadDictionaries(mw_dictionaries_new);
    }

    /**
     * Calls unlockRead once per recorded dictionary and leaves the map filled; close clears it
     * afterwards.
     */
    void unlockReadDictionaries() throws DLTException {
        Iterator i = allUsedDicts.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            Dictionary d = (Dictionary) e.getValue();
            d.unlockRead();
        }
    }

}
