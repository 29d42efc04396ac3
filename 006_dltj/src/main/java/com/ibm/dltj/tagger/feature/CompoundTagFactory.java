package com.ibm.dltj.tagger.feature;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * A factory to create compound tags.
 *
 * @param <T> an enum implements tag
 * @see Tag
 * @see CompoundTag
 * @see DefaultTagHandler
 * @tag part-of-speech-tagging
 * @threadsafe
 */
public class CompoundTagFactory<T extends Enum<T>> {

	/** an enum class implements tag */
	protected final Class<T> eType;
	
	/** a set of enum values */
	protected final T[] eList;
	
	/**
	 * Construct an instance of this class.
	 * @param eType an enum class implements tag
	 */
	protected CompoundTagFactory(Class<T> eType) {
		assert eType != null;
		this.eType = eType;
		// Indexed by ordinal in first, last and split, so bit position n always maps back to
		// eList[n].
		this.eList = eType.getEnumConstants();
	}
	
	/**
	 * Create an instance of <code>CompoundTagFactory</code>.
	 * 
	 * @param eType an enum class implements tag
	 * @return new instance of <code>CompoundTagFactory</code>
	 */
	public final static <T extends Enum<T>> CompoundTagFactory<T> newInstance(Class<T> eType) {
		return new CompoundTagFactory<T>(eType);
	}
	
	/**
	 * Create an empty <code>CompoundTag</code>.
	 * 
	 * @return empty <code>CompoundTag</code>
	 */
	public CompoundTag<T> create() {
		// An empty array yields a tag whose isEmpty is true and whose first and last throw.
		return this.create(new Tag[]{});
	}

	/**
	 * Create an instance of <code>CompoundTag</code>.
	 * 
	 * @param tags a list of orignal tags
	 * @return an instance of <code>CompoundTag</code>
	 */
	public Tag create(List<? extends Tag> tags) {
		// delegate...
		if (tags.size() == 1)
			return tags.get(0);
		else if (this.eList.length < Integer.SIZE)
			return new SmallCompoundTag(tags);
		else if (this.eList.length < Long.SIZE)
			return new MediumCompoundTag(tags);
		else
			return new HugeCompoundTag(tags.toArray(new Tag[tags.size()]));		
	}
	
	/**
	 * Create an instance of <code>CompoundTag</code>.
	 * 
	 * @param tags original tags
	 * @return an instance of <code>CompoundTag</code>.
	 */
	public CompoundTag<T> create(Tag... tags) {
		// Ordinals become bit positions, so the width follows the constant count: fewer than 32
		// use an int, fewer than 64 a long, otherwise a sorted array. For example, 48 constants
		// give MediumCompoundTag. Unlike create(List), a single tag is still wrapped.
		if (this.eList.length < Integer.SIZE)
			return new SmallCompoundTag(tags);
		else if (this.eList.length < Long.SIZE)
			return new MediumCompoundTag(tags);
		else
			return new HugeCompoundTag(tags);
	}
			
	/**
	 * A <code>CompoundTag</code> class implementation that can manage <code>Integer.SIZE</code>
	 * bit set per set per element.
	 * 
	 * @tag part-of-speech-tagging
	 */
	final class SmallCompoundTag implements CompoundTag<T> {
		
		/** bit-by-bit part-of-speech tag */
		private int element;

		/**
		 * Tags are OR-ed in one at a time, so duplicates collapse. A tag of any other class throws
		 * IllegalArgumentException.
		 */
		public SmallCompoundTag(Tag[] tags) {
			super();
			
			for (Tag t : tags)
				this.add(t);
		}

		/**
		 * A part-of-speech tag containing ambiguous part-of-speeches tags.
		 * 
		 * @param tags a list of input tags
		 */
		public SmallCompoundTag(Collection<? extends Tag> tags) {
			super();
			
			for (Tag t : tags)
				this.add(t);
		}
		
		/**
		 * Return an exponential of 2 ^ {@link Enum#ordinal()}.
		 * 
		 * @param tag the specified tag
		 * @return an exponential of 2 ^ {@link Enum#ordinal()}
		 */
		@SuppressWarnings("unchecked")
		private int encode(Tag tag) {
			// The ordinal is below 32 because the factory builds this class only for enums with
			// fewer than 32 constants.
			return 0x1 << ((T) tag).ordinal();
		}
		
		/* (non-Javadoc)
		 * @see java.util.Collection#isEmpty()
		 */
		public boolean isEmpty() {
			return this.element == 0;
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#contains(java.lang.Object)
		 */
		public boolean contains(Tag tag) {
			// For an enum tag this tests its bit. For another SmallCompoundTag it tests that all
			// of that tag's bits are set here, which makes it a subset test.
			int flag = 0;
			Class<? extends Tag> clazz = tag.getClass();
			if (CompoundTagFactory.this.eType.isAssignableFrom(clazz)) {
				flag = this.encode(tag);
			} else if ((clazz == this.getClass())) {
				flag = ((SmallCompoundTag) tag).element;
			} else {
				return false;
			}
			return ((this.element & flag) == flag);
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#isAmbiguous()
		 */
		public boolean isAmbiguous() {
			// Clearing the lowest set bit leaves a nonzero value only when two or more bits are
			// set: 0b0110 & 0b0101 = 0b0100 is ambiguous, while 0b0100 & 0b0011 = 0 is a single
			// tag or empty.
			return (this.element & (this.element - 1)) != 0;
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#add(com.ibm.dltj.tagger.feature.Tag)
		 */
		public void add(Tag tag) {
			// Accepts an enum constant of this factory's type, or another SmallCompoundTag as a
			// union of bits. Any other class, including MediumCompoundTag, throws
			// IllegalArgumentException.
			Class<? extends Tag> clazz = tag.getClass();
			if (CompoundTagFactory.this.eType.isAssignableFrom(clazz)) {
				this.element |= encode(tag);
			} else if ((clazz == this.getClass())) {
				this.element |= ((SmallCompoundTag) tag).element;
			} else {
				throw new IllegalArgumentException(clazz.getName());
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#first()
		 */
		public Tag first() {
			if (this.element == 0) throw new NoSuchElementException();
			// The lowest set bit gives the smallest ordinal, e.g. 0b10100 gives index 2.
			return (Tag) CompoundTagFactory.this.eList[Integer.numberOfTrailingZeros(this.element)];
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#last()
		 */
		public Tag last() {
			if (this.element == 0) throw new NoSuchElementException();
			// The highest set bit gives the largest ordinal: for 0b10100, 32 - 27 - 1 = 4.
			return (Tag) CompoundTagFactory.this.eList[Integer.SIZE - Integer.numberOfLeadingZeros(this.element) - 1];
		}

		
		@SuppressWarnings("unchecked")
		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#split()
		 */
		public Tag[] split() {
			// The result is ordered by ascending ordinal and sized by the bit count, so every slot
			// is filled.
			Tag[] result = new Tag[Integer.bitCount(this.element)];
			for (int element = this.element, shift = 0, index = 0; shift < Integer.SIZE; shift++, element >>>= 1) {
				if ((element & 0x01) != 0) {					
					result[index++] = (Tag) CompoundTagFactory.this.eList[shift];
				}
			}			
			return result;
		}
		
		public Tag selectRandom() {
			//TODO: optimize
			Tag[] tags = this.split();
			// A fresh Random is made on each call. An empty tag gives nextInt(0), which throws
			// IllegalArgumentException.
			int index = new Random().nextInt(tags.length);
			return tags[index];
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The hash depends only on the bit set, matching equals.
			result = prime * result + this.element;
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@SuppressWarnings("unchecked")
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class check: a plain enum tag, or a compound of another width, never equals
			// this one even with the same members.
			if (this.getClass() != obj.getClass())
				return false;
			SmallCompoundTag other = (SmallCompoundTag) obj;
			if (this.element != other.element)
				return false;
			return true;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return CompoundTagFactory.toString(this);
		}
		
		/** 
		 * {@inheritDoc}
		 * 
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#clear()
		 */
		public void clear() {
			this.element = 0;
		}


	}

	/**
	 * A <code>CompoundTag</code> class implementation that can manage <code>Long.SIZE</code>
	 * bit set per set per element.
	 * 
	 * @tag part-of-speech-tagging
	 */
	final class MediumCompoundTag implements CompoundTag<T> {
				
		/** bit-by-bit part-of-speech tag  */
		private long element;

		/**
		 * Construct a CompoundTag object.
		 */
		public MediumCompoundTag(Tag[] tags) {
			super();

			// Same rules as SmallCompoundTag, but with a long for enums of 32 to 63 constants.
			for (Tag t : tags)
				this.add(t);
		}

		/**
		 * A part-of-speech tag containing ambiguous part-of-speeches tags.
		 * 
		 * @param tags a list of input tags
		 */
		public MediumCompoundTag(Collection<? extends Tag> tags) {
			super();
			
			for (Tag t : tags)
				this.add(t);
		}
		
		/**
		 * Return an exponential of 2 ^ {@link Enum#ordinal()}.
		 * 
		 * @param tag the specified tag
		 * @return an exponential of 2 ^ {@link Enum#ordinal()}
		 */
		@SuppressWarnings("unchecked")
		private long encode(Tag tag) {
			// 0x1L keeps the shift in 64 bits. An int shift uses only the low five bits of the
			// ordinal and would wrap past 31.
			return 0x1L << ((T) tag).ordinal();
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#isEmpty()
		 */
		public boolean isEmpty() {
			return this.element == 0L;
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#contains(java.lang.Object)
		 */
		public boolean contains(Tag tag) {
			long flag = 0L;
			Class<? extends Tag> clazz = tag.getClass();
			if (CompoundTagFactory.this.eType.isAssignableFrom(clazz)) {
				flag = this.encode(tag);
			} else if ((clazz == this.getClass())) {
				flag = ((MediumCompoundTag) tag).element;
			} else {
				return false;
			}
			return ((this.element & flag) == flag);
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#isAmbiguous()
		 */
		public boolean isAmbiguous() {
			return (this.element & (this.element - 1L)) != 0L;
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#add(com.ibm.dltj.tagger.feature.Tag)
		 */
		public void add(Tag tag) {
			Class<? extends Tag> clazz = tag.getClass();
			if (CompoundTagFactory.this.eType.isAssignableFrom(clazz)) {
				this.element |= this.encode(tag);
			} else if ((clazz == this.getClass())) {
				this.element |= ((MediumCompoundTag) tag).element;
			} else {
				throw new IllegalArgumentException(clazz.getName());
			}
		}


		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#first()
		 */
		public Tag first() {
			if (this.element == 0) throw new NoSuchElementException();
			return (Tag) CompoundTagFactory.this.eList[Long.numberOfTrailingZeros(this.element)];
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#last()
		 */
		public Tag last() {
			if (this.element == 0) throw new NoSuchElementException();
			// Highest set bit within 64 bits: for 0b10100, 64 - 59 - 1 = 4.
			return (Tag) CompoundTagFactory.this.eList[Long.SIZE - Long.numberOfLeadingZeros(this.element) - 1];
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#split()
		 */
		@SuppressWarnings("unchecked")
		public Tag[] split() {
			Tag[] result = new Tag[Long.bitCount(this.element)];
			for (long ordinal = this.element, shift = 0, index = 0; shift < Long.SIZE; shift++, ordinal >>>= 1) {
				if ((ordinal & 0x01L) != 0) {					
					// The loop counters are long, so both are cast back to int for indexing.
					result[(int) index++] = (Tag) CompoundTagFactory.this.eList[(int) shift];
				}
			}
			return result;
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#selectRandom()
		 */
		public Tag selectRandom() {
			//TODO: optimize
			Tag[] tags = this.split();
			int index = new Random().nextInt(tags.length);
			return tags[index];
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Folds the high and low 32 bits together, the same formula as Long.hashCode.
			result = prime * result + (int) (this.element ^ (this.element >>> 32));
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@SuppressWarnings("unchecked")
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (this.getClass() != obj.getClass())
				return false;
			MediumCompoundTag other = (MediumCompoundTag) obj;
			if (this.element != other.element)
				return false;
			return true;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return CompoundTagFactory.toString(this);
		}
		
		/** 
		 * {@inheritDoc}
		 * 
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#clear()
		 */
		public void clear() {
			this.element = 0L;
		}

	}
	
	/**
	 * A <code>CompoundTag</code> class implementation that can allow more than <code>Long.SIZE</code> 
	 * bit set per element.
	 * 
	 * @tag part-of-speech-tagging
	 */
	final class HugeCompoundTag implements CompoundTag<T> {
		
		/** part-of-speech tag set */
        private Tag[] element;
		
		/**
		 * A part-of-speech tag containing ambiguous part-of-speeches tags.
		 * 
		 * @param element an array of tags
		 */
		public HugeCompoundTag(Tag[] element) {
			super();
			
			// Sorts the given array in place by natural order, which for enum constants is
			// ordinal. Equal tags end up adjacent, and the caller's array is reordered.
			Arrays.sort(element);
			// remove duplicated tag
			int duplicated = 0;
			for (int i = 0; i < element.length - 1; i++) {
			    if (element[i] == element[i+1]) {
			        // Blanks the earlier of each equal pair: [A, A, B] becomes [null, A, B] with
			        // duplicated = 1.
			        element[i] = null;
			        duplicated++;
			    }
			}
			if (duplicated == 0) {
			    // With no duplicates, the caller's array itself becomes the backing store.
			    this.element = element;
			} else {
			    int c = 0;
			    this.element = new Tag[element.length - duplicated];
			    for (Tag t : element) {
			        if (t != null)
	                    this.element[c++] = t;
			    }
			}
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#isEmpty()
		 */
		public boolean isEmpty() {
			return this.element.length == 0;
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#contains(java.lang.Object)
		 */
		@SuppressWarnings("unchecked")
		public boolean contains(Tag tag) {
			Class<? extends Tag> clazz = tag.getClass();
			if (CompoundTagFactory.this.eType.isAssignableFrom(clazz)) {
			    for (Tag e : this.element) {
			        // Members are compared by identity, which matches enum constants.
			        if (e == tag) return true;
			    }
				return false;
			} else if ((clazz == this.getClass())) {
				// A compound argument is checked as a subset by nested linear scans, O(n·m). The
				// sort order is not used here.
				Tag[] array1 = ((HugeCompoundTag) tag).element;
				Tag[] array2 = this.element;
				// TODO: sorted array?
				for (int i = 0; i < array1.length; i++) {
				    int j = 0;
				    for (; j < array2.length && array1[i] != array2[j]; j++) {}				    
				    if (j == array2.length) return false;
				}
                return true;
			} else {
			    return false;
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#isAmbiguous()
		 */
		public boolean isAmbiguous() {
			return this.element.length > 1;
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#add(com.ibm.dltj.tagger.feature.Tag)
		 */
		public void add(Tag tag) {
			Class<? extends Tag> clazz = tag.getClass();
			if (CompoundTagFactory.this.eType.isAssignableFrom(clazz)) {
			    for (Tag e : this.element) {
			        // An existing member leaves the array unchanged, which keeps entries unique.
			        if (e == tag) return;
			    }
			    Tag[] _element = new Tag[this.element.length + 1];
			    System.arraycopy(this.element, 0, _element, 0, this.element.length);
			    _element[_element.length - 1] = tag;
			    // Re-sorting keeps the array ascending, which first, last and equals depend on.
			    Arrays.sort(_element);
			    this.element = _element;
			} else if ((clazz == this.getClass())) {
			    // Another HugeCompoundTag is merged member by member.
			    for (Tag e : ((HugeCompoundTag) tag).element) {
			        this.add(e);
			    }
			} else {
				throw new IllegalArgumentException(clazz.getName());
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#first()
		 */
		public Tag first() {
		    if (this.element.length == 0) throw new NoSuchElementException();
            return this.element[0];
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#last()
		 */
		public Tag last() {
		    if (this.element.length == 0) throw new NoSuchElementException();
		    return this.element[this.element.length - 1];
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#split()
		 */
		@SuppressWarnings("unchecked")
		public Tag[] split() {
			// Returns the backing array itself, so writes to it change this tag.
			return this.element;
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#selectRandom()
		 */
		public Tag selectRandom() {
			// TODO: optimize
			Tag[] tags = this.split();
			int index = new Random().nextInt(tags.length);
			return tags[index];
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(element);
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@SuppressWarnings("unchecked")
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (this.getClass() != obj.getClass())
				return false;
			HugeCompoundTag other = (HugeCompoundTag) obj;
			// Element-wise comparison suffices because both arrays are kept sorted and free of
			// duplicates.
			if (this.element != other.element && !Arrays.equals(this.element, other.element))
				return false;
			return true;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return CompoundTagFactory.toString(this);
		}
		
		/** 
		 * {@inheritDoc}
		 * 
		 * @see com.ibm.dltj.tagger.feature.CompoundTag#clear()
		 */
		public void clear() {
			this.element = new Tag[0];
		}
	}

	/**
	 * Convert this compound tag into user-friendly string.
	 * 
	 * @param tag a compound tag
	 * @return a string representation of this compound tag
	 */
	protected static String toString(CompoundTag<?> tag) {
		// Joins members with '_' in split order, e.g. "NN_VB". DefaultTagHandler.parse splits on
		// the same character, so tag strings must not contain '_'.
		StringBuilder b = new StringBuilder();
		for (Tag e : tag.split()) {
			if (b.length() > 0) b.append(String.valueOf('_'));
			b.append(e.toString());
		}
		b.trimToSize();
		return b.toString();
	}
}
