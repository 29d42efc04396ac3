/*
 * A UIMA annotator that marks every occurrence of a dictionary surface form in the document text
 * with an annotation of a configured type. initialize reads the filePath, annotationType, fileType
 * and encoding parameters and parses the dictionary file once; a blank filePath leaves the
 * annotator disabled, so process does nothing. process first collects candidate annotations for
 * all lemmas and surface forms, then indexes each one unless an annotation of the same type
 * already has exactly the same span. When the type system allows it, each annotation also points
 * to a lemma feature structure whose key is the dictionary lemma.
 */
package com.ibm.langware.custom.dictionary;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ibm.langware.custom.dictionary.parser.DictionaryResourceType;
import com.ibm.langware.custom.dictionary.parser.ParserFactory;
import com.ibm.langware.custom.dictionary.parser.exception.ParserException;
import com.ibm.langware.custom.dictionary.parser.exception.ParserNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public class DictionaryAnnotator extends JCasAnnotator_ImplBase {

    //annotator type parameters
    private String annotationType;
    private String filePath;
    private DictionaryResourceType fileType;

    /**
     * Loaded once in initialize and only read by process afterwards.
     */
    private Dictionary dictionary;

    /**
     * Overwritten in initialize by the required encoding parameter and passed to the parser.
     */
    private String encoding = "UTF-8";

    /**
     * Gate for process; it becomes true only after the dictionary has been loaded successfully.
     */
    private boolean isInitialized = false;

    CacheLoader<String, Dictionary> loader;

    Logger logger;

    /**
     * Lemmas are attached only if the annotation type has this feature and the type system defines
     * the lemma type with the key feature.
     */
    private static final String LEMMA_FEATURE_NAME = "lemma";
    private static final String LEMMA_KEY_FEATURE_NAME = "key";
    private static final String LEMMA_TYPE = "uima.tt.Lemma";
    
    /*
     * (non-Javadoc)
     * @see org.apache.uima.analysis_component.AnalysisComponent_ImplBase#initialize(org.apache.uima.UimaContext)
     */
    @Override
    public void initialize(UimaContext aContext) throws ResourceInitializationException {
        super.initialize(aContext);
        this.logger = aContext.getLogger();
        //log: file path
        filePath = (String) getContext().getConfigParameterValue("filePath");
        // A missing or whitespace-only path is not an error: initialization stops here and process
        // later skips every document.
        if (filePath == null || filePath.trim().equals("")) {
            log(Level.INFO, "filePath parameter value is not set, skip further initialization");
            isInitialized = false;
            return;
        }
        log(Level.INFO, "DictionaryAnnotator initialization started");
        log(Level.INFO, "filePath parameter value:"+filePath);
        //log: annotation type
        annotationType = (String) getContext().getConfigParameterValue("annotationType");

        if (annotationType == null) {
            throw new ResourceInitializationException("annotator_one_param_required", new Object[]{
                    "annotationType parameter is absent"
            });
        }
        log(Level.INFO, "annotationType parameter value:"+annotationType);

        //log: file type
        String fileTypeStr = (String) getContext().getConfigParameterValue("fileType");
        // fromValue matches exactly and case-sensitively, so an absent value or a value such as
        // "csv" yields null and the exception below.
        fileType = DictionaryResourceType.fromValue(fileTypeStr);
        
        if (fileType == null) {
            throw new ResourceInitializationException("annotator_one_param_required", new Object[]{
                    "fileType parameter is absent"
            });
        }
        log(Level.INFO, "fileType parameter value:"+fileType);
        //log: dictionary encoding - the parameter is required
        encoding = (String) getContext().getConfigParameterValue("encoding");
        if (encoding == null) {
            throw new ResourceInitializationException("annotator_one_param_required", new Object[]{
                    "dictionary file encoding parameter is absent"
            });
        }
        log(Level.INFO, "dictionary file encoding parameter value:"+encoding);
        /*
         * The dictionary is loaded through a cache keyed by the dictionary file path;
         * the file is parsed with the parser matching the configured file type and encoding.
         */
        CacheLoader<String, Dictionary> loader = new CacheLoader<String, Dictionary>() {
            // Opens the file at the key path and parses it with a fresh parser for the configured
            // type and encoding; the stream is closed in finally, and a failing close is only
            // logged.
            @Override
            public Dictionary load(String key) throws FileNotFoundException, ParserException, InstantiationException, IllegalAccessException, ClassNotFoundException, ParserNotFoundException {
                log(Level.INFO, "new dictionary is to be added to cache, file path:" + key);
                InputStream is = new FileInputStream(new File(key));
                try {
                    return ParserFactory.getParser(fileType, encoding).parse(is);
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        log(Level.WARNING, "could not close dictionary file: " + key);
                    }
                }
            }
        };

        // The cache is local to this call, so it holds the single entry requested below and each
        // initialize parses the file again.
        LoadingCache<String, Dictionary> cache = CacheBuilder.newBuilder().build(loader);

        try {
            // Any exception thrown by load reaches here wrapped in ExecutionException and is
            // rethrown with it as the cause.
            dictionary = cache.get(filePath);
        } catch (ExecutionException ex) {
            throw new ResourceInitializationException("annotator_parameter_not_valid", new Object[]{
                    "Problem with dictionary file retrieveing or parsing"
            }, ex);
        }

        isInitialized = true;
        log(Level.INFO, "Dictionary annotator initialized");


    }

    @Override
    public void process(JCas jCas) throws AnalysisEngineProcessException {
        if (!isInitialized) {
            log(Level.INFO, "DictionaryAnnotator processing skipped, dictionary file path is not set");
            return;
        }
        log(Level.INFO, "DictionaryAnnotator process start, date:" + new Date());
        createAnnotations(jCas);
        log(Level.INFO, "DictionaryAnnotator process end, date:" + new Date());
    }


    /**
     * Indexes the generated candidates, skipping duplicates, and logs how many were added.
     */
    private void createAnnotations(JCas jCas) {
        Annotation newAnnotation;
        FSIterator<Annotation> tokenIt;
        Annotation exAnnotation;
        boolean remove;
        Integer counter = 0;
        Type type = getTypeS(jCas, annotationType);
        // All candidates are built before any is indexed, so the duplicate check below sees only
        // existing annotations plus those accepted earlier in this loop.
        List<Annotation> newAnnotations = generateNewAnnotations(jCas, type);

        for (Annotation a : newAnnotations) {
            remove=false;
            newAnnotation=a;

            // skip annotations whose span is already covered by an annotation of the same type
            tokenIt = jCas.getAnnotationIndex(type).iterator();
            while (tokenIt.hasNext()) {
                exAnnotation = tokenIt.next();
                // Only an identical begin and end counts as a duplicate; overlapping or nested
                // matches such as "New York" and "York" are both kept.
                if (exAnnotation.getBegin() == newAnnotation.getBegin() && exAnnotation.getEnd() == newAnnotation.getEnd()) {
                    remove=true;
                    break;
                }
            }
            if (remove) continue;

            newAnnotation.addToIndexes();
            counter++;
        }
        log(Level.INFO, "Number of created dictionary annotations: "+counter);
    }

    /**
     * Returns one unindexed annotation per match of every surface form of every lemma, each with a
     * lemma attached when the type system supports it.
     */
    private List<Annotation> generateNewAnnotations(JCas jCas, Type newAType) {
        String sofaText = jCas.getDocumentText();
        List<Annotation> result = new ArrayList<Annotation>();
        Map<String, Set<String>> data = dictionary.getData();

        Type lemmaType = jCas.getCas().getTypeSystem().getType(LEMMA_TYPE);
        Feature lemmaFeature = newAType.getFeatureByBaseName(LEMMA_FEATURE_NAME);
        Feature keyFeature=null;
        boolean addLemma=false;
        // addLemma stays false unless the annotation type has the lemma feature and the lemma type
        // exists with a key feature; otherwise annotations carry spans only.
        if (lemmaFeature!=null && lemmaType!=null){
            keyFeature = lemmaType.getFeatureByBaseName(LEMMA_KEY_FEATURE_NAME);
            if (keyFeature!=null)
                addLemma=true;
        }
        
        
        for (String lemma : data.keySet()) {
            Set<String> surfaceForms = data.get(lemma);
            for (String surfaceForm : surfaceForms) {
                // Matching is an exact, case-sensitive substring search with no word-boundary
                // check, so "cat" is also found inside "concatenate".
                for (int i = 0;i<sofaText.length();){
                    i = sofaText.indexOf(surfaceForm,i);
                    // indexOf returns -1 once no further occurrence exists at or after i.
                    if (i<0) break;
                    Annotation newA = createA(jCas, newAType, i, i+surfaceForm.length());
                    if (addLemma) {
                        // A new lemma feature structure is created for each occurrence.
                        FeatureStructure lemmaFS = jCas.getCas().createFS(lemmaType);
                        lemmaFS.setStringValue(keyFeature, lemma);
                        newA.setFeatureValue(lemmaFeature, lemmaFS);
                    }
                    result.add(newA);
                    // Skipping past the match keeps occurrences from overlapping: the form "aa" in
                    // "aaaa" matches at 0 and 2, and in "aaa" only at 0.
                    i+=surfaceForm.length();
                }
            }
        }

        return result;
    }

    private Type getTypeS(JCas jCas, String type) {

        return jCas.getCas().getTypeSystem().getType(type);
    }

    private Annotation createA(JCas jCas, Type type, int begin, int end) {
        return (Annotation) jCas.getCas().createAnnotation(type, begin, end);
    }
    
    
    /**
     * Uses the UIMA logger set at the start of initialize.
     */
    private void log(Level level, String message){
        this.logger.log(level, message);
    }
}
