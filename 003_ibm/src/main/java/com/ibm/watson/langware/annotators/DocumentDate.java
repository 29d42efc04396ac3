package com.ibm.watson.langware.annotators;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

// Resolve relative dates versus absolute dates.
public class DocumentDate extends JCasAnnotator_ImplBase {

	private String dateType;
	private String dateAgoType;
	private String documentDateType;
	// Store the document date in a feature whose name is specified by this parm.
	private String documentYearDateFeatureName;	
	
	/**
	 * These are feature base names, looked up on each annotation's own type.
	 */
	private final String DATE_FEAT = "date";
	private final String YEAR_FEAT = "year";
	private final String DAY_FEAT = "day";
	private final String MONTH_FEAT = "month";
	/**
	 * A date feature holding this value is treated as unset and is rebuilt in processDocumentDate.
	 */
	private final String DEFAULT_YEAR = "1970-01-01";
	private final String UNIT_FEAT = "unit";
	private final String MEASURE_FEAT = "measure";
	private final String POSTFIX_FEAT = "postfix";
	private final String DATE_FORMAT = "yyyy-MM-dd";
	
	protected Logger log = null;
	
	@Override
	public void initialize( UimaContext aContext ) throws ResourceInitializationException 
	{
		super.initialize(aContext);
		
		log = aContext.getLogger();
		
		// Get dateType
		dateType = (String)getContext().getConfigParameterValue("dateType");
		if ( dateType == null )
		{
			throw new ResourceInitializationException( "annotator_one_param_required", 
													   new Object[] { "dateType parameter is absent" });
		}

		// Get documentDateType
		documentDateType = (String)getContext().getConfigParameterValue("documentDateType");
		if ( documentDateType == null )
		{
			throw new ResourceInitializationException( "annotator_one_param_required", 
													   new Object[] { "documentDateType parameter is absent" });
		}

		// Get dateAgoType
		dateAgoType = (String)getContext().getConfigParameterValue("dateAgoType");
		if ( dateAgoType == null )
		{
			throw new ResourceInitializationException( "annotator_one_param_required", 
													   new Object[] { "dateAgoType parameter is absent" });
		}
  
		
		// Optional. When null, the document date string is not written to any feature.
		documentYearDateFeatureName = (String)getContext().getConfigParameterValue("documentYearDateFeatureName");
	}
	

	// Process the new document.
	// If no document date is available, relative dates are not resolved.
	public void process(JCas jCas) throws AnalysisEngineProcessException
	{
		// Relative dates are resolved only once a document year has been established, since the
		// shifts are made from the document date.
		String docDate = processDocumentDate(jCas);
		if(docDate != null)
			processAgoDates(jCas, docDate);
		
		
	}


	/**
	 * Shifts the document date by unit × measure for each annotation of dateAgoType. For example,
	 * document date 2010-05-20 with unit "3", measure "months" and no postfix gives 2010-02-20 in
	 * the date feature.
	 */
	private void processAgoDates(JCas jCas, String docDate) {
		// for date ago, find annotations of type DateAgo, 
		// get Date feature and adjust unit units back in time,
		// write result in "date" feature of annotation
		DateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		//parse doc date
		
		Calendar cal = Calendar.getInstance();
		Date dateObj;
		try {
			dateObj = formater.parse(docDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
			return;
		}
		
		FSIterator dateAgoIt = jCas.getAnnotationIndex(jCas.getTypeSystem().getType(dateAgoType)).iterator();
		while(dateAgoIt.hasNext()){
			//set the date object to calendar
			cal.setTime(dateObj);
			
			Annotation anno = (Annotation)dateAgoIt.next();
			//get the unit
			Feature unitFeat = anno.getType().getFeatureByBaseName(UNIT_FEAT);
			String unitFeatValue = anno.getFeatureValueAsString(unitFeat);
			// -1 marks "not known". The annotation's date is written only when both unit and
			// measure are known.
			int unit = -1;
			if(unitFeatValue != null)
			{
				try  
				{  
					unit = Integer.parseInt(unitFeatValue);
				}  
				catch(NumberFormatException nfe)  
				{  
					log.log(Level.SEVERE,"Parse Int exception for measure value: " + unitFeatValue);
					// A non-numeric unit leaves this annotation unchanged.
					continue;
				}
			}
			
			//get the measure
			Feature measureFeat = anno.getType().getFeatureByBaseName(MEASURE_FEAT);
			String measureFeatValue = anno.getFeatureValueAsString(measureFeat);
			int measure = -1;
			// An unrecognized measure stays at -1, so no date is written. Weeks move by 7 days.
			// Hours are applied to midnight of the document date, so "2 hours ago" on 2010-05-20
			// gives 2010-05-19.
			if(measureFeatValue != null){
				if(measureFeatValue.equalsIgnoreCase("years") || measureFeatValue.equalsIgnoreCase("year"))
					measure = Calendar.YEAR;
				else if(measureFeatValue.equalsIgnoreCase("months") || measureFeatValue.equalsIgnoreCase("month"))
					measure = Calendar.MONTH;
				else if(measureFeatValue.equalsIgnoreCase("days") || measureFeatValue.equalsIgnoreCase("day"))
					measure = Calendar.DATE;
				else if(measureFeatValue.equalsIgnoreCase("weeks") || measureFeatValue.equalsIgnoreCase("week"))
					measure = Calendar.WEEK_OF_MONTH;
				else if(measureFeatValue.equalsIgnoreCase("hours") || measureFeatValue.equalsIgnoreCase("hour"))
					measure = Calendar.HOUR;
			}
			//get the postfix
			Feature postfixFeat = anno.getType().getFeatureByBaseName(POSTFIX_FEAT);
			String postfixFeatValue = anno.getFeatureValueAsString(postfixFeat);
			//if postfix = forward, move forward
			//otherwise (including a missing postfix), move backward
			if(measure != -1 && unit != -1){
				// Only "forward", in any case, moves ahead. Every other value moves back.
				if(postfixFeatValue != null && postfixFeatValue.equalsIgnoreCase("forward")){
					
					cal.add(measure, unit);
				}
				else 
					cal.add(measure, -1*unit);
				
				//store the resulting date back into the date feature
				Feature dateFeat = anno.getType().getFeatureByBaseName(DATE_FEAT);
				//convert date object back to string
				Date d = cal.getTime();
				anno.setStringValue(dateFeat, formater.format(d));
			}
		}				
	}
	

	// Look for a "documentDateType" annotation with a year.
	// If none exists, create one from the date annotation that starts the document.
	// Then fill in the year of all date annotations that lack one.
	// Returns the document date, or null if no document year is known.
	private String processDocumentDate(JCas jCas) 
	{
		// Only the first annotation of documentDateType is consulted.
		FSIterator docYearIt = 
				jCas.getAnnotationIndex(jCas.getTypeSystem().getType(documentDateType)).iterator();
		
		int currentYear = -1;
		String documentDate = null;
		boolean dateDefined = false;
		if (docYearIt.hasNext())
		{
			Annotation annoDocYear = (Annotation) docYearIt.next();
			
			Feature yearFeat = annoDocYear.getType().getFeatureByBaseName(YEAR_FEAT);
			String yearFeatValue = annoDocYear.getFeatureValueAsString(yearFeat);

			if(yearFeatValue != null)
			{
				try 
				{
					// Parse current year from document date
					currentYear = Integer.parseInt(formatYear(yearFeatValue.trim()));
					
					documentDate = getDate(jCas, annoDocYear);

					dateDefined = true;
					
					// store the document date in the configured feature
					if ( documentYearDateFeatureName != null )
					{
						Feature dateFeat = annoDocYear.getType().getFeatureByBaseName(documentYearDateFeatureName);
						if(dateFeat != null)
							annoDocYear.setStringValue(dateFeat, documentDate);
					}
				} 
				catch (Exception e) 
				{
					dateDefined = false;
					// On failure the document-date annotation is removed from the indexes, and the
					// fallback below tries to build one from a date at offset 0.
					jCas.removeFsFromIndexes(annoDocYear);
					e.printStackTrace();
				} 
			}
			else
			{
				// A document-date annotation without a year is removed from the indexes too.
				jCas.removeFsFromIndexes(annoDocYear);
			}
		}
		
		if ( ! dateDefined )
		{
			//try to set document date and create a year
			
			// Get all DateType annotations
			FSIterator dateIterator = 
					jCas.getAnnotationIndex(jCas.getTypeSystem().getType(dateType)).iterator();	

			while(dateIterator.hasNext())
			{
				Annotation annoDate = (Annotation)dateIterator.next();
				//create a document date annotation from the date that starts the document
				if(annoDate.getBegin() == 0)
				{
					Annotation newAnno = null;
					// The new annotation spans from 0 to the end of that date.
					newAnno = (Annotation) jCas.getCas().createAnnotation(jCas.getTypeSystem().getType(documentDateType), 0, annoDate.getEnd());
					
					Feature yearFeat = newAnno.getType().getFeatureByBaseName(YEAR_FEAT);
					Feature dateYearFeat = annoDate.getType().getFeatureByBaseName(YEAR_FEAT);
					String yearFeatValue = annoDate.getFeatureValueAsString(dateYearFeat);
					
					if(yearFeatValue != null && yearFeatValue.trim().length() > 0)
					{
						try 
						{
							// Parse current year from document date
							currentYear = Integer.parseInt(formatYear(yearFeatValue));
							
							documentDate = getDate(jCas, annoDate);
														
							
							// The year is copied as written, so "05" stays "05" here while
							// currentYear becomes 2005.
							newAnno.setStringValue(yearFeat, yearFeatValue);
							
							if ( documentYearDateFeatureName != null )
							{
								Feature dateFeat = newAnno.getType().getFeatureByBaseName(documentYearDateFeatureName);
								if(dateFeat != null)
									newAnno.setStringValue(dateFeat, documentDate);
							}
							
							// Added to the indexes only when the year parsed and the date was
							// built.
							jCas.addFsToIndexes(newAnno);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						} 
					}
					// Stops at the first date at offset 0, even when it has no usable year.
					break;
				}
				
			}				
		}

		// Document year is not specified
		if ( currentYear == -1 )
			return null; 


		// Put the current year in all date annotations without a year
		// Get all DateType annotations
		FSIterator dateIt = 
				jCas.getAnnotationIndex(jCas.getTypeSystem().getType(dateType)).iterator();
		
		while(dateIt.hasNext())
		{
			{
			Annotation annoDate = (Annotation)dateIt.next();
			
			Feature yearFeat = annoDate.getType().getFeatureByBaseName(YEAR_FEAT);
			String yearFeatValue = annoDate.getFeatureValueAsString(yearFeat);

			// A missing or blank year is filled with the document year.
			if(yearFeatValue == null || (yearFeatValue != null && yearFeatValue.trim().length() == 0))
				annoDate.setStringValue(yearFeat, Integer.toString(currentYear));

			Feature dateFeat = annoDate.getType().getFeatureByBaseName(DATE_FEAT);
			String dateFeatValue = annoDate.getFeatureValueAsString(dateFeat);
			// A null date is left alone. A blank date or 1970-01-01 is rebuilt from the document
			// year. For example, month "3" and day "17" with year 2005 give 2005-03-17.
			if(dateFeatValue != null && (dateFeatValue.equals(DEFAULT_YEAR) || dateFeatValue.trim().length() == 0))
			{
				Feature dayFeat = annoDate.getType().getFeatureByBaseName(DAY_FEAT);
				String dayFeatValue = annoDate.getFeatureValueAsString(dayFeat);

				Feature monthFeat = annoDate.getType().getFeatureByBaseName(MONTH_FEAT);
				String monthFeatValue = annoDate.getFeatureValueAsString(monthFeat);
				if (monthFeatValue != null && monthFeatValue.length() == 1)
					monthFeatValue = '0' + monthFeatValue;
				if (dayFeatValue != null && dayFeatValue.length() == 1)
					dayFeatValue = '0' + dayFeatValue;
				
				annoDate.setStringValue(dateFeat, currentYear + "-" + monthFeatValue + "-" + dayFeatValue);
			}
			}
		}
		
		return documentDate;
	}
	
	/**
	 * Builds yyyy-MM-dd from the year, month and day features. Year "98", month "7", day "4" gives
	 * 1998-07-04. A null part appears as the text "null".
	 */
	private String getDate(JCas jCas, Annotation anno )
	{
		//get date string from year, month and day features of annotation
		Feature yearFeat = anno.getType().getFeatureByBaseName(YEAR_FEAT);
		String yearFeatValue = anno.getFeatureValueAsString(yearFeat);
		if(yearFeatValue != null)
			yearFeatValue = formatYear(yearFeatValue);
		
		Feature monthFeat = anno.getType().getFeatureByBaseName(MONTH_FEAT);
		String monthFeatValue = anno.getFeatureValueAsString(monthFeat);
		if(monthFeatValue != null && monthFeatValue.length()==1)
			monthFeatValue = '0' + monthFeatValue;
		
		Feature dayFeat = anno.getType().getFeatureByBaseName(DAY_FEAT);
		String dayFeatValue = anno.getFeatureValueAsString(dayFeat);
		if(dayFeatValue != null && dayFeatValue.length()==1)
			dayFeatValue = '0' + dayFeatValue;

		return yearFeatValue + "-" + monthFeatValue + "-" + dayFeatValue;

	}
	
	/**
	 * Only two-character years are expanded: "29" becomes 2029 and "30" becomes 1930. Other
	 * lengths are returned unchanged. A non-numeric two-character year throws
	 * NumberFormatException, which both callers catch.
	 */
	private String formatYear(String year)
	{
		if(year.length()  == 2)
		{
			int year_small = Integer.parseInt(year);
			if(year_small < 30)
			{
				year = "20" + year;
			}
			else
			{
				year = "19" + year;
			}
		}
		return year;
	}

}
