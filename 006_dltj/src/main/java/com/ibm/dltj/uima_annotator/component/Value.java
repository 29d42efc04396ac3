/*
 * Static helpers turn a loosely typed value into a boolean, an integral or floating number, a
 * string, a URL or a file, or into an array of one of these. Each scalar converter returns the
 * value unboxed when it already has the wanted wrapper type. Otherwise it parses the value's
 * toString() text, and null gives zero, false or the empty string. The two-argument forms use the
 * default string only when the value is null. The array forms run the scalar converter on each
 * element, and the URI-based forms drop null entries instead of failing.
 */
package com.ibm.dltj.uima_annotator.component;

import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.common.io.FileIO;
import com.ibm.dltj.util.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Methods that extract typed values from an Object provided as an Object,
 * converting if necessary.
 *
 */
abstract class Value {

    /**
     * Shared result for null or empty input, so asString never returns null.
     */
    @NonNull protected static final String EMPTY_STRING = "";

    // ==== boolean

    static final boolean asBoolean(@Nullable Object value) {
        if (value == null) return false;
        if (value instanceof Boolean) return (boolean) value;

        // Boolean.parseBoolean is true only for "true" in any letter case, so "yes", "1" or "on"
        // all give false.
        return Boolean.parseBoolean(value.toString());
    }

    static final boolean asBoolean(@Nullable Object value, @Nullable String defaultValue) {
        if (value != null) return asBoolean(value);
        // An empty default counts as missing and gives false without being parsed.
        if (defaultValue == null || defaultValue.isEmpty()) return false;

        return asBoolean(defaultValue);
    }

    @NonNull static final boolean[] asBooleanArray(@Nullable Object value) throws ClassCastException {
        if (value == null) return ArrayUtils.EMPTY_BOOLEAN_ARRAY;
        // A lone non-array value is wrapped, so "TRUE" gives a one-element array holding true.
        if (!value.getClass().isArray()) return new boolean[] {asBoolean(value)};

        // The cast needs an array of references; a primitive array such as boolean[] or int[]
        // throws the declared ClassCastException.
        Object[] items = (Object[]) value;
        boolean[] result = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = asBoolean(items[i]);
        }
        return result;
    }

    // ==== int

    static final int asInt(@Nullable Object value) throws NumberFormatException {
        if (value == null) return 0;
        if (value instanceof Integer) return (int) value;

        // Integer.decode accepts a sign and a 0x, # or leading-zero octal prefix: "0x1F" gives 31,
        // "010" gives 8 and "-7" gives -7. A Long or Short is not an Integer, so it is parsed from
        // its text, and text outside the int range throws NumberFormatException.
        return Integer.decode(value.toString());
    }

    static final int asInt(@Nullable Object value, @Nullable String defaultValue) throws NumberFormatException {
        if (value != null) return asInt(value);
        // Returning 0 here avoids the NumberFormatException that decoding an empty string would
        // throw.
        if (defaultValue == null || defaultValue.isEmpty()) return 0;

        return asInt(defaultValue);
    }

    @NonNull static final int[] asIntArray(@Nullable Object value) throws NumberFormatException, ClassCastException {
        if (value == null) return ArrayUtils.EMPTY_INT_ARRAY;
        if (!value.getClass().isArray()) return new int[] {asInt(value)};

        Object[] items = (Object[]) value;
        int[] result = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            // A null element becomes 0, because asInt treats null as zero.
            result[i] = asInt(items[i]);
        }
        return result;
    }

    // ==== byte

    static final byte asByte(@Nullable Object value) throws NumberFormatException {
        if (value == null) return 0;
        if (value instanceof Byte) return (byte) value;

        // Byte.decode keeps the signed range -128 to 127: "0x7F" gives 127, while "0xFF" (255)
        // throws NumberFormatException.
        return Byte.decode(value.toString());
    }

    static final byte asByte(@Nullable Object value, @Nullable String defaultValue) throws NumberFormatException {
        if (value != null) return asByte(value);
        if (defaultValue == null || defaultValue.isEmpty()) return 0;

        return asByte(defaultValue);
    }

    @NonNull static final byte[] asByteArray(@Nullable Object value) throws NumberFormatException, ClassCastException {
        if (value == null) return ArrayUtils.EMPTY_BYTE_ARRAY;
        if (!value.getClass().isArray()) return new byte[] {asByte(value)};

        Object[] items = (Object[]) value;
        byte[] result = new byte[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = asByte(items[i]);
        }
        return result;
    }

    // ==== short

    static final short asShort(@Nullable Object value) throws NumberFormatException {
        if (value == null) return 0;
        if (value instanceof Short) return (short) value;

        // An Integer such as 40000 is decoded from its text and throws, because it lies outside
        // the short range.
        return Short.decode(value.toString());
    }

    static final short asShort(@Nullable Object value, @Nullable String defaultValue) throws NumberFormatException {
        if (value != null) return asShort(value);
        if (defaultValue == null || defaultValue.isEmpty()) return 0;

        return asShort(defaultValue);
    }

    @NonNull static final short[] asShortArray(@Nullable Object value) throws NumberFormatException, ClassCastException {
        if (value == null) return ArrayUtils.EMPTY_SHORT_ARRAY;
        if (!value.getClass().isArray()) return new short[] {asShort(value)};

        Object[] items = (Object[]) value;
        short[] result = new short[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = asShort(items[i]);
        }
        return result;
    }

    // ==== long

    static final long asLong(@Nullable Object value) throws NumberFormatException {
        if (value == null) return 0L;
        if (value instanceof Long) return (long) value;

        // An Integer 5 is not a Long, so it goes through "5" and comes back as 5L.
        return Long.decode(value.toString());
    }

    static final long asLong(@Nullable Object value, @Nullable String defaultValue) throws NumberFormatException {
        if (value != null) return asLong(value);
        // The int literal 0 widens to 0L.
        if (defaultValue == null || defaultValue.isEmpty()) return 0;

        return asLong(defaultValue);
    }

    @NonNull static final long[] asLongArray(@Nullable Object value) throws NumberFormatException, ClassCastException {
        if (value == null) return ArrayUtils.EMPTY_LONG_ARRAY;
        if (!value.getClass().isArray()) return new long[] {asLong(value)};

        Object[] items = (Object[]) value;
        long[] result = new long[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = asLong(items[i]);
        }
        return result;
    }

    // ==== float

    static final float asFloat(@Nullable Object value) throws NumberFormatException {
        if (value == null) return 0F;
        if (value instanceof Float) return (float) value;

        // Float.parseFloat accepts exponent and special forms, so "1e3" gives 1000.0f and "NaN"
        // gives NaN.
        return Float.parseFloat(value.toString());
    }

    static final float asFloat(@Nullable Object value, @Nullable String defaultValue) throws NumberFormatException {
        if (value != null) return asFloat(value);
        if (defaultValue == null || defaultValue.isEmpty()) return 0F;

        return asFloat(defaultValue);
    }

    @NonNull static final float[] asFloatArray(@Nullable Object value) throws NumberFormatException, ClassCastException {
        if (value == null) return ArrayUtils.EMPTY_FLOAT_ARRAY;
        if (!value.getClass().isArray()) return new float[] {asFloat(value)};

        Object[] items = (Object[]) value;
        float[] result = new float[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = asFloat(items[i]);
        }
        return result;
    }

    // ==== double

    static final double asDouble(@Nullable Object value) throws NumberFormatException {
        if (value == null) return 0.0;
        if (value instanceof Double) return (double) value;

        // A Float is parsed from its shortest text, so 0.1f gives exactly 0.1 and not the slightly
        // different widened float value.
        return Double.parseDouble(value.toString());
    }

    static final double asDouble(@Nullable Object value, @Nullable String defaultValue) throws NumberFormatException {
        if (value != null) return asDouble(value);
        if (defaultValue == null || defaultValue.isEmpty()) return 0;

        return asDouble(defaultValue);
    }

    @NonNull static final double[] asDoubleArray(@Nullable Object value) throws NumberFormatException, ClassCastException {
        if (value == null) return ArrayUtils.EMPTY_DOUBLE_ARRAY;
        if (!value.getClass().isArray()) return new double[] {asDouble(value)};

        Object[] items = (Object[]) value;
        double[] result = new double[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = asDouble(items[i]);
        }
        return result;
    }

    // ==== String

    @NonNull static final String asString(@Nullable Object value) {
        if (value == null) return EMPTY_STRING;
        if (value instanceof String) return (String) value;

        // Any other object yields its own toString(), so an Integer 42 gives "42".
        return value.toString();
    }

    static final String asString(@Nullable Object value, @Nullable String defaultValue) {
        if (value != null) return asString(value);
        // Unlike the numeric forms, a non-empty default is returned unchanged and is never parsed.
        if (defaultValue == null || defaultValue.isEmpty()) return EMPTY_STRING;

        return defaultValue;
    }

    @NonNull static final String[] asStringArray(@Nullable Object value) throws ClassCastException {
        if (value == null) return ArrayUtils.EMPTY_STRING_ARRAY;
        if (!value.getClass().isArray()) return new String[] {asString(value)};

        Object[] items = (Object[]) value;
        String[] result = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // Null elements become the shared empty string, so the result holds no nulls.
            result[i] = asString(items[i]);
        }
        return result;
    }

    // ==== URL

    @Nullable static final URL asURL(@Nullable URI uri) throws IOException {
        if (uri == null) return null;
        // URI.toURL throws IllegalArgumentException for a relative URI, and MalformedURLException,
        // an IOException, when no protocol handler exists.
        return uri.toURL();
    }

    @NonNull static final URL[] asURLArray(@Nullable URI[] uris) throws IOException {
        // Null and empty input share one empty constant instead of a new array each time.
        if (uris == null || uris.length == 0) return FileIO.EMPTY_URL_ARRAY;

        List<URL> urls = new ArrayList<URL>(uris.length);
        for (URI uri : uris) {
            URL url = asURL(uri);
            // Null entries are dropped, so {a, null, b} gives two URLs and the result can be
            // shorter than the input.
            if (url != null) urls.add(url);
        }
        // The target array is sized exactly, so toArray fills it and returns it.
        return urls.toArray(new URL[urls.size()]);
    }

    // ==== File

    @Nullable static final File asFile(@Nullable URI uri) {
        if (uri == null) return null;
        // File(URI) takes only an absolute, hierarchical file-scheme URI with no authority, query
        // or fragment. Any other URI throws IllegalArgumentException, which is not caught here and
        // so also escapes asFileArray.
        return new File(uri);
    }

    @NonNull static final File[] asFileArray(@Nullable URI[] uris) {
        // An empty or null input array returns the shared empty File array.
        if (uris == null || uris.length == 0) return FileIO.EMPTY_FILE_ARRAY;

        List<File> files = new ArrayList<File>(uris.length);
        for (URI uri : uris) {
            File file = asFile(uri);
            // A null URI yields null from asFile and is skipped, keeping the result free of nulls.
            if (file != null) files.add(file);
        }
        return files.toArray(new File[files.size()]);
    }

}
