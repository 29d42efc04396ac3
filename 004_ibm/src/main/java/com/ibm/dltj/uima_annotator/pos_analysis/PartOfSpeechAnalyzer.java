package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.dltj.uima_annotator.util.ConfigurationParameterUtil;
import com.ibm.dltj.util.FileUtils;
import com.ibm.dltj.util.PooledItemAllocator;
import com.ibm.dltj.util.PooledList;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.Language;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Computes the part-of-speech (POS) tag for the sequences of tokens received
 * via the {@link #addToken(TokenInfo)} method.
 * 
 * @see com.ibm.dltj.tagger.feature.POSTag
 * 
 */
@Copyright("\n\n(C) Copyright Example Corp. 2006, 2012.\n\n")
public class PartOfSpeechAnalyzer{


   /**
    * Tokens are buffered in batches; _beginIndex and _endIndex give the absolute document span of
    * the committed tokens.
    */
   private CAS _cas;

   private Method<?> _method;

   /**
    * Methods are cached by normalized language. A key mapped to null marks a language with no
    * method, which containsKey tells apart from an uncached one. Soft references let memory
    * pressure drop a method, and it is rebuilt on the next request.
    */
   private final Map<String, Reference<Method<?>>> _methods = new HashMap<String, Reference<Method<?>>>();

   /**
    * Callers fill the current pool item obtained through getTokenAllocator; addToken either
    * commits it or leaves it uncommitted.
    */
   private final PooledList<TokenInfo> _tokens = new PooledList<TokenInfo>(new TokenInfo());

   private int _beginIndex;

   private int _endIndex;

   /**
    * Initialize this engine from the specified
    * <code>UimaContext</code>.
    *
    * @param cas the current CAS, from which we will pull the document
    *     language.
    * @param context the UimaContext to pull configuration paramaters out of.
    *
    * @exception AnalysisEngineProcessException one or more resources could not be found or parsed.
    */
   public Method<?> open(CAS cas, UimaContext context) throws AnalysisEngineProcessException {
      // Batch state is reset first; a null method is allowed, and then addToken refuses every
      // token and process does nothing.
      _cas = cas;
      _tokens.clear();
      _beginIndex = 0;
      _endIndex = 0;

      // find the appropriate method for the CAS language
      try {
         _method = getMethod(context, cas.getDocumentLanguage());
      } catch(IOException e) {
         throw new AnalysisEngineProcessException(e);
      } catch(DLTException e) {
         throw new AnalysisEngineProcessException(e);
      } catch(ResourceConfigurationException e) {
         throw new AnalysisEngineProcessException(e);
      }

      return _method;
   }

   public void close() {
      _cas = null;
      _tokens.dispose();
      _method = null;
   }

   /**
    * <p>
    * Obtains a {@link Method} that can handle the Documents language
    * {@link CAS#getDocumentLanguage() CAS.getDocumentLanguage()} specified in
    * the <code>CAS</code>.
    * 
    * @param context the UimaContext to pull configuration parameters out of
    * @param documentLanguage the document language
    * @return the method, or <code>null</code> if none is configured for the language
    * @throws IOException
    * @throws DLTException
    * @throws ResourceConfigurationException
    */
   protected Method<?> getMethod(final UimaContext context, final String documentLanguage)
      throws IOException, DLTException, ResourceConfigurationException {

		// The cache key and createMethod both use the normalized language.
		final String languageString = Language.normalize(documentLanguage);
      if(_methods.containsKey(languageString)) {
		  final Reference<Method<?>> ref = _methods.get(languageString);
		  
		  // null => no part-of-speech annotator for this language
		  if(ref == null) {
		     return null;
		  }
		  
		  final Method<?> method = ref.get();
		  // if null, then the reference was cleared, otherwise use it
		  if(method != null) {
			 return method;
		  }
	      
      }
      
      // construct a new method for the current document language
      final Method<?> method = createMethod(context, languageString);
      // fill in the map
      if(method == null) {
    	  // set the method to null
    	  _methods.put(languageString, null);
    	  // Caching null stops the configuration from being read again for a language without a
    	  // method.
    	  return null;
      }
      _methods.put(languageString, new SoftReference<Method<?>>(method));
      return method;
 
   }

   protected Method<?> createMethod(final UimaContext context, final String documentLanguage)
   throws IOException, DLTException, ResourceConfigurationException {
      final Logger logger = context.getLogger();

      final ConfigurationParameterUtil util = new ConfigurationParameterUtil(context);
      // A missing or empty dictionary name means the language is not tagged, which is not an
      // error; a configured name with no resource is an error.
      final String dictionaryName = util.getString(documentLanguage, "PartOfSpeechDict");
      if(dictionaryName == null || dictionaryName.length() == 0) {
         return null;
      }

      final Language language = new Language(documentLanguage);

      final URI dictionaryURI = util.getResourceURI("Resources", language, "PartOfSpeechDict");
      if(dictionaryURI == null) {
         final String dictionaryVarable = util.getString(language, "PartOfSpeechDict", null);
         throw new IOException(Messages.getFormattedMessage("PartOfSpeechAnalyzer.Error_dictionary_not_found", documentLanguage, dictionaryVarable));
      }

      final URL url = dictionaryURI.toURL();

      // Dictionaries can be in directories, as well as in jar/zip files.
      final File f = new File(dictionaryURI);
      if (f.exists()) {
         // Determine type of dictionary file from their content
         String algorithm = null;
         // Zip or jar dictionaries name their algorithm in the manifest; any other existing file
         // or directory is treated as a CRF dictionary.
         if(FileUtils.isZip(url)) {
            try {
               JarFile jarFile = new JarFile(f);
               try {
                  Manifest manifest = jarFile.getManifest();
                  if(manifest != null) {
                     algorithm = manifest.getMainAttributes().getValue("LanguageWare-POSTaggerDictionary-Algorithm");
                  }
               } finally {
                  jarFile.close();
               }
            } catch (IOException e) {
               // ignore, we'll report the error below
            }
         } else {
            algorithm = "CRF";
         }

         // Now construct the Method with the matching algorithm.
         if("UNSUPERVISED_RULE_BASED".equals(algorithm)) {
            return new MethodRuleBased(context, documentLanguage, url);
         } else if("MAPPING_BASED".equals(algorithm)) {
            return new MethodMappingBased(context, documentLanguage, url);
         } else if("CRF".equals(algorithm)) {
            return new MethodCRF(context, documentLanguage, url);
         }
      }

      // Reached when the file does not exist or the algorithm is unreadable or unknown; the null
      // result is cached, so the language stays untagged from then on.
      if(logger.isLoggable(Level.SEVERE)) {
         logger.log(Level.SEVERE, Messages.getFormattedMessage("PartOfSpeechAnalyzer.Error_invalid_dictionary", documentLanguage, dictionaryURI));
      }

      return null;
   }

   /**
    * Adds the specified token to a list of tokens that may be subsequently
    * passed to {@link #process(PartOfSpeechAnnotationCreator)}.
    * The provided method returns <code>false</code> if the method has
    * reached capacity (see {@link Method}) for more information.<br>
    * The <code>TokenInfo</code> object must have been obtained from
    * the {@link #getTokenAllocator()}.
    * 
    * @param token the information for a recently annotated token
    * @return whether the engine has available capacity for more tokens.
    */
   public boolean addToken(TokenInfo token) {

      // Tokens of a type that is not tagged, or offered while there is no method, are refused
      // without being committed.
      if(_method != null && token.type.isTagged) {
         // The token must be the pool item currently being filled.
         assert token == _tokens.getCurItem();

         if(hasRemaining(token)) {
            _tokens.commitItem();
            return true;
         }

      }

      return false;
   }

   /**
    * Returns <code>true</code> if the specified token can be added without
    * exceeding the capacity of this engine.
    */
   private boolean hasRemaining(TokenInfo token) {

      // The first token of a batch is always accepted, even if it is longer than the capacity.
      // Later tokens widen the span to the smallest begin and largest end; for example, with
      // capacity 1000 and span 0..990, a token at 995..1005 gives a span of 1005 and is refused,
      // leaving the batch unchanged.
      if(_tokens.isEmpty()) {
         _beginIndex = token.begin;
         _endIndex = token.end;
         return true;
      } else {
         int beginIndex = Math.min(_beginIndex, token.begin);
         int endIndex = Math.max(_endIndex, token.end);

         if(endIndex - beginIndex <= _method.capacity()) {
         _beginIndex = beginIndex;
         _endIndex = endIndex;
         return true;
         }

      }
      return false;
   }

   /**
    * Commands the engine to process all tokens received via the
    * {@link #addToken(TokenInfo)} method. This method also clears the engines
    * pool of tokens so that additional tokens may subsequently be added.
    * 
    * @param annotationCreator a helper that creates the likely CAS annotation.
    */
   public void process(PartOfSpeechAnnotationCreator annotationCreator) throws AnalysisEngineProcessException {

      // Without a CAS or a method, the buffered tokens are left in place.
      if(_cas == null || _method == null) {
         // nothing to do without a CAS and a method
         return;
      }

      try {
         if( ! _tokens.isEmpty()) {
            _method.invoke(_cas, _beginIndex, _endIndex, _tokens, annotationCreator);
         }
      } catch(DLTException cause) {
         throw new AnalysisEngineProcessException(cause);
      } finally {
         // The batch is discarded even when tagging fails, so failed tokens are never retried.
         _tokens.clear();
         _beginIndex = 0;
         _endIndex = 0;
      }

   }

   /**
    * Returns the resource allocator for
    * {@link TokenInfo } instances that
    * may be added via the {@link #addToken(TokenInfo)} method.
    */
   public PooledItemAllocator<TokenInfo> getTokenAllocator() {
      return _tokens;
   }

}
