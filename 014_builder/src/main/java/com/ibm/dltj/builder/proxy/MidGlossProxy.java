/*
 * Builds one morphology gloss from the glosses collected in a container. processGlossContainer
 * copies the container's glosses into a list ordered by gloss type, skipping key data and stopping
 * the build on any other kind of item. It then registers the morph type and asks the dictionary to
 * add a morph gloss over that ordered array. An empty container yields null and no gloss.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.KeyData;
import com.ibm.dltj.gloss.MidGloss;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The gloss proxy class for morphology glosses.
 */

public class MidGlossProxy implements ContainerGlossProxy {

    /**
     * Default/no-arg constructor. 
     */

    public MidGlossProxy() {
        super();
    }

    /**
     * Process the gloss container for a morphology gloss.
     */

    public Object processGlossContainer(final ProxySupport support, final GlossesContainer container)
    throws DLTException, BuildStopException {

        List<Gloss> contents = new ArrayList<Gloss>();
        addToContents(container, contents, support);

        // if there are no contents for the MorphGloss, don't create
        // the gloss
        
        if (contents.isEmpty()) return null;

        Gloss[] elements = new Gloss[contents.size()];
        contents.toArray(elements);
        contents.clear();

        DictionarySupport dict = support.getDictionarySupport();
        dict.registerGloss(GlossTypes.TYPE_MORPH, MidGloss.class);
        return dict.getDictionary().addMorphGloss(elements);
    }

    // collects the glosses of the container, kept sorted by gloss type
    private void addToContents(final GlossesContainer stackEntry , final List<Gloss> contents,
                               final ProxySupport support)
    throws BuildStopException {
       // A null container contributes nothing, so the caller sees an empty list and returns null.
       if (stackEntry == null) return;

       Iterator<Object>  stackIter = stackEntry.iterator();
       while (stackIter.hasNext()) {
          Object el = stackIter.next();
          // Key data sits on the same stack but is not part of the morph gloss.
          if (el instanceof KeyData) continue;
          if (!(el instanceof Gloss)) {
             Log.logError("error.stacknotgloss",el.toString(),getClass().getName(),
                          support.getCurrentLineNumber());
             throw new BuildStopException();
          }
          Gloss gloss = (Gloss) el;
          int glossType = gloss.getType();
          int contentLen = contents.size();
          boolean found = false;
          // Inserts before the first entry with a larger type, so glosses of equal type keep their
          // arrival order. With types [2, 5], a type 3 gloss goes between them, and a second type
          // 5 gloss goes after the first one.
          for (int index = 0; index < contentLen; index++) {
             Gloss entry = contents.get(index);
             if (glossType < entry.getType()) {
                contents.add(index,gloss);
                found = true;
                break;
             }
          }
          if (!found) contents.add(gloss);
       }
   }
}
