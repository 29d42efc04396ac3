/*
 * Trains two dictionary resources, a word-to-tag pretag book and a tag-to-tag mapping book, from a
 * corpus held in the base tagger's size, text, gloss and tag members. open loads the dictionary
 * when its file exists, fetches or creates both resources and empties them. Only after open can
 * the tag-handler feature be set, since that step hands the handler to both books. process first
 * builds the pretag book from per-word tag counts and writes each pretag into gloss and tag. It
 * then builds the mapping book from positions where an ambiguous gloss differs from the tag.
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
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Input and output tags share the type T, so a mapping pairs two values of the same kind.
 */
class BasicAssumptionTrainer<T> extends AbstractTagger<T, T> {

	protected PretagBook<T> pretag;
	protected MappingBook<T, T> mapping;
	protected TagHandler<T> handler;

	// properties
	protected int MAX_NUMBER_OF_PRETAG_WORD = 10;
	/**
	 * Used as a ratio test with integer division, so the top count must be more than this many
	 * times the runner-up: with 20, counts 42 and 2 give 21 and pass, while 41 and 2 give 20 and
	 * fail.
	 */
	protected int THRESHOLD_FOR_PRETAG_WORD = 20;
	protected int MAX_NUMBER_OF_TAG_MAPPING = 10;
	/**
	 * Unlike the pretag threshold, this is an absolute count that a transition must strictly
	 * exceed.
	 */
	protected int THRESHOLD_FOR_TAG_MAPPING = 10;

	/**
	 * Constructor.
	 */
	public BasicAssumptionTrainer() {
		super();
	}

	@Override
	protected void open(URL _url, int capacity) throws IOException {
		super.open(_url, capacity);

		// When the file is absent, the dictionary is not opened, so training starts from whatever
		// super.open set up.
		File file = new File(URI.create(url.toString()));
		if (file.exists()) {
			dictionary.open();
		}

		// pretag dictionary
		pretag = (PretagBook<T>) dictionary.getResource("pretag.lst");
		// A resource that is already loaded is emptied, so each training run starts with an empty
		// book.
		if (pretag == null) {
			pretag = new PretagBook<T>("pretag.lst");
			dictionary.addResource(pretag.getId(), pretag);
		} else {
			pretag.clear();
		}

		// tag mapping dictionary
		mapping = (MappingBook<T, T>) dictionary.getResource("mapping.lst");
		if (mapping == null) {
			mapping = new MappingBook<T, T>("mapping.lst");
			dictionary.addResource(mapping.getId(), mapping);
		} else {
			mapping.clear();
		}
	}

	@Override
	public void save() throws IOException {
		super.save();
	}

	@Override
	public void close() throws IOException {
		super.close();
		// After close, setting the tag-handler feature would dereference these null fields, so
		// open must run again first.
		pretag = null;
		mapping = null;
	}

	@Override
	public void clear() {
		super.clear();
		if (pretag != null) pretag.clear();
		if (mapping != null) mapping.clear();
	}

	@Override
	public <V> void setFeature(String name, V value) {
		super.setFeature(name, value);

		// Each property value is cast to Integer, so a value of another type throws
		// ClassCastException.
		if (name.equals("com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-pretag-word")) {
			MAX_NUMBER_OF_PRETAG_WORD = (Integer) value;
		}
		else if (name.equals("com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-pretag-word")) {
			THRESHOLD_FOR_PRETAG_WORD = (Integer) value;
		}
		else if (name.equals("com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-tag-mapping")) {
			MAX_NUMBER_OF_TAG_MAPPING = (Integer) value;
		}
		else if (name.equals("com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-tag-mapping")) {
			THRESHOLD_FOR_TAG_MAPPING = (Integer) value;
		}
		else if (name.equals("com.ibm.dltj.tagger.properites.basic-assumption.tag-handler")) {
			// One handler serves the pretag book and both sides of the mapping book, because input
			// and output tags share the type T.
			handler = (TagHandler<T>) value;
			pretag.setHandler(handler);
			mapping.setInputHandler(handler);
			mapping.setOutputHandler(handler);
		}
		else if (name.equals("com.ibm.dltj.tagger.dictionary.name")) {
			dictionary.getDescription().setName((String) value);
		}
		else if (name.equals("com.ibm.dltj.tagger.dictionary.provider")) {
			dictionary.getDescription().setProvider((String) value);
		}
		else if (name.equals("com.ibm.dltj.tagger.dictionary.copyright")) {
			dictionary.getDescription().setCopyrightStatement((String) value);
		}
		else if (name.equals("com.ibm.dltj.tagger.dictionary.build-number")) {
			dictionary.getDescription().setBuildNumber((String) value);
		}
	}

	@Override
	public void process() throws DLTException {
		// generate pretag dictionary
		process_pretag();

		// use pretag dictionary to tag sentence
		for (int index = 0; index < size; index++) {
			// A pretagged word gets the same value in gloss and tag, so process_mapping skips it,
			// because it counts only positions where the two differ.
			T _pretag = pretag.get(text(index));
			if (_pretag != null) {
				gloss[index] = _pretag;
				tag[index] = _pretag;
			}
		}

		// generate mapping dictionary
		process_mapping();
	}

	/**
	 * Generate pretag dictionary.
	 */
	private void process_pretag() {
		// find all possible tag set for each word
		HashMap<String, HashMap<T, Integer>> allTags = new HashMap<String, HashMap<T, Integer>>();

		for (int index = 0; index < size; index++) {
			String surface = text(index);
			HashMap<T, Integer> tagFreq = allTags.get(surface);
			if (tagFreq == null) {
				tagFreq = new HashMap<T, Integer>();
				allTags.put(surface, tagFreq);
			}

			// A tag may hold several elements, and each split element is counted on its own for
			// this surface form.
			for (T _tag : handler.split(tag[index])) {
				Integer freq = tagFreq.get(_tag);
				if (freq == null) {
					tagFreq.put(_tag, 1);
				}
				else {
					tagFreq.put(_tag, freq.intValue() + 1);
				}
			}
		}

		// select highest frequency tag for each word, only if it clearly dominates the second one
		Map<String, Pair<T, Integer>> result = new HashMap<String, Pair<T, Integer>>();

		for (Entry<String, HashMap<T, Integer>> entry : allTags.entrySet()) {
			String surface = entry.getKey();
			HashMap<T, Integer> tags = entry.getValue();

			// Words seen with a single distinct tag are never pretagged, because there is no
			// runner-up to compare against.
			if (tags.keySet().size() > 1) {
				T tagFirst = null;
				int tagFreqFirst = 0;
				int tagFreqSecond = 0;
				int tagFreqTotal = 0;

				for (Entry<T, Integer> tagEntry : tags.entrySet()) {
					T _tag = tagEntry.getKey();
					int tagFreq = tagEntry.getValue();

					tagFreqTotal += tagFreq;
					// Equal counts do not displace the leader: with counts {A:5, B:5}, the second
					// 5 becomes the runner-up and the ratio is 1.
					if (tagFreq > tagFreqFirst) {
						tagFreqSecond = tagFreqFirst;
						tagFreqFirst = tagFreq;
						tagFirst = _tag;
					}
					else if (tagFreq > tagFreqSecond) {
						tagFreqSecond = tagFreq;
					}
				}

				if (tagFreqSecond != 0) {
					if (tagFreqFirst / tagFreqSecond > THRESHOLD_FOR_PRETAG_WORD) {
						result.put(surface, new Pair<T, Integer>(tagFirst, tagFreqFirst));
					}
				}
			}
		}

		// discard words with lower frequency
		ArrayList<Entry<String, Pair<T, Integer>>> list = new ArrayList<Entry<String, Pair<T, Integer>>>(result.entrySet());
		// Sorts in descending order by the winning tag's count, so the cap below keeps the most
		// frequent words.
		Collections.sort(list, new Comparator<Entry<String, Pair<T, Integer>>>() {
			@Override
			public int compare(Entry<String, Pair<T, Integer>> o1, Entry<String, Pair<T, Integer>> o2) {
				Pair<T, Integer> p1 = o1.getValue();
				Pair<T, Integer> p2 = o2.getValue();
				int freq1 = p1.value.intValue();
				int freq2 = p2.value.intValue();
				return freq2 - freq1;
			}
		});

		// write to dictionary
		for (int c = 0; c < MAX_NUMBER_OF_PRETAG_WORD && c < list.size(); c++) {
			Entry<String, Pair<T, Integer>> entry = list.get(c);
			String surface = entry.getKey();
			Pair<T, Integer> pair = entry.getValue();

			T _tag = pair.key;
			pretag.add(surface, _tag);
		}
	}

	/**
	 * Generate mapping dictionary.
	 */
	private void process_mapping() {
		// find all possible tag transition
		HashMap<Pair<T, T>, Integer> _mappings = new HashMap<Pair<T, T>, Integer>();

		for (int index = 0; index < size; index++) {
			T tags1 = gloss[index];
			T tags2 = tag[index];

			// Only positions whose gloss is ambiguous and whose tag differs from it are counted as
			// transitions.
			if (handler.isAmbiguous(tags1)) {
				if (!tags1.equals(tags2)) {
					Pair<T, T> pair = new Pair<T, T>(tags1, tags2);
					Integer freq;

					if (_mappings.containsKey(pair)) {
						freq = _mappings.get(pair) + 1;
					} else {
						freq = 1;
					}

					_mappings.put(pair, freq);
				}
			}
		}

		// select strictly highest frequency transition
		Map<Pair<T, T>, Integer> result = new ConcurrentHashMap<Pair<T, T>, Integer>();
		HashMap<T, Integer> maxFreq = new HashMap<T, Integer>();

		for (Entry<Pair<T, T>, Integer> entry : _mappings.entrySet()) {
			Pair<T, T> pair = entry.getKey();
			int freq = entry.getValue();
			T tags1 = pair.key;
			T tags2 = pair.value;

			// For each source tag, a later pair replaces the current best only with a strictly
			// higher count. Ties are decided by the HashMap's iteration order.
			if (maxFreq.containsKey(tags1)) {
				if (freq > maxFreq.get(tags1)) {
				} else {
					continue;
				}
			}

			// Recording maxFreq only above the threshold means pairs below it never block later
			// candidates.
			if (freq > THRESHOLD_FOR_TAG_MAPPING) {
				maxFreq.put(tags1, freq);

				// Removing entries while iterating is allowed here because result is a
				// ConcurrentHashMap. Any pair from the same source tag that lost is dropped.
				for (Entry<Pair<T, T>, Integer> entry_delete : result.entrySet()) {
					Pair<T, T> pair_delete = entry_delete.getKey();

					if (tags1.equals(pair_delete.key)) {
						result.remove(pair_delete);
					}
				}

				// maxFreq is updated even when this check fails, so a higher pair that adds no new
				// tag still removes earlier pairs and blocks lower ones.
				if (containDifferentTag(tags1, tags2)) {
					result.put(pair, freq);
				}
			}
		}

		// discard transition with less frequency
		ArrayList<Entry<Pair<T, T>, Integer>> list = new ArrayList<Entry<Pair<T, T>, Integer>>(result.entrySet());
		// Descending order by count, so the limit below keeps the strongest transitions.
		Collections.sort(list, new Comparator<Entry<Pair<T, T>, Integer>>() {
			@Override
			public int compare(Entry<Pair<T, T>, Integer> o1, Entry<Pair<T, T>, Integer> o2) {
				int freq1 = o1.getValue();
				int freq2 = o2.getValue();
				return freq2 - freq1;
			}
		});

		// write to dictionary
		for (int c = 0; c < MAX_NUMBER_OF_TAG_MAPPING && c < list.size(); c++) {
			Entry<Pair<T, T>, Integer> entry = list.get(c);
			Pair<T, T> pair = entry.getKey();
			T tags1 = pair.key;
			T tags2 = pair.value;

			mapping.add(tags1, tags2);
		}
	}

	/**
	 * Check whether s2 contains an element that is not in s1.
	 *
	 * @param s1 First tag.
	 * @param s2 Second tag.
	 * @return Return true if s2 contains an element not found in s1, otherwise false.
	 */
	private boolean containDifferentTag(T s1, T s2) {
		// Returns true at the first element of s2 that has no equal in s1. For example, with s1
		// split to {N, V}, s2 {N} gives false and s2 {N, A} gives true.
		for (T tag2 : handler.split(s2)) {
			boolean foundSharedTag = false;
			for (T tag1 : handler.split(s1)) {
				if (tag1.equals(tag2)) {
					foundSharedTag = true;
				}
			}
			if (!foundSharedTag) {
				return true;
			}
		}
		return false;
	}
}
