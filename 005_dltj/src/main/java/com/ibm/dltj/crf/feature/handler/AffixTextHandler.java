package com.ibm.dltj.crf.feature.handler;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.gloss.StringGloss;

/**
 * A handler that keep affixes or map them to some other values.
 */
abstract class AffixTextHandler extends SurfaceTextHandler {

    /** Dictionary object. */
    private final Dictionary _dic;
    /** Affix length. */
    protected final int _length;

    /** Copyright string. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }
    
    /**
     * Create an instance of this class.
     * 
     * @param dict dictionary object
     * @param length affix length
     */
    public AffixTextHandler(CRFDictionary dict, int length) {
        super(dict);
        _dic = dict.getDictionary();
        _length = length;
    }

    public final CharSequence getFeature(CharSequence text) {
    	// The whole token is looked up first. The first string gloss of type 60 decides the
    	// result. If its value is longer than two characters and starts with "__", that value is
    	// returned as is. Affix extraction and classification are then skipped.
    	GlossCollection glosses = _dic.get(text.toString());
    	if (glosses != null) {
            for (int i = 0; i < glosses.size(); i ++) {
        	Gloss gloss = glosses.get(i);
        	// only the first string gloss of this type is examined
        	if (gloss.getType() == GlossTypes.TYPE_STRING) {
        	    String s = ((StringGloss)gloss).getValue();
          		if (s.length() > 2 && s.charAt(0) == '_' && s.charAt(1) == '_')
          		    return s;
          	        // The loop stops after the first type-60 gloss even when its value does not
          	        // qualify, so later glosses are never examined.
          	        break;
       	    }
        }
    }
    	
        CharSequence affix = getAffix(text);

        if (_classifier != null) {
            // a feature classifier exists
            char ch = (char) _classifier.valueOf(affix, 0, affix.length());
            // The classifier takes precedence, because the numeric and symbol matchers are null
            // whenever a classifier exists. A classifier value of 0 returns the affix itself, not
            // the whole token.
            return ch > 0 ? String.valueOf(ch) : affix;
        } else if (_numeric != null && _numeric.reset(affix).matches()) {
            // text is a numeric
            return "__num__";
        } else if (_symbol != null && _symbol.reset(affix).matches()) {
            // text is a symbol
            return "__sym__";
        }

        // the affix
        return affix;
    }

    /**
     * Get the affix of this string.
     * 
     * @param text input text
     * @return affix string
     */
    protected abstract CharSequence getAffix(CharSequence text);

}
