/*
 * Describes one member of a generated class: name, type, multiplicity and UIMA feature.
 */
package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.builder.uima.UimaFeature;

public interface MemberInfo
{
    public boolean isMultiple();
    public String getVariableName();
    public MemberType getMemberType();
    public UimaFeature getUimaFeature();
}
