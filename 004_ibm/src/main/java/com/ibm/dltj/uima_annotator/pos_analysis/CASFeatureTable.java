/*
 * Turns UIMA annotations into rows of a CSV-style CRF feature table. Each added token becomes one
 * row, and each column holds the string value of one configured feature path evaluated against
 * that token's annotation. Path evaluators are built lazily per annotation type and cached in
 * _pathMap, which setCas empties whenever a different CAS is attached, so setCas must come before
 * any addToken call. Three special path strings build values from the lemma entries (read from the
 * CAS or from a TokenInfo), and any other string is read as an ordinary feature path. A column
 * with no usable path gets "__nil__".
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.feature.CSVFeatureTable;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.dltj.uima_annotator.util.GrammarMaskUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeaturePath;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.IntArrayFS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.text.AnnotationFS;

public class CASFeatureTable extends CSVFeatureTable {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2010.\n\n";
  }

  /**
   * Binds one feature path to one annotation type. If creating, initializing or type-binding the
   * path throws CASException, _path stays null and the subclasses fall back to the type name or
   * "__nil__" instead of failing.
   */
  private abstract static class Path {
    protected final FeaturePath _path;

    public Path(CAS cas, final Type type, String path) {
      FeaturePath p = null;
      try {
        p = cas.createFeaturePath();
        p.initialize(path);
        p.typeInit(type);
      } catch (CASException e) {
        p = null;
      }
      _path = p;
    }

    /**
     * Returns null for a null or empty path string, which addToken turns into "__nil__" for that
     * column. The three special strings all bind the real path "lemmaEntries" so they can reach
     * the lemma array.
     */
    public static Path newInstance(final CAS cas, final Type type, final String path) {
      Path p = null;
      if (path != null && path.length() != 0) {
        if ("/:typeName()".equals(path)) {
          p = new Path(cas, type, "lemmaEntries") {
            @Override
            public String getValue(int addr) {
              return type.getName();
            }
          };
        } else if ("/:partOfSpeech()".equals(path)) {
          // Lists the distinct partOfSpeech values of the lemmas as ascending comma-separated
          // numbers; duplicates collapse because each value sets only one bit, e.g. lemmas with
          // pos 3, 1, 3 give bits 0b1010 and "1,3". A missing or empty lemma list yields the type
          // name instead.
          p = new Path(cas, type, "lemmaEntries") {
            // Scratch mask kept on this cached instance and shared by both getValue overloads;
            // each call's finally resets it, so the next token starts from zero even after an
            // exception.
            private int _bits = 0;

            @Override
            public String getValue(int addr) {
              LowLevelCAS llcas = cas.getLowLevelCAS();
              ArrayFS array = _path == null ? null : (ArrayFS) _path.getFSValue(llcas.ll_getFSForRef(addr));
              if (array == null || array.size() == 0) {
                return type.getName();
              }
              Feature f_pos = cas.getTypeSystem().getFeatureByFullName("uima.tt.Lemma:partOfSpeech");
              try {
                for (int i = 0; i < array.size(); ++i) {
                  FeatureStructure fs = array.get(i);
                  int index = fs.getIntValue(f_pos);
                  _bits |= (1 << index);
                }
                return toString(_bits);
              } finally {
                _bits = 0;
              }
            }

            @Override
            public String getValue(TokenInfo token) {
              if (token.isEmpty()) {
                return type.getName();
              }
              try {
                for (Iterator<TokenInfo.LemmaEntry> it = token.iterator(); it.hasNext();) {
                  TokenInfo.LemmaEntry le = it.next();
                  _bits |= (1 << le.pos);
                }
                return toString(_bits);
              } finally {
                _bits = 0;
              }
            }

            private String toString(int bits) {
              StringBuilder s = new StringBuilder();
              // n counts the set bits still to print so no comma follows the last one: with bits
              // 0b1010 and n=2, bit 1 prints "1," and n becomes 1, then bit 3 prints "3" and n
              // becomes 0. The unsigned shift empties the mask even when bit 31 is set, which ends
              // the loop.
              for (int i = 0, n = Integer.bitCount(bits); bits != 0; bits >>>= 1, ++i) {
                if ((bits & 1) != 0) {
                  s.append(i);
                  if (--n > 0) {
                    s.append(",");
                  }
                }
              }
              s.trimToSize();
              return s.toString();
            }
          };
        } else if ("/:frost_morphBitMasks()".equals(path)) {
          // Like the partOfSpeech variant, but after each pos number it appends the morphology
          // masks of all lemmas with that pos, merged by OR and rendered by
          // GrammarMaskUtils.valueOf.
          p = new Path(cas, type, "lemmaEntries") {
            private int _bits = 0;
            // One merged mask per bit of _bits, indexed by pos; it is zeroed together with _bits
            // in each finally so masks never carry over between tokens.
            private final int[] _elements = new int[32];

            @Override
            public String getValue(int addr) {
              LowLevelCAS llcas = cas.getLowLevelCAS();
              ArrayFS array = _path == null ? null : (ArrayFS) _path.getFSValue(llcas.ll_getFSForRef(addr));
              if (array == null || array.size() == 0) {
                return type.getName();
              }
              TypeSystem tsys = cas.getTypeSystem();
              Feature f_pos = tsys.getFeatureByFullName("uima.tt.Lemma:partOfSpeech");
              Feature f_mbmb = tsys.getFeatureByFullName("uima.tt.Lemma:frost_MorphBitMasks");
              try {
                for (int i = 0; i < array.size(); ++i) {
                  FeatureStructure fs = array.get(i);
                  int index = fs.getIntValue(f_pos);
                  _bits |= (1 << index);
                  IntArrayFS array_mbmb = (IntArrayFS) fs.getFeatureValue(f_mbmb);
                  if (array_mbmb != null && array_mbmb.size() > 0) {
                    for (int j = 0; j < array_mbmb.size(); ++j) {
                      int m = array_mbmb.get(j);
                      _elements[index] |= m;
                    }
                  }
                }
                return toString(_bits, _elements);
              } finally {
                _bits = 0;
                Arrays.fill(_elements, 0);
              }
            }

            @Override
            public String getValue(TokenInfo token) {
              if (token.isEmpty()) {
                return type.getName();
              }
              try {
                for (Iterator<TokenInfo.LemmaEntry> it = token.iterator(); it.hasNext();) {
                  TokenInfo.LemmaEntry le = it.next();
                  int index = le.pos;
                  _bits |= (1 << index);
                  if (le.morphBitMaskArray.length > 0) {
                    for (int j = 0; j < le.morphBitMaskArray.length; ++j) {
                      int m = le.morphBitMaskArray[j];
                      _elements[index] |= m;
                    }
                  }
                }
                return toString(_bits, _elements);
              } finally {
                _bits = 0;
                Arrays.fill(_elements, 0);
              }
            }

            private String toString(int bits, int[] elements) {
              StringBuilder s = new StringBuilder();
              for (int i = 0, n = Integer.bitCount(bits); bits != 0; bits >>>= 1, ++i) {
                if ((bits & 1) != 0) {
                  s.append(i);
                  s.append(GrammarMaskUtils.valueOf(elements[i]));
                  if (--n > 0) {
                    s.append(",");
                  }
                }
              }
              s.trimToSize();
              return s.toString();
            }
          };
        } else {
          // Any other string is evaluated as a plain feature path on the annotation's low-level
          // address.
          p = new Path(cas, type, path) {
            @Override
            public String getValue(int addr) {
              if (_path == null) {
                return "__nil__";
              }
              return _path.ll_getValueAsString(addr, cas.getLowLevelCAS());
            }
          };
        }
      }
      return p;
    }

    public abstract String getValue(int addr);

    public String getValue(TokenInfo token) {
      return getValue(token.addr);
    }
  }

  private CAS _cas;
  private final String[] _featurePaths;

  /**
   * Evaluators for the current CAS, keyed by annotation type; each array has one entry per column,
   * and an entry may be null.
   */
  private final Map<Type, Path[]> _pathMap = new HashMap<Type, Path[]>();

  public CASFeatureTable(CRFDictionary dictionary) throws DLTException {
    // The column count comes from the dictionary's path list; the last entry, when blanked below,
    // still takes a column, and that column always holds "__nil__".
    super(dictionary.getFeaturePathList().length, dictionary.getFeatureMapping());
    _featurePaths = dictionary.getFeaturePathList();
    /* Non-editable dictionaries do not use the last feature path */
    if (!dictionary.isEditable() && _featurePaths.length > 1)
      _featurePaths[_featurePaths.length - 1] = null;
  }

  public CASFeatureTable(String[] featurePaths) throws DLTException {
    super(featurePaths.length, null);
    _featurePaths = featurePaths;
  }

  @Override
  public void clear() {
    super.clear();
  }

  public void setCas(final CAS cas) {
    assert cas != null;
    // Attaching the same CAS again keeps the cached evaluators; a different CAS clears them
    // because they were built against the previous CAS's types.
    if (_cas == cas) {
      return;
    }
    _cas = cas;
    _pathMap.clear();
  }

  public void addToken() throws DLTException {
    // The current row count is the index of the new row, and every column in it is set to null.
    int row = getRowSize();
    for (int i = 0; i < _colSize; ++i) {
      setFeature(row, i, null);
    }
  }

  public void addToken(AnnotationFS anno) throws DLTException {
    assert anno != null;
    // Goes through the address overload, so the lemma-based paths read lemmaEntries from the CAS
    // rather than from a TokenInfo.
    int addr = _cas.getLowLevelCAS().ll_getFSRef(anno);
    addToken(addr);
  }

  public void addToken(TokenInfo info) throws DLTException {
    int row = getRowSize();
    int j = 0;
    // Uses the TokenInfo overloads of getValue; the assertion checks that exactly one path was
    // supplied for each column.
    for (Path p : getFeaturePaths(info.addr)) {
      String v = (p == null ? "__nil__" : p.getValue(info));
      setFeature(row, j++, v);
    }
    assert j == _colSize;
  }

  private void addToken(int addr) throws DLTException {
    int row = getRowSize();
    int j = 0;
    for (Path p : getFeaturePaths(addr)) {
      String v = (p == null ? "__nil__" : p.getValue(addr));
      setFeature(row, j++, v);
    }
    assert j == _colSize;
  }

  private Path[] getFeaturePaths(int addr) {
    Path[] paths;
    LowLevelCAS llcas = _cas.getLowLevelCAS();
    // Resolves the annotation's type from its address. The first token of a type builds and caches
    // one evaluator per configured path string.
    Type t = llcas.ll_getTypeSystem().ll_getTypeForCode(llcas.ll_getFSRefType(addr));
    paths = _pathMap.get(t);
    if (paths == null) {
      ArrayList<Path> l = new ArrayList<Path>(_featurePaths.length);
      for (String p : _featurePaths) {
        Path e = Path.newInstance(_cas, t, p);
        l.add(e);
      }
      paths = l.toArray(new Path[l.size()]);
      _pathMap.put(t, paths);
    }
    assert paths != null;
    return paths;
  }
}
