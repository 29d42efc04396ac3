/*
 * Decides whether a CAS holds at least one annotation of a configured type whose configured
 * feature, read as a string, satisfies any of a set of match patterns. The type and feature names
 * are resolved to low-level codes on the first test and cached. Each test then walks the
 * annotation index for that type and checks each value against every pattern. A pattern is one
 * qualifier character from FlowConstants followed by the text to compare.
 */
package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.LowLevelIndex;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

@Copyright( "\n\n(C) Copyright Sample Vendor Ltd. 2006, 2012.\n\n" )
public class FeatureFlowCondition implements IFlowCondition {

  private final String _type;
  private final String _feature;
  private final String[] _matches;
  /**
   * Zero marks the codes as not yet resolved; testCondition resolves them from the first CAS it
   * sees and reuses them for later CASes.
   */
  private int _typeCode = 0;
  private int _featureCode = 0;

  // Constructors

  public FeatureFlowCondition (
      final String type,
      final String feature,
      final String[] matches ) {
    _type = type;
    _feature = feature;
    _matches = matches;
  }

  // Getters

  public String getType() {
    return _type;
  }

  public String getFeature() {
    return _feature;
  }

  public String[] getMatches() {
    return _matches;
  }

  // Private

  private void initialise( final CAS cas ) throws AnalysisEngineProcessException {
    final TypeSystem ts = cas.getTypeSystem();
    final Type typeObject = ts.getType( _type );
    // A type or feature missing from the CAS type system raises an AnalysisEngineProcessException
    // carrying this class name and the missing name, so a misconfigured condition fails on its
    // first test.
    if ( typeObject == null ) {
      throw new AnalysisEngineProcessException(
          "annotator_ex_type_not_found",
          new Object[]{FeatureFlowCondition.class.getName(),_type} );
    }
    final Feature featureObject = typeObject.getFeatureByBaseName( _feature );
    if ( featureObject == null ) {
      throw new AnalysisEngineProcessException(
          "annotator_ex_feature_not_found",
          new Object[]{FeatureFlowCondition.class.getName(),_feature} );
    }
    final LowLevelTypeSystem lowTS = cas.getLowLevelCAS().ll_getTypeSystem();
    _typeCode = lowTS.ll_getCodeForType( typeObject );
    _featureCode = lowTS.ll_getCodeForFeature( featureObject );
  }

  public boolean testCondition( final CAS cas ) throws AnalysisEngineProcessException {
    if ( _typeCode == 0 ) {
      initialise( cas );
    }
    final LowLevelIndexRepository indexRep = cas.getLowLevelCAS()
        .ll_getIndexRepository();
    final LowLevelIndex index = indexRep.ll_getIndex( "AnnotationIndex",
        _typeCode );
    final LowLevelIterator iter = index.ll_iterator();
    // Stops at the first annotation whose value matches; an index holding no annotations of the
    // type gives false.
    while ( iter.isValid() ) {
      final int address = iter.ll_get();
      final String value = ((CASImpl) cas).getFeatureValueAsString( address,
          _featureCode );
      if ( matches( value ) ) {
        return true;
      }
      iter.moveToNext();
    }
    return false;
  }

  private boolean matches( final String value ) {
    for ( String match : _matches ) {
      if ( match( match, value ) ) {
        return true;
      }
    }
    return false;
  }

  private boolean match( final String match, final String value ) {
    // A pattern such as "=PERSON" splits into qualifier '=' and comparand "PERSON", so it matches
    // only the value PERSON, while "!PERSON" matches any other value. An empty pattern makes
    // charAt throw, and an unknown qualifier never matches.
    final char qualifier = match.charAt( 0 );
    final String comparando = match.substring( 1 );
    switch ( qualifier ) {
      case FlowConstants.MATCH_EQUAL:
        return comparando.equals( value );
      case FlowConstants.MATCH_EQUAL_IGNORE_CASE:
        return comparando.equalsIgnoreCase(value);
      case FlowConstants.MATCH_NOT_EQUAL:
        return !comparando.equals(value);
      case FlowConstants.MATCH_NOT_EQUAL_IGNORE_CASE:
        return !comparando.equalsIgnoreCase(value);
      default:
        return false;
    }
  }

  // Object interface

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    final StringBuilder buffer = new StringBuilder();
    buffer.append( "feature condition " ).append( _type ).append( ' ' ).append( _feature );
    for ( String match : _matches ) {
        buffer.append( " match "+match );
    }
    return buffer.toString();
  }

}
