/*
 * Learns two rule tables from tagged text and keeps them as dictionary resources. pretag.lst holds
 * words whose tag is nearly always the same, and mapping.lst holds pairs from an ambiguous gloss
 * to the tag chosen for it. Annotations arrive through the inherited setAnnotation, with gloss and
 * tag both typed T. process first counts tags per word and fills the pretag book, then writes
 * those tags over the gloss and tag of every matching token, and finally counts gloss-to-tag pairs
 * to fill the mapping book. The tag-handler feature must be set after open and before process,
 * because both steps split and test tags through it.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.TagHandler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The {@code BasicAssumptionTrainer} derives pretag words and tag mapping
 * rules from tagged text and stores them in the tagger dictionary.
 * 
 * @param <T> the tag type 
 */
class BasicAssumptionTrainer<T> extends AbstractTagger<T, T> {

    protected PretagBook<T> pretag;
    protected MappingBook<T, T> mapping;

    protected TagHandler<T> handler;
    
    /**
     * Caps and thresholds for the two tables; setFeature can replace each one with an Integer
     * value.
     */
    protected int MAX_NUMBER_OF_PRETAG_WORD = 10; 
    protected int THRESHOLD_FOR_PRETAG_WORD = 20; 
    protected int MAX_NUMBER_OF_TAG_MAPPING = 10;
    protected int THRESHOLD_FOR_TAG_MAPPING = 10;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Organization 2003, 2012.\n\n";
    }

    /**
     * Creates an instance of {@code BasicAssumptionTrainer}.
     */
    public BasicAssumptionTrainer() {
        ;
    }

	/**
	 * @see com.ibm.dltj.tagger.Tagger#open(java.net.URL)
	 */
    @Override
    protected void open(final URL url, final int capacity) throws IOException {
        super.open(url, capacity);

        // The dictionary is read from disk only when a file exists at the URL, so a new URL starts
        // empty. new File(URI) accepts only file URIs and throws IllegalArgumentException for
        // other schemes.
        if (new File(URI.create(this.url.toString())).exists()) {
            dictionary.open();
        }
        pretag = (PretagBook<T>) dictionary.getResource("pretag.lst");
        if (pretag == null) {
            pretag = new PretagBook<T>("pretag.lst");
            dictionary.addResource(pretag.getId(), pretag);
        } else {
            // Existing books are emptied, so a training run replaces the stored rules rather than
            // adding to them.
            pretag.clear();
        }
        mapping = (MappingBook<T, T>) dictionary.getResource("mapping.lst");
        if (mapping == null) {
            mapping = new MappingBook<T,T>("mapping.lst");
            dictionary.addResource(mapping.getId(), mapping);
        } else {
            mapping.clear();
        }
    }

	/**
	 * @see com.ibm.dltj.tagger.Tagger#save()
	 */
	@Override
	public void save() throws IOException {
		super.save();
	}
    
    /**
	 * @see com.ibm.dltj.tagger.Tagger#close()
	 */
    @Override
    public void close() throws IOException {
        super.close();
        this.pretag = null;
        this.mapping = null;
    }

    /**
	 * @see com.ibm.dltj.tagger.Tagger#clear()
	 */
    @Override
    public void clear() {
        super.clear();
        if (pretag != null) {
            pretag.clear();
        }
        if (mapping != null) {
            mapping.clear();
        }
    }

	/**
	 * @see com.ibm.dltj.tagger.Tagger#setFeature(java.lang.String, java.lang.Object)
	 */
    @Override
    public <V> void setFeature(final String id, final V value) {
        // Every value goes into the feature map first; the known ids below are then also applied
        // to fields, books or the dictionary description.
        super.setFeature(id, value);
        if (id.equals("com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-pretag-word")) {
            MAX_NUMBER_OF_PRETAG_WORD = (Integer)value;
        } else if (id.equals("com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-pretag-word")) {
            THRESHOLD_FOR_PRETAG_WORD = (Integer)value;
        } else if (id.equals("com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-tag-mapping")) {
            MAX_NUMBER_OF_TAG_MAPPING = (Integer)value;
        } else if (id.equals("com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-tag-mapping")) {
            THRESHOLD_FOR_TAG_MAPPING = (Integer)value;
        } else if (id.equals("com.ibm.dltj.tagger.properites.basic-assumption.tag-handler")) {
            // Needs open to have run, because the books are created there. The same handler serves
            // as the pretag handler and as both the mapping input and output handler.
            this.handler = (TagHandler<T>) value;
            this.pretag.setHandler(handler);
            this.mapping.setInputHandler(handler);
            this.mapping.setOutputHandler(handler);
         } else if (id.equals("com.ibm.dltj.tagger.dictionary.name")) {
            this.dictionary.getDescription().setName((String) value);
        } else if (id.equals("com.ibm.dltj.tagger.dictionary.provider")) {
            this.dictionary.getDescription().setProvider((String) value);
        } else if (id.equals("com.ibm.dltj.tagger.dictionary.copyright")) {
            this.dictionary.getDescription().setCopyrightStatement((String) value);
        } else if (id.equals("com.ibm.dltj.tagger.dictionary.build-number")) {
            this.dictionary.getDescription().setBuildNumber((String) value);
        }
    }
    
	/**
	 * @see com.ibm.dltj.tagger.Tagger#process()
	 */
    @Override
    public void process() throws DLTException {
        
        process_pretag();
        
        for (int n = 0; n < size; n++) {
            // Tokens of retained words get the pretag value as both gloss and tag. process_mapping
            // then sees gloss equal to tag for them and counts no pair from them.
            Object tag = pretag.get(text(n));
            if (tag != null) {
                this.gloss[n] = (T) tag;
                this.tag[n] = (T) tag;
            }
        }
                
        process_mapping();
    }

    private void process_pretag() {
        Map<String, HashMap<T, Integer>> pretagCount = new HashMap<String, HashMap<T, Integer>>(); 
        
        for (int n = 0; n < size; n++) {
            String word = text(n);
            HashMap<T, Integer> tagCount = pretagCount.get(word);
            if (tagCount == null) {
                tagCount = new HashMap<T, Integer>();
                pretagCount.put(word, tagCount);
            }
            // Compound tags are split and each part is counted alone, so a two-part tag adds one
            // to each of its parts.
            T[] tags = handler.split(tag[n]);
            for (T t : tags) {
                Integer count = tagCount.get(t);
                if (count == null) {
                    tagCount.put(t, 1);
                } else {
                    tagCount.put(t, count + 1);
                }
            }
        }
     
        // skip words with only one tag
        // retain words whose most frequent tag dominates the second one by more than the threshold
        Map<String, Pair<T, Integer>> map = new HashMap<String, Pair<T, Integer>>();
        for (Entry<String, HashMap<T, Integer>> e : pretagCount.entrySet()) {
            String s = e.getKey();
            HashMap<T, Integer> hashmap = e.getValue();
            
            // Words seen with only one distinct tag are skipped.
            if(hashmap.keySet().size() > 1) {
                int maxV = 0, secondV = 0, sum = 0;
                T retain = null;
                for(Entry<T, Integer> entry : hashmap.entrySet()) {
                    T t = entry.getKey();
                    int v = entry.getValue(); 
                    sum += v;
                    // Tracks the highest and second-highest counts in a single pass, remembering
                    // which tag holds the highest.
                    if(v > maxV) {
                        secondV = maxV;
                        maxV = v;
                        retain = t;
                    } else {
                        if(v > secondV)
                            secondV = v;
                    }
                }
            
                // Uses integer division. With counts 50 and 2, the ratio is 25 and the word is
                // retained under a threshold of 20. With counts 41 and 2, the ratio is 20 and the
                // word is not retained.
                if(secondV != 0 && maxV / secondV > THRESHOLD_FOR_PRETAG_WORD) {
                    map.put(s, new Pair<T, Integer>(retain, maxV));
                }
            }
        }
        
        // map is the table from word to tag
        // sort rule table by freq
        List<Entry<String, Pair<T, Integer>>> sortedList = 
                new ArrayList<Entry<String, Pair<T, Integer>>>(map.entrySet());

        Collections.sort(sortedList, new Comparator<Entry<String, Pair<T, Integer>>>(){
            @Override
            public int compare(Entry<String, Pair<T, Integer>> o1, Entry<String, Pair<T, Integer>> o2) {
                Pair<T, Integer> p1 = o1.getValue(), p2 = o2.getValue();
                // Sorts in descending order by the winning tag's count. The sort is stable, so
                // ties keep HashMap iteration order, which is unspecified.
                return p2.value - p1.value;
            }
        });
        
        // Only the top MAX_NUMBER_OF_PRETAG_WORD words enter the pretag book.
        for(int i = 0; i < MAX_NUMBER_OF_PRETAG_WORD && i < sortedList.size(); ++i) {
            Entry<String, Pair<T, Integer>> entry = sortedList.get(i);
            String s = entry.getKey();
            T v = entry.getValue().key;
            pretag.add(s, v);
        }
    }
    
    private void process_mapping() {
        Map<Pair<T, T>, Integer> tempRule = new HashMap<Pair<T, T>, Integer>();
        for(int i=0; i < size; i++) {
            T glossValue = gloss[i];
            T tagValue = tag[i];
            
            // find the ambiguous gloss
            // check mapping rule
            if(handler.isAmbiguous(glossValue) && !glossValue.equals(tagValue)) {
                Pair<T, T> p = new Pair<T, T>(glossValue, tagValue);
                Integer freq;
                if(tempRule.containsKey(p)) {
                    freq = tempRule.get(p) + 1;
                } else {
                    freq = 1;
                }
                tempRule.put(p, freq);
            }
        }

        // remove freq <= THRESHOLD_FOR_TAG_MAPPING
        // merge the rule have same input gloss, choose the maximum freq tag
        Map<Pair<T, T>, Integer> resultRule = new ConcurrentHashMap<Pair<T, T>, Integer>();
        // Records the highest count accepted so far for each gloss.
        HashMap<T, Integer> maximumFreqTable = new HashMap<T, Integer>();
        Iterator<Entry<Pair<T, T>, Integer>> iterator = tempRule.entrySet().iterator();
        while(iterator.hasNext()) {
            Entry<Pair<T, T>, Integer> entry = iterator.next();
            Pair<T, T>  p = entry.getKey();
            Integer i = entry.getValue();
            T glossKey = p.key;
            T tagValue = p.value;

            // Skips pairs at or below the best count already accepted for the same gloss, and
            // pairs not above the threshold. Because tempRule order is unspecified, a weaker pair
            // seen after a stronger one is dropped here, while a stronger pair seen later replaces
            // the earlier one below.
            if(maximumFreqTable.containsKey(glossKey) && i <= maximumFreqTable.get(glossKey))
                continue;
            if(i <= THRESHOLD_FOR_TAG_MAPPING)
                continue;

            // The gloss's best count is raised before the containDifferentTag test. A pair that
            // then fails that test still removes the earlier rule and still blocks weaker pairs
            // for the same gloss.
            maximumFreqTable.put(glossKey, i);

            // remove previous lower freq rule
            Iterator<Entry<Pair<T, T>, Integer>> iterator2 = resultRule.entrySet().iterator();
            // resultRule is a ConcurrentHashMap, so removing entries while this iterator is open
            // does not throw ConcurrentModificationException.
            while(iterator2.hasNext()) {
                Entry<Pair<T, T>, Integer> entry2 = iterator2.next();
                Pair<T, T> p2 = entry2.getKey();
                if(glossKey.equals(p2.key)) {
                    resultRule.remove(p2);
                }
            }

            // A pair is kept only when the tag has a part missing from the gloss. With gloss
            // NNS,VVZ, tag NNS is not stored but tag JJ is.
            if(containDifferentTag(glossKey, tagValue)){
                resultRule.put(p, i);
            }
        }

        // sort rule by freq
        List<Entry<Pair<T, T>, Integer>> sortedList = 
                new ArrayList<Entry<Pair<T, T>, Integer>>(resultRule.entrySet());

        Collections.sort(sortedList, new Comparator<Entry<Pair<T, T>, Integer>>(){
            public int compare(Entry<Pair<T, T>, Integer> o1, Entry<Pair<T, T>, Integer> o2) {
                int f1 = o1.getValue();
                int f2 = o2.getValue();
                return f2 - f1;
            }
        });

        // store rules in the mapping book
        for(int i = 0; i < MAX_NUMBER_OF_TAG_MAPPING && i < sortedList.size(); ++i) {
            Entry<Pair<T, T>, Integer> entry = sortedList.get(i);
            Pair<T, T> p = entry.getKey();
            T glossKey = p.key;
            T tagValue = p.value;
            mapping.add(glossKey, tagValue);
        }
    }

    /**
     * Returns true as soon as one part of s2 is not among the parts of s1, and false when every
     * part of s2 appears in s1; parts are compared with equals.
     */
    private boolean containDifferentTag(T s1, T s2) {
        T[] tags = handler.split(s2);
        for (T tag1 : tags) {
            boolean found = false;
            T[] tags2 = handler.split(s1);
            for (T tag2 : tags2) {
                if (tag2.equals(tag1))
                    found = true;
            }
            if (!found) {
                return true;
            }
        }
        return false;
    }

}
