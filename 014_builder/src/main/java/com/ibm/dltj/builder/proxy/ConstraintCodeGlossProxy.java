/*
 * Adds a constraint-code gloss made from the first character of the "code" element to the current
 * entry.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.ConstraintCodeGloss;

public class ConstraintCodeGlossProxy implements GlossProxy {

  public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                       final ElementDataProvider glossData)
      throws DLTException, BuildStopException {

    final ElementData value = glossData.get("code");
    // A missing element stops the build; a present element without a value just adds no gloss.
    if (value == null) {
      Log.logError("error.misselements", "ConstraintCodeGloss",
          support.getCurrentLineNumber());
      throw new BuildStopException();
    }

    if (!value.hasValue()) return;

    final DictionarySupport dict = support.getDictionarySupport();

    // The type-to-class mapping is registered before any gloss of that type is added.
    dict.registerGloss(GlossTypes.TYPE_CONSTRAINT_CODE, ConstraintCodeGloss.class);

    // Only the first character is kept, so a value of "AB" gives the same code as "A".
    final Gloss result = dict.addGloss(new ConstraintCodeGloss(value.getValue().charAt(0)));
    stackEntry.add(result);
  }

}
