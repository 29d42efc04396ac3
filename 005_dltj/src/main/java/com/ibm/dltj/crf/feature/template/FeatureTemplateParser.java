package com.ibm.dltj.crf.feature.template;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.FeatureMapping;
import com.ibm.dltj.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser of feature templates.
 */
public class FeatureTemplateParser {

    /** Feature mapping that receives constant features. */
    private final FeatureMapping _mapping;
    /** Splits a template line into reference and constant parts. */
    private final Pattern _templatePattern = Pattern.compile("%x\\[[-,\\d]+\\]|[^%]+");
    /** Unigram template id. */
    private final Pattern _idPattern1 = Pattern.compile("([:]?U[\\d]*[:]?)");
    /** Bigram template id. */
    private final Pattern _idPattern2 = Pattern.compile("([:]?B[\\d]*[:]?)");
    /** Signed integer. */
    private final Pattern _digitPattern = Pattern.compile("-?\\d+");

    /** Template line start. */
    private static final String COMMENT = "#";

    /** Copyright string. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }
    
    /**
     * Create an instance of this class.
     * 
     * @param mapping
     * the feature mapping
     */
    public FeatureTemplateParser(FeatureMapping mapping) {
        if (mapping == null)
            throw new IllegalArgumentException();
        this._mapping = mapping;
    }

    /**
     * Parse the input feature file.
     * 
     * @param file
     * the feature file
     * @param charset
     * the file encoding
     * @return
     * a list of feature templates
     * 
     * @throws DLTException
     * failed to load feature template (e.g., invalid string)
     * @throws IOException
     * failed to read the feature file
     */
    public List<FeatureTemplate> parse(File file, Charset charset)
            throws IOException, DLTException {
        return parse(FileUtils.getLines(file, charset));
    }

    /**
     * Parse feature templates and add them to feature mapping .
     * 
     * @param templateLines
     * the text lines containing feature templates
     * @return
     * a list of feature templates
     * @throws DLTException
     * failed to load feature template
     */
    public List<FeatureTemplate> parse(List<String> templateLines) throws DLTException {
        // Lines are parsed in order, and blank or comment lines are dropped.
        ArrayList<FeatureTemplate> ret = new ArrayList<FeatureTemplate>();
        for (String line : templateLines) {
            FeatureTemplate template = parse(line);
            if (template != null)
                ret.add(template);
        }
        if (ret.isEmpty())
            Collections.<FeatureTemplate>emptyList();
        return ret;
    }

    /**
     * Parse feature template and add it to feature mapping.
     * 
     * @param line
     * the text line containing feature templates
     * @return
     * the {@code FeatureTemplate} object, or null if input line is empty (or a comment line)
     * 
     * @throws DLTException
     * failed to add the parsed feature template
     */
    public FeatureTemplate parse(String line) throws DLTException {
        // Null, empty and "#" lines yield null. A line holding only spaces is not skipped and
        // becomes a single-constant template.
        if ((line == null) || (line.length() == 0) || line.startsWith(COMMENT))
            return null;

        FeatureTemplate.Type type = FeatureTemplate.Type.VOID;
        ArrayList<Entry> entryList = new ArrayList<Entry>();

        // Tokens are "%x[...]" references or maximal runs without '%'. "U02:%x[0,1]/%x[1,1]" gives
        // "U02:", "%x[0,1]", "/" and "%x[1,1]". A stray '%' is dropped. A line yielding no tokens,
        // such as "%", makes FeatureTemplate throw IllegalArgumentException.
        Matcher match1 = _templatePattern.matcher(line);
        while (match1.find()) {
            String word = match1.group();

            if (word.startsWith(Entry.REF_FEATURE_TEMPLATE_PREFIX)) {
                // The first two signed integers are the row offset and the column, so "%x[-1,0]"
                // gives row -1 and column 0. A reference holding one number is a parse error.
                Matcher match2 = _digitPattern.matcher(word);
                if (!match2.find())
                    throw new DLTException("Missing row in template reference: " + word);
                int featureIndex = Integer.parseInt(match2.group());
                if (!match2.find())
                    throw new DLTException("Missing column in template reference: " + word);
                int stackIndex = Integer.parseInt(match2.group());
                entryList.add(new RefFeatureEntry(featureIndex, stackIndex));
            // constant feature
            } else {
                // The type comes from a constant that fully matches an optionally colon-wrapped
                // "U" or "B" plus digits, e.g. "U01:". The last such constant wins, and VOID
                // remains when none matches.
                if (_idPattern1.matcher(word).matches()) {
                    type = FeatureTemplate.Type.UNIGRAM;
                } else if (_idPattern2.matcher(word).matches()) {
                    type = FeatureTemplate.Type.BIGRAM;
                }
                
                // Every constant, including the id token, becomes an entry and is registered in
                // the mapping during parsing.
                entryList.add(new ConstantEntry(_mapping, word));
            }
        }

        return new FeatureTemplate(type, entryList);
    }

}
