/*
 * Holds one node of a resource graph: a string id, a numeric importance, an optional type, an
 * explicit label, a list of distinct names and a map of string properties. The name list and
 * property map are created only when first written, and stay null until then. Any getter that
 * reads them checks for null first. save writes every field in a fixed order and load reads them
 * back in that same order, so the two methods define one binary layout. Null strings are stored as
 * the empty string, which means an empty id, type or label comes back from load as null.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.GraphNodeProperties;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.TypedGraphNode;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The implementation of graph node, which support a standard set of properties:
 * <br>id : specify a unique node identifier
 * <br>importance : specify the node importance
 * <br>type : specify an optional node type
 * <br>name : specify a list of node names
 * <br>label : specify a single node label for presentation purpose
 */
public class DLTGraphNode implements GraphNode, TypedGraphNode, NamedGraphNode, GraphNodeProperties {
    static String getCopyright(){
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    }
    
    /**
     * Unique identifier of the node; getLabel falls back to it when there is no label and no name.
     */
    protected String id;
    /**
     * Starts at 1 in the constructor and in clear, so a node that was never given an importance
     * still reports 1.
     */
    protected double importance;
    protected String type;
    protected String label;
    /**
     * Created on the first addName and kept free of duplicates; null means the node has no names.
     */
    protected List<String> names;
    /**
     * Created on the first setProperty; null means the node has no properties.
     */
    protected Map<String, String> properties;
    
    /**
     * One zero-length array shared by every node, so getNames on a node without names allocates
     * nothing.
     */
    private static final String[] EMPTY_LIST = new String[0];
    
    /** Create an empty graph node. */
    public DLTGraphNode(){
        importance = 1d;
        type = null;
        names = null;
        label = null;
        properties = null;
    }
    
    public String getId(){
        return id;
    }
    public void setId(String id){
        this.id = id;
    }
    
    public double getImportance(){
        return importance;
    }
    /**
     * Always true, because importance has a default value and can never be missing.
     */
    public boolean hasImportance() {
    	return true;
    }
    public void setImportance(double importance){
        this.importance = importance;
    }
    
    public String getType(){
        return type;
    }
    public void setType(String type){
        this.type = type;
    }
    
    /**
     * Adding a name that is already in the list leaves it unchanged, so the first insertion order
     * is kept, and with it the name getLabel falls back to.
     */
    public void addName(String name){
        if(names==null){
            names = new ArrayList<String>(1);
        }
        if(!names.contains(name)){
            names.add(name);
        }
    }
    public String [] getNames(){
        if(names==null){
            return EMPTY_LIST;
        }
        
        // Returns a new array each time, so changing the result does not change the node.
        String [] array = new String[0];
        return names.toArray(array);
    }
    /**
     * Throws IllegalArgumentException both when the node has no names and when the name is not
     * present.
     */
    public void removeName(String name){
        if(names==null || !names.remove(name)){
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Falls back from the explicit label, to the first name added, to the id. For example, a node
     * with id "n7" and names ["cat", "feline"] but no label returns "cat".
     */
    public String getLabel(){
        if(label != null){
            return label;
        }else if(names!=null && names.size()>0){
            return names.get(0);
        }else{
            return id;
        }
    }
    public void setLabel(String label){
        this.label = label;
    }

    /**
     * Returns a read-only view, so callers cannot change the map and must go through setProperty
     * and removeProperty.
     */
    public Map<String, String> getAllProperties(){
        if(properties == null){
            return Collections.EMPTY_MAP;
        }
        return Collections.unmodifiableMap(properties);
    }
    /**
     * A missing property raises NoSuchElementException rather than returning null, and this holds
     * whether the map was never created or the key is absent.
     */
    public String getProperty(String prop){
        if(properties == null){
            throw new NoSuchElementException();
        }
        String result = properties.get(prop);
        if(result == null){
            throw new NoSuchElementException();
        }
        return result;
    }
    public void setProperty(String prop, String value){
        if(properties == null){
            properties = new HashMap<String, String>(1);
        }
        properties.put(prop, value);
    }
    /**
     * Same rule as getProperty: removing a key that is not present throws NoSuchElementException.
     */
    public void removeProperty(String prop){
        if(properties == null){
            throw new NoSuchElementException();
        }
        String result = properties.remove(prop);
        if(result == null){
            throw new NoSuchElementException();
        }
    }
    /**
     * Puts the node back into the same state the constructor leaves it in.
     */
    public void clear(){
        id = null;
        importance = 1d;
        type = null;
        names = null;
        label = null;
        properties = null;
    }
    
    /**
     * Reads the layout that save writes: id, importance as a double, type, label, a short count
     * followed by that many names, then a short count followed by that many key and value pairs.
     */
    public void load(DataInput istream)
        throws IOException
    {
        // Resets every field first, so a reused node keeps nothing from its earlier contents, and
        // the collections stay null when their counts are zero.
        clear();
        int len;
        
        //load id
        id = loadEmptyCheck(istream);
        
        //load importance
        importance = istream.readDouble();
        
        //load type
        type = loadEmptyCheck(istream);
        
        //load label
        label = loadEmptyCheck(istream);
        
        //get the number of name
        len = istream.readShort();
        // A zero count leaves names null, which matches the state of a node that never had a name
        // added.
        if(len>0){
            this.names = new ArrayList<String>(len);
            for(int i=0;i<len;i++){
                names.add(istream.readUTF());
            }
        }
        
        //get the number of properties
        len = istream.readShort();
        if (len>0) {
            properties = new HashMap<String, String>(len);
            for (int i = 0; i < len; i++) {
                properties.put(istream.readUTF(), istream.readUTF());
            }
        }
    }

    /**
     * Writes fields in the exact order load reads them; changing either method without the other
     * makes earlier saved data unreadable.
     */
    public void save(DataOutput ostream)
        throws IOException
    {
        //save id
        saveEmptyCheck(ostream, id);
        
        //save importance
        ostream.writeDouble(importance);
        
        //save type
        saveEmptyCheck(ostream, type);
        
        //save label
        saveEmptyCheck(ostream, label);
        
        //save the number of name
        if(names != null){
            // The count is written as a short and is followed by each name in list order, so load
            // rebuilds the same order and the same label fallback.
            ostream.writeShort(names.size());
            Iterator<String> iterator = names.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                ostream.writeUTF(name);
            }
        }else{
            ostream.writeShort(0);
        }
        
        //save the number of properties
        if(properties != null){
            ostream.writeShort(properties.size());
            Iterator<Map.Entry<String, String>> iterator = properties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                ostream.writeUTF(entry.getKey());
                ostream.writeUTF(entry.getValue());
            }
        }else{
            ostream.writeShort(0);
        }
    }

    /**
     * Writes null as an empty string, because writeUTF cannot take null.
     */
    private void saveEmptyCheck(DataOutput ostream, String str)
        throws IOException
    {
        if(str==null){
            ostream.writeUTF("");
        }else{
            ostream.writeUTF(str);
        }
    }

    /**
     * Reverses saveEmptyCheck by turning an empty string back into null.
     */
    private String loadEmptyCheck(DataInput istream)
        throws IOException
    {
        String str = istream.readUTF();
        if("".equals(str)){
            str = null;
        }
        return str;
    }
}
