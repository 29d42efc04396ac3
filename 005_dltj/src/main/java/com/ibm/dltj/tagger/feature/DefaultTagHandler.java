/*
 * Maps an enum's constants to Tag values so a tagger can read tags from text, write them back as
 * text, and handle compound tags in the same way as simple ones. Compound tags are built by a
 * CompoundTagFactory from several simple tags. The constructor fills one lookup map from both
 * name() and toString() of every constant. parse reads text through that map and joins
 * underscore-separated parts into a compound tag, while toString(Tag) writes a compound back with
 * underscores, so the two round-trip. The other methods unwrap a CompoundTag when given one and
 * otherwise treat the argument as a single tag.
 */
package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.Messages;
import com.ibm.dltj.tagger.TagHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@code DefaultTagHandler} is a generic {@code TagHandler} implementation.
 * 
 * @param <T> the {@code enum} with contents representing the individual
 *            {@link Tag tags} of a specific parts-of-speech schema.
 */
public class DefaultTagHandler<T extends Enum<T>> implements
        TagHandler<Tag> {

    protected final Class<T> type;
    /**
     * Holds each constant under both its name and its toString() text, so PennTag.DOLLAR is found
     * under "DOLLAR" and under "$". Where name and text are equal, the second put just writes the
     * same entry again.
     */
    protected final Map<String, Tag> map = new HashMap<String, Tag>();
    protected final CompoundTagFactory<T> factory;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Organization 2003, 2012.\n\n";
    }

    /**
     * Constructor that creates an instance of {@code DefaultTagHandler} with
     * the given {@code enum} type.
     * @param type the {@code enum} type implementing the {@link Tag} interface.
     * @throws UnsupportedOperationException if the specified type is not an
     *                                       {@code enum} type.
     */
    public DefaultTagHandler(final Class<T> type) {
        // Must run before getEnumConstants below, which returns null for a class that is not an
        // enum.
        if (!Enum.class.isAssignableFrom(type)) {
            throw new UnsupportedOperationException(
                    Messages.format("error.tag.unsupported", type));
        }
        this.type = type;
        this.factory = CompoundTagFactory.newInstance(type);
        T[] tags = type.getEnumConstants();
        for (T tag : tags) {
            // The cast throws ClassCastException if the enum does not implement Tag.
            map.put(tag.name(), (Tag) tag);
            map.put(tag.toString(), (Tag) tag);
        }
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#getType()
     */
    @Override
    public Class<? extends Enum<?>> getType() {
        return type;
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#getStartTag()
     */
    @Override
    public Tag getStartTag() {
        // Returns null when the enum has no constant named or printed as START; the same holds for
        // FINAL below.
        return map.get("START");
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#getFinalTag()
     */
    @Override
    public Tag getFinalTag() {
        return map.get("FINAL");
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#getUnknownTag()
     */
    @Override
    public Tag getUnknownTag() {
        Tag tag = map.get("UNKNOWN");
        // Falls back to UKW, the unknown-tag name SimplifiedTag declares, since PennTag calls it
        // UNKNOWN.
        return tag != null ? tag : map.get("UKW");
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#isAmbiguous(java.lang.Object)
     */
    @Override
    public boolean isAmbiguous(final Tag tag) {
        return tag instanceof CompoundTag && ((CompoundTag) tag).isAmbiguous();
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#first(java.lang.Object)
     */
    @Override
    public Tag first(final Tag tag) {
        if (tag instanceof CompoundTag) {
            CompoundTag compoundTag = (CompoundTag) tag;
            // An empty compound has no first part, so it falls through and is returned unchanged;
            // last works the same way.
            if (!compoundTag.isEmpty()) {
                return compoundTag.first();
            }
        }
        return tag;
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#last(java.lang.Object)
     */
    @Override
    public Tag last(final Tag tag) {
        if (tag instanceof CompoundTag) {
            CompoundTag compoundTag = (CompoundTag) tag;
            if (!compoundTag.isEmpty()) {
                return compoundTag.last();
            }
        }
        return tag;
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#selectRandom(java.lang.Object)
     */
    @Override
    public Tag selectRandom(final Tag tag) {
        // A compound that is not ambiguous is returned whole rather than a random part.
        if (isAmbiguous(tag)) {
            return ((CompoundTag) tag).selectRandom();
        }
        return tag;
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#parse(java.lang.String)
     */
    @Override
    public Tag parse(final String text) {
        // Any underscore makes the text compound: "NN_VB" becomes the parts NN and VB. "NN_"
        // splits to the single part NN because String.split drops trailing empty strings, and
        // "_NN" yields an empty first part that fails the lookup.
        if (text.contains("_")) {
            return parse(text.split("_"));
        } else {
            Tag tag = map.get(text);
            if (tag == null) {
                throw new IllegalArgumentException(Messages.format(
                        "error.tag.illegal", text));
            }
            return tag;
        }
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#parse(java.lang.String[])
     */
    @Override
    public Tag parse(final String[] parts) {
        // Expects at least one part. A single part is looked up and returned as a plain tag
        // without going through the factory.
        if (parts.length > 1) {
            Tag[] tags = new Tag[parts.length];
            for (int n = 0; n < parts.length; n++) {
                Tag tag = map.get(parts[n]);
                if (tag == null) {
                    throw new IllegalArgumentException(parts[n]);
                }
                tags[n] = tag;
            }
            return factory.create(tags);
        } else {
            Tag tag = map.get(parts[0]);
            if (tag == null) {
                throw new IllegalArgumentException(parts[0]);
            }
            return tag;
        }
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#split(java.lang.Object)
     */
    @Override
    public Tag[] split(final Tag tag) {
        if (tag instanceof CompoundTag) {
            return ((CompoundTag) tag).split();
        } else {
            return new Tag[] { tag };
        }
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#contains(java.lang.Object,
     *      java.lang.Object)
     */
    @Override
    public boolean contains(final Tag container, final Tag tag) {
        // Identity suffices for simple tags because each enum constant exists once; otherwise the
        // compound decides membership.
        return container == tag
                || (container instanceof CompoundTag && ((CompoundTag) container)
                        .contains(tag));
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#toString(java.lang.Object)
     */
    @Override
    public String toString(final Tag tag) {
        if (tag instanceof CompoundTag) {
            Tag[] array = ((CompoundTag) tag).split();
            StringBuilder builder = new StringBuilder();
            for (int n = 0; n < array.length; n++) {
                builder.append(array[n].toString());
                // Parts are joined with "_", the separator parse splits on, so parse(toString(t))
                // rebuilds the same parts.
                if (n != array.length - 1) {
                    builder.append("_");
                }
            }
            builder.trimToSize();
            return builder.toString();
        } else {
            return tag.toString();
        }
    }

}
