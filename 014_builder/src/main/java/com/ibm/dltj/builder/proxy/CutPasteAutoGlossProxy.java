/*
 * Reflective gloss proxy whose setters take two strings: the element value and the current surface
 * form. It reuses the superclass's class lookup, and its addGloss follows the same instantiate,
 * fill and add steps, but the filling uses its own loop and its own setter invocation. The setter
 * is found by the element's setter name with a (String, String) signature. Every reflection
 * failure, including a missing setter, is wrapped in SAXException.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.builder.types.GlossName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * This gloss class will simply process the elements in
 * the gloss XML and set any setter methods for the gloss.
 * The setter methods take in two arguments, this class
 * will call them with the element value and the surface
 * form.
 */
class CutPasteAutoGlossProxy extends AutoGlossProxy {
	
	/**
	 * Parameter types used for every setter lookup, so a one-argument setter with the same name is
	 * not matched.
	 */
	private static final Class<?>[] SET_ARGS = { String.class, String.class };

	CutPasteAutoGlossProxy(final GlossName glossName) throws BuildStopException {
      super(glossName);
	}

	public void addGloss(ProxySupport support, GlossesContainer stackEntry,
			ElementDataProvider glossData) throws DLTException, SAXException {
		try {
			Gloss newGloss = (Gloss)_glossClass.newInstance();
			// The surface form is read once per gloss and passed to every setter call for that
			// gloss.
			processDataItems( glossData, newGloss, support.getCurrentSurfaceForm() );
            newGloss = support.getDictionarySupport().addGloss(newGloss);
            stackEntry.add(newGloss);
		} catch( final InstantiationException e ) {
			Log.logError("error.instex", e.getMessage());
			throw new SAXException(e);
		} catch (final IllegalAccessException e) {
			Log.logError("error.illegalacc", e.getMessage());
			throw new SAXException(e);
		}
	}

    private void processDataItems(ElementDataProvider glossData, final Gloss newGloss, String surfaceForm) throws SAXException {
		// The update step fetches the next provider only after the hasNext check below lets
		// another pass begin. The first pass uses the given provider, and each later pass uses one
		// provider from its data list.
		for( Iterator<? extends ElementDataProvider> dataIter = glossData.getDataListIterator(); true; glossData = dataIter.next() ) {
			for( final Iterator<ElementData> iter = glossData.getElementIterator(); iter.hasNext(); ) {
				final ElementData element = iter.next();
				processDataItem( newGloss, element, surfaceForm );
			}
			if( dataIter.hasNext() == false ) {
				break;
			}
		}
    }
    
    private void processDataItem(final Gloss gloss, final ElementData data, final String surfaceForm)
    throws SAXException { 
        try {
            // getMethod only finds public methods, inherited ones included; any other setter leads
            // to NoSuchMethodException.
            final Method setMethod = gloss.getClass().getMethod( data.getSetName(), SET_ARGS );
            // For element value "x" and surface form "y" the setter is called as set(x, y). An
            // exception thrown inside the setter arrives as InvocationTargetException and is
            // wrapped like the lookup failures.
            setMethod.invoke( gloss, new Object[]{data.getValue(), surfaceForm} );
        } catch( SecurityException e ) {
            throw new SAXException( e );
        } catch (final NoSuchMethodException e) {
            throw new SAXException( e );
        } catch( IllegalArgumentException e ) {
            throw new SAXException( e );
        } catch (final IllegalAccessException e) {
            throw new SAXException( e );
        } catch( InvocationTargetException e ) {
            throw new SAXException( e );
        }      
    }
}
