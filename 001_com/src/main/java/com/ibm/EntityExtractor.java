/*
 * Builds static lookup tables for Hebrew named-entity detection and runs text through them. A
 * loader must run first: init reads bundled resources, while initFromFiles takes lists already
 * read. Each loader registers word components with the shared tag handler, fills entityData from
 * name lines, then folds slot lines into compEntityMap. ExtractEntities splits a line into
 * sentences, chunks each one and passes tokens plus chunks to an EntityDetector built over both
 * static maps; getChunks stops after chunking.
 */
package com.ibm;

import com.ibm.AbstractEntity.EntityType;
import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.feature.HebrewTagHandler.PartOfSpeechType;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.WordComponent.PhraseSlot;

import io.InOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityExtractor {
	private static EntityExtractor entityExtractor = new EntityExtractor();
	private static HebrewTagHandler handler = HebrewTagHandler.getInstance();
	private static Map<String, List<EntityComponent>> compEntityMap = new HashMap<String, List<EntityComponent>>();
	private static Map<String, EntityDatum> entityData = new HashMap<String, EntityDatum>();

	private EntityExtractor() {
	}

	/**
	 * Entity lines are name, EntityType name and integer weight; slot lines are word, EntityType
	 * name, PhraseSlot name and decimal weight, all tab separated. Names load before slots so the
	 * default entities below never replace a listed name. A short line or unknown enum name throws
	 * and stops loading.
	 */
	public static void initFromFiles(List<String> entityNamesList, List<String>[] slotsListS, List<String> compList) {
		Map<String, EntityComponent> compMap = getCompMap(compList);
		handler.initAdditionalData(compMap, true);

		String[] parts;
		String name;
		EntityType type;
		int import_weight;
		for (String line : entityNamesList) {
			parts = line.split("\t");
			name = parts[0];
			type = EntityType.valueOf(parts[1]);
			import_weight = Integer.parseInt(parts[2]);
			entityData.put(name, new EntityDatum(name, type, import_weight));
		}

		String word;
		double slot_weight;
		PhraseSlot slot;
		for (List<String> list : slotsListS)
			for (String line : list) {
				parts = line.split("\t");
				word = parts[0];
				type = EntityType.valueOf(parts[1]);
				slot = PhraseSlot.valueOf(parts[2]);
				slot_weight = Double.parseDouble(parts[3]);

				// The component weight is rounded, so 2.5 becomes 3, while the default entity
				// below halves and floors the raw weight, so 2.5 gives 1.
				insertComponents(word, slot, type, (int) Math.round(slot_weight));

				// adding a default entity only for body slots with higher than 1 weight,
				// only when not covered in the EntityNamesfile.
				if (slot == PhraseSlot.Body && slot_weight > 1.0 && !entityData.containsKey(word))
					entityData.put(word, new EntityDatum(word, type, (int) Math.floor(slot_weight / 2.0)));
			}
	}

	/**
	 * Same steps as initFromFiles, reading four files from the classpath under data/, with the
	 * base slot file before the additional one. Calling a loader again adds to the existing maps
	 * rather than clearing them.
	 */
	public static void init() {
		List<String> compList = InOut.readLines(
				EntityExtractor.class.getClassLoader().getResourceAsStream("data/WordComponent.txt"));
		List<String> slotsList = InOut.readLines(
				EntityExtractor.class.getClassLoader().getResourceAsStream("data/EntityTokenslots.txt"));
		List<String> slotsListAdd = InOut.readLines(
				EntityExtractor.class.getClassLoader().getResourceAsStream("data/EntityTokenslotsAdd.txt"));
		List<String> entityNamesList = InOut.readLines(
				EntityExtractor.class.getClassLoader().getResourceAsStream("data/EntityData.txt"));

		List<String>[] slotsListS = new List[] { slotsList, slotsListAdd };

		Map<String, EntityComponent> compMap = getCompMap(compList);
		handler.initAdditionalData(compMap, true);

		String[] parts;
		String name;
		EntityType type;
		int import_weight;
		for (String line : entityNamesList) {
			parts = line.split("\t");
			name = parts[0];
			type = EntityType.valueOf(parts[1]);
			import_weight = Integer.parseInt(parts[2]);
			entityData.put(name, new EntityDatum(name, type, import_weight));
		}

		String word;
		double slot_weight;
		PhraseSlot slot;
		for (List<String> list : slotsListS)
			for (String line : list) {
				parts = line.split("\t");
				word = parts[0];
				type = EntityType.valueOf(parts[1]);
				slot = PhraseSlot.valueOf(parts[2]);
				slot_weight = Double.parseDouble(parts[3]);

				insertComponents(word, slot, type, (int) Math.round(slot_weight));

				// adding a default entity only for body slots with higher than 1 weight,
				// only when not covered in the EntityNamesfile.
				if (slot == PhraseSlot.Body && slot_weight > 1.0 && !entityData.containsKey(word))
					entityData.put(word, new EntityDatum(word, type, (int) Math.floor(slot_weight / 2.0)));
			}
	}

	/**
	 * Each line is word, part-of-speech code, slot code, EntityType ordinal and sub-type, tab
	 * separated. A repeated word is reported on standard output and the later line replaces the
	 * earlier entry.
	 */
	public static Map<String, EntityComponent> getCompMap(List<String> compList) {
		String[] compDatum;
		String word;
		PartOfSpeechType pos;
		PhraseSlot slot;
		EntityType Type;
		int sub_type;
		Map<String, EntityComponent> compMap = new HashMap<String, EntityComponent>();
		for (String line : compList) {
			compDatum = line.split("\t");
			word = compDatum[0];
			pos = PartOfSpeechType.getPartOfSpeechType(Integer.parseInt(compDatum[1]));
			slot = PhraseSlot.getEntitySlot(Short.parseShort(compDatum[2]));
			Type = EntityType.values()[Integer.parseInt(compDatum[3])];
			sub_type = Integer.parseInt(compDatum[4]);
			if (compMap.containsKey(word))
				System.out.println(word + "- already exists!");

			compMap.put(word, new EntityComponent(sub_type, word, pos, slot, Type));

		}
		return compMap;

	}

	/**
	 * A new (type, slot) pair under a word is added with the given weight. An existing pair gets
	 * an alternate factor only when the new weight is higher and far from the mean. Example:
	 * factor 2 and weight 9 give mean (2+9)/2 = 5 by integer division, and 9 - 5 = 4 > 2, so 9
	 * becomes the alt factor; weight 5 gives mean 3 and difference 2, so nothing changes. A stored
	 * factor of 0 counts as absent, so another component for that pair is added.
	 */
	private static void insertComponents(String key, PhraseSlot slot, EntityType type, int weight) {
		if (!compEntityMap.containsKey(key))
			compEntityMap.put(key, new ArrayList<EntityComponent>());

		int currWeight = 0;
		EntityComponent currEntComp = null;
		EntityComponent component;
		Iterator<EntityComponent> iter = compEntityMap.get(key).iterator();
		while (iter.hasNext()) {
			component = iter.next();
			if (component.Type == type && component.Slot == slot) {
				currWeight = component.Factor;
				currEntComp = component;
				break;
			}
		}

		if (currWeight == 0) // component does not exist
			compEntityMap.get(key).add(new EntityComponent(1, key, slot, type, Math.round(weight)));
		else if (currWeight < weight) {
			int mean = Math.round((currWeight + weight) / 2);
			// only add alt_weight when weights are significantly different from each other.
			if (Math.abs(weight - mean) > 2)
				currEntComp.setAltFactor(weight);
		}
	}

	public static EntityExtractor getInstance() {
		return entityExtractor;
	}

	/**
	 * Returns an empty list, not null, when there are no sentences. Entities from every sentence
	 * are gathered before the single dump.
	 */
	public List<NamedEntity> ExtractEntities(String line) {
		List<List<TokenInfo>> tokenLists = handler.getSentencedAnalysis(line);
		if (tokenLists == null || tokenLists.isEmpty()) // No sentences
			return new ArrayList<NamedEntity>();

		Chunker chunker = new Chunker();
		EntityDetector entityDetector = EntityDetector.getInstance(compEntityMap, entityData);
		LinkedHashMap<Integer, Chunk> chunks;
		for (List<TokenInfo> tokenList : tokenLists) {
			chunks = chunker.chunkSentence(tokenList);
			entityDetector.collectEntities(tokenList, chunks);
		}

		return entityDetector.dumpEntityCollection();
	}

	/**
	 * Unlike ExtractEntities, returns null when there are no sentences; otherwise one chunk map
	 * per sentence, in sentence order.
	 */
	public List<LinkedHashMap<Integer, Chunk>> getChunks(String line) {
		List<List<TokenInfo>> tokenLists = handler.getSentencedAnalysis(line);
		if (tokenLists == null || tokenLists.isEmpty()) // No sentences
			return null;

		Chunker chunker = new Chunker();
		List<LinkedHashMap<Integer, Chunk>> chunksList = new ArrayList<LinkedHashMap<Integer, Chunk>>();

		for (List<TokenInfo> tokenList : tokenLists)
			chunksList.add(chunker.chunkSentence(tokenList));

		return chunksList;

	}

}
