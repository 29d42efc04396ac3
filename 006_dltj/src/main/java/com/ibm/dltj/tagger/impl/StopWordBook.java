/*
 * Keeps a set of stop words in memory, loaded from and saved to a UTF-8 text resource with one
 * word per line and written in sorted order.
 */
package com.ibm.dltj.tagger.impl;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Dictionary extension implementing in-memory representation for
 * the stop-word list resource file.
 */
class StopWordBook extends DefaultResource {

    /**
     * A set, so a word repeated in the file is stored once.
     */
    private final Set<String> book;

    public static final String ID = "stop-word.lst";

    public StopWordBook() {
        this(ID);
    }

    public StopWordBook(String id) {
        super(id);
        book = new HashSet<String>();
    }

    @Override
    public void load(DataInputStream istream) throws IOException {
        BufferedReader reader = null;

        try {
            reader =
                new BufferedReader(new InputStreamReader(istream, "utf-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                // The isEmpty test protects charAt on blank lines; the byte order mark is removed
                // from any line that starts with it.
                if (!line.isEmpty() && line.charAt(0) == '\ufeff') {
                    line = line.substring(1);
                }

                // Every line is added as read, with no trimming, so a blank line stores the empty
                // string.
                String   w   = line;
                book.add(w);
            }
        } catch (IllegalArgumentException e) {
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

            // Sort the entire contents.
            ArrayList<String> list = new ArrayList<String>(book);
            Collections.sort(list);

            for (String entry : list) {
                String w = entry;
                writer.println(w);
            }
        } finally {
            // Only flushed, so ostream stays open for the caller.
            if (writer != null) {
                writer.flush();
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Same effect as clear, since this resource holds no handler.
        book.clear();
    }

    @Override
    public void clear() {
        book.clear();
    }

    public void add(String _word) {
        book.add(_word);
    }

    public boolean contains(String _word) {
        return book.contains(_word);
    }

    public int size() {
        return book.size();
    }
}
