/*
 * Defines the common base for entities: a fixed text, a category and a package-visible baseline
 * number that subclasses build on. The nested enum pairs each category with an integer id and
 * resolves ids back to categories through a static map.
 */
package com.ibm;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEntity {
    public static enum EntityType {
        None(0),                
        Person(1),
        Location(2),
        Organization(3),
        Versatile(99);

        private final int id;
        EntityType(int id) { this.id = id; }
        public int getValue() { return id; }
        
        /**
         * Filled once in the static block from values(); the ids are distinct, so each id maps to
         * one constant.
         */
        private static Map<Integer, EntityType> intMap;
        static { 
            intMap = new HashMap<Integer, EntityType>(); 
            for (EntityType et : EntityType.values())
                intMap.put(et.getValue(), et);
        }
        /**
         * Unknown ids fall back to 99, so for example 5 returns Versatile rather than null.
         */
        public static EntityType getEntityType(int value) {
            if (!intMap.containsKey(value))
                value = 99;
            return intMap.get(value);
        }        
     }
    
    public final String Text;
    public final EntityType Type;   
    /**
     * EntityDatum uses this as the starting score that its prevalence increases are added to.
     */
    final int BaseLine;

    public AbstractEntity(String text, EntityType type, int baseLine) {
        Text = text;
        Type = type;
        BaseLine = baseLine;
    }
}
