/*
 * A UIMA custom resource that reads rule file names from its specifier's parameters and gives them
 * back as URIs for a language. initialize must run first. It stores the optional base directory
 * and groups every other parameter value into a list keyed by a normalised language code. getURIs
 * looks up the most specific code that has rules, shortening the code until one is found. It then
 * resolves each name through the resource manager, and if that fails, resolves it as a local file.
 */
package com.ibm.talent.jfst;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.resource.Parameter;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.resource.Resource_ImplBase;
import org.apache.uima.resource.impl.CustomResourceSpecifier_impl;

/**
 * 
 * Manages the list of rule files per language
 * 
 * 
 */
public class ExplicitlyDefinedRuleResources extends Resource_ImplBase{
	private static final String RULE_PATH_NAME = "RulePath";

	static String getCopyright()
	{
		return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}
	
	public ExplicitlyDefinedRuleResources()
	{
		_rulePath = "";
	}
	/* (non-Javadoc)
	 * @see org.apache.uima.resource.Resource_ImplBase#initialize(org.apache.uima.resource.ResourceSpecifier, java.util.Map)
	 */
	@Override
	public boolean initialize(ResourceSpecifier aSpecifier, Map<String, Object> aAdditionalParams) throws ResourceInitializationException
	{
		// Only this specifier type exposes the parameter list read below, so any other specifier
		// is rejected before anything is stored.
		if(!(aSpecifier instanceof CustomResourceSpecifier_impl))
			throw new ResourceInitializationException();
		
		for( Parameter param : ((CustomResourceSpecifier_impl)aSpecifier).getParameters())
		{
			String sParamName = param.getName(); 
			// The RulePath parameter sets the base directory instead of naming a language, and if
			// it appears more than once the last value wins.
			if(sParamName.equals(RULE_PATH_NAME))
			{
				_rulePath = param.getValue();
				continue;
			}

			// Parameter names become keys such as "EN_US" to "en-us", matching the hyphenated form
			// that getURIs shortens; names that normalise to the same key append their values in
			// parameter order.
			String languageID = sParamName.toLowerCase().replace('_', '-');
			List<String> rules = _ruleMap.get(languageID);
			if( null == rules )
			{
				rules = new ArrayList<String>();
				_ruleMap.put(languageID, rules);
			}
			rules.add(param.getValue());
		}
		return super.initialize(aSpecifier, aAdditionalParams);
	}
	
	// url not normalized!! Returns null on fail; throws MalformedURLException or URISyntaxException on malformed.
	public URI[] getURIs(String aLanguage) throws MalformedURLException, URISyntaxException
	{
		List<String> rules = null;
		// The code is tried as given and then shortened at its last hyphen, e.g. "en-us-x", then
		// "en-us", then "en", stopping at the first hit or when no hyphen is left; an empty
		// language skips the loop and yields null.
		for( String code = aLanguage; code.length() > 0;)
		{
			rules = _ruleMap.get(code);
			if( null != rules)
				break;

			int idx = code.lastIndexOf('-');
			if(idx < 0)
				break;
			
			code = code.substring(0, idx);
		}
		
		if( null == rules)
			return null;
		
		URI[] uriList = new URI[rules.size()];
		for(int i=0; i < rules.size(); i++)
		{
			// With base "rules" and name "en.fst" the path is "rules" plus the platform separator
			// plus "en.fst"; an empty base uses the name alone.
			String rulePath = _rulePath.length() == 0 ? rules.get(i) : _rulePath + File.separator + rules.get(i); 
			URL compiledRuleUrl = getResourceManager().resolveRelativePath(rulePath);
			if(null != compiledRuleUrl) {
				// Spaces are escaped because the URI constructor rejects a literal space.
				uriList[i] = new URI(compiledRuleUrl.toString().replaceAll(" ", "%20"));
			}  else {
					// This fallback uses the bare rule name without the base directory, and
					// File.toURI resolves it against the process's working directory.
					File compiledRuleFile1 = new File(rules.get(i));
					URL compiledRuleUrl1 = compiledRuleFile1.toURI().toURL();
					if (null == compiledRuleUrl1 ) {
						throw new MalformedURLException(rules.get(i));
					}
					uriList[i] = compiledRuleUrl1.toURI();
			}
		}
		return uriList;
	}
	
	private String _rulePath;
	private final Map<String, List<String>> _ruleMap = new HashMap<String, List<String>>();

}
