/*
 * Holds a CRF model as dictionary words carrying configuration glosses, plus a binary block of
 * feature weights appended after the dictionary file. The two-argument newInstance builds a fresh
 * editable model from a property map. The one-argument newInstance loads a saved model read-only.
 * Both pass the dictionary and weight mapping to the private constructor, which reads every
 * attribute back into fields. save writes the dictionary first and then appends the mapping, the
 * optional classifier and a trailing length, so a later load can locate the block from the file's
 * end.
 */
package com.ibm.dltj.crf;

import com.ibm.dltj.DLT;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.NonNullByDefault;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.crf.feature.handler.FeatureHandler;
import com.ibm.dltj.crf.feature.handler.FeatureHandlerFactory;
import com.ibm.dltj.crf.feature.template.FeatureTemplate;
import com.ibm.dltj.crf.feature.template.FeatureTemplateGraph;
import com.ibm.dltj.crf.feature.template.FeatureTemplateParser;
import com.ibm.dltj.fst.NetGenericDictionary;
import com.ibm.dltj.gloss.CRFLabelSet;
import com.ibm.dltj.gloss.CRFLabelSetGloss;
import com.ibm.dltj.gloss.CRFLearningRate;
import com.ibm.dltj.gloss.CRFLearningRateGloss;
import com.ibm.dltj.gloss.CRFTransitionFeatureGloss;
import com.ibm.dltj.gloss.StringArrayGloss;
import com.ibm.dltj.gloss.StringGloss;
import com.ibm.dltj.ml.feature.FeatureValueMapping;
import com.ibm.dltj.ml.feature.FeatureValueMappingDense;
import com.ibm.dltj.ml.feature.FeatureValueMappingSparse;
import com.ibm.dltj.tagger.feature.Tag;
import com.ibm.dltj.util.ArrayUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * CRF model dictionary. This class manages CRF model data.
 *
 */
public class CRFDictionary {

    /** Can contain following gloss types: 50, 51, 52, 53, 60, 86 */
    @NonNull private static final int[] GLOSS_TYPES = new int[] {
        60, // attribute
        86, // array of attributes
        50, // label set
        51,
        52, // transition features
        53, // learning rate
    };

    /** Reserved words for CRF properties in dictionary. */
    @NonNullByDefault private static interface ReservedWord {
        /**
         * The builder and the constructor must use the same key, since each attribute is found by
         * exact word lookup.
         */
        String LEARNING_ALGORITHM = "LEARNING_ALGORITHM";
        /**
         * Holds exactly one label-set gloss (type 50); the constructor asserts a single entry and
         * casts it.
         */
        String LABEL_SET = "LABEL_SET";
        String LABEL_CLASS = "LABEL_CLASS";
        /**
         * Holds one type-60 gloss per parsed unigram template, in parse order; getAttributeList
         * gathers all of them.
         */
        String STATE_FEATURE_TEMPLATE_LIST = "STATE_FEATURE_TEMPLATE_LIST";
        /**
         * Same scheme as the state list, for bigram templates.
         */
        String TRANSITION_FEATURE_TEMPLATE_LIST = "TRANSITION_FEATURE_TEMPLATE_LIST";
        /**
         * Holds exactly one learning-rate gloss (type 53), which the constructor casts.
         */
        String LEARNING_RATE = "LEARNING_RATE";
        /**
         * Stored as a single string-array gloss (type 86), possibly empty.
         */
        String FEATURE_HANDLER_LIST = "FEATURE_HANDLER_LIST";
        String FEATURE_PATH_LIST = "FEATURE_PATH_LIST";
        /**
         * Read by the constructor for the deprecated pattern getters; the builder never writes it,
         * so getAttribute yields an empty string unless it is set through setAttribute.
         */
        String PATTERN_NUMERIC = "PATTERN_NUMERIC";
        String PATTERN_SYMBOL = "PATTERN_SYMBOL";
    } //class ReservedWord

    /**
     * {@code PropertyName} defines attributes to configure dictionary builder.
     */
    @NonNullByDefault
    public enum PropertyName {
        /**
         * Optional language information to build a dictionary.
         * <pre>
         *    (LANGUAGE-TAG)+
         * <i>LANGUAGE-TAG</i> ::= <i>primary-subtag</i>
         *                      | <i>primary-subtag</i> - <i>subtag</i>
         * <i>primary-subtag</i> ::= <i>two-letter-code</i> | "*"
         * <i>subtag</i> ::= <i>two-letter-code</i> | "*"
         * </pre>
         *
         * @see #DIC_COPYRIGHT
         */
        DIC_LANGUAGE,
        /**
         * Optional copyright text to build a dictionary.
         *
         * @see #DIC_LANGUAGE
         */
        DIC_COPYRIGHT,
        /**
         * Optional dictionary version number to build a dictionary.
         * Version number should be expressed as hexadecimal digits without prefix like below:
         * <pre>"08050000"</pre>
         */
        DIC_VERSION,
        /**
         * Label set for CRF.
         * If the attribute does not exist and {@link #LABEL_CLASSNAME} also
         * does not exist, an empty label set is generated.
         *
         * @see #LABEL_CLASSNAME
         */
        LABEL_SET,
        /**
         * Name of an enum class whose constants are used as labels.
         * This attribute takes higher priority than that of {@link #LABEL_SET}.
         *
         * @see #LABEL_SET
         */
        LABEL_CLASSNAME,
        /**
         * List of feature templates.
         */
        FEATURE_TEMPLATE,
        /**
         * List of string-to-value maps.
         */
        FEATURE_MAPPING,
        /**
         * List of feature handler class names.
         */
        FEATURE_HANDLER,
        /**
         * URL of regular expressions which are utilized by text classification filter.
         */
        FEATURE_REGEX,
        /**
         * Array of feature path specification which is utilized by text classification filter.
         */
        FEATURE_PATH,
    } //public enum PropertyName

    /** The dictionary. */
    @NonNull
    private final Dictionary _dic;

    /** Pairs of a feature and its CRF weight. */
    @NonNull
    private FeatureValueMapping _mapping;

    /** The feature classifier. */
    @Nullable
    private final FeatureValueClassifier _classifier;

    /**
     * State (unigram) templates parsed against _mapping, in stored order.
     */
    @NonNull
    private final FeatureTemplate[] _stateTemplates;

    /**
     * Graph built from _stateTemplates by FeatureTemplateGraph.buildGraph.
     */
    @NonNull
    private final FeatureTemplateGraph[] _stateTemplatesGraph;

    /**
     * Transition (bigram) templates parsed from their own attribute list.
     */
    @NonNull
    private final FeatureTemplate[] _transitionTemplates;

    /** All labels in CRF. */
    @NonNull
    private final CRFLabelSet _labelSet;

    /**
     * Class named by the LABEL_CLASS attribute, or null when that attribute is empty or the class
     * cannot be loaded.
     */
    @Nullable
    private final Class<?> _labelClass;

    /** Learning rate. */
    @NonNull
    private final CRFLearningRate _learningRate;

    /** Class names of feature handlers. */
    @NonNull
    private final String[] _featureHandlerCnames;

    /** Subregion specification to extract a feature from feature table. */
    @NonNull
    private final String[] _featurePaths;

    /**
     * Raw PATTERN_NUMERIC text, empty when unset; it is compiled on each getNumericPattern call.
     */
    @Deprecated
    @NonNull private final String _numericExpr;

    /**
     * Raw PATTERN_SYMBOL text, handled like _numericExpr.
     */
    @Deprecated
    @NonNull private final String _symbolExpr;

    /** If {@code true}, this object is created for edit. If {@code false}, this is not for edit. */
    private boolean _isEditable = false;


    public static final @NonNull String CRF = "CRF";
    /**
     * Stored under LEARNING_ALGORITHM when a new model is built; never read back in this class.
     */
    @NonNull private static final String DEFAULT_LEARNING_ALGORITHM = "L1-SGD";
    /**
     * Appended to the simple class name to form the build-history step name, e.g. CRFDictionary2.
     */
    @NonNull private static final String DICTIONARY_BUILDER_VERSION = "2";

    /**
     * Reads every configuration attribute out of the dictionary into fields, so the dictionary
     * must already hold the words the builder writes; editability is applied to the mapping and
     * the label set last, so all three flags agree.
     */
    private CRFDictionary(@NonNull final Dictionary dic,
                          @NonNull final FeatureValueMapping mapping,
                          @Nullable final FeatureValueClassifier classifier,
                          final boolean isEditable) throws DLTException {

        // Rejected up front because every later step dereferences the dictionary or the mapping.
        if ((dic == null) || (mapping == null)) {
            throw new IllegalArgumentException();
        }

        _dic = dic;
        _mapping = mapping;
        _classifier = classifier;
        _isEditable = isEditable;

        // Relies on the builder having written exactly one label-set gloss.
        final ArrayList<Gloss> labelSetGlosses = _dic.get(ReservedWord.LABEL_SET);
        assert labelSetGlosses.size() == 1;
        _labelSet = (CRFLabelSet) labelSetGlosses.get(0);

        // A missing or unloadable label class is not an error; the field simply stays null.
        Class<?> labelClass = null;
        try {
            final String cname = getAttribute(ReservedWord.LABEL_CLASS);
            if ((cname != null) && !cname.isEmpty()) {
                labelClass = Class.forName(cname);
            }
        }
        catch (ClassNotFoundException e) {
            /* pass */
        }
        _labelClass = labelClass;

        final ArrayList<Gloss> learningRateGlosses = _dic.get(ReservedWord.LEARNING_RATE);
        assert learningRateGlosses.size() == 1;
        _learningRate = (CRFLearningRate) learningRateGlosses.get(0);

        // A single parser, bound to the weight mapping, serves both template lists.
        final FeatureTemplateParser parser = new FeatureTemplateParser(_mapping);

        // getAttributeList never returns null, so parse always receives a list, possibly empty.
        final List<String> stateFeatureNames = getAttributeList(ReservedWord.STATE_FEATURE_TEMPLATE_LIST);
        final List<FeatureTemplate> stateTemplateList = parser.parse(stateFeatureNames);
        _stateTemplates = stateTemplateList.toArray(new FeatureTemplate[stateTemplateList.size()]);
        // Only the state templates get a graph; the transition templates stay a flat array.
        _stateTemplatesGraph = FeatureTemplateGraph.buildGraph(Arrays.asList(_stateTemplates));

        final List<String> transitionFeatureNames = getAttributeList(ReservedWord.TRANSITION_FEATURE_TEMPLATE_LIST);
        final List<FeatureTemplate> transitionTemplateList = parser.parse(transitionFeatureNames);
        _transitionTemplates = transitionTemplateList.toArray(new FeatureTemplate[transitionTemplateList.size()]);

        // Empty lists map to the shared empty array rather than a new zero-length array.
        final List<String> featurePathNames = getAttributeList(ReservedWord.FEATURE_PATH_LIST);
        if (featurePathNames.isEmpty()) {
            _featurePaths = ArrayUtils.EMPTY_STRING_ARRAY;
        }
        else {
            _featurePaths = featurePathNames.toArray(new String[featurePathNames.size()]);
        }

        final List<String> featureHandlerNames = getAttributeList(ReservedWord.FEATURE_HANDLER_LIST);
        if (featureHandlerNames.isEmpty()) {
            _featureHandlerCnames = ArrayUtils.EMPTY_STRING_ARRAY;
        }
        else {
            _featureHandlerCnames = featureHandlerNames.toArray(new String[featureHandlerNames.size()]);
        }

        // Absent keys give an empty string, which the deprecated getters treat as no pattern.
        _numericExpr = getAttribute(ReservedWord.PATTERN_NUMERIC);
        _symbolExpr = getAttribute(ReservedWord.PATTERN_SYMBOL);

        // Applied after all reads so that the mapping, the label set and this object share one
        // editability flag.
        _mapping.setEditable(_isEditable);
        _labelSet.setEditable(_isEditable);
    } //CRFDictionary


    /**
     *
     * @param dicFile no {@code null}
     * @param map       not {@code null}
     * @throws DLTException
     * @throws IOException
     */
    @NonNull
    public static final CRFDictionary newInstance(@NonNull final File dicFile,
                                                  @NonNull final EnumMap<PropertyName, Object> map) throws DLTException, IOException {

        // Both arguments are required; the property map may still lack any key, and each missing
        // entry falls back to a default below.
        if ((dicFile == null) || (map == null)) {
            throw new IllegalArgumentException();
        }

        /* feature classifier generation */
        final FeatureValueClassifier classifier = FeatureValueClassifier.newInstance((URL) map.get(PropertyName.FEATURE_REGEX));

        /* istantiation of Dictionary class */
        String language = (String) map.get(PropertyName.DIC_LANGUAGE);
        if (language == null) {
            language = "";
        }

        String copyright = (String) map.get(PropertyName.DIC_COPYRIGHT);
        if (copyright == null) {
            copyright = "";
        }

        final String version = (String) map.get(PropertyName.DIC_VERSION);
        // DIC_VERSION is parsed as hexadecimal without a prefix, so "08050000" becomes 0x08050000;
        // when it is absent, that same value is the default.
        final long dicVersion = version == null ? 0x08050000L : Integer.parseInt(version, 16);

        final DictionaryInfo summary = new DictionaryInfo(dicVersion, true, true, false, true, false,
                                                          copyright, false, true, false, 7000);
        summary.setDescription("IBM LanguageWare CRF Dictionary (" + DLT.getStrVersion() + ")");
        final Dictionary dic = Dictionary.createDictionary(dicFile, summary);

        /* types registeration */
        for (final int glossType : GLOSS_TYPES) {
            // Each gloss type the model uses is registered for the language before the first
            // addGloss below.
            dic.registerType(glossType, language);
        }

        /* learning algorithm */
        dic.addWord(ReservedWord.LEARNING_ALGORITHM, dic.addGloss(60, new StringGloss(DEFAULT_LEARNING_ALGORITHM)));

        /* learning rate */
        dic.addWord(ReservedWord.LEARNING_RATE, dic.addGloss(53, new CRFLearningRateGloss()));

        /* register feature mapper */
        @SuppressWarnings("unchecked")
        final List<String> line = (List<String>) map.get(PropertyName.FEATURE_MAPPING);
        // Feature-mapping lines are optional; empty lines and lines starting with # are skipped.
        if (line != null) {
            for (final String keyValPair : line) {
                if ((keyValPair.length() != 0) && !keyValPair.startsWith("#")) {
                    final String delimiter = "\t";
                    // A tab splits the line into a word and a value, e.g. "foo<TAB>bar" stores
                    // word foo with value bar; text after a second tab is not stored.
                    if (keyValPair.contains(delimiter)) {
                        final String[] attr = keyValPair.split(delimiter);
                        dic.addWord(attr[0], dic.addGloss(60, new StringGloss(attr[1])));
                    }
                    else {
                        // Without a tab the line maps to itself, e.g. "foo" stores word foo with
                        // value foo.
                        dic.addWord(keyValPair, dic.addGloss(60, new StringGloss(keyValPair)));
                    }
                }
            }
        }

        /* label set generation */
        final CRFLabelSetGloss labelSet;
        final String labelCname = (String) map.get(PropertyName.LABEL_CLASSNAME);
        // An enum class name other than Tag's takes priority over LABEL_SET; naming Tag itself
        // falls through to the explicit label list.
        if ((labelCname != null) && !labelCname.isEmpty() && !labelCname.equals(Tag.class.getName())) {
            final List<String> labels = new ArrayList<>();
            try {
                final Class<?> labelClass = Class.forName(labelCname);
                // Labels are the toString values of the enum constants, in declaration order.
                for (final Object obj : labelClass.getEnumConstants()) {
                    labels.add(obj.toString());
                }

                // START and FINAL are dropped from the label set; remove does nothing when they
                // are absent.
                labels.remove("START");
                labels.remove("FINAL");
            }
            catch (ClassNotFoundException e) {
                /* pass */
            }

            // The class name is stored even when loading it failed; in that case the label set is
            // empty, and the constructor will also fail to load the class and leave it null.
            dic.addWord(ReservedWord.LABEL_CLASS, dic.addGloss(60, new StringGloss(labelCname)));
            dic.addWord(ReservedWord.LABEL_SET, dic.addGloss(50, labelSet = new CRFLabelSetGloss(labels)));
        }
        else {
            @SuppressWarnings("unchecked")
            List<String> labels = (List<String>) map.get(PropertyName.LABEL_SET);
            if (labels == null) {
                labels = Collections.emptyList();
            }

            // In this branch LABEL_CLASS always records Tag's class name, whatever label list is
            // given.
            dic.addWord(ReservedWord.LABEL_CLASS, dic.addGloss(60, new StringGloss(Tag.class.getName())));
            dic.addWord(ReservedWord.LABEL_SET, dic.addGloss(50, labelSet = new CRFLabelSetGloss(labels)));
        }

        /* generate table for weight vectors */
        final FeatureValueMapping mapping = new FeatureValueMappingSparse(labelSet.size(), ((NetGenericDictionary) dic.getNet()).getCharacterMap());
        // Left editable so that features can be added; the constructor reapplies the same flag.
        mapping.setEditable(true);

        /* register feature templates */
        @SuppressWarnings("unchecked")
        final List<String> templates = (List<String>) map.get(PropertyName.FEATURE_TEMPLATE);
        if ((templates != null) && !templates.isEmpty()) {
            // Each parsed template is stored in its toString form and parsed again by the
            // constructor.
            final FeatureTemplateParser parser = new FeatureTemplateParser(mapping);
            for (final FeatureTemplate template : parser.parse(templates)) {
                final FeatureTemplate.Type type = template.getType();
                // Unigram templates become state templates and bigram templates become transition
                // templates; any other type is dropped.
                if (type == FeatureTemplate.Type.UNIGRAM) {
                    dic.addWord(ReservedWord.STATE_FEATURE_TEMPLATE_LIST, dic.addGloss(60, new StringGloss(template.toString())));
                }
                else if (type == FeatureTemplate.Type.BIGRAM) {
                    dic.addWord(ReservedWord.TRANSITION_FEATURE_TEMPLATE_LIST, dic.addGloss(60, new StringGloss(template.toString())));
                }
            } //for
        }

        /* register feature path */
        @SuppressWarnings("unchecked")
        List<String> featurePaths = (List<String>) map.get(PropertyName.FEATURE_PATH);
        // Feature paths and handlers are always written, as an empty array when absent.
        if (featurePaths == null) {
            featurePaths = Collections.emptyList();
        }

        dic.addWord(ReservedWord.FEATURE_PATH_LIST, dic.addGloss(86, new StringArrayGloss(featurePaths)));

        /* register feature handlers */
        @SuppressWarnings("unchecked")
        List<String> featureHandlers = (List<String>) map.get(PropertyName.FEATURE_HANDLER);
        if (featureHandlers == null) {
            featureHandlers = Collections.emptyList();
        }

        dic.addWord(ReservedWord.FEATURE_HANDLER_LIST, dic.addGloss(86, new StringArrayGloss(featureHandlers)));

        assert dic != null;
        assert mapping != null;
        // The fresh model is editable.
        return new CRFDictionary(dic, mapping, classifier, true);
    } //newInstance


    /**
     * Create a CRF dictionary from a file.
     * @param dicFile not {@code null}
     * @throws DLTException
     * @throws IOException
     */
    @NonNull
    public static final CRFDictionary newInstance(@NonNull final File dicFile) throws DLTException, IOException {
        // A null file is reported as FileNotFoundException rather than IllegalArgumentException.
        if (dicFile == null) {
            throw new FileNotFoundException();
        }

        /* instantiate the dictionary */
        Dictionary dic = null;
        FeatureValueMapping mapping = null;
        FeatureValueClassifier classifier = null;

        // The dictionary part is loaded first; the same file also carries the appended weight
        // block that is read below.
        dic = new Dictionary();
        dic.setFile(dicFile);
        dic.load(dicFile);

        final byte[] b;
        RandomAccessFile r = null;
        try {
            r = new RandomAccessFile(dicFile, "r");

            /* the trailing long holds the length of the appended block */
            final long fileLength = r.length();
            // The tail layout is [dictionary][block][8-byte length], where length counts the block
            // plus its own 8 bytes; for a 5000-byte file ending in 1008, tail is 4992, head is
            // 3992 and 1000 block bytes are read.
            final long tail = fileLength - Long.BYTES;
            r.seek(tail);
            final long length = r.readLong();
            final long head = fileLength - length;
            r.seek(head);
            // The cast to int limits the block to what fits in one array.
            b = new byte[(int) (tail - head)];
            r.readFully(b);
        }
        finally {
            if (r != null) {
                r.close();
            }
        }

        // Each record in the block starts with a long signature that selects the reader for the
        // rest of the record.
        final ByteArrayInputStream bstream = new ByteArrayInputStream(b);
        final DataInput istream = new DataInputStream(bstream);

        while (bstream.available() > 0) {
            final long signature;
            try {
                // Running out of bytes in the middle of a signature ends the scan without an
                // error.
                signature = istream.readLong();
            }
            catch (EOFException e) {
                break;
            }

            /* try to recover feature mapper */
            if (signature == 4851017085447075174L) {
                // Dense and sparse records fill the same variable; if both occur, the later one
                // wins.
                mapping = new FeatureValueMappingDense(istream, ((NetGenericDictionary) dic.getNet()).getCharacterMap());
            }
            else if (signature == 4851017085447075175L) {
                mapping = new FeatureValueMappingSparse(istream, ((NetGenericDictionary) dic.getNet()).getCharacterMap());
            }
            else if (signature == 4851017004026524531L) {
                // The classifier record is optional, and the classifier stays null when it is
                // absent.
                classifier = FeatureValueClassifier.newInstance(istream);
            }
            else {
                // An unknown signature stops the scan, since the record's length is unknown and
                // its bytes cannot be skipped.
                break;
            }
        }

        // The block must contain a mapping record; otherwise the constructor throws
        // IllegalArgumentException for the null mapping.
        assert dic != null;
        assert mapping != null;
        // Loaded models are read-only; setEditable can change this from within the package.
        return new CRFDictionary(dic, mapping, classifier, false);
    } //newInstance


    /**
     * @throws DLTException throws in case of I/O error
     */
    public void save() throws DLTException, IOException {
        // Saves with no extra build-history values.
        save(null);
    }

    /**
     * @param historyValues can be {@code null}
     * @throws DLTException throws in case of I/O error
     */
    public void save(@Nullable final Collection<Map.Entry<String, String>> historyValues) throws DLTException, IOException {

        // The build-history step is added before the dictionary is written, so that it lands in
        // the saved summary.
        _dic.getSummary().addBuildHistoryStep(this.getClass().getSimpleName() + DICTIONARY_BUILDER_VERSION, historyValues);
        _dic.save();

        DataOutputStream ostream = null;
        try {
            // Opened in append mode so the block lands right after the dictionary bytes that
            // _dic.save has just written; the order of these two writes matters.
            ostream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(_dic.getFile(), true)));
            // size() counts only the bytes written through this stream, so head is 0 and tail
            // equals the block length.
            final int head = ostream.size();
            _mapping.save(ostream);

            // The loader expects each record in the block to begin with its long signature.
            if (_classifier != null) {
                _classifier.save(ostream);
            }

            final int tail = ostream.size();
            // Adds the trailing long's own 8 bytes: a 1000-byte block gives 1008, which the loader
            // subtracts from the file length to find where the block starts.
            final int length = tail - head + Long.BYTES;
            ostream.writeLong(length);
        }
        finally {
            if (ostream != null) {
                ostream.close();
            }
        }
    }


    /**
     * Adds a single-string gloss under key.toString(), so any object can serve as a key, e.g. a
     * PropertyName constant.
     */
    public <K> void setAttribute(@NonNull final K key, @NonNull final String value) throws DLTException {
        _dic.addWord(key.toString(), _dic.addGloss(60, new StringGloss(value)));
    }


    /**
     * Stores the whole list as one string-array gloss, which getAttributeList flattens back into
     * strings.
     */
    public <K> void setAttributeList(@NonNull final K key, @NonNull final List<String> value) throws DLTException {
        _dic.addWord(key.toString(), _dic.addGloss(86, new StringArrayGloss(value)));
    }


    /**
     * Returns the value of the first type-60 gloss under key.toString(), or an empty string when
     * the word is absent or has no such gloss; string-array glosses are ignored.
     */
    @NonNull
    public <K> String getAttribute(@NonNull final K key) {
        final Collection<Gloss> gc = _dic.get(key.toString());

        if (gc != null) {
            for (final Gloss gloss : gc) {
                if (gloss.getType() == 60) {
                    return ((StringGloss) gloss).getValue();
                }
            }
        }

        return "";
    }


    @NonNull
    public <K> List<String> getAttributeList(@NonNull final K key) {
        // Merges every type-60 value and every element of each type-86 array in gloss order, e.g.
        // glosses "a" then ["b","c"] give [a, b, c].
        final Collection<Gloss> gc = _dic.get(key.toString());

        if (gc != null) {
            // Sized by the gloss count, which is exact only when no array gloss is present.
            final ArrayList<String> attr = new ArrayList<>(gc.size());
            for (final Gloss gloss : gc) {
                if (gloss.getType() == 60) {
                    attr.add(((StringGloss) gloss).getValue());
                }
                else if (gloss.getType() == 86) {
                    final String[] list = ((StringArrayGloss) gloss).getStrings();
                    for (final String value : list) {
                        attr.add(value);
                    }
                }
            }

            // A word with no string values yields the shared immutable empty list, so the result
            // can be modified only when it is non-empty.
            if (!attr.isEmpty()) {
                return attr;
            }
        }

        return Collections.<String>emptyList();
    }


    /**
     * The asserts check that the constructor and setEditable kept the three flags in step.
     */
    public boolean isEditable() {
        assert _isEditable == _mapping.isEditable();
        assert _isEditable == _labelSet.isEditable();
        return _isEditable;
    }


    /**
     * Package-private, so only code in this package, such as CRFTagger, can lock or unlock the
     * model; the mapping and the label set follow the same flag.
     */
    void setEditable(final boolean isEditable) {
        _isEditable = isEditable;
        _mapping.setEditable(_isEditable);
        _labelSet.setEditable(_isEditable);
    } //setEditable


    @NonNull
    public Dictionary getDictionary() {
        return _dic;
    }

    @NonNull
    public CRFLabelSet getLabelSet() {
        return _labelSet;
    }

    @Nullable
    public Class<?> getLabelClass() {
        return _labelClass;
    }

    /**
     * Package-private; returns the internal array itself, so callers must not modify it.
     */
    @NonNull
    FeatureTemplate[] getStateFeatureTemplate() {
        return _stateTemplates;
    }

    /**
     * Returns the internal array, which is shared with every caller.
     */
    @NonNull
    public FeatureTemplateGraph[] getStateFeatureTemplateGraph() {
        return _stateTemplatesGraph;
    }

    @NonNull
    FeatureTemplate[] getTransitionFeatureTemplate() {
        return _transitionTemplates;
    }

    @NonNull
    public CRFLearningRate getLearningRate() {
        return _learningRate;
    }

    @Nullable
    public FeatureValueClassifier getFeatureValueClassifier() {
        return _classifier;
    }


    /**
     * Returns a pattern compiled from the numeric pattern attribute.
     * @return {@code null} if the attribute is empty
     */
    @Deprecated
    @Nullable
    public Pattern getNumericPattern() {
        // Compiles a fresh Pattern on each call; null or empty text gives null.
        return ((_numericExpr != null) && !_numericExpr.isEmpty()) ? Pattern.compile(_numericExpr) : null;
    }


    /**
     * Returns a pattern compiled from the symbol pattern attribute.
     * @return {@code null} if the attribute is empty
     */
    @Deprecated
    @Nullable
    public Pattern getSymbolPattern() {
        // Same rule as getNumericPattern, applied to the symbol expression.
        return ((_symbolExpr != null) && !_symbolExpr.isEmpty()) ? Pattern.compile(_symbolExpr) : null;
    }


    /**
     * Returns a list of the handlers stored in the dictionary.
     *
     * @return a list of feature handlers created from the stored class names.
     * @throws DLTException
     */
    @NonNull
    public FeatureHandler[] getFeatureHandlerList() throws DLTException {

        // Creates new handler instances on every call, one per stored class name and in stored
        // order, each bound to this dictionary; errors from the factory propagate to the caller.
        final ArrayList<FeatureHandler> list = new ArrayList<>(_featureHandlerCnames.length);
        for (final String cname : _featureHandlerCnames) {
            list.add(FeatureHandlerFactory.createHandler(cname, this));
        }

        return list.toArray(new FeatureHandler[list.size()]);
    }


    /**
     * Returns the internal array, which is the shared empty array when no paths were stored.
     */
    @NonNull
    public String[] getFeaturePathList() {
        return _featurePaths;
    }


    @NonNull
    public FeatureValueMapping getFeatureMapping() {
        return _mapping;
    }


    /**
     * Replaces the mapping with its trimmed form and returns this for chaining; this replacement
     * is why _mapping is not final.
     */
    @NonNull
    public CRFDictionary trimToSize() throws DLTException {
        _mapping = _mapping.trimToSize();
        return this;
    }


    /**
     * For debug
     */
    void dump(@NonNull final PrintWriter writer) {

        assert writer != null;
        // Weights print with one to ten fraction digits, e.g. 1 as 1.0 and 0.25 as 0.25.
        final DecimalFormat format = new DecimalFormat("####0.0#########");

        final CRFLabelSet labelSet = getLabelSet();
        final int L = labelSet.size();

        // Walks every word in the dictionary net; each entry's value is that word's gloss
        // collection.
        final Iterator<Map.Entry<String, Object>> itr = _dic.getNet().iterator();

        while (itr.hasNext()) {
            final Map.Entry<String, Object> e = itr.next();
            final String key = e.getKey();
            writer.print(key);
            writer.println("={");

            @SuppressWarnings("unchecked")
            final Collection<Gloss> gc = (Collection<Gloss>) e.getValue();

            if (gc == null) {
                continue;
            }

            for (final Gloss gloss : gc) {
                // String attributes print their value, transition glosses print a label-by-label
                // weight matrix, and any other gloss prints its toString.
                if (gloss.getType() == 60) {
                    writer.println("\t" + ((StringGloss) gloss).getValue());
                    continue;
                }

                if (gloss.getType() == 52) {
                    final CRFTransitionFeatureGloss transitionGloss = (CRFTransitionFeatureGloss) gloss;
                    final float[][] w = transitionGloss.w();
                    // Row y0 lists w[y1][y0] for every y1, so the matrix prints transposed: with
                    // two labels, row 0 shows w[0][0] and then w[1][0].
                    for (int y0 = 0; y0 < L; ++y0) {
                        writer.print("\t" + labelSet.getLabel(y0) + "\t{");
                        for (int y1 = 0; y1 < L; ++y1) {
                            writer.print(format.format(w[y1][y0]));
                            if (y1 + 1 != L) {
                                writer.print(", ");
                            }
                        }

                        writer.println("}");
                    }

                    continue;
                }

                writer.println("\t" + gloss);
            }
            writer.println("}");
            writer.println();
        }

        // Label names in id order let the mapping dump print labels by id.
        final List<String> labels = new ArrayList<>();
        for (int id = 0; id < labelSet.size(); ++id) {
            labels.add(labelSet.getLabel(id));
        }

        // The mapping's weights follow all dictionary entries; the writer is flushed but left
        // open.
        _mapping.dump(writer, labels, format);
        writer.flush();
    } //dump

} //public class CRFDictionary
