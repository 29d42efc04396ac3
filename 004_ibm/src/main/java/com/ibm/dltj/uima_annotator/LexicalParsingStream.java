/*
 * A deprecated type that adds nothing to MWUParsingStream, which it extends.
 */
package com.ibm.dltj.uima_annotator;

import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.langware.annotator.Copyright;

@Deprecated
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public interface LexicalParsingStream extends MWUParsingStream {
}
