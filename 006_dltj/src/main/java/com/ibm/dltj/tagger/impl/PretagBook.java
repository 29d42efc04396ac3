/*
 * Keeps a word-to-tag map in memory and reads and writes it as a UTF-8 text resource. Loading
 * takes optional "#tag-set=" and "#tag-handler=" header lines, builds a TagHandler from them when
 * the first data line arrives if none is set yet, and then parses each "word<TAB>tag" line through
 * that handler. Saving writes the headers back from the current handler, followed by the entries
 * sorted by word, so a handler must be present before save is called.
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

/** Dictionary extension implementing in-memory representation for
 * the pretag list resource file (word to tag mapping).
 */
class PretagBook<T> extends DefaultResource {

    /**
     * Word to parsed tag; a repeated word replaces the earlier entry, so on load the last
     * duplicate line wins.
     */
    private final Map<String, T> book;
    /**
     * Parses and formats tags; set through setHandler or created during load, and reset to null by
     * close.
     */
    private TagHandler<T> handler;

    public static final String ID = "pretag.lst";

    private static final String TAG_SET_HEADER = "#tag-set=";
    private static final String TAG_HANDLER_HEADER = "#tag-handler=";

    public PretagBook() {
        this(ID);
    }

    public PretagBook(String id) {
        super(id);
        book = new HashMap<String, T>();
    }

    @Override
    public void load(DataInputStream istream) throws IOException {
        BufferedReader reader = null;

        try {
            // Only header values seen before the first data line reach the handler, because the
            // handler is built once at that line.
            String _tag_set = null;
            String _tag_handler = null;

            reader =
                new BufferedReader(new InputStreamReader(istream, "utf-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() == 0) {
                    continue;
                }
                // A leading U+FEFF byte order mark is kept by the reader as a character and is
                // stripped from any line. A line holding only the mark becomes empty and, not
                // being a header, fails the tab check below.
                if (line.charAt(0) == '\ufeff') {
                    line = line.substring(1);
                }

                if (line.startsWith(TAG_SET_HEADER)) {
                    _tag_set = line.substring(TAG_SET_HEADER.length());
                } else if (line.startsWith(TAG_HANDLER_HEADER)) {
                    _tag_handler = line.substring(TAG_HANDLER_HEADER.length());
                } else {
                    // A handler supplied through setHandler before load takes precedence over the
                    // file's headers.
                    if (handler == null) {
                        setHandler(
                            DLTTagHandlerFactory.createHandler(_tag_set,
                                                               _tag_handler));
                    }

                    // The last tab splits word from tag, so a word may itself contain tabs:
                    // "a\tb\tNN" gives word "a\tb" and tag "NN".
                    int b = line.lastIndexOf('\t');
                    if (b < 0) {
                        throw new IOException("Missing tab separator in pretag line: " + line);
                    }

                    String  w   = line.substring(0, b);
                    T t = handler.parse(line.substring(b + 1, line.length()));
                    book.put(w, t);
                }
            }
        } catch (IllegalArgumentException e) {
            // Failures from the handler factory or from parse surface as IOException with the same
            // message.
            throw new IOException(e.getMessage());
        } finally {
            if (reader != null) {
                // Closing the reader also closes the caller's istream.
                reader.close();
            }
        }
    }

    @Override
    public void save(DataOutputStream ostream) throws IOException {
        PrintWriter writer = null;

        try {
            writer =
                new PrintWriter(new OutputStreamWriter(ostream, "utf-8"));

            writer.print(TAG_SET_HEADER);
            writer.print(handler.getType().getName());
            writer.println();

            // The check uses the exact class, so subclasses of DefaultTagHandler are also written
            // to the header.
            if (handler.getClass() != DefaultTagHandler.class) {
                writer.print(TAG_HANDLER_HEADER);
                writer.print(handler.getClass().getName());
                writer.println();
            }

            ArrayList<Map.Entry<String, T> > list =
                new ArrayList<Map.Entry<String, T> >(book.entrySet());

            // Sorting by String.compareTo makes the output independent of HashMap iteration order.
            Collections.sort(list,
                             new Comparator<Map.Entry<String, T> >()
                             {
                                 public int compare(Map.Entry<String, T> o1,
                                                    Map.Entry<String, T> o2) {
                                     String w1 = o1.getKey();
                                     String w2 = o2.getKey();

                                     return w1.compareTo(w2);
                                 }
                             }
                             );

            for (Map.Entry<String, T> entry :
                     list)
            {
                String w = entry.getKey();
                T      t = entry.getValue();

                writer.print(w);
                writer.print('\t');
                writer.print(handler.toString(t));
                writer.println();
            }
        } finally {
            // The writer is only flushed, never closed, so ostream stays open for the caller.
            if (writer != null) {
                writer.flush();
            }
        }
    }

    @Override
    public void close() throws IOException {
        book.clear();
        // Dropping the handler lets the next load rebuild it from the file headers; clear keeps
        // it.
        handler = null;
    }

    @Override
    public void clear() {
        book.clear();
    }

    public TagHandler<T> getHandler() {
        return handler;
    }

    public void setHandler(TagHandler<T> handler) {
        this.handler = handler;
    }

    public void add(String _word, T _tag) {
        book.put(_word, _tag);
    }

    public T get(String _word) {
        return book.get(_word);
    }

    public int size() {
        return book.size();
    }
}
