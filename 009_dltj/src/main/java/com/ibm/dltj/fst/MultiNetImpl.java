/*
 * Net whose nodes carry gloss collections, read from and written to a stream framed by two marker
 * ints. Reading parses the net first, with SimpleGlossReader leaving MapperGloss placeholders for
 * collections not yet read. It then reads the gloss groups into the reader's map and lets
 * processGlosses swap the placeholders for them. Writing serializes the net into a buffer first,
 * so the groups it gathers can be counted into the header ahead of the net bytes. Node creation
 * and contraction throw, and startBuild and endBuild do nothing.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.GlossReader;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.MapperGloss;

import com.ibm.dltj.gloss.GlossMapper;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.text.CharacterIterator;

public class MultiNetImpl extends Net implements MultiNet
{
	static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n"; }
    public int getFileFSTFormat() { return 1; }
    
    void processNew(Node node, Object gloss) throws DLTException
    {
        // A node's first gloss starts a new collection, and later glosses for the node go through
        // processExisting.
        GlossCollection set = new GlossCollection();
        set.add((Gloss)gloss);
        ((WritableNode)node).setGloss(set);
    }
    
    void processExisting(Node node, Object gloss) throws DLTException
    {
        Object new_gloss = node.getGloss();
        // Rejects a node whose gloss is not a collection, or a gloss that is not a Gloss, so the
        // cast and add below hold.
        if(!(new_gloss instanceof GlossCollection)
            || !(gloss instanceof Gloss))
            throw new DLTException(Messages.getString("error.gloss.unexpected"));
        GlossCollection set = (GlossCollection)new_gloss;
        set.add((Gloss)gloss);
    }
    
    private static class SimpleGlossReader extends GlossReader implements GlossProcessor
    {
        /**
         * Index i holds the i-th gloss group once readContents fills it, and a size of zero or
         * below gives an empty map.
         */
        Object[] map;
        
        SimpleGlossReader(int size) {
            map = new Object[(size > 0)? size : 0];
        }
        
        public final Object process(Object gloss) {
            // Glosses other than placeholders pass through unchanged.
            if(gloss == null || !(gloss instanceof MapperGloss))
                return gloss;
            return map[((MapperGloss)gloss).map];
        }
        
        public Object recalc(long ordinal) throws DLTException {
            if(ordinal == -1)
                return null;
            int new_ordinal = decode_ordinal((int)ordinal);
            // While the net is being read the groups are not yet in the map, so a MapperGloss
            // placeholder keeps the index until processGlosses resolves it.
            return ((map[new_ordinal] == null)?
                new MapperGloss(new_ordinal) : map[new_ordinal]);
        }

        public final void reset() {
        }
    }
    
    public long readContents(DataInput file, int dict_signature)
        throws DLTException, IOException
    {
        if(file.readInt() != 0xbabebeef)
            throw new DLTException(Messages.getString("error.dict.signature"));
        /* max link byte length */file.readInt();
        int map_count = file.readInt();
        SimpleGlossReader reader = new SimpleGlossReader(map_count);
        
        super.read_contents(file, reader);
        // This second count is the total number of glosses over all groups, not the group count,
        // and each group is a list of gloss numbers ended by -1. For example, with groups of 2 and
        // 1 glosses, remaining goes 3, 1, 0.
        map_count = file.readInt();
        int remaining = map_count;
        int idx = 0;
        while(remaining != 0) {
            int tmp_count = 0;
            GlossCollection set = new GlossCollection();
            int gloss_number;
            while((gloss_number = file.readInt()) != -1) {
                set.add(new MapperGloss(gloss_number), ownerDictionary);
                tmp_count ++;
            }
            reader.map[idx++] = set;
            remaining -= tmp_count;
        }
        if(file.readInt() != 0xfafabebe)
            throw new DLTException(Messages.getString("error.marker"));
        
        processGlosses(reader);
        reader.map = null;//enable gc
        return map_count;
    }
    
    /**
     * Writes the net in the layout readContents reads; the mapper numbers the glosses.
     * @return the number of glosses written
     */
    public long writeContents(DataOutput file, GlossMapper mapper)
        throws DLTException, IOException
    {
        List<Object> groups = new ArrayList<Object>();
        ByteArrayOutputStream net = new ByteArrayOutputStream();
        // The net is written to a buffer first because the group count must come before it in the
        // output.
        write_contents(new DataOutputStream(net), groups);
        file.writeInt(0xbabebeef);
        // Writes zero in the slot that readContents reads as max link byte length and skips.
        file.writeInt(0);
        file.writeInt(groups.size());
        file.write(net.toByteArray());
        int total = 0;
        for (Object group : groups)
            total += ((GlossCollection)group).size();
        file.writeInt(total);
        for (Object group : groups)
            ((GlossCollection)group).writeGlossCollectionDetails(file, mapper);
        file.writeInt(0xfafabebe);
        return total;
    }
    
    public void contract() throws DLTException
    {
        throw new DLTException(Messages.getString("notimplement.method"));
    }
    
    public void removeGloss(CharacterIterator name, int length, Gloss gloss)
        throws DLTException
    {
        // get moves the iterator, so its start is restored before remove. A null gloss removes the
        // whole entry; otherwise the entry is removed only once its collection is empty.
        int save_pos = name.getIndex();
        GlossCollection set = get(name, length);
        if(gloss != null)
            set.remove(gloss);
        if(gloss == null || set.isEmpty()) {
            name.setIndex(save_pos);
            remove(name, length);
        }
    }
    
    public WritableNode newNode(int length, int offset) throws DLTException
    {
        throw new DLTException(Messages.getString("notimplement.method"));
    }

    public void setFirstNode(Node node) {
        first = node;
    }

    public void startBuild(boolean destroy_existing) {
        //do nothing
    }

    public int endBuild() {
        return 0;
    }
}
