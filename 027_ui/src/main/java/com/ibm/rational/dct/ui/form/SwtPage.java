package com.ibm.rational.dct.ui.form;

import com.ibm.rational.dct.core.form.Page;

/**
 * The Page of an SWT form.
 */
public interface SwtPage extends Page {
}
