package com.ibm.dltj.util;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.RBBICategory;

import java.text.CharacterIterator;
import java.util.Vector;

/**
* Implementation of a ParsingStream
* that converts the analyzed source text to an HTML document.
* <p>
*/	
public class HTMLAnnotatedSource implements ParsingStream  {
	
    /**
    * The source text that is being converted to HTML.
    */
    private CharacterIterator text = null;
    
    /**
    * The buffer that's being generated and returned
    */
    private StringBuffer html = new StringBuffer();
    
    /**
    * Temporary buffer, prevents unnecessary allocations.
    */
    private StringBuffer sourceBuffer = new StringBuffer();
    
    /**
     * Chunk size used to allocate the arrays
     */
    private static final int ALLOC_SIZE = 1024;


    
    
    public HTMLAnnotatedSource() 
    {
    }
    
    /**
     *
     * Obtain the context associated with 
     * a given "a href=..." entry in the HTML file.<br>
     * The context is the Glosses along with other 
     * useful parameters of the categorization. <br>
     * 
     * @param entry The href="..." portion (only the ?b=...&p=...)
     * @return The context to display
     */
    public Object get(String entry) {
        // Looks up the object that addElement stored under this href. Malformed or unknown entries
        // give null.
        return holder.get(entry);
    }
    
    /**
     * Efficient implementation which basically saves objects
     * in arrays, to create a ?b=...&p=... entry 
     */
    static class Holder {
        /**
         * Blocks of ALLOC_SIZE slots. An entry is addressed by block index b and slot p, and both
         * are written in hex into the href.
         */
        Vector arrays;
        Object[] currArray = new Object[ALLOC_SIZE];
        int block;
        int pos;
        Holder() {
            arrays = new Vector(4, 4);
            arrays.add(currArray = new Object[ALLOC_SIZE]);
            reset();
        }
        /**
         * Numbering restarts at block 0, slot 0. The arrays already allocated are kept and are not
         * cleared.
         */
        void reset() {
            block = 0;
            pos = 0;
            currArray = (Object[])arrays.get(0);
        }
        void grow() {
            block++;
            if (block < arrays.size()) currArray = (Object[])arrays.get(block);
            else arrays.add(currArray = new Object[ALLOC_SIZE]);
            pos = 0;
        }
        void add(StringBuffer html, Object obj) {
            // When the current block is full, a new one is appended, so the 1025th object goes to
            // b=1, p=0.
            if (pos >= currArray.length) grow();
            currArray[pos] = obj;
            // Writes the key for obj, e.g. "?b=0&p=1f" for slot 31 of block 0.
            html.append("?b="+Integer.toHexString(block)+
                "&p="+Integer.toHexString(pos));
            pos++;
        }
        Object get(int b, int p) {
            // An out-of-range block or slot gives null instead of an exception.
            try {
                return ((Object[])arrays.get(b))[p]; 
            } catch (ArrayIndexOutOfBoundsException x) {
                return null;
            }
        }
        Object get(String s) {
            try {
                int startB = s.indexOf('?');
                // A '?' at the very end makes charAt throw, and the catch below turns that into
                // null.
                if (startB < 0 || s.charAt(startB+1) != 'b') return null;
                
                // skip "?b="
                int startB2 = startB+3;
                int endB = s.indexOf('&', startB2);
                if (endB < 0 || s.charAt(endB+1) != 'p') return null;
                // skip "&p="
                int startP = endB+3;
                
                int endP;
                int len;
                // The slot number ends at the first character that is not a letter or digit, so a
                // trailing quote or other text is ignored.
                for (endP=startP, len=s.length(); 
                     endP < len && Character.isLetterOrDigit(s.charAt(endP));
                     endP++);
                
                // Both parts are parsed as hex. A non-hex part throws NumberFormatException, which
                // becomes null.
                return get(
                    Integer.parseInt(s.substring(startB2, endB), 16),
                    Integer.parseInt(s.substring(startP, endP), 16)
                    );
            } catch (Exception e) { return null; }
        }
    }
    
    Holder holder = new Holder();


    /**
     * Only '<' and '>' are escaped. '&' and quotes are copied unchanged.
     */
    void addEncoded(StringBuffer src) {
        // encode <, >
        char ch;
        for (int i = 0, len = src.length(); i < len; i++) {
            switch (ch = src.charAt(i)) {
            case '<':
                html.append("&lt;"); break;
            case '>':
                html.append("&gt;"); break;
            default:
                html.append(ch);
            }
        }
    }
    
    /**
     * Emits <a class=css href="?b=..&p=..">text</a> followed by a space. obj can later be fetched
     * through get with that href.
     */
    void addElement(String css, int start, int stop, Object obj) {
        html.append("<a class="); html.append(css); 
        html.append(" href=\"");
        holder.add(html, obj);
        html.append("\">");
        // unimportant stuff: just formatting in HTML
        UniLexAnalyzer.memcpy(sourceBuffer, text, start, stop);
        addEncoded(sourceBuffer);
        html.append("</a> ");
    }
    

    /**
     * Must run before any create method, because text is set here and addElement reads from it.
     */
    public void reset(UniLexAnalyzer analyzer)
    {
        // reset all
        holder.reset();
        text = analyzer.getSourceText();
        int len = text.getEndIndex()-text.getBeginIndex();
        // Reserves about ten output characters per source character.
        html.ensureCapacity(10*len);
        // Clearing after ensureCapacity keeps the enlarged capacity for the new document.
        html.setLength(0);

        html.append("<HTML>\r\n");
        html.append("<HEAD>\r\n");
        html.append("<STYLE>\r\n");
        // Class names match the css arguments used below: d standard, w word-like unknown, u other
        // unknown, p punctuation.
        html.append(".d { color:blue;   text-decoration: none; }\r\n");
        html.append(".w { color:#00008b;  text-decoration: none; }\r\n");
        html.append(".u { color:red; background-color: yellow; text-decoration: none; }\r\n");
        html.append(".p { color:green; text-decoration: none; }\r\n");
        html.append(".g { color:cyan;  text-decoration: none; }\r\n");
        html.append(".ge { color:cyan;  text-decoration: none; }\r\n");
        html.append("</STYLE>\r\n");
        html.append("</HEAD>\r\n");
        html.append("<BODY>\r\n");
        html.append("\r\n");
    }

    public void close()
    {
        html.append("\r\n");
        html.append("</BODY>\r\n");
        html.append("</HTML>\r\n");

    }

    /**
    * Method to call to signal the creation of a standard glossary object.
    *
    * @param streamKind The stream number 
    *                   (multiple streams to avoid paralleling when possible)
    * @param startWord  The start position of this object in the source text
    * @param stopWord   The end position of this object in the source text 
    * @param glossCol   The list of glosses for this object
    */
    public void createStd(int streamKind, int startWord, int stopWord, GlossCollection glossCol) {
        // The GlossCollection itself is stored, so get returns it for this link.
        addElement("d", startWord, stopWord, glossCol);
    }


    /**
    * Method to call to signal the creation of an unknown word.
    *
    * @param streamKind The stream number 
    *                   (multiple streams to avoid paralleling when possible)
    * @param startWord  The start position of this object in the source text
    * @param stopWord   The end position of this object in the source text
    * @param category   The category of the object
    * @see #createStd(int, int, int, GlossCollection)
    */
    public void createUnknown(int streamKind, int startWord, int stopWord, int category) {
        // category is boxed and stored, so get returns that Integer for an unknown word.
        addElement(RBBICategory.isWordLike(category) ? "w" : "u", startWord, stopWord, category);
    }

    /**
    * The tokenizer signals generic breakpoints such as
    * line break, end of paragraph, etc.
    * <p>
    * The method does not automatically add a space character.
    *
    * @param streamKind The stream number 
    *                   (multiple streams to avoid paralleling when possible)
    * @param position   The position of expected break point in the char input stream
    * @param breakTpe   The break type
    */
    public void createBreakpoint(int streamKind, int position, int breakTpe) {
        // Type 2 gets a pilcrow and type 1 a horizontal rule. Any other type is printed as a
        // number inside escaped angle brackets.
        if (breakTpe == 2) {
            html.append("<b>&para; </b>\r\n");
        } else if ( breakTpe == 1) {
            html.append("\r\n<hr>\r\n\r\n");
        } else {
            html.append(" &lt;break type " + breakTpe + "&gt; ");
        }
    }

    /**
    * Method to call to signal the creation a punctuation element.
    * E.g. a comma in text.
    *
    * @param streamKind The stream number 
    *                   (multiple streams to avoid paralleling when possible)
    * @param startWord The start position of this object in the source text
    * @param stopWord  The end position of this object in the source text
    * @param category  The category of the object
    * @see #createStd(int, int, int, GlossCollection)
    * @see #createUnknown(int, int, int, int)
    */
    public void createPunctuation(int streamKind, int startWord, int stopWord, int category) {
        // Punctuation is not stored in the holder, so it has no link and nothing to look up.
        html.append("<b class=p>");
        UniLexAnalyzer.memcpy(sourceBuffer, text, startWord, stopWord);
        addEncoded(sourceBuffer);
        html.append("</b> ");
    }

    /**
    * The tokenizer signals the begining of a grouping statement / phrase (composite element).
    * <p>
    * Example: a dash separated entity, such as 
    * "Kar-li-am-mah", is a group of like 5 entities / items.
    * <p>
    * The return value allows users to point to a specific stream where to report the entities.
    *
    * @param streamKind The stream number where the group will be reported. 
    *                   (multiple streams to avoid paralleling when possible)
    * @param startWord  The start position of this group in the input source text
    * @param groupType  The type of the group
    * @return The stream kind to report the elements (could be on the same stream as provivded here)
    * @see #createStd(int, int, int, GlossCollection)
    * @see #createUnknown(int, int, int, int)
    */
    public int startGroup(int streamKind, int startWord, int groupType) {
        if (groupType == 1) {
            html.append("[");
        } else {	
            html.append("[(" + groupType + ")");
        }
        // Group members are always reported on stream 0, whatever streamKind was passed.
        return 0;
    }

    /**
    * The tokenizer signals the end of a grouping statement.
    *
    * @param streamKind The stream number where the group will be reported. 
    * @see #startGroup(int, int, int)
    */
    public void closeGroup(int streamKind) {
        html.append("] ");
    }

    /**
     * fork, addToFork and mergeRoutes render alternative routes as escaped <a>< b> around the
     * alternatives.
     */
    public void fork() {
        html.append("&lt;");
    }
    public void addToFork() {
        html.append("&gt;&lt; ");
    }
    public void mergeRoutes(int streamKind) {
        html.append("&gt; ");
    }

    /**
    * Utility function that replaces the current document
    * with a well-formatted HTML error. <br>
    * E.g. Usually called on an exception.
    */
    public void showError(String message) {
        // Discards everything built so far. The holder is not reset, so its stored objects remain
        // reachable through get.
        html.setLength(0);
        html.append("<html>\r\n");
        html.append("<body>\r\n");
        addEncoded(new StringBuffer(message));
        html.append("</body>");
        html.append("</html>");
    }

    /**
     * The closing tags are present only if close was called first.
     */
    public String getHTML() {
        return html.toString();
    }
    
}
