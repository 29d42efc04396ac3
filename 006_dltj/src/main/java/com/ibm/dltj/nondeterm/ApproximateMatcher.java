/*
 * Searches a dictionary's finite-state network for words close to a target word and collects them
 * with weighted edit costs. The costs cover removal, substitution, transposition, insertion, rule
 * rewrites, inserted spaces and compound joins. gather builds a root AppmWalkerOptions for each
 * eligible master dictionary and starts enumWords at the network's first node. The overriding
 * handlers below each derive a child options record from the parent through one of the prep*
 * helpers and recurse, pruning by edit distance, length and the worst cost kept in sgSet. State
 * shared across the recursion (sgSet, iDict, rDict, actualTolerance, the increments, itr) lives on
 * the instance, so one gather must finish before another starts on the same object. retResult then
 * sorts, folds capitalisation duplicates and trims the list.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.ISuggestionValidator;
import com.ibm.dltj.SuggestionValidator;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TCRGloss;
import com.ibm.dltj.util.CharacterMapper;

import java.text.StringCharacterIterator;

/**
 * An abstract class for actual fuzzy matches.
 */

abstract class ApproximateMatcher extends NondeterministicWalker {

    /**
     * A MatchBuffer that remembers the slot id its pool assigns through reg4pool, so doRules can
     * return it with matchBufferPool.reclaim(buffer.id).
     */
    public static class PoolableMatchBuffer extends MatchBuffer implements Poolable {

        /**
         * Stays -1 until the pool registers the buffer.
         */
        public int id = -1;
        @Override
        public void reg4pool(int id, Pool pool) {
            this.id = id;
        }

    }

    // Increment costs!
    /** Cost increment for a one character removal. */
    public static final int DLTAID_REM_COSTINC = 40;
    /** Cost increment for a one character substitution. */
    public static final int DLTAID_SUB_COSTINC = 65;
    /** Cost increment for a one character transposition. */
    public static final int DLTAID_TRN_COSTINC = 35;
    /** Cost increment for a one character insertion. */
    public static final int DLTAID_INS_COSTINC = 35;
    /** Cost increment for an inserted white space. */
    public static final int DLTAID_WHT_COSTINC = 185;
    /** Default increment costs. */
    public static final int DLTAID_DEFAULT_COSTINC = 35;
    /** Default first extra cost. */
    public static final int DLTAID_DEFAULT_EXTRACOST_1 = 10;
    /** Default second extra cost. */
    public static final int DLTAID_DEFAULT_EXTRACOST_2 = 10;
    /** Default delta cost. */
    public static final int DLTAID_DEFAULT_DELTA = 45;
    /** Cost for a capitalization difference. */
    public static final int DLTAID_CASE_COSTINC = 10;

    /** Amount of accepted edit distance. */
    public static final int DICTAID_EDIT_LIMIT = 256;


    /**
     * Per-search increments filled by the subclass in assignIncrements; every cost computed below
     * is a sum of these plus the parent record's cost and extraCost.
     */
    int remInc, subInc, trnInc, insInc, whtInc;
    /**
     * When rulInc is zero, doRules prices each rule from its TCR gloss instead; bofaInc is charged
     * for compound joins on paths that already contain an edit, and setPosAnalyzer sets it to
     * whtInc for German and Dutch.
     */
    int ext1Inc, ext2Inc, rulInc = 0, bofaInc, caseInc;

    /** The amount of accepted fuzz. */
    int actualTolerance;


    /**
     * The master dictionary being walked; gather reassigns it for each entry of masters, and
     * finalise restarts word walks from its first node.
     */
    public Dictionary iDict;
    /**
     * Dictionary consulted for rewrite rules by doRules; null disables rule application for the
     * current walk.
     */
    Dictionary rDict = null;

    /**
     * When nonzero, retResult cuts the sorted list at the first gap between neighbouring costs
     * that is larger than this value.
     */
    protected int deltaCost = 0;

    /**
     * Reused by every doRules call; each call only reads it during rDict.traverse, before it
     * recurses, so a nested call resetting it does not disturb the outer one.
     */
    final StringCharacterIterator itr = new StringCharacterIterator("");

    /**
     * Holds the collected suggestions and their costs; gather replaces it on every call, and its
     * worst cost is the pruning bound in canContinue.
     */
    public SuggestionSet sgSet = null;

    /**
     * Lets finalise split the target into two words by inserting a space when a word ends early.
     */
    public boolean doWhiteSpaces = true;
    /**
     * Lets a word end before the target is used up by charging the unread tail as removals; it
     * also gates the removal done by ptrGlossNodeHandler.
     */
    public boolean doExtraSuffix = true;
    /**
     * Adds a second insertion route that only accepts the katakana middle dot transition.
     */
    public boolean doKatakanaMiddleDot = false;
    private static final char KATAKANA_MIDDLE_DOT = (char) 0x30fb;
    /**
     * An apostrophe transition may be inserted even when its case flag differs from the target
     * character's.
     */
    private static final char INSERTABLE_APOSTROPHE = (char) 0x0027;
    /**
     * On the whitespace-tokenisation path, a multi-word suggestion whose first word needed any
     * edit has its remaining tolerance used up.
     */
    public boolean strictMWU = false;
    public int skipFirstNPositions = 0;

    /**
     * Selects which of two fixed case-method values process passes to chooseCompatibleCase.
     */
    public boolean firstWordOfSentence = false;

    /**
     * Supplies PoolableMatchBuffer objects to doRules.
     */
    protected Pool matchBufferPool = null;
    /**
     * Shared, stateless-looking analyzers chosen per language by setPosAnalyzer; finalise asks the
     * chosen one whether a part of speech may follow the compound's earlier element.
     */
    protected static final PosAnalyzer
        DE_REFORMED_POS_ANALYZER = new DeReformedPosAnalyzer(),
        ES_POS_ANALYZER = new EsPosAnalyzer(),
        SIMPLE_POS_ANALYZER = new SimplePosAnalyser(),
        HYPHEN_APOSTROPHE_POS_ANALYZER = new HyphenApostrofePosAnalyzer(),
        POS_ANALYZER = new DefaultPosAnalyzer(),
        LOOSE_POS_ANALYZER = new BiCompoundAnalyzer();

    /**
    * A class to provide a full pre-check for words to be returned as
    * suggestion.
    */
    protected ISuggestionValidator spellerValidator = null;
    /**
     * Reset to a fixed default by setPosAnalyzer for each dictionary; process uses the validator's
     * method instead when a validator is present.
     */
    protected int caseHandlingMethod;



    // ==================================================================================================

    @Deprecated
    public ApproximateMatcher(CharacterBufferPool ip) {
        // This constructor builds private pools of 32 entries each for options records and match
        // buffers instead of sharing the caller's.
        super(ip);

        optionsPool = new Pool();
        optionsPool.init(AppmWalkerOptions.class, 32);

        matchBufferPool = new Pool();
        matchBufferPool.init(PoolableMatchBuffer.class, 32);
    }

    /**
     * Uses caller-owned pools, so several matchers can share options records and match buffers.
     */
    public ApproximateMatcher(
        CharacterBufferPool ip, Pool optPool, Pool matchBuffPool) {
        super(ip, optPool);
        matchBufferPool = matchBuffPool;
    }

    /**
     * gather calls these hooks for every master dictionary in a fixed order: assignIncrements,
     * then assignOperations on the root record, then getTolerance with the target length.
     */
    abstract public void assignIncrements();
    abstract public void assignOperations(AppmWalkerOptions options) throws DLTException;

    abstract public int getTolerance(int length);


    /**
    * A chance to modify options according to intermediate invocations.
    */
    @Override
    void preSwichHandler(WalkerOptions pt, WalkerOptions prvpt) {
        // Copies the word-end mask, compound position, compound part of speech, analyzer and case
        // data from the parent, since the edit prep helpers do not set them and the child must
        // keep them.
        AppmWalkerOptions options = (AppmWalkerOptions) pt;
        AppmWalkerOptions prevOpt = (AppmWalkerOptions) prvpt;

        options.end = prevOpt.end;
        options.bofaLevel = prevOpt.bofaLevel;
        options.bofaPos = prevOpt.bofaPos;
        options.posAnalyzer = prevOpt.posAnalyzer;

        options.originalCase = prevOpt.originalCase;
        options.bofaCase = prevOpt.bofaCase;
    }

    /**
     * Handle an eventual fork in the path.
     *
     * @param   pnode   The node we where at
     * @param   soFarStr    Character buffer indicating the actual path
     * @param   pt  Path's tracker
     * @param   prvpt   The previous points tracker
     */
    @Override
    void forkNodeHandler(Node pnode, CharacterBuffer soFarStr, WalkerOptions pt, WalkerOptions prvpt) throws DLTException {
        // Every outgoing transition is walked with the same child record, which prepLoop makes an
        // unchanged copy of the parent apart from end = 8, so a fork costs nothing and consumes no
        // target character.
        int     N = pnode.num_trans();
        prepLoop(
            (AppmWalkerOptions) pt,
            (AppmWalkerOptions) prvpt);

        // Transitions are visited from last to first, and each child node is disposed of once its
        // subtree has been walked.
        for (int i = N - 1; i >= 0; --i) {
            Node    nextNode = pnode.get_trans(i);

            if (nextNode != null) {
                enumWords(nextNode, soFarStr, pt);
                nextNode.dispose();
            }
        }
    }


    /**
     * Handle pointer glosses.
     *
     * @param   pnode   The node we where at
     * @param   soFarStr    Character buffer indicating the actual path
     * @param   pt  Path's tracker
     * @param   prvpt   The previous points tracker
     */
    @Override
    void ptrGlossNodeHandler(
        Node pnode,
        CharacterBuffer soFarStr,
        WalkerOptions pt,
        WalkerOptions prvpt)
    throws DLTException {
        // At a pointer gloss only a removal is tried, and only when extra suffixes are allowed.
        if (!doExtraSuffix)
            return;

        AppmWalkerOptions options = (AppmWalkerOptions) pt;
        AppmWalkerOptions prevOpt = (AppmWalkerOptions) prvpt;

        // A nonzero skip counter means a neighbouring step forbids this operation; see the prep
        // helpers.
        boolean doRemoval = prevOpt.skipRemoval == 0 ? true : false;

        if (doRemoval) {
            preSwichHandler(options, prevOpt);
            // Removal costs the parent cost plus remInc plus the parent's extraCost surcharge for
            // consecutive edits.
            options.cost = prevOpt.cost + remInc + prevOpt.extraCost;

            if (canContinue(prevOpt.editDistance + 1, soFarStr.length, options.cost)) {
                prepRemoval(options, prevOpt);

                // prepRemoval does not set target, so it is carried over here.
                options.target = prevOpt.target;

                // The walk stays on the same node and only the target level advances, which drops
                // one target character from the suggestion.
                enumWords(pnode, soFarStr, options);
            }
        }
    }


    /**
     * Handle default nodes.
     *
     * @param   pnode   The node we where at
     * @param   soFarStr    Character buffer indicating the actual path
     * @param   pt  Path's tracker
     * @param   prvpt   The previous points tracker
     */
    @Override
    void defaultNodeHandler(
        Node pnode,
        CharacterBuffer soFarStr,
        WalkerOptions pt,
        WalkerOptions prvpt)
    throws DLTException {
        // obtaining options
        AppmWalkerOptions options = (AppmWalkerOptions) pt;
        // Tries every edit at the current target character, which is prevOpt.level: a removal
        // stays on the node, then for each transition it tries an exact match, a transposition, a
        // substitution, an insertion or a middle-dot insertion. The one options record is
        // overwritten by each operation just before its own enumWords call.
        AppmWalkerOptions prevOpt = (AppmWalkerOptions) prvpt;

        CharacterBuffer soFarStrCopy;
        int N = pnode.num_trans();

        // A node without transitions ends this branch.
        if (N == 0)
            return;

        boolean doInsertion, doSubstitution, doTransposition, doRemoval;
        // Example: a removal raises skipInsertion from 0 to 1, so the next step cannot insert and
        // undo it as a disguised substitution; the next prep helper decrements it back to 0.
        doInsertion = prevOpt.skipInsertion == 0 ? true : false;
        doSubstitution = prevOpt.skipSubstitution == 0 ? true : false;
        doTransposition = prevOpt.skipTransposition == 0 ? true : false;
        doRemoval = prevOpt.skipRemoval == 0 ? true : false;

        // existence of rules
        if (canContinue(prevOpt.editDistance + 1, soFarStr.length)) {
            // Rules need another edit to fit within the tolerance and target text left to rewrite;
            // otherwise every operation that raises the edit distance is switched off, while
            // transposition stays because it keeps the distance.
            if (   prevOpt.skipRules == 0
                  && rDict != null
                  && prevOpt.level < prevOpt.target.length)
                doRules(pnode, soFarStr, options, prevOpt);
        } else {
            doInsertion = doSubstitution = doRemoval = false;
        }

        // Stays 0 when the target is used up, so no transition can count as an exact match there.
        char     targetChar = (char) 0;
        // true when the current target character is uppercase
        boolean targetIsUpper = false;

        options.target = prevOpt.target;

        // Past the end of the target only insertions remain, and the case of the last generated
        // character becomes the case reference.
        if (prevOpt.level < prevOpt.target.length) {
            targetChar = prevOpt.target.string[prevOpt.level];
            targetIsUpper = Character.isUpperCase(targetChar);
        } else {
            doSubstitution = doTransposition = doRemoval = false;

            if (soFarStr.length != 0) {
                targetIsUpper = Character.isUpperCase(
                                    soFarStr.string[soFarStr.length - 1]);
            }
        }

        // A working copy to which each transition's character is appended and then removed,
        // leaving the caller's soFarStr unchanged; a failed allocation silently abandons this
        // branch.
        soFarStrCopy = characterBufferPool.newBuffer(soFarStr);
        if (soFarStrCopy == null)
            return;

        if (doRemoval) {
            // Example with remInc 40 and ext2Inc 10: a first removal after a match costs 0+40+0 =
            // 40, and a second removal straight after it costs 40+40+10 = 90.
            options.cost = prevOpt.cost + remInc + prevOpt.extraCost;

            if (canContinue(prevOpt.editDistance + 1, soFarStr.length, options.cost)) {
                prepRemoval(options, prevOpt);

                enumWords(pnode, soFarStrCopy, options);
            }
        }

        for (int i = N - 1; i >= 0; --i) {
            Node nextNode = null;
            char localUchar;
            boolean masterIsUpper;

            // When no edit is possible, only the transition labelled with the target character can
            // succeed, so it is fetched directly and i = 0 makes the loop run once.
            if (doTransposition || doSubstitution || doInsertion || doKatakanaMiddleDot) {
                nextNode = pnode.get_trans(i);
                localUchar = pnode.get_char(i);
            } else {
                // Optimization path
                nextNode = pnode.next(localUchar = targetChar);
                i = 0; // forcing the end of loooop ...
            }

            if (nextNode != null) {
                masterIsUpper = Character.isUpperCase(localUchar);

                // A dictionary character that differs from the target character only in case is
                // treated as having the target's case, so case alone does not block the edit
                // checks; it still differs from targetChar and is handled as an edit.
                if (masterIsUpper != targetIsUpper
                    && CharacterMapper.toLowerCase(localUchar)
                            == CharacterMapper.toLowerCase(targetChar)) {
                    masterIsUpper = targetIsUpper;
                }

                soFarStrCopy.add(localUchar);

                if (localUchar != targetChar) {
                    // Look-ahead at level 0 when the dictionary character equals the target's
                    // second character: e.g. target "hte" and transition 't' is walked at
                    // substitution price to level 1, where the following 'h' then qualifies as a
                    // transposition.
                    if (   doTransposition
                        && prevOpt.level == 0
                        && prevOpt.target.length > 1
                        && prevOpt.target.string[1] == localUchar) {

                        // Look forward, ie check for any deletion at level 0...
                        options.cost = prevOpt.cost + subInc + prevOpt.extraCost;
                        prepSubstitution(options, prevOpt);
                        enumWords(nextNode, soFarStrCopy, options);
                    }

                    // A swap is recognised when the last two path characters equal the target's
                    // previous and current characters in reverse order; the
                    // edit-distance-or-level-1 condition admits the level-0 look-ahead case above.
                    if (   doTransposition
                        && prevOpt.level != 0
                        && soFarStr.length != 0
                        && prevOpt.target.string[prevOpt.level - 1]
                            == soFarStrCopy.string[soFarStr.length]
                        && prevOpt.target.string[prevOpt.level]
                            == soFarStrCopy.string[soFarStr.length - 1]
                        && (prevOpt.editDistance != 0 || prevOpt.level == 1)) {
                        // Transposition
                        prepTransposition(options, prevOpt);
                        // prepTransposition keeps the edit distance and replaces the preceding
                        // subInc with trnInc, so "hte" to "the" costs one edit and trnInc.
                        enumWords(nextNode, soFarStrCopy, options);

                        // No further operations on this transition
                        doTransposition = false;
                        // The common cleanup at the loop end is skipped by continue, so the buffer
                        // is restored and the node disposed here; no further transpositions are
                        // tried at this node.
                        soFarStrCopy.decLength();
                        nextNode.dispose();

                        continue;
                    }

                    if (doSubstitution) {
                        // Substitution
                        options.cost = prevOpt.cost + subInc + prevOpt.extraCost;

                        if (canContinue(prevOpt.editDistance + 1, soFarStrCopy.length)) {
                            // Substitution is only tried when both characters have the same case
                            // after these adjustments, e.g. a lowercase target 'b' against an
                            // uppercase transition 'C' is skipped.
                            if (!targetIsUpper
                                && masterIsUpper
                                && CharacterMapper.toLowerCase(localUchar)
                                == targetChar) {
                                masterIsUpper = targetIsUpper;
                            }

                            if (masterIsUpper == targetIsUpper) {
                                prepSubstitution(options, prevOpt);

                                enumWords(nextNode, soFarStrCopy, options);
                            }
                        }
                    }

                    // Insertion consumes a dictionary character without advancing the target
                    // level.
                    if (doInsertion
                        && (masterIsUpper == targetIsUpper
                            || localUchar == INSERTABLE_APOSTROPHE)) {
                        // Insertion
                        options.cost = prevOpt.cost + insInc + prevOpt.extraCost;

                        if (canContinue(prevOpt.editDistance + 1, soFarStrCopy.length, options.cost)) {
                            prepInsertion(options, prevOpt);

                            enumWords(nextNode, soFarStrCopy, options);
                        }
                    }

                    // The middle dot is priced like any insertion but bypasses doInsertion.
                    if (doKatakanaMiddleDot
                        && masterIsUpper == targetIsUpper
                        && localUchar == KATAKANA_MIDDLE_DOT) {
                        // Insertion
                        options.cost = prevOpt.cost + insInc + prevOpt.extraCost;

                        if (canContinue(prevOpt.editDistance + 1, soFarStrCopy.length, options.cost)) {
                            prepInsertion(options, prevOpt);

                            enumWords(nextNode, soFarStrCopy, options);
                        }
                    }
                } else {
                    // Exact match of the target character
                    prepMatch(options, prevOpt);

                    // !!! Fork
                    enumWords(nextNode, soFarStrCopy, options);
                }

                // Undo this transition's character so the next transition starts from the same
                // path.
                soFarStrCopy.decLength();
                nextNode.dispose();
            }
        }

        characterBufferPool.releaseBuffer(soFarStrCopy);
    }


    /**
     * Applies rewrite rules from rDict at the current target position: rDict.traverse finds
     * entries matching the target from that position, and each TCR gloss gives replacement text.
     * The target is then rebuilt with that text and the walk restarts on the same node with the
     * new target.
     */
    void doRules(
        Node pnode,
        CharacterBuffer soFarStr,
        WalkerOptions walkerOptions,
        WalkerOptions prevWalkerOptions)
    throws DLTException {
        AppmWalkerOptions options = (AppmWalkerOptions) walkerOptions;
        AppmWalkerOptions prevOpt = (AppmWalkerOptions) prevWalkerOptions;

        int k;
        CharacterBuffer soFarStrCopy;

        // The iterator starts at the current level so traverse only matches the unread part of the
        // target.
        itr.setText(prevOpt.target.toString());
        itr.setIndex(prevOpt.level);

        PoolableMatchBuffer buffer =
            (PoolableMatchBuffer) matchBufferPool.evoke();

        buffer.clear();

        // The buffer then holds mpos matches, each with a gloss collection and an index; the code
        // below uses the index as the target position just past the matched text.
        rDict.traverse(itr, buffer);

        // Matches are visited from the last one downwards
        for (k = buffer.mpos - 1; k >= 0; --k) {
            GlossCollection gc = buffer.gloss[k];
            int             matchIndex = buffer.index[k];
            int localBofa;

            for (Gloss gloss : gc) {
                // only TCR glosses carry rules
                if (gloss.getType() != GlossTypes.TYPE_TCR)
                    continue;

                // Each bit of the rule's BOFA value allows one kind of position: bit 1 at level 0
                // matching to the end, bit 2 at level 0 otherwise, bit 8 later and matching to the
                // end, and bit 4 later otherwise.
                TCRGloss tcrGloss = (TCRGloss) gloss;

                localBofa = tcrGloss.getBOFA();

                if (prevOpt.level == 0) {
                    if (prevOpt.target.length == matchIndex) {
                        if (0 == (localBofa & 1))
                            continue;
                    } else {
                        if (0 == (localBofa & 2))
                            continue;
                    }
                } else if (prevOpt.level > 0) {
                    if (prevOpt.target.length == matchIndex) {
                        if (0 == (localBofa & 8))
                            continue;
                    } else {
                        if (0 == (localBofa & 4))
                            continue;
                    }
                }

                char[] text = tcrGloss.charValue;

                // A replacement at least as long as the matched span is skipped when its
                // characters already stand in the target at this position, e.g. text "ie" where
                // the target already reads "ie".
                if (text.length >= matchIndex - prevOpt.level) {
                    int qq = 0;

                    // Check if it would change anything
                    for (
                        qq = 0;
                        qq < text.length
                            && qq + prevOpt.level < prevOpt.target.length
                            && text[qq] == prevOpt.target.string[qq + prevOpt.level];
                        ++qq) {
                        ;
                    }

                    if (qq == text.length) {
                        continue;
                    }
                }

                // Detects a replacement that introduces a space, i.e. one that splits the word.
                boolean pastedWhiteSpace = false;

                for (int qq = 0; qq < text.length; ++qq) {
                    if (text[qq] == ' ') {
                        pastedWhiteSpace = true;
                        break;
                    }
                }

                // Splitting rules are only applied on edit-free paths. Example: with rulInc 0, a
                // rule of gloss cost 1 costs 1 << 7 = 128.
                if (!pastedWhiteSpace || prevOpt.editDistance == 0) {
                    int costInc = (rulInc != 0) ? rulInc : (tcrGloss.getCost() << 7);
                    options.cost = prevOpt.cost + costInc + prevOpt.extraCost;

                    int tLen = tcrGloss.charValue.length;
                    // prepRule raises every skip counter by the replacement length, so no other
                    // edit or rule fires while the walk consumes the inserted text.
                    prepRule(options, prevOpt, tLen);

                    if (canContinue(options.editDistance, soFarStr.length, options.cost)) {
                        // infix is given the path built so far, the old target, the replacement
                        // text and matchIndex to build the rewritten target; a null result skips
                        // this rule.
                        options.target = characterBufferPool.infix(
                                            soFarStr, soFarStr.length,
                                            prevOpt.target,
                                            text, matchIndex);
                        if (options.target != null) {
                            // adopLen grows by the replacement length minus the matched length,
                            // e.g. replacing 2 characters with 3 adds 1.
                            options.adopLen = prevOpt.adopLen +
                                (tLen - (matchIndex - prevOpt.level));
                            soFarStrCopy = characterBufferPool.newBuffer(soFarStr);

                            // A split uses up the whole tolerance, so no further edits follow it.
                            if (pastedWhiteSpace) {
                                options.editDistance = actualTolerance;
                            }

                            // The walk restarts on the same node pnode, so the rewritten text is
                            // matched from the current network position.
                            if (soFarStrCopy != null) {
                                // !!! Fork
                                enumWords(pnode, soFarStrCopy, options);
                                characterBufferPool.releaseBuffer(soFarStrCopy);
                            }

                            // The rewritten target is released only after its whole subtree has
                            // been walked.
                            characterBufferPool.releaseBuffer(options.target);
                        }
                    }

                }
            }
        }

        // Returned by the id that reg4pool recorded.
        matchBufferPool.reclaim(buffer.id);
    }


    /**
     * Bounds the search by edit distance against the tolerance set in gather and by a hard length
     * limit.
     */
    private boolean canContinue(int edDist, int len) {
        if (edDist > actualTolerance) {
            return false;
        }
        // maximum accepted word length
        if (len > 125) {
            return false;
        }
        return true;
    }

    /**
     * Also prunes any path whose cost already exceeds the worst suggestion sgSet currently keeps.
     */
    private boolean canContinue(int edDist, int len, int cost) {
        if (cost > sgSet.getWorstCost())
            return false;
        return canContinue(edDist, len);
    }

    /**
     * Handles the nodes end.
     *
     * @param   pnode   The node we where at
     * @param   soFarStr    Character buffer indicating the actual path
     * @param   wOptions  Path's tracker
     * @param   wPrevOpt   The previous points tracker
     */
    @Override
    boolean finalise(
        Node pnode,
        CharacterBuffer soFarStr,
        WalkerOptions wOptions,
        WalkerOptions wPrevOpt
        ) throws DLTException {

        // Runs at a node where a dictionary word ends and returns false in every path. It checks
        // each gloss, vetoing the whole node when a feature set fails is(207), and records the
        // BOFA code and part of speech. It may then report the word, charge an unread target tail
        // as removals, split the target with a space and restart from the network's first node, or
        // continue into a compound.
        Gloss gloss;
        int code = 0, pos = 0;
        int hookedCost = 0;

        // Limits each node to one reported suggestion and one whitespace restart, except that
        // finding a case gloss resets both so the word can be reported with that case.
        boolean whiteDone = !doWhiteSpaces;
        boolean processDone = false;

        AppmWalkerOptions options = (AppmWalkerOptions) wOptions;
        AppmWalkerOptions prevOpt = (AppmWalkerOptions) wPrevOpt;

        for (Gloss iterGloss : pnode.getGloss()) {
            gloss = iterGloss;

            switch (gloss.getType()) {
            case GlossTypes.TYPE_MORPH : {
                FeatureSetGloss container =
                    ((MidGloss) gloss).getFeatureGloss();

                if (container != null) {
                    if (!container.is(207)) {
                        return false;
                    }
                    code = container.getBOFA();
                    pos = container.getPOS();

                    // Find the case gloss, but only on the primary leader
                    if (prevOpt.originalCase != null && prevOpt.bofaLevel == 0) {
                        // The case gloss is only looked up on the first compound element and only
                        // when gather recorded the original case for a lowercase dictionary.
                        int childs = gloss.numChildren();

                        for (int qq = 0; qq < childs; ++qq) {
                            if (gloss.getChild(qq).getType() == GlossTypes.TYPE_CASE) {
                                options.bofaCase = (CaseGloss) gloss.getChild(qq);
                                processDone = false;
                                whiteDone = !doWhiteSpaces;
                                break;
                            }
                        }
                    }
                }
                break;
            }

            case GlossTypes.TYPE_FEATURESET : {
                FeatureSetGloss fsetGloss = (FeatureSetGloss) gloss;

                if (!fsetGloss.is(207)) {
                    return false;
                }

                code = fsetGloss.getBOFA();

                pos = fsetGloss.getPOS();
                break;
            }

            case GlossTypes.TYPE_TCR:
                // Rule glosses take no part in word endings, so the checks below are skipped for
                // them.
                continue; // rule glosses are skipped

            default:
                // Any other gloss type counts as code 1, and pos keeps its last value.
                code = 1;
                break;
            }

            // The analyzer may reject this part of speech after the compound's earlier element.
            if (!options.posAnalyzer.canContinueWithPos(pos, prevOpt.bofaPos, prevOpt.bofaLevel, soFarStr)) {
                continue;
            }

            // With extraRanking, a weight from an integer gloss is added to the cost; without one
            // the default is getScaleFactor() - 1 clamped at 0, e.g. a factor of 0 gives 0.
            if (extraRanking) {
                hookedCost = -1;

                if (code == 1)
                    if (gloss.getType() == GlossTypes.TYPE_MORPH) {
                        IntegerGloss container4Hook = (IntegerGloss)
                            ((MidGloss) gloss).
                                getGloss(GlossTypes.TYPE_INTEGER);

                        if (container4Hook != null) {
                            hookedCost = container4Hook.weight;
                        }
                    } else if (gloss.getType() == GlossTypes.TYPE_INTEGER) {
                        hookedCost = ((IntegerGloss) gloss).weight;
                    }

                if (hookedCost == -1) {
                    hookedCost = ((getScaleFactor() - 1) < 0) ? 0 : getScaleFactor() - 1;
                }
            }

            // end selects which BOFA bit allows the word to end here: gather and prepWhiteSpace
            // set 1, prepLoop sets 8.
            if ((code & prevOpt.end) != 0) {
                // The number of target characters still expected beyond the built word; zero means
                // the lengths agree.
                int eDInc = prevOpt.adopLen - soFarStr.length;

                if (!processDone) {
                    if (eDInc == 0) {
                        processDone = true;
                        process(
                            soFarStr,
                            prevOpt.cost + hookedCost,
                            options.bofaCase,
                            options.originalCase,
                            options.bofaLevel != 0,
                            gloss);
                    }

                    // Example with remInc 40 and ext2Inc 10: two unread target characters cost
                    // 2*40 + 1*10 = 90 on top of the path cost.
                    if (eDInc > 0 && doExtraSuffix) {
                        int localCost =
                            prevOpt.cost +
                            eDInc * remInc +
                            (eDInc - 1) * ext2Inc +
                            hookedCost;

                        if (!processDone
                            && canContinue(prevOpt.editDistance + eDInc,
                                           soFarStr.length, localCost)) {
                            processDone = true;

                            process(
                                soFarStr,  localCost, options.bofaCase,
                                options.originalCase,
                                options.bofaLevel != 0,
                                gloss);
                        }
                    }
                }

                // Split into two words when target characters remain and the ending allows bit 1.
                if (!whiteDone && eDInc > 0 && (code & 1) != 0) {
                    int position = prevOpt.level;

                    // A punctuation mark that is not the last target character is kept with the
                    // first word and the split moves one past it, e.g. target "end.Next" gives the
                    // prefix "end. ".
                    if (   (   prevOpt.target.string[prevOpt.level] == '.'
                            || prevOpt.target.string[prevOpt.level] == ','
                            || prevOpt.target.string[prevOpt.level] == '!'
                            || prevOpt.target.string[prevOpt.level] == '?'
                            || prevOpt.target.string[prevOpt.level] == ':'
                            || prevOpt.target.string[prevOpt.level] == ';')
                        && prevOpt.level < prevOpt.target.length - 1) {
                        ++position;
                    }

                    if (prevOpt.target.string[position] != ' ') {
                        // when the target has NO space
                        if (prevOpt.editDistance == 0) {

                            // Inserting a space is only tried on edit-free paths and then uses up
                            // the whole tolerance, so the second word must match exactly.
                            options.cost =
                                prevOpt.cost + whtInc + prevOpt.extraCost +
                                hookedCost;

                            if (canContinue(prevOpt.editDistance + 1, soFarStr.length, options.cost)) {
                                CharacterBuffer soFarStrCopy = characterBufferPool.newBuffer(soFarStr);
                                if (soFarStrCopy != null) {
                                    if (position != prevOpt.level) {
                                        soFarStrCopy.add(prevOpt.target.string[prevOpt.level]);
                                    }

                                    soFarStrCopy.add(' ');

                                    prepWhiteSpace(options, prevOpt);
                                    // The level skips any punctuation copied above.
                                    options.level = position;
                                    options.editDistance = actualTolerance;

                                    // Restart at the network's first node so the second word is
                                    // matched from the root.
                                    Node firstNode = iDict.getNet().first();
                                    // !!! Fork
                                    enumWords(firstNode, soFarStrCopy, options);

                                    if (firstNode != null) {
                                        firstNode.dispose();
                                    }

                                    characterBufferPool.releaseBuffer(soFarStrCopy);
                                    whiteDone = true;
                                }
                            }
                        }
                    } else if (whiteSpaceTokenization) { // Actual match mechanism
                        // The target already has a space here, so it is matched like an exact
                        // character and the next word begins at the root.
                        CharacterBuffer soFarStrCopy = characterBufferPool.newBuffer(soFarStr);
                        if (soFarStrCopy != null) {
                            soFarStrCopy.add(' ');
                            prepMatch(options, prevOpt);
                            options.target = prevOpt.target;
                            options.cost += hookedCost;

                            // With strictMWU, an edited first word leaves no tolerance for the
                            // rest.
                            if (strictMWU && options.editDistance != 0) {
                                options.editDistance = actualTolerance;
                            }

                            // Under extraRanking, crossing a word boundary costs one insertion.
                            if (extraRanking) {
                                options.cost += insInc;
                            }

                            Node firstNode = iDict.getNet().first();
                            enumWords(firstNode, soFarStrCopy, options);

                            if (firstNode != null) {
                                firstNode.dispose();
                            }

                            characterBufferPool.releaseBuffer(soFarStrCopy);
                            whiteDone = true;
                        }
                    }
                }
            }

            // Continue into a compound when the word is shorter than expected and the BOFA bits
            // allow it: bit 2 for the first element and bit 4 for later ones.
            if (   doCompoundLooping
                && soFarStr.length < prevOpt.adopLen
                && ((prevOpt.bofaLevel != 0 && (code & 4) != 0)
                    || (prevOpt.bofaLevel == 0
                        && (code & 2) != 0))) {
                prepLoop(options, prevOpt);

                // The first element's part of speech is kept for the whole compound so the
                // analyzer can check each later element against it.
                options.bofaPos =
                    (prevOpt.bofaLevel != 0) ? prevOpt.bofaPos : pos;
                options.bofaLevel = prevOpt.bofaLevel + 1;

                // The join is free on an edit-free path, and otherwise costs bofaInc.
                options.cost = prevOpt.cost
                    + ((prevOpt.editDistance == 0) ? 0 : bofaInc);

                if (canContinue(prevOpt.editDistance, soFarStr.length, options.cost)) {
                    CharacterBuffer soFarStrCopy = characterBufferPool.newBuffer(soFarStr);

                    if (soFarStrCopy != null) {
                        Node firstNode = iDict.getNet().first();

                        // !!! Fork
                        enumWords(firstNode, soFarStrCopy, options);

                        if (firstNode != null) {
                            firstNode.dispose();
                        }

                        characterBufferPool.releaseBuffer(soFarStrCopy);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Processes the word.
     *
     * @param soFarStr  The characterbuffer indicating the actual word.
     * @param cost  The words cost.
     * @param caseGloss The case gloss of the dictionary entry.
     * @param originalCase  The case of the original word.
     * @param compound  Wether the word consists of a compound.
     * @param elementGloss  The gloss.
     * @throws DLTException on dictionary errors
     */

    private void process(
        CharacterBuffer soFarStr,
        int cost,
        CaseGloss caseGloss,
        CaseGloss originalCase,
        boolean compound,
        Gloss   elementGloss)
    throws DLTException {

        // Applies the dictionary's or the target's case to the found word, adds edge-letter
        // penalties and the caller's cost, then adds it to sgSet; exact matches are dropped unless
        // allowExactMatch is set.
        int localCost = 0;

        if (caseGloss != null) {
            int method = caseHandlingMethod, omethod = 0;

            // The two case-method constants are passed through unchanged; only firstWordOfSentence
            // chooses between them.
            if (firstWordOfSentence)
                omethod = 268700161;
            else  omethod = 268698113;
            if (spellerValidator != null) {
                method = spellerValidator.getCaseHandlingMethod();
            }

            CaseGloss newCase =
                caseGloss.chooseCompatibleCase(method, originalCase, omethod);

            CharacterBuffer cc = null;

            // When a different case is chosen, the target's mixed case is copied over if
            // transferCrazyCase succeeds; otherwise the case change costs caseInc.
            if (newCase != originalCase) {
                if (originalCase.isCrazyCase()) {
                    cc = transferCrazyCase(soFarStr);
                }

                if (cc == null)
                    localCost += caseInc;
            }

            if (cc != null) {
                soFarStr = cc;
            } else {
                soFarStr = soFarStr.applyCase(newCase);
            }
        } else if (originalCase != null) {
            soFarStr = soFarStr.applyCase(originalCase);
        }


        // sgSet.target holds the caller's original spelling, so the comparison is made after case
        // is restored.
        if (!allowExactMatch && soFarStr.equals(sgSet.target)) {
            return;
        }

        // Extra cost if the first characters are different
        if (   soFarStr.length > 2
            && sgSet.target.length > 2
            && sgSet.target.string[0] != soFarStr.string[0]
            && (   sgSet.target.string[1] != soFarStr.string[0]
                || sgSet.target.string[0] != soFarStr.string[1])) {

            // Penalty when the first letters differ, unless they are swapped: "hello" against
            // "jello" pays ext1Inc, while "ehllo" does not.
            localCost += ext1Inc;
        }

        // Extra cost if the last characters are different
        if (   soFarStr.length > 3
            && sgSet.target.length > 3
            && sgSet.target.string[sgSet.target.length - 1]
                    != soFarStr.string[soFarStr.length - 1]
            && (   sgSet.target.string[sgSet.target.length - 1]
                        != soFarStr.string[soFarStr.length - 2]
                || sgSet.target.string[sgSet.target.length - 2]
                        != soFarStr.string[soFarStr.length - 1])) {
            // The same check at the word end, only for words longer than three characters.
            localCost += ext1Inc;
        }

        localCost += cost;

        // Compound words must also pass the speller validator when one is set; single words are
        // added directly.
        if (compound) {
            if (spellerValidator == null
                || spellerValidator.isValidSuggestion(soFarStr.toString())) {
                sgSet.add(soFarStr.toString(), localCost);
            }
        } else {
            sgSet.add(soFarStr.toString(), localCost);
        }
    }


    /**
     * Copies the target's irregular capitalisation onto a suggestion that differs only in case and
     * in spaces placed before uppercase letters. The first pass validates and returns null on any
     * mismatch or length difference; the second builds the result. Example: target "McDonald" with
     * suggestion "mc donald" gives "Mc Donald".
     */
    private CharacterBuffer transferCrazyCase(CharacterBuffer soFarStr) {
        CharacterBuffer target = sgSet.target;

        int dst = 0;
        for (int i = 0; i < target.position(); ++i, ++dst) {
            if (dst >= soFarStr.position()) {
                return null;
            }

            char    sc = target.string[i];
            char    dc = soFarStr.string[dst];

            if (Character.isUpperCase(sc)) {
                if (!Character.isUpperCase(dc)) {
                    if (dc == ' ') {
                        ++dst;

                        if (dst >= soFarStr.position()) {
                            return null;
                        }

                        dc = soFarStr.string[dst];
                    } else {
                        // Opposite an uppercase target letter, a lowercase non-space suggestion
                        // character is only accepted at the first position.
                        if (i != 0)
                            return null;
                    }

                    if (sc != Character.toUpperCase(dc)) {
                        return null;
                    }
                }
            } else if (sc != dc) {
                return null;
            }
        }

        if (dst != soFarStr.position())
            return null;

        // The second pass assumes the first pass's checks held, so it reads indices without bounds
        // tests.
        CharacterBuffer     dest = new CharacterBuffer();
        dst = 0;
        for (int i = 0; i < target.position(); ++i, ++dst) {
            char    sc = target.string[i];
            char    dc = soFarStr.string[dst];

            if (Character.isUpperCase(sc)) {
                if (Character.isUpperCase(dc)) {
                    dest.add(dc);
                    continue;
                }

                if (dc == ' ') {
                    dest.add(dc);

                    ++dst;

                    dc = soFarStr.string[dst];
                }

                dest.add(Character.toUpperCase(dc));
            } else {
                dest.add(dc);
            }
        }

        return dest;
    }


    /**
     * Returns 1 when one is two with a capitalised first letter, 2 for the reverse, and 0
     * otherwise; e.g. ("Paris", "paris") gives 1.
     */
    private int checkCapital(String one, String two) {
        if (one.length() != two.length()) {
            return 0;
        }

        if (!one.regionMatches(1, two, 1, two.length() - 1)) {
            return 0;
        }

        char oneChar = one.charAt(0);
        char twoChar = two.charAt(0);

        if (oneChar == twoChar) {
            return 0;
        }

        if (oneChar == Character.toUpperCase(twoChar)) {
            return 1;
        }

        if (twoChar == Character.toUpperCase(oneChar)) {
            return 2;
        }

        return 0;
    }

    /**
    * Gets the replies from just getting the outcome's.
    *
    * @return   The replies, if an error occurs null is returned.
    */
    private String[] retResult() {
        // Selection sort over sgSet: each round takes the cheapest remaining entry, preferring the
        // later one on ties because of <=, and nulls it in sgSet, so the suggestion set is used
        // up. At most replySize entries are returned, and null is returned when nothing was found.
        int cost;
        String    localSet[] = new String[replySize];
        int localCost[] = new int[replySize], p, x, y = -1;

        if (sgSet.count == 0) {
            return null;
        }

        // Naive way to sort ...
        boolean doCaseCheck = Character.isLowerCase(sgSet.target.string[0]);

        // When the target starts lowercase, capitalisation pairs are merged: a capitalised
        // duplicate at equal or higher cost is dropped, and a lowercase form at equal or lower
        // cost replaces its capitalised twin. Example: "Bark" at 40 then "bark" at 40 leaves only
        // "bark". An entry survives only when x advances.
        for (x = 0; x < localSet.length; ) {
            for (cost = Integer.MAX_VALUE, p = 0; p < sgSet.count; ++p) {
                if (sgSet.sgsSet[p] != null && sgSet.sgsCost[p] <= cost) {
                    cost = sgSet.sgsCost[p];
                    y = p;
                }
            }

            // Every entry has been taken.
            if (cost == Integer.MAX_VALUE) {
                break;
            }

            localSet[x] = sgSet.sgsSet[y];
            localCost[x] = sgSet.sgsCost[y];
            sgSet.sgsSet[y] = null;

            if (doCaseCheck) {
                for (p = 0; p < x; ++p) {
                    if (localSet[p] != null) {
                        int capital = checkCapital(localSet[x], localSet[p]);

                        if (capital == 1 && localCost[x] >= localCost[p]) {
                            break;
                        }

                        if (capital == 2 && localCost[x] <= localCost[p]) {
                            localSet[p] = localSet[x];
                            localCost[p] = localCost[x];

                            break;
                        }
                    }
                }
                if (p == x) {
                    ++x;
                }
            } else {
                ++x;
            }
        }

        // Example with deltaCost 45: costs 35, 40, 120 return only the first two, since 120 - 40 =
        // 80 > 45.
        if (deltaCost != 0) {
            for (p = 0; p < x - 1; ++p) {
                if (localCost[p + 1] - localCost[p] > deltaCost) {
                    String [] res = new String[p + 1];
                    System.arraycopy(localSet, 0, res, 0, res.length);
                    return (res);
                }
            }
        }

        // Trim when fewer entries than replySize were found.
        if (x < localSet.length) {
            String[] res = new String[x];
            System.arraycopy(localSet, 0, res, 0, x);

            return (res);
        }
        return (localSet);
    }

    // ==================================================================================================

    static final int aidSkipInc(int x) {
        // Raises a zero counter to 1, which blocks an operation for one step, and leaves a
        // positive counter unchanged.
        if (x == 0) {
            return (x+1);
        } else {
            return x;
        }
    }

    static int aidSkipDec(int x) {
        // Counts a blocking counter down by one step and never goes below zero.
        if (x != 0) {
            return (x-1);
        } else  {
            return x;
        }
    }


    private void prepRemoval(AppmWalkerOptions options, AppmWalkerOptions prevOpt) {
        // Remove
        options.adopLen = prevOpt.adopLen-1;
        // Drops one target character: level advances, the expected length shrinks and the next
        // step cannot insert, substitute or transpose.
        options.editDistance = prevOpt.editDistance + 1;
        options.level = prevOpt.level + 1;

        options.skipRemoval = aidSkipDec(prevOpt.skipRemoval);
        options.skipInsertion = aidSkipInc(prevOpt.skipInsertion);
        options.skipSubstitution = aidSkipInc(prevOpt.skipSubstitution);
        options.skipTransposition= aidSkipInc(prevOpt.skipTransposition);
        options.skipRules = aidSkipDec(prevOpt.skipRules);

        options.extraCost = ext2Inc;
    }


    private void prepTransposition(AppmWalkerOptions options, AppmWalkerOptions prevOpt) {
        // The edit distance is unchanged because the preceding substitution step already counted
        // it. Example with subInc 65 and trnInc 35: a path cost of 65 becomes 35.
        options.adopLen = prevOpt.adopLen;
        options.editDistance = prevOpt.editDistance;
        options.level = prevOpt.level + 1;

        options.skipRemoval = aidSkipDec(prevOpt.skipRemoval);
        options.skipInsertion = aidSkipDec(prevOpt.skipInsertion);
        options.skipSubstitution = aidSkipDec(prevOpt.skipSubstitution);
        options.skipTransposition= aidSkipInc(prevOpt.skipTransposition);
        options.skipRules = aidSkipDec(prevOpt.skipRules);

        options.extraCost = ext2Inc;
        options.cost = prevOpt.cost-subInc + trnInc;
    }

    private void prepSubstitution(AppmWalkerOptions options, AppmWalkerOptions prevOpt) {
        // Blocks an insertion on the next step, which would otherwise just repeat another edit
        // sequence.
        options.adopLen = prevOpt.adopLen;
        options.editDistance = prevOpt.editDistance + 1;
        options.level = prevOpt.level + 1;

        options.skipRemoval = aidSkipDec(prevOpt.skipRemoval);
        options.skipInsertion = aidSkipInc(prevOpt.skipInsertion);
        options.skipSubstitution = aidSkipDec(prevOpt.skipSubstitution);
        options.skipTransposition = aidSkipDec(prevOpt.skipTransposition);
        options.skipRules = aidSkipDec(prevOpt.skipRules);

        options.extraCost = ext2Inc;
    }

    private void prepInsertion(AppmWalkerOptions options, AppmWalkerOptions prevOpt) {
        // Adds a dictionary character without consuming the target; the expected length grows and
        // the next step cannot remove.
        options.adopLen = prevOpt.adopLen+1;
        options.editDistance = prevOpt.editDistance + 1;
        options.level = prevOpt.level;

        options.skipRemoval = aidSkipInc(prevOpt.skipRemoval);
        options.skipInsertion = aidSkipDec(prevOpt.skipInsertion);
        options.skipSubstitution = aidSkipDec(prevOpt.skipSubstitution);
        options.skipTransposition = aidSkipInc(prevOpt.skipTransposition);
        options.skipRules = aidSkipDec(prevOpt.skipRules);

        options.extraCost = ext2Inc;
    }

    private void prepMatch(AppmWalkerOptions options, AppmWalkerOptions prevOpt) {
        options.adopLen = prevOpt.adopLen;
        options.bofaLevel = prevOpt.bofaLevel;
        options.editDistance = prevOpt.editDistance;
        options.level = prevOpt.level + 1;

        options.skipRemoval = aidSkipDec(prevOpt.skipRemoval);
        options.skipInsertion = aidSkipDec(prevOpt.skipInsertion);
        options.skipSubstitution = aidSkipDec(prevOpt.skipSubstitution);
        options.skipTransposition = aidSkipInc(prevOpt.skipTransposition);
        options.skipRules = aidSkipDec(prevOpt.skipRules);

        // The ext2Inc surcharge applies only to back-to-back edits, so a match clears it unless a
        // rule's skip window is still open.
        options.extraCost = (prevOpt.skipRules == 0) ? 0 : prevOpt.extraCost;
        options.cost = prevOpt.cost;
    }


    private void prepWhiteSpace(AppmWalkerOptions options, AppmWalkerOptions prevOpt) {
        // Starts a new word: end = 1 re-enables plain word endings, and the next edit pays remInc
        // on top of ext2Inc.
        options.target = prevOpt.target;
        options.bofaLevel = prevOpt.bofaLevel;
        options.end = 1;
        options.adopLen = prevOpt.adopLen + 1;
        options.editDistance = prevOpt.editDistance + 1;
        options.level = prevOpt.level;

        options.skipRemoval = aidSkipDec(prevOpt.skipRemoval);
        options.skipInsertion = aidSkipDec(prevOpt.skipInsertion);
        options.skipSubstitution = aidSkipDec(prevOpt.skipSubstitution);
        options.skipTransposition = aidSkipInc(prevOpt.skipTransposition);
        options.skipRules = aidSkipDec(prevOpt.skipRules);

        options.extraCost = ext2Inc + remInc;
    }

    private void prepLoop(AppmWalkerOptions options, AppmWalkerOptions prevOpt) {
        // Everything is carried over unchanged except end = 8, which selects the word-ending bit
        // for forks and compound elements.
        options.target=prevOpt.target;
        options.end = 8;
        options.adopLen = prevOpt.adopLen;
        options.editDistance = prevOpt.editDistance;
        options.level = prevOpt.level;

        options.skipRemoval = prevOpt.skipRemoval;
        options.skipInsertion = prevOpt.skipInsertion;
        options.skipSubstitution = prevOpt.skipSubstitution;
        options.skipTransposition = prevOpt.skipTransposition;
        options.skipRules = prevOpt.skipRules;

        options.cost = prevOpt.cost;
        options.extraCost = prevOpt.extraCost;
    }

    private void prepRule(
        AppmWalkerOptions options,
        AppmWalkerOptions prevOpt,
        int tLen) {
        // Each counter grows by the replacement length so no other operation or rule fires inside
        // the replacement; the level is moved back by how far the target length has drifted from
        // adopLen.
        options.editDistance = prevOpt.editDistance+1;
        options.level = prevOpt.level - (prevOpt.target.length - prevOpt.adopLen);

        options.skipRemoval      = prevOpt.skipRemoval + tLen;
        options.skipInsertion    = prevOpt.skipInsertion+tLen;
        options.skipSubstitution = prevOpt.skipSubstitution+tLen;
        options.skipTransposition= prevOpt.skipTransposition+tLen;
        options.skipRules        = prevOpt.skipRules+tLen;
        options.extraCost        = ext2Inc;
    }

    // ==================================================================================================

    /**
     * Replaces the entries of the array that are not valid suggestions by null.
     * This version doesn't cache any data ...
     *
     * @param set   The array.
     * @param count Number of elements.
     * @param dic   The dictionary.
     */
    void verifyIsSuggestion(String[] set, int count, Dictionary dic) {
        // Entries set to null here are skipped by retResult.
        for (int setIndex = 0; setIndex < count; ++setIndex) {
            if (set[setIndex] != null
                && !checkIsSuggestion(set[setIndex], dic)) {
                set[setIndex] = null;
            }
        }
    }

    /**
     * Checks if the specified string is suggestion or not.
     *
     * @param   in  The word.
     * @param   dic The dictionary.
     * @return  false if the word is marked as not valid, true otherwise.
     */
    private boolean checkIsSuggestion(
        String in,
        Dictionary dic) {
        // Words unknown to the dictionary pass; any feature set failing is(207), directly or
        // inside a morph gloss, rejects the word.
        GlossCollection gc = dic.get(in);

        if (gc == null) {
            return true;
        }

        for (Gloss gloss : gc) {
            switch (gloss.getType()) {
            case GlossTypes.TYPE_FEATURESET: {
                FeatureSetGloss container = (FeatureSetGloss) gloss;

                if (!container.is(207)) {
                    return false;
                }
                break;
            }

            case GlossTypes.TYPE_MORPH : {
                FeatureSetGloss container =
                    ((MidGloss) gloss).getFeatureGloss();

                if (container != null
                    && !container.is(207)) {
                    return false;
                }
                break;
            }

            default:
                break;
            }
        }
        return true;
    }


    @Override
    public String[] gather(String target, Dictionary [] masters, Dictionary rules, int rSize, boolean obeyRules) throws DLTException {

        // Each call starts a fresh suggestion set, and its target keeps the caller's original
        // spelling.
        sgSet = new SuggestionSet(rSize, new CharacterBuffer(target));

        replySize = rSize;

        boolean infoRequest = false;

        for(int i=0;i<masters.length;++i) {
            iDict = masters[i];
            Node k, nextNode;
            CharacterBuffer prefix;

            // Dictionaries whose summary lists TYPE_TOKEN_CLASS are skipped, here and in the
            // verification pass.
            if (iDict != null)
                infoRequest = iDict.getSummary().hasFunction(GlossTypes.TYPE_TOKEN_CLASS);

            if (iDict == null || infoRequest) {
                continue;
            }

            AppmWalkerOptions options =
                (AppmWalkerOptions) optionsPool.evoke();

            // Rules come from the given rules dictionary, or from the master itself when none is
            // given, and are off when obeyRules is false.
            rDict = (obeyRules)
                ? ((rules != null) ? rules : iDict)
                : null;

            // For a lowercase dictionary the search uses the lowercased target, and process later
            // restores the recorded original case.
            if (  iDict.getSummary().isLowerCase()) {
                options.originalCase = new CaseGloss(target);

                if (!options.originalCase.isLowerCase()) {
                    options.target = new CharacterBuffer(target.toLowerCase());
                } else {
                    options.target = new CharacterBuffer(target);
                }
            } else {
                options.originalCase = null;
                options.target = new CharacterBuffer(target);
            }

            // Returning here discards suggestions already gathered from earlier dictionaries.
            if (options.target.string == null) {
                optionsPool.reclaim(options.id);
                return null;
            }

            // Root record: nothing consumed, no edits, no cost, and the expected length equals the
            // target length.
            options.end = 1;
            options.adopLen = target.length();
            options.editDistance = 0;
            options.level = 0;

            options.skipRemoval = 0;
            options.skipTransposition = 0;
            options.skipRules = 0;

            options.extraCost = 0;
            options.cost = 0;

            options.bofaLevel = 0;
            options.bofaPos = 0;
            options.bofaCase = null;

            // setPosAnalyzer runs after assignIncrements because it overwrites bofaInc for German
            // and Dutch, and it also resets spellerValidator and caseHandlingMethod.
            assignIncrements();
            assignOperations(options);

            actualTolerance = getTolerance(target.length());

            setPosAnalyzer(options, masters);

            // The validator is opened for this walk and closed afterwards, and its character
            // filter is installed on sgSet.
            if (spellerValidator != null) {
                ((SuggestionValidator) spellerValidator).open();
                sgSet.filter_spec = spellerValidator.getCharacterFilter();
            }

            // The walk starts with an empty path at the network's first node.
            prefix = characterBufferPool.newBuffer();
            prefix.clear();

            nextNode = k = iDict.getNet().first();
            // !!! Fork here ...
            enumWords(nextNode, prefix, options);

            if (k != null) {
                k.dispose();
                k = null;
            }

            optionsPool.reclaim(options.id);

            characterBufferPool.releaseBuffer(prefix);

            if (spellerValidator != null) {
                ((SuggestionValidator) spellerValidator).close();
            }
        }

        // A suggestion is dropped if any eligible master dictionary marks it as invalid.
        for(int i=0;i<masters.length;++i) {
            if (masters[i] != null && !masters[i].getSummary().hasFunction(GlossTypes.TYPE_TOKEN_CLASS)) {
                verifyIsSuggestion(sgSet.sgsSet, sgSet.count, masters[i]);
            }
        }

        return(retResult());
    }

    protected void setPosAnalyzer(AppmWalkerOptions options, Dictionary [] masters) throws DLTException {
        // The first language tag with a known prefix decides the analyzer and validator; with no
        // match the default analyzer stays and there is no validator.
        options.posAnalyzer = POS_ANALYZER;
        String  lang;

        spellerValidator = null;

        caseHandlingMethod = 67372551;

        String [] langs = iDict.getLanguages();

        for(int i=0;i<langs.length;++i) {
            lang = langs[i].toLowerCase();

            // Matches any tag starting with "de" unless it contains "prereform"; compound joins
            // then cost whtInc.
            if (lang.startsWith("de") && (lang.indexOf("prereform")<0)) {
                options.posAnalyzer = DE_REFORMED_POS_ANALYZER;
                bofaInc = whtInc;

                spellerValidator = new SuggestionValidator(masters, lang);
                break;
            }

            // English and French also turn on compound looping, which finalise needs to join
            // elements.
            if (lang.startsWith("en")) {
                options.posAnalyzer = LOOSE_POS_ANALYZER;
                spellerValidator = new SuggestionValidator(masters, lang);
                doCompoundLooping = true;
                break;
            }

            if (lang.startsWith("sv")) {
                options.posAnalyzer = HYPHEN_APOSTROPHE_POS_ANALYZER;
                break;
            }

            if (lang.startsWith("nl")) {
                options.posAnalyzer = DE_REFORMED_POS_ANALYZER;
                bofaInc = whtInc;
                break;
            }

            if (lang.startsWith("es")) {
                options.posAnalyzer = ES_POS_ANALYZER;
                break;
            }

            if (lang.startsWith("ar")) {
                options.posAnalyzer = SIMPLE_POS_ANALYZER;
                spellerValidator = new SuggestionValidator(masters, lang);
                break;
            }

            if (lang.startsWith("fr")) {
                options.posAnalyzer = SIMPLE_POS_ANALYZER;
                doCompoundLooping = true;
                spellerValidator = new SuggestionValidator(masters, lang);
                break;
            }
        }
    }
}
