/*
 * Adds a category-name gloss built from the "category_name" element to the current entry, after
 * registering the category-name gloss class.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.CatNameGloss;

public class CatNameGlossProxy implements GlossProxy {

  public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                       final ElementDataProvider glossData)
      throws DLTException, BuildStopException {

    final ElementData value = glossData.get("category_name");
    // A missing element stops the build; a present element without a value just adds no gloss.
    if (value == null) {
      Log.logError("error.misselements", "CatNameGloss",
          support.getCurrentLineNumber());
      throw new BuildStopException();
    }

    if (!value.hasValue()) return;

    final DictionarySupport dict = support.getDictionarySupport();

    // The type-to-class mapping is registered before any gloss of that type is added.
    dict.registerGloss(GlossTypes.TYPE_CATNAME, CatNameGloss.class);

    // The second argument is always 0 here, whatever the category name is.
    final Gloss result = dict.getDictionary().addCatNameGloss(value.getValue(), 0);
    stackEntry.add(result);
  }

}
