/*
 * Stands in for 038_jfst's com.ibm.talent.jfst.JFSTFilter while 008's com.ibm.dltj.fst.ParserFilter
 * (the dltj core) is not in the build. It holds only what JFST calls. Without a ParserFilter a
 * binary .flt prefilter cannot be read, so the constructor refuses (JFST reports
 * "could_not_load_fst"), and every position is evaluated with the single start transition, as the
 * real class does when no filter is given. Delete this file when JFSTFilter.java comes in.
 */
package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.type.TypeResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;

final class JFSTFilter {

  JFSTFilter(InputStream f, TypeResolver fstResolver, TypeSystem ts, StateTransitionTable srules)
      throws IOException {
    throw new IOException("parser filters (.flt) need com.ibm.dltj.fst.ParserFilter, not in this build");
  }

  static FilterSession createFilterSession(JFSTFilter f, final JFST jfst, final CAS tcas,
      final MixedTypeSetSubIterator mixIt, final int localMatchRegime, Transition singleTrans) {
    final List<Transition> states = new ArrayList<Transition>(1);
    states.add(singleTrans);
    return new FilterSession() {
      public boolean run() throws FSTRunTimeException {
        mixIt.moveToFirst();
        while (mixIt.isValid()) {
          jfst.startTraversal();
          jfst.traverseBranches(tcas, mixIt, localMatchRegime, states);
          jfst.finalizeTraversal(tcas, mixIt);
        }
        return true;
      }
    };
  }

  interface FilterSession {
    boolean run() throws AnnotatorProcessException;
  }
}
