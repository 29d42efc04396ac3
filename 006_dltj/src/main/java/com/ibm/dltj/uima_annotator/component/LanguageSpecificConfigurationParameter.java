package com.ibm.dltj.uima_annotator.component;

import com.ibm.dltj.common.annotations.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicate that the annotated field should be run-time initialized from a UIMA configuration parameter
 * with the supplied {@link #name() name} and {@link #language() language}.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LanguageSpecificConfigurationParameter {

    /**
     * Required: the configuration parameter supplying the field's value.
     */
    @NonNull String name();
	/** The language of the parameter. */
    @NonNull String language() default "";
    /**
     * Used when the language-specific parameter is absent.
     */
    @NonNull String defaultValue() default "";
}
