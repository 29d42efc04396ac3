package com.ibm.dltj.builder.types;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.ProcessingStack;
import com.ibm.dltj.builder.proxy.ProxyFactory;
import com.ibm.dltj.builder.proxy.ProxySupport;

/**
 * A support interface for TypeInfo. Adds some additional
 * TypeInfo context support to the proxy support.
 */
public interface TypeInfoSupport
  extends ProxySupport {
      
    /**
     * Return current element <code>localName</code>
     * 
     * @return local name
     */
    public String getCurrentElementLocalName();
  
    /**
     * Get processing stack.
     * 
     * @return processing stack
     */
    public ProcessingStack getStack();
    
    /**
     * Return proxy factory.
     * 
     * @return proxy factory
     */
    public ProxyFactory getProxyFactory();
    
    /**
     * Set surface form
     * 
     * @param attrValue
     *            attribute value
     * @throws BuildStopException on error
     */
    public void setSurfaceForm(final String attrValue)
        throws BuildStopException;

    /**
     * Reverse the surface form of the word previously added.
     */
    public void reverseSurfaceFormIfRequired();

    /**
     * Set reverse surface form.
     * 
     * @param requireReverse
     *              true if the surface form should be reversed
     */
    public void setReverseSurfaceForm(final boolean requireReverse);
    
    /**
     * Add gloss record to the current word.
     * 
     * @param gloss
     *            Gloss object to add
     * @throws DLTException on error
     */
    public void addGlossToWord(final Gloss gloss) 
        throws DLTException;
            
    /**
     * Get last accumulated char data.
     * 
     * @return char data
     */
    public StringBuffer getCharacters();
    
    /**
     * Get build context.
     * 
     * @return build context
     */
    public BuildContext getBuildContext();
        
    /**
     * True if attributes have been processed.
     *  
     * @return true if attributes have been processed
     */
    public boolean doneAttributes();

    /**
     * Set done attributes.
     */
    public void setDoneAttributes();
    
    /**
     * True if processed data gloss containment.
     * 
     * @return true if processed data gloss containment
     */
    public boolean doneDataGlossContainment();

    /**
     * Set done data gloss containment.
     */
    public void setDoneDataGlossContainment();
}
