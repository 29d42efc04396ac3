/*
 * Defines an annotation, usable on types only, that carries an ownership notice string, with two
 * notice texts declared alongside for use as its value.
 */
package com.ibm.langware.annotator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Indicates ownership of a piece of code.
 */
@Target(ElementType.TYPE)
public @interface Copyright {
    String IBM_COPYRIGHT =

    "\n\nLicensed Materials - Property of Acme Systems\n" +
     "5724-Z21 ASW16ZZ\n" +
     "(C) Copyright Acme Systems 2006, 2012. All Rights Reserved.\n" +
     "US Government Users Restricted Rights - Use, duplication or\n" +
     "disclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";

    /**
     * Shorter notice; Messages passes an identical literal as its annotation value.
     */
    String IBM_COPYRIGHT_SHORT = "\n\n(C) Copyright Acme Systems 2006, 2012.\n\n";

    String value();
}
