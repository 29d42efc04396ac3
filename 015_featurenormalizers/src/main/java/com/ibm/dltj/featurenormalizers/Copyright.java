package com.ibm.dltj.featurenormalizers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Annotation carrying a copyright statement for the annotated type.
 */
@Target(ElementType.TYPE)
public @interface Copyright
{
    public static final String IBM_COPYRIGHT_SHORT = "\n\n(C) Copyright IBM Corp. 2006, 2012." +
                                                     "\n\n";

    public String value();
}
