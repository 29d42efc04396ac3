/*
 * Enumerates named parameters, each carrying up to three optional attributes fixed at
 * construction: a dotted identifier, an upper-case key string and a CRF dictionary property name.
 * The package-private accessors return them, giving null wherever the constant was declared
 * without one.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.langware.annotator.Copyright;

@Copyright( "\n\n(C) Copyright Sample Vendor Ltd. 2006, 2012.\n\n" )
enum Parameter {
    SofaNames( null, null, null ),
    Path( null, null, null ),
    Copyright( null, null, CRFDictionary.PropertyName.DIC_COPYRIGHT ),
    Version( null, null, CRFDictionary.PropertyName.DIC_VERSION ),
    Init( null, null, null ),
    BlockTokenType( null, "BLOCK_TOKEN_TYPE", null ),
    BaseTokenType( null, "BASE_TOKEN_TYPE", null ),
    ExtTokenType( null, "EXT_TOKEN_TYPE", null ),
    ObjectiveTokenType( null, null, CRFDictionary.PropertyName.LABEL_SET ),
    Recipe( null, null, null ),
    LearningC( "learning.C", null, null ),
    LearningEta0( "learning.eta0", null, null ),
    LearningAlpha( "learning.alpha", null, null ),
    LearningIteration( "learning.iteration", null, null ),
    FeatureTemplate( "feature.template", null, CRFDictionary.PropertyName.FEATURE_TEMPLATE ),
    FeaturePath( "feature.path", null, CRFDictionary.PropertyName.FEATURE_PATH );

    /**
     * Any argument may be null; for example LearningC has only an id, BaseTokenType only a caps
     * value, and FeaturePath has both an id and a property name.
     */
    private Parameter( final String id, final String caps, final CRFDictionary.PropertyName propertyName ) {
      _id = id;
      _caps = caps;
      _propertyName = propertyName;
    }
    
    CRFDictionary.PropertyName propertyName() {
      return _propertyName;
    }
    
    String caps() {
      return _caps;
    }
    
    String id() {
      return _id;
    }
    
    private final String _id;
    private final String _caps;
    private final CRFDictionary.PropertyName _propertyName;
  }
