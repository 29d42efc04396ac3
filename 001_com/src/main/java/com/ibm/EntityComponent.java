package com.ibm;

import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;

/**
 * Extends a dictionary word component with an entity category, a fixed factor and a mutable
 * alternate factor. One constructor takes an explicit part of speech and fixes the factor at 1.
 * The other forces ProperName and takes the factor from the caller.
 */
public class EntityComponent extends MorphDictionaryHe.WordComponent {
    public final AbstractEntity.EntityType Type;   
    public final int Factor;
    public int altFactor;
    
    public EntityComponent(int factorOrder, String text,  
            HebrewTagHandler.PartOfSpeechType partOfSpeech, MorphDictionaryHe.WordComponent.PhraseSlot slot,
            AbstractEntity.EntityType type) {
        super(factorOrder, text, partOfSpeech, slot); 
        Type = type;
        Factor = 1;     
        altFactor = 1;
    }
    
    public EntityComponent(int factorOrder, String text,  
            MorphDictionaryHe.WordComponent.PhraseSlot slot, AbstractEntity.EntityType type, int factor) {
        super(factorOrder, text, HebrewTagHandler.PartOfSpeechType.ProperName, slot); 
        Type = type;
        Factor = factor;      
        altFactor = 1;
    }
    
    public void setAltFactor(int alt) { altFactor = alt; }

    /**
     * Appends the entity category to the inherited text, separated by a tab.
     */
    public String toString() {
        return super.toString() + "\t" + Type;       
    }
}
