package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.ZhCposGloss;

import java.util.Map;
import java.util.TreeMap;

/**
 * This built-in class is used to translate Chinese part-of-speech tags
 * into {@link ZhCposGloss} glosses.
 */
public class ZhCposGlossProxy implements GlossProxy
{

    /**
     * The position of each tag in this array is the byte code stored in the gloss, so reordering
     * or inserting entries changes every code after that point. Slot 0 is null, so no tag ever
     * encodes as 0. The highest index is 109; entries appended past 127 would turn negative
     * through byteValue().
     */
    private static final String[]   POS_SET = {
        null, "ac", "ag", "b", "cbc", "cbs", "cbw", "cf", "cmc", "cms", "cmw", "db",
        "dd", "dr", "e", "f", "h", "i", "j", "kn", "kv", "l", "mab", "maf",
        "mam", "mg", "mh", "mm", "mo", "mw", "mx", "nf", "ng", "npf", "npr",
        "npu", "o", "pba", "pbei", "pg", "pzai", "qnc", "qnf", "qng", "qni", "qnk",
        "qnm", "qns", "qnv", "qnz", "qt", "qv", "rd", "rm", "rn", "rp", "s",
        "t", "ur", "usde", "usdf", "usdi", "ussb", "ussi", "ussu", "uszh", "utg",
        "utl", "utz", "va", "vc", "vf", "vg", "vga", "vgd", "vgj", "vgn", "vgo", 
        "vgs", "vgv", "vh", "vi", "vv", "vy", "x", "y", "z",
        "adj", "adv", "asp", "aux", "cj", "cl", "ctm", "ctn", "cts", "d", "int",
        "lim", "loc", "nc", "nf", "np", "nr", "prep", "pref", "q", "sen", "suf", "v"
    };
    
    private static final Map<String, Integer> POS_MAP = new TreeMap<>();

    static
    {
        // The null check only skips the unused slot 0.
        for (int i = 0; i < POS_SET.length; i++)
            if (POS_SET[i] != null)
                POS_MAP.put(POS_SET[i], new Integer(i));
    }
    
    /**
     * Add a new gloss based on the convenience gloss data.
     * <p>
     * A new {@link ZhCposGloss} gloss object will be created, populated
     * with the given data, and added to both the dictionary and the
     * current gloss container.</p>
     * 
     * @param support   the (whole) builder support provided by the wizard
     * @param stackEntry    the 'holder' for this gloss
     * @param glossData the 'near-convenience' gloss data for this gloss
     * 
     * @throws DLTException     if there's an unexpected DLT error
     */
    public void addGloss(ProxySupport support, GlossesContainer stackEntry,
                                  ElementDataProvider glossData)
        throws DLTException, BuildStopException
    {
        ElementData posValue = glossData.get("chinese_part_of_speech");
        if (posValue == null)
        {
            Log.logError("error.misselements", "ZhCposGloss",
                                   support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        
        // An element that is present but empty adds no gloss at all. An element that is absent
        // stops the build.
        if (!posValue.hasValue())
            return;
        
        // construct the new logical Gloss
        Gloss new_gloss = new ZhCposGloss(getCPosBytes(posValue.getValue(), support));
        
        // add the logical Gloss to the Dictionary
        Gloss gloss = support.getDictionarySupport().addGloss(new_gloss);
        
        // add the physical Gloss to the container
        stackEntry.add(gloss);
        
    }
    
    /**
     * The value is a list of tags separated by single spaces, and each tag may carry a
     * parenthesised suffix that is ignored. For example, "vg(x) nc" gives two bytes: the indices
     * of "vg" and "nc". A doubled space yields an empty tag, which fails the lookup and stops the
     * build.
     */
    private byte[] getCPosBytes(String value, ProxySupport support)
        throws BuildStopException
    {
        String[] parts = value.split(" ");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            String cpos = parts[i];
            int open_paren = cpos.indexOf('(');
            // The suffix is cut only when '(' is not the first character. A tag that starts with
            // '(' is looked up whole and fails.
            if (open_paren > 0)
                cpos = cpos.substring(0, open_paren);
            Integer cpos_int = POS_MAP.get(cpos);
            if (cpos_int == null)
            {
                // The error message shows the tag as written, with its suffix.
                Log.logError("error.badcpos", parts[i],
                                             support.getCurrentLineNumber());
                throw new BuildStopException();
            }
            result[i] = cpos_int.byteValue();
        }
        return result;
    }

}
