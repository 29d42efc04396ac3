/*
 * Turns a feature-path expression into a CASFeaturePath that yields a CharSequence value for a
 * token, given either its low-level CAS address or a TokenInfo. createCASFeaturePath compares the
 * expression with a fixed set of special names and returns an anonymous subclass for a match. Any
 * other expression gets a generic path built by compile from the expression itself. Every path
 * gets the factory's shared FeatureMapping and reads the CAS through the low-level views cached at
 * construction. Several paths keep one buffer per instance and return it directly, so a returned
 * value holds only until the next evaluate call on that same path.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.FeatureMapping;
import com.ibm.dltj.crf.feature.handler.FeatureHandler;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.langware.annotator.Copyright;

import java.nio.CharBuffer;
import java.util.Iterator;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeaturePath;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.IntArrayFS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Creates <code>CASFeaturePath</code>s from 
 *   <p>
 *   <ul type="disc">
 *     <li>UIMA CAS feature paths, or</li>
 *     <li>a small list of pre-defined feature paths
 *   </ul>
 */
@Copyright("\n\n(C) Copyright Sample Vendor 2006, 2013.\n\n")
final class CASFeaturePathFactory {

  protected final CAS _cas;
  /**
   * The low-level CAS and type system are cached once, so the anonymous paths can read feature
   * values by integer address and feature code on every evaluate call.
   */
  protected final LowLevelCAS _llCas;
  protected final TypeSystem _typeSystem;
  protected final LowLevelTypeSystem _llTypeSystem;
  protected final FeatureMapping _mapping;
  
  /**
   * @param cas             UIMA CAS to be operated on.
   * @param mapping         shared feature value handler
   */
  private CASFeaturePathFactory(CAS cas, FeatureMapping mapping) {
    // These asserts run only with assertions enabled; otherwise a null cas fails at
    // getLowLevelCAS, and a null mapping is stored as it is.
    assert(cas != null);
    assert(mapping != null);
    _cas = cas;
    _llCas = cas.getLowLevelCAS();
    _typeSystem = cas.getTypeSystem();
    _llTypeSystem =_typeSystem.getLowLevelTypeSystem();
    _mapping = mapping;
  }
  
  /**
   * A new factory, bound to the given unique CAS with a shared FeatureMapping.
   * 
   * @param cas           CAS to be operated on
   * @param mapping       feature value handler to be shared between factories
   * @return              a new CAS feature factory based on the given CAS and mappings
   */
  static final CASFeaturePathFactory newInstance(CAS cas, FeatureMapping mapping) {
    // Each call builds a new factory, so factories over different CASes can share the one mapping
    // the caller passes in.
    return new CASFeaturePathFactory(cas, mapping);
  } // newInstance()
  
  /**
   * Creates a CASFeaturePath using the given feature path expression.
   * 
   * @param type    type the expression is evaluated on
   * @param expr    feature path expression
   * @return        a feature path wrapper for the given feature name
   * @throws DLTException 
   */
  @SuppressWarnings("synthetic-access")
  public final CASFeaturePath createCASFeaturePath(Type type, String expr) throws DLTException {
    // Delegates with a null handler, so the path is built with no FeatureHandler.
    return createCASFeaturePath(type, expr, null);
  } // createCASFeaturePath()
  
  /**
   * Creates a CASFeaturePath using the given feature path expression.
   * 
   * @param type      type the expression is evaluated on
   * @param expr      feature path expression
   * @param handler   feature handler
   * @return          a feature path wrapper for the given feature name
   * @throws DLTException 
   */
  @SuppressWarnings("synthetic-access")
  public final CASFeaturePath createCASFeaturePath(final Type type, String expr, 
                                                                  FeatureHandler handler) 
                                                                                throws DLTException {
    
    ///////////////////////////////////////////////
    // Pre-defined feature paths
    //
    if ("/:coveredText()".equals(expr)) {
        // Expressions are matched by exact string equality in the order below. A null or unmatched
        // expression, including any other "/:" name, falls through to the generic path at the end.
        return new CASFeaturePath(_mapping, handler) {
          // The begin and end feature codes are resolved once per path, so each evaluate call only
          // does two integer reads.
          private final int _featureCodeBegin = _llTypeSystem.ll_getCodeForFeatureName("uima.tcas.Annotation:begin");
          private final int _featureCodeEnd = _llTypeSystem.ll_getCodeForFeatureName("uima.tcas.Annotation:end");
          protected final CharSequence evaluate(int addr, String docString, int offset) throws DLTException {
            // substring throws if begin or end lies outside docString or begin exceeds end.
            // Example: begin 4 and end 9 yield the five characters at indexes 4 to 8.
            return docString.substring(_llCas.ll_getIntValue(addr, _featureCodeBegin), 
                _llCas.ll_getIntValue(addr, _featureCodeEnd) );
          }
          protected final CharSequence evaluate(TokenInfo info, String docString, int offset) throws DLTException {
            // The TokenInfo overload takes the same span from info.begin and info.end without
            // touching the CAS.
            return docString.substring(info.begin, info.end);
          }
        }; // new CASFeaturePath(...)
    } 
    
    // Yields the empty string for every input, whatever the address or TokenInfo.
    if ("/:coveredType()".equals(expr)) {
      return new CASFeaturePath(_mapping, handler) {
        private final CharSequence EMPTY_STRING = "";
        protected final CharSequence evaluate(int addr, String docString, int offset) throws DLTException {
          return EMPTY_STRING;
        }
        protected final CharSequence evaluate(TokenInfo info, String docString, int offset) throws DLTException {
          return EMPTY_STRING;
        }
      }; // new CASFeaturePath(...)
  } 

    if ("/:typeName()".equals(expr)) {
      return new CASFeaturePath(_mapping, handler) {
        // Field initializers run after the CASFeaturePath constructor, so _isEditable is already
        // set here. The mapping id for the type name is added or looked up once, and both getValue
        // overrides return it without calling evaluate.
        private final int _value = _isEditable ? _mapping.addFeature(type.getName()) : _mapping.getFeature(type.getName());
        public final int getValue(int addr, String docString, int beginOffset) throws DLTException {
          return _value;
        }
        public final int getValue(TokenInfo info, String docString, int beginOffset) throws DLTException {
          return _value;
        }
        // evaluate still returns the plain type name, the same for every token.
        protected final CharSequence evaluate(TokenInfo info, String docString, int offset) throws DLTException {
          return type.getName();
        }
        protected final CharSequence evaluate(int addr, String docString, int offset) throws DLTException {
          return type.getName();
        }
      }; // new CASFeaturePath(...)
  }

    // Collects the part-of-speech numbers of all lemma entries into one bit set, one bit per POS,
    // and encodes it in base 32 into the 7-character buffer.
    if ("/:posCode32()".equals(expr)) {
      return new CASFeaturePath(_mapping, handler) {
          // _path reaches the token's lemmaEntries array; _posFS is the int POS feature read from
          // each entry.
          private final FeaturePath _path = compile(_cas, type, "lemmaEntries");
          private final Feature _posFS = _typeSystem.getFeatureByFullName("uima.tt.Lemma:partOfSpeech");
          private final char[] _ch = new char[7];                           // 7*5 bits = 35 bits > POS range
          private final CharBuffer _cb = CharBuffer.wrap(_ch);
          @Override
          protected final CharSequence evaluate(int addr, String docString, int offset) {
            int bits = 0;
            // A null lemma array leaves bits at 0, which is still encoded.
            final ArrayFS array = (ArrayFS) _path.getFSValue(_llCas.ll_getFSForRef(addr));
            if (array != null) {
              for (int i = 0; i < array.size(); ++i) {
                // Example: entries with POS 2 and 5 give bits 0b100100 = 36. A repeated POS sets
                // the same bit again and changes nothing.
                bits |= 0x01 << array.get(i).getIntValue(_posFS);
              }
            }
            // The int Encoder.toBase32 returns becomes the buffer limit, so only the characters it
            // wrote are visible. The same CharBuffer is returned on every call and is overwritten
            // by the next one.
            _cb.limit(Encoder.toBase32(bits, _ch));
            return _cb;
          } // evaluate()
          @Override
          protected final CharSequence evaluate(TokenInfo info, String docString, int offset) {
            int bits = 0;
            // The same bit set is built from the TokenInfo lemma entries instead of the CAS array;
            // an empty TokenInfo encodes bits 0.
            if (! info.isEmpty()) {
              for (Iterator i = info.iterator(); i.hasNext(); /* */) {
                TokenInfo.LemmaEntry entry = (TokenInfo.LemmaEntry) i.next();
                bits |= 0x01 << entry.pos;
              }
            }
            _cb.limit(Encoder.toBase32(bits, _ch));
            return _cb;
        } // evaluate()
      }; // new CASFeaturePath(...)
    }
    
    // Merges the morphological bit masks of all lemma entries with a bitwise OR, regardless of the
    // POS they belong to. The merged mask then goes through Encoder.reverse before base-32
    // encoding.
    if ("/:grammarCode32()".equals(expr)) {
      return new CASFeaturePath(_mapping, handler) {
          private final FeaturePath _path = compile(_cas, type, "lemmaEntries");
          private final Feature _grammarFS = _typeSystem.getFeatureByFullName("uima.tt.Lemma:frost_MorphBitMasks");
          private final char[] _ch = new char[7];                        // 7 * 5 bits = 35 bits > morph bits
          private final CharBuffer _cb = CharBuffer.wrap(_ch);
          @Override
          protected final CharSequence evaluate(int addr, String docString, int offset) {
            int bits = 0;
            final ArrayFS array = (ArrayFS) _path.getFSValue(_llCas.ll_getFSForRef(addr));
            if (array != null) {
              for (int i = 0; i < array.size(); ++i) {
                final IntArrayFS grammarIntArrayFS = (IntArrayFS) array.get(i).getFeatureValue(_grammarFS);
                // An entry whose mask array is null or empty contributes nothing.
                if (grammarIntArrayFS != null && grammarIntArrayFS.size() > 0 ) {
                  for (int j = 0; j < grammarIntArrayFS.size(); ++j) {
                    bits |= grammarIntArrayFS.get(j);
                  }
                }
              }
            }
            
            // reverse runs once, after all masks are merged and before encoding, in both
            // overloads. The CAS and TokenInfo forms therefore apply the same steps to the same
            // lemma data.
            bits = Encoder.reverse(bits);
            _cb.limit(Encoder.toBase32(bits, _ch));
            return _cb;
          } // evaluate()
          @Override
          protected final CharSequence evaluate(TokenInfo info, String docString, int offset) {
            int bits = 0;
            if (! info.isEmpty()) {
              for (Iterator i = info.iterator(); i.hasNext(); /* */) {
                TokenInfo.LemmaEntry entry = (TokenInfo.LemmaEntry) i.next();
                if (entry.morphBitMaskArray.length != 0) {
                  for (int j : entry.morphBitMaskArray) {
                    bits |= j;
                  }
                }
              }
            }

            bits = Encoder.reverse(bits);
            _cb.limit(Encoder.toBase32(bits, _ch));
            return _cb;
        } // evaluate()
      }; // new CASFeaturePath(...)
    }
    
    // Builds the same POS bit set as the 32 form, but Encoder.toBase64 writes it into the
    // 6-character buffer.
    if ("/:posCode64()".equals(expr)) {
      return new CASFeaturePath(_mapping, handler) {
          private final FeaturePath _path = compile(_cas, type, "lemmaEntries");
          private final Feature _posFS = _typeSystem.getFeatureByFullName("uima.tt.Lemma:partOfSpeech");
          private final char[] _ch = new char[6];                           // 6 * 6 bits = 36 bits > POS range
          private final CharBuffer _cb = CharBuffer.wrap(_ch);
          @Override
          protected final CharSequence evaluate(int addr, String docString, int offset) {
            int bits = 0;
            final ArrayFS array = (ArrayFS) _path.getFSValue(_llCas.ll_getFSForRef(addr));
            if (array != null) {
              for (int i = 0; i < array.size(); ++i) {
                bits |= 0x01 << array.get(i).getIntValue(_posFS);
              }
            }
            // As in the base-32 form, the returned count sets the limit, and the shared buffer is
            // reused per call.
            _cb.limit(Encoder.toBase64(bits, _ch));
            return _cb;
          } // evaluate()
          @Override
          protected final CharSequence evaluate(TokenInfo info, String docString, int offset) {
            int bits = 0;
            if (! info.isEmpty()) {
              for (Iterator i = info.iterator(); i.hasNext(); /* */) {
                TokenInfo.LemmaEntry entry = (TokenInfo.LemmaEntry) i.next();
                bits |= 0x01 << entry.pos;
              }
            }
            _cb.limit(Encoder.toBase64(bits, _ch));
            return _cb;
        } // evaluate()
      }; // new CASFeaturePath(...)
    }
    
    // Builds the same merged morph mask as the 32 form, reverses it, then encodes it with toBase64
    // into 6 characters.
    if ("/:grammarCode64()".equals(expr)) {
      return new CASFeaturePath(_mapping, handler) {
          private final FeaturePath _path = compile(_cas, type, "lemmaEntries");
          private final Feature _grammarFS = _typeSystem.getFeatureByFullName("uima.tt.Lemma:frost_MorphBitMasks");
          private final char[] _ch = new char[6];                         // 6 * 6 bits = 36 bits > morph bits
          private final CharBuffer _cb = CharBuffer.wrap(_ch);
          @Override
          protected final CharSequence evaluate(int addr, String docString, int offset) {
            int bits = 0;
            final ArrayFS array = (ArrayFS) _path.getFSValue(_llCas.ll_getFSForRef(addr));
            if (array != null) {
              for (int i = 0; i < array.size(); ++i) {
                final IntArrayFS grammarIntArrayFS = (IntArrayFS) array.get(i).getFeatureValue(_grammarFS);
                if (grammarIntArrayFS != null && grammarIntArrayFS.size() > 0 ) {
                  for (int j = 0; j < grammarIntArrayFS.size(); ++j) {
                    bits |= grammarIntArrayFS.get(j);
                  }
                }
              }
            }

            bits = Encoder.reverse(bits);
            _cb.limit(Encoder.toBase64(bits, _ch));
            return _cb;
          } // evaluate()
          @Override
          protected final CharSequence evaluate(TokenInfo info, String docString, int offset) {
            int bits = 0;
            if (! info.isEmpty()) {
              for (Iterator i = info.iterator(); i.hasNext(); /* */) {
                TokenInfo.LemmaEntry entry = (TokenInfo.LemmaEntry) i.next();
                if (entry.morphBitMaskArray.length != 0) {
                  for (int j : entry.morphBitMaskArray) {
                    bits |= j;
                  }
                }
              }
            }

            bits = Encoder.reverse(bits);
            _cb.limit(Encoder.toBase64(bits, _ch));
            return _cb;
        } // evaluate()
      }; // new CASFeaturePath(...)
    }
    
    // This expression is matched without the "/:" prefix. posTag is looked up by base name on the
    // given type once; if the type has no such feature, every evaluate returns the empty string.
    if ("posTag".equals(expr)) {
      return new CASFeaturePath(_mapping, handler) {
      private final Feature posTagFS = type.getFeatureByBaseName("posTag");
      private final CharSequence EMPTY_STRING = "";
      protected final CharSequence evaluate(int addr, String docString, int offset) throws DLTException {
            if (posTagFS == null) {
              return EMPTY_STRING;
            }
            // The feature code is resolved from the Feature object on each call, just before the
            // low-level string read.
            return _llCas.ll_getStringValue(addr, _llTypeSystem.ll_getCodeForFeature(posTagFS));
          }
          protected final CharSequence evaluate(TokenInfo info, String docString, int offset) throws DLTException {
            // The TokenInfo overload reads from the CAS through info.addr, so it relies on addr
            // referring to an annotation of the type.
            return evaluate(info.addr, docString, offset);
          }
        }; // new CASFeaturePath(...)
    }

    // Lists the POS numbers of all lemma entries as ascending, comma-separated decimals. A token
    // with no entries yields the type name instead.
    if ("/:partOfSpeech()".equals(expr)) {
      return new CASFeaturePath(_mapping, handler) {
          private final FeaturePath _path = compile(_cas, type, "lemmaEntries");
          private final Feature _posFS = _typeSystem.getFeatureByFullName("uima.tt.Lemma:partOfSpeech");
          private final StringBuilder _str = new StringBuilder(8);
          @Override
          protected final CharSequence evaluate(int addr, String docString, int offset) {
            int bits = 0;
            final ArrayFS array = (ArrayFS) _path.getFSValue(_llCas.ll_getFSForRef(addr));
            if (array == null || array.size() == 0) {
              return type.getName();  // default when no entries
            }
            for (int i = 0; i < array.size(); ++i) {
              bits |= 0x01 << array.get(i).getIntValue(_posFS);
            }
            return toString(bits);
          } // evaluate()
          @Override
          protected final CharSequence evaluate(TokenInfo info, String docString, int offset) {
            if (info.isEmpty()) {
              return type.getName();  // default when no entries
            }
            
            int bits = 0;
            for (Iterator i = info.iterator(); i.hasNext(); /* */) {
              TokenInfo.LemmaEntry entry = (TokenInfo.LemmaEntry) i.next();
              bits |= 0x01 << entry.pos;
            }
            return toString(bits);
        } // evaluate()
          // Walks the bit set up from bit 0, appending the index of each set bit, plus a comma
          // unless it was the highest set bit. Example: bits 36 (0b100100) gives "2,5". At i 2
          // bits is 9, so a comma follows; at i 5 bits has shrunk to 1, so 5 is appended and the
          // loop breaks.
          private CharSequence toString(int bits) {
            // Without this check the loop would never reach bits == 1 and would never stop.
            if (bits == 0) {
              return "";
            }
            // The builder is reused, so it is cleared first, and the returned StringBuilder
            // changes on the next call.
            _str.delete(0, _str.length());
            for (int i = 0; true; ++i) {
              if ((bits & 0x00000001) != 0) {
                _str.append(i);
                if (bits == 0x00000001) {
                  break;
                }
                _str.append(',');
              }
              // The unsigned shift lets the loop still reach 1 when bit 31 is set.
              bits >>>= 1;
            }
            return _str;
          }
      }; // new CASFeaturePath(...)
    }
    
    ////////////
    // Master feature comparison, POS bits followed by secondary morphs
    //
    if ("/:frost_morphBitMasks()".equals(expr)) {
      // Lists each POS as in /:partOfSpeech(), each followed by letters for the morph bits merged
      // from the entries with that POS, for example "1a,3bc".
      return new CASFeaturePath(_mapping, handler) {
          private final FeaturePath _path = compile(_cas, type, "lemmaEntries");
          private final Feature _posFS = _typeSystem.getFeatureByFullName("uima.tt.Lemma:partOfSpeech");
          private final Feature _grammarFS = _typeSystem.getFeatureByFullName("uima.tt.Lemma:frost_MorphBitMasks");
          private final StringBuilder _str = new StringBuilder(16);
          // _elements holds the merged morph mask per POS index, so every POS must lie in 0..31.
          // Slots are filled by evaluate and reset to 0 by toString.
          private final int[] _elements = new int[32];
          @Override
          protected final CharSequence evaluate(int addr, String docString, int offset) {
            int bits = 0;
            final ArrayFS array = (ArrayFS) _path.getFSValue(_llCas.ll_getFSForRef(addr));
            if (array == null || array.size() == 0) {
              return type.getName();  // default when no entries
            }
            for (int i = 0; i < array.size(); ++i) {
              final FeatureStructure featureStructure = array.get(i);
              final int pos = featureStructure.getIntValue(_posFS);
              bits |= 0x01 << pos;
              final IntArrayFS grammarIntArrayFS = (IntArrayFS) featureStructure.getFeatureValue(_grammarFS);
              if (grammarIntArrayFS != null && grammarIntArrayFS.size() > 0 ) {
                for (int j = 0; j < grammarIntArrayFS.size(); ++j) {
                  int e = grammarIntArrayFS.get(j);
                  // Masks from several entries with the same POS are ORed into one slot.
                  _elements[pos] |= e;
                }
              }
            }
            return toString(bits);
          } // evaluate()
          @Override
          protected final CharSequence evaluate(TokenInfo info, String docString, int offset) {
            if (info.isEmpty()) {
              return type.getName();  // default when no entries
            }
            
            int bits = 0;
            for (Iterator i = info.iterator(); i.hasNext(); /* */) {
              TokenInfo.LemmaEntry entry = (TokenInfo.LemmaEntry) i.next();
              final int pos = entry.pos;
              bits |= 0x01 << pos;
              if (entry.morphBitMaskArray.length != 0) {
                for (int j : entry.morphBitMaskArray) {
                  _elements[pos] |= j;
                }
              }
            }
            return toString(bits);
        } // evaluate()
          // For each set POS bit i, the mask _elements[i] is read from its top bit down: bit 31
          // maps to 'a', bit 30 to 'b', and after 'z' come 'A' onward. The walk stops once the
          // shifted mask is 0. Example: POS 1 with mask 0x80000000 and POS 3 with 0x60000000 give
          // "1a,3bc".
          private CharSequence toString(int bits) {
            if (bits == 0) {
              return "";
            }
            _str.delete(0, _str.length());
            for (int i = 0; true; ++i) {
              if ((bits & 0x00000001) != 0) {
                _str.append(i);
                int value = _elements[i];
                char j = 'a';
                while (value != 0) {
                  if ((value & 0x80000000) != 0) {
                    _str.append(j);
                  }
                  value <<= 1;
                  if (j == 'z') j = 'A';
                  else ++j;
                }
                // Clearing each slot as it is printed leaves _elements all zero for the next call.
                // Every slot evaluate filled has its POS bit set in bits.
                _elements[i] = 0;
                if (bits == 0x00000001) {
                  break;
                }
                _str.append(',');
              }
              bits >>>= 1;
            }
            return _str;
          } // toString()
      }; // new CASFeaturePath(...)
    } 

    // Returns "true" when the given offset equals the token's begin and "false" otherwise. Begin
    // comes from info.begin or from the annotation at addr.
    if ("/:isConnectedToPrevious()".equals(expr)) {
      return new CASFeaturePath(_mapping, handler) {
          @Override
          protected final CharSequence evaluate(TokenInfo info, String docString, int offset) throws DLTException {
            return Boolean.toString(offset == info.begin);
          }
          @Override
          protected final CharSequence evaluate(int addr, String docString, int offset) throws DLTException {
            // The cast requires addr to refer to an AnnotationFS.
            return Boolean.toString(offset == ((AnnotationFS) _llCas.ll_getFSForRef(addr)).getBegin());
        }
      }; // new CASFeaturePath(...)
    }
    
    
    ////////////////////////////////////////////////
    // Generic feature value
    //
    return new CASFeaturePath(_mapping, handler) {
      // The expression is compiled once against the type. When that yields null, every call
      // returns the marker "__nil__" instead of reading the CAS.
      private final FeaturePath _path = compile(_cas, type, expr);
      protected final CharSequence evaluate(int addr, String docString, int offset) throws DLTException {
        if (_path == null) {
            return "__nil__";
          }
          // Otherwise the value at the path is read from the CAS at addr and rendered as a string
          // by ll_getValueAsString.
          return _path.ll_getValueAsString(addr, _llCas);
        }
        protected final CharSequence evaluate(TokenInfo info, String docString, int offset) throws DLTException {
            // A TokenInfo goes through the same address-based read via info.addr.
            return evaluate(info.addr, docString, offset);
        }
      }; // new CASFeaturePath(...)
  } 

}
