/*
 * Finnish lookup that keeps matches from two kinds of net apart and then merges them. During a
 * lookup, matches from one kind go into the inherited matches buffer and matches from the other
 * kind go into a private deterministicMatches buffer. If the longest deterministic match ends at
 * or beyond the end of the longest match already in matches, the glosses ending there are merged
 * and appended to matches, and then a DET_TERMINAL_NUM marker is written. The private buffer is
 * cleared on open and after every lookup. Static helpers test bits of a feature gloss's BOFA value
 * to detect word boundaries and word ends.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.NDNet;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;

/**
 * A specialization of UniMorphoSyntax for Finnish, which merges the matches of
 * deterministic dictionaries into the overall matches.
 */
class UniMorphoSyntaxFi extends UniMorphoSyntax
{
    /**
     * Written into matches.index at the slot just past a merged deterministic entry, to mark that
     * entry.
     */
    public static final int DET_TERMINAL_NUM = Integer.MIN_VALUE;

  // used for deterministic dictionary matching
  private final MatchBuffer deterministicMatches = new MatchBuffer();

  static String getCopyright()        { return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n"; }

    @Override
    public void open(Dictionary[] dictionaries, int cmPolicy, UniLexAnalyzer analyzer) throws DLTException
    {
      super.open(dictionaries, cmPolicy, analyzer);
      // Cleared after super.open so that leftovers from an earlier session are never merged into
      // new results.
      deterministicMatches.clear();
    }

  @Override
  public void open(int cmPolicy, UniLexAnalyzer analyzer) throws DLTException
  {
      super.open(cmPolicy, analyzer);
      deterministicMatches.clear();
  }

    @Override
    protected boolean dictLookup(CharacterIterator src, UniLexAnalyzer.DictLookupPos pos, int startIndex) {
        int start = src.getIndex();
        boolean found = false;
        boolean result = false;
        while (pos.dictIdx < multinets.length) {
            src.setIndex(start);
            if (multinets[pos.dictIdx] instanceof NDNet) {
              // NDNet nets use the traversal without case handling or startIndex and write
              // straight into the shared matches buffer.
              if (multinets[pos.dictIdx].traverseLongest(src, matches)) {
                found = true;
                if (cmPolicy == 1) {
                    pos.dictIdx++;
                    break;
                }
              }
            } else {
              // Every other net fills deterministicMatches, so only its longest end is merged into
              // matches afterwards.
              if (multinets[pos.dictIdx].traverseLongest(src, deterministicMatches, getCaseHandlingMethod(), startIndex)) {
                found = true;
                result = true;
                if (cmPolicy == 1) {
                    pos.dictIdx++;
                    break;
                }
              }
            }
            pos.dictIdx++;
        }

        // Merges only when the deterministic end is at least the current longest end, ties
        // included; e.g. with a matches maximum of 4 and a deterministic maximum of 6, the glosses
        // ending at 6 are appended.
        if (result && matches.getMaxIndex() <= deterministicMatches.getMaxIndex()) {
          matches.add(deterministicMatches.getMaxIndex(), collectGlosses(deterministicMatches.getMaxIndex()));
          matches.pushMatch();
          // pushMatch can leave mpos at the end of the array, so the array grows before the marker
          // is stored.
          if (matches.mpos >= matches.index.length)
            matches.grow();
          matches.index[matches.mpos] = DET_TERMINAL_NUM;
        }
        src.setIndex(start);
        // Must follow collectGlosses, because the merged glosses are read from this buffer before
        // it is emptied.
        deterministicMatches.clear();
        return found;
    }

  /**
   * Overload without startIndex that walks the Dictionary objects and picks the buffer from the
   * summary's isDeterministic flag.
   */
  protected boolean dictLookup(CharacterIterator src, UniLexAnalyzer.DictLookupPos pos) {
      int start = src.getIndex();
      boolean found = false;
      boolean result = false;
      while (pos.dictIdx < dictionaries.length) {
          src.setIndex(start);
          if (dictionaries[pos.dictIdx].getSummary().isDeterministic()) {
              if (dictionaries[pos.dictIdx].lookupLongest(src, deterministicMatches)) {
                found = true;
                result = true;
                if (cmPolicy == 1) {
                    pos.dictIdx++;
                    break;
                }
              }
          } else {
              if (dictionaries[pos.dictIdx].lookupLongest(src, matches)) {
                found = true;
                if (cmPolicy == 1) {
                    pos.dictIdx++;
                    break;
                }
              }
          }
          pos.dictIdx++;
      }

      if (result && matches.getMaxIndex() <= deterministicMatches.getMaxIndex()) {
        matches.add(deterministicMatches.getMaxIndex(), collectGlosses(deterministicMatches.getMaxIndex()));
        matches.pushMatch();
        if (matches.mpos >= matches.index.length)
          matches.grow();
        matches.index[matches.mpos] = DET_TERMINAL_NUM;
      }
      src.setIndex(start);
      deterministicMatches.clear();
      return found;
  }

  // merges the glosses of all deterministic matches that end at the given offset
  private GlossCollection collectGlosses(int offset) {
    int[] _index = deterministicMatches.index;
    GlossCollection[] _gloss = deterministicMatches.gloss;
    // With no pushed match, or when the last pushed match ends elsewhere, this returns the pending
    // slot at mpos; otherwise it merges the consecutive pushed entries ending at offset, e.g.
    // index [3,6,6] with mpos 3 and offset 6 merges gloss[2] and gloss[1].
    if (deterministicMatches.mpos == 0 || _index[deterministicMatches.mpos - 1] != offset)
      return _gloss[deterministicMatches.mpos];
    else {
      GlossCollection gc = new GlossCollection();
      for (int j = deterministicMatches.mpos - 1; j >= 0 && _index[j] == offset; j--)
        gc.addAll(_gloss[j]);
      return gc;
    }
  }

  /**
   * True as soon as a MidGloss has a feature gloss whose BOFA has bit 4 set and bit 1 clear; other
   * glosses are skipped, and an empty collection gives false.
   */
  static boolean isWordBoundary(GlossCollection gc) {
      for (Gloss gloss : gc) {
          if (gloss instanceof MidGloss) {
              FeatureSetGloss fGloss = ((MidGloss)gloss).getFeatureGloss();
              if (fGloss != null) {
                  int bound = fGloss.getBOFA();
                  if ((bound & 4) != 0 && (bound & 1) == 0)
                      return true;
              }
          }
      }
      return false;
  }

  /**
   * True for the first MidGloss whose feature gloss has bit 1 set in BOFA, whatever its other bits
   * are.
   */
  static boolean isWordEnd(GlossCollection gc) {
      for (Gloss gloss : gc) {
          FeatureSetGloss fGloss = null;
          if (gloss instanceof MidGloss) {
              fGloss = ((MidGloss)gloss).getFeatureGloss();
          }
          if (fGloss != null) {
              int bound = fGloss.getBOFA();
              if ((bound & 1) != 0) 
                  return true;
          }
      }
      return false;
  }

}
