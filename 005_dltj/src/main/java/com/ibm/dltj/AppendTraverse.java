/*
 * Adds words to a target Dictionary during a traversal. For each visited node, the string
 * collected along the path so far is added once per gloss on that node, and each gloss is first
 * passed through the GlossProcessor.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.Node;
import com.ibm.dltj.util.Traverse;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

class AppendTraverse extends Traverse {
    private final Dictionary _dict;
    private final GlossProcessor _proc;

    public static String getCopyright() {
        return "\n\n(C) Copyright Example Software Inc. 2003, 2012.\n\n";
    }

    AppendTraverse(Dictionary dict, GlossProcessor proc) {
        super();
        _dict = dict;
        _proc = proc;
    }

    @Override
    public void process(Node node) throws DLTException {
        String so_far = so_far_str.toString();
        int len = so_far.length();
        CharacterIterator ci = new StringCharacterIterator(so_far);
        for (Gloss r : node.getGloss()) {
            // Rewinding for every gloss makes each addWord call read the word from its first
            // character.
            ci.setIndex(0);
            _dict.addWord(ci, len, (Gloss) _proc.process(r));
        }
    }
}
