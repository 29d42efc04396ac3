/*
 * Writes a UIMA type system description as indented XML from a map of type names to sets of
 * feature names. Each map entry becomes a type description whose supertype is
 * uima.tcas.Annotation. Each of its features gets uima.cas.String as its range. Nesting is shown
 * by raising the writer's indent before the newline that starts nested content, and lowering it
 * before the newline that precedes a closing tag.
 */
package com.ibm.dltj.icu.rule.uima;

import com.ibm.dltj.icu.util.IndentedPrintWriter;
import com.ibm.dltj.icu.xml.XmlEscapes;
import com.ibm.dltj.icu.xml.XmlTag;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UimaTypeSystemOutput {
    
    /** This class' copyright string */
    static String getCopyright() {
        return
            "\n\n" + "(C) Copyright Example Corp. 2006, 2007."
                    + "\n\n";
     }

    /**
     * The writer is supplied by the caller and is never closed here.
     */
    private final IndentedPrintWriter _writer;

    private static final String UIMA_STRING = "uima.cas.String";
    private static final String UIMA_TCAS_ANNOTATION = "uima.tcas.Annotation";
    private static final String XML_HEADER =
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private static final String XMLNS =
        "http://uima.watson.ibm.com/resourceSpecifier";

    public UimaTypeSystemOutput(IndentedPrintWriter writer) {
         _writer = writer;
    }

    /**
     * Keys must be String type names and values must be Sets of String feature names, and types
     * are written in the map's iteration order.
     */
    public void writeTypeNames(Map tagNames) {
        _writer.println(XML_HEADER);

        XmlTag typeSysTag = new XmlTag(Tags.EL_TYPESYS);
        typeSysTag.addAttribute(Tags.ATTR_XMLNS, XMLNS);
        typeSysTag.printOpen(_writer);

        // Raising the indent before println makes the line that follows start one level deeper.
        _writer.incIndent();
        _writer.println();

        XmlTag typesTag = new XmlTag(Tags.EL_TYPES);
        typesTag.printOpen(_writer);

        _writer.incIndent();
        _writer.println();

        Iterator it = tagNames.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            writeType(entry);

            // On the last entry the indent is lowered before the newline, so the closing types tag
            // lines up with its opening tag.
            if (!it.hasNext()) {
                _writer.decIndent();
            }

            _writer.println();
        }

        typesTag.printClose(_writer);

        _writer.decIndent();
        _writer.println();

        typeSysTag.printClose(_writer);
        _writer.println();
    }

    private void writeType(Map.Entry entry) {
        XmlTag tdTag = new XmlTag(Tags.EL_TYPEDESCRIPTION);
        tdTag.printOpen(_writer);

        _writer.incIndent();
        _writer.println();

        XmlTag tag = new XmlTag(Tags.EL_NAME);
        // The type name is XML-escaped because it comes from caller data.
        String text = XmlEscapes.escape((String) entry.getKey());
        tag.print(text, _writer);

        _writer.println();

        tag = new XmlTag(Tags.EL_DESCRIPTION);
        // An empty description element is written for every type.
        tag.print(_writer);

        _writer.println();

        tag = new XmlTag(Tags.EL_SUPERTYPENAME);
        tag.print(XmlEscapes.escape(UIMA_TCAS_ANNOTATION), _writer);

        // Features follow the supertype on the same indent level, and an empty set adds nothing.
        writeFeatures((Set) entry.getValue());

        _writer.decIndent();
        _writer.println();

        tdTag.printClose(_writer);
    }

    private void writeFeatures(Set features) {
        // An empty set writes no features element at all, not even an empty one.
        if (features.isEmpty()) {
            return;
        }

        _writer.println();
        XmlTag tag = new XmlTag(Tags.EL_FEATURES);
        tag.printOpen(_writer);

        _writer.incIndent();
        _writer.println();

        Iterator it = features.iterator();

        while (it.hasNext()) {
            String featureName = (String) it.next();

            writeFeature(featureName);

            // This is the same last-item dedent as in writeTypeNames, so the closing features tag
            // aligns.
            if (!it.hasNext()) {
                _writer.decIndent();
            }

            _writer.println();
        }

        tag.printClose(_writer);
    }

    private void writeFeature(String featureName) {
        XmlTag fdTag = new XmlTag(Tags.EL_FEATUREDESCRIPTION);
        fdTag.printOpen(_writer);

        _writer.incIndent();
        _writer.println();

        XmlTag tag = new XmlTag(Tags.EL_NAME);
        tag.print(XmlEscapes.escape(featureName), _writer);

        _writer.println();

        tag = new XmlTag(Tags.EL_RANGETYPENAME);
        // Every feature gets the same String range, written unescaped because it is a fixed
        // constant.
        tag.print(UIMA_STRING, _writer);

        // The indent is lowered before the newline so the closing featureDescription tag returns
        // to the opening level.
        _writer.decIndent();
        _writer.println();

        fdTag.printClose(_writer);
    }
}
