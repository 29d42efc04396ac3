/*
 * Builds and walks linked chains of AnnotationElements over the annotations beneath a cover
 * annotation. resetScanFilter must run first: it creates the TypeSetSubIterator that collect or
 * ll_collect drive to build the top-level path. Elements that the sub-iterator returns as
 * alternatives with a shared end are chained through alternative links, each such group is chained
 * to the next group through next links, and the path ends with EmptyAE. Callers steer a single
 * cursor, current, with the move methods, and first is its saved anchor. makeDown builds child
 * paths on request, either from annotations nested in the CAS or from an array or list feature.
 * Each child path ends in a marker element whose next leads back to the parent's successor.
 */
package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.test.MiniTestDescendInto;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.jcas.cas.FSList;
import org.apache.uima.jcas.cas.NonEmptyFSList;

class MixedTypeSetSubIterator
{
  /**
   * Read once at class load; tracing is on only when the system property JFST.VERBOSE is exactly
   * "1".
   */
  static private final boolean VERBOSE = "1".equals(System.getProperty("JFST.VERBOSE"));
  private AnnotationElement first;
  private AnnotationElement current;
  private CAS tCAS;
  /**
   * Drives the top-level scan; it is replaced on every resetScanFilter.
   */
  private TypeSetSubIterator subIt;
  /**
   * Clone of subIt used for descents; it is created on the first makeCASDown and reused
   * afterwards, until resetScanFilter drops it because it was cloned from the previous
   * sub-iterator.
   */
  private TypeSetSubIterator descendSubIt;
  /**
   * Reused across collect calls by clearing rather than reallocating.
   */
  private final AnnotationPath eList;
  /**
   * Number of groups on the top-level path, not counting the EmptyAE terminator.
   */
  private int countUsed = 0;
  /**
   * Terminator appended to every top-level path, so a cover with nothing beneath it still has one
   * element for first and current.
   */
  static final AnnotationElement EmptyAE = new AnnotationElement();

  MixedTypeSetSubIterator()
  {
    this.eList = new AnnotationPath();
  }

  public void resetScanFilter(CAS tCAS, Type[] scanFilter, int[] begins, int[] ends)
  {
    this.tCAS = tCAS;

    this.subIt = new TypeSetSubIterator(tCAS, scanFilter, begins, ends);

    // The old descent iterator was cloned from the old subIt, so it must not outlive it.
    this.descendSubIt = null;

    if (VERBOSE) {
      System.out.print("ScanFilter is: ");
      if (scanFilter != null) {
        for (int i = 0; i < scanFilter.length; i++) {
        	System.out.print(" " + scanFilter[i].getName());
        }
        System.out.println("!");
      } else {
        System.out.println("No scan filter");
      }
    }
  }

  // return this
  public MixedTypeSetSubIterator ll_collect(AnnotationFS coverAnno)
  {
    if (VERBOSE) {
      System.out.println("Getting new typesetsubiterator on : " + coverAnno.getType().getName() + " from " + coverAnno.getBegin() + "-" + coverAnno.getEnd() + ": " + coverAnno.getCoveredText());
    }

    this.first = null;
    this.countUsed = 0;
    this.eList.clear();

    ll_collectAEs(coverAnno);
    // These assertions hold because collecting always appends EmptyAE, even when the scan finds
    // nothing.
    assert(this.current != null);
    assert(this.first != null);

    return this;
  }

  /**
   * Builds elements from low-level CAS references and also sets each alternative's
   * first-alternative link back to its group head. For example, if the sub-iterator yields A and B
   * as alternatives ending at 3, then C ending at 7, the path is A (alternative B) followed by C
   * and then EmptyAE, and countUsed is 2.
   */
  private void ll_collectAEs(AnnotationFS coverAnno)
  {
    AnnotationElement ae = null;
    AnnotationElement last = null;
    
    this.subIt.advanceCoverAnno(coverAnno);
    this.countUsed = 0;
    
    LowLevelCAS llcas = this.tCAS.getLowLevelCAS();
    while (this.subIt.isValid()) {
      int end = this.subIt.getEnd();
      ae = new AnnotationElement(this.subIt.ll_get(),end,llcas);
      last = ae;
    
      while (this.subIt.moveToAlternativeOrNext()) {
        assert end == this.subIt.getEnd();
        AnnotationElement nextAlternative = new AnnotationElement(this.subIt.ll_get(),end,llcas);
        last.setAlternative(nextAlternative);
        last.setFirstAlternative(ae);
        
        last = nextAlternative;
      }
      // Closes the alternative chain, so moveToAlternative returns false at the group's last
      // member.
      last.setAlternative(null);
      last.setFirstAlternative(ae);
      
      this.countUsed += 1;
      this.eList.add(ae);
    }

    this.eList.add(EmptyAE);

    // With an empty scan, both cursors start on EmptyAE.
    this.first = (this.current = this.eList.getFirst());
  }
  
  public MixedTypeSetSubIterator collect(AnnotationFS coverAnno)
  {
    if (VERBOSE) {
      System.out.println("Getting new typesetsubiterator on : " + coverAnno.getType().getName() + " from " + coverAnno.getBegin() + "-" + coverAnno.getEnd() + ": " + coverAnno.getCoveredText());
    }

    this.first = null;
    this.countUsed = 0;
    this.eList.clear();

    collectAEs(coverAnno);
    assert(this.current != null);
    assert(this.first != null);

    return this;
  }

  /**
   * Same construction as ll_collectAEs, but it uses AnnotationFS objects and sets no
   * first-alternative links.
   */
  private void collectAEs(AnnotationFS coverAnno)
  {
    AnnotationElement ae = null;
    AnnotationElement last = null;

    this.subIt.advanceCoverAnno(coverAnno);
    this.countUsed = 0;

    while (this.subIt.isValid()) {
      int end = this.subIt.getEnd();
      ae = new AnnotationElement(this.subIt.get(),end);
      last = ae;
    
      while (this.subIt.moveToAlternativeOrNext()) {
    	  assert end == this.subIt.getEnd();
    	  AnnotationElement nextAlternative = new AnnotationElement(this.subIt.get(),end);
    	  last.setAlternative(nextAlternative);
    	  last = nextAlternative;
      }
      last.setAlternative(null);

      this.countUsed += 1;
      this.eList.add(ae);
    }
    
    this.eList.add(EmptyAE);

    this.first = (this.current = this.eList.getFirst());
  }

  public void setFirst(AnnotationElement first)
  {
    this.first = first;
  }

  /**
   * Saves the current position as the anchor that moveToFirst restores.
   */
  public void setFirst()
  {
    this.first = this.current;
  }

  public void moveToFirst()
  {
    this.current = this.first;
  }
  
  @Deprecated
  public AnnotationFS get()
  {
    return this.current.get();
  }

  public boolean isValid()
  {
    assert(this.current != null);
    return this.current.isValid();
  }

  public void moveToNext()
  {
    this.current = this.current.getNext();
  }

  /**
   * At the end of an alternative chain it returns false and leaves current where it was.
   */
  public boolean moveToAlternative()
  {
    AnnotationElement next = this.current.getAlternative();
    if (next == null) return false;
    this.current = next;
    return true;
  }

  public void moveToFirstAlternative()
  {
    this.current = this.current.getFirstAlternative();
  }

  /**
   * Returns the cached child path if current already has one. Otherwise it dives under the current
   * annotation, groups alternatives as collectAEs does, and, when anything is found, stores the
   * new path as current's down so later calls reuse it. An empty result is not cached, so a later
   * call rescans.
   */
  private AnnotationElement makeCASDown()
  {
    AnnotationElement down = this.current.getDown();

    if (down == null) {
      AnnotationPath downPath = new AnnotationPath();

      if (this.descendSubIt == null) {
    	  this.descendSubIt = this.subIt.clone();
      }

      this.descendSubIt.diveUnder(this.current.get());

      while (this.descendSubIt.isValid()) {
    	  int end = this.descendSubIt.getEnd();
    	  AnnotationElement ae = new AnnotationElement(this.descendSubIt.get(),end);
    	  AnnotationElement last = ae;

    	  while (this.descendSubIt.moveToAlternativeOrNext())
    	  {
    		  assert end == this.descendSubIt.getEnd();
    		  AnnotationElement nextAlternative = new AnnotationElement(this.descendSubIt.get(),end);
    		  last.setAlternative(nextAlternative);
    		  last.setFirstAlternative(ae);

    		  last = nextAlternative;
    	  }
    	  last.setAlternative(null);
    	  last.setFirstAlternative(ae);

    	  downPath.add(ae);
      }

      if (downPath.hasElements()) {
        downPath.linkLists(this.current);
        return downPath.getFirst();
      }
      else
      {
    	  return null;
      }
    }

    return down;
  }

  /**
   * Descends through the feature named by descendInto, or through the CAS when descendInto is
   * null. Each ArrayFS element, or each list head taken from head to tail, becomes one group. A
   * single element that makeAnnotationElement rejects makes the whole descent return null. When
   * the feature is neither an array nor a list, the CAS is used only if getDefaults is set.
   */
  public AnnotationElement makeDown(MiniTestDescendInto descendInto)
  {
    if (descendInto == null) {
      return makeCASDown();
    }

    AnnotationPath downPath = new AnnotationPath();

    FeatureStructure fs = this.current.get().getFeatureValue(descendInto.getDescendInto());

    if ((fs instanceof ArrayFS))
    {
      ArrayFS arrayFs = (ArrayFS)fs;
      // A zero-length array builds no elements and so falls through to return null.
      int size = arrayFs.size();
      for (int i = 0; i < size; i++)
      {
        AnnotationElement down = makeAnnotationElement(arrayFs.get(i));
        if (down == null)
        {
          return null;
        }

        downPath.add(down);
      }

    }
    else if ((fs instanceof FSList))
    {
      FSList headFS = (FSList)fs;
      while ((headFS instanceof NonEmptyFSList)) {
        NonEmptyFSList nonEmptyFS = (NonEmptyFSList)headFS;
        headFS = nonEmptyFS.getTail();

        AnnotationElement down = makeAnnotationElement((AnnotationFS)nonEmptyFS.getHead());

        if (down == null)
        {
          return null;
        }

        downPath.add(down);
      }
    } else if (descendInto.getDefaults()) {
      return makeCASDown();
    }

    if (downPath.hasElements())
    {
      // Feature-based paths are linked back up but not stored as current's down, so they are
      // rebuilt on every call.
      downPath.linkUps(this.current);
      return downPath.getFirst();
    }

    return null;
  }

  /**
   * An ArrayFS becomes an alternative chain headed by its element 0, with every member asserted to
   * share that end offset. An empty ArrayFS gives null. Any other structure is cast to
   * AnnotationFS and becomes a single element.
   */
  private AnnotationElement makeAnnotationElement(FeatureStructure fs)
  {
	AnnotationElement first;
    if ((fs instanceof ArrayFS))
    {
      ArrayFS arrayFs = (ArrayFS)fs;
      int size = arrayFs.size();
      if (size < 1) return null;

      AnnotationFS afs = (AnnotationFS)arrayFs.get(0);
      int end = afs.getEnd();
      first = new AnnotationElement(afs,end);
      AnnotationElement last = first;
      for (int i = 1; i < size; i++)
      {
    	  afs = (AnnotationFS)arrayFs.get(i);
    	  assert end == afs.getEnd();
          AnnotationElement nextAlternative = new AnnotationElement(afs,end);
          
          last.setAlternative(nextAlternative);
          last.setFirstAlternative(first);
          last = nextAlternative;
      }
      
      last.setAlternative(null);
      last.setFirstAlternative(first);
    }
    else
    {
      AnnotationFS afs = (AnnotationFS)fs;
      first = new AnnotationElement(afs,afs.getEnd());
    }

    return first;
  }

  public void moveDown(AnnotationElement ae)
  {
    assert(ae != null);
    this.current = ae;
  }

  /**
   * True only when the inspected element, which is current or, if atNext is set, its next, is not
   * valid and has a successor. In other words, it is the marker at the end of a child path, from
   * which moveUp can resume the parent level.
   */
  public boolean hasUp(boolean atNext)
  {
    AnnotationElement next = this.current;
    
    if (atNext) next = next.getNext();
    if (next == null) return false;
    if (next.isValid()) return false;
    
    next = next.getNext();
    return (next != null);
  }

  /**
   * Steps from the end marker to the parent's successor; the assertion requires the cursor to be
   * on such a marker.
   */
  public void moveUp()
  {
    assert(!this.current.isValid());
    this.current = this.current.getNext();
  }

  public AnnotationElement getAnnotationElement()
  {
    return this.current;
  }
  
  public void moveTo(AnnotationElement ae)
  {
    assert (ae != null);
    this.current = ae;
  }
  
  /**
   * Singly linked list builder over AnnotationElement next links; listTail allows appending in
   * constant time.
   */
  private final class AnnotationPath {
	  AnnotationElement listHead;
	  AnnotationElement listTail;
	  
	  AnnotationPath()
	  {
	  }
	 
	  AnnotationElement getFirst()
	  {
		  return listHead;
	  }
	  
	  void add(AnnotationElement ae)
	  {
	      if (listHead == null) {
	        listHead = (listTail = ae);
	      } else {
	        listTail.setNext(ae);
	        listTail = ae;
	      }
	  }

	  boolean hasElements()
	  {
	      return listHead != null;
	  }
	  
	  void linkLists(AnnotationElement downTail)
	  {
	      downTail.setDown(listHead);
	      linkUps(downTail);
	  }
	  
	  /**
	   * Appends a marker element with handle 0 and upTail's end whose next is upTail's next, so
	   * walking off the child path continues after the parent. listTail is not advanced to the
	   * marker.
	   */
	  void linkUps(AnnotationElement upTail)
	  {
	      AnnotationElement endUp = new AnnotationElement( 0, upTail.getEnd(), null );
	      endUp.setNext(upTail.getNext());
	      listTail.setNext(endUp);
	  }
	  
	  /**
	   * Resetting only the head is enough, because the next add sees a null head and overwrites
	   * listTail as well.
	   */
	  void clear()
	  {
		  listHead = null;
	  }
	  
	  public String toString()
	  {
		  String s = "[";
		  AnnotationElement next = listHead;
		  boolean first = true;
		  while (next != null) {
			  	s = s + next;
			  	if (!first)
				    s = s + ',';
			  	else
			    	first = false;
			  	
				next = next.getNext();
		  }

		  return s + "]";
	  }
  }
}
