/*
 * Builds compound tags, which are sets of constants of one enum type, in whichever storage form
 * fits the enum's size. The factory captures the enum class and its constants in ordinal order,
 * and its three inner classes read both, so a member bit k decodes to eList[k]. Enums with fewer
 * than 32 constants get an int bit set, those with fewer than 64 a long bit set, and larger ones a
 * sorted array without repeats. For members of the factory's enum, first and last give the lowest
 * and highest ordinal, and split returns members in ordinal order, which toString joins with the
 * separator.
 */
package com.ibm.dltj.tagger.feature;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * This class can be for other libraries to provide a type instance of <code>CompoundTag</code> for their own class extending
 * interface <code>Tag</code>. If, for instance, an abstract piece of code wants to handle a bunch of enumerations,
 * say,
 *
 * <pre class="code">
 *  abstract class Foo<T extends Enum<T>> {
 *      final CompoundTagFactory<T> compoundFactory;
 *
 *      Foo(Class<T> type) {
 *          compoundFactory = CompoundTagFactory.newInstance(type);
 *      }
 *
 *      public CompoundTag<T> newTag() { return compoundFactory.create(); }
 *  }
 * </pre>
 *
 */
public class CompoundTagFactory<T extends Enum<T>> {

    static String getCopyright() { return "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n"; }

    /**
     * The enum class; add and contains use isAssignableFrom with it, so a constant with its own
     * class body still counts as a single constant rather than a compound.
     */
    protected final Class<T> eType;

    /**
     * Constants in ordinal order as getEnumConstants returns them, so bit k of an int or long tag
     * decodes to eList[k]; the array's length picks the storage form.
     */
    protected final T[] eList;

    protected CompoundTagFactory(Class<T> type) {
        assert null != type;
        eType = type;
        eList = type.getEnumConstants();
    }

    public static final <T extends Enum<T>> CompoundTagFactory<T> newInstance(Class<T> type) {
        return new CompoundTagFactory<T>(type);
    }

    /**
     * Returns an empty compound tag in the storage form that create(Tag...) picks for this enum.
     */
    public CompoundTag<T> create() {
        return create(new Tag[0]);
    }

    /**
     * Unlike create(Tag...), a one-element list yields that element itself rather than a compound,
     * hence the Tag return type; an empty list still gives an empty compound tag.
     */
    public Tag create(List<? extends Tag> tags) {
        if (tags.size() == 1) {
            return tags.get(0);
        } else if (eList.length < Integer.SIZE) {       // all constants fit into an int bit-vector
            return new SmallCompoundTag(tags);
        } else if (eList.length < Long.SIZE) {
            return new MediumCompoundTag(tags);
        } else {
            // toArray yields a fresh array, which the array form's constructor then sorts in
            // place.
            return new HugeCompoundTag(tags.toArray(new Tag[tags.size()]));
        }
    }

    public CompoundTag<T> create(Tag... tags) {
        if (eList.length < Integer.SIZE) {              // We can use Integer as the size of bit-vector to encode the list of all constants.
            return new SmallCompoundTag(tags);
        } else if (eList.length < Long.SIZE) {
            return new MediumCompoundTag(tags);
        } else {
            // The varargs array is passed on as is, so the array form sorts it in place and may
            // keep it as its storage.
            return new HugeCompoundTag(tags);
        }
    }

    /**
     * Joins the string forms of the contained tags with {@link CompoundTag#SEPARATOR}.
     *
     * @param tag
     */
    protected static String toString(CompoundTag<?> tag){
        StringBuilder buf = new StringBuilder();
        // split yields members in ordinal order, so an ArabicTag set of NN and VB prints as VB_NN,
        // VB having the lower ordinal; an empty tag prints as the empty string.
        for(Tag elem : tag.split() ){
            if( buf.length() > 0 )
                buf.append( CompoundTag.SEPARATOR );
            buf.append( elem.toString() );
        }
        
        buf.trimToSize();
        return buf.toString();
    }

    /**
     * Array-backed set for enums of 64 or more constants; element stays sorted by natural order
     * with no repeated entry, which first, last, equals and hashCode rely on.
     */
    @SuppressWarnings("unchecked")
    final class HugeCompoundTag implements CompoundTag<T> {
        private Tag[] element;

        /**
         * Sorting requires mutually comparable tags, such as constants of one enum. Equal entries
         * end up adjacent, so each entry identical to its successor is nulled and counted: [B, A,
         * B] sorts to [A, B, B], giving cnt 1 and element [A, B].
         */
        public HugeCompoundTag(Tag[] tags) {
            Arrays.sort(tags);
            int cnt = 0;
            for(int i=0;i<tags.length-1;i++) {
                if (tags[i] == tags[i+1]) {
                    tags[i] = null;
                    cnt++;
                }
            }
            // With no repeats, the sorted argument array itself becomes the storage, so later
            // writes to it by the caller change this tag.
            if (cnt == 0) {
                this.element = tags;
            } else {
                int j = 0;
                this.element = new Tag[tags.length - cnt];
                for (Tag tag : tags) {
                    if (tag != null) {
                        this.element[j++] = tag;
                    }
                }
            }
        }

        public boolean isEmpty() {
            return element.length == 0;
        }

        /**
         * A constant is found by identity scan. Another array-backed tag is contained when each of
         * its elements occurs here, so an empty one always is. Any other type gives false.
         */
        public boolean contains(Tag tag) {
            boolean result = false;
            Class<?> aType = tag.getClass();
            if (eType.isAssignableFrom(aType)) {
                for(Tag e : element) {
                    if (e == tag) {
                        return true;
                    }
                }
            } else if (aType == getClass()) {
                HugeCompoundTag that = (HugeCompoundTag) tag;
                Tag[] elem2 = that.element;
                for(int i=0;i<elem2.length;i++) {
                    int j = 0;
                    while (j < element.length) {
                        if (elem2[i] == element[j]) {
                            break;
                        }
                        j++;
                    }
                    // The scan ran off the end, so this element of the other tag is absent here.
                    if (j == element.length) {
                        return false;
                    }
                }
                return true;
            }
            return result;
        }

        public boolean isAmbiguous() {
            return (element.length > 1);
        }

        /**
         * A new constant is copied into an array one slot longer and the copy re-sorted, keeping
         * the order sorted without repeats; adding a present constant changes nothing.
         */
        public void add(Tag tag) {
            Class<?> aType = tag.getClass();
            if (eType.isAssignableFrom(aType)) {
                for(Tag e : element) {
                    if (e == tag) {
                        return;         // no need to append
                    }
                }
                Tag[] tags = new Tag[element.length + 1];
                System.arraycopy(element, 0, tags, 0, element.length);
                tags[tags.length - 1] = tag;
                Arrays.sort(tags);
                element = tags;
            } else if (aType == getClass()) {
                HugeCompoundTag that = (HugeCompoundTag) tag;
                Tag[] elem2 = that.element;
                for(Tag e : elem2) {
                    add(e);
                }
            } else {
                throw new IllegalArgumentException(aType.getName());
            }
        }

        /**
         * The lowest-ordered member, since element is kept sorted; an empty tag throws
         * NoSuchElementException, as last does.
         */
        public Tag first() {
            if (element.length == 0) {
                throw new NoSuchElementException();
            }
            return element[0];
        }

        public Tag last() {
            if (element.length == 0) {
                throw new NoSuchElementException();
            }
            return element[element.length - 1];
        }

        @Override
        public Tag[] split() {
            // Returns the backing array itself, not a copy, so writes into it change this tag.
            return element;
        }

        /**
         * Draws from a new Random on each call; on an empty tag, nextInt(0) throws
         * IllegalArgumentException.
         */
        public Tag selectRandom() {
            Tag[] e = split();
            return e[(new Random()).nextInt(e.length)];
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Because element is sorted and holds no repeats, two tags with the same set have
            // equal arrays, and so equal hash codes and equals results.
            result = (prime * result) + Arrays.hashCode(element);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            HugeCompoundTag other = (HugeCompoundTag) obj;
            if ((element != other.element) && !Arrays.equals(element, other.element)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return CompoundTagFactory.toString(this);
        }

        /**
         * Cleans the instance.
         */
        public void clear() {
            // Replaces the array rather than emptying it, so an array earlier returned by split
            // keeps its old contents.
            element = new Tag[0];
        }
    }

    /**
     * Long bit set for enums of 32 to 63 constants: bit k is set when the constant with ordinal k
     * is a member.
     */
    final class MediumCompoundTag implements CompoundTag<T> {
        private long element;

        /**
         * Starts empty and ORs each tag in through add, so repeats are harmless and a tag of a
         * foreign type throws partway through.
         */
        public MediumCompoundTag(Tag[] tags) {
            for(Tag tag : tags) {
                add(tag);
            }
        }

        public MediumCompoundTag(Collection<? extends Tag> tags) {
            for(Tag tag : tags) {
                add(tag);
            }
        }

        private long encode(Tag tag) {
            // Ordinal 5 maps to 1L << 5, which is 32; the cast assumes the tag is an enum
            // constant.
            return (1L << ((Enum<?>)tag).ordinal());
        }

        public boolean isEmpty() {
            return (element == 0);
        }

        /**
         * Subset test by mask: with element 0b1011 and flag 0b0011 the AND equals flag, so the
         * result is true. An empty long-form tag gives flag 0 and so true.
         */
        public boolean contains(Tag tag) {
            long flag = 0L;
            Class<?> aType = tag.getClass();
            if (eType.isAssignableFrom(aType)) {
                flag = encode(tag);
            } else if (aType == getClass()) {
                flag = ((MediumCompoundTag) tag).element;
            } else {
                return false;
            }
            return ((element & flag) == flag);
        }

        public boolean isAmbiguous() {
            // x & (x - 1) clears the lowest set bit and stays non-zero only with two or more
            // members: 0b0100 gives 0, while 0b0110 gives 0b0100.
            return ((element & (element - 1)) != 0);
        }

        /**
         * Adding a constant sets its bit and adding a long-form compound ORs its whole set in, so
         * duplicates never arise.
         */
        public void add(Tag tag) {
            Class<?> aType = tag.getClass();
            if (eType.isAssignableFrom(aType)) {        // is an enum type
                element |= encode(tag);
            } else if (aType == getClass()) {
                element |= ((MediumCompoundTag) tag).element;
            } else {
                throw new IllegalArgumentException(aType.getName());
            }
        }

        public Tag first() {
            if (element == 0L) {
                throw new NoSuchElementException();
            }
            // Trailing zeros give the lowest set bit: 0b1000 gives 3 and returns eList[3].
            return (Tag) eList[Long.numberOfTrailingZeros(element)];
        }

        public Tag last() {
            if (element == 0L) {
                throw new NoSuchElementException();
            }
            // Index of the highest set bit: 0b1010 has 60 leading zeros, and 64 - 60 - 1 = 3.
            return (Tag) eList[Long.SIZE - Long.numberOfLeadingZeros(element) - 1];
        }

        @Override
        public Tag[] split() {
            // Sized exactly by bitCount, then filled by walking all 64 bits from the low end with
            // an unsigned shift, so members come out in ordinal order.
            Tag[] e = new Tag[Long.bitCount(element)];
            int i = 0;
            long val = element;
            for(int k=0;k<Long.SIZE;k++) {
                if ((val & 0x01) != 0) {
                    e[i++] = (Tag) eList[k];
                }
                val >>>= 1;
            }
            return e;
        }

        /**
         * As in the array form, a new Random is used per call, and an empty tag throws from
         * nextInt(0).
         */
        public Tag selectRandom() {
            Tag[] e = split();
            return e[(new Random()).nextInt(e.length)];
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Folds the high 32 bits onto the low 32, so members in either half affect the hash.
            result = (prime * result) + ((int) (element ^ (element >>> 32)));
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            MediumCompoundTag other = (MediumCompoundTag) obj;
            if (element != other.element) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return CompoundTagFactory.toString(this);
        }

        /**
         * Cleans the instance.
         */
        public void clear() {
            // Empties the set; first and last then throw until something is added.
            element = 0;
        }
    }

    /**
     * Int bit set for enums of fewer than 32 constants, using the same scheme as the long form;
     * ordinals stay at most 30, so the sign bit never marks a member.
     */
    final class SmallCompoundTag implements CompoundTag<T> {
        private int element;

        public SmallCompoundTag(Tag[] tags) {
            for(Tag tag : tags) {
                add(tag);
            }
        }

        public SmallCompoundTag(Collection<? extends Tag> tags) {
            for(Tag tag : tags) {
                add(tag);
            }
        }

        private int encode(Tag tag) {
            // Ordinal 3 maps to 1 << 3, which is 8.
            return (1 << ((Enum<?>)tag).ordinal());
        }

        public boolean isEmpty() {
            return (element == 0);
        }

        public boolean contains(Tag tag) {
            int flag = 0;
            Class<?> aType = tag.getClass();
            if (eType.isAssignableFrom(aType)) {
                flag = encode(tag);
            } else if (aType == getClass()) {
                flag = ((SmallCompoundTag) tag).element;
            } else {
                return false;
            }
            // Same mask subset test as the long form: element 0b0110 contains the constant with
            // ordinal 2, since flag 0b0100 survives the AND.
            return ((element & flag) == flag);
        }

        public boolean isAmbiguous() {
            return ((element & (element - 1)) != 0);
        }

        public void add(Tag tag) {
            Class<?> aType = tag.getClass();
            if (eType.isAssignableFrom(aType)) {        // is an enum type
                element |= encode(tag);
            } else if (aType == getClass()) {
                element |= ((SmallCompoundTag) tag).element;
            } else {
                throw new IllegalArgumentException(aType.getName());
            }
        }

        public Tag first() {
            if (element == 0) {
                throw new NoSuchElementException();
            }
            return (Tag) eList[Integer.numberOfTrailingZeros(element)];
        }

        public Tag last() {
            if (element == 0) {
                throw new NoSuchElementException();
            }
            // For 0b0110, there are 29 leading zeros in 32 bits, so 32 - 29 - 1 = 2 indexes the
            // last member, while first gets 1 from the trailing zeros.
            return (Tag) eList[Integer.SIZE - Integer.numberOfLeadingZeros(element) - 1];
        }

        @Override
        public Tag[] split() {
            // Scans the 32 bits from low to high, so members come out in ordinal order.
            Tag[] e = new Tag[Integer.bitCount(element)];
            int i = 0;
            int val = element;
            for(int k=0;k<Integer.SIZE;k++) {
                if ((val & 0x01) != 0) {
                    e[i++] = (Tag) eList[k];
                }
                val >>>= 1;
            }
            return e;
        }

        public Tag selectRandom() {
            Tag[] e = split();
            return e[(new Random()).nextInt(e.length)];
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // The bit set itself is the hash, offset by 31 * 1, so equal sets hash equally.
            result = (prime * result) + element;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            SmallCompoundTag other = (SmallCompoundTag) obj;
            if (element != other.element) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return CompoundTagFactory.toString(this);
        }

        /**
         * Cleans the instance.
         */
        public void clear() {
            // Empties the set; first and last then throw NoSuchElementException.
            element = 0;
        }
    }
}
