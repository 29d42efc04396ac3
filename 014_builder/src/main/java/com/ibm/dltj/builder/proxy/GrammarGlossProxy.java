/*
 * Builds a grammar gloss as an array of integer flag words taken from the "EPOS" and "usage"
 * elements. Each space-separated EPOS token becomes one word, with one bit per recognised letter.
 * All usage names together are ORed into at most one extra word through a name-to-flags table. If
 * both elements are missing the build stops.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.GrammarGloss;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GrammarGlossProxy implements GlossProxy {

  // Pairs of hexadecimal flag value and usage name
  private static final String[] FEATURE_PAIR = { "40000000", "PGh",
      "20000000", "PGg", "20000000", "PGf", "10000000", "PGe", "10000000",
      "PGd", "08000000", "PGc", "08000000", "PGb", "04000000", "PGa",
      "02000000", "NUMAFXS", "02000000", "NUMAFXS1", "02000000",
      "NUMAFXS2", "01000000", "NUMAFXP", "800000", "NOUNSFX", "400000",
      "NOUNPFX", "200000", "DET", "100000", "PNLTM", "080000", "PNLTB",
      "040000", "PNLSFX", "020000", "PNLM", "010000", "PNLL", "8000",
      "PNPTV", "4000", "PNPTS", "2000", "PNPTP", "1000", "PNPTE", "0800",
      "PNPTC", "0400", "PNPTB", "0100", "PNLRE1", "0200", "PNLRE2",
      "0300", "PNLRE3", "40", "PNLRB1", "80", "PNLRB2", "C0", "PNLRB3",
      "10", "PNPE1", "20", "PNPE2", "30", "PNPE3", "04", "PNPC1", "08",
      "PNPC2", "0C", "PNPC3", "01", "PNPB1", "02", "PNPB2", "03", "PNPB3",
      "03", "PNPBF" };

  // Usage names that are accepted but contribute no flags
  private static final String[] FEATURE_IGNORE = { "PNPT", "PNPT2", "PNPT3",
      "PNPT4", "NUMAFXM", "PNLO", "PNLO2", "PNLO3", "PNLO4", "VCL", "VIA",
      "VIS", "VTA", "VTS", "MEASURE", "MEASDD", "MEASHH", "MEASMM",
      "MEASYMDS", "MEASYY", "MEASNN", "MEASSS", "NUMVAL", "NUMCAT",
      "PUNCEND", "PUNCALL", "SURTITLE" };

  /**
   * Maps each usage name to its flag value; names from FEATURE_IGNORE map to 0.
   */
  private static final Map<String, Integer> GRAM_MAP = new TreeMap<>();

  static {
    for (int index = 0; index < FEATURE_PAIR.length; index += 2) {
      // Parsed in radix 16, so "C0" becomes 192 and "40000000" becomes 0x40000000; every entry
      // fits in a positive int.
      final Integer value = Integer.valueOf(FEATURE_PAIR[index], 16);
      GRAM_MAP.put(FEATURE_PAIR[index + 1], value);
    }

    final Integer ZERO = new Integer(0);
    // Ignored names are stored after the pairs, so a name found in both lists would end up as 0.
    for (int index = 0; index < FEATURE_IGNORE.length; index++) {
      GRAM_MAP.put(FEATURE_IGNORE[index], ZERO);
    }

  }

  public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                       final ElementDataProvider glossData)
      throws DLTException, BuildStopException {

    final ElementData eposEl = glossData.get("EPOS");

    final ElementData usageEl = glossData.get("usage");

    // Either element on its own is enough; the build stops only when both are missing.
    if ((eposEl == null) && (usageEl == null)) {
      Log.logError("error.misselements", "GrammarGloss",
          support.getCurrentLineNumber());
      throw new BuildStopException();
    }

    final String epos = (eposEl != null) ? eposEl.getValue(null) : null;
    final String usage = (usageEl != null) ? usageEl.getValue(null) : null;

    final int[] elements = getElements(epos, usage);
    if (elements == null) return;

    final DictionarySupport dict = support.getDictionarySupport();

    dict.registerGloss(GlossTypes.TYPE_GRAMMAR, GrammarGloss.class);

    final Gloss result = dict.getDictionary().addGrammarGloss(elements, 0);
    stackEntry.add(result);
  }

  /**
   * Returns one word per EPOS token, followed by at most one usage word. For example, EPOS "ab c"
   * with usage "PNPB1 PNPC1" gives {0xC0000000, 0x20000000, 0x05}.
   */
  private int[] getElements(final String epos, final String usage) {
    final List<Integer> elements = new ArrayList<>();

    if (epos != null) {
      // Splitting on a single space means two adjacent spaces produce an empty token, and an empty
      // token becomes a 0 word.
      final String[] values = epos.trim().split(" ");
      for (int eposIndex = 0; eposIndex < values.length; eposIndex++) {
        elements.add(getExtPosFlags(values[eposIndex].trim()));
      }
    }

    addUsage(elements, usage);

    final int[] result = new int[elements.size()];
    for (int index = 0; index < result.length; index++) {
      result[index] = elements.get(index).intValue();
    }

    return result;
  }

  private void addUsage(final List<Integer> elements, final String usage) {
    // No usage value means no usage word is added.
    if (usage == null) return;

    final String[] values = usage.trim().split(" ");
    int usageFlags = 0;

    for (int index = 0; index < values.length; index++) {
      // Names are matched case-sensitively; an unknown name is logged as a warning and skipped,
      // and the build continues.
      final Integer value = GRAM_MAP.get(values[index]);
      if (value != null) {
        usageFlags |= value.intValue();
      } else {
        Log.logWarning("warn.badusage", values[index]);
      }
    }

    // A usage made only of ignored names adds up to 0 and adds no word.
    if (usageFlags != 0) {
      elements.add(new Integer(usageFlags));
    }
  }

  /**
   * Characters outside a-z and A-F, such as digits or 'G', are ignored, and a repeated letter sets
   * the same bit again. Lowercase letters fill bits 31 to 6 and A to F fill bits 5 to 0, so 'a' is
   * 0x80000000, 'z' is 0x40 and 'F' is 0x01.
   */
  private Integer getExtPosFlags(final String extPos) {
    int result = 0;
    for (int index = 0; index < extPos.length(); index++) {
      final char c = extPos.charAt(index);
      if ((c >= 'a') && (c <= 'z')) {
        // 'a'..'z' set bits from the most significant bit downwards
        result |= (0x80000000 >>> (c - 'a'));
      } else if ((c >= 'A') && (c <= 'F')) {
        // 'A'..'F' take the bits following those of the lowercase letters
        result |= (0x80000000 >>> ((c - 'A') + 26));
      }
    }

    return new Integer(result);
  }

}
