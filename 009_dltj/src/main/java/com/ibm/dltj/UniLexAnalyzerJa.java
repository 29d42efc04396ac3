/*
 * Performs Japanese morphological analysis over a dictionary-driven trellis, with optional
 * compound, katakana and hyphen splitting and normalized alternatives. At open it looks up five
 * reserved pseudo-entries; they act as the end marker and supply grammar for elements that lack
 * their own. doProcessText installs an inflection stream when needed. doProcessTrellis then closes
 * the main trellis with a zero-length end element, takes its best path and emits each edge as
 * punctuation, an unknown word, a parsed gloss or a group of alternatives. Compound splitting
 * re-runs the path search on a second trellis that holds only non-dividable pieces. Helpers that
 * read `characterIterator` save its index and put it back, so the caller's position survives.
 */
package com.ibm.dltj;

import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.JaGramSetGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.RegExpGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.RBBICategory;
import com.ibm.dltj.trellis.EdgeListElement;
import com.ibm.dltj.trellis.GlossFilter;
import com.ibm.dltj.trellis.StateTrellis;
import com.ibm.dltj.trellis.Trellis;
import com.ibm.dltj.um.JPOS;
import com.ibm.icu.text.Normalizer;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;

/**
 * クラスUniLexAnalyzerJaは日本語の形態素解析のためのアルゴリズムである.
 */
final class UniLexAnalyzerJa extends UniLexAnalyzerTrellis {
    /********************************************************
     * コピーライト表示用文字列の取得
     ********************************************************/
    static String getCopyright() {
        return ("\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n");
    }

    /********************************************************
     *  疑似エントリーの定義 (辞書引きキー)
     ********************************************************/
    // 文末エントリー
    private static final String LAST_EPSILON_ENTRY_KEY = "__IBM_LANGUAGEWARE_5_JAPANESE_LAST_EPSILON__";

    // 未知語エントリー
    private static final String UNKNOWN_WORD_ENTRY_KEY = "__IBM_LANGUAGEWARE_5_JAPANESE_MICHIGO__";

    // 未知固有名詞エントリー
    private static final String UNKNOWN_PROPER_NOUN_WORD_ENTRY_KEY = "__IBM_LANGUAGEWARE_5_JAPANESE_MICHI_KOYUU_MEISHI__";

    // 数詞エントリー
    private static final String NUMERAL_WORD_ENTRY_KEY = "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";

    // 固有名詞エントリー
    private static final String PROPER_NOUN_WORD_ENTRY_KEY = "__IBM_LANGUAGEWARE_5_JAPANESE_KOYUU_MEISHI__";

    /**
     * Appended as a zero-length element at the end index before each `process()` call, here and in
     * decomposeWord; `open` fails if the dictionary lacks it.
     */
    protected GlossCollection last_epsilon_entry; // $文末

    /**
     * Grammar source for elements with no grammar set of their own. StateTrellisImpl uses it for
     * plain objects, for most RegExpGloss classes and for collections whose failing element is not
     * an Annotate.
     */
    protected GlossCollection unknown_entry; // $未知語

    /**
     * Required at open; also stands in for `proper_noun_entry` when that key is absent.
     */
    protected GlossCollection unknown_proper_noun_entry; // $未知固有名詞

    /**
     * Grammar applied by StateTrellisImpl to RegExpGloss classes 103, 105, 106, 108, 109 and 206.
     */
    protected GlossCollection numeral_entry; // $数詞

    /**
     * Used when a collection element without a grammar set is an Annotate; never null after open
     * because it falls back to the unknown proper noun entry.
     */
    protected GlossCollection proper_noun_entry; // $固有名詞

    //========================================//
    // 共通のフィールド
    //========================================//
    // 中黒
    private static final char KATAKANA_MIDDLE_DOT = 0x30FB;

    /**
     * Both middle dots are treated the same way, as split points, in isCompoundKatakana and
     * decomposeKatakana.
     */
    private static final char HALFWIDTH_KATAKANA_MIDDLE_DOT = 0xFF65;

    // 複合語分解用のトレリス
    private final Trellis decomposer;

    /**
     * Returned by hasNormalizationFlag, so classes 105 and 109 are always offered a normalized
     * alternative.
     */
    private static final boolean NORMALIZATION_FLAG = true;
    /**
     * Called with modes 1, 2 and 3 in doProcessTrellis; for class 105, mode 3 is only tried when
     * mode 2 returns null.
     */
    private final HanNormalizer normalizer= new HanNormalizer(new HanNumeralCharacterClassifierJa());
    
    // for normalized
    private static final String NORMALIZED_DATE_PREFIX = "date!";
	//____________________________________
	// コンストラクター
	//____________________________________
    public UniLexAnalyzerJa(String dictName) throws DLTException
    {
        // Uses the same dictionary name for the cross dictionary.
        this(dictName, dictName);
    }
	//______________________________
    public UniLexAnalyzerJa(String dictName, String crossDictName) throws DLTException
    {
    	super(dictName, crossDictName);
    	// 形態素解析用にtrellisを再指定.
    	// decomposerは複合語解析で使用.
    	trellis= new StateTrellisImpl(new GlossFilter(){ // for morphological analysis trellis
    		public boolean accept(Object obj){ return true; }
        });
    	decomposer= new StateTrellisImpl(new GlossFilter(){ // for decomposition trellis
    		// The decomposer keeps only non-dividable pieces and RegExpGloss elements, so a
    		// compound cannot win its own decomposition path.
    		public boolean accept(Object obj){ return isDecompoundedPiece(obj); }
        });
    	decompFlags|= 1;	// 基本トレリスデフォルト.
    }
	//______________________________
	/******************************************************************
	 * open時に擬似エントリーを辞書から取得する
	 ******************************************************************/
    public void open(Dictionary[] dictionaries, int charset, int pLevelMask, int lineBreak) throws DLTException
    {
        // The base open runs before the pseudo-entry lookups below, which depend on the
        // dictionaries it sets up.
        super.open(dictionaries, charset, pLevelMask, lineBreak);
        morphoSyntax.cmPolicy = 0;
	
	    // 擬似エントリーの辞書引き
        StringCharacterIterator cIter = new StringCharacterIterator(""); // あとで使いまわす
		
	    // 「文末エントリー」
	    cIter.setText(LAST_EPSILON_ENTRY_KEY);
        // The key's end index equals its length, so only a lookup over the whole reserved key
        // counts; a missing entry makes the dictionary invalid.
        last_epsilon_entry = dictLookup(cIter, cIter.getEndIndex());
        if (last_epsilon_entry == null) {
            throw new DLTException(Messages.getString("invalid.dict"));
        }
		
	    // 「未知語エントリー」
	    cIter.setText(UNKNOWN_WORD_ENTRY_KEY);
        unknown_entry = dictLookup(cIter, cIter.getEndIndex());
        if (unknown_entry == null) {
            throw new DLTException(Messages.getString("invalid.dict"));
        }
		
	    // 「未知固有名詞エントリー」
	    cIter.setText(UNKNOWN_PROPER_NOUN_WORD_ENTRY_KEY);
        unknown_proper_noun_entry = dictLookup(cIter, cIter.getEndIndex());
        if (unknown_proper_noun_entry == null) {
            throw new DLTException(Messages.getString("invalid.dict"));
        }
		
		// 「数詞エントリー」
		cIter.setText(NUMERAL_WORD_ENTRY_KEY);
        numeral_entry = dictLookup(cIter, cIter.getEndIndex());
        if (numeral_entry == null) {
			throw new DLTException(Messages.getString("invalid.dict"));
        }

		// 「固有名詞エントリー」
	    cIter.setText(PROPER_NOUN_WORD_ENTRY_KEY);
        // This entry is optional; without it, proper nouns take the grammar of the unknown proper
        // noun entry.
        proper_noun_entry = dictLookup(cIter, cIter.getEndIndex());
        if (proper_noun_entry == null) {
        	proper_noun_entry= unknown_proper_noun_entry;
        }
    }

    public void open(int charset, int pLevelMask, int lineBreak) throws DLTException
    {
        // Reopens with the dictionaries already held by `morphoSyntax`.
        open(morphoSyntax.dictionaries, charset, pLevelMask, lineBreak);
    }

    public void close() throws DLTException
    {
        super.close();
    }

    //_______________________________________
    // 見出し語辞書引きメソッド (NFKD正規化しながら辿る)
    //______________________________
    protected int rawLookup(
        CharacterIterator printSeq,
        MultiNet net,
        MatchBuffer matchBuffer)
    {
        // NFKD folds compatibility variants during traversal, so for example fullwidth "Ａ" in the
        // text can match a headword spelled with "A".
        return net.normalizingTraverse(printSeq, matchBuffer, Normalizer.NFKD);
    }

    //____________________________________
    // DWBREAKフラグの有無に応じて
    // 必要なParsingStreamを設定する.
    //____________________________________
    protected ParsingStream doProcessText(CharacterIterator text)
        throws DLTException
    {
        // 辞書がすべてそろっているかどうかをチェック
        if ((last_epsilon_entry == null) || (unknown_entry == null)
            || (unknown_proper_noun_entry == null) || (numeral_entry == null)
            || (proper_noun_entry == null))
            {
            // Guards against processing before a successful open, since every pseudo-entry is
            // dereferenced later.
            throw new DLTException(Messages.getString("invalid.dict"));
        }
        // DWBREAKが指定されていない場合は
        // ここで活用処理用のParsingStreamを設定する
        if (!hasDwbreakFlag()
            && !(m_pLPS instanceof InflectionParsingStreamJa)) {
            // The instanceof check keeps repeated calls from wrapping the stream twice; reset
            // binds the new wrapper to this analyzer.
            m_pLPS = new InflectionParsingStreamJa(m_pLPS);
            m_pLPS.reset(this);
        }
        return super.doProcessText(text);
    }

    //_______________________________________________________________________________
    // トレリスから得られた解析結果の経路を
    // 先頭から順に出力するメソッド
    //_______________________________________________________________________________
    protected void doProcessTrellis() throws DLTException
    {
        // Nothing was added for this segment, so there is nothing to output and nothing to clear.
        if (trellis.isEmpty())
            return;
        int iPos = trellis.getEndIndex();
        // The zero-length end element gives the path search a final node; the start==end test
        // below drops it from the output.
        trellis.addElement(iPos, iPos, last_epsilon_entry);
        // Returns the chosen path as a linked list of edges in text order, or null if there is
        // none.
        EdgeListElement pathList = trellis.process();
        // 出力
        for (EdgeListElement listElement = pathList;
            listElement != null;
            listElement = listElement.getNext()) {
            int nStartIndex = listElement.getStartIndex();
            int nEndIndex = listElement.getEndIndex();
            Object gloss = listElement.getGloss();
            // 長さ0の要素は読み飛ばす
            if (nStartIndex == nEndIndex) {
                continue;
            }
			else if (gloss instanceof RegExpGloss) {			
				// The expression class decides among punctuation, class 304 katakana handling and
				// the normalizable classes.
				int nCls = ((RegExpGloss)gloss).getExpCls();
				if (RBBICategory.isPunctuation(nCls)) {
					// 句読点
					int idx= characterIterator.getIndex();
					characterIterator.setIndex(nStartIndex);
					insertPunctuation(nStartIndex, nEndIndex, 0xFFFF, characterIterator.current());
					characterIterator.setIndex(idx);
				}
				else if (nCls==304) {
					// 未知語カタカナ複合語対応
					if (hasDecompositionFlag() && isCompoundKatakana(nStartIndex, nEndIndex)) {
						// Counts the alternatives handed to closeDecompGroup: the whole unknown
						// word plus the one that decomposeKatakana always reports, so 2.
						int nElements= 0;
						startDecompGroup(nStartIndex, nEndIndex);
						fork();
							insertUnknownWord(nStartIndex, nEndIndex, nCls);
							nElements++;
						addToFork();
							nElements+= decomposeKatakana(nStartIndex, nEndIndex, nCls);
						closeDecompGroup(nElements);
					} else {	
						insertUnknownWord(nStartIndex, nEndIndex, nCls);
					}
				}
				else {
					// 正規化
					String normalized= null;
					// Only classes 105 and 109 get a normalized form; for any other class
					// `normalized` stays null and the hyphen or plain path is taken.
					switch (nCls) {
						case 105:
							if (hasNormalizationFlag()) {
								// Mode 2 is tried first and mode 3 only when it yields null;
								// either result gets the "date!" prefix.
								String dt= normalizer.normalize(characterIterator, nStartIndex, nEndIndex, 2);
								if (dt==null) {
									// 別形式の日付表記として正規化.
									dt= normalizer.normalize(characterIterator, nStartIndex, nEndIndex, 3);
									normalized= NORMALIZED_DATE_PREFIX+dt;
								} else {
									normalized= NORMALIZED_DATE_PREFIX+dt;
								}
							}
							break;

						case 109:
							if (hasNormalizationFlag()) {
								// Mode 1 output is used unprefixed as the lemma of the
								// alternative.
								normalized= normalizer.normalize(characterIterator, nStartIndex, nEndIndex, 1);
							}
							break;

						default:
							break;
					}
					// Registers two alternatives over the same span: the surface unknown word, and
					// a MidGloss whose LemmaGloss carries the normalized string.
					if (normalized!=null) {
						// 元の表記と正規化形を並べて登録
						int nElements= 0;
						startDecompGroup(nStartIndex, nEndIndex);
						fork();
							insertUnknownWord(nStartIndex, nEndIndex, nCls);
							nElements++;
						addToFork();
							MidGloss mdGloss= new MidGloss(new Gloss[]{new LemmaGloss(normalized)});
							insertDecompElement(nStartIndex, nEndIndex, (GlossCollection)gFactory.getInstance(mdGloss));
							nElements++;
						closeDecompGroup(nElements);
					} else if (!hasDecompHyphenOffFlag() && isHyphenWord(nStartIndex, nEndIndex, nCls)) {
						// ハイフン複合語対応
						m_pLPS.startGroup(nStartIndex, nEndIndex, 4);
						// ハイフン付き未知語のハイフン部で分割.
						decomposeHyphenWord(nStartIndex, nEndIndex, nCls);
						// Closes the group opened with startGroup after decomposeHyphenWord has
						// inserted the pieces.
						m_pLPS.closeGroup(1);
					} else {	
						insertUnknownWord(nStartIndex, nEndIndex, nCls);
					}
				}
			} else {
		        if (gloss instanceof Gloss) {
					// A dictionary word flagged dividable (dividable==1) is emitted as a group:
					// the whole word first, then its decomposition.
					if (hasDecompositionFlag() && isCompoundWord(gloss)) {
						int nElements= 0;
						// 複合語全体と分解結果を並べて登録.
						startDecompGroup(nStartIndex, nEndIndex);
						fork();
							insertDecompElement(nStartIndex, nEndIndex,
								collectGloss(nStartIndex, nEndIndex, (Gloss)gloss, true));
							// The second alternative always counts as one element, whether it
							// holds pieces or repeats the whole word.
							nElements++;
						addToFork();				
							// Without pieces the whole word is the second alternative too.
							if (decomposeWord(nStartIndex, nEndIndex, gloss) == 0)
								insertDecompElement(nStartIndex, nEndIndex,
									collectGloss(nStartIndex, nEndIndex, (Gloss)gloss, true));
							nElements++;
						closeDecompGroup(nElements);
					} else {
						// allAnno true lets a non-compound word inherit Annotate glosses from
						// other collections on the same span.
						insertParsedGloss(nStartIndex, nEndIndex,
								collectGloss(nStartIndex, nEndIndex, (Gloss)gloss, true));
					}
		        } else if (gloss instanceof GlossCollection) {
					// A collection is passed through unchanged unless other elements share its
					// span, in which case they are merged.
					insertParsedGloss(nStartIndex, nEndIndex,
							collectGloss(nStartIndex, nEndIndex, (GlossCollection)gloss));
		        }
			}
        }
        // Clearing after output leaves the trellis empty for the next segment.
        trellis.clear();
    }

	//____________________________________________________________
	//
	// 文字種別に応じた次の解析開始位置の決定
	//____________________________________________________________
	protected int stepForward(int iPos, int iNext, int nCls)
	{
		// Classes 300, 302 and 304 advance by one character when decomposition is on, so analysis
		// starts at every position inside them. Class 301 always advances by one.
		switch (nCls) {
			case 300:
			case 302:
			case 304: 
				return (hasDecompositionFlag())?(iPos+1):((iNext>iPos)?iNext:iPos+1);
			case 301:
				return iPos + 1;
			default:;
		}
		// Moves to iNext only when it lies beyond iPos, so progress is guaranteed: iPos=5 with
		// iNext=9 gives 9, with iNext=5 gives 6.
		return ((iNext>iPos)?iNext:iPos+1);
	}
    //_______________________________________________________________________________
    // 処理途中で必要になる関数群
    //_______________________________________________________________________________
	private boolean hasDwbreakFlag()
	{
		// Bit 0 of `flagSpec`; when set, doProcessText skips the inflection stream.
		return ((flagSpec & 1) != 0);
	}
	//______________________________
	private boolean hasDecompositionFlag()
	{
		// Bit 0 of `hints` turns on compound and katakana splitting and the one-character stepping
		// in stepForward.
		return ((hints & 1) != 0);
	}
	//______________________________
	private boolean hasNormalizationFlag()
	{
		return NORMALIZATION_FLAG;
	}
	//____________________________________
	// ある中間体が複合語かどうかを判定.
	//____________________________________
	protected boolean isCompoundWord(Object g)
	{
		// Only a MidGloss that carries a JaMorphGloss with dividable 1 is a compound; anything
		// else is not.
		if (g instanceof MidGloss) {
			JaMorphGloss morph= (JaMorphGloss)((MidGloss)g).getGloss(JaMorphGloss.class);
			return (morph!=null && morph.getDividable()==1);
		}
		return false;
	}
	//______________________________
	protected boolean isDecompoundedPiece(Object g)
	{
		// This is the decomposer's filter. MidGloss is accepted only when not dividable,
		// RegExpGloss always, and any other object never.
		if (g instanceof MidGloss) {
			JaMorphGloss morph= (JaMorphGloss)((MidGloss)g).getGloss(JaMorphGloss.class);
			return (morph!=null && morph.getDividable()!=1);
		} else if (g instanceof RegExpGloss) {
			return true;
		}
		return false;
	}
	//______________________________
	protected boolean isCompoundKatakana(int nStartIndex, int nEndIndex)
	{
		// setIndex returns the character at i, so the loop stops at the first middle dot; the
		// caller's index is restored on both exits.
		int idx= characterIterator.getIndex();
		for (int i=nStartIndex; i<nEndIndex; i++) {
			switch (characterIterator.setIndex(i)) {
				case KATAKANA_MIDDLE_DOT:
				case HALFWIDTH_KATAKANA_MIDDLE_DOT:
					characterIterator.setIndex(idx);
					return true;
				default:;
			}
		}
		characterIterator.setIndex(idx);
		return false;
	}
    //______________________________
	private int decomposeWord(int nStartIndex, int nEndIndex, Object g)
			throws DLTException
	{
		// Copies the main trellis edges within the span into the decomposer and searches them for
		// a path. Returns 1 when pieces or a katakana split were inserted, and 0 when the caller
		// must insert the whole word again.
		int idx= characterIterator.getIndex(); // 呼び出し元のIndexを保存.
		decomposer.init(nStartIndex);
			decomposer.append(trellis, nStartIndex, nEndIndex);
		//
		if (decomposer.isEmpty()) return 0;
		int iPos = decomposer.getEndIndex();
		// Same closing epsilon as in doProcessTrellis, so the decomposer path reaches the span
		// end.
		decomposer.addElement(iPos, iPos, last_epsilon_entry);
		EdgeListElement pathList = decomposer.process();
		// ----------------------------------
		if (pathList==null) {
			// With no path found, a katakana word containing a middle dot is still split at its
			// dots, using class 100 for pieces that have no own element.
			decomposer.clear();
			if (isCompoundKatakana(nStartIndex, nEndIndex)) {
				decomposeKatakana(nStartIndex, nEndIndex, 100);
				characterIterator.setIndex(idx);
				return 1;
			} else {
				characterIterator.setIndex(idx);
				return 0;
			}
		}
		//
		for (EdgeListElement listElement = pathList; listElement!=null;
											listElement = listElement.getNext()) {
			int nStartIndex2 = listElement.getStartIndex();
			int nEndIndex2 = listElement.getEndIndex();
			Object gloss = listElement.getGloss();
			// 長さ0の要素は読み飛ばす
			if (nStartIndex2 == nEndIndex2) {
				continue;
			}
			else if (gloss instanceof RegExpGloss) {
				int nCls= ((RegExpGloss)gloss).getExpCls();
				switch (nCls) {
					// Class 1 pieces become punctuation, read at the piece start with the iterator
					// index restored.
					case 1:
						int idx2= characterIterator.getIndex();
						characterIterator.setIndex(nStartIndex2);
						insertPunctuation(nStartIndex2, nEndIndex2, 0xFFFF, characterIterator.current());
						characterIterator.setIndex(idx2);
						break;

					case 304:
						decomposeKatakana(nStartIndex2, nEndIndex2, nCls);
						break;

					default:
						insertUnknownWord(nStartIndex2, nEndIndex2, nCls);
						break;
				}
			} else if (gloss instanceof Gloss) {
				// allAnno false keeps pieces from inheriting Annotate glosses of other elements on
				// their span.
				insertDecompElement(nStartIndex2, nEndIndex2,
					collectGloss(nStartIndex2, nEndIndex2, (Gloss)gloss, false));
			}
			else if (gloss instanceof GlossCollection) {
				insertDecompElement(nStartIndex2, nEndIndex2,
					collectGloss(nStartIndex2, nEndIndex2, (GlossCollection)gloss));
			}
        }
		//----------------------------------
        decomposer.clear();
        // Clears the decomposer for the next compound and returns the shared iterator to the
        // caller's position.
        characterIterator.setIndex(idx); // 呼び出し元のIndexを回復.	
		return 1;
	}
    //______________________________
	private int decomposeKatakana(int nb, int ne, int nCls)
	{
		// Splits at each middle dot. For "ア・イ" at 0..3 it inserts a piece at [0,1), punctuation at
		// [1,2) and a piece at [2,3). Dots at either edge or next to each other yield only
		// punctuation. It always returns 1.
		int idx= characterIterator.getIndex();
		int lb= nb;
		for (int i=nb; i<ne; i++) {
			char c= characterIterator.setIndex(i);
			switch (c) {
				case KATAKANA_MIDDLE_DOT:
				case HALFWIDTH_KATAKANA_MIDDLE_DOT:
					if (lb < i) {
						insertDecompKatakanaElement(lb, i, nCls);
					}
					// 中黒専用ハンドリング.
					insertPunctuation(i, i+1, 0xFFFF, c);
					lb= i + 1;
					break;
				default:;
			}
		}
		if (lb < ne) {
			insertDecompKatakanaElement(lb, ne, nCls);
		}
		// ----------
        characterIterator.setIndex(idx); // 呼び出し元のIndexを回復.	
		return 1;
	}
    //______________________________
	// カタカナを複合的に解釈した場合の格子に登録.
	private void insertDecompKatakanaElement(int nb, int ne, int nCls)
	{
		// Looks up elements over exactly this span in the main trellis. With none, the piece is
		// unknown under the given class; with a single RegExpGloss, it takes that element's class;
		// otherwise the collections are merged.
		Object raw[]= trellis.getElement(nb, ne);
		if (raw.length==0) {
			insertUnknownWord(nb, ne, nCls);
		} else if (raw.length==1 && (raw[0] instanceof RegExpGloss)) {
			RegExpGloss ge= (RegExpGloss)raw[0];
			nCls= ge.getExpCls();
			insertUnknownWord(nb, ne, nCls);
		} else {
			insertDecompElement(nb, ne, concatGloss(raw));
		}
	}
    //______________________________
	// 結合.
	private static GlossCollection concatGloss(Object raw[])
	{
		// Only GlossCollection elements are merged; any other element type on the span is dropped.
		GlossCollection newGl= new GlossCollection();
		for (int i=0; i<raw.length; i++) {
			if (raw[i] instanceof GlossCollection) {
				newGl.addAll((GlossCollection)raw[i]);
			}
		}
        return(newGl);
	}
    //______________________________
	// ゲートウェイ.
	private GlossCollection collectGloss(int nb, int ne, GlossCollection gl)
	{
		// With several elements on the span, their collections are merged; with one or none, the
		// given collection is returned as is.
		Object raw[]= trellis.getElement(nb, ne);
		if (raw.length>1) {
			return concatGloss(raw);
		}
		return gl;
	}
    //____________________________________________
	// 普通の見出し語の場合の同位置要素の注釈継承
    //____________________________________________
	private GlossCollection collectGloss(int nb, int ne, Gloss g, boolean allAnno)
	{
		// 例外(品詞マトリクス上)
		if (g instanceof MidGloss) {
			MidGloss gDic= (MidGloss)g;
			JaMorphGloss morph= (JaMorphGloss)gDic.getGloss(JaMorphGloss.class);
			if (morph!=null) {
				// For JPOS mapped to 0 or 3, or with no JaMorphGloss, the code falls through to
				// inheritance; any other POS gets just the word's own gloss.
				switch (JPOS.toPOS(morph.getJPOS())) {
					case 0:
					case 3:
					break;
					default:
						return (GlossCollection)gFactory.getInstance(g);
				}
			}
		}
//-------------------------------------
		Object raw[]= trellis.getElement(nb, ne);
		// With at most one element on the span, there is nothing to inherit.
		if (raw.length<=1) {
			return (GlossCollection)gFactory.getInstance(g);
		}
//-------------------------------------
		GlossCollection newGl= new GlossCollection(g);
	
		// The new collection starts with `g`, then gains every Annotate gloss found in any
		// collection on the same span.
		if (allAnno) {
			for (int idx=0; idx<raw.length; idx++) {
				if (raw[idx] instanceof GlossCollection) {
					GlossCollection r2= (GlossCollection)(raw[idx]);
					for (GlossListElement gl= r2.first; gl!=null; gl= gl.next) {
						Gloss g2= gl.gloss;
						if (g2 instanceof Annotate) {
							newGl.add(g2);
						}
					}
				}
			}
		}
		return newGl;
	}
	//****************************************************************
	private final class StateTrellisImpl extends StateTrellis {
		/**
		 * The filter decides which elements this trellis keeps.
		 */
		protected StateTrellisImpl(GlossFilter a)
		{ super(a); }

		//  親クラスと異なるのは，未知語をunknown_entryで，
		//  RegExpGlossをそのまま対応するsubentryに記録する処理
		protected void extract()
		{
			// Positions are numbered from 1 in `elementList` order; null slots still advance the
			// counter, so later positions stay aligned.
			int idx= 1;
			Iterator iElement= elementList.iterator();
			while (iElement.hasNext()) {
				Object element= iElement.next();
	            if (element != null) {
					if (element instanceof RegExpGloss) {
						extract(idx, (RegExpGloss)element);
					} else if (element instanceof GlossCollection) {
						extract(idx, (GlossCollection)element);
					} else {
						assign(idx, element, unknown_entry);
					}
	            }
				idx++;
			}
		}
		//----------
		private void extract(int pos, RegExpGloss g)
		{
			// The listed classes use the numeral grammar; every other class uses the unknown-word
			// grammar.
			int pCls= g.getExpCls();
			switch (pCls) {
				case 103:
				case 105:
				case 106:
				case 108:
				case 109:
				case 206:
					assign(pos, g, numeral_entry);
					break;

				default:
					assign(pos, g, unknown_entry);
					break;
			}
		}
		//----------
		private void extract(int pos, GlossCollection gc)
		{
			// Each MidGloss with a grammar set is chained into the matrix at this position. The
			// first element without one assigns the whole collection pseudo-entry grammar and
			// stops, but matrix entries already added are kept.
			GlossListElement iGloss= gc.first;
			while (iGloss != null) {
				Object element= iGloss.gloss;
				if (element instanceof MidGloss) {
					MidGloss g= (MidGloss)element;
					JaGramSetGloss gamSetGloss= (JaGramSetGloss)(g.getGloss(JaGramSetGloss.class));
					if (gamSetGloss != null) {
						//----------
						// 品詞処理.
						int index= matrixList.addElement(gamSetGloss.getData(), element);
						matrixList.chainUp(pos, index);
						//----------
					} else {
						assign(pos, gc,
							((element instanceof Annotate)?proper_noun_entry:unknown_entry));
						break;
					}
				} else {
					//==========
					assign(pos, gc,
						((element instanceof Annotate)?proper_noun_entry:unknown_entry));
					break;
				}
				iGloss= iGloss.next;
			}
		}
		//----------
		private void assign(int pos, Object g, GlossCollection e)
		{
			// Copies each grammar set of the pseudo-entry into the matrix, with the actual element
			// as payload, so the element is scored as that entry.
			for (GlossListElement iGloss= e.first;
				iGloss!=null; iGloss=iGloss.next) {
				Object o= iGloss.gloss;
				if (o instanceof MidGloss) {
					MidGloss md= (MidGloss)o;
					JaGramSetGloss gamSetGloss= (JaGramSetGloss)(md.getGloss(JaGramSetGloss.class));
					if (gamSetGloss != null) {
						int index= matrixList.addElement(gamSetGloss.getData(), g);
						matrixList.chainUp(pos, index);
					}
				}
			}
		}
	}
}
