package com.ibm.rational.dct.ui.form;

import com.ibm.rational.dct.core.form.TabPage;

/**
 * The TabPage of an SWT form.
 */
public interface SwtTabPage extends TabPage {
}
