package com.ibm.dltj.trellis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a store mapping state id to display names for humans to read.
 */
final class StateNameHandler {
    static String getCopyright() {
        return AbstractTrellis.getCopyright();
    }
    /** The file name for the state data. */
    private final static String fname = "state.dat";

    /** The state data file encoding. */
    private static final String ENCODING = "utf-8";

    /** The data for this Handler. */
    private final Map<Integer, String> data = new HashMap<Integer, String>();

    /**
     * Every call rereads the resource; nothing is cached.
     */
    static final StateNameHandler getInstance() {
        return new StateNameHandler();
    }

    /**
     * Constructs a handler using the {@link #fname} resource. Each entry is terminated with a line end and uses the
     * following syntax:
     * <pre>
     * &lt;id> &lt;name> #&lt;comment>
     * </pre>
     */
    private StateNameHandler() {
        try {
            // The name resolves relative to this class's package.
            final URL resource = getClass().getResource(fname);
            // Without the resource the map stays empty, so every lookup returns "---".
            if (resource == null) {
                System.err.println("Resource: " + fname + " is not provided.");
                System.err.println();
                return;
            }
            final BufferedReader br = new BufferedReader(new InputStreamReader(resource.openStream(), ENCODING));
            try {
                final StreamTokenizer st = new StreamTokenizer(br);
                st.parseNumbers();
                st.commentChar('#');
                st.eolIsSignificant(true);
                int t;
                String name = null;
                int id = 0;
                // A pair is stored only at an end of line, so an unterminated last line is lost. The
                // id and name carry over between lines, so a line with only a name reuses the previous
                // id.
                while ((t = st.nextToken()) != StreamTokenizer.TT_EOF) {
                    switch (t) {
                    case StreamTokenizer.TT_WORD:
                        name = st.sval;
                        break;
                    case StreamTokenizer.TT_NUMBER:
                        // Ids are parsed as doubles and truncated toward zero.
                        id = (int) st.nval;
                        break;
                    case StreamTokenizer.TT_EOL:
                        data.put(id, name);
                        break;
                    }
                }
            } finally {
                br.close();
            }
        } catch (final IOException e) {
            // Entries read before the error are kept.
            e.printStackTrace();
        }
    }

    String get(final int key) {
        final String s = data.get(key);
        // Unknown ids and ids mapped to null both yield "---".
        return (s == null) ? "---" : s;
    }
}
