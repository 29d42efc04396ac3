package com.ibm.dltj.uima_annotator.component;

import com.ibm.dltj.common.annotations.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicate that a field is a {@code Type} of an annotation {@link #value() type}.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeObject {

    /**
     * Required type name; optional defaults to false, so the type is required unless stated.
     */
    @NonNull String value();
    boolean optional() default false;
}
