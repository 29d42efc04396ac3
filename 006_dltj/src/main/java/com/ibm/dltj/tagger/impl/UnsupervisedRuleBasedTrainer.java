/*
 * Learns rules that resolve ambiguous tags from untagged text. open loads the dictionary if its
 * file exists, reuses or registers the pretag, mapping, stop-word and rule-book resources, and
 * empties the rule book. process copies gloss into tag and then repeats rounds. Each round counts
 * every unambiguous tag and every (context, tag) pair, scores each candidate of each ambiguous
 * token against those counts, and turns the best one into a rule with the next priority. That
 * rule's direction picks a forward or backward pass that rewrites tags in place. Rounds stop when
 * no score is positive or the iteration limit is reached; freq and incontext are rebuilt every
 * round.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/** Implements transformation-based error-driven unsupervised learning algorithm.
 */
class UnsupervisedRuleBasedTrainer<G, T> extends UnsupervisedRuleBasedAbstractTagger<G, T> {

    /**
     * Count of each context paired with the tag of an unambiguous token, keyed by
     * Condition.fromContext(context, tag).
     */
    private Map<UnsupervisedRule.Condition<?, T>, Integer> incontext;
    /**
     * Count of each unambiguous tag over non-skipped tokens in the current round.
     */
    private Map<T, Integer> freq;

    /**
     * Upper bound on learning rounds; each round adds at most one rule. It can be changed through
     * setFeature.
     */
    private int MAX_NUMBER_OF_ITERATION = 1000;

    public UnsupervisedRuleBasedTrainer() {
    }

    @Override
    protected void open(URL _url, int capacity) throws IOException {
        super.open(_url, capacity);

        // The URL must convert to a file path; when no file exists yet, the dictionary starts
        // empty instead of being opened.
        File file = new File(URI.create(url.toString()));
        if (file.exists()) {
            dictionary.open();
        }

        // Each resource is reused if the dictionary already holds it; otherwise a new one is
        // created and registered with the dictionary.
        pretag = (PretagBook<T>) dictionary.getResource(PretagBook.ID);
        if (pretag == null) {
            pretag = new PretagBook<T>(PretagBook.ID);
            dictionary.addResource(pretag.getId(), pretag);
        }
        mapping = (MappingBook<T, T>) dictionary.getResource("mapping.lst");
        if (mapping == null) {
            mapping = new MappingBook<T, T>("mapping.lst");
            dictionary.addResource(mapping.getId(), mapping);
        }
        stopword =
            (StopWordBook) dictionary.getResource(StopWordBook.ID);
        if (stopword == null) {
            stopword = new StopWordBook(StopWordBook.ID);
            dictionary.addResource(stopword.getId(), stopword);
        }
        book =
            (UnsupervisedRuleBook<T>) dictionary.getResource(UnsupervisedRuleBook.ID);
        if (book == null) {
            book = new UnsupervisedRuleBook<T>(UnsupervisedRuleBook.ID);
            dictionary.addResource(book.getId(), book);
        } else {
            // Earlier rules are discarded, so learning starts from an empty book and the first new
            // rule gets priority 1.
            book.clear();
        }

        incontext = new HashMap<UnsupervisedRule.Condition<?, T>, Integer>();
        freq = new HashMap<T, Integer>();
    }

    @Override
    public void close() throws IOException {
        super.close();
        // The count maps are gone after close, so process needs another open first.
        incontext = null;
        freq = null;
    }

    @Override
    public void clear() {
        super.clear();
        if (book != null) {
            book.clear();
        }
        if (incontext != null) {
            incontext.clear();
        }
        if (freq != null) {
            freq.clear();
        }
    }

    @Override
    public void save() throws IOException {
        dictionary.getDescription().setAlgorithm("UNSUPERVISED_RULE_BASED");

        super.save();
    }

    @Override
    public <V> void setFeature(String name, V value) {
        super.setFeature(name, value);

        if (name.equals("com.ibm.dltj.tagger.properites.unsupervised-rule-based.max-number-of-iteration")) {
            // The value must be an Integer, or the cast throws ClassCastException.
            MAX_NUMBER_OF_ITERATION = (Integer) value;
        } else
            if (name.equals("com.ibm.dltj.tagger.dictionary.name")) {
                dictionary.getDescription().setName((String) value);
            } else
                if (name.equals("com.ibm.dltj.tagger.dictionary.provider")) {
                    dictionary.getDescription().setProvider((String) value);
                } else
                    if (name.equals("com.ibm.dltj.tagger.dictionary.copyright")) {
                        dictionary.getDescription().setCopyrightStatement((String) value);
                    } else
                        if (name.equals("com.ibm.dltj.tagger.dictionary.build-number")) {
                            dictionary.getDescription().setBuildNumber((String) value);
                        }
    }

    @Override
    public void process() throws DLTException {
        assert (handler != null);
        assert (book != null);

        // Every run starts each token's tag from its gloss; the Object[] casts let arraycopy work
        // on the generic arrays.
        System.arraycopy((Object []) gloss, 0, (Object []) tag, 0, size);
        preprocess();

        // New rules take priorities after those already in the book, so rules learned earlier have
        // smaller numbers.
        int priority = book.size() + 1;

        long total = 0L;

        // Reused buffer for up to four contexts of one token: previous tag, previous word, next
        // tag and next word, packed at the front and null-terminated.
        @SuppressWarnings({ "unchecked", "rawtypes" })
        UnsupervisedRule.Condition<?, T>[] _C =
            (UnsupervisedRule.Condition<?, T>[]) new UnsupervisedRule.Condition[4];

        for (int itr = 0; itr < MAX_NUMBER_OF_ITERATION; itr++) {
            long start = System.currentTimeMillis();

            // Counts are rebuilt each round because the previous round's rule rewrote tags.
            freq.clear();
            incontext.clear();

            for (int index = 0; index < size; index++) {
                if (skip.get(index)) {
                    continue;
                }

                T Z = tag[index];
                // Ambiguous tokens add no counts; they are the ones to be resolved.
                if (handler.isAmbiguous(Z)) {
                    continue;
                }

                increment(freq, Z);
                context(index, _C);

                for (int c = 0; c < _C.length && _C[c] != null; c++) {
                    increment(incontext, UnsupervisedRule.Condition.fromContext(_C[c], Z));
                }
            }

            UnsupervisedRule.Condition<?, T> bestC = null;
            T bestY = null;
            T chi = null;
            float bestScore = 0;

            // Scores every candidate of every ambiguous token against this round's counts.
            for (int index = 0; index < size; index++) {
                if (skip.get(index)) {
                    continue;
                }

                T _chi = tag[index];
                if (!handler.isAmbiguous(_chi)) {
                    continue;
                }

                context(index, _C);

                T[] candidates = handler.split(_chi);

                // For candidate Y, over every other candidate R and every context C, the code
                // keeps the C with the largest scaled count incontext(R,C)*freq(Y)/freq(R),
                // breaking ties by the larger incontext(Y,C). The score is incontext(Y,C) minus
                // that value. Example: freq(Y)=10, freq(R)=5, incontext(R,C)=2 gives 4; with
                // incontext(Y,C)=6 the score is 2.
                for (int y = 0; y < candidates.length; y++) {
                    T _Y = candidates[y];

                    UnsupervisedRule.Condition<?, T> C = null;
                    T Y = null;
                    float incontext_R_C = 0;
                    float incontext_Y_C = 0;

                    for (int r = 0; r < candidates.length; r++) {
                        if (r == y) {
                            continue;
                        }

                        T _R = candidates[r];

                        for (int c = 0; c < _C.length && _C[c] != null; c++) {
                            float _incontext_R_C;
                            // Every incontext increment comes with a freq increment for the same
                            // tag, so a nonzero incontext(R,C) ensures freq(R) is at least 1
                            // before dividing.
                            if (incontext(_R, _C[c]) == 0) {
                                _incontext_R_C = 0;
                            } else {
                                _incontext_R_C =
                                    (freq(_Y) / ((float) freq(_R))) *
                                        ((float) incontext(_R, _C[c]));
                            }

                            float _incontext_Y_C = incontext(_Y, _C[c]);

                            if ((incontext_R_C < _incontext_R_C) ||
                                    ((incontext_R_C == _incontext_R_C) &&
                                     (incontext_Y_C < _incontext_Y_C))
                               ) {
                                C = _C[c];
                                Y = _Y;
                                incontext_R_C = _incontext_R_C;
                                incontext_Y_C = _incontext_Y_C;
                            }
                        }
                    }

                    // If no comparison ever succeeded, C stays null and the score is 0, which is
                    // never chosen; bestC is therefore non-null whenever bestScore is positive.
                    float _bestScore = (incontext_Y_C - incontext_R_C);
                    // The strict comparison keeps the earliest token and candidate on ties.
                    if (bestScore < _bestScore) {
                        bestC = C;
                        bestY = Y;
                        bestScore = _bestScore;
                        chi = _chi;
                    }
                }
            }

            // No positive score means no candidate rule helps, so learning stops early.
            if (bestScore <= 0) {
                long elapsed = (System.currentTimeMillis() - start);

                total += elapsed;

                logger.log(Level.FINE,
                           Messages.format("info.elapsed.time.itr",
                                           itr, elapsed));
                break;
            }

            // The rule fires when the chosen context sits next to a token whose ambiguous tag is
            // chi, and it rewrites that tag to bestY.
            UnsupervisedRule.Condition<?, T> condition = UnsupervisedRule.Condition.fromContext(bestC, chi);
            UnsupervisedRule<T> rule =
                new UnsupervisedRule<T>(condition, bestY, priority++);

            book.add(rule);

            // Location -1 is a previous-token context, applied by a forward pass that rewrites
            // each following token. Other locations use a backward pass from the end that rewrites
            // each preceding token. Tags change in place during the pass.
            if (bestC.location() < 0) {
                for (int index = 0; index < size - 1; index++) {
                    forward(index);
                }
            } else {
                for (int index = size - 1; index >= 1; index--) {
                    backward(index);
                }
            }

            long elapsed = (System.currentTimeMillis() - start);

            total += elapsed;

            logger.log(Level.FINE,
                       Messages.format("info.elapsed.time.itr",
                                       itr, elapsed));
        }

        logger.log(Level.FINE, Messages.format("info.elapsed.time", total));
    }

    /**
     * Fills _C with the previous neighbour's tag (only if unambiguous) and word at location -1,
     * then the next neighbour's at location 1. A neighbour index outside 0..size-1 adds nothing.
     */
    private void context(int index,
                         UnsupervisedRule.Condition<?, T>[] _C) {
        int c = 0;

        int prevIndex = prevIndex(index);
        if (prevIndex >= 0) {
            if (!handler.isAmbiguous(tag[prevIndex])) {
                _C[c++] =
                    new UnsupervisedRule.Condition<>(tag[prevIndex], -1, null);
            }
            _C[c++] =
                new UnsupervisedRule.Condition<>(text(prevIndex), -1, null);
        }

        int nextIndex = nextIndex(index);
        if (nextIndex < size) {
            if (!handler.isAmbiguous(tag[nextIndex])) {
                _C[c++] =
                    new UnsupervisedRule.Condition<>(tag[nextIndex], 1, null);
            }
            _C[c++] =
                new UnsupervisedRule.Condition<>(text(nextIndex), 1, null);
        }

        // Clears slots left over from the previous call so the null-terminated loops stop at this
        // token's last context.
        Arrays.fill((Object []) _C, c, _C.length, null);
    }

    /**
     * Count of tag Z seen with context C, or 0 if the pair never occurred.
     */
    private int incontext(T Z, UnsupervisedRule.Condition<?, T> C) {
        Integer count = incontext.get(UnsupervisedRule.Condition.fromContext(C, Z));

        return count == null ? 0 : count.intValue();
    }

    private int freq(T Z) {
        Integer count = freq.get(Z);

        return count == null ? 0 : count.intValue();
    }

    /**
     * Adds one to key's count, starting at 1 for an absent key.
     */
    private static <T> void increment(Map<T, Integer> map, T key) {
        Integer count = map.get(key);
        if (count == null) {
            map.put(key, 1);
        } else {
            map.put(key, count.intValue() + 1);
        }
    }

    /**
     * If the token after index is ambiguous, looks up a rule for its tag given this token's tag
     * and word as previous context (-1), and replaces it with the rule's predicate.
     */
    private void forward(int index) {
        int nextIndex = nextIndex(index);
        if (nextIndex >= size) {
            return;
        }

        T chi = tag[nextIndex];
        if (!handler.isAmbiguous(chi)) {
            return;
        }

        UnsupervisedRule<T> rule =
            rule(chi, tag[index], text(index), -1);
        if (rule == null) {
            return;
        }

        tag[nextIndex] = rule.predicate();
    }

    /**
     * Mirror of forward: uses this token as next context (1) to rewrite an ambiguous preceding
     * token.
     */
    private void backward(int index) {
        int prevIndex = prevIndex(index);
        if (prevIndex < 0) {
            return;
        }

        T chi = tag[prevIndex];
        if (!handler.isAmbiguous(chi)) {
            return;
        }

        UnsupervisedRule<T> rule =
            rule(chi, tag[index], text(index), 1);
        if (rule == null) {
            return;
        }

        tag[prevIndex] = rule.predicate();
    }
}
