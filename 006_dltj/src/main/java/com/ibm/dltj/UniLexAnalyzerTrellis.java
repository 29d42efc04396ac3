/*
 * Segments text by building a trellis of overlapping candidate tokens and resolving it whenever a
 * span is unambiguous. doProcessText walks characterIterator one start position at a time.
 * doDictLookup fills the shared morphoSyntax.matches buffer, and addDictEntry copies those matches
 * into the trellis. Break-rule evaluation then either adds a rule-based edge or, for an
 * unambiguous class-1 token, flushes the trellis and emits that token directly. doProcessTrellis
 * takes the trellis's best path and hands each edge to the processGloss or processGlossCollection
 * overloads that subclasses implement; the trellis is cleared after every flush.
 * AnnotationGlossProcessor merges annotation glosses from parallel edges that cover the same span.
 */
package com.ibm.dltj;

import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.gloss.FeatureStructureGloss;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.JaGramSetGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.gloss.ZhFreqGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.trellis.EdgeListElement;
import com.ibm.dltj.trellis.Trellis;
import com.ibm.dltj.trellis.WeakRefCachedObjectFactory;
import com.ibm.dltj.util.HanNormalizer;
import com.ibm.icu.util.ULocale;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.CharacterIterator;
import java.util.ArrayList;

abstract class UniLexAnalyzerTrellis extends UniLexAnalyzer {
	protected Trellis trellis;

  private  final HanNormalizer normalizer;
	
  /**
   * Hands out one single-gloss collection per Gloss key, created on first request and held weakly
   * by the factory; close clears it.
   */
  protected final WeakRefCachedObjectFactory<Gloss, GlossCollection> gFactory =
		new WeakRefCachedObjectFactory<Gloss,GlossCollection>() {

      protected GlossCollection create(final Gloss key) {
				return new GlossCollection(new GlossListElement(key, null));
			}
		};


  protected final AnnotationGlossProcessor annotationGlossProcessor = new AnnotationGlossProcessor();

	/**
	 * インスタンスを生成します．
	 */
  protected UniLexAnalyzerTrellis(ULocale locale, HanNormalizer normalizer) throws DLTException {
		super(locale);
		this.normalizer = normalizer;
    // set dwbreak
    this.decompFlags |= 1;
	}

  public void open(final int policy, final int hints, final int flagSpec) throws DLTException {
		open(morphoSyntax.dictionaries, policy, hints, flagSpec);
	}
  
  public void close() throws DLTException {
		super.close();
		// A subclass constructor may leave trellis unassigned, so it is checked before clearing.
		if (trellis != null) trellis.clear();
		gFactory.clear();
  }

  /**
	 * 辞書引きを行ないます．
	 * @return 辞書引きの結果．マッチしなかった場合は null
	 */
  protected GlossCollection dictLookup(CharacterIterator itr, int startIndex, int endIndex, int policy) throws DLTException {
		// Only matches ending exactly at endIndex count. With policy 1 the first such collection
		// from the earliest dictionary is returned as is; otherwise matches from all dictionaries
		// are merged into a new collection. The result is null when nothing ends at endIndex, and
		// the iterator position is restored in every case.
		morphoSyntax.matches.clear();

		GlossCollection all = null;
		
		final int currentIndex = itr.getIndex();
		try {
			for (Dictionary dictionary: morphoSyntax.dictionaries) {
				itr.setIndex(startIndex);
				// Cleared per dictionary so that each dictionary's hits are scanned on their own.
				morphoSyntax.matches.clear();
        int num = rawLookup(itr, dictionary.fsa, morphoSyntax.matches);
				if (num > 0) {
					for (int m = 0; m < morphoSyntax.matches.mpos; m++) {
						final int end = morphoSyntax.matches.index[m];
						final GlossCollection gc = morphoSyntax.matches.gloss[m];
						if (end == endIndex) {
              if (policy == 1) return gc;
							if (all == null) all = new GlossCollection();
							all.addAll(gc);
						}
					}
				}
			}
			return all;
		} finally {
			itr.setIndex(currentIndex);
		}
	}

	/**
	 * 辞書に登録されている単語を引きます．
	 * @return 少なくとも一個の単語が見つかったら true
	 */
	private boolean doDictLookup() {
		// Unlike dictLookup, matches from all dictionaries accumulate in the shared buffer for
		// addDictEntry to read. With cmPolicy 1 the loop stops after the first dictionary that
		// matched. The iterator is reset after each traversal because rawLookup advances it.
		morphoSyntax.matches.clear();
		int startIndex = characterIterator.getIndex();
		for (Dictionary dictionary: morphoSyntax.dictionaries) {
      int num = rawLookup(characterIterator, dictionary.fsa, morphoSyntax.matches);
			characterIterator.setIndex(startIndex);
			if (num > 0 && morphoSyntax.cmPolicy == 1) break;
		}
		int noOfPossibleTokens = morphoSyntax.matches.mpos;
    if (noOfPossibleTokens == 0) return false;
		return true;
	}

  protected abstract int rawLookup(CharacterIterator itr, MultiNet fsa, MatchBuffer results);

  private void addDictEntry(int start) {
		// The first entry added to an empty trellis fixes the trellis start position.
		if (trellis.isEmpty()) trellis.init(start);
		for (int m = 0; m < morphoSyntax.matches.mpos; m++) {
			final int end = morphoSyntax.matches.index[m];
			final GlossCollection gc = morphoSyntax.matches.gloss[m];
			trellis.addElement(start, end, gc);
		}
  }

  protected void addRegExpEntry(int start, int end) {
		if (trellis.isEmpty()) trellis.init(start);
    // Every rule-based edge uses the collection returned by getBreakRulesCollection.
    GlossCollection gc = morphoSyntax.getBreakRulesCollection();
    trellis.addElement(start, end, gc);
  }

  protected ParsingStream doProcessText(CharacterIterator itr)
      throws DLTException {
		try {
			// The loop reads the characterIterator field rather than itr; results are written to
			// m_pLPS, which is returned.
			int startIndex = characterIterator.getBeginIndex();
			while (startIndex < characterIterator.getEndIndex()) {
				characterIterator.setIndex(startIndex);
        if (doDictLookup()) addDictEntry(startIndex);
				characterIterator.setIndex(startIndex);
        // Break rules run from the same start as the dictionary lookup and leave the iterator at
        // the end of the rule match, which becomes endIndex.
        TokenClassGloss tkg = morphoSyntax.evaluateBreakRules(characterIterator);
				final int endIndex = characterIterator.getIndex();

				// An unambiguous class-1 token closes the pending trellis: earlier candidates are
				// resolved before the token is emitted, and scanning resumes at its end.
				if (tkg.is(1) && !trellis.isAmbiguous(startIndex)) {
          doProcessTrellis();
          insertTokenClassGloss(startIndex, endIndex, tkg);
          startIndex = endIndex;
        } else {
          addRegExpEntry(startIndex, endIndex);
          startIndex = stepForward(startIndex, endIndex, tkg);
				}
			}
			// Candidates still pending at the end of the text are resolved here.
			if (!trellis.isEmpty()) doProcessTrellis();
		} finally {
			// Clearing in finally leaves an empty trellis for the next call even if processing
			// threw.
			if (!trellis.isEmpty()) trellis.clear();
		}
		return m_pLPS;
	}

  protected int stepForward(int startIndex, int endIndex, TokenClassGloss tkg) {
    // Chooses where the next lookup starts. A rule match of zero length still advances by one, so
    // the loop always progresses. Class 301 advances one character, class 304 does so only when
    // hint bit 1 is set, and any other class jumps past the match: start 5 and end 9 give 6 for
    // class 301 and 9 for class 200.
    int nextIndex = startIndex + 1;
    if (startIndex >= endIndex) return nextIndex;
    switch (tkg.getBestClass()) {
      case 301:
        return nextIndex;

      case 304:
        return hasDecompositionFlag(tkg) ? nextIndex : endIndex;

      default:
        return endIndex;
    }
  }

  protected final void doProcessTrellis() throws DLTException {
		if (trellis.isEmpty()) return;
		try {
			// If process yields no path, the whole non-empty trellis range becomes one unknown
			// token of class 0. Otherwise each edge on the returned chain is dispatched by gloss
			// type, and zero-length edges are skipped.
			EdgeListElement edge = trellis.process();
			if (edge == null) {
        final int start = trellis.getStartIndex();
        final int end = trellis.getEndIndex();
        if (start < end) insertUnknown(start, end, 0);
				return;
			}
      for (EdgeListElement e = edge; e != null; e = e.getNext()) {
				final int start = e.getStartIndex();
				final int end   = e.getEndIndex();
				java.lang.Object gloss = e.getGloss();
        if (start == end) continue;
				if (gloss instanceof Gloss) {
					if (gloss instanceof TokenClassGloss) {
            // Only token-class edges pass their payload on, through the four-argument overload.
            processGloss(start, end, (TokenClassGloss) gloss, e.getPayload());
					} else {
						processGloss(start, end, (Gloss) gloss);
					}
        } else if (gloss instanceof GlossCollection) {
					processGlossCollection(start, end, (GlossCollection) gloss);
				} else {
					assert false;
				}
			}
		} finally {
			if (!trellis.isEmpty()) trellis.clear();
		}
  }

  /**
   * トレリスから取り出された Gloss を処理します．
   */
  protected abstract void processGloss(int start, int end, Gloss gloss) throws DLTException;

  /**
   * トレリスから取り出された Gloss を処理します．
   */
  protected void processGloss(int start, int end, TokenClassGloss tkg, Object payload) throws DLTException {
    // Three outcomes. If a normalizer gives a normal form for the span, a decomposition group
    // holds two alternatives: the token as is and a LemmaGloss of that form. Otherwise, a word of
    // class 201 to 203 is split at hyphens unless hint bit 2 is set. Otherwise the token is
    // inserted unchanged.
    final String normalForm = (normalizer == null) ? null :
      tkg.getTrellisPayload().normalizeWithPrefix(normalizer, characterIterator, start, end);
    if (normalForm != null) { // 正規化表記形をロケール固有正規化処理を行なった結果の文字列として取得した
      int num_decomp = 0;
      startDecompGroup(start, end);

      // fork and addToFork open each alternative, and closeDecompGroup receives their count, here
      // 2.
      fork();
      insertTokenClassGloss(start, end, tkg, payload);
      ++num_decomp;

      addToFork();
      MidGloss mid = new MidGloss(new Gloss[]{new LemmaGloss(normalForm)});
      insertDecompElement(start, end, new GlossCollection(new GlossListElement(mid, null)));
      ++num_decomp;

      closeDecompGroup(num_decomp);
    } else if (!hasDecompHyphenOffFlag() && isHyphenWord(start, end, tkg)) {
      m_pLPS.startGroup(start, end, 4);
      // Through hyphenDecomposer, each part goes to insertDecompElement and each hyphen to
      // insertPunctuation.
      hyphenDecomposer.decompose(characterIterator, start, end);
      m_pLPS.closeGroup(1);
    } else {
      insertTokenClassGloss(start, end, tkg, payload);
    }
  }

  protected void insertTokenClassGloss(int start, int end, TokenClassGloss tkg, Object payload) {
    // The payload is dropped here; an override can use it.
    super.insertTokenClassGloss(start, end, tkg);
  }

  /**
   * トレリスから取り出された GlossCollection を処理します．
   */
  protected abstract void processGlossCollection(int start, int end, GlossCollection gloss) throws DLTException;

  protected void insertDecompElement(int startIndex, int endIndex) throws DLTException {
		// 辞書検索を行ない、結果を登録する．なければ、未知語とする．
		final GlossCollection gc = dictLookup(characterIterator, startIndex, endIndex, 0);
		if (gc != null && !gc.isEmpty()) { // 辞書エントリがあった
			insertParsedGloss(startIndex, endIndex, gc);
			return;
		}
		// 辞書エントリがなかったので未知語とみなす．
    TokenClassGloss tkg = morphoSyntax.evaluateBreakRules(characterIterator, startIndex, endIndex);
    insertUnknownWord(startIndex, endIndex, (tkg == null) ? 0 : tkg.getBestClass());
	}

	/**
	 * Element から GlossCollection への変換を行います．
	 */
  protected static GlossCollection concatGlossCollection(GlossCollection[] element) {
		// A single element is returned itself rather than copied. Several are merged into a new
		// collection in array order, and an empty array yields an empty collection.
		if (element.length == 1) return element[0];
		final GlossCollection result = new GlossCollection();
		for (GlossCollection e: element) {
			result.addAll(e);
		}
		return result;
	}
  
    //
    // Flag and hint related utility methods
    //
    
    
    protected final boolean hasDwbreakFlag() {
        return (this._flagSpec & 1) != 0;
    }
  
  protected final boolean hasDecompositionFlag() {
    // Hint bit 1 enables compound decomposition, and bit 2 disables hyphen splitting.
    return (this._hints & 1) != 0;
  }

  protected boolean hasDecompositionFlag(final Gloss gloss) {
    // The gloss is ignored here, so an override can decide per gloss.
    return hasDecompositionFlag();
  }

  protected final boolean hasDecompHyphenOffFlag() {
    return (this._hints & 2) != 0;
  }

  protected boolean isHyphenWord(final int startIndex, final int endIndex, TokenClassGloss tkg) {
    // Only token classes 201, 202 and 203 are candidates; hyphenDecomposer, built with the hyphen
    // separator, then decides whether the span counts as a compound.
    switch (tkg.getBestClass()) {
      case 201:
      case 202:
      case 203:
        return hyphenDecomposer.isCompoundWord(characterIterator, startIndex, endIndex);

      default:
        return false;
    }
  }

  ////////////////////////////////////////////////////////////////////////
  // HYPHEN HANDLING CODE 
  ////////////////////////////////////////////////////////////////////////
  
  private static final char SEPARATOR_HYPHEN = '-';

  /**
   * Decomposer callbacks: each part is looked up in the dictionaries or marked unknown, and each
   * separator is inserted as punctuation with class 65535.
   */
  private  final SimpleDecomposer hyphenDecomposer =
    new SimpleDecomposer(SEPARATOR_HYPHEN) {
      protected void processElement(final int startIndex, final int endIndex) throws DLTException {
        insertDecompElement(startIndex, endIndex);
      }

      protected void processBreak(final int startIndex, final int endIndex) {
        insertPunctuation(startIndex, endIndex, 65535);
      }
    };

  /**
   * Builds the collection for one span by adding annotation glosses taken from the other trellis
   * elements at that span. types and list are scratch state reused across calls.
   */
  protected static final class AnnotationGlossProcessor {

    private final ArrayList<String> types = new ArrayList<String>();
    private final ArrayList<Gloss> list = new ArrayList<Gloss>();

    public GlossCollection process(GlossCollection target, GlossCollection[] element) {
      // The target is copied only when the first gloss is added, so it comes back unchanged if
      // nothing qualifies. A MidGloss annotation is skipped when its type is null or already
      // recorded (the primary's type is recorded first); otherwise it is added as an edited copy.
      // Other Annotate glosses are added without the type check, and every added type is recorded.
      types.clear();
      // initialize type info.
      GlossCollection value = target;
      Gloss primary = target.first();
      types.add(type(primary));
      // add annotate feature structure.
      for (GlossCollection e: element) {
        for (Gloss g: e) {
          if (g instanceof Annotate) {
            if (g instanceof MidGloss) {
              final String type = type(g);
              if (type == null) continue;
              if (types.contains(type)) continue;
              g = edit((MidGloss)g);
            }
            if (value == target) value = new GlossCollection(target);
            value.add(g);
            types.add(type(g));
          }
        }
      }
      return value;
    }

    private MidGloss edit(MidGloss g) {
      // A FeatureStructureGloss is copied with its copy constructor, and any other MidGloss
      // through its no-argument constructor with only element set. If reflection fails, the
      // original gloss is used unfiltered.
      MidGloss copy;
      try {
        if (g instanceof FeatureStructureGloss) {
          copy = new FeatureStructureGloss((FeatureStructureGloss) g);
        } else {
          copy = g.getClass().newInstance();
        }
        copy.element = filter(g.element);
      } catch (IllegalAccessException e) {
        return g;
      } catch (InstantiationException e) {
        return g;
      }
      return copy;
    }

    private Gloss[] filter(final Gloss[] element) {
      // Drops JaGramSetGloss and ZhFreqGloss entries and keeps the order of the rest; a null array
      // passes through. The returned array is new, so reusing list leaves earlier results intact.
      if (element == null) return element;
      list.clear();
      list.ensureCapacity(element.length);
      for (final Gloss e: element) {
        if ((e instanceof JaGramSetGloss) || (e instanceof ZhFreqGloss)) {
          // ignore
          ;
        } else {
          list.add(e);
        }
      }
      return list.toArray(new Gloss[list.size()]);
    }

    private static String type(final Gloss g) {
      // A feature-structure gloss is typed by its feature string, and any other gloss by a public
      // getUimaType method found reflectively. Any reflection failure gives null, which makes
      // process skip a MidGloss.
      if (g instanceof FeatureStructureGloss) {
        return ((FeatureStructureGloss) g).toFeaturesString();
      }
      try {
        final Method method = g.getClass().getMethod("getUimaType");
        return (String) method.invoke(g);
	  } catch (SecurityException e) {
      } catch (NoSuchMethodException e) {
      } catch (IllegalArgumentException e) {
	  } catch (IllegalAccessException e) {
	  } catch (InvocationTargetException e) {
	  }
      return null;
    }

  }
}
