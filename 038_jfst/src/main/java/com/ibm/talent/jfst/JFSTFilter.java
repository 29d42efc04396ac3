package com.ibm.talent.jfst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.fst.ParserFilter;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.SymbolCompileException;
import com.ibm.talent.jfst.type.TypeResolver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

/**
 * This class provides "filtering" functionality to reduce the number of rule
 * evaluations we run over the index.
 *
 * For every position in the index, the types of the annotation and its alternatives
 * are mapped to the internal types of the <code>ParserFilter</code> and passed to it.
 * The filter updates its internal states and reports the start states from which
 * evaluation is started at that position. After all index positions have been
 * covered, the <code>ParserFilter</code> is run once more past the end of the index,
 * so that the states still kept around are finished.
 * 
 */
public final class JFSTFilter {

	/**
	 * Provides copyright notice
	 * @return The copyright.
	 */
	static String getCopyright() {
		return "\n\n" + "(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}
	
  /** The filter we use for automaton traversal. */
  final ParserFilter filter;
  /** The mapping of JFS types to internal types of the parser filter. */
  final int[] type_mapping;

  /** The start and continuation rules for our parser. */
  final Transition[] rules;

  /**
   * Creates a new JFST <code>JFSParserFilter</code>
   * @param f the filter to use
   * @param fstResolver
   * @param ts
   * @param srules
   * @throws SymbolCompileException
   * @throws DLTException
   */
  JFSTFilter(
    ParserFilter f,
    TypeResolver fstResolver,
    TypeSystem ts,
    StateTransitionTable srules) throws SymbolCompileException, DLTException {
    filter = f;
    rules = createRuleSets(srules);
    // createTypeMap may duplicate transitions in the filter and end its modification, so the
    // stored filter is the adjusted one once the constructor returns.
    type_mapping = createTypeMap(fstResolver, ts, filter);
  }

  /**
   * Creates a new parser filter from the stream provided.
   * @param f the input stream.
   * @param fstResolver
   * @param ts
   * @param srules
   * @throws IOException
   * @throws SymbolCompileException
   * @throws DLTException
   */
  JFSTFilter(
    final InputStream f,
    final TypeResolver fstResolver,
    final TypeSystem ts,
    final StateTransitionTable srules) throws IOException, DLTException, SymbolCompileException {
    // The stream is wrapped for reading but not closed here.
    this(new ParserFilter(new DataInputStream(f)), fstResolver, ts, srules);
  }

  /**
   * Gives every unmapped subtype below subStrip the filter type typeToStrip, recursing through
   * them. A subtype that already has its own mapping stops the descent, and its filter type is
   * recorded in strippedSubtypes.
   */
  private static void processSubTypes(
    TypeSystem ts,
    Type subStrip,
    int typeToStrip,
    int[] type_mapping,
    ParserFilter filter,
    BitSet strippedSubtypes)
    throws DLTException {
    List<Type> subTypes = ts.getDirectSubtypes(subStrip);
    LowLevelTypeSystem lTS = ts.getLowLevelTypeSystem();
    if (subTypes == null) {
      return;
    }
    if (subTypes.size() > 0) {
      for (Type subType : subTypes) {
        int subTypeId = lTS.ll_getCodeForType(subType);
        int tmappedType = type_mapping[subTypeId];
        // An unmapped subtype inherits the ancestor's filter type, and its own subtypes are
        // visited too.
        if (tmappedType == UNMAPPED) {
          type_mapping[subTypeId] = typeToStrip;
      	   processSubTypes(ts, subType, typeToStrip, type_mapping, filter, strippedSubtypes);
        }
        else {
          // A subtype with its own mapping keeps it; its subtree is handled when that type is
          // processed itself.
          strippedSubtypes.set(tmappedType);
        }
      }
    }
  }

  /**
   * Filter type for every JFS type the filter never names; it also stands for the position past
   * the end of the index.
   */
  final static int UNMAPPED = 1;
  /** An array for a single unmapped "type", used to simulate end-of-index entries. */
  final static int[] UNMAPPED_ARRAY = new int[] { UNMAPPED };

  private static int[] createTypeMap(
    final TypeResolver fstResolver,
    final TypeSystem ts,
    final ParserFilter fft)
    throws SymbolCompileException, DLTException {
    // Counts valid type codes upward from 1 so the map can be indexed by type code directly; with
    // codes 1 to 5 valid, length ends at 6.
    int length = 1;
    LowLevelTypeSystem lts = (LowLevelTypeSystem) ts;
    while (lts.ll_isValidTypeCode(length)) {
      length++;
    }
    int[] typemap = new int[length];
    Arrays.fill(typemap, UNMAPPED);
    Set<Map.Entry<String, Integer>> typesSet = fft.getTypesSet();
    List<Type> typesList = new ArrayList<Type>();
    for (Map.Entry<String, Integer> type : typesSet) {
      Type jfsType = fstResolver.findLocalizedTypeForSymbol(type.getKey());
      if (null != jfsType) {
        typesList.add(jfsType);
        int jfsTypeId = lts.ll_getCodeForType(jfsType);
        int typeId = type.getValue();
        // The first filter type found for a JFS type keeps the mapping; a later one has its
        // transitions duplicated onto the kept type.
        if (typemap[jfsTypeId] == UNMAPPED) {
          typemap[jfsTypeId] = typeId;
        }
        else {
          // we already map this one, so this is a real duplicate
          BitSet duplicatedTypes = new BitSet();
          duplicatedTypes.set(typemap[jfsTypeId]);
          fft.duplicateTransitions(typeId, duplicatedTypes);
        }
      }
    }
    // Ordered by depth below the top type, then by type code, so ancestors are processed before
    // their subtypes and the order is deterministic.
    Collections.sort(typesList, new Comparator<Type>() {
      private int getDepth(Type stripeType) {
        int tDepth = 0;
        Type top = ts.getTopType();
        while (!stripeType.equals(top)) {
          stripeType = ts.getParent(stripeType);
          tDepth++;
        }
        return tDepth;
      }

      public int compare(Type stripeType1, Type stripeType2) {
        // Depths and type codes are non-negative, so these differences cannot overflow.
        int depthComp = getDepth(stripeType1) - getDepth(stripeType2);
        if (depthComp == 0) {
          depthComp =
            lts.ll_getCodeForType(stripeType1)
              - lts.ll_getCodeForType(stripeType2);
        }
        return depthComp;
      }
    });
    boolean changedFilter = false;
    BitSet strippedSubtypes = new BitSet();
    for (Type strip : typesList) {
      // Symbols that resolved to no type are skipped.
      if (strip == null) {
        continue;
      }
      int typeToStrip = typemap[lts.ll_getCodeForType(strip)];
      processSubTypes(ts, strip, typeToStrip, typemap, fft, strippedSubtypes);
      if (!strippedSubtypes.isEmpty()) {
        fft.duplicateTransitions(typeToStrip, strippedSubtypes);
        // The set is shared across iterations, so it is emptied after each use.
        strippedSubtypes.clear();
        changedFilter = true;
      }
    }
    if (changedFilter) {
      fft.endModify();
    }

    return typemap;
  }

  private static Transition[] createRuleSets(final StateTransitionTable srules) {
    // Start rules are the targets of the root state's transitions in graph[1]; index i matches the
    // state number the filter passes to performRun.
    StateDescription rootState = srules.graph[1];
    Transition[] rules = new Transition[rootState.getLength()];
    for (int i = 0; i < rules.length; i++) {
      rules[i] = rootState.getTransition(i).getNextState();
    }
    return rules;
  }

  /**
   * Creates a session for processing a segment of the input stream. The
   * (mutable) segment is determined by the <code>SubIterator</code>. This
   * method returns a session that can choose whether to process the index
   * segment appropriately.
   * 
   * @param f
   *          the filter created by the JFST, submitted for convenience
   * @param jfst
   *          the JFST instance, submitted for convenience
   * @param tcas
   *          the CAS, submitted for convenience
   * @param childItr
   *          the iterator over the segment we process, defines the actual
   *          segment and provides the tools for traversing it
   * @param localMatchRegime
   *          the match regime in effect, for convenience
   * @param singleTrans
   *          a transition for a single rule, only used if the session does not
   *          filter
   * @return a filtered session if a filter is given, otherwise a non-filtered session
   */
  public static FilterSession createFilterSession(
    JFSTFilter f,
    JFST jfst,
    CAS tcas,
    MixedTypeSetSubIterator childItr,
    int localMatchRegime,
    Transition singleTrans) {
    // With no filter, every position is evaluated with the single transition singleTrans.
    return f != null ? f.new FilteredSession(jfst, tcas, childItr, localMatchRegime)
      : new NonFilteredSession(jfst, tcas, childItr, localMatchRegime, singleTrans);
  }

  /**
   * This implementation does the actual filtering on the index. It runs the
   * types of every index position (terminated by a fake end) through the
   * parser filter and uses the transitions that the filter returns to initiate
   * the appropriate evaluation.
   */
  final class FilteredSession implements FilterSession, ParserFilter.ParsingRunner {

    final JFST jfst;
    final CAS _tcas;
    final MixedTypeSetSubIterator _mixIt;
    final int localMatchRegime;
    int skipTo;
    final List<Transition> states;
    final int[] alternatives_store;

    /**
     * Two match sessions alternate: one holds the states after the previous position, the other
     * receives those after the current one.
     */
    final ParserFilter.MatchSession filter_session_A, filter_session_B;

    /**
     * Creates a new filtering session.
     * @param jfst1
     * @param tcas
     * @param mixIt
     * @param localMatchRegime
     */
    FilteredSession(
      JFST jfst1,
      CAS tcas,
      MixedTypeSetSubIterator mixIt,
      int localMatchRegime) {
      jfst = jfst1;
      _tcas = tcas;
      _mixIt = mixIt;
      this.localMatchRegime = localMatchRegime;
      skipTo = -1;
      alternatives_store = new int[type_mapping.length];
      filter_session_A = filter.createMatchSession();
      filter_session_B = filter.createMatchSession();
      states = new ArrayList<Transition>();
    }

    public boolean prepareRun(Object e) {
      AnnotationElement ae = (AnnotationElement) e;
      // Elements ending before the end of the last match are skipped; skipTo starts at -1, so
      // nothing is skipped before a match.
      if (ae.getEnd() < skipTo) {
        // covered by an earlier match
        return false;
      }
      // reset the state for this run
      states.clear();
      // The iterator is positioned at the run's start element, whatever position run() had
      // reached.
      _mixIt.moveTo(ae);
      _mixIt.setFirst();
      jfst.startTraversal();
      return true;
    }
    public void performRun(int allowedState) throws FSTRunTimeException {
      // All start rules allowed at this position are collected and evaluated together in
      // finalizeRun.
      states.add(rules[allowedState]);
    }
    public void finalizeRun(Object e) throws FSTRunTimeException {
      jfst.traverseBranches(_tcas, _mixIt, localMatchRegime, states);
      // After a match, skipTo becomes the end of the element the iterator stopped on.
      if (jfst.finalizeTraversal(_tcas, _mixIt)) {
        AnnotationElement nextMax = _mixIt.getAnnotationElement();
        skipTo = nextMax.getEnd();
      }
    }

    public boolean run() throws AnnotatorProcessException {
      ParserFilter.MatchSession localA = filter_session_A;
      ParserFilter.MatchSession localB = filter_session_B;
      localA.reset();
      skipTo = -1;
      _mixIt.moveToFirst();
      try {
        while (_mixIt.isValid()) {
          AnnotationElement ae = _mixIt.getAnnotationElement();
          int type_cnt = 0;
          int type = -1;
          AnnotationElement alt = ae;
          while (alt != null) {
            int fsref = alt.getFSRef();
            // The FS type code indexes type_mapping.
            int jfskind = type_mapping[((LowLevelCAS) _tcas).ll_getFSRefType(fsref)];
            // Only consecutive alternatives of the same filter type are collapsed.
            if (jfskind != type) { // skip repeated types
              alternatives_store[type_cnt++] = type = jfskind;
            }
            alt = alt.getAlternative();
          }
          localB.processTransitions(alternatives_store, type_cnt, ae, localA, this);
          // Runs started by processTransitions move the iterator, so it is put back on ae before
          // advancing one position.
          _mixIt.moveTo(ae);
          _mixIt.moveToNext();
          // Swap, so the states just produced become the input for the next position.
          ParserFilter.MatchSession tmps = localA;
          localA = localB;
          localB = tmps;
        }
        // A final step with the unmapped type past the end finishes the states still pending in
        // the filter.
        localB.processTransitions(UNMAPPED_ARRAY, 1, MixedTypeSetSubIterator.EmptyAE, localA, this);
        return true;
      } catch (AnnotatorProcessException e) {
        throw e;
      } catch (Exception e) {
        throw new AnnotatorProcessException(e);
      }
    }

  }

  static final class NonFilteredSession implements FilterSession {

    final JFST jfst;
    final CAS _tcas;
    final MixedTypeSetSubIterator _mixIt;
    final int localMatchRegime;
    Transition initialTransition;
    final List<Transition> state_list;

    /**
     * Creates a new non-filtering session.
     * @param jfst1
     * @param tcas
     * @param mixIt
     * @param localMatchRegime
     * @param singleTrans
     */
    NonFilteredSession(
      JFST jfst1,
      CAS tcas,
      MixedTypeSetSubIterator mixIt,
      int localMatchRegime,
      Transition singleTrans) {
      jfst = jfst1;
      _tcas = tcas;
      _mixIt = mixIt;
      this.localMatchRegime = localMatchRegime;
      initialTransition = singleTrans;
      state_list = new ArrayList<Transition>(1);
      state_list.add(initialTransition);
    }

    public boolean run() throws FSTRunTimeException {
      _mixIt.moveToFirst();
      // The loop ends only if each traversal advances the iterator; nothing in this method moves
      // it.
      while (_mixIt.isValid()) {
        jfst.startTraversal();
        jfst.traverseBranches(_tcas, _mixIt, localMatchRegime, state_list);
        jfst.finalizeTraversal(_tcas, _mixIt);
      }
      return true;
    }

  }

  /**
   * An interface to allow us to handle any filter session in a consistent way. We
   * need this, because some sessions are "trivial": they avoid initializing and
   * running the filter and just use the single rule provided to run the index.
   */
  interface FilterSession {
    boolean run() throws AnnotatorProcessException;
  }

}
