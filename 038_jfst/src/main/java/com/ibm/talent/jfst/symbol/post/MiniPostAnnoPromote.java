/*
 * Creates a new annotation of the target type that spans the same begin and end as the given
 * annotation, and leaves the source annotation unchanged. When lowerCopy is set, it also copies
 * the values of features whose base name and range match between the source type and the target
 * type.
 */
package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;

import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * An operator that handles the cases where an existing annotation upon being retrieved is
 * promoted to become a different type
 */
public class MiniPostAnnoPromote extends MiniPost4FeatureStructure {
   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   public MiniPostAnnoPromote(Type uimaType) {
      this.uimaType = uimaType;
      postType = pANNO_PROMOTE;
   }

   public boolean equals(MiniPostAnnoPromote that) {
      return super.equals(that);
   }

   @Override
   public FeatureStructure post(CAS cas, FeatureStructure fs,
                                ExtendedInfoExtractor extInfoExtractor) {
      // fs must be an AnnotationFS; any other structure fails this cast.
      AnnotationFS newFS = cas.createAnnotation(uimaType,
                                                ((AnnotationFS)fs).getBegin(),
                                                ((AnnotationFS)fs).getEnd());
      if(lowerCopy) {   // figure out which features to copy
         List<Feature> features = fs.getType().getFeatures();
         for(int f = 0; f < features.size(); f++) {
            Feature feature = features.get(f);
            // Matching uses the short name. For example, a source feature named score with Integer
            // range is copied only if the target type has a feature score whose range is also
            // Integer.
            Feature bFeature = uimaType.getFeatureByBaseName(feature.getShortName());
            if(bFeature != null && bFeature.getRange().equals(feature.getRange())) {
               String featureName = bFeature.getRange().getName();
               // String, Integer and Float ranges use their typed accessors; every other range
               // goes through setFeatureValue.
               if("uima.cas.String".equals(featureName)) {
                  newFS.setStringValue(bFeature, fs.getStringValue(feature));
               } else if("uima.cas.Integer".equals(featureName)) {
                  newFS.setIntValue(bFeature, fs.getIntValue(feature));
               } else if("uima.cas.Float".equals(featureName)) {
                  newFS.setFloatValue(bFeature, fs.getFloatValue(feature));
               } else {
                  newFS.setFeatureValue(bFeature, fs.getFeatureValue(feature));
               }
            }
         }
      }
      return newFS;
   }
}
