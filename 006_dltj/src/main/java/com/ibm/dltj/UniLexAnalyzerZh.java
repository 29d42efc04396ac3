/*
 * Chinese analyzer on the trellis base. Dictionary traversal ignores whitespace, and
 * WeightTrellisImpl weights candidate paths by frequencies stored in the glosses. A chosen edge
 * that is not a token class is inserted whole. When the decomposition hint is set and the span is
 * longer than two characters, ChineseDecomposer splits it instead, using the boundary pairs of its
 * ZhDecompGloss. Parts are resolved from trellis elements already recorded for their spans, so
 * decomposition relies on running inside doProcessTrellis before the trellis is cleared.
 */
package com.ibm.dltj;

import com.ibm.dltj.annotate.gloss.FeatureStructureGloss;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.gloss.ZhDecompGloss;
import com.ibm.dltj.gloss.ZhFreqGloss;
import com.ibm.dltj.gloss.ZhMorphGloss;
import com.ibm.dltj.trellis.GlossFilter;
import com.ibm.dltj.trellis.WeightTrellis;
import com.ibm.dltj.util.HanNormalizer;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;

class UniLexAnalyzerZh extends UniLexAnalyzerTrellis {
  /**
   * Weight given to elements that carry neither a ZhFreqGloss nor a ZhMorphGloss.
   */
  private static final int UNKNOWN_FREQUENCY = 70000;

  private final ChineseDecomposer decomposer = new ChineseDecomposer();

	/**
	 * インスタンスを生成します．
	 * @param loc ロケール名
	 */
	@Deprecated
	UniLexAnalyzerZh(String loc) throws DLTException {
		this(new ULocale(loc));
	}

	UniLexAnalyzerZh(final ULocale locale) throws DLTException {
		this(locale, HanNormalizer.createNormalizerZh());
    // This constructor supplies the weighted trellis; the protected one leaves trellis for a
    // subclass to set.
    this.trellis = new WeightTrellisImpl();
	}

	protected UniLexAnalyzerZh(final ULocale locale, HanNormalizer normalizer) throws DLTException {
    super(locale, normalizer);
  }
  
  protected int rawLookup(CharacterIterator itr, MultiNet fsa, MatchBuffer results) {
    // Whitespace inside the text does not interrupt a dictionary match.
    return fsa.whitespaceIgnoringTraverse(itr, results);
  }

  /**
   * Gloss を GlossCollection に変換して処理します．
   */
  protected void processGloss(int start, int end, Gloss gloss)
      throws DLTException {
    // The factory returns a cached one-element collection for each gloss, so equal glosses share a
    // wrapper while it is still referenced.
    processGlossCollection(start, end, this.gFactory.getInstance(gloss));
  }

  protected void processGlossCollection(int start, int end, GlossCollection gloss)
      throws DLTException {
    // A collection headed by a TokenClassGloss is a rule-only token and gets the base handling for
    // normalization and hyphens.
    if (gloss.first() instanceof TokenClassGloss) {
      // Token class only tokens
      processGloss(start, end, (TokenClassGloss)gloss.first(), null);
    } else {
      if (hasDecompositionFlag() && isCompoundWord(start, end)) {
        decomposeWord(start, end, gloss);
      } else {
        insertParsedGloss(start, end, collectGlossCollection(start, end, gloss));
      }
    }
  }

  private GlossCollection collectGlossCollection(final int start, final int end, GlossCollection gc) {
    final GlossCollection[] element = trellis.getElement(start, end);
    // Annotation merging applies only when several elements share the span; with one or none, gc
    // is returned unchanged.
    if (element.length <= 1) return gc;
    return annotationGlossProcessor.process(gc, element);
  }

  private static boolean isCompoundWord(int startIndex, int endIndex) {
    // Counts raw indices, whitespace included: span 10..13 has length 3 and counts as compound,
    // while 10..12 does not.
    return endIndex - startIndex > 2;
  }

  private void decomposeWord(int startIndex, int endIndex, GlossCollection gc) {
    // Boundary data comes from a ZhDecompGloss inside the collection's MidGloss, or inside a
    // FeatureStructureGloss when there is no MidGloss. If either is missing, the word is inserted
    // whole. Otherwise a group of two alternatives is built, the whole word and its parts, and
    // hint bit 8 selects the no-overlap split.
    MidGloss m = (MidGloss) gc.getGloss(MidGloss.class);
    if (m == null) m = (MidGloss) gc.getGloss(FeatureStructureGloss.class);
    if (m == null) {
      insertParsedGloss(startIndex, endIndex, collectGlossCollection(startIndex, endIndex, gc));
      return;
    }
    ZhDecompGloss d = (ZhDecompGloss) m.getGloss(ZhDecompGloss.class);
    if (d == null) {
      insertParsedGloss(startIndex, endIndex, collectGlossCollection(startIndex, endIndex, gc));
      return;
    }
    // Boundaries come as (start, end) pairs, so the array length is even.
    assert d.value.length % 2 == 0;
    int num_decomp = 0;
    startDecompGroup(startIndex, endIndex);

    fork();
    insertDecompElement(startIndex, endIndex, gc);
    ++num_decomp;

    addToFork();
    if ((this._hints & 8) != 0) {
      decomposer.decomposeNoOverlap(characterIterator, startIndex, endIndex, d.value);
    } else {
      decomposer.decompose(characterIterator, startIndex, endIndex, d.value);
    }
    ++num_decomp;

    closeDecompGroup(num_decomp);
  }
  
  protected void processUnknownDecompElement(int startIndex, int endIndex) {
    // unknown word に対する分析を行いましょう（もう少し細やかな分析が*必要*）
    TokenClassGloss tkg = morphoSyntax.evaluateBreakRules(characterIterator, startIndex, endIndex);
    insertUnknownWord(startIndex, endIndex, (tkg == null) ? 0 : tkg.getBestClass());
  }
  
  protected void processDecompElement(int startIndex, int endIndex) {
    // すでに辞書引きも分析も済んでいるので，あらためて辞書引きをすることはない
    GlossCollection[] element = trellis.getElement(startIndex, endIndex);
    if (element.length == 0) {
      processUnknownDecompElement(startIndex, endIndex);
    } else {
      GlossCollection candidate = element[0];
      for (int i = 0; i < element.length; ++i) {
        if (!(element[i].first() instanceof TokenClassGloss)) {
          candidate = element[i];
          break;
        }
      }
      final Gloss first = candidate.first();
      if (first instanceof TokenClassGloss) {
        insertUnknownWord(startIndex, endIndex, ((TokenClassGloss)first).getBestClass());
      } else {
        insertParsedGloss(startIndex, endIndex, collectGlossCollection(startIndex, endIndex, candidate));
      }
    }
  }

  /**
   * Boundary values count non-whitespace characters from startIndex, and forward and backward map
   * them onto iterator indices. The fields hold the span of the current call, and the iterator
   * position is restored afterwards.
   */
  protected final class ChineseDecomposer {

    private CharacterIterator ci;
    private int startIndex;
    private int endIndex;

    /**
     * @param _boundaries (start, end)+; (0 start, 4, 6 end)+
     */
    public void decompose(CharacterIterator _ci, int _startIndex, int _endIndex, byte[] _boundaries) {
      this.ci = _ci; this.startIndex = _startIndex; this.endIndex = _endIndex;
      final int currentIndex = ci.getIndex();
      try {
        // Example for span 10..14 of four letters with boundaries {0,2,2,4}: the pairs give parts
        // 10..12 and 12..14. There is no leading part because the first start is 0, and no
        // trailing part because 14 is the span end. A first start above 0 first emits the stretch
        // from startIndex up to that boundary.
        int begin = startIndex;
        int end = startIndex;
        if (0 < _boundaries[0]) {
          begin = startIndex;
          end = backward(_boundaries[0]);
          processDecompElement(begin, end);
        }
        for (int j = 0; j < _boundaries.length; j += 2) {
          begin = forward(_boundaries[j]);
          end   = backward(_boundaries[j+1]);
          processDecompElement(begin, end);
        }
        if (end < endIndex) {
          begin = forward(_boundaries[_boundaries.length-1]);
          end = endIndex;
          processDecompElement(begin, end);
        }
      } finally {
        ci.setIndex(currentIndex);
      }
    }

    /**
     * 部分的にオーバーラップする分解範囲はセットにし、オーバーラップがない孤立する分解範囲に挟まれた
     * 単語文字（あるいはその連続）をひとつの未知語文字列として切り出します．
     * @param _boundaries (start, end)+; (0 start, 4, 6 end)+
     */
    public void decomposeNoOverlap(CharacterIterator _ci, int _startIndex, int _endIndex, byte[] _boundaries) {
      this.ci = _ci; this.startIndex = _startIndex; this.endIndex = _endIndex;
      final int currentIndex = ci.getIndex();
      try {
        // Ranges with the same start merge into the longest. When a range starts at or after the
        // current end, the current range is emitted, followed by any gap before the new range as
        // unknown. A range beginning inside the current one at another start leaves it unchanged.
        // With {0,2,2,4} over 10..14, 10..12 is emitted at the second pair and 12..14 at the end.
        int begin = 0;
        int end   = _boundaries[0];
        for (int j = 0; j < _boundaries.length; j += 2) {
          final int cb = _boundaries[j];
          final int ce = _boundaries[j+1];
          if (begin == cb && ce > end) {
            end = ce;
          } else if (ce > end && end <= cb) {
            // output the previous range and the unknown gap before the new one
            processDecompElement(forward(begin), backward(end));
            if (end < cb) {
              processUnknownDecompElement(forward(end), backward(cb));
            }
            begin = cb;
            end   = ce;
          }
        }
        // If the last range stops short of the span, it is emitted and the rest of the span
        // becomes one final part; otherwise the last range itself runs to endIndex.
        final int endp = backward(end); // instead of the last decomp element
        if (endp < endIndex) {
          processDecompElement(forward(begin), endp);
          begin = end;
        }
        processDecompElement(forward(begin), endIndex);
      } finally {
        ci.setIndex(currentIndex);
      }
    }
    
    private int forward(int boundary) {
      // Returns the index of the character after the first boundary non-whitespace characters, or
      // endIndex if there are fewer: forward(2) on four letters starting at 10 is 12.
      int count = 0;
      int index = startIndex;
      while (index < endIndex) {
        char c = ci.setIndex(index);
        if (!Character.isWhitespace(c) && ++count > boundary) return index;
        ++index;
      }
      return endIndex;
    }

    private int backward(int boundary) {
      // Returns the index just past the boundary-th non-whitespace character: backward(4) on four
      // letters starting at 10 is 14.
      int count = 0;
      int index = startIndex;
      while (index < endIndex) {
        char c = ci.setIndex(index);
        if (!Character.isWhitespace(c) && ++count >= boundary) return index+1;
        ++index;
      }
      return endIndex;
    }
  }

  protected static final class WeightTrellisImpl extends WeightTrellis {
    protected WeightTrellisImpl() {
    }

    protected WeightTrellisImpl(GlossFilter filter) {
      super(filter);
    }
    
    protected void extract() throws DLTException {
      // Weight per element comes from the ZhFreqGloss in the first gloss when that is a MidGloss,
      // else from its ZhMorphGloss, else 70000; null slots are skipped.
      for (int index = elementList.head(); index < elementList.tail(); ++index) {
        final GlossCollection gc = elementList.gloss(index);
        if (gc != null) {
          Gloss gloss = gc.first();
          int freq = UNKNOWN_FREQUENCY;
          ZhFreqGloss zhGloss;
          if (gloss instanceof MidGloss) {
            MidGloss mGloss = (MidGloss) gloss;
            if ((zhGloss = (ZhFreqGloss) mGloss.getGloss(ZhFreqGloss.class)) != null) {
              freq = zhGloss.getFreq();
            } else if ((zhGloss = (ZhMorphGloss) mGloss.getGloss(ZhMorphGloss.class)) != null) {
              freq = zhGloss.getFreq();
            }
          }
          assign(index, gc, freq);
        }
      }
    }
  
    private void assign(final int index, final GlossCollection element, final int freq) {
      // Registers a weight entry for the element's frequency and chains it to the element's index.
      weightList.chainUp(index, weightList.addElement(freq, element));
    }
  }
  
}
