/*
 * Stand-in for the defect-tracking framework's parameter (dct artifact core): a named value of an
 * action or form, with its UI description. A read-only parameter refuses a new value.
 */
package com.ibm.rational.dct.artifact.core;

public class Parameter {
	private final ParameterUI ui_;
	private AttributeValue value_;
	private boolean readOnly_;

	public Parameter(ParameterUI ui, Object value) {
		ui_ = ui;
		value_ = value instanceof AttributeValue ? (AttributeValue) value : new AttributeValue(value);
	}

	public ParameterUI getUI() {
		return ui_;
	}

	public AttributeValue getValue() {
		return value_;
	}

	public void setValue(Object value) throws ProviderException {
		if (readOnly_)
			throw new ProviderException("The parameter " + ui_.getLabel() + " is read-only");
		value_ = value instanceof AttributeValue ? (AttributeValue) value : new AttributeValue(value);
	}

	public boolean isReadOnly() {
		return readOnly_;
	}

	public void setReadOnly(boolean readOnly) throws ProviderException {
		readOnly_ = readOnly;
	}
}
