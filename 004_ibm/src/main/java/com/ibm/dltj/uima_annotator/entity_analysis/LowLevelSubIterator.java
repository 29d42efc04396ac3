/*
 * Walks the annotation index through the low-level API, yielding annotations whose type is a given
 * type or one of its subtypes and that lie wholly inside a text range. A caller sets the range
 * with moveTo, reads ll_get while isValid holds and advances with moveToNext. moveTo first walks
 * backward from wherever the previous scan stopped, so ranges may come in any order.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.langware.annotator.Copyright;

import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

/**
 * 特定のトークン範囲に含まれるアノテーションを走査するイテレータ。
 * 
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
final class LowLevelSubIterator {
	// UIMA
	private final LowLevelCAS _llCas;
	private final LowLevelIterator _llItr;
	private final LowLevelTypeSystem _llTypeSystem;
	/**
	 * Accepted low-level type codes, filled only by the constructors.
	 */
	private final BitSet _typeCodes = new BitSet();
	private final int _featureCodeBegin;
	private final int _featureCodeEnd;
	// 走査状態
	private int _begin = 0;
	private int _end = 0;
	/**
	 * Current match, or 0 when there is none; isValid and ll_get test for 0.
	 */
	private int _fsRef = 0;
	private int _fsLast = 0;
	private final boolean _ambiguous;

	/**
	 * 共通のコンストラクタ。
	 * 
	 * @param cas  現在の文書のCAS
	 * @param ambiguous 曖昧 true_曖昧, false_曖昧でない
	 */
	private LowLevelSubIterator(final CAS cas, final boolean ambiguous) {
		assert (cas != null);
		_llCas = cas.getLowLevelCAS();
		_llItr = _llCas.ll_getIndexRepository().ll_getIndex("AnnotationIndex").ll_iterator();
		_llTypeSystem = _llCas.ll_getTypeSystem();
		// アノテーションの開始/終了フィーチャのコード
		_featureCodeBegin = _llTypeSystem.ll_getCodeForFeatureName("uima.tcas.Annotation:begin");
		_featureCodeEnd = _llTypeSystem.ll_getCodeForFeatureName("uima.tcas.Annotation:end");
		assert (0 < _featureCodeBegin);
		assert (0 < _featureCodeEnd);
		_ambiguous = ambiguous;
	}

	/**
	 * タイプによるコンストラクタ。
	 * 
	 * @param cas  現在の文書のCAS
	 * @param type タイプ
	 * @param ambiguous 曖昧 true_曖昧, false_曖昧でない
	 */
	LowLevelSubIterator(final CAS cas, final Type type, final boolean ambiguous) {
		this(cas, ambiguous);
		final TypeSystem typeSystem = cas.getTypeSystem();
		// subsumes(type, type) holds, so the type itself is accepted along with every subtype.
		for (Iterator<Type> itr = typeSystem.getTypeIterator(); itr.hasNext();) {
			final Type sub = itr.next();
			if (typeSystem.subsumes(type, sub)) {
				_typeCodes.set(_llTypeSystem.ll_getCodeForType(sub));
			}
		}
	}

	/**
	 * タイプによるコンストラクタ。
	 * 
	 * @param cas  現在の文書のCAS
	 * @param type タイプ
	 */
	LowLevelSubIterator(final CAS cas, final Type type) {
		this(cas, type, true);
	}

	/**
	 * タイプの集合によるコンストラクタ。
	 * 
	 * @param cas  現在の文書のCAS
	 * @param types タイプの集合
	 * @param ambiguous 曖昧 true_曖昧, false_曖昧でない
	 */
	LowLevelSubIterator(final CAS cas, final Collection<Type> types, final boolean ambiguous) {
		this(cas, ambiguous);
		final TypeSystem typeSystem = cas.getTypeSystem();
		for (Iterator<Type> i = typeSystem.getTypeIterator(); i.hasNext();) {
			final Type sub = i.next();
            for(final Type type : types) {
    			if (typeSystem.subsumes(type, sub)) {
    				_typeCodes.set(_llTypeSystem.ll_getCodeForType(sub));
    				break;
    			}
            }
		}
	}

	/**
	 * タイプの集合によるコンストラクタ。
	 * 
	 * @param cas  現在の文書のCAS
	 * @param types タイプの集合
	 */
	LowLevelSubIterator(final CAS cas, final Collection<Type> types) {
		this(cas, types, true);
	}

	/**
	 * 現在位置が有効かどうかを取得する。
	 * 
	 * @return true_有効, false_有効でない
	 */
	boolean isValid() {
		return (0 < _fsRef);
	}

	/**
	 * 現在の参照を取得する。
	 * 
	 * @return 参照
	 * @throws NoSuchElementException
	 *             無効な参照の場合
	 */
	int ll_get() throws NoSuchElementException {
		if (0 < _fsRef) {
			return _fsRef;
		} else {
			throw new NoSuchElementException();
		}
	}

	/**
	 * アノテーションの範囲へ移動する。
	 * 
	 * @param fs アノテーション特徴構造の参照
	 */
	void moveTo(final int fs) {
		moveTo(_llCas.ll_getIntValue(fs, _featureCodeBegin), _llCas.ll_getIntValue(fs, _featureCodeEnd));
	}

	/**
	 * 特定の範囲へ移動する。
	 * 
	 * @param begin 開始インデックス
	 * @param end 終了インデックス
	 */
	void moveTo(final int begin, final int end) {
		assert (0 <= begin && begin <= end);
		_begin = begin;
		_end = end;
		_fsRef = 0;
		_fsLast = 0;
		// 開始インデックスより以前へ移動
		if (!_llItr.isValid()) {
			// A scan that ran off the end leaves the iterator invalid; restarting at the last
			// annotation lets the backward walk run.
			_llItr.moveToLast();
		}
		// Stops at an accepted annotation that begins before the range, so no annotation inside
		// the range lies behind the position.
		while (_llItr.isValid()) {
			int fs = _llItr.ll_get();
			if (_llCas.ll_getIntValue(fs, _featureCodeBegin) < _begin && _typeCodes.get(_llCas.ll_getFSRefType(fs))) {
				_fsRef = fs;
				break;
			}
			_llItr.moveToPrevious();
		}
		// 開始インデックスに到達するまで走査
		if (!_llItr.isValid()) {
			// Running off the front means no accepted annotation starts before the range, so
			// scanning starts at the first one.
			_llItr.moveToFirst();
		}
		// The annotation found while walking back begins before _begin; it only marks a starting
		// point, and forward skips it.
		_fsRef = 0;
		forward();
	}

	/**
	 * 次の有効なアノテーションへ移動する。
	 */
	void moveToNext() {
		_fsRef = 0;
		_llItr.moveToNext();
		forward();
	}

	/**
	 * 有効なアノテーションへ移動する。
	 */
	private void forward() {
		while (_llItr.isValid()) {
			int fs = _llItr.ll_get();
			final int begin = _llCas.ll_getIntValue(fs, _featureCodeBegin);
			final int end = _llCas.ll_getIntValue(fs, _featureCodeEnd);
			// Example: range 10-20 with annotations 5-8, 10-15, 12-25, 18-20 and 21-30 gives
			// 10-15, then 18-20 on moveToNext; 12-25 ends too late, and 21-30 stops the scan with
			// isValid false.
			if (_end < begin) {
				break;
			}
			if (_begin <= begin && end <= _end && _typeCodes.get(_llCas.ll_getFSRefType(fs))) {
				// When not ambiguous, a candidate must begin at or after the begin of the previous
				// match, kept in _fsLast.
				if (_ambiguous || _fsLast <= begin) {
					_fsRef = fs;
					_fsLast = _llCas.ll_getIntValue(_fsRef, _featureCodeBegin);
					break;
				}
			}
			_llItr.moveToNext();
		}
	}
}
