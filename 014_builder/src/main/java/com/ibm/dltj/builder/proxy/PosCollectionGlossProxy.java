/*
 * Builds a part-of-speech collection gloss from a container that mixes glosses with a POSName
 * element. addToContents collects the glosses in arrival order and turns the POSName element into
 * a number through PosUtil. processGlossContainer then registers the collection type and adds a
 * gloss combining that number with the collected glosses. A container without glosses produces
 * null.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.builder.attributes.KeyData;
import com.ibm.dltj.gloss.PosCollectionGloss;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The gloss proxy class for part-of-speech based collection glosses.
 */

public class PosCollectionGlossProxy implements ContainerGlossProxy {

    /**
     * Default/no-arg constructor. 
     */

    public PosCollectionGlossProxy() {
        super();
    }

    /**
     * Process the gloss container for a part-of-speech collection gloss.
     */

    public Object processGlossContainer(final ProxySupport support, final GlossesContainer container)
    throws DLTException, BuildStopException {

        List<Gloss> contents = new ArrayList<Gloss>();
        // One-slot array used as an out parameter, so addToContents can return the part-of-speech
        // number alongside the list. It stays 0 when no element supplies a number.
        int[] pos = new int[1];
        addToContents(container, contents, pos, support);

        // if there are no contents for the collection, don't create
        // the gloss
        
        if (contents.isEmpty()) return null;

        Gloss[] elements = new Gloss[contents.size()];
        contents.toArray(elements);
        contents.clear();

        DictionarySupport dict = support.getDictionarySupport();
        dict.registerGloss(GlossTypes.TYPE_POSCOL, PosCollectionGloss.class);
        return dict.getDictionary().addPosBasedCollectionGls(pos[0], elements, 0);
    }

    private void addToContents(final GlossesContainer stackEntry , final List<Gloss> contents,
                               final int[] pos, final ProxySupport support)
    throws BuildStopException {
       if (stackEntry == null) return;

       Iterator<Object>  stackIter = stackEntry.iterator();
       while (stackIter.hasNext()) {
          Object el = stackIter.next();
          if (el instanceof KeyData) continue;
          if (el instanceof ElementData) {
              // Each ElementData overwrites the slot, so the last one on the stack decides the
              // part of speech.
              pos[0] = getPos((ElementData)el,support);
              continue;
          }
          if (!(el instanceof Gloss)) {
             Log.logError("error.stacknotgloss",el.toString(),getClass().getName(),
                          support.getCurrentLineNumber());
             throw new BuildStopException();
          }
          // Unlike the morphology proxy, this proxy keeps glosses in stack order rather than
          // sorting them by type.
          contents.add((Gloss)el);
       }
    }
    
    private int getPos(final ElementData element, final ProxySupport support)
    throws BuildStopException {
        // An empty element gives 0, the same value PosUtil assigns to the name "unknown".
        if (!element.hasValue()) {
            return 0;
        }
        if (!"POSName".equals(element.getFieldName())) {
            Log.logError("error.noposname",element.toString(),support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        
        // PosUtil throws instead of returning null for unknown names, so the unboxing here never
        // sees null.
        Integer pos = PosUtil.getPosValue(element.getValue(), support);
        return pos;
    }

}
