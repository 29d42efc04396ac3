/*
 * Stand-in for the defect-tracking framework's Form (dct.core.form), an EMF object.
 */
package com.ibm.rational.dct.core.form;

import org.eclipse.emf.ecore.EObject;

public interface Form extends EObject {
}
