package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.tagger.TagHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * The {@code RawTagHandler} is a generic {@code TagHandler} implementation with
 * {@code java.lang.String} as its tag implementation. No check will be
 * performed on parts-of-speech tags.
 */
public class RawTagHandler implements TagHandler<String> {

    private final String _startTag;
    private final String _finalTag;
    private final String _unknownTag;
    private final String _delimiter;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Organization 2003, 2012.\n\n";
    }

    /**
     * Constructor creating an instance of {@code RawTagHandler} with default tag values.
     */
    public RawTagHandler() {
        // Start, final and unknown all default to "0", so these tags cannot be told apart by
        // value.
        this("0", "0", "0", ",");
    }

    /**
     * Constructor creating an instance of {@code RawTagHandler} with specified tag values.
     * @param startTag the begin-of-stream tag value 
     * @param finalTag the end-of-stream tag value
     * @param unknownTag a value representing an unknown tag
     * @param delimiter the value delimiter character to separate individual parts-of-speech tags
     */
    public RawTagHandler(final String startTag, final String finalTag,
            final String unknownTag, final String delimiter) {
        this._startTag = startTag;
        this._finalTag = finalTag;
        this._unknownTag = unknownTag;
        this._delimiter = delimiter;
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#getType()
     */
    @Override
    public Class<?> getType() {
        return String.class;
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#getStartTag()
     */
    @Override
    public String getStartTag() {
        return _startTag;
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#getFinalTag()
     */
    @Override
    public String getFinalTag() {
        return _finalTag;
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#getUnknownTag()
     */
    @Override
    public String getUnknownTag() {
        return _unknownTag;
    }

    /**
     * A {@code String} is considered as being ambiguous if it contains the
     * delimiter, e.g. "NNS,VVZ".
     * 
     * @see com.ibm.dltj.tagger.TagHandler#isAmbiguous(java.lang.Object)
     */
    @Override
    public boolean isAmbiguous(final String tag) {
        // A null delimiter turns off ambiguity, and every tag is then treated as a single value.
        return _delimiter == null ? false : tag.contains(_delimiter);
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#first(java.lang.Object)
     */
    @Override
    public String first(final String tag) {
        if (_delimiter != null) {
            int start = tag.indexOf(_delimiter);
            // With no delimiter (-1) or a leading one (0), the whole tag is returned; "NNS,VVZ"
            // yields "NNS".
            return start > 0 ? tag.substring(0, start) : tag;
        } else {
            return tag;
        }
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#last(java.lang.Object)
     */
    @Override
    public String last(final String tag) {
        if (_delimiter != null) {
            // The offset of one assumes a one-character delimiter. With no delimiter, lastIndexOf
            // gives -1 and the whole tag returns, as it also does for a trailing delimiter such as
            // "NN,".
            int start = tag.lastIndexOf(_delimiter);
            return start + 1 < tag.length() ? tag.substring(start + 1) : tag;
        } else {
            return tag;
        }
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#selectRandom(java.lang.Object)
     */
    @Override
    public String selectRandom(String tag) {
        if (_delimiter != null && tag.contains(_delimiter)) {
            String[] array = split(tag);
            // String.split can return an empty array, e.g. for the tag "," alone, and then the tag
            // itself is returned.
            return array.length > 0 ? array[new Random().nextInt(array.length)]
                    : tag;
        } else {
            return tag;
        }
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#parse(java.lang.String)
     */
    @Override
    public String parse(final String tag) {
        return tag;
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#parse(java.lang.String[])
     */
    @Override
    public String parse(final String[] array) {
        // An empty array yields an empty string; with a null delimiter the parts are concatenated.
        if (array.length == 1) {
            return array[0];
        } else {
            StringBuilder builder = new StringBuilder();
            for (int n = 0; n < array.length; n++) {
                builder.append(array[n]);
                if (_delimiter != null && n < array.length - 1) {
                    builder.append(_delimiter);
                }
            }
            builder.trimToSize();
            return builder.toString();
        }
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#split(java.lang.Object)
     */
    @Override
    public String[] split(final String tag) {
        if (_delimiter != null && tag.contains(_delimiter)) {
            // The delimiter is quoted so that String.split reads it literally, as contains and
            // indexOf do elsewhere.
            return tag.split(Pattern.quote(_delimiter));
        } else {
            return new String[] { tag };
        }
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#contains(java.lang.Object,
     *      java.lang.Object)
     */
    @Override
    public boolean contains(String container, String tag) {
        // Each part of the tag must equal a part of the container, so contains("NNS,VVZ", "NN") is false.
        List<String> parts = Arrays.asList(split(container));
        for (String part : split(tag)) {
            if (!parts.contains(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @see com.ibm.dltj.tagger.TagHandler#toString(java.lang.Object)
     */
    @Override
    public String toString(final String tag) {
        return tag;
    }
}
