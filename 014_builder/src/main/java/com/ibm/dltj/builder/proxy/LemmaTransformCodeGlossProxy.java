/*
 * Turns a lemma value into a lemma-transform code gloss for the current surface form. addGloss
 * asks LemmaTransformCodeGloss for every code that maps the surface form onto the lemma. It
 * records each code in a per-instance frequency table, picks one code and stores the resulting
 * gloss in the dictionary. Selection favours the code chosen most often so far and, on ties, the
 * one with the fewest inserted characters. The choice for one entry therefore depends on the
 * entries this same proxy handled before it.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.LemmaTransformCodeGloss;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class LemmaTransformCodeGlossProxy implements GlossProxy {

    /**
     * Frequency count per code string. It lives as long as the proxy, so counts build up across
     * all entries the proxy processes.
     */
    private final Map<String, CodeData> _codeDictionary = new TreeMap<String, CodeData>();
    public LemmaTransformCodeGlossProxy() {
    }

    public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                         final ElementDataProvider glossData)
    throws DLTException, BuildStopException {

        ElementData value = glossData.get("value");
        if (value == null) {
            Log.logError("error.misselements", "LemmaTransformCodeGloss",
                         support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        // A present but empty value adds nothing and is not an error.
        if (!value.hasValue()) return;
        
        DictionarySupport dict = support.getDictionarySupport();

        String lemma = value.getValue();
        String sf    = support.getCurrentSurfaceForm();

        Collection<LemmaTransformCodeGloss.Code> codes = 
            LemmaTransformCodeGloss.getCodes(sf,lemma);

        // Must run before selectCode, which looks up every candidate in _codeDictionary and would
        // otherwise find a missing entry.
        registerCodes(codes);
        
        String code = selectCode(codes);
        
        Gloss gloss = new LemmaTransformCodeGloss(code);

        Gloss result = dict.addGloss(gloss);
        stackEntry.add(result);
    }

    protected void registerCodes(Collection<LemmaTransformCodeGloss.Code> codes) {
        Iterator<LemmaTransformCodeGloss.Code> codeIter = codes.iterator();
        while (codeIter.hasNext()) {
           LemmaTransformCodeGloss.Code code = codeIter.next();
           // Only a missing code gets a new zero-count entry; existing counts are left untouched.
           CodeData codeData = _codeDictionary.get(code.getCode());
           if (null == codeData) {
               codeData = new CodeData();
               _codeDictionary.put(code.getCode(),codeData);
           }
           
        }
    }

    protected String selectCode(Collection<LemmaTransformCodeGloss.Code> candidates) {
        // Keys are insertedChars values, so the TreeMap orders the candidates from fewest to most
        // inserted characters.
        Map<Integer,String> choiceList = new TreeMap<Integer,String>();
        
        Iterator<LemmaTransformCodeGloss.Code> candIter = 
            candidates.iterator();
        while (candIter.hasNext()) {
            LemmaTransformCodeGloss.Code code = candIter.next();
            int inserted = code.insertedChars();
            // Moves the key past occupied slots so that candidates with equal insertedChars all
            // survive. For example, two codes with 1 inserted character land at keys 1 and 2, in
            // iteration order.
            while (null != choiceList.get(new Integer(inserted))) {
                inserted++;
            }
            choiceList.put(new Integer(inserted),code.getCode());
        }
        
        Collection<String> sortedChoices = choiceList.values();
        String bestCode = null;
        int    maxFreq = 0;
        Iterator<String> choiceIter = sortedChoices.iterator();
        while (choiceIter.hasNext()) {
            String choice = choiceIter.next();
            CodeData choiceCodeData = _codeDictionary.get(choice);
            // Strict greater-than keeps the earliest, fewest-inserted code among equal highest
            // counts.
            if (choiceCodeData.getFreq() > maxFreq) {
                maxFreq = choiceCodeData.getFreq();
                bestCode = choice;
            }
        }
        
        // When no candidate has a count above zero, the first in sorted order wins. An empty
        // candidate collection makes this next() throw NoSuchElementException.
        if (null == bestCode) bestCode = sortedChoices.iterator().next();

        CodeData codeData = _codeDictionary.get(bestCode);
        // Counting the winner makes it more likely to win again for later entries.
        codeData.incFreq();
        
        return bestCode;
    }
    
    private static class CodeData {

        private int _freq;
        
        CodeData() {
            
        }
        
        void incFreq() {
            _freq++;
        }
        
        int getFreq() {
            return _freq;
        }
        
    }
}
