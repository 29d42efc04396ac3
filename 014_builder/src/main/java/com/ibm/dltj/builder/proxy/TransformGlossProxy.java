/*
 * Turns a comma-separated transform element into a transform gloss. addGloss registers the three
 * transform-related gloss types and splits the value into class, pcode, before and after fields.
 * It adds a class gloss and a rule gloss to the dictionary, then adds a transform gloss linking
 * them and pushes that gloss onto the stack entry.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.TransformClassGloss;
import com.ibm.dltj.gloss.TransformGloss;
import com.ibm.dltj.gloss.TransformRuleGloss;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The gloss proxy class for transform glosses.
 *
 */

public class TransformGlossProxy implements GlossProxy {

    /**
     * No-arg constructor.
     */

    public TransformGlossProxy() {
        super();
    }
    
    // four comma-separated fields: class, pcode, before, after
    private final Pattern PAT = Pattern.compile("([^,]*),([^,]*),([^,]*),([^,]*)");

    /**
     * Add the glosses to the stack entry.
     */

    public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                         final ElementDataProvider glossData)
    throws DLTException, BuildStopException {
        ElementData value = glossData.get("transform");
        if (value == null) {
            Log.logError("error.misselements", "TransformGloss",
                         support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        if (!value.hasValue()) return;
        
        DictionarySupport dict = support.getDictionarySupport();
        // All three types are registered even when the value later turns out to be empty or
        // malformed.
        dict.registerGloss(GlossTypes.TYPE_TRANSFORM, TransformGloss.class);
        dict.registerGloss(GlossTypes.TYPE_TRANSFORM_CLASS, TransformClassGloss.class);
        dict.registerGloss(GlossTypes.TYPE_TRANSFORM_RULE, TransformRuleGloss.class);
        
        String trans = value.getValue("");
        if (trans.isEmpty()) {
            return;
        }

        Matcher matcher = PAT.matcher(trans);
        // The pattern needs exactly four fields. A value with three or five commas fails to match
        // and is dropped without logging.
        if (!matcher.matches()) return;
        // groupCount is 4 for this pattern, so rows holds the four fields in order.
        String[] rows = new String[matcher.groupCount()];
        for (int i = 0; i < rows.length; i++) {
            // Trimming allows spaces around the commas, so " A , p , x , y " yields A, p, x and y.
            rows[i] = matcher.group(i + 1).trim();
        }

        String clz = rows[0];
        String pcode = rows[1];
        String before = rows[2];
        String after = rows[3];

        TransformClassGloss tcg = new TransformClassGloss(clz, 0, null);
        dict.getDictionary().addGloss(tcg.getType(), tcg);
        
        TransformRuleGloss trg = new TransformRuleGloss(before, after, pcode, null, null);
        dict.getDictionary().addGloss(trg.getType(), trg);
        
        // The transform gloss holds the local class and rule objects, and the dictionary's return
        // value is what reaches the stack.
        Gloss result = dict.getDictionary().addGloss(GlossTypes.TYPE_TRANSFORM,
                                                     new TransformGloss(tcg, new TransformRuleGloss[] {trg} ));
        
        stackEntry.add(result);
    }

}
