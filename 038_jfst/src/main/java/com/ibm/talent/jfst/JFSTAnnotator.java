/*
 * A UIMA CAS annotator that applies cascades of compiled finite-state rules to documents by
 * language. initialize builds the global configuration and the type resolver factory.
 * typeSystemInit then records the type system and empties the per-language cache. process runs
 * each view selected by the configured sofa names, or the CAS itself. For each view, the resources
 * for the document language are built once and cached, and then each resource's cascade levels run
 * in turn. A level may jump back when its rules fired, and a loop counter bounds those jumps.
 */
package com.ibm.talent.jfst;

import com.ibm.talent.jfst.config.GlobalConfig;
import com.ibm.talent.jfst.config.LoopConfig;
import com.ibm.talent.jfst.type.TypeResolverFactory;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.resource.ResourceAccessException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * 
 * JFSTAnnotator can process one or more language rules as an Annotator It
 * handles type system, rule sets, iterations, etc
 * 
 * 
 */
public class JFSTAnnotator extends CasAnnotator_ImplBase {
	static String getCopyright()
	{
		return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}

	public JFSTAnnotator() {
	}

	/* (non-Javadoc)
	 * @see org.apache.uima.analysis_component.AnalysisComponent#process(org.apache.uima.cas.CAS)
	 */
	@Override
	public void process(CAS aCas) throws AnalysisEngineProcessException
	{
		// A null list means the base CAS is processed directly; otherwise every view whose name
		// starts with each listed name is processed, and an empty array processes nothing.
		String[] sofaList = _globalConfig.getSofaNames();
		if(null != sofaList)
		{
			for(int i=0; i < sofaList.length; i++)
			{
				Iterator<CAS> viewItr = aCas.getViewIterator(sofaList[i]);
				while(viewItr.hasNext())
				{
					CAS view = viewItr.next();
					perform(view);
				}
			}
		}
		else
		{
			perform(aCas);
		}
	}

	private void perform(CAS aCas) throws AnalysisEngineProcessException {
		_logger.log(Level.CONFIG, Messages.getMessage("annotator.process_start"));
		// The loop counter is reset per view, so the loop limit is shared by all resources within
		// one view but not carried between views.
		loopsCount = 0;
		String language = aCas.getDocumentLanguage();
		// The cache is keyed by document language, so the lookup, default fallback and warnings
		// happen once per language; an empty result array is cached too.
		JFSTResource[] jfstResIA = _languageResources.get(language);
		if(null == jfstResIA)
		{
			jfstResIA = initializeJFSTResourcesForLang(language);
			_languageResources.put(language, jfstResIA);
		}
		// One sub-iterator is reused by every cascade level of every resource in this view.
		MixedTypeSetSubIterator subIter = new MixedTypeSetSubIterator();
		
		
		int fstIdx = 0;
		for(JFSTResource fstRes : jfstResIA)
		{
			// Each resource starts at level 0 and stops once the next level falls outside 0 to
			// fstMaxLevel - 1.
			fstIdx =0;		
			while(fstIdx >= 0 && fstIdx < fstRes.fstMaxLevel)
			{
				try
				{
					fstRes.cascade[fstIdx].process(aCas, subIter);
				}
				catch(AnnotatorProcessException e)
				{
					throw new AnalysisEngineProcessException(e);
				}
				long count = fstRes.cascade[fstIdx].getRuleFiringsCount();
				_logger.log(Level.CONFIG,  Messages.getFormattedMessage("config.rule_firing", new Object[] { new Integer(fstIdx), fstRes.cascade[fstIdx].getComponentId(), new Long(fstRes.cascade[fstIdx].getRuleFiringsCount())}));				
				// Any rule firing at this level is what allows the transition table to send
				// control somewhere other than the next level.
				fstIdx = getNextCascadeLevel(fstRes.cascadeLevelTransitions, fstIdx, count > 0);
			}
		}
		_logger.log(Level.CONFIG, Messages.getMessage("annotator.process_end"));

	}
	
	private JFSTResource[] initializeJFSTResourcesForLang
		(String language) throws JFSTAEProcessException
	{
		_logger.log(Level.CONFIG, Messages.getMessage("annotator.array_of_jfst_initialize_start"));
		URI[] resUris = getResourceURIs(language);
		// If the specified FST is not found, check if the default FST exists.
		if( resUris == null || resUris.length == 0) 
		{
			_logger.log(Level.WARNING, Messages.getMessage("error.compiled_rules.load"), 
						new Object[] {language});

			// When the document language has no rules, the resources registered under the language
			// name "default" are tried next.
			resUris = getResourceURIs("default");
			
			if( resUris != null) {
				_logger.log(Level.INFO, Messages.getMessage("info.use_default_rule"), 
						new Object[] {language});
			}
		}

		// Use an empty set of FST as a default FST
		if( resUris == null || resUris.length == 0) {
			_logger.log(Level.INFO, Messages.getMessage("info.use_empty_rule"), 
					new Object[] {language});

			// With no rules at all an empty array is returned, so perform runs no cascades for
			// this language.
			return new JFSTResource[0];
		}
		ResourceCreatorFactory rcFactory = new ResourceCreatorFactory(_typeSystem, _globalConfig, language, typeResolverFactory, _logger);
		String maxGrammarRule = _globalConfig.getMaxGrammarRuleFile();
		List<JFSTResource> resList = new ArrayList<JFSTResource>();
		// The presence of the max grammar rule among resUris is not verified first.
		// If it is not among them, all cascades are executed.
		int len = resUris.length;
		// A single URI with no maximum grammar rule configured gets the creator that runs only
		// some cascades. Otherwise the URIs are handled in order. Each one gets the all-cascades
		// creator until one ends with the maximum rule name; that one gets the some-cascades
		// creator and ends the list, and any URIs after it are never loaded. A null URI in the
		// list aborts with an exception.
		if( len == 1 && resUris[0] != null && maxGrammarRule == null) {
			// In order to execute some cascades to improve speed.
			resList.add(rcFactory.getCreatorWhenRunningSomeCascades(resUris[0]).createResource());
		} else {
			for(int i=0; i < len; i++) 
			{
				if(null == resUris[i])
				{
					throw new JFSTAEProcessException("error.compiled_rules.load", language);
				}

				if( isResouceTheMaxRuleFile(maxGrammarRule, resUris[i])) {
					// In order to execute some cascades to improve speed.
					resList.add(rcFactory.getCreatorWhenRunningSomeCascades(resUris[i]).createResource());
					break;
				}

				resList.add(rcFactory.getCreatorWhenRunningAllCascades(resUris[i]).createResource());
			}
		}
		_logger.log(Level.CONFIG, Messages.getMessage("annotator.array_of_jfst_initialize_start"));
		return resList.toArray(new JFSTResource[resList.size()]);
	}

	private boolean isResouceTheMaxRuleFile(String maxGrammarRule, URI resUri) {
		// For example, a rule name of "en.fst" matches ".../rules/en.fst"; a null or empty name
		// never matches.
		return maxGrammarRule != null && maxGrammarRule.length() > 0 && 
			resUri.toString().endsWith(maxGrammarRule);
	}
	
	private int getNextCascadeLevel(int[] cascadeLevelTransitions, int currentLevel, boolean hasRuleFired) throws JFSTAEProcessException
	{
		LoopConfig loopConfig = _globalConfig.getLoopConfig();
		
		int loopIncrement = loopConfig.getLoopIncrement();
		int maxLoopsCount = loopConfig.getMaxLoopsCount();
		boolean isExceptionThrown = loopConfig.isExceptionThrown();
		
		// The table holds, for each level, the level to go to after it when rules fired there.
		int nextLevel = cascadeLevelTransitions[currentLevel]; // next cascade level from here

		// With no firing, or when the target is just the next level, control moves forward one
		// level. Any jump back or to the same level adds loopIncrement to loopsCount, while
		// forward skips do not count. With increment 1 and a maximum of 3, the fourth backward
		// jump in a view makes the count 4. Since 4 exceeds 3, that jump either throws or is
		// replaced by the next level.
		if (! hasRuleFired || nextLevel == currentLevel+1)  // if the level leads nowhere else you can do it the fast way
		{
			nextLevel = currentLevel+1;			
		}
		else
		{
			if(nextLevel <= currentLevel) //backward/loop
			{
				loopsCount += loopIncrement;

				if( loopsCount > maxLoopsCount) {
					// Unless configured to throw, the loop is broken and FST processing continues
					if( isExceptionThrown) {
						throw new JFSTAEProcessException("error.loop.count.exceeded", Integer.valueOf(maxLoopsCount) );
					}
					
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("info.loop_broken", nextLevel));
					
					return currentLevel + 1;		// force loop break and go to next cascade
				}
			}
			
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("info.cascade_level", nextLevel));
		}
		
		return nextLevel;
	}
	/**
	 * @throws ResourceInitializationException
	 */
	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException
	{
		super.initialize(aContext);
		_logger = aContext.getLogger();
		_logger.log(Level.CONFIG, Messages.getMessage("annotator.initialize_start"));
		Package pkg = JFSTAnnotator.class.getPackage();
		// The version comes from the package's manifest attributes and may itself be null if the
		// manifest does not declare it.
		String jfstVer = (null == pkg) ? Messages.getMessage("msg.unknown") : pkg.getSpecificationVersion();
  	  	_logger.log(Level.FINE,  Messages.getFormattedMessage("info.uima_version", UIMAFramework.getVersionString()));
  	  	_logger.log(Level.FINE, Messages.getFormattedMessage("info.jfst_version", jfstVer));
  	  	// Console output is added only when the JFST.VERBOSE system property is exactly "1".
  	  	if(VERBOSE)
 		{
   	  		System.out.println(Messages.getFormattedMessage("info.uima_version", UIMAFramework.getVersionString()));
   	  		System.out.println(Messages.getFormattedMessage("info.jfst_version", jfstVer));
 		}
  	  	// GlobalConfig must exist before the factory, which is built from it and later reads the
  	  	// type system set in typeSystemInit.
  	  	_globalConfig = new GlobalConfig(aContext, _logger);
  	  	typeResolverFactory = new TypeResolverFactory(_globalConfig);
  	 	_logger.log(Level.CONFIG,  Messages.getMessage("annotator.initialize_end"));
	}

	public void typeSystemInit(TypeSystem aTS)
	{
		_logger.log(Level.CONFIG, Messages.getMessage("annotator.typesysteminit_start"));
		_typeSystem = aTS;
		typeResolverFactory.setCurrentTypeSystem(_typeSystem);
		// Cached resources were built against the previous type system, so they are dropped and
		// rebuilt lazily by perform.
		_languageResources.clear();
		_logger.log(Level.CONFIG, Messages.getMessage("annotator.typesysteminit_end"));
   }

	private URI[] getResourceURIsFromFileLanguageResource(String language) {
		
		try {
			// <file-language-resource>
			URI resUri = getContext().getResourceURI("Cascade", new String[] { language });
			return new URI[] { resUri };
		} catch (ResourceAccessException e) {
			return null;
		}
	}

	private URI[] getResourceURIsFromCustomRuleResource(String aLanguage) {
		ExplicitlyDefinedRuleResources expRes;
		URI[] resUri = null;
		try {
			// The same "Cascade" name is read here as a custom rule resource; access and URI
			// errors are swallowed, so failure shows up only as a null result.
			expRes = (ExplicitlyDefinedRuleResources) getContext().getResourceObject("Cascade");
			resUri = expRes.getURIs(aLanguage);
		} catch (ResourceAccessException e) {
		} catch (MalformedURLException e) {
		} catch (URISyntaxException e) {
		}

		return resUri;
	}

	private URI[] getResourceURIs(String language) {
		URI[] resUri = getResourceURIsFromFileLanguageResource(language);

		if (resUri == null) {
			resUri = getResourceURIsFromCustomRuleResource(language);
		}
		return resUri;
	}
	
	protected static boolean secureGetConfigParameterValue(UimaContext aContext, String paramName, boolean defaultVal)
	{
		// A missing parameter yields the default, while a value that is not a Boolean fails with
		// ClassCastException.
		Boolean b = ((Boolean)aContext.getConfigParameterValue(paramName));
		return (null == b ? defaultVal : b.booleanValue());
	}

	private static final boolean VERBOSE = "1".equals(System.getProperty("JFST.VERBOSE"));
	
	private GlobalConfig _globalConfig;
	private TypeSystem _typeSystem;
	TypeResolverFactory typeResolverFactory;
	private final HashMap<String, JFSTResource[]> _languageResources= new HashMap<String, JFSTResource[]>();
	
	private Logger _logger;
	/**
	 * This counter is shared by all cascade levels of the current view and compared against the
	 * configured maximum in getNextCascadeLevel.
	 */
	int loopsCount;
}
