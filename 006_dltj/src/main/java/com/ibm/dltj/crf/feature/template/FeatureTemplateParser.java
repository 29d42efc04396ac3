package com.ibm.dltj.crf.feature.template;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.common.io.FileIO;
import com.ibm.dltj.ml.feature.FeatureMapping;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * A parser for feature templates.
 * 
 * 
 */
public class FeatureTemplateParser {
    
    /**
     * initial features mapping ...
     */
    private final FeatureMapping    _mapping;
    
    /**
     * splits the template string into segments.
     */
    private final Pattern _templatePattern = Pattern.compile("%x\\[[-,\\d]+\\]|[^%]+");
    
    /**
     * Matches a whole constant segment that names a unigram id, such as "U", "U01" or "U01:". A
     * colon is allowed on either side.
     */
    private final Pattern _idPattern1   = Pattern.compile("([:]?U[\\d]*[:]?)");
    /**
     * The same shape as the unigram id pattern, with B marking bigram templates.
     */
    private final Pattern _idPattern2   = Pattern.compile("([:]?B[\\d]*[:]?)");
    /**
     * Matches signed integers. The first two found in a %x[row,col] reference give its row and
     * column.
     */
    private final Pattern _digitPattern = Pattern.compile("-?\\d+");
    
    /**
     * Lines that start with this are skipped.
     */
    private static final String COMMENT="#";
    
    /**
     * Construction: need to know which kind of feature mapping will be used.
     * 
     * @param mapping  the feature mapping
     */
    public FeatureTemplateParser(final @NonNull FeatureMapping mapping) {
        if (mapping==null)
            throw new IllegalArgumentException();
        
        _mapping = mapping;
    }
    
    /**
     * Parse feature templates found in File <code>file</code> using charset <code>charset</code>.
     * 
     * @param file     the file
     * @param charset  the charset
     * 
     * @return a list of feature templates
     * @throws IOException 
     */
    public @NonNull List<FeatureTemplate> parse(final @NonNull File file, final @NonNull Charset charset) throws IOException, DLTException {
        return parse(FileIO.readLines(file, charset));
    }
    
    /**
     * Parse feature templates in <code>lines</code>
     * 
     * @param lines  the lines
     * @return a list of feature templates
     */
    public @NonNull List<FeatureTemplate> parse(final @NonNull List<String> lines) throws DLTException {
        final ArrayList<FeatureTemplate> list=new ArrayList<FeatureTemplate>();
        
        for (final String line : lines) {
            final FeatureTemplate template=parse(line);
            if (template!=null)
                list.add(template);
        }
        
        if (list.isEmpty())
            Collections.emptyList();
        
        return list;
    }
    
    /**
     * Parse template string <code>line</code>, returning either a {@link FeatureTemplate} or <code>null</code>.
     * If <code>line</code> is a comment, empty or <code>null</code> then return <code>null</code>.
     * 
     * @param line  a template string
     * @return either a {@link FeatureTemplate} or <code>null</code>.
     */
    public @Nullable FeatureTemplate parse(final @Nullable String line) throws DLTException {
        // Only null, empty and comment lines give null, and parse(List) drops those. Any other
        // line yields a template or throws.
        if (line==null || line.length()==0 || line.startsWith(COMMENT))
            return null;
        
        // The type stays VOID unless a constant segment matches an id pattern. When several
        // segments match, the last one decides.
        FeatureTemplate.Type  type  = FeatureTemplate.Type.VOID;
        final ArrayList<Entry> list = new ArrayList<Entry>();
        
        // The line is cut into %x references and runs of other text. For example,
        // "U01:%x[-1,0]/%x[0,0]" gives "U01:", "%x[-1,0]", "/" and "%x[0,0]".
        for (Matcher m1=_templatePattern.matcher(line); m1.find();) {
            final String segment=m1.group();
            // For "%x[-1,0]" the two finds give row -1 and column 0.
            if (segment.startsWith("%x")) {
                Matcher m2 = _digitPattern.matcher(segment);
                if (!m2.find())
                    throw new DLTException("Missing row in template reference: "+segment);
                final int row = Integer.parseInt(m2.group());
                if (!m2.find())
                    throw new DLTException("Missing column in template reference: "+segment);
                final int col = Integer.parseInt(m2.group());
                list.add(new RefFeatureEntry(row, col));
                continue;
            }
            
            // matches() needs the whole segment, so "U01:" sets the type but "U01:a" does not.
            if(_idPattern1.matcher(segment).matches()) {
                type = FeatureTemplate.Type.UNIGRAM;
            } else if(_idPattern2.matcher(segment).matches()) {
                type = FeatureTemplate.Type.BIGRAM;
            }
            // The id segment is also kept as a constant, so it stays part of the template.
            list.add(new ConstantEntry(_mapping, segment));
        }
        
        // A line with no segments, such as "%", arrives here with an empty list, and the
        // constructor then throws IllegalArgumentException.
        return new FeatureTemplate(type, list);
    }
    
}
