package com.ibm.dltj.uima_annotator.component;

import com.ibm.dltj.common.annotations.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicate that a field is a {@code Feature} of an annotation {@link #value() type}.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FeatureObject {

    /** Indicate that the type is not required and will not cause UIMA type system errors. */
    boolean optional() default false;

    /**
     * Required name of the feature. Retained at run time so it can be read from the field by
     * reflection.
     */
    @NonNull
    String value();
}
