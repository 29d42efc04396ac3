/*
 * In-memory lemma dictionary: maps each lemma to the set of surface forms it can appear as in
 * text.
 */
package com.ibm.langware.custom.dictionary;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Dictionary {
	
	Map<String, Set<String>> data;
	
	public Dictionary(){
		data = new LinkedHashMap<String, Set<String>>();
	}
	
	/**
	 * The given map is stored itself, not copied, so later changes through either reference affect
	 * both.
	 */
	public Dictionary(Map<String, Set<String>> d){
		data = d;
	}
	
	/**
	 * An existing lemma gets the new forms merged into its current set, which must therefore be
	 * mutable; a new lemma stores the passed set itself.
	 */
	public void updateRecord(String lemma, Set<String> surfaceForms){
		
		if (data.containsKey(lemma)){
			data.get(lemma).addAll(surfaceForms);
		}
		else
		{
			data.put(lemma, surfaceForms);
		}
	}
	
	public void removeRecord(String lemma){
		
		if (data.containsKey(lemma)){
			data.remove(lemma);
		}
	}
	
	public Map<String, Set<String>> getData(){
		
		return data;
	}
}
