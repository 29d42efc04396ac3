/*
 * Builds TCR glosses either from an element-data provider through addGloss or from a container of
 * element data through processGlossContainer, and both paths end in buildGloss. buildGloss needs
 * seven fields, maps the type name to a number and normalizes the rule. It then packs four
 * decomposition-position flags into a bit mask and asks the dictionary to add the gloss. A missing
 * field, an unknown type name or an unexpected stack item stops the build.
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
import com.ibm.dltj.builder.types.GlossData;
import com.ibm.dltj.gloss.TCRGloss;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The gloss proxy class for TCR glosses.
 */

public class TCRGlossProxy implements ContainerGlossProxy, GlossProxy {

    // static attributes

    private static final Map<String, Integer> TYPE_VALUE = new TreeMap<String, Integer>();

    static {
        // Type names must match these keys exactly; the mapped number is what addTCRGloss
        // receives.
        TYPE_VALUE.put("undefined", new Integer(0));
        TYPE_VALUE.put("phonetic", new Integer(1));
        TYPE_VALUE.put("keyboard", new Integer(2));
        TYPE_VALUE.put("ocr", new Integer(3));
        TYPE_VALUE.put("synonym", new Integer(4));
        TYPE_VALUE.put("nationalkeyboard", new Integer(5));
    }

    /**
     * Default/no-arg constructor.
     */

    public TCRGlossProxy() {
        super();
    }

    /**
     * Add the glosses to the stack entry.
     */

    public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                         final ElementDataProvider glossData)
    throws DLTException, BuildStopException {
     
        // There is no empty-value skip here, so every call either pushes the result of buildGloss
        // or throws.
        Gloss result = buildGloss(support, glossData);
        stackEntry.add(result);
    }
    
    private Gloss buildGloss(final ProxySupport support, final ElementDataProvider glossData)
    throws DLTException, BuildStopException {
     
        ElementData ruleEl = glossData.get("rule");
        ElementData cost = glossData.get("cost");
        ElementData typeEl = glossData.get("type");
        ElementData decompAlone = glossData.get("DECOMP_FLAG_ALONE");
        ElementData decompBegin = glossData.get("DECOMP_FLAG_BEGINNING");
        ElementData decompMiddle = glossData.get("DECOMP_FLAG_MIDDLE");
        ElementData decompEnd = glossData.get("DECOMP_FLAG_END");

        // All seven fields must be present. Only their presence is checked here, not whether they
        // hold values.
        if (ruleEl == null
                || cost == null
                || typeEl == null
                || decompAlone == null
                || decompBegin == null
                || decompEnd == null
                || decompMiddle == null) {
            Log.logError("error.misselements", "TCRGloss", support.getCurrentLineNumber());
            throw new BuildStopException();
        }

        // The type is resolved before any registration, so a bad type name stops the build with
        // nothing added.
        Integer type = TYPE_VALUE.get(typeEl.getValue());
        if (type == null) {
            Log.logError("error.badtypename", typeEl.getValue(), support.getCurrentLineNumber());
            throw new BuildStopException();
        }
       
        // The rule text passes through the dictionary's normalization before it is stored.
        String rule = support.getNormalization().normalize(ruleEl.getValue());
        
        // decomposition position flags: alone, beginning, middle, end
        int bofa = 0;
        // True is passed as the fallback for the alone flag and false for the others. Each flag
        // sets its own bit, so alone plus end gives 1 | 8 = 9.
        if (decompAlone.getBoolValue(true))
            bofa |= 1;
        if (decompBegin.getBoolValue(false))
            bofa |= 2;
        if (decompMiddle.getBoolValue(false))
            bofa |= 4;
        if (decompEnd.getBoolValue(false))
            bofa |= 8;
        
        DictionarySupport dict = support.getDictionarySupport();
        dict.registerGloss(GlossTypes.TYPE_TCR, TCRGloss.class);
        // Cost is read with 0 as its fallback value.
        return dict.getDictionary().addTCRGloss(type, cost.getIntValue(0), bofa, rule, 0);
    }

    public Object processGlossContainer(final ProxySupport support, final GlossesContainer container)
    throws BuildStopException, DLTException {
      
        // A null container gives null and no gloss at all.
        GlossData glossData = buildGlossData(container, support);
        if (glossData == null) return null;

        return buildGloss(support, glossData);
    }

    private GlossData buildGlossData(final GlossesContainer container, final ProxySupport support)
    throws BuildStopException {
        if (container == null) {
            return null;
        }

        // GlossData serves as the ElementDataProvider that buildGloss reads from, filled with the
        // container's elements.
        GlossData glossData = new GlossData();
        Iterator<Object> stackIter = container.iterator();
        while (stackIter.hasNext()) {
           Object el = stackIter.next();
           if (el instanceof KeyData) continue;
           // Element data is collected and key data is skipped.
           if (el instanceof ElementData) {
               glossData.add((ElementData)el);
               continue;
           }
           // Any other item, a gloss included, stops the build, because this path accepts only
           // element data and key data.
           Log.logError("error.stacknotel",el.toString(),getClass().getName(),
                        support.getCurrentLineNumber());
           throw new BuildStopException();
        }
        return glossData;
    }

}
