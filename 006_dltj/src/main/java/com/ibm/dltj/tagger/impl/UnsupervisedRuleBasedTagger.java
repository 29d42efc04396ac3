package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.IOException;
import java.net.URL;

/**
 * Tags with the rules an {@link UnsupervisedRuleBasedTrainer} learned: after the preprocessing,
 * rules on the previous token are applied left to right, then rules on the next token right to
 * left. Tags no rule resolves stay ambiguous.
 */
class UnsupervisedRuleBasedTagger<G, T> extends UnsupervisedRuleBasedAbstractTagger<G, T> {

    UnsupervisedRuleBasedTagger() {
    }

    @Override
    protected void open(URL url, int capacity) throws IOException {
        super.open(url, capacity);
        dictionary.open();

        book = (UnsupervisedRuleBook<T>) dictionary.getResource(UnsupervisedRuleBook.ID);
        if (book == null) {
            throw new IOException(Messages.format("error.io.resource.missing", UnsupervisedRuleBook.ID, this.url));
        }
        pretag = (PretagBook<T>) dictionary.getResource(PretagBook.ID);
        if (pretag == null) {
            pretag = new PretagBook<T>(PretagBook.ID);
        }
        mapping = (MappingBook<T, T>) dictionary.getResource(MappingBook.ID);
        if (mapping == null) {
            mapping = new MappingBook<T, T>(MappingBook.ID);
        }
        stopword = (StopWordBook) dictionary.getResource(StopWordBook.ID);
        if (stopword == null) {
            stopword = new StopWordBook(StopWordBook.ID);
        }
        // the handler is a feature too: callers read it by name after open
        setFeature("com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler", book.getHandler());
    }

    @Override
    public void process() throws DLTException {
        System.arraycopy((Object[]) gloss, 0, (Object[]) tag, 0, size);
        preprocess();

        for (int index = 0; index < size - 1; index++) {
            int next = nextIndex(index);
            if (skip.get(index) || next >= size || !handler.isAmbiguous(tag[next])) {
                continue;
            }
            UnsupervisedRule<T> rule = rule(tag[next], tag[index], text(index), -1);
            if (rule != null) {
                tag[next] = rule.predicate();
            }
        }
        for (int index = size - 1; index >= 1; index--) {
            int prev = prevIndex(index);
            if (skip.get(index) || prev < 0 || !handler.isAmbiguous(tag[prev])) {
                continue;
            }
            UnsupervisedRule<T> rule = rule(tag[prev], tag[index], text(index), 1);
            if (rule != null) {
                tag[prev] = rule.predicate();
            }
        }
    }
}
