package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.TagHandler;

/**
 * Common part of the unsupervised rule-based tagger and its trainer: the resources of the tagger
 * dictionary (pretag words, tag mapping, stop words, rule book), the preprocessing they drive and
 * the rule lookup in a token's context.
 */
abstract class UnsupervisedRuleBasedAbstractTagger<G, T> extends AbstractTagger<G, T> {

    protected PretagBook<T> pretag;
    protected MappingBook<T, T> mapping;
    protected StopWordBook stopword;
    protected UnsupervisedRuleBook<T> book;
    protected TagHandler<T> handler;

    protected UnsupervisedRuleBasedAbstractTagger() {
    }

    @Override
    public void close() throws java.io.IOException {
        super.close();
        pretag = null;
        mapping = null;
        stopword = null;
        book = null;
    }

    @Override
    public <V> void setFeature(String name, V value) {
        super.setFeature(name, value);
        if (name.equals("com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler")) {
            setHandler((TagHandler<T>) value);
        }
    }

    protected void setHandler(TagHandler<T> handler) {
        this.handler = handler;
        pretag.setHandler(handler);
        mapping.setInputHandler(handler);
        mapping.setOutputHandler(handler);
        book.setHandler(handler);
    }

    /**
     * Stop words are skipped; a pretag word gets its tag; any other tag goes through the tag
     * mapping; a token without a tag gets the unknown tag.
     */
    protected void preprocess() {
        for (int index = 0; index < size; index++) {
            String text = text(index);
            if (stopword.contains(text)) {
                skip.set(index);
                continue;
            }
            T pretagged = pretag.get(text);
            if (pretagged != null) {
                tag[index] = pretagged;
                continue;
            }
            if (tag[index] == null) {
                tag[index] = handler.getUnknownTag();
                continue;
            }
            T mapped = mapping.get(tag[index]);
            if (mapped != null) {
                tag[index] = mapped;
            }
        }
    }

    /** The previous token that is not skipped, or -1. */
    protected int prevIndex(int index) {
        int i = index - 1;
        while (i >= 0 && skip.get(i)) {
            i--;
        }
        return i;
    }

    /** The next token that is not skipped, or size. */
    protected int nextIndex(int index) {
        int i = index + 1;
        while (i < size && skip.get(i)) {
            i++;
        }
        return i;
    }

    /**
     * The rule for the ambiguous tag {@code chi} whose neighbour at {@code location} has the tag
     * or the word given; of a tag rule and a word rule, the one learned first. Null if none.
     */
    protected UnsupervisedRule<T> rule(T chi, T neighbourTag, String neighbourText, int location) {
        UnsupervisedRule<T> byTag = book.get(new UnsupervisedRule.Condition<T, T>(neighbourTag, location, chi));
        UnsupervisedRule<T> byWord = book.get(new UnsupervisedRule.Condition<String, T>(neighbourText, location, chi));
        if (byTag == null) {
            return byWord;
        }
        if (byWord == null || byTag.priority() <= byWord.priority()) {
            return byTag;
        }
        return byWord;
    }
}
