package com.ibm.dltj.um;

import com.ibm.dltj.gloss.FeatureSetGloss;

/** Exposes the feature tags of {@link FeatureSetGloss.FeatureTags}.
 */
@Deprecated
public class UM implements FeatureSetGloss.FeatureTags {
   /**
    * Only member declared here; all tags come from the implemented interface.
    */
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
   }

}
