/*
 * Maps feature strings to resource implementations. createStock builds node stocks and createView
 * builds lexicon, semantic and id views, each constructed with the caller's id. toString(Resource)
 * does the reverse and returns the feature string for a given instance, falling back to a generic
 * family name when the concrete class is not one of those listed. Any new implementation therefore
 * needs matching branches in both directions.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.IDView;
import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.NodeStock;
import com.ibm.dltj.ls.resource.NodeView;
import com.ibm.dltj.ls.resource.Resource;
import com.ibm.dltj.ls.resource.ResourceFactory;
import com.ibm.dltj.ls.resource.SemanticView;

/**
 * This factory will provide implementations of
 * NodeStock, LexiconView, IDView and SemanticView.
 */
public class DLTResourceFactory<T> implements ResourceFactory<T> {
    public static String getCopyright(){
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    }
    /**
     * Hidden so that callers obtain instances through newInstance.
     */
    protected DLTResourceFactory(){}
    
    public static <T> ResourceFactory<T> newInstance(){
        return new DLTResourceFactory<T>();
    }

    /**
     * Only "stock.bag" and "stock.set" are accepted; any other string, including null, throws
     * UnsupportedOperationException with a localized message.
     */
    public NodeStock<T> createStock(String id, String feature){
        if("stock.bag".equals(feature)){
            return new NodeBagImpl<T>(id);
        }else if("stock.set".equals(feature)){
            return new NodeSetImpl<T>(id);
        }else{
            throw new UnsupportedOperationException( Messages.getString("error.unknown.feature",feature) );
        }
    }
    
    /**
     * Matching is by exact string, so "semantic.digraph.reverse" and "semantic.digraph" are
     * separate features, and an unknown feature throws UnsupportedOperationException.
     */
    public NodeView<T> createView(String id, String feature){
        if("lexicon.hash".equals(feature)){
            return new LexiconHashViewImpl<T>(id);
        }else if("lexicon.trie".equals(feature)){
            return new LexiconCharTrieViewImpl<T>(id);
        }else if("semantic.digraph.reverse".equals(feature)){
            return new SemanticDigraphReverseViewImpl<T>(id);
        }else if("semantic.digraph".equals(feature)){
            return new SemanticDigraphViewImpl<T>(id);
        }else if("semantic.graph".equals(feature)){
            return new SemanticGraphViewImpl<T>(id);
        }else if("semantic.tree".equals(feature)){
            return new SemanticTreeViewImpl<T>(id);
        }else if("semantic.set".equals(feature)){
            return new SemanticDigraphViewSetImpl<T>(id);
        }else if("id.string".equals(feature)){
            return new IDStringViewImpl<T>(id);
        }else if("id.string.bidi".equals(feature)){
            return new IDStringBidiViewImpl<T>(id);
        }else{
            throw new UnsupportedOperationException( Messages.getString("error.unknown.feature",feature) );
        }
    }
    
    /**
     * Tests the family interfaces first and then the concrete classes, returning the same string
     * createStock or createView accepts. For example, a LexiconHashViewImpl gives "lexicon.hash",
     * while another LexiconView gives "lexicon".
     */
    public String toString(Resource resource){
        if(resource instanceof NodeStock<?>){
            if(resource instanceof NodeBagImpl<?>){
                return "stock.bag";
            }else if(resource instanceof NodeSetImpl<?>){
                return "stock.set";
            }else{
                return "stock";
            }
        }else if(resource instanceof LexiconView<?>){
            if(resource instanceof LexiconHashViewImpl<?>){
                return "lexicon.hash";
            }else if(resource instanceof LexiconCharTrieViewImpl<?>){
                return "lexicon.trie";
            }else{
                return "lexicon";
            }
        }else if(resource instanceof IDView<?>){
            // The bidi class is tested before IDStringViewImpl, so a bidi view is still named
            // "id.string.bidi" even if it is also an IDStringViewImpl.
            if(resource instanceof IDStringBidiViewImpl<?>){
                return "id.string.bidi";
            }else if(resource instanceof IDStringViewImpl<?>){
                return "id.string";
            }else{
                return "id";
            }
        }else if(resource instanceof SemanticView<?>){
            // The reverse digraph class is tested before the plain digraph class for the same
            // reason, and "semantic.set" is the name paired with SemanticDigraphViewSetImpl.
            if(resource instanceof SemanticDigraphReverseViewImpl<?>){
                return "semantic.digraph.reverse";
            }else if(resource instanceof SemanticDigraphViewImpl<?>){
                return "semantic.digraph";
            }else if(resource instanceof SemanticGraphViewImpl<?>){
                return "semantic.graph";
            }else if(resource instanceof SemanticTreeViewImpl<?>){
                return "semantic.tree";
            }else if(resource instanceof SemanticDigraphViewSetImpl<?>){
                return "semantic.set";
            }else{
                return "semantic";
            }
        }else{
            return "resource";
        }
    }
}
