package com.ibm.langware.sentiment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CommonArrayFS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public class SentimentAnno extends JCasAnnotator_ImplBase {
	
	protected Logger log = null;
	
	/**
	 * Pairs a category (annoSrc) with one sentiment (annoDest). The distance counts the tokens
	 * between them, and distType tells which side of the category the sentiment lies on.
	 */
	class AnnoDistance {
		Annotation annoSrc;
		Annotation annoDest;
		int distance;
		int distType; // 0 - left; 1 - right
		
		public AnnoDistance(Annotation anno1, Annotation anno2, int dist, int distT) {
			this.annoSrc = anno1;
			this.annoDest = anno2;
			this.distance = dist;
			this.distType = distT;
		}
	}
	
	private Integer rightWordNumber;
	private Integer leftWordNumber;
	private String SENTENCE_TYPE;
	private String NPCtopicType;
	private String SentimentType;
	private Boolean ignoreSmallTokens;
	private Boolean paragraphLevel;
	private String WorkTokenType;
	
	private final String DELETION_TYPE = "com.ibm.langware.npcsa.en.Mark4Deletion";	
	
	private final String POSITIVE_TYPE = "com.ibm.langware.sentiment.PositiveSentiment";
	private final String POSITIVE_EN_TYPE = "com.ibm.langware.sentiment.en.PositiveSentiment";	
	private final String NEGATIVE_TYPE = "com.ibm.langware.sentiment.NegativeSentiment";
	private final String NEGATIVE_EN_TYPE = "com.ibm.langware.sentiment.en.NegativeSentiment";
	private final String AMBIVALENT_TYPE = "com.ibm.langware.sentiment.AmbivalentSentiment";
	private final String AMBIVALENT_EN_TYPE = "com.ibm.langware.sentiment.en.AmbivalentSentiment";
	
	private final String SENTIMENT_TYPE = "com.ibm.langware.sentiment.Sentiment";
	private final String SENTIMENT_EN_TYPE = "com.ibm.langware.sentiment.en.Sentiment";
	
	private final String SENTIMENT_POSITIVE = "positive";
	private final String SENTIMENT_AMBIVALENT = "ambivalent";
	private final String SENTIMENT_NEGATIVE = "negative";
	private final String SENTIMENT_UNDEFINED = "undefined";
	
    
  /**
   * All seven parameters are required. A missing one fails initialization rather than surfacing
   * later as a null when the values are unboxed during processing.
   */
  public void initialize(final UimaContext aContext)
		throws ResourceInitializationException {

    super.initialize(aContext);
	this.log = aContext.getLogger();
	log(Level.INFO, "NPC Annotator initialize started");
	
	rightWordNumber = (Integer)getContext().getConfigParameterValue("rightWordNumber");
	if(rightWordNumber == null) {
		throw new ResourceInitializationException("annotator_one_param_required", new Object[]{ "rightWordNumber parameter is absent" });
	}
	
	leftWordNumber = (Integer)getContext().getConfigParameterValue("leftWordNumber");
	if(leftWordNumber == null) {
		throw new ResourceInitializationException("annotator_one_param_required", new Object[]{ "leftWordNumber parameter is absent" });
	}	
	
	NPCtopicType = (String)getContext().getConfigParameterValue("NPCtopicType");
	if(NPCtopicType == null) {
		throw new ResourceInitializationException("annotator_one_param_required", new Object[]{ "NPCtopicType parameter is absent" });
	}		
	
	SentimentType = (String)getContext().getConfigParameterValue("SentimentType");
	if(SentimentType == null) {
		throw new ResourceInitializationException("annotator_one_param_required", new Object[]{ "SentimentType parameter is absent" });
	}		
	
	WorkTokenType = (String)getContext().getConfigParameterValue("WorkTokenType");
	if(WorkTokenType == null) {
		throw new ResourceInitializationException("annotator_one_param_required", new Object[]{ "WorkTokenType parameter is absent" });
	}		

	ignoreSmallTokens = (Boolean)getContext().getConfigParameterValue("isIgnoreSmallTokens");
	if(ignoreSmallTokens == null) {
		throw new ResourceInitializationException("annotator_one_param_required", new Object[]{ "isIgnoreSmallTokens parameter is absent" });
	}
	
	paragraphLevel = (Boolean)getContext().getConfigParameterValue("isParagraphLevel");
	if(paragraphLevel == null) {
		throw new ResourceInitializationException("annotator_one_param_required", new Object[]{ "isParagraphLevel parameter is absent" });
	}
	
	// isParagraphLevel only changes the span within which categories, sentiments and tokens are
	// matched to each other.
	if(paragraphLevel) {
		SENTENCE_TYPE = "uima.tt.ParagraphAnnotation";
	} else {
		SENTENCE_TYPE = "uima.tt.SentenceAnnotation";
	}
	
	log(Level.INFO, "NPC Annotator initialized");
  }

  public void process(JCas jCas) throws AnalysisEngineProcessException {
	  
	log(Level.INFO, "NPC process started");
	  
	// Each output type prefers the ".en" variant when the type system declares it and otherwise
	// falls back to the language-neutral name. The choice is made again for every CAS.
	String positiveType = null;
	if(jCas.getCas().getTypeSystem().getType(POSITIVE_EN_TYPE) != null) {
		positiveType = POSITIVE_EN_TYPE;
	} else {
		positiveType = POSITIVE_TYPE;
	}
	
	String negativeType = null;
	if(jCas.getCas().getTypeSystem().getType(NEGATIVE_EN_TYPE) != null) {
		negativeType = NEGATIVE_EN_TYPE;
	} else {
		negativeType = NEGATIVE_TYPE;
	}
	
	String ambivalentType = null;
	if(jCas.getCas().getTypeSystem().getType(AMBIVALENT_EN_TYPE) != null) {
		ambivalentType = AMBIVALENT_EN_TYPE;
	} else {
		ambivalentType = AMBIVALENT_TYPE;
	}
	
	String sentimentType = null;
	if(jCas.getCas().getTypeSystem().getType(SENTIMENT_EN_TYPE) != null) {
		sentimentType = SENTIMENT_EN_TYPE;
	} else {
		sentimentType = SENTIMENT_TYPE;
	}
	
	// Index for handle common tokens
	AnnotationIndex<Annotation> tokenIndex = jCas.getAnnotationIndex(jCas.getTypeSystem().getType(WorkTokenType));
	
	// Index for handle common sentiment
	AnnotationIndex<Annotation> baseTokenIndex = jCas.getAnnotationIndex(jCas.getTypeSystem().getType(SentimentType));
	
	// Index for handle category types
	AnnotationIndex<Annotation> categoryIndex = jCas.getAnnotationIndex(jCas.getTypeSystem().getType(NPCtopicType));
	
	// Index for handle excluded issues
	AnnotationIndex<Annotation> deletionIndex = jCas.getAnnotationIndex(jCas.getTypeSystem().getType(DELETION_TYPE));
	
	// main loop cycle
	FSIterator<Annotation> sentences = jCas.getAnnotationIndex(jCas.getTypeSystem().getType(SENTENCE_TYPE)).iterator();
	
	while(sentences.hasNext()) { // iterate through sentences
		
		List<Annotation> categoryList = new ArrayList<Annotation>();
		List<Annotation> tokenList = new ArrayList<Annotation>();
		List<Annotation> sentimentList = new ArrayList<Annotation>();
		
		Annotation sentence = sentences.next();
		
		FSIterator<Annotation> baseIterator = baseTokenIndex.subiterator(sentence); // context for split sentiment list, 1.LEFT 2.RIGHT
		FSIterator<Annotation> tokenIterator = tokenIndex.subiterator(sentence); // context for distance calculation
		FSIterator<Annotation> categoryIterator = categoryIndex.subiterator(sentence); // context for split sentiment list, MIDDLE
		FSIterator<Annotation> deletionIterator = deletionIndex.subiterator(sentence); // context for exclude
		
		// A single deletion marker anywhere inside the span drops the whole span, before
		// categories or sentiments are looked at.
		if(deletionIterator.hasNext()) { // skip sentences marked for deletion
			continue;
		}
		
		// fill full category list
		while(categoryIterator.hasNext()) {
			Annotation token = categoryIterator.next();
			categoryList.add(token);
		}
		
		// Spans without categories or without sentiments give no output, so tokens are only
		// collected when both exist.
		if(!categoryList.isEmpty()) { // check for empty category list
			
			// prepare sentiment list
			while(baseIterator.hasNext()) {
				Annotation token = baseIterator.next();
				sentimentList.add(token);
			}
			
			if(sentimentList.isEmpty()) { // check for empty sentiment list
				continue;
			}
			
			// fill full token list
			while(tokenIterator.hasNext()) {
				Annotation token = tokenIterator.next();
				// With ignoreSmallTokens, tokens of three characters or fewer are left out of the
				// distance count, so in "can be good" the word "be" adds nothing. The two
				// conditions are exclusive, so each token is added at most once.
				if(ignoreSmallTokens && token.getCoveredText().length() > 3) { // ex. "be ambivalent" like "can be ambivalent"
					tokenList.add(token);
				}
				if(!ignoreSmallTokens) {
					tokenList.add(token);
				}
			}
			
			// Pairs come out per category, right side before left, which also fixes the order in
			// which sentiment words are joined in sentimentWord.
			List<AnnoDistance> annoDList = distance(tokenList, sentimentList, categoryList);
			normalize(jCas, annoDList, positiveType, negativeType, ambivalentType, sentimentType);
		}
		
	}
	
	log(Level.INFO, "NPC process end");
}
  
  /**
   * Sums the signs of the sentiments inside each category's left or right window. It then writes
   * two annotations over every topic in that category's topicList: a typed positive, negative or
   * ambivalent one, and a common one carrying the polarity as a string.
   */
  private void normalize(JCas jCas, List<AnnoDistance> list, String positiveType, String negativeType, String ambivalentType, String sentimentType) {
	  Map<Annotation, Integer> annoMap = new HashMap<Annotation, Integer>();
	  Map<Annotation, String> annoMapSent = new HashMap<Annotation, String>();
	  
	  for (Iterator<AnnoDistance> iterator = list.iterator(); iterator.hasNext();) {
		  
		AnnoDistance annoDistance = iterator.next();
		
		Annotation dest = annoDistance.annoDest;
		
		Integer sign = null;
		// Only annotations of exactly the configured SentimentType that have a triggerType feature
		// get a sign: +1 for "positive", -1 for "negative", 0 for any other value. Otherwise sign
		// stays null.
		if (dest.getType() == jCas.getTypeSystem().getType(SentimentType)) { // sentiment detected in fullTokenList
			List<Feature> list2 = dest.getType().getFeatures();
			for (Iterator<Feature> iterator2 = list2.iterator(); iterator2.hasNext();) {
				Feature f = iterator2.next();
				if(f.getShortName().equals("triggerType")) {
					String vl = dest.getFeatureValueAsString(f);
					if(vl.equals(SENTIMENT_POSITIVE)) {
						sign = 1;		  
					} else if(vl.equals(SENTIMENT_NEGATIVE)) {
						sign = -1;
					} else {
						sign = 0;
					}
					break;
				}
			}
		}
		
		// insert sign to the map
		if(( annoDistance.distType == 0 && annoDistance.distance < leftWordNumber) || ( annoDistance.distType == 1 && annoDistance.distance < rightWordNumber)) {
			// The first pair in the window sets the sign and the word for the category, even when
			// its sign is null. Later pairs are added only when they have a sign, and their text
			// is appended after "; ".
			if(annoMap.containsKey(annoDistance.annoSrc)) {
				Integer count = annoMap.get(annoDistance.annoSrc); 
				if(sign != null) {
					annoMap.put(annoDistance.annoSrc, count == null ? sign : count + sign);
					String sentW = annoMapSent.get(annoDistance.annoSrc);
					annoMapSent.put(annoDistance.annoSrc, sentW+"; "+dest.getCoveredText());
				}
			} else {
				annoMap.put(annoDistance.annoSrc, sign);
				annoMapSent.put(annoDistance.annoSrc, dest.getCoveredText());
			}
		}
	  }
	  
	  // Fill sentiment categories related to the topic
	  	for (Map.Entry<Annotation, Integer> entry : annoMap.entrySet()) {
		  
		  Annotation annoC = null;
		  annoC = entry.getKey();
		  Integer sign = entry.getValue();
		  
		  // Categories without a topicList feature give no output. Only array elements that are
		  // annotations are used, and each gets its own pair of output annotations over its own
		  // offsets.
		  Feature topicListF = annoC.getType().getFeatureByBaseName("topicList");
		  if(topicListF != null) {
			  FeatureStructure fs = annoC.getFeatureValue(topicListF);
			  if(fs.getType().isArray()) { // get array of topics
				  CommonArrayFS cfs = (CommonArrayFS)fs;
				  if(cfs instanceof ArrayFS) {
					  ArrayFS afs = (ArrayFS)cfs;
					  for(int i = 0; i < afs.size(); i++) {
						  FeatureStructure f = afs.get(i);
						  if(f instanceof AnnotationFS) {
							  AnnotationFS annotemp = (AnnotationFS)f;
							  
							  String type = null;
							  // define output annotation type
							  String sentiment = SENTIMENT_UNDEFINED;
							  // The sum decides the polarity. One positive and one negative give
							  // 0, which is ambivalent; two positive and one negative give 1,
							  // which is positive. A null sum creates nothing.
							  if(sign != null && sign > 0) {
									type = positiveType;
									sentiment = SENTIMENT_POSITIVE;
								
							  } else if(sign != null && sign == 0) {
									type = ambivalentType;
									sentiment = SENTIMENT_AMBIVALENT;
								
							  } else if(sign != null && sign < 0) {
									type = negativeType;
									sentiment = SENTIMENT_NEGATIVE;
							  }
								  
							  // read topic
							  if(type != null) {
									Annotation newSentimentAnno = null;
									newSentimentAnno = (Annotation)jCas.getCas().createAnnotation(jCas.getTypeSystem().getType(type), annotemp.getBegin(), annotemp.getEnd());
									jCas.addFsToIndexes(newSentimentAnno);
									Feature fTopic = newSentimentAnno.getType().getFeatureByBaseName("topic");
									Feature fSentiment = newSentimentAnno.getType().getFeatureByBaseName("sentimentWord");
									
									// The topic is the lemma key of the topic annotation, or an
									// empty string when it has none.
									String topic = getLemma(annotemp);
									String sentimentWord = annoMapSent.get(annoC);
									newSentimentAnno.setStringValue(fTopic, topic);
									newSentimentAnno.setStringValue(fSentiment, sentimentWord);
									
									// create common sentiment annotation
									Annotation newCommonSentimentAnno = null;
									// The common annotation covers the same offsets as the typed
									// one and carries the same topic and words, plus the polarity
									// string.
									newCommonSentimentAnno = (Annotation)jCas.getCas().createAnnotation(jCas.getTypeSystem().getType(sentimentType), annotemp.getBegin(), annotemp.getEnd());
									jCas.addFsToIndexes(newCommonSentimentAnno);
									
									Feature fCommonSentiment = newCommonSentimentAnno.getType().getFeatureByBaseName("sentiment");
									Feature fCommonTopic = newCommonSentimentAnno.getType().getFeatureByBaseName("topic");
									Feature fCommonSentimentWord = newCommonSentimentAnno.getType().getFeatureByBaseName("sentimentWord");
									
									newCommonSentimentAnno.setStringValue(fCommonSentiment, sentiment);		
									newCommonSentimentAnno.setStringValue(fCommonTopic, topic);
									newCommonSentimentAnno.setStringValue(fCommonSentimentWord, sentimentWord);
								  
								  }
						  }
					  }
				  }
			  }
		  }
	  }
	  
  }
  
  /**
   * Returns the string value of the "key" feature of the lemma feature structure. The result is
   * empty when the type has no lemma feature or the lemma is unset.
   */
  private String getLemma(AnnotationFS anno) {
	  Feature lemma = anno.getType().getFeatureByBaseName("lemma");
	  
	  Feature lemmaVal = null;
	  if(lemma != null) {
		  FeatureStructure lemmaFS = anno.getFeatureValue(lemma);
		  if(lemmaFS != null) {
			  lemmaVal = lemmaFS.getType().getFeatureByBaseName("key");
			  return lemmaFS.getFeatureValueAsString(lemmaVal);
		  }
	  }
	  
	  return "";
  }
  
  /**
   * Splits sentiments into those right and left of the category, keeping only those not separated
   * from it by another category. A sentiment overlapping the category goes to neither list. In "A
   * good B bad", "good" is right of A and also left of B, while "bad" is kept only as right of B.
   */
  private void getAllFromRightLeft(List<Annotation> sentiments, Annotation category, List<Annotation> categories, List<Annotation> leftWords, List<Annotation> rightWords) {
	  
	  for (Iterator<Annotation> iterator = sentiments.iterator(); iterator.hasNext();) {
		Annotation sentiment = iterator.next();
		
		// 1. get sentiments from the right side
		// 1.1. check the nearest category on the right side
		if (sentiment.getBegin() > category.getEnd()) { // check that the sentiment is on the right side
			// -1 means no category found yet. Valid offsets are not negative, so it cannot clash
			// with a real begin.
			int minBegin = -1;
			for (Iterator<Annotation> iterator2 = categories.iterator(); iterator2.hasNext();) {
				Annotation categoryAnnoTest = iterator2.next();
				
			    // we must exclude the same begin
				if(category.getBegin() == categoryAnnoTest.getBegin()) {
					continue;  //we are select the same category
				} else {
					// check that test category is on the right side
					if (minBegin == -1 && category.getEnd() < categoryAnnoTest.getBegin()) {
						minBegin = categoryAnnoTest.getBegin();
					} else if (minBegin > categoryAnnoTest.getBegin() && category.getEnd() < categoryAnnoTest.getBegin()) {
						minBegin = categoryAnnoTest.getBegin();
					}
				}
			}
			
			// 1.2 if there is a category on the right side then we must check that sentiment is before the category
			if (minBegin != -1) { // there is category in the right side
				if (sentiment.getEnd() < minBegin) { // sentiment is before the category
					rightWords.add(sentiment);
				}
			} else { // there is no category in the right side
				rightWords.add(sentiment);
			}
			
		} else if (sentiment.getEnd() < category.getBegin()) { // 2.check the sentiment from the left site
			// 2.1.check the nearest category on the left side
			int maxEnd = -1;
			for (Iterator<Annotation> iterator2 = categories.iterator(); iterator2.hasNext();) {
				Annotation categoryAnnoTest = iterator2.next();
				
				// On the left side the match is by end, not by begin, so a category sharing only
				// the begin can still act as a barrier here.
				if(category.getEnd() == categoryAnnoTest.getEnd()) { // we must exclude category for the same sentiment
					continue; //we are select the same category
				} else {
					// select nearest category at the left except _this_. 
					if (maxEnd == -1 && categoryAnnoTest.getEnd() < category.getBegin()) {
						maxEnd = categoryAnnoTest.getEnd();
					} else if (maxEnd < categoryAnnoTest.getEnd() && categoryAnnoTest.getEnd() < category.getBegin()) {
						maxEnd = categoryAnnoTest.getEnd();
					}
				}
				
			}
			
			// 2.2. if there is a category on the left side then we must check that sentiment is after the category
			if (maxEnd != -1) { // there is category in the left side
				if (sentiment.getBegin() > maxEnd) { // sentiment is after the category
					leftWords.add(sentiment);
				}
			} else { // there is no category in the left side
				leftWords.add(sentiment);
			}
		}
	  }
  }
  
  /**
   * Distance is the number of tokens strictly between category and sentiment. On the right it is
   * measured from the category's begin, so tokens inside a multi-word category count too. For
   * "battery life is great" with category "battery life", "life" and "is" give 2, or 1 when small
   * tokens are ignored. On the left, a directly adjacent sentiment has distance 0.
   */
  public List<AnnoDistance> calculateDistance(List<Annotation> tokens, List<Annotation> left, List<Annotation> right, Annotation anno) {
	  List<AnnoDistance> annod = new ArrayList<AnnoDistance>();
	  
	  int start = anno.getBegin();
	  
	  //Calculate distance in tokens for right side
	  for (Iterator<Annotation> iterator = right.iterator(); iterator.hasNext();) {
		  Annotation annotation = iterator.next();
		  int beginRight = annotation.getBegin();
		  int count = 0;
		  for (Iterator<Annotation> iterator2 = tokens.iterator(); iterator2.hasNext();) {
			  Annotation token = iterator2.next();
			  
			  if(token.getBegin() > start && token.getBegin() < beginRight) {
				  count++;
			  }
		  }
		  AnnoDistance an = new AnnoDistance(anno, annotation, count, 1); // 1 - for right
		  annod.add(an);
	  }
	  
	  //Calculate distance in tokens for left side
	  for (Iterator<Annotation> iterator = left.iterator(); iterator.hasNext();) {
		  Annotation annotation = iterator.next();
		  int endLeft = annotation.getEnd();
		  int count = 0;
		  for (Iterator<Annotation> iterator2 = tokens.iterator(); iterator2.hasNext();) {
			  Annotation token = iterator2.next();
			  
			  if(token.getEnd() < start && token.getBegin() > endLeft) {
				  count++;
			  }
		  }
		  AnnoDistance an = new AnnoDistance(anno, annotation, count, 0); // 0 for left
		  annod.add(an);
	  }
	  
	  return annod;
  }
  
  /**
   * Results for all categories are concatenated, so a sentiment lying between two categories
   * appears once for each of them.
   */
  public List<AnnoDistance> distance(List<Annotation> tokens, List<Annotation> sentiments, List<Annotation> categories) {
	  /*
	   * --- Loop trough categories as topic ------
	   * 1. Locate the category.
	   * 2. Find sentiments in right and left side nearest to category.
	   * 2.1. if sentiment - is between category and any another category, ignore this sentiment
	   * 3. Calculate distance from sentiment to category.
	   */
	  List<AnnoDistance> annod  = new ArrayList<AnnoDistance>();
	  
	  for (Iterator<Annotation> iterator = categories.iterator(); iterator.hasNext();) {
		  Annotation category = iterator.next();
		  
		  List<Annotation> rightWords = new ArrayList<Annotation>();
		  List<Annotation> leftWords = new ArrayList<Annotation>();
		  
		  // get all sentiments at the left and right side of category
		  getAllFromRightLeft(sentiments, category, categories, leftWords, rightWords);
		  // for positioned tokens calculate the distance between all tokens and positioned sentiment
		  annod.addAll(calculateDistance(tokens, leftWords, rightWords, category));
	  }
	  
	  return annod;
  }
  
  private void log(Level level, String message){
		log.log(level, message);
  }
}
