package com.ibm.dltj.uima_annotator.flow;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.HashSet;
import java.util.Set;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasMultiplier_ImplBase;
import org.apache.uima.cas.AbstractCas;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceAccessException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * A CasMultiplier that segments Document text.
 * <p>Configuration parameters:
 * <dl>
 * <dt>SegmentSize</dt>
 * <dd>The maximum size of the chunks into which the incoming CAS should
 * be split.  The length is expressed in Java <tt>char</tt> units.</dd>
 * <dt>DiscardTypes</dt>
 * <dd>A string array containing the fully-qualified names of Types that should
 * be discarded from the chunks.  By default, a chunk will contain all of the 
 * Annotations from the incoming CAS that intersect with the chunk.</dd>
 * <dt>StateType</dt>
 * <dd>The fully-qualified name of the Annotation type that receives the
 * segment state of each chunk.</dd>
 * </dl>
 * <p>System Requirements:
 * <ul>
 * <li>The CAS must support the state Type, otherwise the text is not split.
 * </ul>
 */
@Copyright( "\n\n(C) Copyright Sample Vendor Ltd. 2006, 2012.\n\n" )
public class ChunkerAnnotator extends CasMultiplier_ImplBase {
  /*
   * Segment state values stored into the state annotation.  Various of these
   * may be combined into a single value.
   */

  /**
   * Indicates that the chunk is capable of standing alone.
   */
  static final int SEGMENT_IDENTIFIER_STANDALONE = 0x0000;

  /**
   * Indicates the first in a series of segments.
   */
  private static final int SEGMENT_IDENTIFIER_START = 0x0001;

  /**
   * Indicates an intermediate segment.
   */
  private static final int SEGMENT_IDENTIFIER_INTERMEDIATE = 0x0002;

  /**
   * Indicates the final segment of a series.
   */
  static final int SEGMENT_IDENTIFIER_END = 0x0004;

  /**
   * The name of the state feature in the state Annotation that stores the state
   * information.
   */
  static final String SEGMENT_STATE = "segmentState";

  /**
   * Logger to use.
   */
  private Logger _logger;
  
  /**
   * Segment size in Java <tt>char</tt> units.
   */
  private int _segmentSize;
  
  /**
   * Computed parameter, 5 percent of the segment size, unless that is less
   * than 200, in which case 200, but never more than the segment size.
   */
  private int _range;
  
  /**
   * {@link CharacterIterator} used for sentence-break detection.
   */
  private CharacterIterator _characterIter;
  
  /**
   * Object used for sentence-break detection.
   */
  private TextChunkSeparator separator;

  /**
   * If this is <tt>false</tt>, it indicates to {@link #hasNext()} that it 
   * should return <tt>FALSE</tt>.  This method is called immediately after 
   * {@link #process(CAS)}.  If this field is <tt>false</tt>, it indicates that
   * some condition was met that would prohibit the creation of additional CAS
   * instances.  This might occur, for instance, if the CAS being processed has
   * already been divided or is too small to divide.
   */
  private boolean _chunkingActive;

  /**
   * The document text, retrieved from the {@link #_sourceCas}.
   */
  private String _document;
  
  /**
   * Length of the text string, for convenience.
   */
  private int _documentSize;
  
  /**
   * Index of the offset that the generated CAS has already crested.  The next 
   * CAS starts at the offset (zero based and inclusive) and proceeds up to the
   * {@link #_segmentSize} or to the end of the original.
   */
  private int _offset;

  /**
   * The source CAS, retrieved from {@link #process(CAS)}.
   */
  private CAS _sourceCas;

  /**
   * The list of fully-qualified Types that should be suppressed from the 
   * generated CAS instances.
   */
  private final Set<String> _discardTypes = new HashSet<String>();

  /**
   * The fully-qualified name of the state type.
   */
  private String _stateTypeName;


  /* (non-Javadoc)
   * @see org.apache.uima.analysis_component.CasMultiplier_ImplBase#initialize(org.apache.uima.UimaContext)
   */
  @Override
  public void initialize( final UimaContext aContext ) throws ResourceInitializationException {
    super.initialize(aContext);

    _logger = aContext.getLogger();
    
    _stateTypeName = (String) aContext.getConfigParameterValue("StateType");
    // Unboxing means a missing SegmentSize value throws NullPointerException here.
    _segmentSize = (Integer) aContext.getConfigParameterValue("SegmentSize");
    _logger.log(Level.CONFIG, Messages.getFormattedMessage("ChunkerAnnotator.segsize", Integer.valueOf(_segmentSize)));
    
    // A missing DiscardTypes array makes the loop throw NullPointerException; an empty array
    // discards nothing.
    final String[] discard = (String[]) aContext.getConfigParameterValue("DiscardTypes");
    for (final String element : discard) {
      _discardTypes.add(element);
    }
    
    try {
      /*
       * Give the separator the sentence-break rule file so that accept/pass
       * determinations can be made.
       */
      final InputStream inputStream = aContext.getResourceAsStream("BreakRuleDictionary");
      // When no BreakRuleDictionary resource is configured, separator stays null.
      if (inputStream != null) {
        try {
          separator = new TextChunkSeparator(inputStream);
        } finally {
          inputStream.close();
        }
      }
    } catch (final ResourceAccessException e) {
      _logger.log(Level.SEVERE, Messages.getMessage("ChunkerAnnotator.initerror"), e);
    } catch (final DLTException e) {
      _logger.log(Level.SEVERE, Messages.getMessage("ChunkerAnnotator.initerror"), e);
    } catch (final IOException e) {
      _logger.log(Level.SEVERE, Messages.getMessage("ChunkerAnnotator.initerror"), e);
    }
    
    /*
     * From the segment size, compute the range within which to find a break
     * point.
     */
    _range = _segmentSize/20;
    if (_range < 200) {
      // The minimum range, for very small segment sizes.
      _range = 200;
    }
    if (_segmentSize < _range) {
      // The range never exceeds the segment size.
      _range = _segmentSize;
    }
  }


  /**
   * Reset critical internal state to typicalized values.
   */
  private void reset () {
    // Clearing _chunkingActive makes hasNext() return false, ending output for the current source
    // CAS, and the text and source CAS references are dropped.
    _document = null;
    _documentSize = 0;
    _offset = 0;
    _sourceCas = null;
    _chunkingActive = false;
  }

  
  /* (non-Javadoc)
   * @see org.apache.uima.analysis_component.CasMultiplier#process(org.apache.uima.cas.CAS)
   */
  public void process (final CAS aCAS) {
    /*
     * Assume something is wrong.  The {@link #hasNext()} method will return this
     * value unless we discover otherwise.
     */
    _chunkingActive = false;
  
    /* Test to see if the source Sofa has enough text to split. */
    _sourceCas = aCAS;
    _document = _sourceCas.getDocumentText();
    _documentSize = _document.length();
    // Text no longer than the segment size, including empty text, produces no chunks; the CAS
    // passes on unsplit.
    if (_documentSize <= _segmentSize) {
      /*
       * The incoming CAS is too small, so clear all fields and simply pass the
       * text along as the initial segment on the downstream AE.
       */
      reset();
      return;
    }

    /*
     * See if the type system contains the AnnotationFS for state support.  If
     * not then bypass--the type system we're running under does not support the
     * State Annotation.
     */
    if (_sourceCas.getTypeSystem().getType(_stateTypeName) == null) {
      /*
       * There is no support for the State type, so bypass.
       */
      reset();
      return;
    }

    /*
     * We're not bypassing segmentation, so start at the beginning of the text.
     */
    _offset = 0;
    
    /*
     * Set up for sentence-break detection.
     */
    _characterIter = new StringCharacterIterator(_document);
    
    _chunkingActive = true;
  }

  /* (non-Javadoc)
   * @see org.apache.uima.analysis_component.CasMultiplier#hasNext()
   */
  public boolean hasNext () {
    if (! _chunkingActive) {
      /*
       * There are cases (bypass) where we're not ready to produce any more
       * splits, so return <tt>false</tt> without question.
       */
      return false;
    } else {
      /*
       * Otherwise, return <tt>true</tt> if there are more characters available.
       */
      return (_offset < _documentSize);
    }
  }

  /* (non-Javadoc)
   * @see org.apache.uima.analysis_component.CasMultiplier#next()
   */
  public AbstractCas next () {
    /*
     * The new CAS receives the segment text, the copied annotations and the
     * state annotation.
     */
    final CAS segmentCas = getEmptyCAS();
    segmentCas.setDocumentLanguage(_sourceCas.getDocumentLanguage());

    /*
     * Determine whether this is the first, an intermediate, or the last
     * segment.  Then set up a maximum offset for the end segment.
     */
    int endOffset = _offset + _segmentSize;

    /*
     * We'll compute the segment state at the same time.
     */
    int segmentState = 0;

    // The first segment never also gets END, because process() only activates chunking for text
    // longer than the segment size.
    if (_offset == 0) {
      /*
       * This counts as a start segment because it's the first one.
       */
      segmentState |= SEGMENT_IDENTIFIER_START;
    }
    if (endOffset >= _documentSize) {
      /*
       * If the nominal end-point is beyond the end of the original document text
       * then reset it to the end.  This is the end segment.
       */
      endOffset = _documentSize;
      segmentState |= SEGMENT_IDENTIFIER_END;
    }
    if (segmentState == 0) {
      /*
       * This is an undistinguished segment, neither start nor end.
       */
      segmentState = SEGMENT_IDENTIFIER_INTERMEDIATE;
    }

    /*
     * Move to a more suitable break point found by the break rule.
     */
    _characterIter.setIndex(_offset);
    // The search window is [endOffset - _range, endOffset], in absolute document offsets. Example:
    // offset 0, segment size 100000 and range 5000 search from 95000 to 100000. Because _range
    // never exceeds the segment size, the window never starts before _offset.
    final int breakPoint = (separator == null) ? endOffset :
        separator.getBestBreakPoint(_characterIter, endOffset - _range, _range);

    // The chunk is [_offset, breakPoint) of the source text, and copied annotations are rebased so
    // the chunk starts at 0.
    segmentCas.setDocumentText(_document.substring(_offset, breakPoint));
    copyAnnotations(segmentCas, _offset, breakPoint);

    /*
     * Create the state annotation.  This is entered at position zero with
     * zero length.
     */
    final Type stateType = segmentCas.getTypeSystem().getType(_stateTypeName);
    final Feature stateFeature = stateType.getFeatureByBaseName(SEGMENT_STATE);
    // The state annotation sits at 0..0 so it covers no text; copyAnnotations treats 0..0
    // annotations as non-range and keeps them at 0..0.
    final AnnotationFS stateAnnotation = segmentCas.createAnnotation(stateType, 0, 0);
    stateAnnotation.setIntValue(stateFeature, segmentState);
    // Without being added to the index, the state annotation would not be found through the
    // segment CAS indexes downstream.
    segmentCas.getIndexRepository().addFS(stateAnnotation);

    /*
     * The next segment starts at this segment's break point.
     */
    _offset = breakPoint;
    // Reaching the end calls reset(), so hasNext() returns false even though _offset would already
    // equal the document size.
    if (_offset >= _documentSize) {
      /*
       * We have arrived at the end of the document.
       */
      reset();
    }
  
    return segmentCas;
  }

  
  /**
   * Index the annotations from the source CAS into the destination CAS.  This
   * requires adjusting the offsets of all of the annotations, and filtering out
   * all of the discard types.
   * 
   * @param segmentCas
   * @param startOffset
   * @param endOffset
   */
  private void copyAnnotations (final CAS segmentCas, final int startOffset, final int endOffset) {
    /*
     * Create a CAS copier that will provide for the insertion of new Feature
     * Structures.
     */
    final LrwCasCopier casCopier = new LrwCasCopier (_sourceCas, segmentCas);
    
    /*
     * Build the set of instances that are already handled.  Enter the document
     * annotation into this set so that it doesn't take part.
     */
    final Set<FeatureStructure> copiedInstances = new HashSet<FeatureStructure>();
    // Marking the source document annotation as handled keeps it out of the segment CAS, where its
    // full-document span would not fit.
    copiedInstances.add(_sourceCas.getDocumentAnnotation());

    /*
     * Acquire the TypeSystem's for both the Source CAS and Destination CAS to
     * manage the annotation offsets.
     */
    final TypeSystem sourceTypeSystem = _sourceCas.getTypeSystem();
    final TypeSystem destinationTypeSystem = segmentCas.getTypeSystem();

    final Feature sourceBegin = sourceTypeSystem.getFeatureByFullName("uima.tcas.Annotation:begin");
    final Feature sourceEnd = sourceTypeSystem.getFeatureByFullName("uima.tcas.Annotation:end");
    final Feature destinationBegin = destinationTypeSystem.getFeatureByFullName("uima.tcas.Annotation:begin");
    final Feature destinationEnd = destinationTypeSystem.getFeatureByFullName("uima.tcas.Annotation:end");

    // Length of the segment in the destination CAS.
    final int segmentLength = endOffset - startOffset;

    /*
     * Traverse all of the Annotation instances in the annotation index.
     */
    FSIterator iter;

    /*
     * Get the list of all of the annotation instances.
     */
    iter = _sourceCas.getAnnotationIndex().iterator();
    while (iter.hasNext()) {
      final FeatureStructure sourceFS = (FeatureStructure) iter.next();
      // Only the exact type name is compared, so subtypes of a discarded type are still copied.
      if (_discardTypes.contains(sourceFS.getType().getName())) {
        /*
         * Ignore types on the discard-types list.
         */
        continue;
      } else if (copiedInstances.contains(sourceFS)) {
        /*
         * Ignore instances that have already been copied and entered into the
         * index.
         */
        continue;
      } else {
        copiedInstances.add(sourceFS);
      }

      /*
       * Compute the adjusted offsets for begin and end.
       */
      final int beginSource = sourceFS.getIntValue(sourceBegin);
      final int endSource = sourceFS.getIntValue(sourceEnd);
      int beginDestination;
      int endDestination;
      // A 0..0 annotation from the source is copied into every chunk, not only the first one.
      if (beginSource == 0 && endSource == 0) {
        /*
         * This is a non-range instance, so merely keep the locations at
         * zero-zero.
         */
        beginDestination = 0;
        endDestination = 0;
      } else {
        /*
         * This is a range instance.  Compute the revised offsets.
         */
        beginDestination = Math.max(beginSource - startOffset, 0);
        endDestination = endSource - startOffset;
      }

      /*
       * First test to see if the instance starts beyond either end.
       */
      if (endDestination < 0 || beginDestination >= segmentLength) {
        /*
         * Annotation starts either above or below the destination span.
         */
        continue;
      } else {
        // Annotations crossing the break point are clipped, not dropped. With segment length 1000,
        // a rebased span 990..1010 becomes 990..1000.
        if (endDestination > segmentLength) {
          /*
           * Clip the end to the end of the segment.
           */
          endDestination = segmentLength;
        }
      }

      /*
       * At this point, we think we have an annotation that should be stored into
       * the second CAS.  Attempt to copy the FeatureStructure, and then adjust
       * the coordinates.
       */
      final FeatureStructure destinationFS = casCopier.copyFS(sourceFS);
      destinationFS.setIntValue(destinationBegin, beginDestination);
      destinationFS.setIntValue(destinationEnd, endDestination);
      segmentCas.addFsToIndexes( destinationFS );
    }
  }

  /**
   * Chooses a chunk end inside a search window from break-rule dictionary matches. It prefers a
   * strong break, then the last weak break, then the furthest match end, and finally the window
   * start.
   */
  private static class TextChunkSeparator {

    /**
     * Match buffer for sentence breaks.
     */
    private final MatchBuffer _matchBuffer = new MatchBuffer (); 

    /**
     * Break rule dictionary used to find sentence breaks.
     */
    private final Dictionary _breakRule;

    /**
     * Construct a generic sentence break analyser.
     * 
     * @param breakRuleFile
     * @throws DLTException
     */
    TextChunkSeparator (final InputStream breakRuleFile) throws DLTException {
      _breakRule = new Dictionary ( breakRuleFile, 0 );
    }

    /**
     * Advance the current offset point to the best available break point found
     * by the break rule.
     * <br>
     * If no break point can be found, then the minimum proposed offset is used.
     * 
     * @param characters the text, positioned at the current offset
     * @param minProposed the lowest acceptable break offset
     * @param range the size of the range in which to look for a break
     */
    int getBestBreakPoint (
        final CharacterIterator characters, 
        final int minProposed,
        final int range) {
      /*
       * We'll find the best break point between the minimum constraint and the
       * size of the segment.
       */
      int bestBreakPoint;
      // The iterator covers the whole document, so this is the document length, not the nominal
      // end of the segment.
      final int end = characters.getEndIndex();
      if (minProposed > end) {
        /*
         * If the minimum constraint is beyond the end of the characters that
         * remain then exercise an unconditional break at the end, which may not
         * even be a complete phrase.
         */
        bestBreakPoint = end;
      } else {
        bestBreakPoint = minProposed;
      }
      // Example: minProposed 95000 with range 5000 gives endProposed 100000.
      final int endProposed = minProposed + range;
      /*
       * This may discover any phrase or period character that can serve as a
       * delimiter for continuing in a subsequent Sofa.
       */
      int lastBreakPoint;
      if (endProposed >= end) {
        /*
         * We are within the range where a conditional break could occur, but
         * the range extends beyond the current end.  This means we have exactly
         * (or under) the segment length "budget" but there is still some
         * number of characters (positive) that need to be allocated to a 
         * chunk.  To avoid a potentially dangerous, very small chunk, we'll
         * simply force the end point.
         */
        return end;
      } else if (_breakRule == null) {
        // With no rule dictionary, the final test always returns bestBreakPoint, which here equals
        // minProposed, the window start.
        lastBreakPoint = bestBreakPoint;
      } else {
        /*
         * Start with the best break point we've found so far.  Iterate through
         * break points that will be smaller than the end position (which may
         * not be the absolute end of the character sequence.)
         */
        characters.setIndex(bestBreakPoint);
        // Starting at endProposed means no weak break has been seen yet; the final test then falls
        // back to bestBreakPoint.
        lastBreakPoint = endProposed;
        int position = minProposed;
        // Clearing the buffer keeps results from the previous chunk out of this search.
        _matchBuffer.clear();
        while (position < endProposed 
            && _breakRule.lookupLongest(characters, _matchBuffer)) {
          final TokenClassGloss gloss = (TokenClassGloss) _matchBuffer.gloss[0].first();
          final int breakPoint = gloss.getMatchEnd(position, _matchBuffer.index[0]);
          // Requiring each match to end beyond bestBreakPoint guarantees forward progress, so the
          // loop cannot keep matching at the same index.
          if (breakPoint > bestBreakPoint && breakPoint <= endProposed) {
            /*
             * The break point lies within the search range.
             */
            bestBreakPoint = breakPoint;
            if (gloss.is(32)) {
              /*
               * This is a strong sentence-break.  There is no need to continue
               * searching as this is the biggest break action we will find.
               */
              return bestBreakPoint;
            } else if (gloss.is(16)) {
              /*
               * A weak sentence break.  Remain in the loop, but record the 
               * break point so that if no strong sentence breaks are found 
               * within the target range then we exit at this point.
               */
              lastBreakPoint = breakPoint;
            }
          } else {
            /*
             * The match does not advance within the search range, so stop.
             */
            break;
          }

          /*
           * Advance the characters to the end of the rule match.
           */
          characters.setIndex(breakPoint);

          /*
           * Don't lose track of the previous position even when resetting the
           * character iterator for the next match.
           */
          position = characters.getIndex();
          // Each lookup adds its match to the buffer; cleared, the next match is the one at [0].
          _matchBuffer.clear();
        }
      }

      // A recorded weak break wins over later, further matches. Otherwise the furthest in-range
      // match end is used, or minProposed if nothing matched.
      if (lastBreakPoint < endProposed) {
        return lastBreakPoint;
      } else {
        return bestBreakPoint;
      }
    }
  }
}
