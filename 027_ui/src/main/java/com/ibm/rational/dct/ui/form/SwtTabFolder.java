package com.ibm.rational.dct.ui.form;

import com.ibm.rational.dct.core.form.TabFolder;

/**
 * The TabFolder of an SWT form.
 */
public interface SwtTabFolder extends TabFolder {
}
