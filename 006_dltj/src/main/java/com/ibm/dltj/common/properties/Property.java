package com.ibm.dltj.common.properties;

import com.ibm.dltj.common.annotations.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Property annotation for identifying fields which can be bound based on external property information.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {

  /**
   * Name of the property.
   */
  @NonNull
  String name();

  /**
   * Default value of the property.
   */
  @NonNull
  String defaultValue() default "";
}
