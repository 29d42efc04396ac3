/*
 * Matches runs of tokens against a multi-word-unit dictionary network and records each match as an
 * MWU gloss in a shared buffer. The caller calls reset to bind the input, processReset to start
 * with only the root state, processEntry once per token span and incrementMissesCounter for misses
 * outside compound groups, and finally processResults at the end of the input. The active partial
 * matches form a singly linked list of MWState nodes headed by the root in states; each node also
 * links back to the state it extended through parent. States that reach an accepting node when
 * dropped or at the end move to res_list, and extractMWUsFromResults turns them into buffered
 * glosses.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWEntryLemmaGloss;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.gloss.MWValidationGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.io.Closeable;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MWUDictProcessor implements Closeable {
   /**
    * Lookups use dict.entries for the per-token query, dict.net for the state transitions and
    * dict.glosses for the gloss collections of accepting nodes.
    */
   final MWUDictionaryImpl dict;
   /**
    * The one query object is reused and overwritten by every processEntry call; reset must fill
    * its surface form and analyzer first.
    */
   final PerfectWordHash.Query query_holder;
   /**
    * Root sentinel of the active-state list. It is never removed, and the walks up the parent
    * chain stop when they reach it.
    */
   MWState states;
   /**
    * Accepting states waiting to be turned into glosses, chained through their next field; emptied
    * by extractMWUsFromResults.
    */
   MWState res_list;
   MWUParser mwuParser;
   
   /**
    * The constructor replaces this list with the caller's buffer, so the glosses added here are
    * shared with the caller.
    */
   private List<MWUParser.IBufferedInfo> buffer = new ArrayList<MWUParser.IBufferedInfo>();

   public MWUDictProcessor(MWUParser parser, MWUDictionaryImpl d, List<MWUParser.IBufferedInfo> buffer) {
       this.buffer = buffer;
       this.dict = d;
       this.mwuParser = parser;
       this.query_holder = new PerfectWordHash.Query();
   }
   
   /**
    * Must run before the first processEntry of a new sequence, because processEntry asserts that
    * states sits on the network's first base node.
    */
   public void processReset() {
      res_list = null;
      states = new MWState();
   }

   /**
    * Returns the span start of the last MWU gloss built when some state was retired into res_list
    * during this call, and -1 otherwise.
    */
   public int processEntry(int start, int end, int misses_before, int misses_after) {
       mwuParser.input.setIndex(start);
       PerfectWordHash.Query query = query_holder;
       query.sf_length = end - start;
       
       dict.entries.performQuery(query);

       // The root keeps the start node for its whole life, so a new MWU can begin at any token.
       assert (states.node == dict.net.first_base());

       PerfectWordHash.Query trans = query;
       MWState prev, next, next_next;
       // Extending the root inserts each new state directly after it. The first state that existed
       // before this call is therefore still prev.next, and the loop below visits only those older
       // states.
       prev = states.processTransition(trans, start, end, misses_before, misses_after);
       next = prev.next;
       while (trans.next != null) {
          trans = trans.next;
          states.processTransition(trans, start, end, misses_before, misses_after);
       }
       // Each older state first spawns its successors right after itself. It then counts this
       // token as a miss, and may be unlinked, so it can still skip the token.
       for ( ; next != null; next = next_next) {
          trans = query;
          MWState n = next.processTransition(trans, start, end, misses_before, misses_after);
          next_next = n.next;
          while (trans.next != null) {
             trans = trans.next;
             MWState alt = next.processTransition(trans, start, end, misses_before, misses_after);
             // the first successor made stays directly before next_next
             if (n == next)
                n = alt;
          }
          // Inside a compound group no miss is charged here; incrementMissesCounter handles those.
          if (mwuParser.compound_group_start < 0) {
             prev = next.processMiss(prev, n, mwuParser.maxMWULength, mwuParser.maxMWUMisses);
          }
       }
       if (res_list != null) {
          return extractMWUsFromResults();
       }
       return -1;
   }

   /**
    * Sends every accepting active state to res_list and drops it from the active list. It also
    * drops any non-accepting state whose end differs from eos_pos, and returns true if any
    * non-accepting state ending at eos_pos is kept.
    */
   public boolean processResults(int eos_pos) {
       MWState prev, next;
       boolean statesNonEmpty = false;
       prev = states;
       for (MWState state = states.next;
            state != null;
            state = next) {
          // The successor is saved before moveToResList runs, because that call overwrites
          // state.next.
          next = state.next;
          boolean moved = state.moveToResList();
          if (! moved && eos_pos == state.end) {
             prev = state;
             statesNonEmpty = true;
          } else {
             prev.next = next;
          }
       }

       extractMWUsFromResults();

       return statesNonEmpty;
    }

   /**
    * For each accepting result, every gloss of its node that is not ignored and passes
    * checkConstraints becomes an MWGloss. Returns the span start of the last gloss added, or -1.
    */
   private int extractMWUsFromResults() {
      int startOfLastMWFound = -1;
      for (MWState res = res_list; res != null; res = res.next) {
         int[] start_offsets = null;
         int[] end_offsets = null;
         int span_start = -1;
         
         int[] to_ignore = res.validation_glosses_to_ignore; // array of gloss indices that shouldn't be used

         GlossCollection glosses =
            dict.glosses.getGlossByIdx(this.dict.net.transitionValue(res.node, 3));
         boolean[] passed_checks = new boolean[glosses.size()];

         Iterator<Gloss> itr = glosses.iterator();
         
         int count = 0;
         while (itr.hasNext()) {
            Gloss g = itr.next();

            if (!ignoreGloss(to_ignore, count) && this.checkConstraints(res, g)) {
               passed_checks[count] = true;
               
               // Offsets are built once per result and are relative to the first matched word. For
               // example, words at [10,13) and [14,19) give span_start 10, start_offsets {0,4} and
               // end_offsets {3,9}.
               if (start_offsets == null) {
                  int j = 0;
                  for (MWState state = res;
                       state != states;
                       state = state.parent) {
                     ++j;
                     if (state.parent == states) {
                        span_start = state.start;
                     }
                  }

                  start_offsets = new int[j];
                  end_offsets = new int[j];
                  // The parent chain runs from the last word back to the first, so the arrays are
                  // filled from the end toward index 0.
                  for (MWState state = res;
                       state != states;
                       state = state.parent) {
                     --j;
                     start_offsets[j] = state.start - span_start;
                     end_offsets[j] = state.end - span_start;
                  }
               }
               
               Gloss gloss = getMWGloss(start_offsets, end_offsets, res, g);
               if(gloss!=null) {
                  startOfLastMWFound = span_start;
                  
                  // Styles 1 and 3, and the first MWU when nothing has been tokenized yet
                  // (endOfLastTokenizedWord is -1), buffer the span as it is. Otherwise the span
                  // is merged with the boundaries of entries already buffered.
                  if( this.mwuParser.mwOutputStyle==1 || 
                      this.mwuParser.mwOutputStyle==3 ) {
                      buffer.add(new MWUParser.CreateMWUInfo(1, span_start, end_offsets[end_offsets.length - 1] + span_start, gloss));
                  } else {
                     if(this.mwuParser.endOfLastTokenizedWord == -1) {
                        // first buffered mwu
                        buffer.add(new MWUParser.CreateMWUInfo(1, span_start, end_offsets[end_offsets.length - 1] + span_start, gloss));
                     } else {
                        // a match with union of buffered mwus and mwu not yet buffered
                        this.addMWUToBuffer(span_start, end_offsets[end_offsets.length - 1] + span_start, gloss);
                     }
                  }
               }
            }
            ++count;
         }
      }
      // Clearing the list stops the same results from being emitted again on a later call.
      res_list = null;
      
      return startOfLastMWFound;
   }
   
   /**
    * The first non-negative begin boundary and the first non-negative end boundary reported by the
    * buffered entries, scanned in order, give the bounds of the union. If the union starts before
    * span_start, the gloss offsets are re-based through a copy. If either bound stays -1, nothing
    * is added.
    */
   private void addMWUToBuffer(int span_start, int span_end, Gloss g) {
       // check if start offset already buffered as start of another mwu
       int union_begin_new = -1;
       int union_end_new = -1;
       for(MWUParser.IBufferedInfo mwu_found: buffer) {
           if(union_begin_new==-1) {
               union_begin_new = mwu_found.checkBoundaryBegin(span_start);
           }
           if(union_end_new==-1) {
               union_end_new = mwu_found.checkBoundaryEnd(span_end);
           }
           if(union_begin_new > -1 && union_end_new > -1) {
               break;
           }
       }
       
       assert( union_begin_new!=-1 ); // because first MWUInfo or new span covers all 
       assert( union_end_new!=-1 );   // because first MWUInfo or new span covers all 
       
       if( union_begin_new!=-1 && union_end_new!=-1 ) {
           if( union_begin_new!=span_start ) {
               g = ((MWGloss)g).getCopyWithAdjustedOffsets(span_start, union_begin_new);
           }
           buffer.add(new MWUParser.CreateMWUInfo(1, union_begin_new, union_end_new, g));
       }
   }

   /**
    * A null array means no gloss index is excluded; otherwise it is a linear scan for idx.
    */
   private boolean ignoreGloss(int[] to_ignore, int idx) {
      if(to_ignore==null)
         return false;
      
      for(int i_to_ignore: to_ignore) {
         if(i_to_ignore==idx)
            return true;
      }
      
      return false;
   }
   
   /**
    * A validation gloss allows misses up to its separation number. The misses come from
    * separation_num plus the tmp_misses_before of the states, where a run of states from one
    * compound group counts only its largest value. For example, two states of one compound with 1
    * and 2, plus a plain state with 1, add 1 + 2 = 3. Any other gloss accepts only matches with no
    * separation.
    */
   private boolean checkConstraints(MWState state, Gloss gloss) {
      if (gloss instanceof MWValidationGloss) {
         if (state.separation_num >
             ((MWValidationGloss)gloss).getSeparationNumber()) {
            return false;
         }
         
         int additional_misses = 0;
         int curr_comp_start = -1;
         int curr_comp_end = -1;
         int add_misses_for_compound = 0;
         for (MWState st = state;
              st != null;
              st = st.parent) {
            if (st.compound_start == -1) {
               additional_misses += st.tmp_misses_before;
            }
            else if (st.compound_start == curr_comp_start &&
                     st.compound_end == curr_comp_end) {
               add_misses_for_compound = Math.max(add_misses_for_compound, st.tmp_misses_before);
            }
            else {
               additional_misses += add_misses_for_compound;
               add_misses_for_compound = st.tmp_misses_before;
               curr_comp_start = st.compound_start;
               curr_comp_end = st.compound_end;
            }
         }
         additional_misses += add_misses_for_compound;
         if (state.separation_num + additional_misses >
             ((MWValidationGloss)gloss).getSeparationNumber()) {
            return false;
         }
      }
      else if (state.separation_num > 0) {
         return false;
      }
      
      return true;
   }
   
   /**
    * Charges one miss to each active state. A state just created inside a compound group only has
    * its flag re-armed and is not charged, so it is charged from the next call on.
    */
   public void incrementMissesCounter() {
      MWState prev, next;
      MWState state = states.next;
      prev = states;
      for ( ; state != null; state = next) {
         next = state.next;
         // The value returned is the predecessor to use for the following state, and it stays
         // correct when processMiss unlinks this state.
         prev = state.processMissAfterCompound(prev, state, mwuParser.maxMWULength, mwuParser.maxMWUMisses);
      }
   }
   
   /**
    * For a validation gloss, the lemma source is the user gloss when it is a LemmaGenerator, or
    * the validation gloss itself when its user gloss is a MidGloss that has a lemma gloss.
    * Otherwise a list of lemma candidates is built with one list per word, ordered from the last
    * word back to the first. Returns null when a word has no lemma entry in the required lemma
    * group, which drops that gloss.
    */
   private MWGloss getMWGloss(int[] start_offsets, int[] end_offsets, MWState lastWordState, Gloss valGloss) {
      List<List<LemmaGenerator>> lemma_glosses = null;
      Gloss lemma_gen = valGloss;
      boolean hasLemma = false;
      if( valGloss instanceof MWValidationGloss ) {
         MWValidationGloss vgloss = (MWValidationGloss)valGloss;
         if (vgloss.getUserGloss() instanceof LemmaGenerator) {
            lemma_gen = vgloss.getUserGloss();
            hasLemma = true;
         } else if (vgloss.getUserGloss() instanceof MidGloss &&
                    ((MidGloss)vgloss.getUserGloss()).getLemmaGloss() != null) {
            lemma_gen = vgloss;
            hasLemma = true;
         }

         if (! hasLemma) {
            lemma_glosses = new ArrayList<List<LemmaGenerator>>(start_offsets.length);
         }
         
         int lemma_idx = vgloss.getLemmaGroupIndex();
         for(MWState state=lastWordState;state!=states;state=state.parent) {
            if (lemma_idx != -1 && state.lemma_gloss instanceof GlossCollection) {
               GlossCollection lemma_gc = (GlossCollection)state.lemma_gloss;
               List<LemmaGenerator> lemmas = new ArrayList<LemmaGenerator>(1);
            
               assert (lemma_gc != null);
               MWEntryLemmaGloss lemma_gloss = null;
               for (Gloss g : lemma_gc) {
                  MWEntryLemmaGloss g2 = (MWEntryLemmaGloss)g;
                  if (g2.getLemmaGroup() == lemma_idx) {
                     lemma_gloss = g2;
                     // With a single lemma source, the group lookup only has to confirm that a
                     // matching entry exists. Otherwise every entry in the group is collected.
                     if (hasLemma) {
                        break;
                     }
                     lemmas.add(lemma_gloss);
                  }
               }
               if (lemma_gloss == null) {
                  return null;
               }
               assert (lemma_gloss != null && lemma_gloss.getLemmaGroup() == lemma_idx);
               
               if (! hasLemma) {
                  lemma_glosses.add(lemmas);
               }
            }
            else if (! hasLemma && state.lemma_gloss instanceof LemmaGenerator) {
               List<LemmaGenerator> lemmas = new ArrayList<LemmaGenerator>(1);
               lemmas.add((LemmaGenerator)state.lemma_gloss);
               
               lemma_glosses.add(lemmas);
            }
            else if (! hasLemma) {
               // A null placeholder keeps exactly one list per word, so positions still line up
               // with the offsets.
               List<LemmaGenerator> lemmas = new ArrayList<LemmaGenerator>(1);
               lemmas.add(null);
               
               lemma_glosses.add(lemmas);
            }
         }
      }

      return MWGloss.createMWGloss(start_offsets, end_offsets, lemma_gen, lemma_glosses);
   }
   
   /**
    * Binds the analyzer and the character source that the reused query reads from.
    */
   public void reset(UniLexAnalyzer analyzer, CharacterIterator input) {
      this.query_holder.surface_form = input;
      this.query_holder.analyzer = analyzer;
   }

   public void close() {
       dict.clearThreadLocalStorage();
   }

   /**
    * One partial match. node is its position in the network, misses counts the tokens skipped
    * since it was created or last matched, and separation_num holds the parent's misses at the
    * moment this word matched.
    */
   private class MWState {
      final int   node;
      private int misses;
      MWState parent;
      MWState next;
      Object  lemma_gloss;
      int     start;
      int     end;
      int     separation_num;
      private final int word_count;
      
      private boolean increase_miss_count = true;
      int     tmp_misses_before = 0;
      private int     tmp_misses_after = 0;
      int     compound_start = -1;
      int     compound_end = -1;
      
      int[]   validation_glosses_to_ignore = null;

      MWState() {
         this.node = dict.net.first_base();
         this.misses = 0;
         this.parent = null;
         this.separation_num = 0;
         this.word_count = 0;
         // The start node must not be accepting, so an empty match can never reach res_list.
         assert (! dict.net.transitionPresent(this.node, 3));
      }

      MWState(int node, int misses, MWState parent, MWState next, int start, int end, PerfectWordHash.Query trans) {
         this.node = node;
         this.misses = misses;
         this.parent = parent;
         this.next = next;
         this.lemma_gloss = trans.gloss;
         if (this.lemma_gloss == null) {
            this.lemma_gloss = trans.normalization_data;
         }
         this.start = start;
         this.end = end;
         // Misses are inherited from the parent, so gaps before this word keep counting toward the
         // limits.
         this.separation_num = this.parent.misses;
         this.word_count = this.parent.word_count + 1;
      }

      MWState processTransition(PerfectWordHash.Query trans, int start, int end, int misses_before, int misses_after) {
         if (mwuParser.compound_group_start >= 0) {
            return processTransitionCompPart(trans, start, end, misses_before, misses_after);
         }
         return processTransitionWord(trans, start, end);
      }

      /**
       * When the parent is the root, tmp_misses_before stays 0, because misses before the first
       * word do not count. A successor in the same compound as its parent has its misses-before
       * reduced by one for the parent and for each further consecutive ancestor in that compound,
       * without going below zero. A successor in any other case inherits the parent's
       * misses-after.
       */
      MWState processTransitionCompPart(PerfectWordHash.Query trans, int start, int end, int misses_before, int misses_after) {
         if (MWUDictProcessor.this.dict.net.transitionPresent(this.node, trans.hash)) {
            int n = MWUDictProcessor.this.dict.net.transitionValue(this.node, trans.hash);
            this.next = new MWState(n, this.misses, this, this.next, start, end, trans);
            next.tmp_misses_after = misses_after;
            if (this != states) {
               next.tmp_misses_before = misses_before;
            }
            next.compound_start = mwuParser.compound_group_start;
            next.compound_end = mwuParser.compound_group_end;
            // Makes the next incrementMissesCounter skip this new state once.
            next.increase_miss_count = false;
            
            if (this.compound_start == mwuParser.compound_group_start &&
                this.compound_end == mwuParser.compound_group_end) {
               // decrease number of misses of current compound
               MWState tmp_state = this;
               while (next.tmp_misses_before > 0) {
                  --next.tmp_misses_before;
                  tmp_state = tmp_state.parent;
                  if (tmp_state == null ||
                      tmp_state.compound_start != mwuParser.compound_group_start ||
                      tmp_state.compound_end != mwuParser.compound_group_end) {
                     break;
                  }
               }
            }
            else {
               next.tmp_misses_before += tmp_misses_after;
            }
            return next;
         }
         return this;
      }

      MWState processTransitionWord(PerfectWordHash.Query trans, int start, int end) {
         if (dict.net.transitionPresent(this.node, trans.hash)) {
            int n = dict.net.transitionValue(this.node, trans.hash);
            this.next = new MWState(n, this.misses, this, this.next, start, end, trans);
            this.next.tmp_misses_before += this.tmp_misses_after;
            return this.next;
         }
         return this;
      }

      /**
       * A state is dropped once misses exceeds maxMWUMisses, or misses plus word_count exceeds
       * maxMWULength; for example, a limit of 2 drops it on the third miss. A dropped accepting
       * state moves to res_list. When nextprev was this state, ourprev is returned in its place so
       * the caller's predecessor stays linked.
       */
      MWState processMiss(MWState ourprev, MWState nextprev, int maxMWULength, int maxMWUMisses) {
         if (++this.misses > maxMWUMisses || this.misses + this.word_count > maxMWULength) {
            if (dict.net.transitionPresent(this.node, 3)) {
               ourprev.next = this.next;
               this.next = res_list;
               res_list = this;
               if (nextprev == this) {
                  nextprev = ourprev;
               }
            }
            else {
               ourprev.next = this.next;
               if (nextprev == this) {
                  nextprev = ourprev;
               }
            }
         }
         return nextprev;
      }

      /**
       * Reuses next to chain the state into res_list, which takes it out of the active list as a
       * successor.
       */
      boolean moveToResList() {
         if (dict.net.transitionPresent(this.node, 3)) {
            this.next = res_list;
            res_list = this;
            return true;
         }
         return false;
      }

      MWState processMissAfterCompound(MWState ourprev, MWState nextprev, int maxMWULength, int maxMWUMisses) {
         if (! increase_miss_count) {
            increase_miss_count = true;
            return this;
         }
         return processMiss(ourprev, nextprev, maxMWULength, maxMWUMisses);
      }
      
      public String toString() {
         if (this.next == null) {
            return "" + this.node;
         }
         else {
            return "" + this.node + ", " + this.next.toString();
         }
      }
   }
}
