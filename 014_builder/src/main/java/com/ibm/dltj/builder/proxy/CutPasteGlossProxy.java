/*
 * Adds a gloss for the "Lemma" element and picks its kind from the current surface form: a plain
 * lemma gloss for multi-word forms, or a cut-and-paste gloss built from both surface form and
 * lemma.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.LemmaGloss;

public class CutPasteGlossProxy implements GlossProxy {
  public void addGloss(final ProxySupport support,
                       final GlossesContainer stackEntry, final ElementDataProvider glossData)
      throws DLTException, BuildStopException {

    final ElementData value = glossData.get("Lemma");
    // A missing element stops the build; a present element without a value just adds no gloss.
    if (value == null) {
      Log.logError("error.misselements", "CutPasteGloss",
          support.getCurrentLineNumber());
      throw new BuildStopException();
    }

    if (!value.hasValue()) return;

    final DictionarySupport dict = support.getDictionarySupport();

    Gloss result;
    // A surface form containing a space, such as "ice cream", stores only the lemma. A single word
    // such as "cats" stores a cut-paste gloss computed from "cats" and its lemma.
    if (support.getCurrentSurfaceForm().indexOf(' ') != -1) {
      dict.registerGloss(GlossTypes.TYPE_LEMMA, LemmaGloss.class);

      result = dict.getDictionary().addLemmaGloss(value.getValue());
    } else {
      // Each branch registers only the gloss type it is about to add.
      dict.registerGloss(GlossTypes.TYPE_LEMMACP, CutPasteGloss.class);

      result = dict.getDictionary().addCutPasteGloss(
          support.getCurrentSurfaceForm(), value.getValue(),
          GlossTypes.TYPE_LEMMACP, 0);
    }
    stackEntry.add(result);
  }
}
