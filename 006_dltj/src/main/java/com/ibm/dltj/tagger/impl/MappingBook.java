/*
 * Maps tags of one tag set to tags of another in a hash map, and reads and writes that mapping as
 * UTF-8 text. Lines that start with a header prefix name the tag set and handler class for the
 * input side, the output side, or both. Every other non-empty line is a tab-separated pair parsed
 * by those handlers. The handlers are built from the headers just before the first pair line
 * unless a caller already set them, and get falls back to the input handler's first reading of an
 * ambiguous tag.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A mapping book for tags.
 *
 * @param <T1>
 *          Input tag class type.
 * @param <T2>
 *          Output tag class type.
 */
class MappingBook<T1, T2> extends DefaultResource {

    /**
     * Keys and values are parsed tag objects, so lookups depend on the tag types' equals and
     * hashCode.
     */
    private final Map<T1, T2> book = new HashMap<T1, T2>();
    /**
     * Parses and prints input tags and decides ambiguity in get; it must be set before save, and
     * before a get that misses.
     */
    private TagHandler<T1> handler1;
    private TagHandler<T2> handler2;

    public final static String ID = "mapping.lst";
    /**
     * The plain headers set both sides at once, while the input- and output- headers set one side
     * only.
     */
    private final static String TAG_SET_HEADER = "#tag-set=";
    private final static String TAG_HANDLER_HEADER = "#tag-handler=";
    private final static String INPUT_TAG_SET_HEADER = "#input-tag-set=";
    private final static String INPUT_TAG_HANDLER_HEADER = "#input-tag-handler=";
    private final static String OUTPUT_TAG_SET_HEADER = "#output-tag-set=";
    private final static String OUTPUT_TAG_HANDLER_HEADER = "#output-tag-handler=";

    public MappingBook() {
        this(ID);
    }

    public MappingBook(final String id) {
        super(id);
    }

    @Override
    public void load(final DataInputStream istream) throws IOException {
        BufferedReader reader = null;
        try {
            String _input_tag_set = null;
            String _input_tag_handler = null;
            String _output_tag_set = null;
            String _output_tag_handler = null;
            // The text is decoded as UTF-8 whatever the platform charset.
            reader = new BufferedReader(new InputStreamReader(istream, "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() == 0) {
                    continue;
                }
                // Strip a byte order mark if it occurs at the start of the
                // line being read.
                //
                if (line.charAt(0) == '\ufeff') {
                    // Stripped from any line that starts with it, not only the first, so a header
                    // at the start of the file is still recognised.
                    line = line.substring(1);
                }

                if (line.startsWith(TAG_SET_HEADER)) {
                    _input_tag_set = _output_tag_set = line.substring(TAG_SET_HEADER.length());
                }
                else if (line.startsWith(TAG_HANDLER_HEADER)) {
                    _input_tag_handler = _output_tag_handler = line.substring(TAG_HANDLER_HEADER.length());
                }
                else if (line.startsWith(INPUT_TAG_SET_HEADER)) {
                    _input_tag_set = line.substring(INPUT_TAG_SET_HEADER.length());
                }
                else if (line.startsWith(INPUT_TAG_HANDLER_HEADER)) {
                    _input_tag_handler = line.substring(INPUT_TAG_HANDLER_HEADER.length());
                }
                else if (line.startsWith(OUTPUT_TAG_SET_HEADER)) {
                    _output_tag_set = line.substring(OUTPUT_TAG_SET_HEADER.length());
                }
                else if (line.startsWith(OUTPUT_TAG_HANDLER_HEADER)) {
                    _output_tag_handler = line.substring(OUTPUT_TAG_HANDLER_HEADER.length());
                }
                else {
                    // Handlers are built at the first pair line from the headers read so far, and
                    // only when a caller has not set them already. Headers that appear after that
                    // line no longer affect handler creation.
                    if (handler1 == null) {
                        setInputHandler(DLTTagHandlerFactory.createHandler(_input_tag_set, _input_tag_handler));
                    }

                    if (handler2 == null) {
                        setOutputHandler(DLTTagHandlerFactory.createHandler(_output_tag_set, _output_tag_handler));
                    }

                    // Splits at the last tab, so an input tag may contain tabs but the output tag
                    // may not. Example: the line NN, tab, noun maps the parsed NN to the parsed
                    // noun.
                    final int separator = line.lastIndexOf('\t');
                    final T1 tag1 = handler1.parse(line.substring(0, separator));
                    final T2 tag2 = handler2.parse(line.substring(separator + 1, line.length()));
                    // A repeated input tag replaces the earlier mapping.
                    book.put(tag1, tag2);
                }
            }
        }
        finally {
            if (reader != null) {
                // Closing the reader also closes the stream that was passed in.
                reader.close();
            }
        }
    }

    @Override
    public void save(final DataOutputStream ostream) throws IOException {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new OutputStreamWriter(ostream, "utf-8"));
            // Writes one combined tag-set line when both handlers report the same type name,
            // otherwise two lines. Handler lines follow the same rule but are left out for the
            // default handler class.
            final String _input_tag_set = handler1.getType().getName();
            final String _output_tag_set = handler2.getType().getName();
            final String _input_tag_handler = handler1.getClass().getName();
            final String _output_tag_handler = handler2.getClass().getName();
            if (_input_tag_set.equals(_output_tag_set)) {
                writer.print(TAG_SET_HEADER);
                writer.print(_input_tag_set);
                writer.println();
            }
            else {
                writer.print(INPUT_TAG_SET_HEADER);
                writer.print(_input_tag_set);
                writer.println();
                writer.print(OUTPUT_TAG_SET_HEADER);
                writer.print(_output_tag_set);
                writer.println();
            }

            if (_input_tag_handler.equals(_output_tag_handler)) {
                if (!_input_tag_handler.equals(DefaultTagHandler.class.getName())) {
                    writer.print(TAG_HANDLER_HEADER);
                    writer.print(_input_tag_handler);
                    writer.println();
                }
            }
            else {
                if (!_input_tag_handler.equals(DefaultTagHandler.class.getName())) {
                    writer.print(INPUT_TAG_HANDLER_HEADER);
                    writer.print(_input_tag_handler);
                    writer.println();
                }

                if (!_output_tag_handler.equals(DefaultTagHandler.class.getName())) {
                    writer.print(OUTPUT_TAG_HANDLER_HEADER);
                    writer.print(_output_tag_handler);
                    writer.println();
                }
            }
            // Pairs are turned into text before sorting, so lines are ordered by the input tag
            // string and the output does not depend on hash order.
            final ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>(book.size());
            for (final Map.Entry<T1, T2> entry : book.entrySet()) {
                final T1 tag1 = entry.getKey();
                final T2 tag2 = entry.getValue();
                list.add(new Pair<String, String>(handler1.toString(tag1), handler2.toString(tag2)));
            }

            Collections.sort(list, new Comparator<Pair<String, String>>() {
                @Override
                public int compare(final Pair<String, String> o1, final Pair<String, String> o2) {
                    final String str1 = o1.key;
                    final String str2 = o2.key;
                    return (str1.compareTo(str2));
                }
            });

            for (final Pair<String, String> pair : list) {
                final String str1 = pair.key;
                final String str2 = pair.value;
                writer.print(str1);
                writer.print('\t');
                writer.print(str2);
                writer.println();
            }
        }
        finally {
            if (writer != null) {
                // Only flushed, never closed, because closing the writer would also close the
                // stream it wraps.
                writer.flush();
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Also drops both handlers, so a later load builds them again from the file's headers.
        book.clear();
        handler1 = null;
        handler2 = null;
    }

    @Override
    public void clear() {
        // Keeps the handlers, so entries can be added or reloaded against the same tag sets.
        book.clear();
    }

    public TagHandler<T1> getInputHandler() {
        return handler1;
    }

    public TagHandler<T2> getOutputHandler() {
        return handler2;
    }

    public void setInputHandler(final TagHandler<T1> handler) {
        handler1 = handler;
    }

    public void setOutputHandler(final TagHandler<T2> handler) {
        handler2 = handler;
    }

    public void add(final T1 _tag1, final T2 _tag2) {
        // Overwrites any mapping already held for the input tag.
        book.put(_tag1, _tag2);
    }

    public T2 get(final T1 _tag1) {
        // A key mapped to null cannot be told apart from a missing key here, so it also triggers
        // the retry below.
        T2 result = book.get(_tag1);
        // On a miss, a tag the input handler calls ambiguous is retried as handler1.first(tag).
        // Unambiguous tags get no retry and yield null.
        if (result == null && handler1.isAmbiguous(_tag1)) {
            result = book.get(handler1.first(_tag1));
        }

        return (result);
    }

    public int size() {
        return book.size();
    }
}
