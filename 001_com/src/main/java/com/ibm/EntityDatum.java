/*
 * Holds one entity with a normalized word list, a serial number and a prevalence score that grows
 * from the baseline given at construction.
 */
package com.ibm;

import java.util.ArrayList;
import java.util.List;

public class EntityDatum extends AbstractEntity {
    public final String Prologue;   
    public final String Epilogue;
    public List<String> NormFormat;
    public final int SerialNum; 
    /**
     * Shared by all instances and incremented before use, so the first serial issued is 1000.
     */
    static int serialCounter = 999;
    int prevalence;
    
    public EntityDatum(String text, EntityType type, int initScore) {
        super(text, type, initScore); 
        Prologue = ""; Epilogue = "";
        NormFormat = new ArrayList<String>();               
        // Splits on single spaces and always keeps the first piece; later pieces are kept only if
        // non-empty and starting with a letter or digit, so "A - B" gives [A, B].
        String[] elements = text.split(" ");
        NormFormat.add(elements[0]);
        for (int i=1; i<elements.length; i++) {
            if (elements[i].isEmpty()) continue;
            char char0 = elements[i].charAt(0);
            if (Character.isAlphabetic(char0) || Character.isDigit(char0))
                NormFormat.add(elements[i]);
        }
        prevalence = 0;
        SerialNum = getSerialNum();  
    }
    
    public void increasePrevalence(int increase) { prevalence += increase; }
    /**
     * Returns the constructor's baseline plus all increases, e.g. 5 plus increases of 2 and 3
     * gives 10.
     */
    public int getPrevalence() { return BaseLine + prevalence; }
    
    static int getSerialNum() {
        serialCounter++;
        return serialCounter;
    }
    
    public String toString() { 
        return Text + "\t" + Type + "\t" + getPrevalence();
    }
}
