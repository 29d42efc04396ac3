/*
 * Fills in dates from a document date. process first reads the date string of the first annotation
 * of documentDateType and parses its year with dateFormat. That year goes into date annotations
 * whose year is missing, and placeholder or blank full dates are rebuilt from year, month and day.
 * Only when a year was obtained is the same document date used as the base for "ago" annotations:
 * each one's unit count and measure shift a calendar back, or forward when postfix says "forward",
 * and the result is written into its date feature. Without a usable document year, no annotation
 * is changed.
 */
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
import org.apache.uima.cas.Type;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public class ICADocumentDate extends JCasAnnotator_ImplBase {
private String dateType;
   private String dateAgoType; 
   private String documentDateType;
   private String documentDateFeature;
   private String dateFormat;
   
   private final String DATE_FEAT = "date";
   private final String YEAR_FEAT = "year";
   private final String DAY_FEAT = "day";
   private final String MONTH_FEAT = "month";
   /**
    * A date feature holding exactly this value counts as a placeholder and is rebuilt, the same
    * way a blank one is.
    */
   private final String DEFAULT_YEAR ="1970-01-01";
   private final String UNIT_FEAT = "unit";
   private final String MEASURE_FEAT = "measure";
   private final String POSTFIX_FEAT = "postfix";
   /**
    * One format serves three jobs: reading the document date, reading its year, and writing each
    * computed ago date.
    */
   private final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
   protected Logger log = null;
  
/**
 * dateType, documentDateType and dateAgoType are required and fail initialization when absent;
 * documentDateFeature is optional, but without it no document year is ever found; dateFormat falls
 * back to the default.
 */
public void initialize(UimaContext aContext) throws ResourceInitializationException {
super.initialize(aContext);
       log = aContext.getLogger();
       
      dateType = (String)getContext().getConfigParameterValue("dateType");
      if(dateType == null){
         throw new ResourceInitializationException("annotator_one_param_required", new Object[] {"dateType parameter is absent"});
      }
      documentDateType = (String)getContext().getConfigParameterValue("documentDateType");
      if(documentDateType == null){
         throw new ResourceInitializationException("annotator_one_param_required", new Object[] {"documentDateType parameter is absent"});
      }
      dateAgoType = (String)getContext().getConfigParameterValue("dateAgoType");
      if(dateAgoType == null){
         throw new ResourceInitializationException("annotator_one_param_required", new Object[] {"dateAgoType parameter is absent"});
      }
      
      documentDateFeature = (String)getContext().getConfigParameterValue("documentDateFeature");
      
      dateFormat = (String)getContext().getConfigParameterValue("dateFormat");
      if(dateFormat == null){
         dateFormat = DEFAULT_DATE_FORMAT;
      }
}

  public void process(JCas jCas) throws AnalysisEngineProcessException {
     // The return value is the raw document date string, and it is null whenever no year could be
     // parsed, so ago dates are computed only from a date whose year already parsed.
     String docDate = processDocumentDate(jCas);
     if(docDate != null)
        processAgoDates(jCas, docDate);
  }

private void processAgoDates(JCas jCas,  String docDate) {
   DateFormat formater = new SimpleDateFormat(dateFormat);
   Calendar cal = Calendar.getInstance();
   
   java.util.Date dateObj = null;
   // An unparseable document date prints the stack trace and leaves every ago annotation
   // unchanged.
   try{
      dateObj = formater.parse(docDate);
   }catch(ParseException pe){
      pe.printStackTrace();
      return;
   }
    Type date = jCas.getTypeSystem().getType(dateAgoType);
    // If the configured name is unknown, ".en." is replaced by "." and the lookup retried, so
    // "x.en.y" is tried as "x.y".
    if(date == null) date = jCas.getTypeSystem().getType(dateAgoType.replace(".en.", "."));
      FSIterator dateAgoIt = jCas.getAnnotationIndex(date).iterator();
      
      while(dateAgoIt.hasNext()) {
          // The calendar is reset to the document date on every pass; without this, the shifts of
          // earlier annotations would pile up.
          cal.setTime(dateObj);
          Annotation anno = (Annotation)dateAgoIt.next();
          // -1 stands for "no unit". A missing unit stays -1, and a non-numeric unit is logged and
          // skips the annotation.
          int unit = -1;
         Feature unitFeat = anno.getType().getFeatureByBaseName(UNIT_FEAT);
         String unitFeatValue = anno.getFeatureValueAsString(unitFeat);
         if(unitFeatValue != null){
            try{
               unit = Integer.parseInt(unitFeatValue);
            }catch(NumberFormatException e) {
               
               log.log(Level.SEVERE, "Parse Int exception for measure value: " + unitFeatValue);
               continue;
            }
         }
         Feature measureFeat = anno.getType().getFeatureByBaseName(MEASURE_FEAT);
         String measureFeatValue = anno.getFeatureValueAsString(measureFeat);
         int measure = -1;
         // Singular or plural, in any case, maps to a Calendar field, with weeks as WEEK_OF_MONTH;
         // any other measure leaves -1.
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
         
         Feature postfixFeat = anno.getType().getFeatureByBaseName(POSTFIX_FEAT);
         String postfixFeatValue = anno.getFeatureValueAsString(postfixFeat);
                        
         // Both unit and measure must be known. With unit 3 and measure "months", 3 months are
         // subtracted from the document date, unless postfix is "forward" (any case), in which
         // case 3 are added.
         if(measure != -1 && unit != -1){
            if(postfixFeatValue!= null && postfixFeatValue.equalsIgnoreCase("forward"))
               cal.add(measure, unit);
            else
               cal.add(measure, -1*unit);
            
            Feature dateFeat = anno.getType().getFeatureByBaseName(DATE_FEAT);
            Date d = cal.getTime();
            // The date feature is overwritten with the shifted calendar time, formatted with
            // dateFormat.
            anno.setStringValue(dateFeat, formater.format(d));
         } 
      }      
}

/**
 * Only the first annotation in the documentDateType index is read. It returns that feature string
 * unchanged, and it fills years and dates as a side effect.
 */
private String processDocumentDate(JCas jCas){
   Type icaDateType = jCas.getTypeSystem().getType(documentDateType);
   FSIterator docYearIt = jCas.getAnnotationIndex(icaDateType).iterator();
   int currentYear = -1;
   String documentDate = null;
   
   if(docYearIt.hasNext()){
      Annotation annoICADocDate = (Annotation)docYearIt.next();
      if(documentDateFeature != null){
         Feature dateFeat = annoICADocDate.getType().getFeatureByBaseName(documentDateFeature);
         if(dateFeat != null){
            String dateFeatValue = annoICADocDate.getFeatureValueAsString(dateFeat);
            if(dateFeatValue != null){
               documentDate = dateFeatValue;
               currentYear = parseYear(documentDate);
            }
            else
                log.log(Level.SEVERE, "ICADocumentDate.processDocumentDate : date value in feature is NULL: " + annoICADocDate.getCoveredText());
         }else 
           log.log(Level.SEVERE, "ICADocumentDate.processDocumentDate : no such feature:" + documentDateFeature);  
      }
   }
   // Returning here, before the date loop, means no year or date is filled when the document year
   // is unknown.
   if(currentYear == -1)
      return null;
   
   Type date = jCas.getTypeSystem().getType(dateType);
   if(date == null) date = jCas.getTypeSystem().getType(dateType.replace(".en.", "."));
   
   FSIterator dateIt = jCas.getAnnotationIndex(date).iterator();
   while(dateIt.hasNext()){
      Annotation annoDate = (Annotation)dateIt.next();
      Feature yearFeat = annoDate.getType().getFeatureByBaseName(YEAR_FEAT);
      String yearFeatValue = annoDate.getFeatureValueAsString(yearFeat);
      // A year that is null or only whitespace is replaced with the document year; any year
      // already present is kept.
      if(yearFeatValue == null ||
          (yearFeatValue != null && yearFeatValue.trim().length() == 0)){
         annoDate.setStringValue(yearFeat, Integer.toString(currentYear));
      }
      
      Feature dateFeat = annoDate.getType().getFeatureByBaseName(DATE_FEAT);
      String dateFeatValue = annoDate.getFeatureValueAsString(dateFeat);
      // Only a placeholder or blank date is rebuilt; a null date is left alone. The month and
      // the day are padded to two digits: month "3" and day "7" give "<year>-03-07".
      if(dateFeatValue != null && 
            (dateFeatValue.equals(DEFAULT_YEAR) ||
             dateFeatValue.trim().length() == 0)){
         Feature dayFeat = annoDate.getType().getFeatureByBaseName(DAY_FEAT);
         String dayFeatValue = annoDate.getFeatureValueAsString(dayFeat);
         Feature monthFeat = annoDate.getType().getFeatureByBaseName(MONTH_FEAT);
         String monthFeatValue = annoDate.getFeatureValueAsString(monthFeat);
         // Without a month the date can't be rebuilt, so it keeps its placeholder or blank value.
         if(monthFeatValue == null)
            continue;
         if(monthFeatValue.length() == 1)
            monthFeatValue = '0' + monthFeatValue;
         if(dayFeatValue != null && dayFeatValue.length() == 1)
            dayFeatValue = '0' + dayFeatValue;
         annoDate.setStringValue(dateFeat, currentYear + "-" +  monthFeatValue + "-" + dayFeatValue);
      }
   }
      
return documentDate; 
}

/**
 * Returns -1 for a null date or one that doesn't match dateFormat, which makes processDocumentDate
 * return null. The year is read through a Calendar in the default time zone.
 */
private int parseYear(String date){
   if(date == null) return -1;
   
   DateFormat formater = new SimpleDateFormat(dateFormat);
   int year = -1;
   try{
      java.util.Date dateObj = formater.parse(date);
      java.util.Calendar c = java.util.Calendar.getInstance();
      c.setTime(dateObj);
      year = c.get(java.util.Calendar.YEAR);
   }catch(ParseException pe){
      pe.printStackTrace();
   }
   return year;
}
}
