package com.ibm.talent.jfst;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndex;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Iterates over the annotations of a set of types. One low-level sub-iterator is kept per
 * filter type, and a TypeIteratorHeap chooses which of them delivers the next annotation.
 * It is customary to use this class with the 'diveUnder', 'advanceCoverAnno' and
 * 'moveToAlternativeOrNext' methods.
 */
final class TypeSetSubIterator {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Vendor 2006, 2013.\n\n";
  }

  /**
   * Creates a filter Array given an Iterable over types and a TypeSystem. The filter allows the
   * set of sub-iterators to iterate over a superset of the respective FS index; class
   * TypeSetSubIterator is responsible for ignoring/skipping FSes that are not in its type set.
   *
   * @param subsumers An Iterable over the types, e.g. a Collection.
   * @param typeSystem The type system to work on.
   * @return An Array with a set of type filters; if no usable type is given, the filter is based
   *         on uima.tcas.Annotation.
   */
  public static Type[] computeScanFilter(
      Iterable<Type> subsumers,
      TypeSystem typeSystem) {
    if (shouldUseStdIterator()) {
      return UsingStdIterator.computeScanFilter(subsumers, typeSystem);
    } else {
      return UsingRootIterator.computeScanFilter(subsumers, typeSystem);
    }
  }

  /**
   * Decides whether the standard index iterator is used instead of the root iterator.
   *
   * @return true for UIMA versions below 2.3
   */
  static boolean shouldUseStdIterator() {
    // Version 2.3 maps to 23.
    int version = (10 * UIMAFramework.getMajorVersion()) + UIMAFramework.getMinorVersion();
    return (version < 23);
  }

  /**
   * Returns an iterator over the given index, depending on the UIMA version.
   *
   * @param asi the index to iterate over
   * @return a low-level iterator over the index
   */
  static LowLevelIterator getIterator(final LowLevelIndex asi) {
    if (shouldUseStdIterator()) {
      return UsingStdIterator.getIterator(asi);
    } else {
      return UsingRootIterator.getIterator(asi);
    }
  }

  private final LowLevelIterator[] iterators;

  final int[] type_priority;

  final int[] type_classes;

  protected final TypeIteratorHeap heap;

  final LowLevelCAS lcas;

  int coverEnd;
  int coverBegin;

  final int begin_code;
  final int end_code;

  /**
   * 0 means there is no current annotation, which is what isValid tests.
   */
  private int current_anno = 0;
  /**
   * A gap wider than this is crossed with moveTo, and a smaller one by stepping with moveToNext.
   */
  final static int SKIP_THRESHOLD = 100;

  /**
   * Scan filter and iterator strategy based on the root iterator of an index.
   */
  static class UsingRootIterator {
    /**
     * Collects the given types together with all their properly subsumed types.
     *
     * @param subsumers
     * @param typeSystem
     * @return the filter types
     */
    private static Type[] computeScanFilter(
        final Iterable<Type> subsumers,
        final TypeSystem typeSystem) {
      final Set<Type> filter = new HashSet<Type>();
      boolean ok = true;
      final Type annotationType = typeSystem.getType("uima.tcas.Annotation");

      final Iterator<Type> subsumersIt = subsumers.iterator();
      while (subsumersIt.hasNext()) {
        Type nextsubsumer = subsumersIt.next();
        // Annotation itself is never added here. A type already present, for example one added as
        // a subtype of an earlier one, is not expanded again.
        if ((nextsubsumer != null) && !nextsubsumer.equals(annotationType) && !filter.contains(nextsubsumer)) {
          filter.add(nextsubsumer);
          final Iterator<?> subsumeds = typeSystem.getProperlySubsumedTypes(nextsubsumer).iterator();
          while (subsumeds.hasNext()) {
            final Type subsumed = (Type) subsumeds.next();
            filter.add(subsumed);
          }
        }
      }

      // True only when no usable type was given, in which case the filter falls back to Annotation
      // and all its subtypes.
      ok = filter.size() == 0;

      if (ok) {
        filter.add(annotationType);
        final Iterator<?> subsumeds = typeSystem.getProperlySubsumedTypes(annotationType).iterator();
        while (subsumeds.hasNext()) {
          final Type subsumed = (Type) subsumeds.next();
          filter.add(subsumed);
        }
      }

      final Type[] scanFilter = new Type[filter.size()];
      return filter.toArray(scanFilter);
    }

    static LowLevelIterator getIterator(final LowLevelIndex index) {
      return index.ll_rootIterator();
    }
  };

  /**
   * Scan filter and iterator strategy based on the standard iterator of an index.
   */
  static class UsingStdIterator {
    /**
     * Collects the given types, keeping only those that are not subsumed by another one.
     *
     * @param subsumers
     * @param typeSystem
     * @return the filter types
     */
    private static Type[] computeScanFilter(
        final Iterable<Type> subsumers,
        final TypeSystem typeSystem) {
      final ArrayList<Type> filter = new ArrayList<Type>();
      Type[] scanFilter;
      final Type annotationType = typeSystem.getType("uima.tcas.Annotation");

      final Iterator<Type> subsumersIt = subsumers.iterator();
      while (subsumersIt.hasNext()) {
        final Type a = subsumersIt.next();
        if ((a != null) && !a.equals(annotationType)) {
          // is a subsumed by nothing?
          boolean ok = true;
          final Iterator<Type> filterit = filter.iterator();
          while (filterit.hasNext()) {
            final Type b = filterit.next();
            // Drops a if it is already kept or subsumed by a kept type, and removes kept types
            // that a subsumes. Afterwards no filter type subsumes another: [Token, SubToken] and
            // [SubToken, Token] both yield [Token].
            if (a.equals(b) || typeSystem.subsumes(b, a)) {
              ok = false;
              break;
            }
            if (typeSystem.subsumes(a, b)) {
              filterit.remove();
            }
          }

          if (ok) {
            filter.add(a);
          }
        }
      }

      if (filter.size() > 0) {
        scanFilter = new Type[filter.size()];
        scanFilter = filter.toArray(scanFilter);
      } else {
        scanFilter = new Type[] {annotationType};
      }
      return scanFilter;
    }

    static LowLevelIterator getIterator(final LowLevelIndex index) {
      return index.ll_iterator();
    }
  };

  /**
   * Creates one sub-iterator per index type and fills the heap.
   *
   * @param cas
   * @param indexTypes
   * @param typePriority
   * @param classes
   */
  public TypeSetSubIterator(
    final CAS cas,
    final Type[] indexTypes,
    final int[] typePriority,
    final int[] classes) {

    this.type_priority = typePriority;
    this.type_classes = classes;
    this.lcas = (LowLevelCAS) cas;

    final LowLevelTypeSystem ts = this.lcas.ll_getTypeSystem();
    this.begin_code = ts.ll_getCodeForFeatureName("uima.tcas.Annotation:begin");
    this.end_code = ts.ll_getCodeForFeatureName("uima.tcas.Annotation:end");

    final LowLevelIndexRepository ir = this.lcas.ll_getIndexRepository();
    this.iterators = new LowLevelIterator[indexTypes.length];

    for (int idx = 0; idx < indexTypes.length; ++idx) {

      // One sub-iterator per filter type, indexed in the same order as indexTypes.
      final LowLevelIndex asi =
        ir.ll_getIndex(
            "AnnotationIndex",
            ts.ll_getCodeForType(indexTypes[idx]));

      this.iterators[idx] = getIterator(asi);
    }

    this.heap = new TypeIteratorHeap(this.iterators.length);
    for (int idx=0; idx < this.iterators.length; ++idx) {
      // Each call refills the current top cell. The refilled cell sinks behind the cells still at
      // -1, so n calls fill every cell exactly once.
      this.updateHeapTop(this.iterators[this.heap.getTopIteratorIdx()]);
    }
    this.coverEnd = this.coverBegin = 0;
  }

  /**
   * Copy constructor.
   *
   * @param original
   */
  private TypeSetSubIterator(final TypeSetSubIterator original) {
    this.lcas = original.lcas;
    this.type_priority = original.type_priority;
    this.type_classes = original.type_classes;
    this.coverEnd = original.coverEnd;
    this.coverBegin = original.coverBegin;
    this.iterators = new LowLevelIterator[original.iterators.length];
    for (int idx = 0; idx < this.iterators.length; ++idx)
      this.iterators[idx] = (LowLevelIterator) original.iterators[idx].copy();
    this.heap = original.heap.clone();
    this.current_anno = original.current_anno;
    this.begin_code = original.begin_code;
    this.end_code = original.end_code;
  }

  /**
   * Copies this iterator, including its sub-iterators and heap.
   *
   * @return a copy of this iterator
   */
  @Override
  public TypeSetSubIterator clone() {
    return new TypeSetSubIterator(this);
  }

  private void setCurrAnno() {
    // The top only counts while it begins before the cover end. An exhausted sub-iterator (begin
    // Integer.MAX_VALUE - 1) therefore gives no current annotation.
    if (this.heap.getTopNextMatch() < this.coverEnd) {
      this.current_anno = this.iterators[this.heap.getTopIteratorIdx()].ll_get();
    } else {
      this.current_anno = 0;
    }
  }

  private void updateHeapTop(final LowLevelIterator iterator) {
    if (iterator.isValid()) {
      final int anno = iterator.ll_get();
      this.heap.updateTop(
          this.lcas.ll_getIntValue(anno, this.begin_code),
          this.lcas.ll_getIntValue(anno, this.end_code),
          this.type_priority[this.lcas.ll_getFSRefType(anno)]);
    } else {
      // An exhausted sub-iterator sinks below every real begin, and getTopEnd then reports 0.
      this.heap.updateTop(Integer.MAX_VALUE - 1, 0, 0);
    }
  }

  private void skipTo(
      final int anno,
      final int annoBegin) {
    LowLevelIterator iterator = this.iterators[this.heap.getTopIteratorIdx()];
    // Repositions each sub-iterator that surfaces at the top until the top begins at or after
    // annoBegin.
    while (this.heap.getTopNextMatch() < annoBegin) {
      iterator.moveTo(anno);
      this.updateHeapTop(iterator);
      iterator = this.iterators[this.heap.getTopIteratorIdx()];
    }
  }

  private void advanceTo(final int annoBegin) {
    LowLevelIterator iterator = this.iterators[this.heap.getTopIteratorIdx()];
    while (this.heap.getTopNextMatch() < annoBegin) {
      // Steps the top sub-iterator forward past every annotation that begins before annoBegin.
      while (iterator.isValid() && (this.lcas.ll_getIntValue(iterator.ll_get(), this.begin_code) < annoBegin)) {
        iterator.moveToNext();
      }

      this.updateHeapTop(iterator);
      iterator = this.iterators[this.heap.getTopIteratorIdx()];
    }
  }

  private void goBelow(final int anno) {
    // type_classes is indexed by priority code, not by type code.
    final int annoClass = this.type_classes[this.type_priority[this.lcas.ll_getFSRefType(anno)]];
    this.coverEnd = this.lcas.ll_getIntValue(anno, this.end_code);
    this.coverBegin = this.lcas.ll_getIntValue(anno, this.begin_code);

    LowLevelIterator iterator = this.iterators[this.heap.getTopIteratorIdx()];

    // skip candidates that end behind the cover or belong to another class
    while (iterator.isValid() && ((this.heap.getTopEnd() > this.coverEnd) || (annoClass != this.type_classes[this.heap.getTopPriority()]))) {
      iterator.moveToNext();
      this.updateHeapTop(iterator);

      final LowLevelIterator iterator2 = this.iterators[this.heap.getTopIteratorIdx()];
      // If the top now begins at or after the cover end, the search stops with no current
      // annotation.
      if (this.heap.getTopNextMatch() >= this.coverEnd) {
        this.current_anno = 0;
        return;
      }
      iterator = iterator2;
    }

    if (!iterator.isValid()) {
      this.current_anno = 0;
      return;
    }

    // Skips candidates with exactly the cover's span whose priority code is below annoClass.
    while (this.heap.getTopPriority() < annoClass && this.heap.getTopEnd() == this.coverEnd && this.heap.getTopNextMatch() == this.coverBegin) {
      iterator.moveToNext();
      this.updateHeapTop(iterator);
      iterator = this.iterators[this.heap.getTopIteratorIdx()];
    }
    this.setCurrAnno();
  }

  /**
   * Moves the cover to the given annotation, which is expected to lie behind the current cover.
   *
   * @param anno
   */
  public void advanceCoverAnno(final AnnotationFS anno) {
    this.coverBegin = anno.getBegin();

    // This is the FS reference of anno, despite the name.
    final int annoClass = this.lcas.ll_getFSRef(anno);

    if ((this.coverBegin - this.coverEnd) > SKIP_THRESHOLD) {
      this.skipTo(annoClass, this.coverBegin);
    } else {
      this.advanceTo(this.coverBegin);
    }
    this.coverEnd = anno.getEnd();
    this.setCurrAnno();
  }

  /**
   * Positions this iterator on the annotations covered by the given annotation.
   *
   * @param anno
   */
  public void diveUnder(final AnnotationFS anno) {
    this.coverBegin = anno.getBegin();
    final int nm = this.heap.getTopNextMatch();
    final int annoClass = this.lcas.ll_getFSRef(anno);
    if ((this.coverBegin - nm) > SKIP_THRESHOLD) {
      this.skipTo(annoClass, this.coverBegin);
    } else if (this.coverBegin > nm) {
      this.advanceTo(this.coverBegin);
    } else {
      // The cover begins at or before the current match, so the state must move backwards.
      // Clearing sets every begin to -1, which makes skipTo reposition every sub-iterator with
      // moveTo.
      this.heap.clear();
      this.skipTo(annoClass, this.coverBegin);
    }
    this.goBelow(annoClass);
  }

  /**
   * Moves to an annotation of a higher-priority class at the same span, or else behind the
   * current annotation.
   *
   * @return true if an alternative at the same span was found
   */
  public boolean moveToAlternativeOrNext() {
    final int oldBegin = this.heap.getTopNextMatch();
    final int oldEnd = this.heap.getTopEnd();
    final int oldClass = this.type_classes[this.heap.getTopPriority()];

    final LowLevelIterator iterator = this.iterators[this.heap.getTopIteratorIdx()];
    iterator.moveToNext();
    this.updateHeapTop(iterator);
    // An alternative needs the same begin and end and a priority code below the old class.
    if (this.heap.getTopNextMatch() == oldBegin && this.heap.getTopEnd() == oldEnd && this.heap.getTopPriority() < oldClass) {
      this.setCurrAnno();
      return true; // alternative class annotation found
    }
    // Otherwise continues with annotations that begin at or after the old end.
    this.advanceTo(oldEnd);
    this.setCurrAnno();
    return false;
  }

  public boolean isValid() {
    return this.current_anno != 0;
  }

  public AnnotationFS get() {
    return (AnnotationFS) this.lcas.ll_getFSForRef(this.current_anno);
  }

  public int ll_get() {
    return this.current_anno;
  }

  public int getEnd() {
    // Reads the heap top, which is meaningful only while there is a current annotation.
    assert (this.current_anno != 0);
    return this.heap.getTopEnd();
  }
}
