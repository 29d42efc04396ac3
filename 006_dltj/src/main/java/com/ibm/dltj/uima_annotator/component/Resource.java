package com.ibm.dltj.uima_annotator.component;

import com.ibm.dltj.common.annotations.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicate that the annotated field should be run-time initialized from a resource or external resource with the 
 * supplied {@link #name() name}.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Resource {

    /** Indicate that the resource should be checked for existence. */
    boolean checkExist() default false;
    
	/** Indicate the name of the resource or external resource. */
    @NonNull String name();
	/** Indicate the name of the external resource. */
    @NonNull String externalResourceKey() default "";
}
