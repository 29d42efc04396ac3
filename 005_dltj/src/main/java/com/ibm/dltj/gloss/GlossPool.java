package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The distinct glosses of one gloss type in a dictionary. Equal glosses are kept once:
 * {@link #add(Gloss)} returns the instance already held. {@link GlossMapper} numbers the glosses
 * through {@link #glossHash} when a dictionary is written.
 */
public class GlossPool {

    /** The glosses of the pool (keys), in insertion order; the values are set by GlossMapper. */
    final Map<Gloss, Object> glossHash = new LinkedHashMap<Gloss, Object>();

    /** Each gloss of the pool under itself, to find the held instance of an equal gloss. */
    private final Map<Gloss, Gloss> canonical = new HashMap<Gloss, Gloss>();

    private final int type;
    private Class<?> mainClass;

    /** The bytecode of the main class, kept with the dictionary for a class made at build time. */
    private byte[] classBytes;

    public GlossPool(int type, Class<?> mainClass) {
        this.type = type;
        this.mainClass = mainClass;
    }

    /** The gloss type of the pool. */
    public int getType() {
        return type;
    }

    /** The class of the glosses of this pool (that of the first gloss when none was given). */
    public Class<?> getMainClass() {
        return (mainClass == null) ? Gloss.class : mainClass;
    }

    /** Adds g unless an equal gloss is there; returns the gloss the pool holds. */
    public Gloss add(Gloss g) {
        Gloss held = canonical.get(g);
        if (held != null) {
            return held;
        }
        canonical.put(g, g);
        glossHash.put(g, null);
        if (mainClass == null) {
            mainClass = g.getClass();
        }
        return g;
    }

    /** Removes g from the pool. */
    public boolean remove(Gloss g) {
        canonical.remove(g);
        return glossHash.keySet().remove(g);
    }

    public int size() {
        return glossHash.size();
    }

    /** The number of glosses of the pool. */
    public int getSize() {
        return glossHash.size();
    }

    /** The bytecode of the glosses' class when it was registered with it, else null. */
    public byte[] getClassBytes() {
        return classBytes;
    }

    public void setClassBytes(byte[] classBytes) {
        this.classBytes = classBytes;
    }

    public Iterator<Gloss> getGlossIterator() {
        return glossHash.keySet().iterator();
    }
}
