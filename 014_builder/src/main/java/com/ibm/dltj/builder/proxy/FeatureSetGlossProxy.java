/*
 * Builds a feature-set gloss from ten required elements: part of speech, four decomposition flags,
 * and determiner, stopword, correct-spelling, suggestion and compositional flags. If any of them
 * is missing the build stops. It also stops when the compositional flag is set and release
 * compatibility is below V61. The decomposition flags are packed into a constraint mask and the
 * part of speech is resolved through the POS utility before the gloss is added.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.ReleaseCompatibility;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.FeatureSetGloss;

public class FeatureSetGlossProxy implements GlossProxy {
  public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                       final ElementDataProvider glossData)
      throws DLTException, BuildStopException {

    final ElementData posName = glossData.get("POSName");
    final ElementData decompAlone = glossData.get("DECOMP_FLAG_ALONE");
    final ElementData decompBegin = glossData.get("DECOMP_FLAG_BEGINNING");
    final ElementData decompMiddle = glossData.get("DECOMP_FLAG_MIDDLE");
    final ElementData decompEnd = glossData.get("DECOMP_FLAG_END");
    final ElementData determiner = glossData.get("DETERMINER");
    final ElementData stopword = glossData.get("STOPWORD");
    final ElementData correct = glossData.get("CORRECTLYSPELT");
    final ElementData suggestion = glossData.get("SUGGESTION");
    final ElementData compositional = glossData.get("COMPOSITIONAL");
    if ((posName == null) || (determiner == null) || (stopword == null) ||
        (correct == null) || (suggestion == null) || (decompAlone == null) ||
        (decompBegin == null) || (decompEnd == null) ||
        (decompMiddle == null) || (compositional == null)) {
      Log.logError("error.misselements", "FeatureSetGloss",
          support.getCurrentLineNumber());
      throw new BuildStopException();
    }

    final boolean comp = compositional.getBoolValue(false);
    if (comp &&
        (support.getReleaseCompatibility().getCompatibility() < ReleaseCompatibility.V61.getCompatibility())) {
      Log.logError("error.relcompat.compositional");
      throw new BuildStopException();
    }

    // The flags map to bits as alone 1, beginning 2, middle 4 and end 8; for example, beginning
    // and end set give 2 | 8 = 10.
    int constraint = 0;
    if (decompAlone.getBoolValue(false)) constraint |= 1;
    if (decompBegin.getBoolValue(false)) constraint |= 2;
    if (decompMiddle.getBoolValue(false)) constraint |= 4;
    if (decompEnd.getBoolValue(false)) constraint |= 8;

    Integer pos = PosUtil.getPosValue(posName.getValue(), support);
    // A true determiner flag replaces whatever POS value was looked up with 10.
    if (determiner.getBoolValue(false)) pos = 10;

    final DictionarySupport dict = support.getDictionarySupport();

    dict.registerGloss(GlossTypes.TYPE_FEATURESET, FeatureSetGloss.class);

    // The third argument is always false. correct and suggestion pass true to getBoolValue, while
    // stopword and compositional pass false.
    final Gloss result = dict.getDictionary().addFeatureSetGloss(pos, constraint,
        false, stopword.getBoolValue(false),
        correct.getBoolValue(true),
        suggestion.getBoolValue(true), comp);
    stackEntry.add(result);
  }
}
