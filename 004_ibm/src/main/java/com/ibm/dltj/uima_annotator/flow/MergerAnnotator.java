package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;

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
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * Merges segments of a document that has been split into multiple sofas.
 * <p>What is done:
 * <NL>
 * <LI>The sofa text is concatenated</LI>
 * <LI>All annotations are copied</LI>
 * <LI>All types identified in the "DiscardTypes" configuration parameter are discarded</LI>
 * </NL>
 * The primary mission in life is to pull together documents into a single sofa that have been 
 * split into segments.
 * <p>What doesn't happen:
 * <NL>
 * <LI>Sentences are not joined.  If documents are being segmented, do not use them for any analysis where 
 * the sentence boundaries are critical.</LI>
 * </NL>
 * <p>The key <b>configuration parameters</b> for this analyzer are:
 * <NL>
 * <LI><b>StateType</b> -- the type where the "segmentState" feature identifies the processing status.</LI>
 * </NL>
 *
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public class MergerAnnotator extends CasMultiplier_ImplBase
{
  /**
   * One merged CAS is built across successive process calls. These fields keep it until next()
   * hands it out and reset() clears them.
   */
  private CAS          _mergedCas;
  // Have we completed a CAS?
  private boolean      _completedCas;
  private String       _language;
  
  // buffer for the document text, so we can append to a long string
  private final StringBuilder _documentBuffer = new StringBuilder();
  private final Set<String> _discardTypes = new HashSet<String>();
    
  // The type where the processing status is maintained
  private String       _stateType;
  
  public void initialize(UimaContext aContext) throws ResourceInitializationException {
    super.initialize(aContext);
    _stateType = (String)aContext.getConfigParameterValue("StateType");
    
    for(String typeName : (String[])aContext.getConfigParameterValue("DiscardTypes")) {
      _discardTypes.add(typeName);
    }
  }
  
  public void process(CAS cas) {
    // Bit 4 of the state value marks the last segment. A missing state annotation, or a value of
    // 0, counts as last, so an unsegmented document comes straight out as its own merged CAS.
    Type segmentStateType = cas.getTypeSystem().getType(_stateType);
    AnnotationFS segmentStateFS = null;
    Feature segmentStateFeature;
    int segmentStateValue;

    AnnotationIndex segmentStateIter = cas.getAnnotationIndex(segmentStateType);
    if (segmentStateIter.size() == 0) {
      // Just assume if it isn't there, that it's the "final" state here
      segmentStateValue = 4;
    }
    else {
      // Only the first state annotation is considered
      segmentStateFS = (AnnotationFS)segmentStateIter.iterator().next();
      segmentStateFeature = segmentStateType.getFeatureByBaseName("segmentState");
      segmentStateValue = segmentStateFS.getIntValue(segmentStateFeature);
      if (segmentStateValue == 0) {
        // an unset state is treated as final
        segmentStateValue = 4;
      }
    }
    
    if (_mergedCas == null) {
      // Only the first segment of a document creates the output CAS. Languages set on later
      // segments are ignored.
      _mergedCas = getEmptyCAS();
      // Fetch the language from the first document we see
      _language = cas.getDocumentLanguage();
    }
    
    // capture the current position of buffer to use as the shift when copying annotations from the source
    // cas
    int beginShift = _documentBuffer.length();
    // append the document text for this piece of the doc
    _documentBuffer.append(cas.getDocumentText());
    // bring over the annotations, shifted by the position of this piece in the merged text.
    // Note that we need to skip the state fs of this piece.
    copyAnnotations(cas, beginShift, segmentStateFS);

    // see if we're the final CAS to be provided, based on the state being 'final'
    if (((segmentStateValue & 4) == 4)) {
      // Only bit 4 is tested, so values such as 5 or 6 also end the document. The text is written
      // once, after every segment has been appended.
      _completedCas = true;
      _mergedCas.setDocumentLanguage(_language);
      _mergedCas.setDocumentText(_documentBuffer.toString());
    }
  }
  
  private void copyAnnotations(CAS fromCas, int beginShift, AnnotationFS segmentStateFS) {
    // A new copier is made for each source CAS. Copied annotations keep offsets into the source
    // text, so they are shifted by the buffer length captured before this segment was appended.
    // For example, if the earlier segments total 120 characters, an annotation at [5,10] becomes
    // [125,130].
    final LrwCasCopier casCopier = new LrwCasCopier(fromCas, _mergedCas);
    // We copy everything except the doc annotation and the segmentState annotation
    final Set<FeatureStructure> alreadyCopiedFsSet = new HashSet<FeatureStructure>();
    // Each source's document annotation is never copied, so segments do not add extra document
    // annotations to the merged CAS.
    alreadyCopiedFsSet.add(fromCas.getDocumentAnnotation());
    // segmentStateFS is going to show in the list, so skip it too
    if (segmentStateFS != null) {
      alreadyCopiedFsSet.add(segmentStateFS);
    }
    final TypeSystem mergedTypeSystem = _mergedCas.getTypeSystem();
    // Looked up in the merged type system because the copies belong to the merged CAS.
    final Feature mergedBegin = mergedTypeSystem.getFeatureByFullName("uima.tcas.Annotation:begin");
    final Feature mergedEnd   = mergedTypeSystem.getFeatureByFullName("uima.tcas.Annotation:end");
    // Only the default annotation index of the source is walked.
    FSIterator fromCasIterator = fromCas.getAnnotationIndex().iterator();
    while(fromCasIterator.hasNext()) {
      FeatureStructure fs = (FeatureStructure)fromCasIterator.next();
      
      // Filter out types from this cas that should not be propagated (based on configuration)
      if (!_discardTypes.contains(fs.getType().getName())) {
        
        // be sure that we don't copy an fs more than once
        if (!alreadyCopiedFsSet.contains(fs)) {
          // We're copying another feature, so add it to the ones we've dealt with already
          alreadyCopiedFsSet.add(fs);
          FeatureStructure copiedFS = casCopier.copyFS(fs);
          // and fix up the begin and end positions for the copied fs
          copiedFS.setIntValue(mergedBegin, copiedFS.getIntValue(mergedBegin)+beginShift);
          copiedFS.setIntValue(mergedEnd, copiedFS.getIntValue(mergedEnd)+beginShift);
          // and add it to the merged cas
          _mergedCas.addFsToIndexes(copiedFS);
        }
      }
    }
  }
  
  /**
   * True only after a segment with the final state has been processed. After next() it turns false
   * until the next document completes.
   */
  public boolean hasNext() {
    return _completedCas;
  }
  
  /**
   * The caller takes the merged CAS. reset() drops this object's reference, so the next segment
   * starts a new CAS and an empty buffer.
   */
  public AbstractCas next() {
    // Generate the completed CAS and reset for the next document
    CAS result = _mergedCas;
    reset();
    return result;
  }
  
  private void reset() {
    _mergedCas = null;
    _language = null;
    // empty out the document buffer
    _documentBuffer.setLength(0);
    _completedCas = false;
  }

}
