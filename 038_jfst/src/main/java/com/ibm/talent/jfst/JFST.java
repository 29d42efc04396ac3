package com.ibm.talent.jfst;

import com.ibm.dltj.util.Utils;
import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;
import com.ibm.talent.jfst.symbol.TSymbol;
import com.ibm.talent.jfst.symbol.post.MiniPost;
import com.ibm.talent.jfst.type.TypeResolver;
import com.ibm.talent.jfst.variable.Variable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.uima.analysis_engine.annotator.AnnotatorInitializationException;
import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;
import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.admin.FSIndexRepositoryMgr;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * The main JFST class, contains methods to manage the grammar objects and state, and
 * to coordinate the traversal evaluation.
 */
final class JFST {
  /** See <code>longTextAction</code> */
  private static final int LONG_TEXT_ACTION_NONE = 0;
  /** See <code>longTextAction</code> */
  private static final int LONG_TEXT_ACTION_SKIP = 1;
  /** See <code>longTextAction</code> */
  private static final int LONG_TEXT_ACTION_FIRST_MATCH = 2;

  /** Shortcut to get the system property, and avoid calling it many times. */
  static final boolean VERBOSE = "1".equals(System.getProperty("JFST.VERBOSE"));

  /** The special variable name for the document annotation */
  private static final String DOCUMENT_VAR_NAME = "$_document";
  /** The special variable name for the immediately covering paragraph annotation */
  private static final String PARAGRAPH_VAR_NAME = "$_paragraph";
  /** The special variable name for the immediately covering sentence annotation */
  private static final String SENTENCE_VAR_NAME = "$_sentence";

  /** Number of traversals started during the current process call. */
  private long countLoops = 0;

  /** The number of rule firings that added or deleted annotations. */
  private long rule_firings_count = 0;

  /** The grammar number, indicates position in the complete grammar cascade */
  private int grammarNumber = 0;

  /** The updated FST transition table with postings. */
  private final StateTransitionTable stateTransitionTable;

  /** Traverses the hierarchical ambiguity tree during the process method. */
  private MixedTypeSetSubIterator mixIt;

  /** Double stack, used internally during the traversal. */
  private final DoubleStack dStack;

  /** Boundary annotations between scanning neighborhoods as specified in the FST resource file. */
  private final List<Type> boundaryTypes;

  /** Cached for efficiency. */
  private final TypeSystem typeSystem;

  /**
   * Internal list used in tree traversal for storing matches that terminate on a final state.
   */
  private final ArrayList<DoubleStack> matchBranches;

  /** Enhances error reporting. */
  private final String fileName;

  /** The set (!) of type objects to iterate in the scan at the start of a cascade. */
  private final Type[] scanFilter;

  /** First transition in the state table to start traversal at the start of a cascade. */
  private final Transition initialTransition;

  /** Log the list of rules that made firings. */
  private final RuleFiringsLog ruleFiringsLog;

  /** Where log and error messages should be sent. */
  private final Logger logger;

  /** Variable storage. */
  private final VariablePool variables;

  /** List of annotations from rule firings to be posted. */
  private final ArrayList<AnnotationFS> pendingAnnotations;

  /** List of annotations from rule firings to be deleted. */
  private final ArrayList<AnnotationFS> pendingDeletions;
  
  /** Component id taken from the state transition table. */
  private final String componentId;
  
  /** Name of the feature that receives the component id on posted annotations.
   -- If specified, a feature called "mentionType" is also set to "UNKNOWN" */
  private final String idFeature;


  /**
   * Boundary type the long text limit applies to, or null for every boundary.
   */
  private Type longTextBoundaryAnno = null;
  /**
   * Long text limit unit. Also, if this value is non-null, then the match regime is longest match.
   */
  private Type longTextCountUnit = null;
  /**
   * Long text limit value. If 0, then there is no limit.
   */
  private int longTextMaxLength = 0;
  /**
   * Long text action, for when limit is exceeded.
   */
  private int longTextAction = LONG_TEXT_ACTION_NONE;

  /**
   * Match regime from the transition table.
   */
  private final int matchRegime;

  /**
   * Advance after match, from the transition table.
   */
  private final int advance;

  /** Symbols for the optional focus feature. */
  final MSymbol[] focusSymbols;

  /** The optional FST  Regular expression filter to skip input scanning neighborhoods. */
  final JFSTFilter filter;

  /** Holds preset special variables */
  private final List<SpecialVarSetter> specialVars;

  /**
   * Ambiguity class definitions Copied from CAS Doc Type priorities to help deal with type ambiguities in the scans.
   */
  private int[] type_priority = null;
  private int[] type_classes = null;

  /** Scanning engines */
  private final JFSTEvaluationEngine[] evaluators;

  /** Used to init messages for AnnotatorException. */
  private static final String BUNDLE_NAME = "com.ibm.talent.jfst.Fst_Annotator_Messages";

  static String getCopyright() {
    return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
  }

  /**
   * Constructs a JFST cascade object.
   *
   * @throws AnnotatorInitializationException - 
 if the grammar has no boundary types or a configuration value is invalid
   */
  public JFST(JFSTConfig config) throws AnnotatorInitializationException {

    this.fileName = config.getFileName();

    this.matchBranches = new ArrayList<DoubleStack>();
    this.pendingDeletions = new ArrayList<AnnotationFS>();
    this.pendingAnnotations = new ArrayList<AnnotationFS>();
    this.variables = config.getFstElementFactory().getVariables();
    this.dStack = new DoubleStack();
    this.typeSystem = config.getTypeSystem();
    this.logger = config.getLogger();

    RuleFiringsLog log;
    if (logger.isLoggable(Level.FINE))
      log = new DefaultRuleFiringsLog(logger);
    else
      log = null;

    // Chain: when the type system has the RuleFired type, firings are posted as annotations and
    // then passed on to log. Otherwise log alone is used, which is null unless FINE logging is on.
    // The JFST reference is stored only for later posting.
    this.ruleFiringsLog = AnnotationRuleFiringsLog.create(log, typeSystem, this);

    // The engines share matchBranches and dStack with this object, so those fields must be
    // assigned first. The legacy setting uses a single recursive engine. Otherwise the state-set
    // engine is tried before the memoized one.
    this.evaluators =
        config.isLegacyRecursiveEngine() ? new JFSTEvaluationEngine[] {new EvaluatorRecursive(
            matchBranches, dStack, logger)}
            : new JFSTEvaluationEngine[] { new EvaluatorStateSet(matchBranches, dStack, logger),
                new EvaluatorMemoized(matchBranches, dStack, logger)};

    this.idFeature = config.getIdFeature();
    BufferedReader fileReader = config.getFileReader();

    this.stateTransitionTable =
        config.getTransitionTableLoader().loadTable(fileName, fileReader);
    this.componentId = this.stateTransitionTable.getComponentId();

    this.initialTransition = this.stateTransitionTable.getInitialTransition();
    MSymbol[] focusSymbols = this.stateTransitionTable.getFocusSymbols();

    this.focusSymbols = mergeLocalAndGlobalFocusSymbols(config.getGlobalFocusSymbols(), focusSymbols);
    this.scanFilter = computeScanFilter(this.stateTransitionTable, typeSystem);
    logger.log(Level.FINER, Messages.getFormattedMessage("info.scan_filter", scanFilter)); //$NON-NLS-1$

    this.boundaryTypes = this.stateTransitionTable.getBoundarySymbols();
    this.matchRegime = this.stateTransitionTable.getMatchRegime();
    this.advance = this.stateTransitionTable.getAdvance();
    this.specialVars = initSpecialVarMap(typeSystem);

    // Checked after the table is loaded, because the boundary types come from the table.
    if (this.boundaryTypes == null || this.boundaryTypes.size() < 1) {
      throw new JFSTAnnotatorInitializationException(BUNDLE_NAME,
          "no_boundary_types", new Object[] { (fileName) });
    }

    processLongTextParameters(config.getLongTextParameters());
    // Optionally create  regex filters
    filter = createFilterIfPresent(config);
  }

  /**
   * Creates an FST type array, representing the type filter to use during the initial scan to
   * prepare the ambiguity hierarchy before the cascade traversal begins.
   *
   * @param transitionTable
   *          Transition table after compilation and postactions loading.
   * @param system
   *          CAS type system
   * @return Array of FST Types
   */
  private Type[] computeScanFilter(final StateTransitionTable transitionTable,
      final TypeSystem system) {
    // Adapts the table's symbol array as an Iterable of their types. The array is read again on
    // every call, and remove does nothing.
    return TypeSetSubIterator.computeScanFilter(new Iterable<Type>() {
      public Iterator<Type> iterator() {
        return new Iterator<Type>() {
          int index = 0;

          public boolean hasNext() {
            return index < transitionTable.getSymbols().length;
          }

          public Type next() {
            return transitionTable.getSymbols()[index++].getMSymbol().getFSType();
          }

          public void remove() {
          }
        };
      }
    }, system);

  }

  private JFSTFilter createFilterIfPresent(JFSTConfig config)
      throws AnnotatorInitializationException {
    JFSTFilter filter = null;
    InputStream filterStream = config.getFilterStream();
    if (filterStream != null) {
      try {
        TypeResolver typeResolver = config.getTypeResolver();
        filter = new JFSTFilter(filterStream, typeResolver, typeSystem, stateTransitionTable);
      } catch (Exception e) {
        // Any failure while reading the filter is reported as a load failure of the grammar file.
        // The original exception is not attached.
        throw new JFSTAnnotatorInitializationException(BUNDLE_NAME, "could_not_load_fst",
            new Object[] { fileName });
      }
    }
    return filter;
  }

  private MSymbol[] mergeLocalAndGlobalFocusSymbols(MSymbol[] global, MSymbol[] local) {
    MSymbol[] result;
    // If either side is empty, the other array is returned as is, without copying.
    if (local == null || local.length == 0)
      result = global;
    else if (global == null || global.length == 0)
      result = local;
    else {
      // Global symbols come first, then local. The focus process uses symbol 0 as the outermost
      // focus, so this order matters.
      int localLength = global.length;
      int globalLength = local.length;
      result = new MSymbol[localLength + globalLength];
      System.arraycopy(global, 0, result, 0, localLength);
      System.arraycopy(local, 0, result, localLength, globalLength);
    }
    return result;
  }

  /**
   * Sets local member variables which control how long spans are handled. These values come from
   * a comma delimited parameter of the form: maximum, countUnit, boundary, action. Fields may have
   * white space around them.
   * <p>
   * 
   * maximum: the maximum span length. If 0, no limit applies.
   * <p>
   * 
   * countUnit: either the word "characters" or the name of an annotation type.
   * <p>
   * 
   * boundary: either the word "boundary" (apply to every boundary) or the name of an annotation
   * type to which the limit applies.
   * <p>
   * 
   * action: either "skip" (no matches in a boundary that is too long) or "firstMatch" (use the
   * first match regime in a boundary that is too long).
   * 
   * @param parameter
   *          the long text parameter string
   * @throws JFSTAnnotatorInitializationException 
   *           if the maximum is not a number or a type name is unknown
   */
  private void processLongTextParameters(String parameter)
      throws JFSTAnnotatorInitializationException {
    if (parameter != null && parameter.length() > 0) {
      
      logger.log(Level.FINE, Messages.getFormattedMessage("config.long_text_parm", parameter)); //$NON-NLS-1$
      if (VERBOSE)
        System.out.println(Messages.getFormattedMessage("config.long_text_parm", parameter)); //$NON-NLS-1$
      
      // Fields are positional: maximum, count unit, boundary, action. StringTokenizer never
      // returns empty tokens, so an empty field shifts later fields one place left. Fields beyond
      // the fourth are ignored.
      StringTokenizer tokenizer = new StringTokenizer(parameter, ","); //$NON-NLS-1$
      String token;
      int position = 0;
      while (tokenizer.hasMoreTokens()) {
        token = tokenizer.nextToken().trim(); // remove any spaces
        switch (++position) {
        case 1:
          try {
            // A value of 0 or less disables the limit, since the limit is applied only when the
            // maximum is positive.
            this.longTextMaxLength = Integer.parseInt(token);
            logger.log(Level.FINE, Messages.getFormattedMessage("info.long_text_max_length", longTextMaxLength)); //$NON-NLS-1$
            if (VERBOSE)
              System.out.println(Messages.getFormattedMessage("info.long_text_max_length", longTextMaxLength)); //$NON-NLS-1$
          } catch (Exception e) {
            throw new JFSTAnnotatorInitializationException(BUNDLE_NAME, "invalid_long_text_maximum",
                new Object[] { token });
          }
          break;
          
        case 2:
          if (token.equals("characters")) { //$NON-NLS-1$
            logger.log(Level.FINE, Messages.getFormattedMessage("info.long_text_count_unit", longTextCountUnit)); //$NON-NLS-1$
            if (VERBOSE)
              System.out.println(Messages.getFormattedMessage("info.long_text_count_unit", longTextCountUnit)); //$NON-NLS-1$
            this.longTextCountUnit = null;
          } else {
            this.longTextCountUnit = this.typeSystem.getType(token);
            logger.log(Level.FINE, Messages.getFormattedMessage("info.long_text_count_unit", longTextCountUnit)); //$NON-NLS-1$
            if (VERBOSE)
              System.out.println(Messages.getFormattedMessage("info.long_text_count_unit", longTextCountUnit)); //$NON-NLS-1$
            if (this.longTextCountUnit == null)
              throw new JFSTAnnotatorInitializationException(BUNDLE_NAME,
                  "invalid_long_text_count_unit", new Object[] { token });
          }
          break;
          
        case 3:
          if (token.equals("boundary")) { //$NON-NLS-1$
            this.longTextBoundaryAnno = null;
            logger.log(Level.FINE, Messages.getFormattedMessage("info.boundary_action_token", token)); //$NON-NLS-1$
            if (VERBOSE)
              System.out.println(Messages.getFormattedMessage("info.boundary_action_token", token)); //$NON-NLS-1$
          } else {
            this.longTextBoundaryAnno = typeSystem.getType(token);
            if (this.longTextBoundaryAnno == null)
              throw new JFSTAnnotatorInitializationException(BUNDLE_NAME,
                  "invalid_long_text_boundary_name", new Object[] { token });
          }
          break;
          
        case 4:
          // Any other action word leaves the action at none, which also disables the limit.
          if (token.equalsIgnoreCase("skip")) { //$NON-NLS-1$
            this.longTextAction = LONG_TEXT_ACTION_SKIP;
            logger.log(Level.FINE, Messages.getMessage("info.skip_action")); //$NON-NLS-1$
            if (VERBOSE)
              System.out.println(Messages.getMessage("info.skip_action")); //$NON-NLS-1$
          } else if (token.equalsIgnoreCase("firstMatch")) { //$NON-NLS-1$
            this.longTextAction = LONG_TEXT_ACTION_FIRST_MATCH;
            logger.log(Level.FINE, Messages.getMessage("info.firstmatch_action")); //$NON-NLS-1$
            if (VERBOSE)
              System.out.println(Messages.getMessage("info.firstmatch_action")); //$NON-NLS-1$
          }
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Builds, once per JFST, two tables from the CAS default type order. type_priority maps a type
   * code to its index in that order. type_classes gives each priority index an ambiguity class,
   * starting as its own singleton class (index + 1). Because the result is cached, the type order
   * of the first CAS processed is reused for every later call.
   */
  private void computeTypePriorityClasses(CAS cas, List<List<Type>> combinable_type_groups)
      throws AnnotatorProcessException {
    int[] tp = ((FSIndexRepositoryMgr) cas.getIndexRepository()).getDefaultTypeOrder().getOrder();
    LowLevelTypeSystem lowLevelTypeSystem = cas.getLowLevelCAS().ll_getTypeSystem();
    // t2c maps a type code to its priority; each type starts in its own ambiguity class
    int[] t2c = new int[tp.length + 1];
    int[] ambiguity_classes = new int[tp.length + 1];
    for (int i = 0; i < tp.length; i++) {
      t2c[tp[i]] = i;
      ambiguity_classes[i] = i + 1;
    }
    ambiguity_classes[tp.length] = tp.length + 1;
    if (combinable_type_groups != null) {
      for (List clique : combinable_type_groups) {
        // find the lowest and highest priority of any type of the clique
        int lowest = 0x7FFFFFFE;
        int highest = -1;
        for (Iterator cIter = clique.iterator(); cIter.hasNext();) {
          Type t = (Type) cIter.next();
          int tc = lowLevelTypeSystem.ll_getCodeForType(t);
          int priority = t2c[tc];
          lowest = Math.min(lowest, priority);
          highest = Math.max(highest, priority);
        }

        // every type between the two must not already belong to another group
        int last = highest + 1;
        // Every priority index from lowest to highest joins class highest + 1, including types
        // between them that are not in the clique. For example, clique members at priorities 2 and
        // 4 put indices 2, 3 and 4 all in class 5. If any index was already claimed by an earlier
        // clique, processing stops with an exception naming that type.
        for (int i = lowest; i < last; i++) {
          if (ambiguity_classes[i] != i + 1) {
            throw new AnnotatorProcessException(BUNDLE_NAME, "error.conflict.ambig.list",
                new Object[] { lowLevelTypeSystem.ll_getTypeForCode(tp[i]).getName() });
          }
          if (VERBOSE)
            System.out.println("Type " + lowLevelTypeSystem.ll_getTypeForCode(tp[i]).getName()
                + " in ambiguity class " + last);
          ambiguity_classes[i] = last;
        }
      }
    }
    type_priority = t2c;
    type_classes = ambiguity_classes; // save results in member variable
  }

  /**
   * Performs the annotation by instructing the FST to traverse branches as they become available.
   *
   * @param cas
   *          cas to 'scan' in the annotation process.
   * @param mIt
   *          tree root; the scanning iterator that traverses the annotations grouped by token
   *          spans.
   * @return number of traversals started during this call.
   */
  public long process(CAS cas, MixedTypeSetSubIterator mIt) throws AnnotatorProcessException {

    if (VERBOSE)
      System.out.println("\n *** Cascade level *** " + getGrammarNumber()); //$NON-NLS-1$

    this.mixIt = mIt;
    this.countLoops = 0;
    this.rule_firings_count = 0;

    // Variables are cleared at every call, so values never carry over between documents.
    variables.clearVariable();

    Variable document_var = variables.get(DOCUMENT_VAR_NAME);
    if (document_var != null) {
      document_var.setValue(cas.getDocumentAnnotation());
    }

    for (SpecialVarSetter svs : specialVars) {
      svs.reset(cas);
    }

    if (this.mixIt == null)
      this.mixIt = new MixedTypeSetSubIterator();

    // This needs initializing...
    if (type_priority == null) {
      computeTypePriorityClasses(cas, stateTransitionTable.grabAmbiguousTypeNames());
    }
    this.mixIt.resetScanFilter(cas, this.scanFilter, type_priority, type_classes);

    // Without focus symbols, the whole document is scanned once. Otherwise it is scanned once per
    // matching chain of focus annotations.
    if (focusSymbols == null || focusSymbols.length == 0) {
      process0(cas, null);
    } else {
      FSIterator annotIter = cas.getAnnotationIndex(focusSymbols[0].getFSType()).iterator();
      annotIter.moveToFirst();
      while (annotIter.isValid()) {
        if (focusSymbols[0].test(annotIter.get())) {
          if (focusSymbols.length > 1)
            process1(cas, (AnnotationFS) annotIter.get(), 0);
          else
            process0(cas, (AnnotationFS) annotIter.get());
        }
        annotIter.moveToNext();
      }
    }
    return countLoops;
  }

  /**
   * If there are focus symbols, for each matching symbol, do this recursively to the
   * next-to-last one
   *
   * @param cas
   *          the cas
   * @param startDocAnnot
   *          annotation of the current focus
   * @param index
   *          of the current focus symbol (0,...)
   * @throws AnnotatorProcessException
   */
  private void process1(CAS cas, AnnotationFS startDocAnnot, int index)
      throws AnnotatorProcessException {

    logger.log(Level.FINEST, Messages.getFormattedMessage("info.process1.focus_annotation", //$NON-NLS-1$
        new Object[] { index, startDocAnnot.getType().getName(), startDocAnnot.getBegin(),
            startDocAnnot.getEnd() }));

    ++index;
    FSIterator annotIter = cas.getAnnotationIndex(focusSymbols[index].getFSType()).iterator();
    // Only annotations of the next focus type that start before the outer focus ends are visited,
    // starting from the outer focus position. Each level narrows the region.
    annotIter.moveTo(startDocAnnot);
    while (annotIter.isValid() && ((AnnotationFS) annotIter.get()).getBegin() < startDocAnnot.getEnd()) {
      if (focusSymbols[index].test(annotIter.get())) {
        // Recurses until the last focus symbol, then scans within that innermost annotation.
        if (focusSymbols.length > index + 1)
          process1(cas, (AnnotationFS) annotIter.get(), index);
        else
          process0(cas, (AnnotationFS) annotIter.get());
      }
      annotIter.moveToNext();
    }
  }

  /**
   * Main driver; When focus symbols are used, this is called for each, otherwise it is called once
   *
   * @param cas
   *          the cas
   * @param bound
   *          annotation of the current focus, or null
   * @throws AnnotatorProcessException
   */
  private void process0(CAS cas, AnnotationFS bound) throws AnnotatorProcessException {
    if (bound != null)
      logger.log(Level.FINEST, Messages.getFormattedMessage("info.process0.focus_annotation", //$NON-NLS-1$
          new Object[] { bound.getType().getName(), bound.getBegin(), bound.getEnd() }));

    int local_match_regime = matchRegime;
    if (VERBOSE)
      printScanIndex();

    JFSTFilter.FilterSession fs = JFSTFilter.createFilterSession(filter, this, cas, mixIt,
        local_match_regime, initialTransition);
    for (int neighborhoodIndex = 0; neighborhoodIndex < boundaryTypes.size(); ++neighborhoodIndex) {

      FSIterator boundIter = cas.getAnnotationIndex(boundaryTypes.get(neighborhoodIndex)).iterator();
      // Starts at the first boundary positioned at or after the focus annotation in index order.
      if (bound != null)
        boundIter.moveTo(bound);
      while (boundIter.isValid()) {

        AnnotationFS anno = (AnnotationFS) boundIter.get();
        // Stops at the first boundary beginning at or after the focus end.
        if (bound != null && anno.getBegin() >= bound.getEnd())
          break;

        /*
         * there are options that can change the match regime
         */
        local_match_regime = setLocalMatchRegime(anno);
        // Regime 0 means this boundary is skipped: nothing is collected or run for it.
        if (local_match_regime != Constants.matchNone) {
          if (mixIt == null)
            mixIt = new MixedTypeSetSubIterator();
          mixIt.ll_collect(anno);
          if (VERBOSE)
            printAnnosInScan();

          // set variables here $_document cannot change
          for (SpecialVarSetter var : specialVars) {
            Variable v = variables.get(var.varName);
            if (v != null)
              v.setValue(var.getAnnoCovering(anno));
          }
          fs.run();
        }

        // look for more in the next loops
        boundIter.moveToNext();
      } // while (boundIter.isValid()

      logger.log(
          Level.FINER,
          Messages.getFormattedMessage("info.pending_annotation_number", pendingAnnotations //$NON-NLS-1$
              .size()));
      // Pending additions are applied only after every boundary annotation of this type has been
      // scanned. Matches within one boundary type therefore see the CAS as it was before this
      // pass. Under regime 1, an annotation listed more than once is added only at its last
      // occurrence. That regime is the value computed for the last boundary annotation of this
      // pass, or the table regime if there was none.
      for (int i = 0; i < pendingAnnotations.size(); i++) {
        AnnotationFS anno = pendingAnnotations.get(i);
        if (local_match_regime == Constants.matchAll
            && checkDup(anno, i, pendingAnnotations))
          continue;
        cas.getIndexRepository().addFS(anno);
      }
      pendingAnnotations.clear();
      logger.log(Level.FINER, Messages.getFormattedMessage(
          "info.pending_deletion_number", pendingDeletions.size())); //$NON-NLS-1$
      // Deletions are applied after additions, so an annotation both posted and deleted in the
      // same pass ends up removed from the indexes.
      for (int i = 0; i < pendingDeletions.size(); i++) {
        AnnotationFS anno = pendingDeletions.get(i);
        if (local_match_regime == Constants.matchAll
            && checkDup(anno, i, pendingDeletions))
          continue;
        cas.getIndexRepository().removeFS(anno);
      }
      pendingDeletions.clear();

    } // while (neighborhoodIndex< boundaryTypes.size())
  }

  // Whether the annotation occurs again later in the list
  private boolean checkDup(AnnotationFS anno, int index, ArrayList<AnnotationFS> pendingA) {
    // Only later entries are compared, so the last of several equal entries is the one reported as
    // not a duplicate.
    for (int i = index + 1; i < pendingA.size(); i++) {
      if (anno.equals(pendingA.get(i)))
        return true;
    }
    return false;
  }

  /**
   * Starts a new traversal: counts it and clears the double stack.
   */
  final void startTraversal() {
    // Called by the engines once per traversal start. The count is returned by process.
    countLoops++;

    dStack.clear();

  }

  /**
   * Traverses the matched branches while evaluates and performs the transductions on a flying
   * basis.
   *
   * @param cas
   *          to traverse down.
   * @param anIterator
   *          traverser, an ambiguity tree.
   * @param localMatchRegime
   *          match regime (a Constants.match* code) passed on to each engine.
   * @param newDoubleStacks
   *          collector which signals a parallel branch.
   * @throws FSTRunTimeException
   *           when something goes wrong.
   */
  public final void traverseBranches(CAS cas, MixedTypeSetSubIterator anIterator, int localMatchRegime,
      List<Transition> newDoubleStacks) throws FSTRunTimeException {
    AnnotationElement traverse = anIterator.getAnnotationElement();
    // Engines are tried in order until one accepts. The iterator is put back on the starting
    // element before the next engine tries, so each engine starts from the same place.
    for (JFSTEvaluationEngine evaluator : evaluators) {
      if (evaluator.process(anIterator, localMatchRegime, newDoubleStacks, cas)) {
        return;
      }
      anIterator.moveTo(traverse);
    }
    // Reached only when no engine handled the element. The assert fails only when assertions are
    // enabled.
    logger.log(Level.SEVERE,
        Messages.getMessage("JFST.JFST.no_evaluator") + traverse); //$NON-NLS-1$
    assert (false);
  }

  /**
   * Finalizes the scan traversal when the scanner 'dies', and determines the next scanning start
   * location.
   *
   * @param cas
   *          the traversed CAS.
   * @param anIterator
   *          scanner to be manipulated accordingly.
   * @throws FSTRunTimeException when errors occur
   */
  public final boolean finalizeTraversal(CAS cas, MixedTypeSetSubIterator anIterator)
      throws FSTRunTimeException {

    // Every match branch is transduced, not just the longest. Only the choice of where to resume
    // depends on the advance setting.
    if (matchBranches.size() > 0) {
      for (int i = 0; i < matchBranches.size(); i++)
        transduce(cas, matchBranches.get(i));

      // With advance 1, scanning resumes relative to the last annotation of the furthest-ending
      // branch. An ascend symbol there moves up a level. A no-advance symbol leaves the scan on
      // that annotation. Otherwise it steps past it.
      if (advance == Constants.advanceSkip) {
        DoubleStack stack = getLongestMatch(matchBranches);
        anIterator.moveTo(stack.peekAnnotation());
        MSymbol symbol = stack.peekTransition().getSymbol().getMSymbol();
        if (symbol.isAscend())
          anIterator.moveUp();
        else if (!symbol.isNoAdvance())
          anIterator.moveToNext();
      } else {
        // Otherwise scanning resumes one element past the first annotation of the first branch, so
        // overlapping matches can start there.
        anIterator.moveTo(matchBranches.get(0).getFirstAnnotation());
        anIterator.moveToNext();
      }

      if (anIterator.isValid()) {
        anIterator.setFirst();
      }
      // clear the branches for the next scan.
      matchBranches.clear();
      return true;
    }
    // No match ended on a final state: restart one element after the current start.
    anIterator.moveToFirst();
    anIterator.moveToNext();

    if (anIterator.isValid())
      anIterator.setFirst();
    return false;

  }

  /**
   * Creates a <code>SpecialVarSetter</code> for each of the paragraph and sentence special
   * variables that the grammar uses; each retrieves the annotation covering the current scan.
   *
   * @param ts
   *          the type system to query for the covering annotation types
   * @return a list of <code>SpecialVarSetter</code>
   */
  private List<SpecialVarSetter> initSpecialVarMap(final TypeSystem ts) {

    List<SpecialVarSetter> specList = new ArrayList<SpecialVarSetter>();

    Type type;
    // A setter is created only for special variables the grammar actually declares.
    if (variables.get(PARAGRAPH_VAR_NAME) != null) {
      type = ts.getType("uima.tt.ParagraphAnnotation");
      specList.add(new SpecialVarSetter(PARAGRAPH_VAR_NAME, type));
    }
    if (variables.get(SENTENCE_VAR_NAME) != null) {
      type = ts.getType("uima.tt.SentenceAnnotation");
      specList.add(new SpecialVarSetter(SENTENCE_VAR_NAME, type));
    }
    return specList;
  }

  /**
   * Returns the match branch that ends furthest.
   *
   * @param ds
   *          the match branches, at least one
   */
  private DoubleStack getLongestMatch(ArrayList<DoubleStack> ds) {
    DoubleStack longest = ds.get(0);

    int max = longest.getLastPosition();

    for (int i = 1; i < ds.size(); i++) {
      DoubleStack dstack = ds.get(i);
      // Strictly greater: on equal end positions, the earlier branch wins.
      if (dstack.getLastPosition() > max) {
        longest = dstack;
        max = longest.getLastPosition();
      }
    }
    return longest;
  }

  /**
   * This takes a path through the transition graph and generates the appropriate annotation
   * updates, deletions, etc.
   */
  private void transduce(CAS cas, DoubleStack doublestack) throws FSTRunTimeException {
    int deletionsBefore = pendingDeletions.size();
    int annotationsBefore = pendingAnnotations.size();

    ArrayList<AnnotationFS> modifiedAnnotations = new ArrayList<AnnotationFS>();
    // assignments posted after the whole path is processed
    ArrayList<Utils.ModifiableObjectPair> postCandidates = new ArrayList<Utils.ModifiableObjectPair>();
    ArrayList<AnnotationFS> opens = new ArrayList<AnnotationFS>();
    AnnotationFS current = null;
    ExtInfoExtractor ext = new ExtInfoExtractor(cas);
    for (int i = 0; i < doublestack.size(); ++i) {
      Transition trans = doublestack.getTransition(i);
      MSymbol s = trans.getSymbol().getMSymbol();
      // Empty symbols do not consume an annotation, so current keeps its previous value.
      if (!s.isEmpty()) {
        current = doublestack.getAnnotation(i).get();
      }
      // Ascend pops the annotation saved by the matching descend. An ascend with no open descend
      // throws IndexOutOfBoundsException.
      if (s.isAscend()) {
        current = opens.remove(opens.size() - 1);
      }
      // Descend saves the current annotation and clears it until the matching ascend.
      if (s.isDescend()) {
        opens.add(current);
        current = null;
      }
      MSymbol regexSymbol = trans.getSymbol().getRegexSymbol();
      // The test result is discarded; the call is made only for any effect it has.
      if (regexSymbol != null)
        regexSymbol.test(doublestack.getAnnotation(i).get());
      TSymbol t = trans.getSymbol().getTSymbol();
      if (t != null) {
        ext.match = s;
        ext.ae = doublestack.getAnnotation(i);
        logger.log(Level.FINER, Messages.getFormattedMessage("info.posting", i));        //$NON-NLS-1$
        AnnotationFS old_fs_value = doublestack.getAnnotation(i).get();
        // Post type 2 targets the annotation tracked through descend and ascend, not the element
        // at position i.
        if (t.getPostType() == MiniPost.pANNO_CLOSE) {
          old_fs_value = current;
        }
        FeatureStructure new_fs_value = null;
        // Post type 3 always queues the old annotation for deletion and ignores the value returned
        // by post.
        if (t.getPostType() == MiniPost.pANNO_DELETE) {
          t.post(cas, old_fs_value, ext);
          pendingDeletions.add(old_fs_value);
        } else if (t.getPostType() == MiniPost.pANNO_PROMOTE) {
          new_fs_value = t.post(cas, old_fs_value, ext);
          if (t.isLowerDelete())
            pendingDeletions.add(old_fs_value);
        } else {
          new_fs_value = t.post(cas, old_fs_value, ext);
          // delay the posting
          if (t.isDelayedAssign()) {
            FeatureStructure assigned = new_fs_value == null ? t.getModifiedPostFS() : new_fs_value;
            postCandidates.add(new Utils.ModifiableObjectPair(t, assigned));
          }

        }
        if (new_fs_value != null) {
          // The component id and the fixed "mentionType" value are set only on types that declare
          // those features.
          if (idFeature != null) {
            Feature feat = new_fs_value.getType().getFeatureByBaseName(idFeature);
            if (feat != null)
              new_fs_value.setStringValue(feat, getComponentId());
            feat = new_fs_value.getType().getFeatureByBaseName("mentionType");
            if (feat != null)
              new_fs_value.setStringValue(feat, "UNKNOWN");
          }
          pendingAnnotations.add((AnnotationFS) new_fs_value);
        } else {
          // Counted as modified only when no new annotation was created, the symbol consumed an
          // annotation, and the target was not the descend/ascend-tracked one.
          if (t.getPostType() != MiniPost.pANNO_CLOSE && !s.isEmpty()
              && old_fs_value != null) {
            modifiedAnnotations.add(old_fs_value);
          }
        }
      }
    }// Loop
    for (Utils.ModifiableObjectPair tfs : postCandidates) {
      ((TSymbol) tfs.l).delayedPost(cas, (FeatureStructure) tfs.r);
    }
    // One firing is counted per path, however many annotations it added or deleted.
    boolean annotsAdded = (pendingAnnotations.size() - annotationsBefore > 0);
    boolean annotsDeleted = (pendingDeletions.size() - deletionsBefore > 0);
    if (annotsAdded || annotsDeleted)
      rule_firings_count++;

    // if rule firing logging is on, write a log entry
    if (ruleFiringsLog != null) {
      Variable ruleIdVar = variables.get("$ruleid");
      // A firing is logged only when the grammar set $ruleid on this path. Begin comes from the
      // first annotation, and end from the last position.
      if (ruleIdVar != null && ruleIdVar.getValue() != null) {
        int begin = doublestack.getFirstAnnotation().get().getBegin();
        int end = doublestack.getLastPosition();

        ruleFiringsLog.logFiring(pendingAnnotations
            .subList(annotationsBefore, pendingAnnotations.size()), pendingDeletions.subList(
            deletionsBefore, pendingDeletions.size()), modifiedAnnotations, begin, end,
            (String) ruleIdVar.getValue(), cas);

        // $ruleid signals logging; reset it for the next rule
        ruleIdVar.reset();
      }
    }
  }

  /**
   * This method returns the number of rule rule firings
   *
   * @return the number of rule firings that added or deleted annotations.
   */
  public long getRuleFiringsCount() {
    return rule_firings_count;
  }

  /**
   * returns the component id taken from the state transition table.
   *
   * @return Component name
   */
  public String getComponentId() {
    return this.componentId;
  }

  /**
   * Set the match regime based on the annotation.
   *
   * @param anno
   * @return local match regime, that determines the termination condition
   */
  private int setLocalMatchRegime(AnnotationFS anno) {
    /*
     * there are several options that might change the match regime
     */
    int local_match_regime = matchRegime;
    // The limit applies only when an action is set, the maximum is positive, and the boundary type
    // matches (or every boundary is chosen). For example, with maximum 1000 in characters, a
    // boundary spanning 0-1500 has length 1500. That exceeds 1000, so it is either skipped (regime
    // 0) or scanned under first match (regime 2).
    if (longTextAction != LONG_TEXT_ACTION_NONE && longTextMaxLength > 0
        && (longTextBoundaryAnno == null || longTextBoundaryAnno.equals(anno.getType()))) {
      // Only character counts are compared. With a type count unit, the regime is left unchanged.
      if (longTextCountUnit == null) {
        int length = anno.getEnd() - anno.getBegin();
        if (length > longTextMaxLength) {
          if (this.longTextAction == LONG_TEXT_ACTION_SKIP) {
            if (VERBOSE)
            System.out.println(Messages.getFormattedMessage("info.comp_skip_longtext", //$NON-NLS-1$
                new Object[] { componentId, anno.getBegin(), anno.getEnd(),
                    anno.getCoveredText().substring(0, Math.min(35, anno.getCoveredText().length())),
                    anno.getCoveredText().substring(Math.max(0, anno.getCoveredText().length() - 10)) }));
            logger.log(Level.INFO,
              Messages.getFormattedMessage("info.comp_skip_longtext", //$NON-NLS-1$
                new Object[] { componentId, anno.getBegin(), anno.getEnd(),
                    anno.getCoveredText().substring(0, Math.min(35, anno.getCoveredText().length())),
                    anno.getCoveredText().substring(Math.max(0, anno.getCoveredText().length() - 10)) }));

            local_match_regime = Constants.matchNone; // note no matches
          } else // otherwise, action is firstMatch. all subsequent matches are firstMatch
          {
            local_match_regime = Constants.matchFirst;
            if (VERBOSE)
              System.out.println(Messages.getFormattedMessage("info.comp_firstmatch_text", //$NON-NLS-1$
                new Object[] { componentId, anno.getBegin(), anno.getEnd(),
                    anno.getCoveredText().substring(0, Math.min(35, anno.getCoveredText().length())),
                    anno.getCoveredText().substring(Math.max(0, anno.getCoveredText().length() - 10)) }));
            logger.log(Level.INFO,
                Messages.getFormattedMessage("info.comp_firstmatch_text", //$NON-NLS-1$
                    new Object[] { componentId, anno.getBegin(), anno.getEnd(),
                        anno.getCoveredText().substring(0, Math.min(35, anno.getCoveredText().length())),
                        anno.getCoveredText().substring(Math.max(0, anno.getCoveredText().length() - 10)) }));

          }
        } // otherwise, count is ok, use original match regime
      } else if (VERBOSE)
        // when count units specified, match regime is "longest"
        System.out.println(Messages.getFormattedMessage("info.comp_longestmatch_text", //$NON-NLS-1$
            new Object[] { componentId, anno.getBegin(), anno.getEnd(),
                anno.getCoveredText().substring(0, Math.min(35, anno.getCoveredText().length())),
                anno.getCoveredText().substring(Math.max(0, anno.getCoveredText().length() - 10)) }));

    } else if (VERBOSE)
      System.out.println(Messages.getFormattedMessage("info.comp_longestmatch_text", //$NON-NLS-1$
          new Object[] { componentId, anno.getBegin(), anno.getEnd(),
              anno.getCoveredText().substring(0, Math.min(35, anno.getCoveredText().length())),
              anno.getCoveredText().substring(Math.max(0, anno.getCoveredText().length() - 10)) }));
    return local_match_regime;
  }

  /**
   * Sets the updated FST rule file grammarNumber.
   * 
   * @param grammarNumber -
  the new grammarNumber
   */
  public void setGrammarNumber(final int grammarNumber) {
    this.grammarNumber = grammarNumber;
  }

  /**
   * Returns the updated FST rule file grammarNumber.
   * 
   * @return this.grammarNumber the current grammarNumber
   */
  public int getGrammarNumber() {
    return grammarNumber;
  }

  /**
   * Gets the Variable pool for this component
   *
   * @return the variable pool
   */
  public VariablePool getVariablePool() {
    return variables;
  }

  /**
   * This is only for when verbosity is turned on. Prints the types of the scan filter.
   */
  private void printScanIndex() {
    // Prints on one line with no line break, ahead of the annotation preview.
    System.out.print("TYPES IN:   ");
    for (int i = 0; i < scanFilter.length; ++i)
      System.out.print(scanFilter[i].getName() + " ");
  }

  /**
   * This is only for when verbosity is turned on. Prints the annotations collected for the scan.
   */
  private void printAnnosInScan() {
    if (mixIt != null) {
      System.out.println("\nPREVIEW ANNOTATIONS IN SCAN:");
      for (mixIt.moveToFirst(); mixIt.isValid(); mixIt.moveToNext()) {
        AnnotationFS anno = mixIt.get();
        // fairly primitive way to display the data
        if (anno.getBegin() < 100)
          System.out.print(" ");
        if (anno.getBegin() < 10)
          System.out.print(" ");
        System.out.print(anno.getBegin() + "-" + anno.getEnd() + " ");
        if (anno.getEnd() < 100)
          System.out.print(" ");
        if (anno.getEnd() < 10)
          System.out.print(" ");
        // Text longer than 13 characters is shown as its first 7, "..", and its last 4 characters,
        // which is 13 in total. The text is then padded to a fixed column.
        int spans = anno.getCoveredText().length();
        if (spans <= 13)
          System.out.print(anno.getCoveredText());
        else {
          System.out.print(anno.getCoveredText().substring(0, 7));
          System.out.print("..");
          System.out.print(anno.getCoveredText().substring(spans - 4, spans));
          spans = 13;
        }
        // pad the rest
        for (int i = 30 - spans; i >= 0; --i)
          System.out.print(" ");
        System.out.print("D: ");
        while (anno != null) {
          String typeName = anno.getType().getName();
          // 46 is the character code of '.'. Only the last name segment is shown, cut to 9
          // characters.
          int lastPeriod = typeName.lastIndexOf(46);
          System.out.format("%-9s ", typeName.substring(lastPeriod + 1,
              Math.min(lastPeriod + 10, typeName.length())));
          // Lists the type of every alternative annotation at this position.
          if (mixIt.moveToAlternative())
            anno = mixIt.get();
          else
            anno = null;
        }
        System.out.println();
      }
      System.out.println("END PREVIEW ANNOTATIONS IN SCAN\n");
    }
  }

  final void postAnnotation(AnnotationFS fs) {
    pendingAnnotations.add(fs);
  }

  public interface RuleFiringsLog {
    /**
     * Annotated, deleted, and modified annotations are passed in as Java lists. The lists may be
     * modified by the next run of rules, so an implementation that needs their state later must
     * copy them.
     * 
     * @param annotated -
            The list of annotations that were added to the indexes.
     * @param deleted  -
            The list of annotations that were removed from the indexes.
     * @param modified  -
            The list of annotations that were modified or assigned to a variable.
     * @param begin  -
            The character begin of the text that was matched
     * @param end -
            The character end of the text that was matched
     * @param ruleId -
            The id of the rule that fired.
     * @param cas -
            The cas that is being annotated, in case there are more facts to add.
     */
    public void logFiring(List<AnnotationFS> annotated, List<AnnotationFS> deleted,
        List<AnnotationFS> modified, int begin, int end, String ruleId, CAS cas);
  }

  /**
   * This implementation of RuleFiringsLogger logs directly to the logging facility of the running
   * pipeline.
   */
  static class DefaultRuleFiringsLog implements RuleFiringsLog {
    Logger logger;

    DefaultRuleFiringsLog(Logger logger) {
      this.logger = logger;
    }

    /**
     * Assumes every logged structure is an annotation.
     */
    static String getFSString(FeatureStructure fs) {
      AnnotationFS anno = (AnnotationFS) fs;
      int begin = anno.getBegin();
      int end = anno.getEnd();
      return anno.getType().getShortName() + "[" + anno.getCoveredText() + "], " + begin + "-" + end;
    }

    public void logFiring(List<AnnotationFS> annotated, List<AnnotationFS> deleted,
        List<AnnotationFS> modified, int begin, int end, String ruleId, CAS cas) {
      // Builds one log entry per firing, listing additions, deletions and modifications.
      String str = "";
      for (AnnotationFS fs : annotated) {
        str += "\nAnnotate: " + getFSString(fs);
      }
      for (AnnotationFS fs : deleted) {
        str += "\nDelete: " + getFSString(fs);
      }
      for (AnnotationFS fs : modified) {
        str += "\nModify Annotation / Update Variable: " + getFSString(fs);
      }
      logger.log(Level.FINE, Messages.getFormattedMessage("info.rule", new Object[] { ruleId, str,
          begin, end }));
    }
  }

  /**
   * This implementation posts a RuleFired annotation for each firing. If that type isn't supported
   * by the current type system, then only the next log is used.
   */
  static class AnnotationRuleFiringsLog implements RuleFiringsLog {

    private static final String RuleFiredTypeName = "com.ibm.dlt.uimatypes.RuleFired";
    private static final String AnnotatedName = "annotated";
    private static final String DeletedName = "deleted";
    private static final String ModifiedName = "modified";
    private static final String RuleIDName = "ruleId";

    private final RuleFiringsLog next_log;
    private final JFST jfst;

    private final Type RuleFiredType;
    private final Feature Annotated, Deleted, Modified, RuleID;

    /**
     * Returns next unchanged when the type system lacks the RuleFired type.
     */
    static RuleFiringsLog create(RuleFiringsLog next, TypeSystem ts, JFST jfst) {
      Type ruleFiredType = ts.getType(RuleFiredTypeName);
      if (ruleFiredType != null)
        return new AnnotationRuleFiringsLog(ruleFiredType, next, jfst);
      else
        return next;
    }

    AnnotationRuleFiringsLog(Type RuleFiredType, RuleFiringsLog next_log, JFST jfst) {
      this.next_log = next_log;
      this.jfst = jfst;
      this.RuleFiredType = RuleFiredType;
      // Any of these features may be missing from the type. Missing ones are skipped when logging.
      Annotated = RuleFiredType.getFeatureByBaseName(AnnotatedName);
      Deleted = RuleFiredType.getFeatureByBaseName(DeletedName);
      Modified = RuleFiredType.getFeatureByBaseName(ModifiedName);
      RuleID = RuleFiredType.getFeatureByBaseName(RuleIDName);
    }

    private ArrayFS makeArray(List<AnnotationFS> fss, CAS cas) {
      int size = fss.size();
      // An empty list yields null, so the feature is set to null rather than to an empty array.
      if (size == 0) {
        return null;
      }
      ArrayFS array = cas.createArrayFS(size);
      for (int i = 0; i < size; i++) {
        AnnotationFS afs = fss.get(i);
        array.set(i, afs);
      }
      return array;
    }

    private void setFeature(AnnotationFS fs, Feature feature, List<AnnotationFS> fss, CAS cas) {
      if (feature != null) {
        ArrayFS array = makeArray(fss, cas);
        fs.setFeatureValue(feature, array);
      }
    }

    public void logFiring(List<AnnotationFS> annotated, List<AnnotationFS> deleted,
        List<AnnotationFS> modified, int begin, int end, String ruleId, CAS cas) {
      AnnotationFS fs = cas.createAnnotation(RuleFiredType, begin, end);

      setFeature(fs, Annotated, annotated, cas);
      setFeature(fs, Deleted, deleted, cas);
      setFeature(fs, Modified, modified, cas);
      if (RuleID != null)
        fs.setStringValue(RuleID, ruleId);

      if (next_log != null)
        next_log.logFiring(annotated, deleted, modified, begin, end, ruleId, cas);

      // The RuleFired annotation goes through the pending list and is indexed with the rule's
      // other additions. It is added after the next log, because annotated is a view of that list.
      this.jfst.postAnnotation(fs);
    }
  }

  /**
   * Supplies the matching alternatives of the current annotation element to postings.
   */
  static class ExtInfoExtractor implements ExtendedInfoExtractor {

    AnnotationElement ae = null;
    MSymbol match = null;

    CAS cas;

    public ExtInfoExtractor(CAS cas) {
      this.cas = cas;
    }

    /**
     * Returns the single annotation when there are no alternatives, or when fewer than two of them
     * pass the match test. Otherwise it returns a CAS array of the first annotation followed by
     * the matching alternatives, in chain order. ae and match must be set before each call.
     */
    public FeatureStructure getAlternatives() throws FSTRunTimeException {
      AnnotationFS first = this.ae.get();
      if (this.ae.getAlternative() == null)
        return first;
      else {
        // create the array and fill it...
        ArrayList<FeatureStructure> v = new ArrayList<FeatureStructure>();
        // The first element is expected to pass the match test; this is checked only with
        // assertions enabled.
        assert (match.test(first));
        v.add(first);
        AnnotationElement ap = this.ae.getAlternative();
        for (; ap != null; ap = ap.getAlternative()) {
          AnnotationFS next = ap.get();
          if (match.test(next))
            v.add(next);
        }
        if (v.size() < 2) {
          return first;
        } else {
          ArrayFS ar = cas.createArrayFS(v.size());
          for (int j = 0; j < v.size(); j++) {
            ar.set(j, v.get(j));
          }
          return ar;
        }
      }
    }
  }
}
