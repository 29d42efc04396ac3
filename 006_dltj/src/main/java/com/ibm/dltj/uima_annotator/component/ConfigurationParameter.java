package com.ibm.dltj.uima_annotator.component;

import com.ibm.dltj.common.annotations.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicate that the annotated field should be run-time initialized from a UIMA configuration parameter
 * with the supplied {@link #name() name}.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigurationParameter {

    /**
     * Required: the configuration parameter that supplies the field's value, read by reflection at
     * run time.
     */
    @NonNull String name();
    /**
     * Used when the parameter is absent.
     */
    @NonNull String defaultValue() default "";
}
