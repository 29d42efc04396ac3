package com.ibm.dltj.ls;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Applies only to types; the value is one of the text constants below.
 */
@Target(value = { ElementType.TYPE })
public @interface CopyrightAnnotation {
    String IBM_COPYRIGHT = "\n"
        + "\n"
        + "Licensed Materials - Property of Examplesoft\n"
        + "ASW16ZZ\n"
        + "(C) Copyright Examplesoft Ltd. 2006, 2008. All Rights Reserved.\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n"
        + "\n";

    String IBM_COPYRIGHT_SHORT = "\n"
        + "\n"
        + "(C) Copyright Examplesoft Ltd. 2006, 2008.\n" + "\n";

    // Holds the notice text attached to the annotated type.
    String value();
}
