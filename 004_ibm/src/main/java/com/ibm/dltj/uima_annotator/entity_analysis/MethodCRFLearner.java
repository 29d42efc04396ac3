/*
 * Trains the CRF model from annotated CASes. The constructor reads a recipe properties file,
 * either a configured resource or a default beside the class. It then reloads an existing
 * dictionary or builds a new one from configuration, with B-/I- labels for each objective type.
 * Per CAS, process builds one feature table per block, filling token features as extraction does
 * and labeling tokens covered by objective annotations; tables pile up across documents.
 * collectionProcessComplete applies the recipe's learning-rate settings, trains on all tables,
 * saves the trimmed dictionary with its build history and empties the list.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.CRFTrainer;
import com.ibm.dltj.crf.FeatureMapping;
import com.ibm.dltj.crf.feature.FeatureTable;
import com.ibm.dltj.gloss.CRFLearningRate;
import com.ibm.dltj.uima_annotator.util.PropertiesUtil;
import com.ibm.dltj.uima_annotator.util.TypeSystemUtil;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.util.Level;

@Copyright("\n\n(C) Copyright Sample Company 2006, 2012.\n\n")
final class MethodCRFLearner extends Method {
  
  private final CRFTrainer          _trainer;
  private final CRFDictionary       _dic;
  /**
   * Gains one table per non-empty block across every process call and keeps all training data in
   * memory until collectionProcessComplete.
   */
  private final List<FeatureTable>  _tableList = new ArrayList<FeatureTable>();
  
  private Type                      _blockType;
  private Type                      _baseType;
  private List<Type>                _extTypes;
  private List<Type>                _objTypes;
  private int[]                     _typeMap;
  
  /**
   * Key-sorted entries saved with the dictionary.
   */
  private final Map<String, String> _buildHistory = new TreeMap<String, String>();
  private final PropertiesUtil      _recipe;
  
  private static final String       DEFAULT_RECIPE = "crf.properties";
  
  MethodCRFLearner(UimaContext context, String language, File recipe) throws IOException, DLTException {
    super(context, language);
    
    // A configured recipe resource for this language wins; otherwise DEFAULT_RECIPE is loaded
    // relative to this class.
    URI uri = _cfg.getResourceURI(RESOURCE_KEY, _language, Parameter.Recipe);
    if (uri != null) {
      _recipe = new PropertiesUtil(new File(uri));
    }
    else {
      _recipe = new PropertiesUtil(this.getClass(), DEFAULT_RECIPE);
    }
    
    // Init defaults to true, so an existing dictionary file is reused only when Init is explicitly
    // false.
    boolean reload    = _cfg.getBoolean(_language, Parameter.Init, true);
    
    _buildHistory.put("Trainer", this.getClass().getName());
    // The build id falls back to "?" when the system property is not set.
    _buildHistory.put("TrainerVersion", "Build id: " + System.getProperty("buildId", "?"));
    
    if (recipe.exists() && !reload) {
      _dic    = CRFDictionary.newInstance(recipe);
    }
    else {
      EnumMap<CRFDictionary.PropertyName, Object> map = new EnumMap<CRFDictionary.PropertyName, Object> (CRFDictionary.PropertyName.class);
      if (_cfg.containsKey(_language, Parameter.Copyright)) {
        map.put(Parameter.Copyright.propertyName(), _cfg.getString(_language, Parameter.Copyright));
      }
      if (_cfg.containsKey(_language, Parameter.Version)) {
        map.put(Parameter.Version.propertyName(), _cfg.getString(_language, Parameter.Version));
      }
      {
        List<String> objectiveTokenList = new ArrayList<String>();
        for (String token : _cfg.getStringArray(_language, Parameter.ObjectiveTokenType)) {
          // Each objective type becomes two labels, e.g. "Person" gives "B-Person" and "I-Person".
          objectiveTokenList.add(LabelPrefix.B + token);
          objectiveTokenList.add(LabelPrefix.I + token);
        }
        map.put(Parameter.ObjectiveTokenType.propertyName(), objectiveTokenList);
      }
      if (_recipe.containsKey(Parameter.FeatureTemplate.id())) {
          // The pattern splits only on commas not followed by a digit, so "w[0,1],p" yields
          // "w[0,1]" and "p".
          map.put(Parameter.FeatureTemplate.propertyName(), _recipe.getStringList(Parameter.FeatureTemplate.id(), ",(?![0-9])"));
      }
      if (_recipe.containsKey(Parameter.FeaturePath.id())) {
          map.put(Parameter.FeaturePath.propertyName(), _recipe.getStringList(Parameter.FeaturePath.id()));
      }
      map.put(CRFDictionary.PropertyName.DIC_LANGUAGE, language);      
      _dic    = CRFDictionary.newInstance(recipe, map);
      // Stored as dictionary attributes, which both classes' typeSystemInit read back, with
      // defaults uima.tcas.Annotation and uima.tcas.DocumentAnnotation.
      _dic.setAttribute(Parameter.BaseTokenType.caps(), _cfg.getString(_language, Parameter.BaseTokenType, "uima.tcas.Annotation"));
      _dic.setAttribute(Parameter.BlockTokenType.caps(), _cfg.getString(_language, Parameter.BlockTokenType, "uima.tcas.DocumentAnnotation"));
    }
    
    _trainer = new CRFTrainer(_dic); 

    assert(_dic != null);
    assert(_trainer != null);
    assert(_recipe != null);
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  void typeSystemInit(TypeSystem typeSystem) throws DLTException {
    super.typeSystemInit(typeSystem);
    
    TypeSystemUtil typeSystemUtil = new TypeSystemUtil(_typeSystem);
    
    // 1. Block Type
    _blockType  = _typeSystem.getType(_dic.getAttribute(Parameter.BlockTokenType.caps()));

    // 2. Base Type
    _baseType   = _typeSystem.getType(_dic.getAttribute(Parameter.BaseTokenType.caps()));

    // 3. Objective Type
    {
      List<Type> objectiveTypeList = new ArrayList<Type>();
      
      // Only B- labels are used, each giving the type named after its prefix; names with no type
      // in this type system are skipped.
      for (String label : (List<String>) (List) _dic.getLabelSet().getUserLabels()) {
        if (!label.startsWith(LabelPrefix.B)) {
          continue;
        }
        Type type = _typeSystem.getType(label.substring(LabelPrefix.LENGTH));
        if (type == null) {
          continue;
        }
        objectiveTypeList.add(type);
      }
      _objTypes    = new ArrayList<Type>();
      
      // The objective list is widened to every type in the type system that isSubType accepts
      // against it.
      for (Iterator<Type> it = _typeSystem.getTypeIterator(); it.hasNext();) {
        Type  type  = it.next();
        if (typeSystemUtil.isSubType(objectiveTypeList, type)) {
          _objTypes.add(type);
        }
      }
    }
      
    // 4. Extensional Type
    {
      // Must run after the block, base and objective types are set, since isReservedType excludes
      // all three. The remaining types become extension features.
      _extTypes   = new ArrayList<Type>();
      for (Iterator<Type> it = _typeSystem.getTypeIterator(); it.hasNext();) {
        Type  type  = it.next();
        if (!isReservedType(type)) {
          _extTypes.add(type);
        }
      }
      
      // Bit positions for each extension type in a token's type set.
      _typeMap    = typeSystemUtil
                .getTypeMap(_extTypes);
      
      // The names are saved in the dictionary, where the extractor reads them back to rebuild its
      // extension list and type map.
      _dic.setAttributeList(Parameter.ExtTokenType.caps(), typeSystemUtil
                .getTypeNameList(_extTypes));
    }

    // 5. Log warnings for missing types
    if ( _blockType == null
      && _logger.isLoggable(Level.WARNING)) {
      _logger.log(Level.WARNING, Messages.getFormattedMessage("EntityExtractor.Warning_parameter_not_found",
          _language.getFullLanguage(), Parameter.BlockTokenType));
    }
    
    if ( _baseType == null
      && _logger.isLoggable(Level.WARNING)) {
      _logger.log(Level.WARNING, Messages.getFormattedMessage("EntityExtractor.Warning_parameter_not_found",
          _language.getFullLanguage(), Parameter.BaseTokenType));
    }
    
    // With no objective types process returns early, so no training data would be gathered.
    if ( _objTypes.isEmpty()
      && _logger.isLoggable(Level.WARNING)) {
      _logger.log(Level.WARNING, Messages.getFormattedMessage("EntityExtractor.Warning_parameter_not_found",
          _language.getFullLanguage(), Parameter.ObjectiveTokenType));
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
      return;
    }
    
    if (_baseType == null) {
      return;
    }
    
    // No objective types means no labels to learn from.
    if (_objTypes.isEmpty()) {
      return;
    }
    
    // 2. Setup CAS access utility
    LowLevelCAS       llcas           = cas.getLowLevelCAS();
    LowLevelIndexRepository indexRepo = llcas.ll_getIndexRepository();
    
    LowLevelIterator  blockIterator   = indexRepo.
        ll_getIndex(CAS.STD_ANNOTATION_INDEX, _llTypeSystem.ll_getCodeForType(_blockType)).ll_iterator(false);

    LowLevelSubIterator baseIterator  = new LowLevelSubIterator(cas, _baseType);
    LowLevelSubIterator extIterator   = new LowLevelSubIterator(cas, _extTypes);
    LowLevelSubIterator objIterator   = new LowLevelSubIterator(cas, _objTypes, true);
    
    // 3. Build a training table per input block
    BLOCK_LOOP : while (blockIterator.isValid()) {
      int blockRef    = blockIterator.ll_get();
      
      // 3.1. Setup token table per block
      CASFeatureTable table = new CASFeatureTable(_dic.getFeaturePathList(), null, _dic.getFeatureMapping());
      table.setHandler(_dic.getFeatureHandlerList());
      table.setCas(cas);
      
      FeatureMapping    featureMapping  = _dic.getFeatureMapping();
      // Feature ids are added to the dictionary's own mapping, which is saved with it for the
      // extractor's lookups.
      int               nilFeature      = featureMapping.addFeature("__nil__");
      int               typeFeature     = table.getColumnIndex("/:coveredType()");

      baseIterator.moveTo(blockRef);
      
      while (baseIterator.isValid()) {
        int fs    = baseIterator.ll_get();
        int index = table.addToken(fs);
        
        table.setLabel(index, "__nil__");
        
        baseIterator.moveToNext();
      }
      
      if (table.isEmpty()) {
        // The iterator must advance before continue, or the same empty block would be read
        // forever.
        blockIterator.moveToNext();
        continue BLOCK_LOOP;
      }
      
      // 3.2. Setup type feature of token
      if (typeFeature >= 0) {
        int beginTokenIndex = 0;
        int endTokenIndex   = 0;

        extIterator.moveTo(blockRef);
      
        while (extIterator.isValid()) {
          int fs       = extIterator.ll_get();
          int type     = _typeMap[llcas.ll_getFSRefType(fs)];
                
          if (type >= 0) {
            if ( (beginTokenIndex = table.indexOfBegin(beginTokenIndex, llcas.ll_getIntValue(fs, _featureCodeBegin))) >= 0
              && (endTokenIndex   = table.indexOfEnd  (beginTokenIndex, llcas.ll_getIntValue(fs, _featureCodeEnd  ))) >= beginTokenIndex) {
              for (int i = beginTokenIndex; i <= endTokenIndex; i++) {
                table.getTypeSet(i).set(type);
              }
            }
            beginTokenIndex = Math.max(beginTokenIndex, 0);
          }
                
          extIterator.moveToNext();
        }
              
        for (int i = 0, m = table.getRowSize(); i < m; i++) {
          BitSet  typeSet   = table.getTypeSet(i);
                  
          if (typeSet.isEmpty()) {
            table.setFeature(i, typeFeature, nilFeature);
          }
          else {
            // Each covering-type combination seen in training is registered as a feature id.
            table.setFeature(i, typeFeature, featureMapping.addFeature(new BitIndexIterator(typeSet)));
            typeSet.clear();
          }
        }
      }
      
      // 3.3. Add labels for each token
      int beginTokenIndex = 0;
      int endTokenIndex   = 0;

      // Objective annotations are found by the block's begin and end offsets, not by its
      // reference.
      objIterator.moveTo(llcas.ll_getIntValue(blockRef, _featureCodeBegin), llcas.ll_getIntValue(blockRef, _featureCodeEnd));
        
      while (objIterator.isValid()) {
        int fs       = objIterator.ll_get();
        
        if ( (beginTokenIndex = table.indexOfBegin(beginTokenIndex, llcas.ll_getIntValue(fs, _featureCodeBegin))) >= 0
          && (endTokenIndex   = table.indexOfEnd  (beginTokenIndex, llcas.ll_getIntValue(fs, _featureCodeEnd  ))) >= beginTokenIndex) {
          // The label uses the annotation's own type name, e.g. one spanning tokens 2 to 4 gives 2
          // "B-X", and 3 and 4 "I-X".
          String  label     = _llTypeSystem.ll_getTypeForCode(llcas.ll_getFSRefType(fs)).getName();
          table.setLabel(beginTokenIndex, LabelPrefix.B + label);
          while (++beginTokenIndex <= endTokenIndex) {
            table.setLabel(beginTokenIndex, LabelPrefix.I + label);
          }
        }
        
        // A failed begin search leaves -1; clamping restarts the next search at token 0.
        beginTokenIndex = Math.max(beginTokenIndex, 0);
        
        objIterator.moveToNext();
      }
      
      // 3.4. Add table into list
      _tableList.add(table);
      
      // 3.5. Move to next block
      blockIterator.moveToNext();
    }
    
  }
  
  @Override
  void collectionProcessComplete() throws DLTException {
    try {
      CRFLearningRate learningRate    = _dic.getLearningRate();
      
      // Reset first so only recipe keys that are present override the reset values.
      learningRate.reset();
      
      if (_recipe.containsKey(Parameter.LearningC.id()))     { learningRate.C(_recipe.getDouble(Parameter.LearningC.id())); }
      if (_recipe.containsKey(Parameter.LearningEta0.id()))  { learningRate.eta0(_recipe.getDouble(Parameter.LearningEta0.id())); }
      if (_recipe.containsKey(Parameter.LearningAlpha.id())) { learningRate.alpha(_recipe.getDouble(Parameter.LearningAlpha.id())); }

      // One training iteration unless the recipe sets another count.
      _trainer.process(_tableList, _recipe.getInteger(Parameter.LearningIteration.id(), 1));

      // The dictionary is trimmed, then saved together with the build history entries.
      _dic.trimToSize().save(_buildHistory.entrySet());
    }
    catch (IOException ex) {
      throw new DLTException(ex);
    }
    finally {
      // Tables are released even when training or saving fails.
      _tableList.clear();
    }
  }

  /**
   * Returns true for types kept out of the extension features: non-annotations, document
   * annotations and NonMappingAnnotation subtypes. Also reserved are TTAnnotation subtypes except
   * DictionaryEntryAnnotation, and types related to the base, block or objective types.
   */
  private boolean isReservedType(Type type) {
    TypeSystemUtil  typeSystemUtil = new TypeSystemUtil(_typeSystem);
    
    if ( !typeSystemUtil.isSubType("uima.tcas.Annotation", type, false)) {
      return true;
    }
    if ( typeSystemUtil.isSubType("uima.tcas.DocumentAnnotation", type)) {
      return true;
    }
    if ( typeSystemUtil.isSubType("com.ibm.langware.reserved.NonMappingAnnotation", type)) {
      return true;
    }
    // TTAnnotation types count as reserved unless DictionaryEntryAnnotation accepts them.
    if ( typeSystemUtil.isSubType("uima.tt.TTAnnotation", type)
      && !typeSystemUtil.isSubType("uima.tt.DictionaryEntryAnnotation", type, false)) {
      return true;
    }
    if ( typeSystemUtil.isSubType(_baseType, type)) {
      return true;
    }
    if ( typeSystemUtil.isSubType(_blockType, type)) {
      return true;
    }
    if ( typeSystemUtil.isSubType(_objTypes, type)) {
      return true;
    }
    
    return false;
  }
  
}
