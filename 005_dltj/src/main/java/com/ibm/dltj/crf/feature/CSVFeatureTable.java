/*
 * Stores a grid of integer feature ids in one flat row-major array whose column count is fixed at
 * construction, with one optional label per row. String features go through the column's
 * FeatureHandler, if one is set, and then through the FeatureMapping, which adds new names when it
 * is editable and otherwise only looks them up. Reads of rows before the first or after the last
 * return ids of padding features named from the "__nil%d__" pattern, which are registered when the
 * table is built. The table can be written as CSV, with quoted cells and doubled quotes, or as
 * TSV, with bare cells, each row ending with its label.
 */
package com.ibm.dltj.crf.feature;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.FeatureMapping;
import com.ibm.dltj.crf.feature.handler.FeatureHandler;
import com.ibm.dltj.util.IntArray;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public class CSVFeatureTable implements FeatureTable {
    /**
     * Cell (r, c) is at r * _colSize + c; with 3 columns, cell (2, 1) is at index 7.
     */
    private final IntArray           _id            = new IntArray();
    private final ArrayList<CharSequence>  _labels    = new ArrayList<CharSequence> ();
    
    protected final FeatureMapping   _mapping;

    protected final int              _colSize;
    protected final FeatureHandler[] _handler;
    
    static String getCopyright() {
        return COPYRIGHT;
    }

    protected static final String COMMA = ",";
    protected static final String TAB   = "\t";
    
    /**
     * The same pattern names the padding labels in getLabel, so a padding row's label and feature
     * share a number.
     */
    private final String NIL = "__nil%d__";
    
    /**
     * Ids of the eight padding features "__nil0__" to "__nil7__", indexed by their number.
     */
    private final int[] _nil = new int[8];
    
    protected CSVFeatureTable(int size, FeatureMapping mapping) throws DLTException {
        assert size >= 0;

        _colSize = size;
        _handler = new FeatureHandler[_colSize];
        
        _mapping = mapping;
        
        // _mapping must already be assigned because addFeature reads it. With a non-editable
        // mapping the padding names are only looked up.
        for (int i = 0; i < _nil.length; i ++) {
            _nil[i] = addFeature(String.format(NIL, i));
        } 
    }
    
    public static CSVFeatureTable newInstance(CRFDictionary dic) throws DLTException {
        assert dic != null;
        
        // The table gets one column fewer than the dictionary's feature path list has entries.
        return new CSVFeatureTable(dic.getFeaturePathList().length - 1, dic.getFeatureMapping());
    }

    public void clear() {
        _id.clear();
        _labels.clear();
    }

    public boolean isEmpty() {
        return _id.isEmpty();
    }
    
    public int getRowSize() { 
        // Rounds up to whole rows: 7 ids over 3 columns give (7 + 2) / 3 = 3 rows.
        return (_id.size() + (_colSize - 1)) / _colSize;
    }

    public int getColumnSize() {
        return _colSize;
    }

    public void setHandler(FeatureHandler[] handler) {
        if (handler == null)
            return ;
        
        // Copies only as many handlers as both arrays hold. Extra entries are dropped, and columns
        // past the given array keep their handler. A null array changes nothing.
        System.arraycopy(handler, 0, _handler, 0, Math.min(handler.length, _handler.length));
    }

    public int getFeature(int r, int c) {
        assert c >= 0 && c < _colSize;

        // A negative r maps to padding id -r, so row -1 gives _nil[1]. A row at or past
        // getRowSize() gives _nil[r - getRowSize() + 1], so the first row past the end also gives
        // _nil[1]. r must therefore lie between -7 and getRowSize() + 6.
        int index = r * _colSize + c;

        /* Rows outside the table map to the padding (nil) features. */
        if (r < 0) 
            return _nil[- r];
        
        else if (index >= _id.size()) 
            return _nil[r - getRowSize() + 1];
        else 
            return _id.get(index);
    }

    public void setFeature(int r, int c, CharSequence feature) throws DLTException {
        // The handler rewrites the string before it is mapped. Columns without a handler map the
        // raw string.
        FeatureHandler h = _handler[c];
        if (h == null) {
            setFeature(r, c, addFeature(feature));
        } else {
            setFeature(r, c, addFeature(h.getFeature(feature)));
        }
    }
    
    public void setFeature(int r, int c, int id) {
        assert r >= 0;
        assert c >= 0 && c < _colSize;

        int index = r * _colSize + c;
        // The array grows with addMultiple until the index fits, so writing a far row also
        // allocates every row before it.
        while (index >= _id.size())
            _id.addMultiple(_colSize, 1);
        _id.set(index, id);
    }
    

    /**
     * Row -1 yields "__nil1__". With two stored labels, row 2 also yields "__nil1__". An in-range
     * row that setLabel padded returns null.
     */
    public CharSequence getLabel(int i) {
        /* Rows outside the table get padding (nil) labels. */
        if (i < 0) {
            return String.format(NIL, -i);
        } else if (i >= _labels.size()) {
            return String.format(NIL, i - _labels.size() + 1);
        } else {
            return _labels.get(i);
        }
    }
    
    public void setLabel(int i, CharSequence label) {
        // Skipped rows are filled with null and get no label when saved.
        while (i >= _labels.size()) 
            _labels.add(null);
        
        _labels.set(i, label);
    }

    private final int addFeature(CharSequence feature) throws DLTException {
        assert feature != null;
        
        // A non-editable mapping cannot grow, so unknown features get whatever getFeature returns
        // for them.
        if (_mapping.isEditable()) {
            return _mapping.addFeature(feature);
        } else {
            return _mapping.getFeature(feature);
        }
    }

    public void toCSV(OutputStream os) {
        // The writer uses the platform default charset. It is flushed but not closed, so the
        // caller's stream stays open.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(os));
        toCSV(pw);
        pw.flush();
    }

    public void toCSV(PrintWriter pw) {
        save(pw, COMMA, true);
    }

    public void toTSV(OutputStream os) {
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(os));
        toTSV(pw);
        pw.flush();
    }

    public void toTSV(PrintWriter pw) {
        save(pw, TAB, false);
    }

    /**
     * Writes each row as every cell followed by the delimiter, then the label. With features a and
     * b"c and label X, the CSV row is "a","b""c","X".
     */
    protected void save(PrintWriter pw, String delimitor, boolean quote) {
        // The array is indexed by feature id, so each cell's id picks its name directly.
        String[] names = _mapping.inverseMap();
        for (int r = 0, e = getRowSize(); r < e; r ++) {
            for (int c = 0; c < _colSize; c ++) {
                int index = r * _colSize + c;
                
                String name = names[_id.get(index)];
                // Null or empty names leave the cell blank, but its delimiter is still written, so
                // columns stay aligned.
                if (name != null && name.length() > 0) {
                    if (quote) {
                        pw.print("\"");
                        for (int i = 0; i < name.length(); i ++) {
                            char ch = name.charAt(i);
                            // Each embedded double quote is doubled, as CSV quoting requires.
                            pw.print((ch == '"') ? "\"\"" : ch);
                        }
                        pw.print("\"");
                    } else {
                        pw.print(name);
                    }
                }
                
                // A delimiter follows every cell, including the last one, so the label lands in
                // column _colSize.
                pw.print(delimitor);
            }
            /* LABEL or STATE... */
            CharSequence label = (r < _labels.size()) ? _labels.get(r) : null;
            // The label is quoted in both formats and is not escaped. Rows past the stored labels,
            // or with a null label, end right after the last delimiter.
            if (label != null) {
                pw.print("\"");
                pw.print(label);
                pw.print("\"");
            }
            // Rows end in CRLF in both formats.
            pw.print("\r\n");
        }
    }
}
