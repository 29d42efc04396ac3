package com.ibm.dltj.uima_annotator.lex_analysis.generic;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.uima_annotator.AnalyzerContext;
import com.ibm.dltj.uima_annotator.lex_analysis.ConfigurationMgr;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.util.Level;

/**
 * Implementation of {@link AnnotateContext} for use in the {@link LexDictAnnotator}.
 */
@Copyright("\n\n(C) Copyright Example Company 2006, 2012.\n\n")
@SuppressWarnings("nls")
public class AnnotateContextImpl implements AnnotateExContext {

    private static final String                CLASS_NAME    = AnnotateContextImpl.class.getName();

    private final AnalyzerContext              _context;
    private final ConfigurationMgr             _configMgr;
    private final FSStack                      _fsStack      = new FSStack();

    private final TypeManager                  _typeManager;
    private final LowLevelCAS                  _lowCas;
    private final LowLevelIndexRepository      _indexRepository;
    /**
     * Address of one zero-length StringArray, created once per context. setStringArray shares it
     * for every empty value instead of allocating a new array each time.
     */
    private final int                          ll_addr_StringArray_0L;
    private final String                       _documentText;
    private int                                _begin;
    private int                                _end;
    private int                                _sofa;

    /**
     * The UIMA FS address of the topmost FeatureStructure, as accessed by
     * {@linkplain #getTopFSAddr()}.
     */
    public int                                 _topFSAddr;

    /**
     * The object cache gives users the opportunity to save data away across invocations of a
     * Annotator, using the {@link AnnotateContext}.
     */
    private final ArrayList<Object>            _objectCache  = new ArrayList<Object>(4);

    private String                             _lemmaString;

    /**
     * The Constructor.
     *
     * @param cas
     *            The CAS we are working with
     * @param context
     *            The context for the annotator.
     */
    public AnnotateContextImpl(CAS cas,
                               AnalyzerContext context) {
        _context = context;
        _configMgr = (ConfigurationMgr) _context.getConfigurationManager();
        _documentText = cas.getDocumentText();

        _lowCas = cas.getLowLevelCAS();
        _indexRepository = _lowCas.ll_getIndexRepository();
        _typeManager = new TypeManager(_lowCas.ll_getTypeSystem());
        ll_addr_StringArray_0L = _lowCas.ll_createArray(_lowCas.ll_getTypeSystem()
                .ll_getCodeForTypeName("uima.cas.StringArray"),
            0);
    }

    /**
     * Set the boundaries for the token to annotate.
     *
     * @param begin
     *            begin
     * @param end
     *            end
     * @param sofa
     *            sofa
     * @param lemmaString
     *            lemma value for the surface form term
     */
    @Override
    public void setTokenBoundaries(final int begin, final int end, final int sofa, final String lemmaString) {
        _begin = begin;
        _end = end;
        _sofa = sofa;
        _lemmaString = lemmaString;
        // Each new token starts with no top FS, so getTopFSAddr does not report an address left
        // over from the previous token.
        _topFSAddr = 0;
    }

    /**
     * Reset the known token boundaries.
     */
    @Override
    public void resetTokenBoundaries() {
        // With begin at MAX_VALUE and end at MIN_VALUE no span is valid, so getCurrentSurfaceForm
        // throws from substring until new boundaries are set. The object cache is cleared only
        // here, not in setTokenBoundaries.
        setTokenBoundaries(Integer.MAX_VALUE, Integer.MIN_VALUE, 0, null);
        _objectCache.clear();
    }

    // ======================================================
    // Methods for creating and modifying FS structures
    // ======================================================

    /**
     * Create a new FeatureStructure of a specified type.
     *
     * @param typeName
     *            The name of the UIMA type to create.
     * @throws AnnotateException
     *             When I'm unable to find or create the requested type.
     * @return The index of the FS
     */
    public int createFS(String typeName) throws AnnotateException {
        // An unknown type name throws here, before any FS is created or pushed.
        int typeCode = _typeManager.getTypeCode(typeName);
        int fs = _lowCas.ll_createFS(typeCode, _configMgr.mCheckGenericTypes);

        if (_context.isTraceEnabled())
            _context.logMsg(
                Level.FINEST, CLASS_NAME, "createFS",
                Messages.MessageKeys.AnnotateContext__createfs__FINEST.name(),
                typeName, Integer.valueOf(fs));

        // Only an FS created on an empty stack becomes the top address. Nested FSs leave it
        // unchanged, and it stays set after the stack empties until the boundaries are set again.
        if (_fsStack.isEmpty())
            _topFSAddr = fs;
        _fsStack.push(new FSEntry(typeName, fs));
        return fs;
    }

    /**
     * Return the top-most feature structure under construction.
     *
     * @throws AnnotateException
     *             When the FS stack is empty.
     * @return The index of the current FS
     */
    public int getCurrentFS() throws AnnotateException {
        return _fsStack.top().getFS();
    }

    /**
     * Add an annotation to the CAS, checking against the annotations top-most FS. At this point, all
     * array (FSArrayList) features are associated with the fs.
     *
     * @param fs
     *            The FS index to place in the CAS.
     * @throws AnnotateException
     *             When the FS stack is empty.
     */
    public void addFS(int fs) throws AnnotateException {
        if (_context.isTraceEnabled())
            _context.logMsg(
                Level.FINEST, CLASS_NAME, "addFS",
                Messages.MessageKeys.AnnotateContext__addfs__FINEST.name(), Integer.valueOf(fs));
        // The public add always stamps begin, end and sofa from the current token boundaries.
        addFS(fs, true);
    }

    /**
     * Support for {@link #addFS} and {@link #addChildFS}. Mark an annotation for adding to the CAS,
     * checking against the annotations top-most FS. At this point, all array (FSArrayList) features are
     * marked as ready for adding to the CAS via the FSEntry above of this FS.
     *
     * @param fs
     *            The FS index to place in the CAS.
     * @param setBoundaries
     *            If <code>true</code>, the begin, end and sofa values are retrieved from the current
     *            boundaries.
     * @throws AnnotateException
     *             When the FS stack is empty.
     */
    private void addFS(int fs,
                       boolean setBoundaries) throws AnnotateException {
        FSEntry fsEntry = _fsStack.top();

        // Only the most recently created, still open FS may be added, so nested FSs must be closed
        // innermost first.
        if (fsEntry.getFS() != fs) {
            throw new AnnotateException(
                Messages.getMessage(Messages.MessageKeys.AnnotateContext__nofsmatch__SEVERE.name()));
        }
        // Pending child arrays are written before the FS is indexed, so the indexed FS already
        // carries its array features.
        fsEntry.addArrays(_typeManager, _lowCas, _configMgr.mCheckGenericTypes);

        if (setBoundaries) {
            _lowCas.ll_setIntValue(fs, _typeManager.getBeginFeatureCode(), _begin);
            _lowCas.ll_setIntValue(fs, _typeManager.getEndFeatureCode(), _end);
            _lowCas.ll_setIntValue(fs, _typeManager.getSofaFeatureCode(), _sofa);
        }
        // After the pop the parent is top again, which addChildFS relies on to record the child.
        _fsStack.pop();

        _indexRepository.ll_addFS(fs, _configMgr.mCheckGenericTypes);
    }

    /**
     * Add an annotation to the CAS, checking against the annotation's child FS. At this point, the
     * boundaries (begin, end and sofa) are set and all array (FSArrayList) features are associated with
     * the fs.
     *
     * @param fs
     *            The FS index to place in the CAS.
     * @param featureName
     *            The name of the child's feature name to associate with this parent feature.
     * @throws AnnotateException
     *             When the FS stack is empty.
     */
    public void addChildFS(int fs,
                           String featureName) throws AnnotateException {
        if (_context.isTraceEnabled())
            _context.logMsg(
                Level.FINEST, CLASS_NAME, "addChildFS",
                Messages.MessageKeys.AnnotateContext__addchildfs__FINEST.name(),
                Integer.valueOf(fs));

        // A child keeps its own boundaries. It is indexed in the CAS before top() is called below,
        // so a child with no open parent is already indexed when that call throws.
        addFS(fs, false);

        // The child is only recorded here. Its FSArray is built when the parent itself is added.
        _fsStack.top().addPendingArrayValue(featureName, fs);
    }

    /**
     * Add a lemma reference to a surface form annotation
     */
    @Override
    public void addLemmaFS(int tokenFSAddr,
                           int lemmaFSAddr) {
        try {
            int tokenTypeCode = _lowCas.ll_getFSRefType(tokenFSAddr);
            // The feature is looked up on the token's actual type. If that type has no lemma
            // feature, the exception is logged and the token is left unchanged.
            int lemmaFeature = _typeManager.getFeatureCode(tokenTypeCode, "lemma");
            _lowCas.ll_setRefValue(tokenFSAddr, lemmaFeature, lemmaFSAddr,
                _configMgr.mCheckGenericTypes);
        } catch (AnnotateException e) {
            _context.logMsg(
                Level.FINEST, CLASS_NAME, "addLemmaFS",
                Messages.MessageKeys.AnnotateContext__nolemma__SEVERE.name());
        }
    }

    /**
     * Invokes any embedded {@link Annotate} sub classes in the supplied {@link Gloss} array.
     *
     * @param fs
     *            The current FS
     * @param glosses
     *            The glosses.
     * @throws AnnotateException
     *             If access to the CAS fails.
     */
    public void addChildGlosses(int fs,
                                Gloss[] glosses) throws AnnotateException {
        FSEntry fsEntry = _fsStack.top();

        // Glosses are run only while fs is the current open FS.
        if (fsEntry.getFS() != fs) {
            throw new AnnotateException(
                Messages.getMessage(Messages.MessageKeys.AnnotateContext__nofsmatch__SEVERE.name()));
        }
        // Glosses that are not Annotate are skipped. Each Annotate receives this context, so it
        // can create and add FSs nested under fs.
        for (Gloss gloss : glosses) {
            if (gloss instanceof Annotate) {
                ((Annotate) gloss).annotate(this);
            }
        }
    }

    /**
     * Set the value of a String feature.
     *
     * @param fs
     *            The FS index to add annotation data to.
     * @param featureName
     *            The name of the feature.
     * @param value
     *            The new <code>String</code> value.
     * @throws AnnotateException
     *             If the attempt to add the annotation value fails.
     */
    public void setString(int fs,
                          String featureName,
                          String value) throws AnnotateException {
        FSEntry fsEntry = _fsStack.top();
        // The feature name is resolved against the type of the top stack entry, not against fs.
        // Callers pass the current FS.
        int featureCode = _typeManager.getFeatureCode(fsEntry, featureName);
        _lowCas.ll_setStringValue(fs, featureCode, value, _configMgr.mCheckGenericTypes);
    }

    /**
     * Set the value of a String feature.
     *
     * @param fs
     *            The FS index to add annotation data to.
     * @param featureName
     *            The name of the feature.
     * @param value
     *            The new <code>Double</code> value.
     * @throws AnnotateException
     *             If the attempt to add the annotation value fails.
     */
    public void setString(int fs,
                          String featureName,
                          Double value) throws AnnotateException {
        FSEntry fsEntry = _fsStack.top();
        int featureCode = _typeManager.getFeatureCode(fsEntry, featureName);
        // The number is stored as its toString text, e.g. 1.5 becomes "1.5". A null value throws
        // NullPointerException.
        _lowCas.ll_setStringValue(fs, featureCode, value.toString(), _configMgr.mCheckGenericTypes);
    }

    /**
     * Set the value of a String feature.
     *
     * @param fs
     *            The FS index to add annotation data to.
     * @param featureName
     *            The name of the feature.
     * @param value
     *            The new <code>Float</code> value.
     * @throws AnnotateException
     *             If the attempt to add the annotation value fails.
     */
    public void setString(int fs,
                          String featureName,
                          Float value) throws AnnotateException {
        FSEntry fsEntry = _fsStack.top();
        int featureCode = _typeManager.getFeatureCode(fsEntry, featureName);
        _lowCas.ll_setStringValue(fs, featureCode, value.toString(), _configMgr.mCheckGenericTypes);
    }

    /**
     * Set the value of a String feature.
     *
     * @param fs
     *            The FS index to add annotation data to.
     * @param featureName
     *            The name of the feature.
     * @param value
     *            The new <code>Long</code> value.
     * @throws AnnotateException
     *             If the attempt to add the annotation value fails.
     */
    public void setString(int fs,
                          String featureName,
                          Long value) throws AnnotateException {
        FSEntry fsEntry = _fsStack.top();
        int featureCode = _typeManager.getFeatureCode(fsEntry, featureName);
        _lowCas.ll_setStringValue(fs, featureCode, value.toString(), _configMgr.mCheckGenericTypes);
    }

    /**
     * Set the value of a String feature.
     *
     * @param fs
     *            The FS index to add annotation data to.
     * @param featureName
     *            The name of the feature.
     * @param values
     *            The new <code>String</code> array.
     * @throws AnnotateException
     *             If the attempt to add the annotation value fails.
     */
    public void setStringArray(int fs,
                               String featureName,
                               String[] values) throws AnnotateException {
        FSEntry fsEntry = _fsStack.top();
        int featureCode = _typeManager.getFeatureCode(fsEntry, featureName);
        int arrayPointer;

        // Empty input shares the preallocated zero-length array, so one address may be referenced
        // by many features.
        if (values.length == 0) {
            arrayPointer = ll_addr_StringArray_0L;
        } else {
            arrayPointer = _lowCas.ll_createArray(_typeManager.getTypeCode("uima.cas.StringArray"),
                values.length);
            for (int idx = 0; idx < values.length; ++idx) {
                _lowCas.ll_setStringArrayValue(arrayPointer, idx, values[idx],
                    _configMgr.mCheckGenericTypes);
            }
        }
        _lowCas.ll_setRefValue(fs, featureCode, arrayPointer, _configMgr.mCheckGenericTypes);
    }

    /**
     * Set the value of an integer feature.
     *
     * @param fs
     *            The FS index to add annotation data to.
     * @param featureName
     *            The name of the feature.
     * @param value
     *            The new <code>Integer</code> value.
     * @throws AnnotateException
     *             If the attempt to add the annotation value fails.
     */
    public void setInteger(int fs,
                           String featureName,
                           Integer value) throws AnnotateException {
        FSEntry fsEntry = _fsStack.top();
        int featureCode = _typeManager.getFeatureCode(fsEntry, featureName);
        // Unboxing a null value throws NullPointerException.
        _lowCas.ll_setIntValue(fs, featureCode, value.intValue(), _configMgr.mCheckGenericTypes);
    }

    /**
     * Set the value of an integer feature.
     *
     * @param fs
     *            The FS index to add annotation data to.
     * @param featureName
     *            The name of the feature.
     * @param value
     *            The new <code>Boolean</code> value expressed as an Integer.
     * @throws AnnotateException
     *             If the attempt to add the annotation value fails.
     */
    public void setInteger(int fs,
                           String featureName,
                           Boolean value) throws AnnotateException {
        FSEntry fsEntry = _fsStack.top();
        int featureCode = _typeManager.getFeatureCode(fsEntry, featureName);
        // True is stored as 1 and false as 0.
        _lowCas.ll_setIntValue(fs, featureCode, value.booleanValue() ? 1 : 0,
            _configMgr.mCheckGenericTypes);
    }

    /**
     * Set the value of an integer feature.
     *
     * @param fs
     *            The FS index to add annotation data to.
     * @param featureName
     *            The name of the feature.
     * @param value
     *            The new <code>Byte</code> value expressed as an Integer.
     * @throws AnnotateException
     *             If the attempt to add the annotation value fails.
     */
    public void setInteger(int fs,
                           String featureName,
                           Byte value) throws AnnotateException {
        FSEntry fsEntry = _fsStack.top();
        int featureCode = _typeManager.getFeatureCode(fsEntry, featureName);
        _lowCas.ll_setIntValue(fs, featureCode, value.intValue(), _configMgr.mCheckGenericTypes);
    }

    /**
     * Set the value of an integer feature.
     *
     * @param fs
     *            The FS index to add annotation data to.
     * @param featureName
     *            The name of the feature.
     * @param value
     *            The new <code>Short</code> value expressed as an Integer.
     * @throws AnnotateException
     *             If the attempt to add the annotation value fails.
     */
    public void setInteger(int fs,
                           String featureName,
                           Short value) throws AnnotateException {
        FSEntry fsEntry = _fsStack.top();
        int featureCode = _typeManager.getFeatureCode(fsEntry, featureName);
        _lowCas.ll_setIntValue(fs, featureCode, value.intValue(), _configMgr.mCheckGenericTypes);
    }

    // ======================================================
    // Methods for retrieving information about the surface form.
    // ======================================================

    /**
     * Return the surface form of the current token with internal SOFA information removed.
     *
     * @return the current surface form
     */
    public String getCurrentSurfaceForm() {
        // Begin is inclusive and end exclusive: begin 4 and end 9 return 5 characters of the
        // document text.
        return _documentText.substring(_begin, _end);
    }

    /**
     * Return the lemma form of the current token with internal SOFA information removed.
     *
     * @return the current lemma form.
     */
    public String getCurrentLemma() {
        return _lemmaString;
    }

    // ======================================================
    // Miscellaneous methods
    // ======================================================

    @Override
    public int getTopFSAddr() {
        return _topFSAddr;
    }

    /**
     * Keys and values sit in alternating slots. A duplicate key is appended again, and lookups
     * return the first value added for it.
     */
    public void addCachedDatum(Object key,
                               Object value) {
        _objectCache.add(key);
        _objectCache.add(value);
    }

    public Object getCachedDatum(Object key) {
        final int len = _objectCache.size();
        // Keys are at even indexes, so the loop steps by 2. A null key argument throws
        // NullPointerException.
        for (int ii = 0; ii < len; ii += 2) {
            if (key.equals(_objectCache.get(ii))) {
                return _objectCache.get(ii + 1);
            }
        }
        return null;
    }
}
