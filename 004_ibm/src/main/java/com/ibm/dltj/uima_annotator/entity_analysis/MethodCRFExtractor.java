/*
 * Tags entities in each CAS with a CRF model loaded from a dictionary file. For every block
 * annotation it fills a feature table with the base tokens inside the block and marks each token
 * with the set of extension types covering it. It then runs the tagger and folds the B-/I- label
 * sequence into entity spans. Created annotations are queued and added to the index only after all
 * blocks are scanned, so the indexes being iterated do not change mid-scan. The single table is
 * reused and is cleared after every block.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.CRFTagger;
import com.ibm.dltj.crf.FeatureMapping;
import com.ibm.dltj.uima_annotator.util.TypeSystemUtil;
import com.ibm.dltj.util.IntArray;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.SofaFS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.util.Level;

@Copyright("\n\n(C) Copyright Sample Company 2006, 2012.\n\n")
final class MethodCRFExtractor extends Method {
  
  private final CRFTagger           _tagger;
  private final CRFDictionary       _dic;
  private final CASFeatureTable     _table;

  /**
   * Low-level reference of the current CAS's sofa, or 0 when it has none; set at the start of each
   * process call and written into every created annotation.
   */
  private int                       _sofa;
  
  private Type                      _blockType;
  private Type                      _baseType;
  private List<Type>                _extTypes;
  /**
   * Indexed by low-level type code; a non-negative entry is that extension type's bit position in
   * a token's type set, and a negative entry means the type is ignored.
   */
  private int[]                     _typeMap;
  
  /**
   * FS references created during process, added to the index in one pass at the end and then
   * emptied.
   */
  private final IntArray            _queue = new IntArray();
  
  MethodCRFExtractor(UimaContext context, String language, File recipe) throws IOException, DLTException {
    super(context, language);
    
    _dic     = CRFDictionary.newInstance(recipe);
    _tagger  = new CRFTagger(_dic);
    // Columns and feature ids come from the dictionary, so the table matches what the model was
    // trained on; it is built once and shared by all blocks and documents.
    _table   = new CASFeatureTable(_dic.getFeaturePathList(), null, _dic.getFeatureMapping());
    _table.setHandler(_dic.getFeatureHandlerList());
    
    assert(_dic     != null);
    assert(_tagger  != null);
    assert(_table   != null);
  }
  
  @Override
  void typeSystemInit(TypeSystem typeSystem) throws DLTException {
    super.typeSystemInit(typeSystem);
    
    TypeSystemUtil typeSystemUtil = new TypeSystemUtil(_typeSystem);

    // 1. Block Type
    _blockType  = _typeSystem.getType(_dic.getAttribute(Parameter.BlockTokenType.caps()));

    // 2. Base Type
    _baseType   = _typeSystem.getType(_dic.getAttribute(Parameter.BaseTokenType.caps()));

    // 3. Extensional Type
    _extTypes   = typeSystemUtil
                .getTypeList(_dic.getAttributeList(Parameter.ExtTokenType.caps()));
        
    // Built from the extension type list, giving each listed type its bit position for _typeMap.
    _typeMap    = typeSystemUtil
                .getTypeMap(_extTypes);

    // 4. Log warnings for missing types
    if ( _blockType == null
      && _logger.isLoggable(Level.WARNING)) {
      // A missing block or base type only logs a warning here; process then returns early for
      // every CAS.
      _logger.log(Level.WARNING, Messages.getFormattedMessage("EntityExtractor.Warning_parameter_not_found",
          _language.getFullLanguage(), Parameter.BlockTokenType));
    }
    
    if ( _baseType == null
      && _logger.isLoggable(Level.WARNING)) {
      _logger.log(Level.WARNING, Messages.getFormattedMessage("EntityExtractor.Warning_parameter_not_found",
          _language.getFullLanguage(), Parameter.BaseTokenType));
    }
    
    assert(_extTypes != null);
    assert(_typeMap  != null);
  }
  
  @Override
  void process(CAS cas) throws DLTException {
    assert(cas != null);
    assert(cas.getTypeSystem() == _typeSystem);

    // 1. Check missing types
    if (_blockType == null) {
      // Without a block or base type no tokens can be collected, so the CAS is left untouched.
      return;
    }
    
    if (_baseType == null) {
      return;
    }
    
    // 2. Setup
    _table.setCas(cas);
    
    FeatureMapping    featureMapping  = _dic.getFeatureMapping();
    int               nilFeature      = featureMapping.getFeature("__nil__");
    // Negative when the dictionary has no "/:coveredType()" column, in which case step 3.2 is
    // skipped and tokens get no type feature.
    int               typeFeature     = _table.getColumnIndex("/:coveredType()");
    
    LowLevelCAS       llcas           = cas.getLowLevelCAS();
    SofaFS            sofaFS          = cas.getSofa();
    _sofa                             = sofaFS != null ? llcas.ll_getFSRef(sofaFS) : 0;
    LowLevelIndexRepository indexRepo = llcas.ll_getIndexRepository();
    
    // Walks the standard annotation index restricted to the block type's code.
    LowLevelIterator  blockIterator   = indexRepo.
        ll_getIndex(CAS.STD_ANNOTATION_INDEX, _llTypeSystem.ll_getCodeForType(_blockType)).ll_iterator(false);
    
    LowLevelSubIterator baseIterator  = new LowLevelSubIterator(cas, _baseType);
    LowLevelSubIterator extIterator   = new LowLevelSubIterator(cas, _extTypes);
    
    // 3. Process entity extraction per input block
    BLOCK_LOOP : while (blockIterator.isValid()) {
      int blockRef = blockIterator.ll_get();
      
      // The labeled try lets an empty block break out through the finally, so the table is still
      // cleared and the block iterator still advanced.
      TOKEN_TABLE_LOOP : try {

        // 3.1. Generate token table
        baseIterator.moveTo(blockRef);
        
        while (baseIterator.isValid()) {
          int fs    = baseIterator.ll_get();
          int index = _table.addToken(fs);
          
          // Every token starts as "__nil__" until the tagger assigns its label.
          _table.setLabel(index, "__nil__");
          
          baseIterator.moveToNext();
        }
        
        if (_table.isEmpty()) {
          break TOKEN_TABLE_LOOP;
        }
        
        // 3.2. Setup type feature of token
        if (typeFeature >= 0) {
          int beginTokenIndex = 0;
          int endTokenIndex   = 0;

          extIterator.moveTo(blockRef);
        
          while (extIterator.isValid()) {
            int fs       = extIterator.ll_get();
            // The extension annotation's type code selects its bit position in _typeMap.
            int type     = _typeMap[llcas.ll_getFSRefType(fs)];
          
            if (type >= 0) {
              // The begin search resumes from the previous match's token index instead of 0. A
              // match needs a token at the annotation's begin and one at its end, at or after that
              // token; each token in between then gets the type bit.
              if ( (beginTokenIndex = _table.indexOfBegin(beginTokenIndex, llcas.ll_getIntValue(fs, _featureCodeBegin))) >= 0
                && (endTokenIndex   = _table.indexOfEnd  (beginTokenIndex, llcas.ll_getIntValue(fs, _featureCodeEnd  ))) >= beginTokenIndex) {
                for (int i = beginTokenIndex; i <= endTokenIndex; i++) {
                  _table.getTypeSet(i).set(type);
                }
              }
              // A failed begin search leaves -1 in beginTokenIndex; clamping to 0 restarts the
              // next search from the first token.
              beginTokenIndex = Math.max(beginTokenIndex, 0);
            }
            
            extIterator.moveToNext();
          }

          for (int i = 0, m = _table.getRowSize(); i < m; i++) {
            BitSet  typeSet   = _table.getTypeSet(i);
            
            if (typeSet.isEmpty()) {
              _table.setFeature(i, typeFeature, nilFeature);
            }
            else {
              // The set of covering types is turned into one feature id. The set is cleared so the
              // row starts empty when the table is reused.
              _table.setFeature(i, typeFeature, featureMapping.getFeature(new BitIndexIterator(typeSet)));
              typeSet.clear();
            }
          }
        }
        
        // 3.3. Label tokens
        _tagger.process(_table);        
        
        // 3.4. Identify and queue entity annotation
        String  currentLabel  = null;
        int     currentBegin  = 0;
        int     currentEnd    = 0;
        
        // Example: labels B-Person, I-Person, __nil__, B-Org, I-Loc emit Person from token 0's
        // begin to token 1's end when the "__nil__" arrives. Org then opens at token 3, and I-Loc,
        // which names another type, emits Org over token 3 alone and closes it.
        for (int i = 0, m = _table.getRowSize(); i < m; i++) {
          String nextLabel    = _table.getLabel(i).toString();
          // The do/while(false) gives each case a break that skips the remaining tests.
          do {
            if (currentLabel == null) {
              // With no open entity only a B- label starts one; I- labels and others are dropped.
              if (nextLabel.startsWith(LabelPrefix.B)) {
                currentLabel  = nextLabel.substring(LabelPrefix.LENGTH);
                currentBegin  = _table.getBegin(i);
                currentEnd    = _table.getEnd(i);
              }
              break;
            }
            if (nextLabel.startsWith(LabelPrefix.B)) {
              createAnnotation(llcas, currentLabel, currentBegin, currentEnd);
              currentLabel  = nextLabel.substring(LabelPrefix.LENGTH);
              currentBegin  = _table.getBegin(i);
              currentEnd    = _table.getEnd(i);
              break;
            }
            if (nextLabel.startsWith(LabelPrefix.I)) {
              // An I- label extends the open entity only when the text after its prefix matches
              // the open type name; otherwise the entity is emitted and closed.
              if (nextLabel.regionMatches(LabelPrefix.LENGTH, currentLabel, 0, currentLabel.length())) {
                currentEnd  = _table.getEnd(i);
                break;
              }
              createAnnotation(llcas, currentLabel, currentBegin, currentEnd);
              currentLabel  = null;
              currentBegin  = 0;
              currentEnd    = 0;
              break;
            }
            // A label that is none of B-, I- or "__nil__" leaves the open entity unchanged.
            if (nextLabel.equals("__nil__")) {
              createAnnotation(llcas, currentLabel, currentBegin, currentEnd);
              currentLabel  = null;
              currentBegin  = 0;
              currentEnd    = 0;
              break;
            }
          } while (false);
        }
        if (currentLabel != null) {
          // An entity still open at the end is closed at the last token's end rather than at
          // currentEnd.
          createAnnotation(llcas, currentLabel, currentBegin, _table.getEnd(_table.getRowSize()-1));
        }
      } finally {
        _table.clear();
      }
      blockIterator.moveToNext();
    }
    
    // 4. Flush entity queue
    try {
      for (int i = 0; i < _queue.size(); i++) {
        // Annotations enter the index only now, after all block iteration is finished.
        indexRepo.ll_addFS(_queue.get(i));
      }
    } finally {
      _queue.clear();
    }
  }
  
  @Override
  void collectionProcessComplete() throws DLTException {
    // Do nothing
  }

  private void createAnnotation(LowLevelCAS llcas, String type, int begin, int end) {
    // Empty or inverted spans are skipped, e.g. begin 5 and end 5.
    if (!(begin < end)) {
      return;
    }
    // Only types the result specification requests for this language are created.
    if (!_capability.isRequiredType(_language.getFullLanguage(), type)) {
      return;
    }
    int typeCode  = _llTypeSystem.ll_getCodeForTypeName(type);
    // A non-positive code means the label names no type in this type system, so the label is
    // dropped.
    if (typeCode > 0) {
      int fs  = llcas.ll_createFS(typeCode);
      if (fs > 0) {
        // Sofa, begin and end are written through the low-level API; the FS is only queued here,
        // not indexed.
        llcas.ll_setRefValue(fs, _featureCodeSofa, _sofa);
        llcas.ll_setIntValue(fs, _featureCodeBegin, begin);
        llcas.ll_setIntValue(fs, _featureCodeEnd, end);
        _queue.add(fs);
      }
    }
  }
  
}
