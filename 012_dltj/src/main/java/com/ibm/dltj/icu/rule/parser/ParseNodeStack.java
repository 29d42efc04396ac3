/*
 * Holds parse nodes in a list whose last element is the top. The scanner pushes operand and
 * operator nodes here, then calls fixOpStack to fold operators into trees by precedence.
 */
package com.ibm.dltj.icu.rule.parser;

import com.ibm.dltj.icu.rule.parser.nodes.ParseNode;
import com.ibm.dltj.icu.rule.parser.nodes.ParseNodeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsing node stack.
 */
class ParseNodeStack {
    
    private final List _nodeStack;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n";
    }

    ParseNodeStack() {
        _nodeStack = new ArrayList();
    }

    /**
     * Returns the pushed node so the caller can set its positions or children while it is on the
     * stack.
     */
    ParseNode pushNewNode(int nodeType) {
        ParseNode newNode = ParseNodeFactory.newNode(nodeType);
        push(newNode);
        return newNode;
    }

    void clear() {
        _nodeStack.clear();
    }
    
    int size() {
        return _nodeStack.size();
    }
    /**
     * Depending on the precedence of "op", move nodes from the
     * node stack to the op stack.
     */
    void fixOpStack(int p, IErrorReporter errorReporter) {
        ParseNode n;
        // Each pass makes the node under the top take the popped top as its right-hand child. It
        // stops at a node whose precedence is below p or at most precLParen.
        for (;;) {
            n = getNextToTop();
            if (n.getPrecedence() == ParseNode.PREC_NONE) {
                errorReporter.error("U_BRK_INTERNAL_ERROR");
                return;
            }
            if (n.getPrecedence() < p || n.getPrecedence() <= ParseNode.precLParen) {
                break;
            }
            n.setRightHandNode(pop());
        }
        // Paren and start levels must meet a node of exactly that precedence. That node is then
        // removed, leaving the folded expression on top.
        if (p <= ParseNode.precLParen) {
            if (n.getPrecedence() != p) {
                errorReporter.error("U_BRK_MISMATCHED_PAREN");
            }
            removeNextToTop();
        }
    }

    void push(ParseNode node) {
        _nodeStack.add(node);
    }

    /**
     * Throws when fewer than two nodes are present, so fixOpStack needs an operand above an
     * operator.
     */
    ParseNode getNextToTop() {
        if (_nodeStack.size() < 2) {
            throw new IllegalStateException();
        }
        return (ParseNode)_nodeStack.get(_nodeStack.size() - 2);
    }

    private void removeNextToTop() {
        if (_nodeStack.size() < 2) {
            throw new IllegalStateException();
        }
        _nodeStack.remove(_nodeStack.size() - 2);
    }

    ParseNode pop() {
        if (_nodeStack.isEmpty()) {
            throw new IllegalStateException();
        }
        return (ParseNode)_nodeStack.remove(_nodeStack.size() - 1);
    }
    
    ParseNode top() {
        if (_nodeStack.isEmpty()) {
            throw new IllegalStateException();
        }
        return (ParseNode)_nodeStack.get(_nodeStack.size() - 1);
    }
}
