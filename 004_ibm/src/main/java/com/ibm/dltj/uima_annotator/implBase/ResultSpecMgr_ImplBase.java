package com.ibm.dltj.uima_annotator.implBase;

import com.ibm.dltj.uima_annotator.ResultSpecManager;
import com.ibm.dltj.uima_annotator.util.Language;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

/**
 * Basic base class implementation for the ResultSpecManager interface.
 * <P>
 * The purposes of a result spec manager are to:
 * <NL>
 * <LI>Maintain a handle on the current result specification</LI>
 * 
 * <LI>Maintain a handle on the low-level type system</LI>
 *</NL>
 * Beyond that,
 * subclasses should override the {@link #readResultSpec()} method, which should 
 * determine all of the elements of the result spec which are germane to this
 * annotator, and keep references to them.
 *
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public abstract class ResultSpecMgr_ImplBase  implements ResultSpecManager
{
	// These fields are protected to provide access to subclasses
	protected LowLevelTypeSystem  ll_typeSystem;
	
	// These fields are private to ensure they're only accessed through the methods of this class
	private ResultSpecification _rsltSpec;
	// The language passed to readResultSpec(Language)
	private Language mLanguage;
	// This is a flag which indicates whether language-dependent information is to be checked
	private boolean mCheckLanguage = false;
	// At any point, this is true if readResultSpec() needs to be called
	private boolean mIsRsltSpecChanged = false;

  //
  // ============================================================
  //

  public ResultSpecMgr_ImplBase() { }

  //
  // ============================================================
  //

	public final void readResultSpec(Language language) {
		// The language checks apply only during this call. Overrides of readResultSpec() see them
		// turned on only when reached through here.
		mLanguage = language;
		mCheckLanguage = true;
		readResultSpec();
		mCheckLanguage = false;
	}

  //
  // ============================================================
  //

  public final void setTypeSystem(TypeSystem ts) {
  	// Must be called before isTypeRequired or isFeatureRequired, which read this field.
  	ll_typeSystem = ts.getLowLevelTypeSystem();
  }
  
  //
  // ============================================================
  //

  public final void setResultSpecification(ResultSpecification rsltSpec) {
  	_rsltSpec = rsltSpec;
  	// Stays true until readResultSpec() clears it.
  	mIsRsltSpecChanged = true;
  }

  //
  // ============================================================
  //

  /**
   * True if the result specification has been set since the last call to {@link #readResultSpec()}
   */
  public final boolean isResultSpecChanged() {
  	return mIsRsltSpecChanged;
  }

  //
  // ============================================================
  //
  
  /**
   * Sets relevant indicators within the result spec manager based on the requirements
   * of the containing annotator; it also sets {@link #isResultSpecChanged()} to 
   * false.  This method does not take language information.  If a language is needed,
   * invoke {@link #readResultSpec(Language)}, which calls this method.  So this method should
   * be overridden by annotators that want to get and cache some result-spec-based information. 
   */
  public void readResultSpec() {
    // Overrides must call this, or isResultSpecChanged stays true.
    mIsRsltSpecChanged = false;
  }

  // ============================================================
  //
  
  /**
   * Returns true if the corresponding type is both defined in the low-level type system
   * and in the indicated result spec
   */
  protected final boolean isTypeRequired(String typeName) {
  	// The type must exist in the low-level type system, because a code of 0 means the name is
  	// unknown there, and it must also be in the result spec.
  	return ll_typeSystem.ll_getCodeForTypeName(typeName) > 0 &&
  	       rsltSpec_containsType(typeName);
  }
  
  // ============================================================
  //

  /**
   * Returns true if the corresponding feature is both defined in the low-level type system
   * and in the indicated result spec
   */
  protected final boolean isFeatureRequired(String featureName) {
  	// The same two checks apply to features: a code greater than 0 and presence in the result
  	// spec.
  	return ll_typeSystem.ll_getCodeForFeatureName(featureName) > 0 &&
             rsltSpec_containsFeature(featureName);
  }

  // ============================================================
  //

  /**
   * Wrapper for {@link org.apache.uima.analysis_engine.ResultSpecification#containsType(String)}, but
   * with a facility to deal with language information (if available).
   */
  protected final boolean rsltSpec_containsType(String typeName) {
		// Tried in order: the full language, then the language without territory when a territory
		// is present, then the spec with no language.
		if (mCheckLanguage) {
			// may represent a language
			return _rsltSpec.containsType(typeName,mLanguage.getLanguageFullName()) ||
			       (mLanguage.hasTerritoryInformation() && _rsltSpec.containsType(typeName,mLanguage.getLanguageWithNoTerritory())) ||
			       _rsltSpec.containsType(typeName);
		}
		else {
			// language not checked
			return _rsltSpec.containsType(typeName);
		}
  }
  
  // ============================================================
  //

  /**
   * Wrapper for {@link org.apache.uima.analysis_engine.ResultSpecification#containsFeature(String)}, but
   * with a facility to deal with language information (if available).
   */
	protected final boolean rsltSpec_containsFeature(String featureName) {
		// Features use the same three-step order as types.
		if (mCheckLanguage) {
			// may represent a language
			return _rsltSpec.containsFeature(featureName,mLanguage.getLanguageFullName()) ||
			       (mLanguage.hasTerritoryInformation() && _rsltSpec.containsFeature(featureName,mLanguage.getLanguageWithNoTerritory())) ||
			       _rsltSpec.containsFeature(featureName);
		}
		else {
			// language not checked
			return _rsltSpec.containsFeature(featureName);
		}
  }
  
}
