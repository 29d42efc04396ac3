package com.ibm.dltj.util;

/**
 * When string matching is performed, it may be necessary for various applications
 * to consider certain characters as identical for the sake of matching.  This
 * interface specifies getEquivalentCharacters, which returns the classes of
 * equivalent characters one index at a time.
 * <P>
 * For example, if U+00CE and U+00EE are the only equivalent characters,
 * then:<BR>
 * <UL>
 * <LI>getEquivalentCharacters(0) should return a string consisting of U+00CE and U+00EE.</LI>
 * <LI>getEquivalentCharacters(1) should return <CODE>null</CODE> since there are no
 *     further equivalences.</LI>
 * </UL>
 * The characters of a class are replaced with the first character of the string provided.
 * <P>
 * Each character should only be represented once in this structure.
 */
public interface CharacterFilterSpecification
{
    /**
     * Interface fields are implicitly public, static and final, so every implementing class
     * inherits this constant under the same name. It carries no behaviour and is not used by
     * getEquivalentCharacters or by any filtering code.
     */
    static final String COPYRIGHT =
        "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";

    /**
     * Returns the equivalent character class at the given index, consisting of
     * all characters that match.
     * <P>
     * Indexes are queried starting at 0 until <code>null</code> is returned.
     * @param index the index of the class that should be returned.
     * @return String of characters representing an equivalence class, or
     *         <code>null</code> if there is no class at this index.
     */
    public String getEquivalentCharacters(int index);
}
