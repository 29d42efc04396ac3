/*
 * Splits a tokenized Hebrew sentence into chunks, then merges them in two passes. Chunks live in
 * an insertion-ordered map keyed by ordinal and are chained through prevOrdinal and nextOrdinal,
 * with a sentinel at the head and TerminalOrdinal marking the end. The first pass walks the rank
 * lists from rank 1 upward and folds each listed chunk's successor into it. The second pass folds
 * a connective and its successor into the preceding chunk when the neighbours fit. Both passes
 * update links and rank lists as chunks leave the map.
 */
package com.ibm;

import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class Chunker {
    /**
     * Only ranks 1 to MaxRank-1 are tracked, and a linkage rank at or above this value is never
     * merged.
     */
    static int MaxRank = 12;
    /**
     * Stored as nextOrdinal on the last chunk in the chain.
     */
    static int TerminalOrdinal = -99;   
    /**
     * Indexed by rank; consolidateChunks treats each list as ordinals of chunks that absorb their
     * successor.
     */
    List<Integer>[] rankData;
    LinkedHashMap<Integer,Chunk> chunks;
    
    public LinkedHashMap<Integer,Chunk> chunkSentence (List<MorphDictionaryHe.TokenInfo> tokenListSentence) {
        rankData = initRankData();
        chunks = new LinkedHashMap<Integer,Chunk>();
        List<Integer> conOrdinals = new ArrayList<Integer>();
        // A one-element array lets the Chunk constructor advance the shared token position, and
        // the loop ends once that position passes the last token.
        int[] ordinal = new int[] { 0 };        
        Chunk prevChunk = Chunk.NullChunk;  
        // The sentinel gives the first real chunk a predecessor to link from and is removed before
        // returning.
        chunks.put(prevChunk.Ordinal, prevChunk);
        while (ordinal[0] < tokenListSentence.size()) {
            Chunk chunk = new Chunk(ordinal, tokenListSentence, 
                    prevChunk.NextAttributes, rankData);
            // Connective chunks with one of the two listed texts and an ordinal above 0 become
            // candidates for the conjunction pass.
            if ((chunk.Attributes.Type == ChunkType.Connective) && 
                (chunk.Text.equals("ו") || chunk.Text.equals("אנד")) && 
                (chunk.Ordinal > 0)) 
                conOrdinals.add(chunk.Ordinal);
            prevChunk.nextOrdinal = chunk.Ordinal;
            chunk.prevOrdinal = prevChunk.Ordinal;
            chunks.put(chunk.Ordinal, chunk);
            prevChunk = chunk;
        }   
        prevChunk.nextOrdinal = TerminalOrdinal;
        consolidateChunks(conOrdinals);
        
        // Candidates that merge are dropped, so conOrdinals ends up holding only those that stayed
        // ungrouped.
        Iterator<Integer> iter = conOrdinals.iterator();
        while (iter.hasNext()) {
            int conOrdinal = iter.next();
            Chunk conChunk = chunks.get(conOrdinal);
            if (groupConjunctionChunks(conChunk))
                iter.remove();
        }
        
        chunks.remove(Chunk.NullChunk.Ordinal);
        return chunks;
    }
    
    private void consolidateChunks(List<Integer> conOrdinals) {        
        for (int i=1; i<MaxRank; i++) 
            for (int ordinal : rankData[i])
                groupAdjacentChunks(ordinal, conOrdinals);             
    }
    
    /**
     * Folds the successor of startOrdinal into it and relinks the chain past the absorbed chunk.
     * If another chunk follows with a tracked preLinkageRank, its rank list entry naming the
     * absorbed chunk is repointed to startOrdinal, because that chunk becomes its new predecessor.
     * Without this, a later rank would look up an ordinal no longer in the map.
     */
    private void groupAdjacentChunks(int startOrdinal, List<Integer> conOrdinals) {
        Chunk preChunk = chunks.get(startOrdinal);  
        if (preChunk == null) System.out.println(startOrdinal);
        Chunk subChunk = chunks.get(preChunk.nextOrdinal);
        Chunk nextChunk = null;
        if (subChunk.nextOrdinal != TerminalOrdinal) {        
            nextChunk = chunks.get(subChunk.nextOrdinal); // sub's next
            int rank = nextChunk.Attributes.preLinkageRank;
            if (rank < MaxRank) {
                int index = rankData[rank].indexOf(subChunk.Ordinal);
                if (index == -1) System.out.println(nextChunk);
                // List.set leaves the list size unchanged, so this edit is allowed even while
                // consolidateChunks iterates the same list.
                rankData[rank].set(index, startOrdinal);
            }
        }
        preChunk.addSubChunk(subChunk);
        if (subChunk.nextOrdinal == TerminalOrdinal) 
                preChunk.nextOrdinal = TerminalOrdinal;           
        else {
            preChunk.nextOrdinal = nextChunk.Ordinal;
            nextChunk.prevOrdinal = preChunk.Ordinal;
        }
        chunks.remove(subChunk.Ordinal);
    }
    
    /**
     * Acts only on senders whose class is exactly Chunk, so subclasses are ignored, and it reads
     * their postLinkageRank.
     */
    public class ChunkRankListener implements RankListener {
        int conOrdinal;
        public ChunkRankListener(int ordinal) {
            conOrdinal = ordinal;
        }

        @Override
        public void postUpdate(Object sender) {
            if (sender.getClass() == Chunk.class) {
                Chunk postCon = (Chunk)sender;
                int postLinkageRank = postCon.Attributes.postLinkageRank;
                if (postLinkageRank < MaxRank) {
                    
                }                      
            }            
        }        
    }
    
    /**
     * Searches by value first because List.remove(int) removes by index; if the ordinal is absent,
     * the list is left unchanged.
     */
    private void removeConOrdinal(int ordinal, List<Integer> conOrdinals) {
        int index = -1;
        for (int i=0; i<conOrdinals.size(); i++) {
            if (conOrdinals.get(i) == ordinal) {
                index = i;
                break;
            }
        }       
        if (index < 0) return;
        conOrdinals.remove(index);
    }
    
    /**
     * On success, folds conChunk and its successor into the preceding chunk and returns true;
     * otherwise returns false with nothing changed. Unless the text is the second listed word,
     * both neighbours must have the same chunk type. The preceding chunk may hold at most three
     * subchunks, and with exactly two, either its first subchunk text must be one character or its
     * second must be a clitic. For example, two subchunks of text lengths 2 and 3 with no clitic
     * are rejected.
     */
    private boolean groupConjunctionChunks(Chunk conChunk) {
        Chunk anteChunk = chunks.get(conChunk.prevOrdinal);
        Chunk postChunk = chunks.get(conChunk.nextOrdinal);
        if (postChunk == null) return false;
        if (anteChunk == null) System.out.println(conChunk);
        if (!conChunk.Text.equals("אנד") && 
                (anteChunk.Attributes.Type != postChunk.Attributes.Type)) 
            return false;
        if (anteChunk.SubChunks.size() > 3) return false;
        if ((anteChunk.SubChunks.size() == 2) && 
            ((anteChunk.SubChunks.get(0).Text.length() > 1) && 
             (anteChunk.SubChunks.get(1).Attributes.PartOfSpeechExtended 
                  != HebrewTagHandler.PartOfSpeechType.Clitic)))
            return false;
        anteChunk.addSubChunk(conChunk);
        anteChunk.addSubChunk(postChunk);
        if (postChunk.nextOrdinal == TerminalOrdinal) 
            anteChunk.nextOrdinal = TerminalOrdinal;           
        else {
            Chunk nextChunk = chunks.get(postChunk.nextOrdinal);
            anteChunk.nextOrdinal = nextChunk.Ordinal;
            nextChunk.prevOrdinal = anteChunk.Ordinal;
        } 
        chunks.remove(conChunk.Ordinal);
        chunks.remove(postChunk.Ordinal);
        return true;
    }
    
    private List<Integer>[] initRankData() {
        // Rank 0 is never used, so its slot stays null.
        List<Integer>[] rankData = new ArrayList[MaxRank];       
        for (int i=1; i<MaxRank; i++) 
            rankData[i] = new ArrayList<Integer>();
        return rankData;
    }

}
