package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.FeatureMapping;
import com.ibm.dltj.crf.SimpleFeatureMapping;
import com.ibm.dltj.crf.feature.CSVFeatureTable;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.dltj.util.ArrayUtils;
import com.ibm.langware.annotator.Copyright;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * 
 * CASから読み込んだトークンの特徴ベクトルを保持する特徴テーブル。
 * 
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public class CASFeatureTable extends CSVFeatureTable {
	// UIMA
	private CAS _cas;
	private LowLevelCAS _llCas;
	private LowLevelTypeSystem _llTypeSystem;
	private int _featureCodeBegin;
	private int _featureCodeEnd;
	// 開始/終了インデックス
	private int[] _begin = ArrayUtils.EMPTY_INT_ARRAY;
	private int[] _end = ArrayUtils.EMPTY_INT_ARRAY;
	// タイプセットのキャッシュ
	private final ArrayList<BitSet> _typeSets = new ArrayList<BitSet>();
	// ドキュメント・テキストと直前トークンの終了位置
	private String _text;
	private int _tail;
	// パス群のキャッシュ
	private CASFeaturePathFactory _factory;
	private final String[] _featurePaths;
	private HashMap<Type, CASFeaturePath[]> _featurePathMap;
	private final String _labelPath;
	private HashMap<Type, CASFeaturePath> _labelPathMap;

	/**
	 * ファクトリメソッドだけがインスタンスを生成できる。
	 * 
	 * @param featurePaths 特徴ベクトルを構成するパス群
	 * @param labelPath ラベルのパス
	 * @param mapping 特徴マッピング
	 * @throws DLTException 実行に支障が出た場合
	 */
	CASFeatureTable(String[] featurePaths, String labelPath, FeatureMapping mapping) throws DLTException {
		super(featurePaths.length, mapping);
		_featurePaths = featurePaths;
		_labelPath = labelPath;
	}

	/**
	 * 辞書からファクトリ・インスタンスを取得する。
	 * 
	 * @param dictionary 辞書インスタンス
	 * @return ファクトリ・インスタンス
	 * @throws DLTException 実行に支障が出た場合
	 */
	public static CASFeatureTable newInstance(final CRFDictionary dictionary) throws DLTException {
		final String[] path = dictionary.getFeaturePathList();
		assert (1 < path.length);
		// The last entry of the path list is the label path and the rest are feature columns. For
		// example, 4 paths give 3 columns plus 1 label path, so at least 2 entries are required.
		final String[] paths = new String[path.length - 1];
		System.arraycopy(path, 0, paths, 0, paths.length);
		String name = null;
		// The label path is kept only for an editable dictionary. Otherwise it stays null and
		// addToken never reads or sets a label.
		if (dictionary.isEditable()) {
			name = path[path.length - 1];
		}
		return new CASFeatureTable(paths, name, dictionary.getFeatureMapping());
	}

	/**
	 * パスの配列からファクトリ・インスタンスを取得する。
	 * 
	 * @param path 配列
	 * @return ファクトリ・インスタンス
	 * @throws DLTException 実行に支障が出た場合
	 */
	public static CASFeatureTable newInstance(final String[] path) throws DLTException {
		assert (1 < path.length);
		final String[] paths = new String[path.length - 1];
		System.arraycopy(path, 0, paths, 0, paths.length);
		final String name = path[path.length - 1];
		return new CASFeatureTable(paths, name, new SimpleFeatureMapping());
	}

	/**
	 * CASを設定する。
	 * 
	 * @param cas 現在の文書のCAS
	 */
	public void setCas(final CAS cas) {
		assert (cas != null);
		_text = cas.getDocumentText();
		// The previous-token end is reset to -1 on every call, even for the same CAS, so the first
		// token of each document sees -1.
		_tail = -1;
		// Feature codes, the path factory and the per-type path caches depend on the CAS type
		// system. They are rebuilt only when a different CAS object is set.
		if (_cas != cas) {
			_cas = cas;
			_llCas = cas.getLowLevelCAS();
			_llTypeSystem = _llCas.ll_getTypeSystem();
			_featureCodeBegin = _llTypeSystem.ll_getCodeForFeatureName("uima.tcas.Annotation:begin");
			_featureCodeEnd = _llTypeSystem.ll_getCodeForFeatureName("uima.tcas.Annotation:end");
			assert (0 < _featureCodeBegin);
			assert (0 < _featureCodeEnd);
			_factory = CASFeaturePathFactory.newInstance(_cas, _mapping);
			_featurePathMap = new HashMap<Type, CASFeaturePath[]>();
			_labelPathMap = new HashMap<Type, CASFeaturePath>();
		}
	}

	/**
	 * Sets the CAS and the text of the document the tokens' features are read from.
	 *
	 * @param cas the CAS of the current document
	 * @param text the document text
	 */
	public void setCas(final CAS cas, final String text) {
		setCas(cas);
		_text = text;
	}

	/**
	 * トークンの開始インデックスを取得する。
	 * 
	 * @param row 行位置
	 * @return 開始インデックス
	 */
	int getBegin(final int row) {
		// Rows out of range yield 0 instead of throwing.
		if (row < 0 || _begin.length <= row) {
			return 0;
		}
		return _begin[row];
	}

	/**
	 * トークンの終了インデックスを取得する。
	 * 
	 * @param row 行位置
	 * @return 終了インデックス
	 */
	int getEnd(final int row) {
		if (row < 0 || _end.length <= row) {
			return 0;
		}
		return _end[row];
	}

	/**
	 * トークンの開始インデックスを設定する。
	 * 
	 * @param row 行位置
	 * @param value 開始インデックス
	 */
	private void setBegin(final int row, final int value) {
		if (_begin.length <= row) {
			// Grows with 16 spare slots. For example, writing row 20 into an array of length 20
			// resizes it to 36.
			_begin = ArrayUtils.resize(_begin, row + 16);
		}
		_begin[row] = value;
	}

	/**
	 * トークンの終了インデックスを設定する。
	 * 
	 * @param row 行位置
	 * @param value 終了インデックス
	 */
	private void setEnd(final int row, final int value) {
		if (_end.length <= row) {
			_end = ArrayUtils.resize(_end, row + 16);
		}
		_end[row] = value;
	}

	/**
	 * トークンの開始インデックスが指定位置と一致する行のインデックスを検索する。一致しなかった場合は-1となる。
	 * 
	 * @param hint 検索を始める行インデックスのヒント
	 * @param begin テキストの開始インデックス
	 * @return 行のインデックス
	 */
	int indexOfBegin(int hint, final int begin) {
		int idx = -1;
		final int count = getRowSize();
		// Rows must be in ascending begin order, and hint must lie in 0..rowCount-1. This first
		// steps back while the begin could lie earlier, then steps forward to the first row whose
		// begin is not smaller. Only an exact match returns the row; otherwise -1 is returned.
		while (0 < hint) {
			if (begin <= _begin[hint]) {
				--hint;
			} else {
				break;
			}
		}
		while (hint < count - 1) {
			if (_begin[hint] < begin) {
				++hint;
			} else {
				break;
			}
		}
		if (_begin[hint] == begin) {
			idx = hint;
		}
		return idx;
	}

	/**
	 * トークンの終了インデックスが指定位置と一致する行のインデックスを検索する。一致しなかった場合は-1となる。
	 * 
	 * @param hint 検索を始める行インデックスのヒント
	 * @param end テキストの終了インデックス
	 * @return 行のインデックス
	 */
	int indexOfEnd(int hint, final int end) {
		int idx = -1;
		final int count = getRowSize();
		// This only moves forward, so a hint past the matching row finds nothing and returns -1.
		// Rows must be in ascending end order.
		while (hint < count - 1) {
			if (_end[hint] < end) {
				++hint;
			} else {
				break;
			}
		}
		if (_end[hint] == end) {
			idx = hint;
		}
		return idx;
	}

	/**
	 * 文書中の範囲に対応するトークンの無いときにトークンを登録する。
	 * 
	 * @return 行位置
	 */
	public int addToken() {
		// Adds a placeholder row with a 0..0 span, the value 1 in every feature column and a null
		// label.
		final int row = getRowSize();
		setBegin(row, 0);
		setEnd(row, 0);
		for (int i = 0; i < _colSize; ++i) {
			setFeature(row, i, 1);
		}
		setLabel(row, null);
		return row;
	}

	/**
	 * CASからトークンを登録する。
	 * 
	 * @param fs トークン・アノテーション
	 * @return 行位置
	 * @throws DLTException 実行に支障が出た場合
	 */
	public int addToken(final AnnotationFS fs) throws DLTException {
		assert (fs != null);
		return addToken(_llCas.ll_getFSRef(fs));
	}

	/**
	 * CASからトークンを登録する。こちらの方が速い。
	 * 
	 * @param fs トークンの特徴構造参照
	 * @return 行位置
	 * @throws DLTException 実行に支障が出た場合
	 */
	public int addToken(final int fs) throws DLTException {
		assert (0 < fs);
		final int row = getRowSize();
		int col = 0;
		final int begin = _llCas.ll_getIntValue(fs, _featureCodeBegin);
		final int end = _llCas.ll_getIntValue(fs, _featureCodeEnd);
		setBegin(row, begin);
		setEnd(row, end);
		final Type type = _llTypeSystem.ll_getTypeForCode(_llCas.ll_getFSRefType(fs));
		final CASFeaturePath[] featurePaths = getFeaturePaths(type);
		for (final CASFeaturePath path : featurePaths) {
			// Each path receives the document text and the end of the previous token, which is -1
			// for the first token after setCas.
			final int value = path.getValue(fs, _text, _tail);
			setFeature(row, col, value);
			++col;
		}
		if (_labelPath != null) {
			final CASFeaturePath path = getLabelPath(type);
			CharSequence label = path.getValueString(fs, _text, _tail);
			setLabel(row, label);

		}
		// One value per feature path must fill exactly the column count passed to the superclass.
		assert (col == _colSize);
		// This must follow the feature and label reads, so that the next token sees this token's
		// end as its predecessor's.
		_tail = end;
		return row;
	}

	/**
	 * TokenInfoからトークンを登録する。
	 * 
	 * @param info トークン情報
	 * @return 行位置
	 * @throws DLTException 実行に支障が出た場合
	 */
	public int addToken(final TokenInfo info) throws DLTException {
		assert (info != null);
		final int row = this.getRowSize();
		int col = 0;
		setBegin(row, info.begin);
		setEnd(row, info.end);
		// The type comes from the CAS reference stored in the TokenInfo, so info.addr must refer
		// to a live structure in the current CAS.
		final Type type = _llCas.ll_getTypeSystem().ll_getTypeForCode(_llCas.ll_getFSRefType(info.addr));
		final CASFeaturePath[] featurePaths = getFeaturePaths(type);
		for (final CASFeaturePath path : featurePaths) {
			final int value = path.getValue(info, _text, _tail);
			setFeature(row, col, value);
			++col;
		}
		if (_labelPath != null) {
			final CASFeaturePath path = getLabelPath(type);
			CharSequence label = path.getValueString(info, _text, _tail);
			setLabel(row, label);
		}
		assert (col == _colSize);
		_tail = info.end;
		return row;
	}

	/**
	 * Adds a token by the annotation it stands for.
	 *
	 * @param token the token; its annotation must be in the current CAS
	 * @return the row
	 * @throws DLTException when a feature can't be read
	 */
	public int addToken(final LexicalToken token) throws DLTException {
		return addToken(token._addr);
	}

	/**
	 * カラムインデックスを取得する。
	 * 
	 * @param featurePath 特徴パス
	 * @return カラムのインデックス
	 */
	int getColumnIndex(final String featurePath) {
		return ArrayUtils.indexOf(_featurePaths, featurePath);
	}

	/**
	 * 指定位置のタイプ集合を取得する。無ければ空の集合を作成する。
	 * 
	 * @param index 位置
	 * @return タイプ集合
	 */
	BitSet getTypeSet(final int index) {
		assert (0 <= index);
		// Pads with nulls up to the index; the BitSet at a slot is created only on first request.
		if (_typeSets.size() <= index) {
			_typeSets.ensureCapacity(index);
			while (_typeSets.size() <= index) {
				_typeSets.add(null);
			}
		}
		BitSet set = _typeSets.get(index);
		if (set == null) {
			set = new BitSet();
			_typeSets.set(index, set);
		}
		return set;
	}

	/**
	 * 特徴パス群を取得する。
	 * 
	 * @param type トークンの型
	 * @return 特徴パス群
	 * @throws DLTException 実行に支障が出た場合
	 */
	private CASFeaturePath[] getFeaturePaths(final Type type) throws DLTException {
		// Paths are built once per token type and reused. Column i uses the handler at index i.
		CASFeaturePath[] result = _featurePathMap.get(type);
		if (result == null) {
			result = new CASFeaturePath[_featurePaths.length];
			for (int index = 0; index < _featurePaths.length; ++index) {
				result[index] = _factory.createCASFeaturePath(type, _featurePaths[index], _handler[index]);
			}
			_featurePathMap.put(type, result);
		}
		assert (result != null);
		return result;
	}

	/**
	 * ラベルの特徴パスを取得する。
	 * 
	 * @param type トークンの型
	 * @return 特徴パス
	 * @throws DLTException 実行に支障が出た場合
	 */
	private CASFeaturePath getLabelPath(Type type) throws DLTException {
		// Called only when a label path is configured. Caches one label path per token type.
		CASFeaturePath result = _labelPathMap.get(type);
		if (result == null) {
			result = _factory.createCASFeaturePath(type, _labelPath);
			_labelPathMap.put(type, result);
		}
		assert (result != null);
		return result;
	}
}
