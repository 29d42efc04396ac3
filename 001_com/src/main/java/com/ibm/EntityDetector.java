/*
 * Finds named entities in chunked token sequences and keeps the ones found for the current
 * sentence. One shared instance is built at class load; getInstance installs lookup maps keyed by
 * text (per-slot component evidence and whole-phrase entity data) and a fresh collection.
 * collectEntities splits each nominal or onymous chunk into candidate component groups with
 * getTokenGroups, scores each group in detectEntities by summing per-type evidence from
 * adjustProbabilities, and stores accepted entities in a map keyed by text. The expected call
 * order is getInstance, then init before each sentence, collectEntities, and dumpEntityCollection.
 */
package com.ibm;

import collections.CollectionManager;

import com.ibm.AbstractEntity.EntityType;
import com.ibm.dltj.tagger.feature.HebrewTagHandler.PartOfSpeechType;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.WordComponent.PhraseSlot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects and detects named entities
 */

public class EntityDetector {
    private static EntityDetector entityDetector;
    /**
     * Evidence lists keyed by normalized component text; each entry gives a phrase slot, an entity
     * type and factors that adjustProbabilities adds to that type's score.
     */
    private static Map<String, List<EntityComponent>> compEntityMap;
    /**
     * Whole-phrase data keyed by the space-joined phrase text; a hit adds the datum's prevalence
     * to its type's score in detectEntities.
     */
    private static Map<String, EntityDatum> entityData;
    private Map<String, NamedEntity> entityCollection;
    /**
     * Per-text map of entity type to score, filled only through addEntityComponent and emptied by
     * init.
     */
    private Map<String, Map<EntityType, Integer>> entityComponents = new HashMap<String, Map<EntityType, Integer>>();
    /**
     * Token list from the last collectEntities call, indexed by token ordinal and read by every
     * helper that resolves a TokenInfo.
     */
    private List<TokenInfo> tokens;
    
    //Configuration settings
    private static int FACTORMOD = 5; //default entity factor coefficient  
    /**
     * Also caps any Ante-slot factor in adjustProbabilities, so a single preceding word adds at
     * most 12 to a type.
     */
    private static int MARGIN = 12; //entity boundary certainty margin
    
    /**
     * Initializes a singleton instance of this class.
     */
    static {
        entityDetector = new EntityDetector();
    }
    
    /**
     * Sets the collections of entity components and entity data, and returns the singleton instance
     * with a fresh named entity collection
     * @param componentsMap the entity components, keyed by text
     * @param entityDataMap the entity data, keyed by text
     * @return an instance of EntityDetector
     */
    public static EntityDetector getInstance(Map<String, List<EntityComponent>> componentsMap, 
                                             Map<String, EntityDatum> entityDataMap) {
        
        // These maps are static, so every caller sharing the singleton sees whichever maps were
        // installed last, and any earlier collection is dropped.
        compEntityMap = componentsMap;
        entityData = entityDataMap;
        entityDetector.entityCollection = new HashMap<String, NamedEntity>();
        return entityDetector;
    }

    private EntityDetector() {
    }
    
    /**
     * Resets the named entity collection, for use before processing each sentence
     */    
    public void init() {
        entityCollection.clear();
        entityComponents.clear();
    }
    
	/**
	 * Extracts named entities and populates the collection
	 * @param tokenList the token list
	 * @param chunkMap the chunks, keyed by ordinal
	*/
    public void collectEntities(List<TokenInfo> tokenList, LinkedHashMap<Integer, Chunk> chunkMap) {
        // Stored before any chunk is grouped, because getTokenGroups and detectEntities look
        // tokens up by ordinal through this field.
        tokens = tokenList;
        
        for (int i : chunkMap.keySet()) {
            Chunk chunk = chunkMap.get(i);
            if (chunk.Attributes.Type == ChunkType.Nominal || chunk.Attributes.Type == ChunkType.Onymous) { 
                List<List<ComponentInfo>> groups = getTokenGroups(chunk);
                // Collected per chunk so that generateEntity keeps at most one entity of each type
                // per chunk, even across several groups.
                List<NamedEntity> tmpEntities = new ArrayList<NamedEntity>();
                for (List<ComponentInfo> group : groups) {
                    detectEntities(group, tmpEntities);
                }
                for (NamedEntity entity : tmpEntities) {
                    // Keyed by text, so a later entity with the same text replaces the earlier
                    // one, also across chunks until init is called.
                    addEntity(entity);
                }
            }
        }
    }
    
    private List<List<ComponentInfo>> getTokenGroups(Chunk chunk) {
        TokenInfo token;
        List<List<ComponentInfo>> groups = new ArrayList<List<ComponentInfo>>();
        int halt = chunk.Length;
        int subChunksCount = chunk.SubChunks.size();
        // A trailing multi-word subchunk after a connective is grouped on its own by recursion,
        // and the main loop stops before it; halt drops by that subchunk's length plus one.
        if (subChunksCount > 2 && chunk.SubChunks.get(subChunksCount - 2).Attributes.Type == ChunkType.Connective) {
            Chunk lastChunk = chunk.SubChunks.get(subChunksCount - 1);
            if (lastChunk.Text.contains(" ")) {
                groups.addAll(getTokenGroups(lastChunk));
                halt -= lastChunk.Length + 1;
            }
        }
        List<ComponentInfo> components = new ArrayList<ComponentInfo>();
        token = tokens.get(chunk.Ordinal);
        int counter = 0, endPartition;
        PartOfSpeechType partOfSpeechPrev = PartOfSpeechType.TextualShift;
        List<Integer> iShifts = new ArrayList<Integer>();
        List<Integer> iPartitions = new ArrayList<Integer>();
        boolean addAll = true;

        // The loop index advances on every token, including skipped punctuation, so chunk.Ordinal
        // + i stays the ordinal of the current token.
        for (int i = 0; i < halt; i++) {
            char char0 = token.tokenText.charAt(0);  //first char in token text
            if (!Character.isAlphabetic(char0) && !Character.isDigit(char0)) {
                token = token.nextToken;
                continue;
            }
            PartOfSpeechType partOfSpeech = token.getAnalysis().partOfSpeechExtended;
            if (partOfSpeech == PartOfSpeechType.Clitic) {
                // Clitics do not use up the chunk length budget, so halt grows by one for each
                // clitic met.
                halt++;
                token = token.nextToken;
                continue;
            }
            String normText = token.getNormText();
            // partOfSpeechPrev starts as TextualShift and skipped tokens leave it unchanged, so
            // the first counted token always records shift 0 and counter is at least 1 in the
            // branches below.
            if (partOfSpeechPrev == PartOfSpeechType.TextualShift) {
                iShifts.add(counter);
            } else if (token.prevToken.getAnalysis().isConstruct() 
                       && partOfSpeechPrev != PartOfSpeechType.Preposition
                       && partOfSpeechPrev != PartOfSpeechType.WordNumber) {
                //Previous phrase component is in construct state
                iPartitions.add(counter);
            } else if (isEntityBoundary(partOfSpeechPrev, partOfSpeech)) {
                iShifts.add(counter);
            } else if (!entityData.containsKey(components.get(counter - 1).Text) 
                    //current component is an adjective
                    && partOfSpeech == PartOfSpeechType.Adjective) {
                // When an adjective follows a word not known as entity data, the phrase so far is
                // saved as its own group before the adjective is added, without a trailing
                // article.
                groups.add(smartCloneComponents(components));
            }
            components.add(new ComponentInfo(normText, chunk.Ordinal + i, partOfSpeech));
            counter++;
            token = token.nextToken;
            partOfSpeechPrev = partOfSpeech;
        }
        // Closing boundary: shifts now list segment starts plus the end, e.g. [0, 2, 4] for four
        // components split after the second.
        iShifts.add(counter);
        if (addAll) {
            // The full component list is always the first group.
            groups.add(0, components);
        }
        // With only [0, counter] the single segment would repeat the full list, so segments are
        // added only when there are at least two.
        if (iShifts.size() > 2) {
            int start = 0;
            for (int i = 1; i < iShifts.size(); i++) {
                int end = iShifts.get(i);
                PartOfSpeechType lastPartOfSpeech = components.get(end - 1).PartOfSpeech;
                // A segment ending in a preposition or coordinator drops that last component;
                // these subList groups are views backed by components.
                if (lastPartOfSpeech == PartOfSpeechType.Preposition
                        || lastPartOfSpeech == PartOfSpeechType.Coordinator) {
                    groups.add(components.subList(start, end - 1));
                } else {
                    groups.add(components.subList(start, end));
                }
                start = end;
            }
        }
        endPartition = components.size();
        // Suffix groups are added from the last partition backwards, e.g. partitions [1, 3] with
        // five components give [3,5) and then [1,5).
        for (int i = iPartitions.size() - 1; i > -1; i--) {
            groups.add(components.subList(iPartitions.get(i), endPartition));
        }
        return groups;
    }
    
    //Clones list of components without the last component, if an article
    private List<ComponentInfo> smartCloneComponents(List<ComponentInfo> components) {
        List<ComponentInfo> smartCloneList = new ArrayList<ComponentInfo>();
        int i;
        for (i = 0; i + 1 < components.size(); i++) {
            smartCloneList.add(components.get(i));
        }
        if (components.get(i).PartOfSpeech != PartOfSpeechType.Article) {
            smartCloneList.add(components.get(i));
        }
        return smartCloneList;
    }
    
    //Returns true if boundary between POS is a likely entity boundary
    private boolean isEntityBoundary(PartOfSpeechType posA, PartOfSpeechType posB) {
        // A boundary is only a change from a non-starter to a starter, e.g. Adjective then Noun,
        // never Noun then Noun.
        if (!isEntityStarter(posA) && isEntityStarter(posB)) {
            return true;
        }
        return false;
    }
    
    //Returns true if part-of-speech is likely to start an entity
    private boolean isEntityStarter(PartOfSpeechType partOfSpeech) {
        if (partOfSpeech == PartOfSpeechType.Article ||
            partOfSpeech == PartOfSpeechType.Noun || 
            partOfSpeech == PartOfSpeechType.Prefix ||
            partOfSpeech == PartOfSpeechType.ProperName ||
            partOfSpeech == PartOfSpeechType.Title || 
            partOfSpeech == PartOfSpeechType.Participle || 
            partOfSpeech == PartOfSpeechType.WordNumber) {
            return true;
        }
        return false;
    }
    
    private void detectEntities(List<ComponentInfo> group, List<NamedEntity> tmpEntities) {
        // Only non-article starter components count, so a group of just adjectives or prepositions
        // is skipped.
        int groupEffectiveSize = countEffectiveComponents(group);
        if (groupEffectiveSize == 0) {
            countEffectiveComponents(group);
            return;
        }
        TokenInfo token = tokens.get(group.get(0).TokenOrdinal).prevToken;
        // Scores per entity type index; index 0 gets the non-entity bonuses and penalties and
        // index 4 the general-entity ones.
        int probabilities[] = new int[5];
        String preText = token.getNormText();
        PartOfSpeechType perPOS = token.getAnalysis().getPartOfSpeechType();
        // When the preceding token is an article, the token before it is prepended so the Ante
        // lookup sees both words.
        if (perPOS == PartOfSpeechType.Article) {
            preText = token.prevToken.getNormText() + " " + preText; 
        }
        adjustProbabilities(probabilities, PhraseSlot.Ante, preText, perPOS, groupEffectiveSize, false);
        StringBuilder phrase = new StringBuilder();
        PhraseSlot slot = PhraseSlot.First;
        int i = 0;
        for (; i + 1 < group.size(); i++) {
            ComponentInfo component = group.get(i);
            token = tokens.get(component.TokenOrdinal);
            adjustProbabilities(probabilities, slot, component.Text, component.PartOfSpeech, groupEffectiveSize,
                    token.getAnalysis().lemmaId == 0);
            phrase.append(component.Text);
            // A one-character component is appended with no trailing space, so it joins the next
            // component in the phrase text.
            if (component.Text.length() > 1) {
                phrase.append(" ");
            }
            slot = PhraseSlot.Middle;
        }
        // A single component is scored in the Body slot; otherwise First, then Middle, with Last
        // for the final component.
        if (group.size() == 1) {
            slot = PhraseSlot.Body;
        } else {
            slot = PhraseSlot.Last;
        }
        ComponentInfo component = group.get(i);
        phrase.append(component.Text);
        token = tokens.get(component.TokenOrdinal);
        adjustProbabilities(probabilities, slot, component.Text, component.PartOfSpeech, groupEffectiveSize,
                token.getAnalysis().lemmaId == 0);
        String text = phrase.toString();
        if (entityData.containsKey(text)) {
            EntityDatum datum = entityData.get(text);
            probabilities[datum.Type.getValue()] += datum.getPrevalence();
            if (datum.Type != EntityType.Location) {
                probabilities[2] -= FACTORMOD;
            }
        } else {
            // Index 2 loses FACTORMOD unless the whole phrase is known entity data of Location
            // type.
            probabilities[2] -= FACTORMOD;
        }

        int maxProbability = getExtremum(probabilities, 1);
        int meanProbability = getMean(probabilities);
        // Acceptance needs the best score to beat non-entity by more than MARGIN; e.g. {2, 20, 5,
        // 3, 10} has max 20 > 14, index 4 is not the max, so type 1 is generated with score 18.
        if (probabilities[0] + MARGIN < maxProbability) {
            if (probabilities[4] != maxProbability) {
                // Only indices 1 to 3 can become entities; ties at the max produce one entity per
                // tied type.
                for (int j = 1; j + 1 < probabilities.length; j++) {
                    if (probabilities[j] == maxProbability) {
                        generateEntity(group, probabilities, text, i, j, tmpEntities);
                    }
                }
            } else if (probabilities[4] > meanProbability + FACTORMOD) {
                // When the general score leads, the best of indices 1 to 3 above the mean is used;
                // e.g. {0, 10, 2, 1, 20} has mean 6, picks index 1, and 10 - 0 > 8 accepts it.
                int secMax = meanProbability;
                int iSelected = 0;
                for (int j = 1; j + 1 < probabilities.length; j++) {
                    if (probabilities[j] > secMax) {
                        secMax = probabilities[j];
                        iSelected = j;
                    }
                }
                if (iSelected > 0 && (probabilities[iSelected] - probabilities[0]) > 8) {
                    generateEntity(group, probabilities, text, i, iSelected, tmpEntities);
                }
            }
        }
    }
    
    //Adds detected entity to entity list, unless an entity of the same type is already listed
    private void generateEntity(List<ComponentInfo> group, int[] probabilities, String text, 
                                int i, int iSelected, List<NamedEntity> tmpEntities) {
        EntityType type = EntityType.getEntityType(iSelected);
        for (NamedEntity tmpEntity : tmpEntities) {
            if (tmpEntity.Type == type) {
                return;
            }
        }
        TokenInfo firstToken = tokens.get(group.get(0).TokenOrdinal);
        // The entity spans from the first token's onset through the end of the group's last token,
        // given by i, the last component index.
        TokenInfo lastToken = tokens.get(group.get(i).TokenOrdinal);
        int onset = firstToken.tokenOnset;
        int length = lastToken.tokenOnset - onset + lastToken.length();
        NamedEntity entity = new NamedEntity(text, onset, length, type, 
                                             probabilities[iSelected] - probabilities[0]);
        tmpEntities.add(entity);
    }
    
    //Returns effective size of given NE component list
    private int countEffectiveComponents(List<ComponentInfo> group) {
        int count = 0;
        for (int i = 0; i < group.size(); i++) {
            PartOfSpeechType pos = group.get(i).PartOfSpeech;
            if (pos != PartOfSpeechType.Article && isEntityStarter(pos)) {
                count++;
            }
        }
        return count;
    }
    
    //Returns Min or Max value in values[]
    private int getExtremum(int[] values, int coefficient) {
        // A coefficient of 1 gives the maximum and -1 the minimum, starting from ∓99999 so any
        // score within that range replaces it.
        int extremum = 0 - coefficient * 99999;
        for (int prob : values) {
            if (coefficient * prob > coefficient * extremum) {
                extremum = prob;
            }
        }
        return extremum;
    }
    
    //Returns integer mean of values in values[]
    private int getMean(int[] values) {
        int sum = 0, i = 0;
        for (i = 0; i < values.length; i++) {
            sum += values[i];
        }
        // Integer division truncates, so the sum 33 over five slots gives a mean of 6.
        return sum / i;
    }
    
    private void adjustProbabilities(int[] probabilities, PhraseSlot slot, String text, 
                                     PartOfSpeechType pos, int groupEffectiveSize, boolean id0) {
        int[] probabilitiesMod = new int[5];
        int typeVal, factor = 0;
        
        // Only entries whose slot matches the current one add to the scores; for proper names a
        // larger altFactor replaces the factor.
        if (compEntityMap.containsKey(text)) {
            for (EntityComponent entComp : compEntityMap.get(text)) {
                typeVal = entComp.Type.getValue();
                if (entComp.Slot == slot) {
                    factor = entComp.Factor;
                    if (pos == PartOfSpeechType.ProperName && entComp.altFactor > factor) {
                        factor = entComp.altFactor;
                    }
                    if (slot == PhraseSlot.Ante) {
                        if (pos == PartOfSpeechType.Preposition || pos == PartOfSpeechType.Subordinator) {
                            // Context words that are prepositions or subordinators carry half
                            // weight; other context is capped at MARGIN.
                            factor /= 2;
                        } else if (factor > MARGIN) {
                            factor = MARGIN;
                        }
                    } else {
                        if (factor > 0) {
                            if (pos == PartOfSpeechType.Article) {
                                factor /= 2;        //penalty for articles
                            } else if (groupEffectiveSize == 1) {
                                // A matched component in a single-component group loses one point
                                // for its type while keeping its factor.
                                probabilitiesMod[typeVal]--;        //single-component penalty
                            }
                        } else if (factor == 0 && entComp.Type == EntityType.Person) {
                            probabilitiesMod[typeVal]++;  //bonus for person-words with zero factor
                        }

                    }
                    probabilitiesMod[typeVal] += factor;
                }
            }
        }

        // Context slots only add lexical evidence, each type's change floored at -FACTORMOD, and
        // skip the part-of-speech heuristics.
        if (slot == PhraseSlot.Ante || slot == PhraseSlot.Post) {
            for (int i = 0; i < probabilities.length; i++) {
                probabilities[i] += Math.max(probabilitiesMod[i], -FACTORMOD);
            }
            return;
        }
        boolean proceed = false;
        for (int i = 0; i < probabilities.length - 1; i++) {
            // The heuristics run only when some of indices 0 to 3 got weak lexical evidence
            // (absolute change under 3); all strong evidence leaves only the proper-name penalty.
            if (Math.abs(probabilitiesMod[i]) < 3) {
                proceed = true;
                break;
            }
        }
        if (proceed) {
            if (pos == PartOfSpeechType.ProperName) {
                // With lemmaId 0, a proper name in a multi-component group boosts index 1 by 10 if
                // it already leads; otherwise evidence moves from person to general entity.
                if (id0) {
                    if (groupEffectiveSize > 1 && probabilities[1] == getExtremum(probabilities, 1)) {
                        probabilitiesMod[1] += FACTORMOD * 2;
                    } else {
                        probabilitiesMod[3] -= FACTORMOD;  //person-name penalty
                        probabilitiesMod[4] += FACTORMOD;  //general-entity bonus
                    }
                } else {
                    probabilitiesMod[4] += FACTORMOD * 2;  //general-entity bonus
                }
                probabilitiesMod[0] -= FACTORMOD;  //non-entity penalty
            } else if (pos == PartOfSpeechType.Adjective) {
                probabilitiesMod[0] += FACTORMOD;  //non-entity bonus
            } else if (text.length() > 1) {
                // A plain multi-letter word standing alone favours non-entity by 5 against each of
                // types 1 to 3; inside a longer group it gives a smaller nudge.
                if (groupEffectiveSize == 1) {
                    probabilitiesMod[0] += FACTORMOD;
                    probabilitiesMod[1] -= FACTORMOD;
                    probabilitiesMod[2] -= FACTORMOD;
                    probabilitiesMod[3] -= FACTORMOD;                   
                } else {
                    probabilitiesMod[0]++;  //non-entity bonus
                    probabilitiesMod[1] -= FACTORMOD;
                }
            }
        } else {
            if (pos == PartOfSpeechType.ProperName) {
                probabilitiesMod[0] -= FACTORMOD;
            }
        }

        for (int i = 0; i < probabilities.length; i++) {
            probabilities[i] += probabilitiesMod[i];
        }
    }
    
    private void initValues (int[] values, int iStart, int iEnd, int value) {
        for (int i = iStart; i < iEnd; i++) {
            values[i] = value;
        }
    }
    
	/**
	 * Adds a named entity to the collection
	 * @param entity the given named entity
	 */
    private void addEntity(NamedEntity entity) {
        entityCollection.put(entity.Text, entity);
    }
    
    private void addEntityComponent(String text, EntityType type, int score) {
        if (!entityComponents.containsKey(text)) {
            entityComponents.put(text, new HashMap<EntityType, Integer>());
        }
        CollectionManager.addValueToMap(entityComponents.get(text), type, score);
    }
    
	/**
	 * Dumps the named entity collection
	 * @return a list of named entity objects
	 */
    public List<NamedEntity> dumpEntityCollection() {
        List<NamedEntity> entityList = new ArrayList<NamedEntity>();
        // The list follows HashMap iteration order, not the order in which entities were found.
        for (NamedEntity entity : entityCollection.values()) {
            entityList.add(entity);
        }
        return entityList;
    }
    
    //Phrase component with its token ordinal and part of speech
    class ComponentInfo {
        public final String Text;
        public final int TokenOrdinal;
        public final PartOfSpeechType PartOfSpeech;
        
        public ComponentInfo(String text, int tokenOrdinal, PartOfSpeechType partOfSpeech) {
            Text = text;
            TokenOrdinal = tokenOrdinal;
            PartOfSpeech = partOfSpeech; 
        }

        @Override
        public String toString() {
        	// Space-joined text, ordinal and part of speech.
        	return Text + " " + TokenOrdinal + " " + PartOfSpeech;
        }
        
    }
}
