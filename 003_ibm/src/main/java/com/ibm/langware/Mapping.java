package com.ibm.langware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * This encapsulates an individual type in a map expression. If no featureName is supplied, matches any annotation of the
 * type.  If featureName is defined, then it matches any annotation which has a feature named featureName.  If featureValue
 * is also defined, then it requires the value of featureName to equal featureValue to match.
 */

class Mapping {
	private final String _expr;
	private final String _typeName;
	private final String _featureName;
	private final String _featureValue;
	private final List<String> _featureNames;
	private final Map<String, String> _featureValues;	
	private final boolean _copyAllFeatures;	

	/*
	 * Constructor for Mapping, prefer to use compile() unless code already has fields broken down.
	 */
	
	private Mapping(String expr, String typeName, List<String> featureNames, Map<String, String> featureValues) {
		assert(expr != null);
		assert(typeName != null);
		this._expr = expr;
		this._typeName = typeName;
		this._featureNames = featureNames;
		this._featureValues = featureValues;
		
		// remove returns whether "*" was listed and also drops it, so getFeatures never
		// contains "*". This runs before _featureName is read, so "*" never becomes
		// _featureName.
		_copyAllFeatures = this._featureNames.remove("*");
		if (!this._featureNames.isEmpty()) {
			_featureName = featureNames.get(0);
			// Null when the first feature has no "=value"; matches then only requires that the
			// feature exists.
			_featureValue = _featureValues.get(_featureName);
		} else {			
			_featureName = null;
			_featureValue = null;
		}
	}
	
	/*
	 * Factory for Mapping: parses "type:feature=value+feature..." expressions
	 */
	public static Mapping compile(String expr) {
		assert(expr != null);
		
		// For "a.B:f=x+g", typeName is "a.B", names are [f, g] and values are {f=x}. Text after a
		// second ':' is ignored.
		String[] pieces = expr.split("[:]");
		String typeName = pieces[0];
		List<String> names = new ArrayList<String>();
		Map<String, String> values = new HashMap<String, String>();
		if (pieces.length > 1) {
			 // '+' is a regex quantifier, so it is quoted to split literally.
			 for (String nameOptionalValue : pieces[1].split(Pattern.quote("+"))) {
				 // Only the text between the first and second '=' is kept, so "f=x=y" gives the
				 // value "x".
				 String[] nameValue = nameOptionalValue.split("=");
				 names.add(nameValue[0]);
				 if (nameValue.length > 1) {
					 values.put(nameValue[0], nameValue[1]);
				 }
			 }
		}
		return new Mapping(expr, typeName, names, values);
	}
	
	public boolean matches(AnnotationFS annotation) {
		assert(annotation != null);
		
		Type type = annotation.getType();
		String typeName = type.getName();
		if (! this._typeName.equals(typeName)) {
			return false;
		}
		
		// Only the first listed feature takes part in matching.
		if (this._featureName != null) {
			Feature feature = type.getFeatureByBaseName(this._featureName);
			if (feature == null) {
				return false;
			}
			if (this._featureValue != null) {
				String featureValue = annotation.getFeatureValueAsString(feature);
				if (!this._featureValue.equals(featureValue)) {
					return false;
				}
			}
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equality and hash use only the expression text, so "a.B:f+g" and "a.B:g+f" are different
		// mappings.
		result = prime * result + ((_expr == null) ? 0 : _expr.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) 
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Mapping other = (Mapping) obj;
		if (_expr == null) {
			if (other._expr != null)
				return false;
		} else if (!_expr.equals(other._expr))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return _expr;
	}
	
	public String getName() {
		return _typeName;
	}
	
	public String getFeature() {
		return _featureName;
	}
	
	public List<String> getFeatures() {		
		return _featureNames;
	}
	public String getFeatureValue() {
		return _featureValue;
	}

	public String getFeatureValue(final String featureName) {		
		return this._featureValues.get(featureName);
	}	
	
	public boolean copyAllFeatures() {
		return this._copyAllFeatures;
	}
	
}
