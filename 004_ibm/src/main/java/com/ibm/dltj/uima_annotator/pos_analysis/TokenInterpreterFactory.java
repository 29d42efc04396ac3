/*
 * Maps a language code to a token interpreter. ja and zh get the CJ interpreter. The other nine
 * supported codes get the default interpreter with a compound-tag factory: Arabic tags for ar,
 * Penn tags for en, and the simplified tag set for the rest. Any other code returns null.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.tagger.feature.ArabicTag;
import com.ibm.dltj.tagger.feature.CompoundTagFactory;
import com.ibm.dltj.tagger.feature.PennTag;
import com.ibm.dltj.tagger.feature.SimplifiedTag;
import com.ibm.dltj.tagger.interpreter.TokenInterpreterType;

class TokenInterpreterFactory {

   static String getCopyright() {
      return "\n\n" + "(C) Copyright Acme Software 2003, 2010." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$
   }

   /**
    * The result is an unchecked cast, so the caller's T must be the tag type the chosen
    * interpreter returns: String for ja and zh, Tag otherwise. The eleven codes here are the same
    * eleven that RuleBasedProcessingUnit.createTagger names, so a code added in one place must be
    * added in the other.
    */
   @SuppressWarnings("unchecked")
   public static <T> TokenInterpreter<T> createInterpreter(String language) {

       if ("ar".equals(language)) { //$NON-NLS-1$
           return (TokenInterpreter<T>) new TokenInterpreterDefault(TokenInterpreterType.AR, CompoundTagFactory.newInstance(ArabicTag.class));
       }

       if ("da".equals(language)) { //$NON-NLS-1$
           return (TokenInterpreter<T>) new TokenInterpreterDefault(TokenInterpreterType.DA, CompoundTagFactory.newInstance(SimplifiedTag.class));
       }

       if ("de".equals(language)) { //$NON-NLS-1$
           return (TokenInterpreter<T>) new TokenInterpreterDefault(TokenInterpreterType.DE, CompoundTagFactory.newInstance(SimplifiedTag.class));
       }

       if ("en".equals(language)) { //$NON-NLS-1$
           return (TokenInterpreter<T>) new TokenInterpreterDefault(TokenInterpreterType.EN, CompoundTagFactory.newInstance(PennTag.class));
       }

       if ("es".equals(language)) { //$NON-NLS-1$
           return (TokenInterpreter<T>) new TokenInterpreterDefault(TokenInterpreterType.ES, CompoundTagFactory.newInstance(SimplifiedTag.class));
       }

       if ("fr".equals(language)) { //$NON-NLS-1$
           return (TokenInterpreter<T>) new TokenInterpreterDefault(TokenInterpreterType.FR, CompoundTagFactory.newInstance(SimplifiedTag.class));
       }

       if ("it".equals(language)) { //$NON-NLS-1$
           return (TokenInterpreter<T>) new TokenInterpreterDefault(TokenInterpreterType.IT, CompoundTagFactory.newInstance(SimplifiedTag.class));
       }

       if ("ja".equals(language)) { //$NON-NLS-1$
           return (TokenInterpreter<T>) new TokenInterpreterCJ(TokenInterpreterType.JA);
       }

       if ("nl".equals(language)) { //$NON-NLS-1$
           return (TokenInterpreter<T>) new TokenInterpreterDefault(TokenInterpreterType.NL, CompoundTagFactory.newInstance(SimplifiedTag.class));
       }

       if ("pt".equals(language)) { //$NON-NLS-1$
           return (TokenInterpreter<T>) new TokenInterpreterDefault(TokenInterpreterType.PT, CompoundTagFactory.newInstance(SimplifiedTag.class));
       }

       if ("zh".equals(language)) { //$NON-NLS-1$
           return (TokenInterpreter<T>) new TokenInterpreterCJ(TokenInterpreterType.ZH);
       }

       // A null here leaves RuleBasedProcessingUnit with no interpreter, which its process()
       // asserts against.
       return null;
   }
}
