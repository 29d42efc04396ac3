package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.Messages;
import com.ibm.dltj.tagger.TagHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of the tag handler.
 * 
 * @tag part-of-speech-tagging
 * @ThreadSafe
 */
public class DefaultTagHandler<T extends Enum<T>> implements TagHandler<Tag> {
	
	/** internal part-of-speech tag set */
	protected final Class<T> type;
	
	/** tag lookup table, maps tag name and its string form to pos tag */
	protected final Map<String, Tag> map;

	/** an instance of CompoundTagFactory, which is used to create compound tags */
	protected final CompoundTagFactory<T> factory;

	/**
	 * Construct a tag handler, initialized by the class object of an enum object.
	 * The enum class must implement the marker interface <code>Tag</code>.
	 * 
	 * @see Tag
	 * @see CompoundTag
	 */
	public DefaultTagHandler(Class<T> type) {
		super();

		// Rejects a non-enum class at run time. The generic bound alone does not stop raw-type
		// callers.
		if (!Enum.class.isAssignableFrom(type)) throw new UnsupportedOperationException(Messages.format("error.tag.unsupported", type));
		this.type = type;
		factory = CompoundTagFactory.newInstance(type);
		T[] elements = type.getEnumConstants();
		// There are two keys per constant, name and toString, and both are the same entry when
		// toString is not overridden. The (Tag) cast throws ClassCastException here if the enum
		// does not implement Tag.
		map = new HashMap<String, Tag>(elements.length * 2);
		for (T e : elements) {
			map.put(e.name(), (Tag) e);
			map.put(e.toString(), (Tag) e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.tagger.TagHandler#getType()
	 */
	public Class<? extends Enum<?>> getType() {
		return this.type;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.tagger.TagHandler#getStartTag()
	 */
	public Tag getStartTag() {
		// Null when no constant is named or printed "START".
		return map.get("START");
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.tagger.TagHandler#getFinalTag()
	 */
	public Tag getFinalTag() {
		return map.get("FINAL");
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.tagger.TagHandler#getUnknownTag()
	 */
	public Tag getUnknownTag() {
		// "UNKNOWN" matches PennTag and "UKW" matches SimplifiedTag. The result is null if neither
		// exists.
		Tag tag = map.get("UNKNOWN");
		if (tag != null) {
			return tag;
		}
		return map.get("UKW");
	}

	/**
	 * 
	 * {@inheritDoc}	 
	 * 
	 * @see com.ibm.dltj.tagger.TagHandler#isAmbiguous(com.ibm.dltj.tagger.feature.Tag)
	 */
	public boolean isAmbiguous(Tag tag) {
		return tag instanceof CompoundTag && ((CompoundTag<?>) tag).isAmbiguous();
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.ibm.dltj.tagger.TagHandler#first(com.ibm.dltj.tagger.feature.Tag)
	 */
	public Tag first(Tag tag) {
		if (tag instanceof CompoundTag) {
			CompoundTag<?> ctag = (CompoundTag<?>) tag;
			// An empty compound is returned as is rather than letting first() throw
			// NoSuchElementException.
			if (!((CompoundTag<?>) tag).isEmpty()) {
				return ctag.first();
			}
		}
		return tag;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.ibm.dltj.tagger.TagHandler#last(com.ibm.dltj.tagger.feature.Tag)
	 */
	public Tag last(Tag tag) {
		if (tag instanceof CompoundTag) {
			CompoundTag<?> ctag = (CompoundTag<?>) tag;
			if (!((CompoundTag<?>) tag).isEmpty()) {
				return ctag.last();
			}
		}
		return tag;
	}
		
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.ibm.dltj.tagger.TagHandler#selectRandom(com.ibm.dltj.tagger.feature.Tag)
	 */
	public Tag selectRandom(Tag tag) {
		// Only compounds with two or more members get here, so selectRandom never sees an empty
		// one.
		if (this.isAmbiguous(tag))
			return ((CompoundTag<?>) tag).selectRandom();
		return tag;		
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ibm.dltj.tagger.TagHandler#parse(java.lang.String)
	 */
	public Tag parse(String str) {
		// An '_' marks the compound form produced by toString, e.g. "NN_VB".
		if (str.indexOf('_') != -1) {
			return parse(str.split(String.valueOf('_')));
		}
		Tag tag = map.get(str);
		if (tag == null) throw new IllegalArgumentException(Messages.format("error.tag.illegal", str));
		return tag;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ibm.dltj.tagger.TagHandler#parse(java.lang.String[])
	 */
	public Tag parse(String[] str) {
		if (str.length > 1) {
			Tag[] ctag = new Tag[str.length];
			for (int c = 0; c < str.length; c++) {
				Tag tag = map.get(str[c]);
				if (tag == null) throw new IllegalArgumentException(str[c]);
				ctag[c] = tag;
			}
			// Bit-backed compounds collapse repeated parts. A single part is returned as the plain
			// tag.
			return factory.create(ctag);
		} else {
			Tag tag = map.get(str[0]);
			if (tag == null) throw new IllegalArgumentException(str[0]);
			return tag;
		}
	}

	/**
	 * Split this compound tag into sub-tag array for processing.
	 * 
	 * @return sub-tag array included in this compound tag
	 * @see Tag
	 */
	public Tag[] split(Tag tag) {
		if (tag instanceof CompoundTag) {
			return ((CompoundTag<?>) tag).split();
		} else {
			return new Tag[] { tag };
		}
	}

	/**
	 * @see com.ibm.dltj.tagger.TagHandler#contains(com.ibm.dltj.tagger.feature.Tag,
	 *      com.ibm.dltj.tagger.feature.Tag)
	 */
	public boolean contains(Tag candidate, Tag tag) {
		// Identity is checked first, so a plain tag contains only itself.
		return (candidate == tag || (candidate instanceof CompoundTag && ((CompoundTag<?>) candidate).contains(tag)));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ibm.dltj.tagger.TagHandler#toString(com.ibm.dltj.tagger.feature.Tag)
	 */
	public String toString(Tag tag) {
		if (tag instanceof CompoundTag) {
			// Uses the same '_' format as CompoundTagFactory.toString, so parse reads it back.
			Tag[] array = ((CompoundTag<?>) tag).split();
			StringBuilder str = new StringBuilder();
			for (int i = 0; i < array.length; i++) {
				str.append(array[i].toString());
				if (i != (array.length - 1)) {
					str.append(String.valueOf('_'));
				}
			}
			str.trimToSize();
			return str.toString();
		} else {
			return tag.toString();
		}
	}

}
