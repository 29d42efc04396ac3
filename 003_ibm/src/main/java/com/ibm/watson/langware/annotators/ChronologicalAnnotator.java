/*
 * Orders configured "action" annotations by the date headers they fall under, and marks the
 * document when every required action type is found in the configured chronological order.
 * initialize reads the date type, its date-string feature, the date format, an optional breaker
 * type and the action type list. processCas first parses every date annotation, numbering them in
 * text order. It then walks all annotations in text order with a header state machine that links
 * each action to the date header in force. Finally it sorts the actions by date and position and
 * checks the required sequence, and when that sequence is complete it adds a
 * ChronologicalOrderComplete annotation.
 */
package com.ibm.watson.langware.annotators;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.collection.CasConsumer_ImplBase;
import org.apache.uima.collection.base_cpm.CasObjectProcessor;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceProcessException;

public class ChronologicalAnnotator extends CasConsumer_ImplBase implements CasObjectProcessor {

	/**
	 * Configuration filled by initialize and read on every processCas call; DateBreaker may be
	 * null, and ActionsList is never null after initialize.
	 */
	private String DateAnnotationName;
	private String DateAnnotationFeature;
	private String DateAnnotationFormat;
	private String DateBreaker;
	private String GeneratedAnnotationName;
	private List<String> ActionsList;
	public static final String GROUP_DATE_HEADER = "DateHeaderConfig";
	public static final String GROUP_ACTION_ANNOTATIONS = "ActionAnnotationsConfig";
	public static final String PARAM_ANNOTATION_NAME = "AnnotationName";
	public static final String PARAM_FEATURE_NAME = "FeatureName";
	public static final String PARAM_DATE_FORMAT = "DateFormat";
	public static final String PARAM_DATE_BREAKER = "DateBreaker";
	public static final String PARAM_ACTION_ANNOTATIONS_LIST = "ActionAnnotationsList";
	public static final String PARAM_GENERATE_ANNOTATION = "GenerateAnnotation";
	/**
	 * Optional integer features on the date type: each is written only when getFeatureByBaseName
	 * finds it, so a date type without them still works.
	 */
	public static final String FEATURE_NAME_ORDER_IN_TEXT = "orderInText";
	public static final String FETAURE_NAME_ORDER_CHRONOLOGICAL = "orderChronological";


	/**
	 * Equality uses span and type name only, while ordering sorts by linked date first, then by
	 * begin, then by end.
	 */
	public static final class ActionAnno implements Comparable<ActionAnno> {

		public final int begin;
		public final int end;
		public final String name;
		public final AnnotationFS annotation;
		public final DateAnno linkedDateAnno;

		public ActionAnno(DateAnno dateAnno, AnnotationFS aFs) {
			linkedDateAnno = dateAnno;
			begin = aFs.getBegin();
			end = aFs.getEnd();
			name = aFs.getType().getName();
			annotation = aFs;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof ActionAnno))
				return false;
			ActionAnno aa = (ActionAnno)obj;
			if ((begin == aa.begin) && (end == aa.end) && (name.equals(aa.name))) {
				return true;
			}
			else {
				return false;
			}
		}

		@Override
		public int compareTo(ActionAnno action) {

			if (action == null) {
				throw new NullPointerException();
			}

			// For example, action A at [50,60] under an earlier date sorts before B at [10,20]
			// under a later date; under the same date, [10,20] sorts before [10,30].
			int linkedCompare = linkedDateAnno.compareTo(action.linkedDateAnno);
			int distBegin = begin - action.begin;
			return (linkedCompare == 0) 
					?
							((distBegin == 0) ? 
									end-action.end
									:
										distBegin
									)
									:
										linkedCompare;
		}

		@Override
		public String toString() {
			return name + "[" + begin + "," + end + "]" + " <- " + this.linkedDateAnno.toString();
		}
	}

	/**
	 * Ordering compares only the parsed date. Equality compares the order numbers when both
	 * objects have one, and otherwise compares spans.
	 */
	public static final class DateAnno implements Comparable<DateAnno> {

		public final Integer order;
		public final Date date;
		public final int begin;
		public final int end;

		public DateAnno(Date aDate, Integer anOrder, AnnotationFS aFs) {
			date = aDate;
			order = anOrder;
			// With no feature structure the span is [-1,-1].
			begin = (aFs == null ? -1 : aFs.getBegin());
			end = (aFs == null ? -1 : aFs.getEnd());
		}

		@Override
		public int compareTo(DateAnno o) {
			if (o == null) {
				throw new NullPointerException();
			}
			return date.compareTo(o.date);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof DateAnno))
				return false;

			DateAnno ap = (DateAnno)obj;
			// A probe built with a null order always falls back to the span test, which is how
			// date annotations are found again by position.
			return((order != null && ap.order != null) ? (order == ap.order) : ((begin == ap.begin && end == ap.end)));
		}

		@Override
		public String toString() {
			return order +
					": "  +
					new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
	}

	@Override
	public void processCas(CAS aCas) throws ResourceProcessException {
		List<DateAnno> allDates = new ArrayList<DateAnno>();
		SimpleDateFormat sdf = new SimpleDateFormat(DateAnnotationFormat);
		List<ActionAnno> allActions = new ArrayList<ActionAnno>();
		TypeSystem typeSystem = aCas.getTypeSystem();
		Type typeDateAnno = typeSystem.getType(DateAnnotationName);
		Type typeBreakerAnno = (DateBreaker == null) ? null :typeSystem.getType(DateBreaker);
		// Nothing is written when no action types are configured or when the date type is absent
		// from the type system.
		if ((ActionsList.size() == 0) || (typeDateAnno == null)) {
			return;
		}
		List<Type> typesActions = new ArrayList<Type>();
		for (String actionName : ActionsList) {
			typesActions.add(typeSystem.getType(actionName));
		}

		// First pass: every annotation of the date type is parsed with the configured format, and
		// only parseable ones enter allDates.
		AnnotationIndex ai4Dates = aCas.getAnnotationIndex(typeDateAnno);
		FSIterator iter = ai4Dates.iterator();
		// The counter advances for every entry, including failed ones, so a DateAnno's order is
		// its position in the date index and not its position in allDates.
		int counter = 0;
		while (iter.hasNext()) {
			Object fs = iter.next();
			if (fs instanceof AnnotationFS) {
				AnnotationFS aFs = (AnnotationFS) fs;
				Feature dateFeature = aFs.getType()
						.getFeatureByBaseName(DateAnnotationFeature);
				Feature orderInTextFeature = aFs.getType()
						.getFeatureByBaseName(FEATURE_NAME_ORDER_IN_TEXT);
				try {
					String date = aFs.getStringValue(dateFeature);
					Date d = sdf.parse(date);
					allDates.add(new DateAnno(d, counter, aFs));
					if (orderInTextFeature != null) {
						aFs.setIntValue(orderInTextFeature, counter);
					}
				} catch (ParseException e) {
					if (orderInTextFeature != null) {
						aFs.setIntValue(orderInTextFeature, counter);
					}
					Feature orderChronoFeature = aFs.getType()
							.getFeatureByBaseName(FETAURE_NAME_ORDER_CHRONOLOGICAL);
					if (orderChronoFeature != null) {
						aFs.setIntValue(orderChronoFeature, -1);
					}
					e.printStackTrace();
				} catch (NullPointerException e) {
					if (orderInTextFeature != null) {
						aFs.setIntValue(orderInTextFeature, counter);
					}
					Feature orderChronoFeature = aFs.getType()
							.getFeatureByBaseName(FETAURE_NAME_ORDER_CHRONOLOGICAL);
					if (orderChronoFeature != null) {
						aFs.setIntValue(orderChronoFeature, -1);
					}
					e.printStackTrace();
				}
			}
			++counter;
		}

		// Without any parsed date no action can be linked, so processing stops.
		if (allDates.size() == 0) {
			return;
		} 
		List<DateAnno> sortedDates = new ArrayList<DateAnno>(allDates);
		// Collections.sort is stable, so dates that compare equal keep their text order.
		Collections.sort(sortedDates);
		// Second pass over all annotations, in order of begin offset. A parsed date opens a header
		// state. While in that state, a breaker annotation closes it, another date replaces it,
		// and each action annotation is linked to the current date.
		AnnotationIndex ai = aCas.getAnnotationIndex();
		boolean isDateHeaderState = false;
		iter = ai.iterator();
		int order = -1;
		int orderChrono = -1;
		while (iter.hasNext()) {
			Object fs = iter.next();
			if (fs instanceof AnnotationFS) {
				AnnotationFS aFs = (AnnotationFS) fs;
				Type currentType = aFs.getType();
				Type currentTypeParent = typeSystem.getParent(currentType);
				if (!isDateHeaderState) {
					if (typeDateAnno.equals(currentType) || typeDateAnno.equals(currentTypeParent)) {
						// Finds the parsed date with the same span; order then becomes its index
						// in allDates, and orderChrono becomes its rank among the sorted dates.
						int index = allDates.indexOf(new DateAnno(null, null, aFs));
						if (index != -1) {
							order = index;
							orderChrono = sortedDates.indexOf(allDates.get(index));
							isDateHeaderState = true;
							Feature orderChronoFeature = aFs.getType().getFeatureByBaseName(FETAURE_NAME_ORDER_CHRONOLOGICAL);
							if (orderChronoFeature != null) {
								aFs.setIntValue(orderChronoFeature, orderChrono);
								
							}
						}
					}
				}
				else {
					// Without a configured breaker, a header lasts until the next date annotation
					// or until the end of the document.
					if ((typeBreakerAnno != null) && (typeBreakerAnno.equals(currentType) || typeBreakerAnno.equals(currentTypeParent))) {
						isDateHeaderState = false;
					}
					else {
						if (typeDateAnno.equals(currentType) || typeDateAnno.equals(currentTypeParent)) {
							int index = allDates.indexOf(new DateAnno(null, null, aFs));
							if (index != -1) {
								order = index;
								orderChrono = sortedDates.indexOf(allDates.get(index));
								isDateHeaderState = true;
								Feature orderChronoFeature = aFs.getType().getFeatureByBaseName(FETAURE_NAME_ORDER_CHRONOLOGICAL);
								if (orderChronoFeature != null) {
									aFs.setIntValue(orderChronoFeature, orderChrono);
									
								}

							}
						}
						else {
							// Only the exact type or its direct parent is matched against the
							// configured action types, so deeper subtypes are ignored.
							if (typesActions.contains(currentType) || typesActions.contains(currentTypeParent)) { 
								allActions.add(new ActionAnno(allDates.get(order), aFs));
							}
						}
					}
				}
			}
		}


		// Sorted by linked date, then by begin, then by end.
		List<ActionAnno> sortedActions = new ArrayList<ActionAnno>(allActions);
		Collections.sort(sortedActions);

		boolean isTheOrderCompleted = true;
		int startIndex4Search = 0;
		// Check if the list of required actions is completed
		// and find their relative order
		int[] indexes = new int[typesActions.size()];
		for (int i = 0; i < typesActions.size(); i++) {
			Type typeRequired = typesActions.get(i);
			boolean isRequiredTypeFound = false;
			// search the ActionAnno with the required type.
			for (int j = startIndex4Search; j < sortedActions.size(); j++) {
				// Type names are turned back into types so that a direct subtype of a required
				// type also satisfies it.
				Type typeAction = typeSystem.getType(sortedActions.get(j).name);
				Type typeActionParent = typeSystem.getParent(typeAction);
				if (typeRequired.equals(typeAction)
						|| typeRequired.equals(typeActionParent)) {
					isRequiredTypeFound = true;
					indexes[i] = j;
					startIndex4Search = j+1;
					break;
				}
			}
			if (isRequiredTypeFound == false) {
				isTheOrderCompleted = false;
				break;
			}
			// Next search starts at the first action sharing the date of the one just found
			int index = startIndex4Search - 1;
			// Rewinding to the first action with the same date lets actions on one date satisfy
			// the list in any order. For example, with sorted [X(d1), Y(d1), Z(d2)] and required
			// [Y, X], Y is found at 1, the search start rewinds to 0 because X shares d1, and X is
			// found at 0.
			Date date = sortedActions.get(index).linkedDateAnno.date;
			--index;
			while (index > -1 && date.equals(sortedActions.get(index).linkedDateAnno.date)) {
				startIndex4Search = index;
				--index;
			}
		}
		// The result type name is fixed here. Its "actions" array holds the matched annotations in
		// the configured order, and its "annotation" feature records the generated name.
		if (isTheOrderCompleted && (sortedActions.size() != 0)) {
		// copy only the required actions to the array of annotation
		// Set the begin and the end of result using the last action
			Type typeResult = typeSystem.getType("com.ibm.langware.ChronologicalOrderComplete");
			Feature featureArrayActions = typeResult.getFeatureByBaseName("actions");
			Feature featureAnnotation = typeResult.getFeatureByBaseName("annotation");
			ArrayFS arrayActionsFeatureValue = aCas.createArrayFS(indexes.length);
			for (int i = 0; i < indexes.length; i++) {
				arrayActionsFeatureValue.set(i, sortedActions.get(indexes[i]).annotation);
			}
			// The result spans the action matched for the last required type, which is not always
			// the action that appears last in the text.
			ActionAnno lastAction = sortedActions.get(indexes[indexes.length - 1]);
			AnnotationFS anno = aCas.createAnnotation(typeResult, lastAction.begin, lastAction.end);
			anno.setFeatureValue(featureArrayActions, arrayActionsFeatureValue);
			anno.setStringValue(featureAnnotation, GeneratedAnnotationName);
			aCas.addFsToIndexes(anno);
			// A plain annotation of the generated type is added with the same span only when that
			// type exists in the type system.
			Type genAnnotationType = typeSystem.getType(GeneratedAnnotationName);
			if (genAnnotationType != null) {
				AnnotationFS generatedAnnotation = aCas.createAnnotation(genAnnotationType, anno.getBegin(), anno.getEnd());
				aCas.addFsToIndexes(generatedAnnotation);
			}
		}
	}

	@Override
	public void initialize() throws ResourceInitializationException {
		super.initialize();
		UimaContext uc = getUimaContext();
		DateAnnotationName = (String) uc.getConfigParameterValue(
				GROUP_DATE_HEADER, PARAM_ANNOTATION_NAME);
		DateAnnotationFeature = (String) uc.getConfigParameterValue(
				GROUP_DATE_HEADER, PARAM_FEATURE_NAME);
		DateAnnotationFormat = (String) uc.getConfigParameterValue(
				GROUP_DATE_HEADER, PARAM_DATE_FORMAT);
		// The breaker is optional; null disables header closing.
		DateBreaker = (String) uc.getConfigParameterValue(
				GROUP_DATE_HEADER, PARAM_DATE_BREAKER);
		GeneratedAnnotationName = (String) uc.getConfigParameterValue(
				GROUP_ACTION_ANNOTATIONS, PARAM_GENERATE_ANNOTATION);
		Object actionsParam = uc.getConfigParameterValue(
				GROUP_ACTION_ANNOTATIONS, PARAM_ACTION_ANNOTATIONS_LIST);
		// A missing action list becomes an empty list, which makes processCas return at once.
		String[] actionsArray =  (actionsParam == null) ? 
				new String[0]
				:
					(String[]) actionsParam;
		ActionsList = Arrays.asList(actionsArray);

	}
}
