package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.ZhDecompGloss;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This built-in class is used to construct the decomposition part of
 * the Chinese dictionary.
 */
public class ZhDecompGlossProxy implements GlossProxy
{
    
    /**
     * Add a new gloss based on the convenience gloss data.
     * <p>
     * A new {@link ZhDecompGloss} gloss object will be created, populated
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
        Iterator<? extends ElementDataProvider> dataIter = glossData.getDataListIterator();
        
        // The TreeMap orders parts by offset and then length, and keeps only one of any parts that
        // share both. The output bytes are therefore sorted and free of duplicates.
        Map<Part, Part> partMap = new TreeMap<>();
        
        // The do-while handles glossData itself first and then each provider from its data list.
        // The first provider is therefore always processed, even when the list is empty.
        do {
            addDataItem(glossData, partMap, support);
            if (dataIter.hasNext())
                glossData = dataIter.next();
            else
                break;
        } while (true);
        
        // No gloss is added when every "value" was empty.
        if (partMap.isEmpty())
            return;
        
        // Each part takes two bytes: its start offset and its end offset.
        byte[] value = new byte[partMap.size() * 2];
        
        Iterator<Part> iter = partMap.values().iterator();
        for (int i = 0; i < value.length; i+=2)
        {
            Part part = iter.next();
            part.addToArray(value, i);
        }
        
        // construct the new logical Gloss
        DictionarySupport ds = support.getDictionarySupport();
        Gloss result = ds.addGloss(new ZhDecompGloss(value));
        
        stackEntry.add(result);
    }

    
    /*
     * Add the given 'value' string to the 'parts map'.
     * 
     * The 'value' string must be found in the current surface form.
     */
    private void addDataItem(ElementDataProvider glossData,
                             Map<Part, Part> partMap, ProxySupport support)
        throws BuildStopException
    {
        ElementData value = glossData.get("value");
        if (value == null)
        {
            Log.logError("error.misselements", "ZhDecompGloss",
                         support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        
        if (!value.hasValue())
            return;
        
        String part = value.getValue(null);
        String sf = support.getCurrentSurfaceForm();
        // indexOf finds the first occurrence, so a part that appears more than once in the surface
        // form is always recorded at its earliest position.
        int offset = sf.indexOf(part);
        if (offset < 0)
        {
            Log.logError("error.nopart", part, sf,
                         support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        
        Part part_data = new Part(offset, part.length());
        partMap.put(part_data, part_data);
    }

    /*
     * The 'Part' class represents start/end offset data for the
     * "decomposition" information.
     */
    private static class Part implements Comparable<Part>
    {

        Part(int offset, int length)
        {
            _offset = offset;
            _length = length;
        }
        
        void addToArray(byte[] value, int offset)
        {
            // The second byte is the exclusive end. For example, offset 1 and length 2 store 1 and
            // 3. The casts keep only the low 8 bits, so offsets of 128 or more turn negative and
            // offsets of 256 or more wrap.
            value[offset] = (byte) _offset;
            value[offset + 1] = (byte) (_offset + _length);
        }
        
        /**
         * Part has no equals(); the TreeMap relies on this ordering alone to decide whether two
         * parts are the same.
         */
        public int compareTo(Part comp)
        {
            if (_offset != comp._offset)
                return _offset - comp._offset;
            return _length - comp._length;
        }

        private final int   _offset;
        private final int   _length;
        
    }
    

}
