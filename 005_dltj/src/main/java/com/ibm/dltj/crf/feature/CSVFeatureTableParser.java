/*
 * Reads a delimited text file and turns each block of lines, ended by a blank line or a line of
 * only commas, into its own CSVFeatureTable. parse(File, Charset) chooses the comma or tab pattern
 * from the file name, collects the blocks and passes each one to parse(List, Pattern). That method
 * splits each line into quoted fields, stores all but the last into feature columns and checks the
 * label column against the dictionary's label set. _lineCount carries the file position across
 * calls so that error messages report file line numbers.
 */
package com.ibm.dltj.crf.feature;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.gloss.CRFLabelSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSVFeatureTableParser {
    private final CRFDictionary _dic;
    /**
     * This count is never reset, so reusing one parser for a second file continues counting from
     * the first.
     */
    private int _lineCount = 0;

    /**
     * Each match is one field: either a quoted body in group 1, where "" stands for a quote, or an
     * unquoted run in group 2. On "a",b the first match has group 1 = a, and the second has group
     * 1 null and group 2 = b.
     */
    private static final String CSV   = "(?:^|,)(?:\"((?:[^\"]|\"\")*)\"|([^,\"]*))";
    private static final String TSV   = "(?:^|\t)(?:\"((?:[^\"]|\"\")*)\"|([^\t\"]*))";
    /**
     * Separator lines consist only of commas. This holds for TSV input too, where an all-tab line
     * still counts as data.
     */
    private static final String EMPTY = "[,]+";

    /* Byte-order marker (BOM) */
    private static final int BOM = 0xFEFF;
    
    /** The logging facility. */
    private static final Logger _logger = Logger.getLogger(CSVFeatureTableParser.class.getName());

    static String getCopyright() {
        return CRFFeature.COPYRIGHT;
    }

    /**
     * Constructor for this class.
     */
    public CSVFeatureTableParser(CRFDictionary dic) {
        assert dic != null;

        _dic = dic;
    }

    /**
     * Parses a CSV (".csv") or TSV file into one feature-table per block of lines.
     * 
     * @throws IOException if the file cannot be read.
     */
    public List<FeatureTable> parse(File file, Charset charset) throws IOException, DLTException {
        if (file == null || charset == null)
            throw new IllegalArgumentException();

        if (_logger.isLoggable(Level.INFO)) {
            _logger.log(Level.INFO, Messages.format("info.csv.parse", file.getCanonicalPath()));
        }
        
        // The check is case-sensitive, so "data.csv" is read as CSV while "DATA.CSV" is read as
        // TSV.
        Pattern c = Pattern.compile((file.getName().endsWith(".csv") ? CSV : TSV));
        // One matcher is reused for every line through reset.
        Matcher e = Pattern.compile(EMPTY).matcher("");
        
        ArrayList<FeatureTable> table    = new ArrayList<FeatureTable>();
        ArrayList<String>       list     = new ArrayList<String>();
        
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            
            String line;
            while ((line = br.readLine()) != null) {
                // Non-empty, non-separator lines join the current block. A separator only closes a
                // block that already has lines, so runs of separators produce no empty tables.
                if (line.length() != 0 && !e.reset(line).matches()) {
                    list.add(line);
                    continue;
                }
                
                /* Sentence Break (Empty Lines)... */
                if (!list.isEmpty()) {
                    table.add(parse(list, c));
                    list.clear();
                }
            }
        } finally { 
            // The reader is closed even when a block fails to parse.
            if (br != null) 
                br.close();
        }

        /* remaining lines... */
        if (!list.isEmpty()) {
            // Flushes the last block when the file does not end with a separator line.
            table.add(parse(list, c));
            list.clear();
        }
        
        /* tag-set... */
        if (_logger.isLoggable(Level.INFO)) {
            // Gathers every row's label from all tables, and is done only when INFO logging is on.
            HashSet<String> set = new HashSet<String>();
            for (FeatureTable t : table) {
                for (int i = 0; i < t.getRowSize(); i ++) {
                    set.add(t.getLabel(i).toString());
                }
            }
            String[] labels = set.toArray(new String[set.size()]);
            Arrays.sort(labels);
            _logger.log(Level.INFO, Messages.format("info.csv.tagset", Arrays.toString(labels)));
        }
        
        return (List<FeatureTable>) table;
    }

    /**
     * Parse line strings and return feature-table....
     * 
     * @param src the lines of one block.
     * 
     * @param pattern an instance of the CSV pattern.
     * 
     * @throws DLTException if a line is malformed or a service error occurs.
     */
    public FeatureTable parse(List<String> src, Pattern pattern)
        throws DLTException {
        if (src == null)
            throw new IllegalArgumentException();

        // Each block gets a fresh table using the dictionary's mapping and handlers.
        FeatureTable table = CSVFeatureTable.newInstance(_dic);
        table.setHandler(_dic.getFeatureHandlerList());

        CRFLabelSet labels = _dic.getLabelSet();

        /* delete BOM if necessary... */
        for (int i = 0; i < src.size(); i ++) {
            // A leading U+FEFF is stripped from any line of the block, which rewrites the caller's
            // list. Every line must be non-empty for charAt(0).
            String a = src.get(i); 
            if (((int) a.charAt(0)) == BOM)
                src.set(i, a.substring(1));
        }
        
        /* the first line decides the number of columns */
        Matcher m = pattern.matcher("");
        int j = 0;
        // The list must hold at least one line. The first line's field count sets the width for
        // the whole block, and each of its fields must be quoted.
        String a = src.get(0);
        m.reset(a);
        while (m.find()) {
            if (m.groupCount() < 2 || m.group(1) == null)
                throw new DLTException(Messages.format("invalid.csv",
                    Integer.toString(_lineCount + 1), Integer.toString(j + 1), a));
            j ++;
        }
        // At most getColumnSize() features plus one label are allowed. With 3 feature columns, a
        // 5-field line is rejected.
        if (j > table.getColumnSize() + 1)
            throw new DLTException(Messages.format("invalid.csv.colnum",
                Integer.toString(table.getColumnSize()), Integer.toString(
                    _lineCount + 1), Integer.toString(_lineCount + src.size() + 1)));
        // A block of width c at most getColumnSize() stores no labels.
        int c = j;

        for (int i = 0; i < src.size(); i ++) {
            j = 0;
            a = src.get(i);
            m.reset(a);
            while (m.find()) {
                if (m.groupCount() < 2)
                    throw new DLTException(Messages.format("invalid.csv",
                        Integer.toString(_lineCount + i + 1), Integer.toString(j + 1), a));
                String col = m.group(1); // Double Quote
                if (col == null)
                    throw new DLTException(Messages.format("invalid.csv",
                        Integer.toString(_lineCount + i + 1), Integer.toString(j + 1), a));
                // Turns each doubled quote back into a single one, so a""b becomes a"b.
                if (col.contains("\"\"")) 
                    col = col.replaceAll("\"\"", "\"");
                // In the last field, a lone apostrophe is stored as two apostrophes.
                if ((j + 1) == c && col.equals("'")) 
                    col = "''";
                // With 3 feature columns, fields 0 to 2 become features and field 3 becomes the
                // row's label.
                if (j < table.getColumnSize()) {
                    table.setFeature(i, j, col);
                } else if (j == table.getColumnSize()) {
                    // A label the label set does not know stops the parse with the offending line
                    // and column.
                    if (!labels.hasId(col))
                        throw new DLTException(Messages.format("invalid.csv.tag",
                            Integer.toString(_lineCount + i + 1), Integer.toString(j + 1), a));
                    table.setLabel(i, col);
                }
                j ++;
            }
            // Every line must have exactly as many fields as the first line.
            if (j != c)
                throw new DLTException(Messages.format("invalid.csv",
                    Integer.toString(_lineCount + i + 1), Integer.toString(j + 1), a));
        }

        // Advances past this block and one separator line, so the next block's line numbers
        // continue from here.
        _lineCount += src.size() + 1;
        return table;
    }
}
