/*
 * Builds a single shared registry that maps provider names to query extension objects, by reading
 * every extension of the queryFactory extension point. Construction loads the map once, and
 * getInstance creates that instance on first use. Each extension's first configuration element is
 * instantiated from its "class" attribute, and the result is kept under its "provider" attribute
 * only if it implements IQueryExtension.
 */
package com.ibm.rational.dct.ui.querylist;

import com.ibm.rational.dct.core.util.ProviderOutputEventConstructionFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class QueryExtensionUtil 
{
    private static final String EXTENSION_ID = "com.ibm.rational.dct.ui.queryFactory";
    private Map queryListExtensions_;
	
    private static QueryExtensionUtil instance_;
    
    public QueryExtensionUtil() 
    {
    	loadQueryExtensions();
    }
    
    public static QueryExtensionUtil getInstance() {
        if(instance_ == null){
        	instance_ = new QueryExtensionUtil();
        }
        
        return instance_;
    }
    
    private void loadQueryExtensions()
    {
        // The map is still null at construction, so the registry is read exactly once per
        // instance.
        if(queryListExtensions_ == null) {
            IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
            IExtensionPoint extensionPoint;
            extensionPoint = extensionRegistry.getExtensionPoint(EXTENSION_ID);
            IExtension[] extensions = extensionPoint.getExtensions();
            loadConfirationElements(extensions);
        }
        
    }

    private void loadConfirationElements(IExtension[] extensions)
    {
    	queryListExtensions_ = new HashMap();
        for (int i=0; i < extensions.length; i++)
        {
        	// Only the first configuration element of each extension is used, and any others are
        	// ignored.
        	IConfigurationElement configElement = extensions[i].getConfigurationElements()[0];
        	try{
                String provider = configElement.getAttribute("provider");
        		Object target = configElement.createExecutableExtension("class");
        		if(target instanceof IQueryExtension){
        			// A repeated provider name replaces the earlier entry, so the last extension
        			// read wins.
        			queryListExtensions_.put(provider, target);
        		}        			
        	} catch(CoreException e){
        		// A failed instantiation is reported, that extension is skipped, and the loop goes
        		// on with the rest.
        		ProviderOutputEventConstructionFactory.fireExceptionEvent(null, 1, e);
        	}
        }        
    }
    
	public Object getConfigurationElement(String provider){
		// Returns the instantiated extension object for the provider, or null when none was
		// registered for it.
		return queryListExtensions_.get(provider);
	}
	
}
