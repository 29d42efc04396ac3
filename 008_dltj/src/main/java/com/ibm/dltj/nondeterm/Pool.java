/*
 * Hands out reusable Poolable objects of one class from a fixed number of slots, creating each
 * lazily by reflection. PAT marks which slots are free, and numAvailable counts them; valid checks
 * that the two agree. nextProbable guesses the next free slot so that evoke can usually skip the
 * scan. init must run before evoke.
 */
package com.ibm.dltj.nondeterm;

// Polymorphic Pool -- stores the types of object in the pool for
// future use
public class Pool {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings Ltd. 2003, 2013.\n\n";
  }
  private int poolSize;
  private Poolable[] pool;
  Class elementClass = null;
  private boolean[] PAT; // Pool Availability Table

  public int numAvailable = 0;
  private int nextProbable = 0;

  // if pool is intact validate it
  public boolean valid() {
    int ncount = 0;
    for (int i = 0; i < poolSize; i++) {
      if (PAT[i]) {
        ncount++;
      }
    }
    return (ncount == numAvailable);
  }

  // returning an object from the pool
  public Poolable evoke() {
    // Fast path: the guessed slot is free, so take it and advance the guess, wrapping to 0.
    if (PAT[nextProbable]) {
      PAT[nextProbable] = false;
      numAvailable--;
      int retval = nextProbable;
      if (nextProbable < (poolSize - 1))
        nextProbable++;
      else nextProbable = 0;
      return getExisting(retval);
    }
    for (int i = 0; i < poolSize; i++) {
      if (PAT[i]) {
        PAT[i] = false;
        numAvailable--;
        return getExisting(i);
      }
    }
    // Every slot is taken, so a fresh instance is returned that no slot records.
    return newElement();
  }

  private Poolable getExisting(int nextProbable2) {
    Poolable retval = pool[nextProbable2];
    // The first use of a slot creates its object, and reg4pool stores the slot index so reclaim
    // can free it later.
    if (retval == null) {
      retval = newElement();
      pool[nextProbable2] = retval;
      retval.reg4pool(nextProbable2, this);
    }
    return retval;
  }

  private Poolable newElement() {
    try {
      return (Poolable) elementClass.newInstance();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void reclaim(int pID) {
    if (pID != -1) {
      PAT[pID] = true;
      numAvailable++;
      // The slot just freed is the first one the next evoke tries.
      nextProbable = pID;
    }
  }

  public boolean init(Class obj, int size) {
    poolSize = size;

    // create the pool
    elementClass = obj;
    pool = new Poolable[poolSize];
    PAT = new boolean[poolSize];
    for (int i = 0; i < poolSize; i++) {
      PAT[i] = true;
    }
    numAvailable = poolSize;
    nextProbable = 0;
    return valid();
  }
}
