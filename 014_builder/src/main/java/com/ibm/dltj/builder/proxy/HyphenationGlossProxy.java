/*
 * Adds a hyphenation gloss built from the "hyphen" element to the current entry, through the
 * dictionary with an explicit hyphenation type.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.HyphenationGloss;

public class HyphenationGlossProxy implements GlossProxy {

  public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                       final ElementDataProvider glossData)
      throws DLTException, BuildStopException {

    final ElementData value = glossData.get("hyphen");
    // A missing element stops the build; a present element without a value just adds no gloss.
    if (value == null) {
      Log.logError("error.misselements", "HyphenationGloss",
          support.getCurrentLineNumber());
      throw new BuildStopException();
    }

    if (!value.hasValue()) return;

    final DictionarySupport dict = support.getDictionarySupport();

    // The type-to-class mapping is registered before any gloss of that type is added.
    dict.registerGloss(GlossTypes.TYPE_HYPHEN, HyphenationGloss.class);

    // The gloss the dictionary returns, not the newly built one, is what gets added to the entry.
    final Gloss result = dict.getDictionary().addGloss(GlossTypes.TYPE_HYPHEN,
        new HyphenationGloss(value.getValue()));
    stackEntry.add(result);
  }

}
