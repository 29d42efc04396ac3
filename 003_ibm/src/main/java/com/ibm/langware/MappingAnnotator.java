package com.ibm.langware;

import com.ibm.watson.langware.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public class MappingAnnotator extends CasAnnotator_ImplBase {
	private static final String VIEWS_CONFIG_PARAMETER = "views";
	private static final String MAP_TO_CONFIG_PARAMETER = "mapTo";
	private static final String MAP_FROM_CONFIG_PARAMETER = "mapFrom";
	private static final String MAP_FILE_CONFIG_PARAMETER = "mapFile";
	private static final String SKIP_IF_EXISTING_PARAMETER = "skipIfExistsTypes";

	private Logger logger = null;	//sets logger = aContext.getLogger();
	private String[] _mapToInput;
	private String[] _mapFromInput;	
	/**
	 * Rule i is the pair _mapFrom.get(i) and _mapTo.get(i). Both lists must therefore receive the
	 * same number of blocks in the same order.
	 */
	private final List<List<Mapping>> _mapFrom = new ArrayList<List<Mapping>>();
	private final List<List<Mapping>> _mapTo = new ArrayList<List<Mapping>>();

	// Low Level Objects to work with in copying annotations
	private LowLevelCAS llCas;
	private LowLevelTypeSystem llTypeSystem;
	private LowLevelIndexRepository llIdRepo;
	private int ll_fcode_begin;
	private int ll_fcode_end;

	// ArrayList to store annotations to be added to the ll_indexRepository as batch
	private ArrayList<Integer> ll_addr_list;

	// Configurable List of Views to Search for
	// This list can be set to select one or more views to parse. The list can be empty if all views
	//  should be parsed.
	
	private ArrayList<String> viewList = new ArrayList<String>();
	
	//Stores all the features for a given type in the original annotation, to copy to the mapped annotations
	//we store these to avoid searching the typesystem for each annotation.
	private Map<Type, List<String>> allTypeFeaturesCache;

	// Configurable list to allow for skipping if given types exist. 
	// Leave this empty if you want to always run.
	// MappingAnnotator skips only when annotations of every listed type are present.
	 
	private List<String> skipTypes = new ArrayList<String>();
	@Override
	public void initialize(UimaContext aContext)
			throws ResourceInitializationException {
		//Get the logger
		super.initialize(aContext);
		logger = aContext.getLogger();
		
		// Initialize the map to hold/cache all the features for our types
		this.allTypeFeaturesCache =  new HashMap<Type, List<String>>();
		
		// Attempt to read a mapping file name if one was configured
		String mapFileName = (String) aContext.getConfigParameterValue(MAP_FILE_CONFIG_PARAMETER);
		
		//Read the mapping file and update the mapping parameters tables. 
		if (mapFileName != null) {
			// The file is read before the mapFrom and mapTo parameters, so its rules take the
			// lowest indexes in both lists.
			readMappingFile(aContext, mapFileName);
		}
		
		// Also read the configured mapping rules
		this._mapFromInput = (String[]) aContext.getConfigParameterValue(MAP_FROM_CONFIG_PARAMETER);
		if (_mapFromInput != null) {
			for (String mapping : this._mapFromInput) {
				this.parse(mapping, this._mapFrom);
			}
		}

		this._mapToInput = (String[]) aContext.getConfigParameterValue(MAP_TO_CONFIG_PARAMETER);
		if (_mapToInput != null) {
			for (String mapping : this._mapToInput) {						
				this.parse(mapping, this._mapTo);
			}
		}
		
		// Views to process; an empty or missing list means all views are processed.

		String[] views = (String[]) aContext.getConfigParameterValue(VIEWS_CONFIG_PARAMETER);
		if (views != null) {
			 if (views.length > 0) {
				 viewList.addAll(Arrays.asList(views));
			 }
		}
		
		//Get types to skip on from the Config Parameter and add to our List. 
		String[] existTypes = (String[]) aContext.getConfigParameterValue(SKIP_IF_EXISTING_PARAMETER);
		if (existTypes != null) {
			 if (existTypes.length > 0) {
				 skipTypes.addAll(Arrays.asList(existTypes));
			 }
		}
		
		//Initialize the List we will use for batch addition of our new Features. 
		this.ll_addr_list = new ArrayList<Integer>();
	}
	
	public void process(CAS cas) throws AnalysisEngineProcessException {
		String viewName = cas.getViewName();

		//End analysis if views were configured and this view is not one of them
		if (!viewList.isEmpty() && !viewList.contains(viewName)) {
			return;
		} else { // Continue to process if no views to look for or if proper view in cas

			llCas = cas.getLowLevelCAS();
			TypeSystem ts = cas.getTypeSystem();
			llIdRepo = llCas.ll_getIndexRepository();
			llTypeSystem = llCas.ll_getTypeSystem();

			
			//Count the skipTypes that have annotations in the cas
			int skipCount = 0;
			for (String typeName: skipTypes) {
				Type type = ts.getType(typeName);
				if (cas.getAnnotationIndex(type).iterator().hasNext()) {
					skipCount++;
				} 
			}
			//If all are there, then skip
			if ((skipCount > 0) && (skipCount == skipTypes.size())) return;

			
			int begin = 0;
			int end = 0;

			for (int i=0; i<_mapFrom.size(); i++) {
				for (Mapping mapFrom : _mapFrom.get(i)) {
					Type mapFromType = ts.getType(mapFrom.getName());

					// A NullPointerException here, for example from a type or feature name missing
					// from the type system, is logged at 428. The remaining annotations of this
					// mapFrom type are then not mapped, and processing moves on to the next
					// mapping.
					try {
						@SuppressWarnings("rawtypes")
						AnnotationIndex annotationIndex = cas.getAnnotationIndex(mapFromType);

						@SuppressWarnings("rawtypes")
						FSIterator fsIterator = annotationIndex.iterator();
						while (fsIterator.isValid()) { // Loop through all the annotations in the CAS file
							FeatureStructure fs = fsIterator.get();

							boolean allMatch = true;
							for (String featureName : mapFrom.getFeatures()) { // logic to compare each feature value of a type to
											// expected value defined in the mapping rule
											// (as long as the feature is primitive and not a ref)
								Feature feature = mapFromType.getFeatureByBaseName(featureName);
								// Expected values on reference-valued features are never checked,
								// so they cannot block a match.
								if (!feature.getRange().isPrimitive()) {
									continue;
								}
								String actualFeatureValue = fs.getFeatureValueAsString(mapFromType.getFeatureByBaseName(featureName));
								String expectedFeatureValue = mapFrom.getFeatureValue(featureName);
								if ((expectedFeatureValue != null) && !expectedFeatureValue.equals(actualFeatureValue)) {
									// Expected value does not equal actual value so not allowed to map
									allMatch = false;
									break;
								}
							}

							if (allMatch) { // allowed to map if this is true
								begin = ((AnnotationFS) fs).getBegin();
								end = ((AnnotationFS) fs).getEnd();

								// Assign values to final new instance of feature structure
								for (Mapping mapToType : _mapTo.get(i)) { // create a new FS for each new mapping target in the
																		// mapping rule
									int lowLevelCode = getLowLevelTypeCode(mapToType.getName());

									if (lowLevelCode == 0){
										continue; //If we can't find the mapToType in our type system, then don't map
									}
									
									int llAddr = ((CASImpl) llCas).ll_createFSAnnotCheck(lowLevelCode); // create newly typed instance of FS							
										
									// set begin and end of new annotation with ll_setIntValue, thus the rule > MAPPING rules cannot
									// modify begin and end
									ll_fcode_begin = getLowLevelFeatureCode(mapToType.getName() + ":begin");
									ll_fcode_end = getLowLevelFeatureCode(mapToType.getName() + ":end");
									llCas.ll_setIntValue(llAddr, ll_fcode_begin, begin);
									llCas.ll_setIntValue(llAddr, ll_fcode_end, end);
									
									// Pick the features to copy
									List<String> featuresToCopy = getFeaturesToCopy(mapFrom, mapFromType);
									for (String featureName : featuresToCopy) {
										// Features are copied by short name. A feature is copied
										// only when the target type has a feature with the same
										// name (fcode != 0).
										int fcode = getLowLevelFeatureCode(mapToType.getName() + ":" + featureName);
										Feature feature = mapFromType.getFeatureByBaseName(featureName);										
										
										if (feature.getRange().isPrimitive() && fcode != 0){
											// Primitive values are copied as strings and converted to the target feature's range
											FeatureStructure targetFs = llCas.ll_getFSForRef(llAddr);
											targetFs.setFeatureValueFromString(llTypeSystem.ll_getFeatureForCode(fcode), fs.getFeatureValueAsString(feature));
										} else {
											if (fcode!=0){
												// To copy a reference - have to map via getFSRef(fs.getFeatureValue(feature))
												
												int featureAddress = llCas.ll_getFSRef(fs.getFeatureValue(feature));
												llCas.ll_setRefValue(llAddr, fcode, featureAddress);
											}
										}
									}
									
									//assign any features listed directly in the map instead of passed reference
									for (String mapToFeatureName : mapToType.getFeatures()) {
										if (mapToType.getFeatureValue(mapToFeatureName) != null) {
											int fcode = getLowLevelFeatureCode(mapToType.getName() + ":" + mapToFeatureName);
											llCas.ll_getFSForRef(llAddr).setFeatureValueFromString(llTypeSystem.ll_getFeatureForCode(fcode), mapToType.getFeatureValue(mapToFeatureName));
										}
									}

									// add provenance feature: Indicates which AE mapped to or created this annotation
									int fcode = getLowLevelFeatureCode(mapToType.getName() + ":componentId");
									if (fcode != 0){
										llCas.ll_setStringValue(llAddr, fcode, this.getClass().getSimpleName());
									}

									//add mappedFrom feature if one was found
									fcode = getLowLevelFeatureCode(mapToType.getName() + ":mappedFrom");
									// With mappedFrom present, ruleId is the source's ruleId, or
									// null if the source type has none. Without it, ruleId records
									// the source type, e.g. source type a.B with ruleId r1 gives
									// "a.B(r1)".
									if (fcode != 0){
										llCas.ll_setStringValue(llAddr, fcode, mapFromType.getName());
										fcode = getLowLevelFeatureCode(mapToType.getName() + ":ruleId");
										if (fcode!=0) {
											// try to get the ruleId of the annotation we are mapping from
											Feature feature = mapFromType.getFeatureByBaseName("ruleId");
											String ruleId = feature!=null?fs.getFeatureValueAsString(feature):null;

											llCas.ll_setStringValue(llAddr, fcode, ruleId);
										}
									}
									else {
										// add ruleId as mappedFrom() string if one was not defined
										fcode = getLowLevelFeatureCode(mapToType.getName() + ":ruleId");
										if (fcode!=0){
											Feature feature = mapFromType.getFeatureByBaseName("ruleId");
											String existingId = feature!=null?Utils.defaultString(fs.getFeatureValueAsString(feature)):"";
											String ruleId = mapFromType.getName()+"("+existingId+")";
											llCas.ll_setStringValue(llAddr, fcode, ruleId);
										}
									}
									// Put the new annotation to be added to our ArrayList of addresses.
									this.ll_addr_list.add(llAddr);
								}

							} // end if all match
							fsIterator.moveToNext();
						}// end while there annotations from the mapFrom type list
					

					} catch (NullPointerException e) {
						this.logger.log(Level.WARNING, "Error: LWMappingAnnotator did not find expected type: " + mapFrom.getName());
					}
					
					try {
						// Assign all the accumulated addresses of created FS from mapping rule 					
						this.llIdRepo = this.llCas.ll_getIndexRepository();
						// Runs once per mapFrom mapping, after its iteration, so annotations
						// created for one mapping are indexed before the next mapping reads its
						// index.
						for (int addr : ll_addr_list) {
							this.llIdRepo.ll_addFS(addr);
						}
						//Reset the List for next pass as we have registered all these annotations and don't need them anymore.
						this.ll_addr_list.clear();
					}catch (NullPointerException e) {
						this.logger.log(Level.WARNING, "Error: LWMappingAnnotator could not create copy annotation for types: " + this._mapFrom.get(i) + " -> "+ this._mapTo.get(i));
						this.logger.log(Level.WARNING, "Error: Your types' features may not be compatible. Please make sure the features match in both types.");
					}
				} // end for each mapFrom type in the mapping rule.					
			} // end for loop through all _mapFrom rules				
		
		} // end if
	} // end process method

	/**
	 * Without "*", the rule's own feature list is used as is. With "*", every feature of the
	 * source type except sofa, begin and end is used, and the result is cached per Type.
	 */
	private List<String> getFeaturesToCopy(Mapping mapFrom, Type mapFromType) {
		if (!mapFrom.copyAllFeatures()) {
			return mapFrom.getFeatures();
		}
		
		// Check if we have already calculated them
		List<String> featuresToCopy = this.allTypeFeaturesCache.get(mapFromType);
		if (featuresToCopy != null) {
			return featuresToCopy;
		}
		
		featuresToCopy = new ArrayList<String>();
		// Collect all features of the type except sofa, begin and end
		int lowLevelOriginalTypeCode = this.getLowLevelTypeCode(mapFromType.getName());
		int[] allFeatureCodes = llTypeSystem.ll_getAppropriateFeatures(lowLevelOriginalTypeCode);
		for (int fcode :  allFeatureCodes) {
			Feature feature = llTypeSystem.ll_getFeatureForCode(fcode);
			// begin and end are set explicitly from the source, so they are excluded here, along
			// with sofa.
			if (feature.getShortName().equals("sofa")) {
				continue;
			}
			if (feature.getShortName().equals("begin")) {
				continue;
			}
			if (feature.getShortName().equals("end")) {
				continue;
			}
			featuresToCopy.add(feature.getShortName());
		}
		// Cache it and return it
		this.allTypeFeaturesCache.put(mapFromType, featuresToCopy);
		return featuresToCopy;
	}
	
	private int getLowLevelTypeCode(String typeName) {
		return llTypeSystem.ll_getCodeForTypeName(typeName);
	}

	private int getLowLevelFeatureCode(String featureName) {
		return llTypeSystem.ll_getCodeForFeatureName(featureName);
	}
	private void readMappingFile(UimaContext aContext, String mapFileName) {
		File mappingFile =  Utils.findFile(aContext, mapFileName);

		BufferedReader reader = null;
		if (mappingFile != null) {
			try {
				reader = new BufferedReader (new FileReader (mappingFile));
				//If a line starts with #, it will be ignored -- use '#' to add comments to the rules
				while (true) {
					String line = reader.readLine();

					if (line==null) {
						break;
					}
					//Skip any comment line or line that is just whitespace					
					if (line.startsWith("#") || line.trim().isEmpty()) continue;
					
					//Strip out any trailing inline comments.
					String[] mappingAndComment = line.trim().split("#");
					
					//FYI: If 3 sections is found, only read through the 1st, the rest will be extra comments.

					String[] mapFromAndMapTo = mappingAndComment[0].trim().split(">");

					// Each entry needs exactly one '>', e.g. "a.X:f=1>b.Y,c.Z" maps each a.X with
					// f=1 to one b.Y and one c.Z.
					if (mapFromAndMapTo.length!=2 || mapFromAndMapTo[0].trim().isEmpty()) {
						this.logger.log(Level.WARNING, "Read incorrectly formatted entry from the mapping file: "+line);
						continue;
					}
					
					String mapFromEntry = mapFromAndMapTo[0].trim();
					String mapToEntry = mapFromAndMapTo[1].trim();

					//Re-add Parentheses 
					this.parse("("+mapFromEntry+")", this._mapFrom);
					this.parse("("+mapToEntry+")", this._mapTo);
				}
			} catch (FileNotFoundException e) {
				this.logger.log(Level.WARNING, "The MappingAnnotator mapping file "+mapFileName+" was not found." );
			} catch (IOException e) {
				this.logger.log(Level.WARNING, "Error reading MappingAnnotator mapping file "+mapFileName );			
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// nothing more to do when closing fails
					}
				}
			}
		}	
	}

	public static void main(String[] args) {
		try {
			MappingAnnotator ma = new MappingAnnotator();
			ma.initialize(null);
			ma.process (null);

		} catch (AnalysisEngineProcessException e) {
			e.printStackTrace();
		} catch (ResourceInitializationException e) {
			e.printStackTrace();
		}
	}

	// parse
	// Converts textual mapping rules into our Java objects
	private void parse(String expr, List<List<Mapping>> mappings) {
		assert(expr != null && expr.length() > 0);
		// Each "(...)" group becomes one rule list. Text outside parentheses is ignored, so an
		// expression with no parentheses adds nothing.
		Pattern blockPattern = Pattern.compile("(\\([^\\(]+\\))");
		Matcher blockMatcher = blockPattern.matcher(expr);
		while (blockMatcher.find()) {
			String block = expr.substring(blockMatcher.start(), blockMatcher.end());
			// Items inside a block are separated by commas. Each item is one
			// "type:feature=value+feature" expression.
			Pattern itemPattern = Pattern.compile("([^,\\(\\)]+)");
			Matcher itemMatcher = itemPattern.matcher(block);
			ArrayList<Mapping> list = new ArrayList<Mapping>();
			while (itemMatcher.find()) {
				String item = block.substring(itemMatcher.start(), itemMatcher.end());			
				list.add(Mapping.compile(item));
			}
			list.trimToSize();
			mappings.add(list);
		}
	}



}
