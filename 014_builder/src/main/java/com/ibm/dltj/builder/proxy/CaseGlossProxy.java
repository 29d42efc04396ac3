/*
 * Adds a case gloss built from the "Case" element to the current entry, after registering the case
 * gloss class with the dictionary.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.CaseGloss;

public class CaseGlossProxy implements GlossProxy {

  public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                       final ElementDataProvider glossData)
      throws DLTException, BuildStopException {

    final ElementData value = glossData.get("Case");
    // A missing element stops the build; a present element without a value just adds no gloss.
    if (value == null) {
      Log.logError("error.misselements", "CaseGloss",
          support.getCurrentLineNumber());
      throw new BuildStopException();
    }

    if (!value.hasValue()) return;

    final DictionarySupport dict = support.getDictionarySupport();

    // The type-to-class mapping is registered before any gloss of that type is added.
    dict.registerGloss(GlossTypes.TYPE_CASE, CaseGloss.class);

    // The dictionary is called directly with an explicit type, and the gloss it returns is the one
    // added to the entry.
    Gloss result = dict.getDictionary().addGloss(GlossTypes.TYPE_CASE,
        new CaseGloss(value.getValue()));
    stackEntry.add(result);
  }

}
