/*
 * Holds the semantic dictionary, its ID view, the UIMA semantic analyzer and the related-node
 * finder built from a tagger configuration, runs analysis on editor text and relays events to
 * registered listeners. load must succeed before analyzeDocument or selectNode(String) can do
 * useful work: until then analyzer and idView are null, and those methods return an empty map or
 * do nothing. load replaces these fields from the config file and then queues a dictionaryOpened
 * notification on the UI thread. analyzeDocument returns annotation positions to its caller and
 * hands focus keywords to the editor, also through the UI thread.
 */
package com.ibm.dltj.ls.visualtreeview;

import com.ibm.dltj.ls.activation.scenarios.RelatedNodeFinder;
import com.ibm.dltj.ls.annotator.SemanticAnalyzerUima;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeView;
import com.ibm.dltj.ls.resource.Resource;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionaryProvider;
import com.ibm.dltj.ls.typesystem.semantic.Disambiguation;
import com.ibm.dltj.ls.typesystem.semantic.Focus;
import com.ibm.dltj.ls.util.SemanticTaggerConfig;
import com.ibm.dltj.ls.visualtreeview.util.ErrorUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JFSIndexRepository;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.widgets.Display;

/**
 * This class manages analysis of the edited document.
 */
public class DocumentAnalyzer 
{
    private static final Logger logger = Logger.getLogger(DocumentAnalyzer.class.getName());

    static String getCopyright(){return "\n\n(C) Copyright Example Works 2003, 2008.\n\n";}
    
    private SemanticAnalyzerUima analyzer;

    private SemanticDictionary<GraphNode> dict;

    private IDStringView<GraphNode> idView;

    private RelatedNodeFinder relatedNodeFinder;
    
    /**
     * Set at the start of load, before parsing, so it names the last file asked for even when that
     * load then fails.
     */
    private URL currentConfig = null;

    /**
     * The list of registered document analyzer listeners.
     */
    private final ListenerList _listeners = new ListenerList();
    
    DocumentAnalyzer() 
    {
    }

    SemanticDictionary<GraphNode> getSemanticDictionary()
    {
        return dict;
    }

    RelatedNodeFinder getRelatedNodeFinder()
    {
        return relatedNodeFinder;
    }

    /**
     * Add the specified listener
     * 
     * @param listener
     *            the listener to be added
     */
    void addDocumentEventListener(IDocumentAnalyzerListener listener) 
    {
        _listeners.add(listener);
    }

    /**
     * Remove the specified listener
     * 
     * @param listener
     *            the listener to be removed
     */
    void removeDocumentEventListener(IDocumentAnalyzerListener listener) 
    {
        _listeners.remove(listener);
    }

    /**
     * Select the node with the specified id in the view. Sends notifications to all listeners.
     * 
     * @param id
     *            the id of the node to be selected
     */
    void selectNode(String id) 
    {
        // Before any load has found an ID view there is nothing to look ids up in, so the call is
        // a no-op.
        if (idView == null) return;
        try 
        {
            NodeReference<GraphNode> ptr = idView.get(id);
            selectNode(ptr);
        } 
        catch (NoSuchElementException e) 
        {
            // An id missing from the view is logged and no listener is notified.
            Activator.log(e);
        }
    }

    /**
     * Select the specified node in the view. Sends notifications to all listeners.
     * 
     * @param ptr
     *            the node to be selected
     */
    void selectNode(NodeReference<GraphNode> ptr) 
    {
        // getListeners returns an array copy, so a listener may add or remove listeners during
        // notification without disturbing this loop.
        Object[] listeners = _listeners.getListeners();
        for (int i = 0; i < listeners.length; i++) 
        {
            final IDocumentAnalyzerListener listener = (IDocumentAnalyzerListener) listeners[i];
            listener.selectNode(ptr);
        }
    }

    /**
     * Notifies all listeners that the dictionary is opened.
     */
    void fireDictionaryOpenedEvent() 
    {
        Object[] listeners = _listeners.getListeners();
        for (int i = 0; i < listeners.length; i++) 
        {
            final IDocumentAnalyzerListener listener = (IDocumentAnalyzerListener) listeners[i];
            listener.dictionaryOpened();
        }
    }

    /**
     * Wraps fireDictionaryOpenedEvent as a Runnable so load can queue it on the display thread
     * with asyncExec.
     */
    private class FireDictionaryOpenedEvent implements Runnable 
    {
        /**
         * Send notification to all listeners that the dictionary view is loaded.
         */
        public void run() 
        {
            fireDictionaryOpenedEvent();
        }
    }

    /**
     * Load the specified configuration file.
     * 
     * @param configFile
     *            the config file to be loaded. Associated dictionary views will also be loaded.
     */
    public void load(URL configFile) 
    {
        try 
        {
            currentConfig = configFile;
            SemanticTaggerConfig properties = new SemanticTaggerConfig();
            properties.parse(configFile);
            URL dictURL = properties.getSemanticDictionary();
            // Without a semantic dictionary entry the load stops here, leaving dict, idView,
            // analyzer and relatedNodeFinder as an earlier load left them.
            if (dictURL == null) 
            {
                ErrorUtil.displayAsyncError(Messages.title_opendict, Messages.error_nosemdict);
                return;
            }
            dict = DLTSemanticDictionaryProvider.getInstance().open(dictURL);
                
            Map<String, Resource> views = dict.getViewMap();
            // If several views are IDStringView instances, the last one the key iteration visits
            // wins; if none is, idView keeps its earlier value.
            for (Iterator<String> iter = views.keySet().iterator(); iter.hasNext();) 
            {
                String id = iter.next();
                NodeView<GraphNode> view = dict.getView(id);
                if (view instanceof IDStringView<?>) 
                    this.idView = (IDStringView<GraphNode>) view;
            }

            analyzer = new SemanticAnalyzerUima(properties);

            relatedNodeFinder = new RelatedNodeFinder();
            // A failure to configure the finder is not fatal: it is logged and relatedNodeFinder
            // becomes null, so callers of getRelatedNodeFinder must handle null.
            try
            {
                relatedNodeFinder.setConfig(configFile);
                relatedNodeFinder.setMaxNumber(20);
                relatedNodeFinder.setMaxMult(0.1);
                relatedNodeFinder.setMaxThreshold(0.1);
            }
            catch (IOException e)
            {
                logger.severe("Related node finder not initialized: " + e.getMessage());
                relatedNodeFinder = null;
            }
            
            // asyncExec queues the notification on the display thread and returns at once, so
            // listeners run there only after load has set every field above.
            Display.getDefault().asyncExec(new FireDictionaryOpenedEvent());
            
        } 
        catch (Exception e) 
        {
            Activator.log(e);
            ErrorUtil.displayAsyncError(e);
        }
    }

    /**
     * Perform semantic analysis on the given document.
     * 
     * @param doc
     *            The document to be semantically tagged.
     * @return the annotations produced by tagging
     */
    public Map<LSAnnotation, Position> analyzeDocument(IDocument doc, final LSDocumentEditor lsEditor) 
    {
        Map<LSAnnotation, Position> annotations = new HashMap<LSAnnotation, Position>();
        // Before a successful load the result is an empty map and no keyword update is queued.
        if (analyzer == null) 
        {
            logger.warning("Semantic analyzer is not yet initialized");
            return annotations;
        }
        JCas jcas = analyzer.process(doc.get());
        JFSIndexRepository indexRepository = jcas.getJFSIndexRepository();

        // Create annotations
        Iterator<Disambiguation> iter = (Iterator) indexRepository.getAnnotationIndex(Disambiguation.type).iterator();
        while (iter.hasNext()) 
        {
            Disambiguation annot = iter.next();
            // Each Disambiguation becomes one entry keyed by a new LSAnnotation, with a Position
            // of offset begin and length end minus begin; for example begin 10 and end 17 gives
            // Position(10, 7).
            annotations.put(new LSAnnotation(annot.getLabel(), annot.getId()), new Position(annot.getBegin(), annot.getEnd() - annot.getBegin()));
        }

        // Update focus keywords
        final List<NodeReference<GraphNode>> keywords = new ArrayList<NodeReference<GraphNode>>();
        final List<Double> scores = new ArrayList<Double>();
        
        // A focus whose id is not in the ID view is logged and skipped before its score is added,
        // so keywords and scores stay the same length and aligned by index.
        for (Iterator<Focus> i = (Iterator) indexRepository.getIndex("Foci", Focus.type).iterator(); i.hasNext();) 
        {
            Focus focus = i.next();
            // With no ID view the loop stops at the first focus, so empty lists are sent to the
            // editor.
            if (idView == null) break;
            try
            {
                keywords.add(idView.get(focus.getId()));
                scores.add(focus.getScore());
            }
            catch (NoSuchElementException e)
            {
                Activator.log(e);
            }
        }

        // The editor update is queued on the display thread; the lists are not changed again after
        // this point, so the runnable sees them complete.
        Display.getDefault().asyncExec(new Runnable() 
        {
            public void run() 
            {
                lsEditor.updateKeywords(keywords, scores);
            }
        });
        
        return annotations;
    }

    /**
     * @return the currentConfig
     */
    public URL getCurrentConfig()
    {
        return currentConfig;
    }
}
