/*
 * Writes a collection of tag value parse nodes as structured fields in the layout UimaInput reads
 * back. The stream is bracketed by begin and end UIMA data headers. Each node becomes a tag value
 * block holding its int value, an optional type name taken from its left-hand node, and the
 * feature chain hanging off that node's left-hand links. Each feature carries its name and the
 * text of its right-hand node as the value. The open stream is kept in a field that the recursive
 * helpers share during one writeTags call.
 */
package com.ibm.dltj.icu.rule.uima;

import com.ibm.dltj.icu.rule.parser.nodes.ParseNode;
import com.ibm.dltj.sfio.OutputStructuredFieldStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

public class UimaOutput {
    
    /** This class' copyright string */
    static String getCopyright() {
        return
            "\n\n" + "(C) Copyright Example Corp. 2006, 2007."
                   + "\n\n";
    }

    private OutputStructuredFieldStream _sfOut;

    /**
     * Write the tags provided by the <code>tagValues</code>
     * parameter to a UIMA Structured Field Output Stream
     *
     * @param tagValues the tag value parse nodes
     * @param outStream the stream to write to
     * @throws IOException on I/O error
     */
    public void writeTags(Collection tagValues, OutputStream outStream)
    throws IOException
    {
        // The helpers write through this field, and the finally block closes and clears it even if
        // writing fails.
        _sfOut = new OutputStructuredFieldStream(outStream);

        try {
            _sfOut.writeHdr(UimaSFHeader.BEGIN_UIMA_DATA, 0);

            Iterator it = tagValues.iterator();
            while (it.hasNext()) {
                // Blocks are written in the collection's iteration order, and each element must be
                // a ParseNode.
                processTagValueNode((ParseNode) it.next());
            }

            _sfOut.writeHdr(UimaSFHeader.END_UIMA_DATA, 0);
        } finally {
            _sfOut.close();
            _sfOut = null;
        }
    }

    private void processTagValueNode(ParseNode tvNode)
    throws IOException
    {
        int tag = tvNode.getValue();

        // The declared length 4 matches the single int written next.
        _sfOut.writeHdr(UimaSFHeader.BEGIN_TAGVALUE, 4);
        _sfOut.writeInt(tag);

        processTagExt(tvNode.getLeftHandNode());

        _sfOut.writeHdr(UimaSFHeader.END_TAGVALUE, 0);
    }

    private void processTagExt(ParseNode tagExtNode)
    throws IOException
    {
        // A node with no left-hand child still gets a tag value block, holding only its ID.
        if (tagExtNode == null) {
            return;
        }

        byte[] bytes = tagExtNode.getText().getBytes("utf-8");

        // The header length counts UTF-8 bytes, not characters; for example, "é" gives a length of
        // 2.
        _sfOut.writeHdr(UimaSFHeader.TAGVALUE_TYPENAME, bytes.length);
        _sfOut.writeData(bytes);

        processTagExtFeature(tagExtNode.getLeftHandNode());
    }


    private void processTagExtFeature(ParseNode featureNode)
    throws IOException
    {
        if (featureNode == null) {
            return;
        }

        // Each feature node is expected to carry its value as its right-hand node.
        ParseNode valueNode = featureNode.getRightHandNode();

        byte[] bytes = featureNode.getText().getBytes("utf-8");

        _sfOut.writeHdr(UimaSFHeader.BEGIN_FEATURE, bytes.length);
        _sfOut.writeData(bytes);

        bytes = valueNode.getText().getBytes("utf-8");

        _sfOut.writeHdr(UimaSFHeader.FEATURE_VALUE, bytes.length);
        _sfOut.writeData(bytes);

        _sfOut.writeHdr(UimaSFHeader.END_FEATURE, 0);

        // Recursion follows the left-hand links, so features are written in chain order and the
        // stack depth grows with the chain length.
        processTagExtFeature(featureNode.getLeftHandNode());
    }
}
