package com.ibm.dltj.builder.format;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.oov.OOVProcessor;
import com.ibm.dltj.builder.oov.OOVTransformation;
import com.ibm.dltj.builder.oov.OOVTraverse;
import com.ibm.dltj.builder.types.TypeInfoSupport;

/**
 * Process out-of-vocabulary words (OOV).
 * 
 */
class ProcessOOV extends ProcessWord implements FormatProcessor {

    /**
     * OOV processing assumes that the reverse surface forms are used. All other
     * processing uses the forward surface forms.
     * 
     * @param support for processing
     */
    ProcessOOV(TypeInfoSupport support) {
        // The type support stays shared with the superclass, which adds the glosses.
        super(support);
        BuildContext context = support.getBuildContext();
        // The context is shared, so reverse order applies to every later user of it, not only this
        // processor.
        context.setReverse(true);

    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.builder.format.FormatProcessor#terminate()
     */
    public void terminate() throws DLTException {
        Log.logMsg("msg.oov");
        OOVProcessor oovTraverse;
        // The transformation variant is used when the dictionary supports it, with the traverse
        // variant as the fallback.
        if (OOVTransformation.isSupported(_support.getDictionarySupport())) {
            oovTraverse = new OOVTransformation(_support.getDictionarySupport());
        } else {
            oovTraverse = new OOVTraverse(_support.getDictionarySupport());
        }
        // Dispatches to the runtime class, so ProcessOOVMinimal turns specific glosses off.
        oovTraverse.setCreateSpecificGlosses(!isOOVMinimal());
        oovTraverse.process();
    }

}
