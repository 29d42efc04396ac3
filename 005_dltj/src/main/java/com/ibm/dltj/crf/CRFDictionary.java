package com.ibm.dltj.crf;

import com.ibm.dltj.DLT;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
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
import com.ibm.dltj.tagger.feature.Tag;
import com.ibm.dltj.util.ArrayUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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

/** A Dictionary for any kind of CRF-based implementation
 */
public class CRFDictionary {

  /**
   * Keys of the property map given to newInstance; each value must be a String, List<String> or
   * URL, as the casts there expect.
   */
  public enum PropertyName {
    DIC_LANGUAGE,
    DIC_COPYRIGHT,
    DIC_VERSION,
    LABEL_SET,
    LABEL_CLASSNAME,
    FEATURE_TEMPLATE,
    FEATURE_MAPPING,
    FEATURE_HANDLER,
    FEATURE_REGEX,
    FEATURE_PATH
  };

  /**
   * The constant names become dictionary keys through toString(), so renaming one changes which
   * entries are read from saved dictionaries.
   */
  private static enum ReservedWord {
    LEARNING_ALGORITHM,
    LABEL_SET,
    LABEL_CLASS,
    STATE_FEATURE_TEMPLATE_LIST,
    TRANSITION_FEATURE_TEMPLATE_LIST,
    LEARNING_RATE,
    FEATURE_HANDLER_LIST,
    FEATURE_PATH_LIST,
    PATTERN_NUMERIC,
    PATTERN_SYMBOL,
  };
  
  private final Dictionary _dic;
  private FeatureValueMapping _mapping;
  private FeatureValueClassifier _classifier; 

  private FeatureTemplate[]      _templates;
  private FeatureTemplate[]      _stateTemplates;
  private FeatureTemplate[]      _transitionTemplates;
  private FeatureTemplateGraph[] _stateTemplatesGraph; 
  
  private CRFLabelSet _labelSet;
  private CRFLearningRate _learningRate;
  
  private FeatureHandler[] _featureHandlers;
  private String[] _featurePaths;

  /** True if this dictionary can edit the mappings/labels set */
  private boolean _editable = false;

  public static final String CRF = "CRF";

  /** Gloss types registered in a newly created dictionary */
  private static final int[] GLOSS_TYPES = new int[] {  
    60,
    86,
    50,
    51,
    52,
    53
  };

  private static final String DEFAULT_LEARNING_ALGORITHM = "L1-SGD";
  private static final String DICTIONARY_BUILDER_VERSION="2";

  static String getCopyright() {
    return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
  }

  private CRFDictionary(final Dictionary dictionary) {
    if (dictionary==null) {
      throw new IllegalArgumentException();
    }
    
    this._dic = dictionary;
  }

  public static CRFDictionary newInstance(final File file) throws DLTException, IOException {
    CRFDictionary crf = new CRFDictionary(new Dictionary());

    crf.load(file);
    return crf;
  }

  /** Loads the dictionary at a file URI. */
  public static CRFDictionary newInstance(final java.net.URI uri) throws DLTException, IOException {
    return newInstance(new File(uri));
  }

  /** Creates a new instance of CRF dictionary from the given properties.
   */
  public static CRFDictionary newInstance(final File file, final EnumMap<PropertyName, Object> prop) throws DLTException, IOException {
    if (file==null || prop==null) {
      throw new IllegalArgumentException();
    }

    final String copyright = (String)prop.get(PropertyName.DIC_COPYRIGHT);
    final String version   = (String)prop.get(PropertyName.DIC_VERSION);

    // A missing version uses the fixed default; a given one is parsed as hexadecimal, so "1A"
    // yields 26 and a non-hex string throws NumberFormatException.
    final DictionaryInfo info = new DictionaryInfo(
        (version==null) ? 134217984L : Integer.parseInt(version, 16),
        true,
        true,
        false,
        true,
        false,
        (copyright==null) ? "" : copyright,
        false,
        true,
        false,
        7000
        );
    info.setDescription("IBM LanguageWare CRF Dictionary (" + DLT.getStrVersion() + ")");

    final Dictionary dictionary = Dictionary.createDictionary(file, info);

    final String language = (String)prop.get(PropertyName.DIC_LANGUAGE);
    // Every gloss type is registered under the same language, the empty string when none is given.
    for (final int type : GLOSS_TYPES) {
      dictionary.registerType(type, ((language==null) ? "" : language));
    }

    final CRFDictionary crf = new CRFDictionary(dictionary);
    crf.setAttribute(ReservedWord.LEARNING_ALGORITHM, new StringGloss(DEFAULT_LEARNING_ALGORITHM));
    crf.setAttribute(ReservedWord.LEARNING_RATE, new CRFLearningRateGloss());

    // Set the initial mapping
    List<String> fMappings=(List<String>)prop.get(PropertyName.FEATURE_MAPPING);
    if (fMappings==null) {
      fMappings=Collections.<String>emptyList();
    }
    crf.setMapping(fMappings);

    // Set the label set
    String lclass = (String)prop.get(PropertyName.LABEL_CLASSNAME);
    if (lclass==null || lclass.isEmpty()||lclass.equals(Tag.class.getName())) {
      // Default label class
      List<String> labels = (List<String>)prop.get(PropertyName.LABEL_SET);
      if (labels==null) {
        labels=Collections.<String>emptyList();
      }

      crf.setAttribute(ReservedWord.LABEL_CLASS, new StringGloss(Tag.class.getName()));
      crf.setAttribute(ReservedWord.LABEL_SET, new CRFLabelSetGloss(labels));
    }
    else {
      // Labels are the constants of the given enum class
      List<String> labels = new ArrayList<String>();
      try {
        Object[] list = Class.forName(lclass).getEnumConstants();
        for (Object item : list) {
          labels.add(item.toString());
        }
        // The START and FINAL constants are kept out of the label set.
        labels.remove("START");
        labels.remove("FINAL");
      }
      catch (ClassNotFoundException e) {
        // No enum class found, the label set stays empty
      }

      crf.setAttribute(ReservedWord.LABEL_CLASS, new StringGloss(lclass));
      crf.setAttribute(ReservedWord.LABEL_SET, new CRFLabelSetGloss(labels));
    }

    // Must follow the LABEL_SET step: the sparse mapping is sized from getLabelSet(), which caches
    // the set it reads the first time.
    crf.setFeatureMapping(new FeatureValueMappingSparse(crf.getLabelSet().size(), 
        ((NetGenericDictionary)dictionary.getNet()).getCharacterMap()));

    // Set the template
    List<String> templates = (List<String>)prop.get(PropertyName.FEATURE_TEMPLATE);
    if (templates==null) {
      templates=Collections.<String>emptyList();
    }
    // Must follow setFeatureMapping, because the template parser is built from
    // getFeatureMapping().
    crf.setFeatureTemplate(templates);

    // Set the feature path list
    List<String> fPaths=(List<String>)prop.get(PropertyName.FEATURE_PATH);
    if (fPaths==null) {
      fPaths=Collections.<String>emptyList();
    }
    crf.setAttribute(ReservedWord.FEATURE_PATH_LIST, new StringArrayGloss(fPaths));

    // Set the feature handler list
    List<String> fHandlers=(List<String>)prop.get(PropertyName.FEATURE_HANDLER);
    if (fHandlers==null) {
      fHandlers=Collections.<String>emptyList();
    }
    crf.setAttribute(ReservedWord.FEATURE_HANDLER_LIST, new StringArrayGloss(fHandlers));

    // Set the regex file
    crf.setFeatureValueClassifier((URL)prop.get(PropertyName.FEATURE_REGEX));

    return crf;
  }

  public <T> void setAttribute(final T name, final String value) throws DLTException {
    setAttribute(name, new StringGloss(value));
  }

  public <T> void setAttributeList(final T name, final List<String> value) throws DLTException {
    setAttribute(name, new StringArrayGloss(value));
  }

  /**
   * A null gloss is ignored. Each call adds one more gloss under name.toString(), so repeated
   * calls with one name pile up values that getAttributeList gathers.
   */
  private <T> void setAttribute(final T name, final Gloss gloss) throws DLTException {
    if (gloss==null) {
      return;
    }

    this._dic.addWord(name.toString(), this._dic.addGloss(gloss.getType(), gloss));
  }

  /** Set the initial mapping
   */
  private void setMapping(final List<String> mapping) throws DLTException {
    if (mapping==null || mapping.isEmpty()) {
      return;
    }

    for (String elem : mapping) {
      // Empty lines and lines starting with '#' are skipped.
      if (elem.length()==0 || elem.startsWith("#")) {
        // No-op: empty or comment line
        continue;
      }

      String alias, term;
      // A tab separates alias from term and only the first two fields are used, so "num\tNUM\tx"
      // maps num to NUM; a line with no tab maps to itself.
      if (elem.contains("\t")) {
        String[] array = elem.split("\t");
        alias = array[0];
        term = array[1];
      }
      else {
        alias = term = elem;
      }

      setAttribute(alias, new StringGloss(term));
    }
  }

  /** Set the template specified in the input data
   */
  private void setFeatureTemplate(final List<String> template) throws DLTException {
    if (template==null || template.isEmpty()) {
      return;
    }

    List<FeatureTemplate> list = new FeatureTemplateParser(getFeatureMapping()).parse(template);
    for (FeatureTemplate elem : list) {
      FeatureTemplate.Type type = elem.getType();
      // Unigram templates go to the state list and bigram ones to the transition list; any other
      // type is dropped. Each is stored as its own string gloss.
      if (type==FeatureTemplate.Type.UNIGRAM) {
        setAttribute(ReservedWord.STATE_FEATURE_TEMPLATE_LIST, new StringGloss(elem.toString()));
      }
      else if (type==FeatureTemplate.Type.BIGRAM) {
        setAttribute(ReservedWord.TRANSITION_FEATURE_TEMPLATE_LIST, new StringGloss(elem.toString()));
      }
    }
  }

  /** Set a new feature mapping
   *
   * @param mapping  The new feature mapping
   */
  private void setFeatureMapping(final FeatureValueMapping mapping) {
    assert mapping!=null;

    this._mapping = mapping;
  }

  /** Set a new feature regex file
   *
   * @param regex  The URL of a new regex file
   */
  private void setFeatureValueClassifier(final URL regex) throws IOException {
    // With no regex URL the classifier comes from the no-argument factory.
    if (regex==null) {
      this._classifier = FeatureValueClassifier.newInstance();
      return;
    }

    DataInputStream stream = null;
    try {
      stream = new DataInputStream(new BufferedInputStream(regex.openStream()));
      this._classifier = FeatureValueClassifier.newInstance(stream);
    }
    finally {
      if (stream!=null) {
        stream.close();
      }
    }
  }

  /** Load the dictionary model from a specified file.
   *
   * @param fname  The file containing a dictionary
   *
   * @throws DLTException  thrown if we cannot load the file properly
   */
  public void load(final File fname) throws DLTException, IOException {
    if (fname==null) {
      throw new FileNotFoundException();
    }

    // Loads the dictionary
    this._dic.setFile(fname);
    this._dic.load(fname);

    // Reads CRF's extra data
    byte[] array = null;
    {
      RandomAccessFile file = null;
      try {
        file = new RandomAccessFile(fname, "r");

        // Reads the size of CRF model data
        long pos = file.length()-8;
        // The file ends with an 8-byte count of the CRF block, the count itself included, as
        // save() writes it.
        file.seek(pos);
        long size = file.readLong();

        // Reads CRF model itself
        file.seek(file.length()-size);
        array = new byte[(int)(pos-file.getFilePointer())];
        file.readFully(array);
      }
      finally {
        if (file!=null) {
          file.close();
        }
      }
    }

    // Reads the sections identified by their headers
    ByteArrayInputStream memstream = new ByteArrayInputStream(array);
    DataInput stream = new DataInputStream(memstream);

    // Each section opens with an 8-byte header. A later section of the same kind replaces an
    // earlier one, and an unknown header stops reading.
    while (memstream.available()>0) {
      long header = stream.readLong();
      if (header==4851017085447075174L) {
        // A loaded mapping takes this dictionary's current edit mode.
        this._mapping = new FeatureValueMappingDense(stream, ((NetGenericDictionary)this._dic.getNet()).getCharacterMap());
        this._mapping.setEditable(this._editable);
      }
      else if (header==4851017085447075175L) {
        this._mapping = new FeatureValueMappingSparse(stream, ((NetGenericDictionary)this._dic.getNet()).getCharacterMap());
        this._mapping.setEditable(this._editable);
      }
      else if (header==4851017004026524531L) {
        this._classifier = FeatureValueClassifier.newInstance(stream);
      }
      else {
        // Unknown header
        break;
      }
    }
  }

  /** Save the dictionary model to its file.
   *
   * @param props  The property used for dictionary creation.
   *
   * @throws DLTException  thrown if we cannot save the file properly
   */
  public void save(final Collection<Map.Entry<String, String>> props) throws DLTException, IOException {
    // Saves the dictionary
    this._dic.getSummary().addBuildHistoryStep(this.getClass().getSimpleName()+DICTIONARY_BUILDER_VERSION, props);
    // The base dictionary is written first and the CRF block is then appended to the same file, so
    // the block sits at the end where load() looks for it.
    this._dic.save();

    // Saves CRF's extra data
    DataOutputStream stream = null;
    try {
      stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(this._dic.getFile(), true)));

      // Saves CRF model
      int pos=stream.size();
      this._mapping.save(stream);
      this._classifier.save(stream);
      // stream.size() counts only bytes written through this stream; adding 8 covers the long
      // itself, so 100 bytes of mapping and classifier are recorded as 108.
      stream.writeLong(stream.size() - pos + 8);         
    }
    finally {
      if (stream!=null) {
        stream.close();
      }
    }
  }

  /** Save the dictionary model to its file without build properties.
   *
   * @throws DLTException  thrown if we cannot save the file properly
   */
  public void save() throws DLTException, IOException {
    // Records the build step with null properties.
    save(null);
  }

  /** Return true if this dictionary can edit the mapping/label set.
   */
  public boolean isEditable() {
    // Whenever the mapping or label set is loaded, its edit mode must match this flag.
    assert (this._mapping==null) ? true : (this._editable==this._mapping.isEditable());
    assert (this._labelSet==null) ? true : (this._editable==this._labelSet.isEditable());

    return this._editable;
  }

  /** Change the specified mode
   * <p/>
   * Package access
   *
   * @param editable  The mode to be in
   */
  void setEditable(final boolean editable) {
    this._editable = editable;

    // Requires the mapping to be set; the label set is loaded here if it was not yet.
    this._mapping.setEditable(editable);
    getLabelSet().setEditable(editable);
  }

  /** Return the dictionary for this CRF model.
   *
   * @return The dictionary
   */
  public Dictionary getDictionary() {
    return this._dic;
  }

  /** Return the specified attribute for this CRF model.
   *
   * @param name  The name of attribute.
   *
   * @return The specified attribute
   */
  public <T> String getAttribute(final T name) {
    return getAttribute(name, "");
  }

  /** Return the specified attribute for this CRF model.
   *
   * @param name      The name of attribute.
   * @param dflt      The default value to be returned when no attribute is found
   *
   * @return The specified attribute
   */
  public <T> String getAttribute(final T name, final String dflt) {
    // Only the first gloss of type 60, read as a StringGloss, counts; glosses of other types under
    // the name are ignored.
    Collection<Gloss> list = this._dic.get(name.toString());

    if (list!=null) {
      for (Gloss gloss : list) {
        int type = gloss.getType();
        if (type==GlossTypes.TYPE_STRING) {
          return ((StringGloss)gloss).getValue();
        }
      }
    }

    return dflt;
  }

  /** Return the specified attribute (list) for this CRF model.
   *
   * @param name  The name of attribute to retrieve.
   *
   * @return The specified attribute
   */
  public <T> List<String> getAttributeList(final T name) {
    // The default is the immutable empty list.
    return getAttributeList(name, Collections.<String>emptyList());
  }

  /** Return the specified attribute (list) for this CRF model.
   *
   * @param name  The name of attribute to retrieve.
   * @param dflt  The default value to be returned when no attribute is found
   *
   * @return The specified attribute
   */
  public <T> List<String> getAttributeList(final T name, final List<String> dflt) {
    Collection<Gloss> list = this._dic.get(name.toString());
    if (list!=null) {
      List<String> ret = new ArrayList<String>(list.size());

      // Type 60 values and each string of type 86 glosses are gathered in stored order.
      for (Gloss gloss : list) {
        int type = gloss.getType();
        if (type==GlossTypes.TYPE_STRING) {
          ret.add(((StringGloss)gloss).getValue());
        }

        if (type==GlossTypes.TYPE_STRING_ARRAY) {
          for (String elem : ((StringArrayGloss)gloss).getStrings()) {
            ret.add(elem);
          }
        }
      }

      // An empty result returns dflt, so a missing name and a name with no string values look
      // alike.
      if (!ret.isEmpty()) {
        return ret;
      }
    }

    return dflt;
  }

  /** Return the label set for this CRF model.
   *
   * @return The label set
   */
  public CRFLabelSet getLabelSet() {
    // Read once and cached; exactly one gloss is expected under LABEL_SET.
    if (this._labelSet==null) {
      Collection<Gloss> array = this._dic.get(ReservedWord.LABEL_SET.toString());
      assert array.size()==1;

      this._labelSet = (CRFLabelSet)array.iterator().next();
      this._labelSet.setEditable(this._editable);
    }

    return this._labelSet;
  }
  
  /** Return the feature template for this CRF model.
   *
   * @return The template
   */
  FeatureTemplate[] getFeatureTemplate() throws DLTException {
    // State templates come before transition ones. The result is cached, so templates added after
    // the first call are not seen.
    if (this._templates==null) {
      List<FeatureTemplate> table = new ArrayList<FeatureTemplate>();
      for (FeatureTemplate template : getStateFeatureTemplate()) {
        table.add(template);
      }
      for (FeatureTemplate template : getTransitionFeatureTemplate()) {
        table.add(template);
      }

      this._templates = table.toArray(new FeatureTemplate[table.size()]);
    }

    return this._templates;
  }

  /** Return the state feature template for this CRF model.
   *
   * @return The template
   */
  FeatureTemplate[] getStateFeatureTemplate() throws DLTException {
    if (this._stateTemplates==null) {
      List<String> template = getAttributeList(ReservedWord.STATE_FEATURE_TEMPLATE_LIST);
      List<FeatureTemplate> list = new FeatureTemplateParser(getFeatureMapping()).parse(template);

      this._stateTemplates = list.toArray(new FeatureTemplate[list.size()]);
    }

    return this._stateTemplates;
  }

  /** Return the state feature template graph for this CRF model.
   *
   * @return The template graph
   */
  FeatureTemplateGraph[] getStateFeatureTemplateGraph() throws DLTException {
    if (this._stateTemplatesGraph==null) {
      // Built from the state templates only, and cached like them.
      this._stateTemplatesGraph = FeatureTemplateGraph.buildGraph(Arrays.asList(getStateFeatureTemplate()));
    }

    return this._stateTemplatesGraph;
  }

  /** Return the transition feature template for this CRF model.
   *
   * @return The template
   */
  FeatureTemplate[] getTransitionFeatureTemplate() throws DLTException {
    if (this._transitionTemplates==null) {
      List<String> template = getAttributeList(ReservedWord.TRANSITION_FEATURE_TEMPLATE_LIST);
      List<FeatureTemplate> list = new FeatureTemplateParser(getFeatureMapping()).parse(template);

      this._transitionTemplates = list.toArray(new FeatureTemplate[list.size()]);
    }

    return this._transitionTemplates;
  }

  public CRFLearningRate getLearningRate() {
    // Read once and cached; exactly one gloss is expected under LEARNING_RATE.
    if (this._learningRate==null) {
      Collection<Gloss> array = this._dic.get(ReservedWord.LEARNING_RATE.toString());
      assert array.size()==1;

      this._learningRate = (CRFLearningRate)array.iterator().next();
    }

    return this._learningRate;
  }
  
  public FeatureValueClassifier getFeatureValueClassifier() {
    return this._classifier;
  }

  @Deprecated
  public Pattern getNumericPattern() {
    String pat = getAttribute(ReservedWord.PATTERN_NUMERIC, null);
    if (pat!=null) {
      return Pattern.compile(pat);
    }
    return null;
  }

  @Deprecated
  public Pattern getSymbolPattern() {
    String pat = getAttribute(ReservedWord.PATTERN_SYMBOL, null);
    if (pat!=null) {
      return Pattern.compile(pat);
    }
    return null;
  }

  /** Return the feature handlers specified for this dictionary.
   */
  public FeatureHandler[] getFeatureHandlerList() throws DLTException {
    // Handlers are created once, in listed order, each given this dictionary.
    if (this._featureHandlers==null) {
      List<String> list = getAttributeList(ReservedWord.FEATURE_HANDLER_LIST);
      List<FeatureHandler> handlers = new ArrayList<FeatureHandler>(list.size());

      for (String handlerID : list) {
        handlers.add(FeatureHandlerFactory.createHandler(handlerID, this));
      }

      this._featureHandlers = handlers.toArray(new FeatureHandler[handlers.size()]);
    }

    return this._featureHandlers;
  }

  /** Return the feature list specified for this dictionary. 
   * Note that this method will NOT return a null object.
   */
  public String[] getFeaturePathList() {
    if (this._featurePaths==null) {
      List<String> list = getAttributeList(ReservedWord.FEATURE_PATH_LIST);
      // Never null: with no paths the shared empty array is returned.
      this._featurePaths = (list.isEmpty()) ? ArrayUtils.EMPTY_STRING_ARRAY : list.toArray(new String[list.size()]);
    }
    return this._featurePaths;
  }

  /** Return the feature value mapping for this CRF model.
   *
   * @return The feature value mapping
   */
  public FeatureValueMapping getFeatureMapping() {
    assert this._mapping!=null;

    return this._mapping;
  }

  /** Return the default type of a label (state) in a dictionary.
   */
  public Class<?> getLabelClass() {
    // Returns null when no class name is stored or the class cannot be loaded.
    try {
      String name = getAttribute(ReservedWord.LABEL_CLASS, null);
      if (name==null) {
        return null;
      }

      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      return null;
    }
  }

  /** Trim the feature mapping to its size.
   */
  public CRFDictionary trimToSize() throws DLTException {
    // Replaces the mapping with its trimmed form and returns this for chaining.
    this._mapping = this._mapping.trimToSize();

    return this;
  }
  
  /** Writes a readable dump of the dictionary and its feature mapping.
   */
  void dump(final PrintWriter out) throws IOException {
    assert out!=null;

    // At least one and at most ten decimals: 2 prints "2.0", 0.125 prints "0.125".
    final DecimalFormat format = new DecimalFormat("####0.0#########");

    CRFLabelSet labelSet = getLabelSet();
    int size = labelSet.size();

    Iterator<Map.Entry<String,Collection<Gloss>>> iterator = (Iterator) this._dic.getNet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String,Collection<Gloss>> entry = iterator.next();
      String key = entry.getKey();

      out.print(key);
      out.println("={");

      Collection<Gloss> list = entry.getValue();
      if (list==null) {
        continue;
      }

      for (Gloss gloss : list) {
        int type = gloss.getType();
        if (type==GlossTypes.TYPE_STRING) {
          out.println("\t" + ((StringGloss)gloss).getValue());
        }
        else if (type==GlossTypes.TYPE_CRF_TRANSITION_FEATURE) {
          float[][] weights = ((CRFTransitionFeatureGloss)gloss).w();
          // Line i is labelled with label i and lists weights[j][i] for every j, so each line
          // shows one column of the weight matrix.
          for (int i=0; i<size; i++) {
            out.print("\t");
            out.print(labelSet.getLabel(i));
            out.print("\t{");
            for (int j=0; j<size; j++) {
              out.print(format.format(weights[j][i]));
              if (j+1!=size) {
                out.print(", ");
              }
            }
            out.println("}");
          }
        }
        else {
          out.println("\t" + gloss);
        }
      }

      out.println("}");
      out.println();
    }

    this._mapping.dump(out, getLabelSet(), format);
    out.flush();
  }

}
