/*
 * Switches on the debug output of the multi-word decorator and fills in its print hooks so that
 * matches are shown as readable words. The constructor maps each multi-word element gloss to the
 * dictionary key it was stored under. The print methods look up that map to spell out MWUs and
 * their elements. They send text to standard output only when the message level passes the shared
 * level filter.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;
import com.ibm.dltj.parser.ParsingStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class MWDecoratorDebug extends MWDecorator
{
    Map<MWElementGloss, String> mwe2lemma = new HashMap<MWElementGloss, String>(393241);    

    // debug flag is used to turn debug messages on
    static {
        // DEBUG and DEBUG_LEVEL are static fields of MWDecorator, so loading this class changes
        // them for every decorator; Level.ALL lets messages of any level through.
        DEBUG = true;
        DEBUG_LEVEL = Level.ALL;
    }

    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Works 2003, 2010.\n\n";
    }

    public MWDecoratorDebug(Dictionary[] dictionaries, ParsingStream fs) throws DLTException
    {
        super(dictionaries, fs);
        // Each dictionary entry pairs a key string with a GlossCollection; only MWElementGloss
        // values are kept, and a gloss found under two keys keeps the later key.
        for (int k = 0; k < dictionaries.length; ++k) {
            for (Iterator it = dictionaries[k].iterator(); it.hasNext();) {
                Map.Entry me = (Map.Entry) it.next();
                String lemma = (String) me.getKey();
                for (Gloss g : (GlossCollection) me.getValue()) {
                    if (g instanceof MWElementGloss) {
                        MWElementGloss mEg = (MWElementGloss) g;
                        mwe2lemma.put(mEg, lemma);
                    }
                }
            }
        }
    }

    /**
     * Prints argument if the argument level is at least the current debug level
     * @param level is debug level of the message to be printed
     * @param str message to be printed
     */
    void debugPrint(Level level, String str) {
        // Example: a FINEST message (value 300) passes when DEBUG_LEVEL is ALL (Integer.MIN_VALUE)
        // but is dropped when it is OFF (Integer.MAX_VALUE).
        if (level.intValue() < DEBUG_LEVEL.intValue())
            return;
        System.out.print(str);
    }
    
    void debugPrint(Level level, MWUGloss mwug) {
        if (level.intValue() < DEBUG_LEVEL.intValue())
            return;

        if (mwug != null) {
            debugPrint(level,"MWU(");
            for (int i = 0; i < mwug.element.length; i++) {
                // An element with no map entry is printed as "null", because print writes that
                // text for a null string.
                debugPrint(level,mwe2lemma.get(mwug.element[i]));
                debugPrint(level," ");
            }
            debugPrint(level,") ");
        }
    }

    void debugPrint(Level level, String str, MWDecorator.MWUMatch match)
    {
        if (level.intValue() < DEBUG_LEVEL.intValue())
            return;

        debugPrint(level, str+" ");
        if (match != null)
        {
            debugPrint(level, "MWUMatch(");
            debugPrint(level, match.mwu);
            debugPrint(level, " = ");
            debugPrint(level, ") ");
        }
        debugPrint(level, "\n");
    }
    
    void debugPrint(Level level, String str, MWUGloss mwug, MWElementGloss mweg)
    {
        if (level.intValue() < DEBUG_LEVEL.intValue())
            return;

        debugPrint(level, str);
        debugPrint(level, " ");
        debugPrint(level, mwug);
        
        if (mweg != null)
        {
            debugPrint(level, "MWE(");
            debugPrint(level, mwe2lemma.get(mweg));
            debugPrint(level, ")");
        }
        
        debugPrint(level, "\n");
    }
}
