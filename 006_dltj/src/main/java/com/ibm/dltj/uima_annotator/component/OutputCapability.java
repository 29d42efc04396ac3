/*
 * Field-only annotation retained at run time so reflection can read its single string value, which
 * has no default and so must be supplied at each use.
 */
package com.ibm.dltj.uima_annotator.component;

import com.ibm.dltj.common.annotations.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface OutputCapability {

    @NonNull String value();
}
