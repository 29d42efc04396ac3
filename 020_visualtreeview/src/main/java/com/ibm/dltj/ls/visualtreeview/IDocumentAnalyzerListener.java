package com.ibm.dltj.ls.visualtreeview;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;

/**
 * Protocol for document analysis events
 */
interface IDocumentAnalyzerListener
{
    /**
     * Callbacks from DocumentAnalyzer; dictionaryOpened always arrives on the UI thread through
     * Display.asyncExec.
     */
    String COPYRIGHT = "\n\n(C) Copyright Example Works 2003, 2008.\n\n";

    /**
     * Notifies listener that the dictionary is loaded
     */
    void dictionaryOpened();

    /**
     * Notifies the listener that the given node is selected
     * 
     * @param ptr
     *            the selected node
     */
    void selectNode(NodeReference<GraphNode> ptr);
}
