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
 * This is a derived class that implements the retrieval of approximate matches
 * using non-deterministic analysis.
 */
abstract class ApproximateMatcher extends NondeterministicWalker {

    static String getCopyright() {
        return "\n\n" + "(C) Copyright IBM Corp. 2003, 2013.\n\n";
    }

    /** Default cost increment for removing a character. */
    public static final int DLTAID_REM_COSTINC = 40;

    /** Default cost increment for substituting a character. */
    public static final int DLTAID_SUB_COSTINC = 65;

    /** Default cost increment for transposing two adjacent characters. */
    public static final int DLTAID_TRN_COSTINC = 35;

    /** Default cost increment for inserting a character. */
    public static final int DLTAID_INS_COSTINC = 35;

    /** Default cost increment for inserting a white space. */
    public static final int DLTAID_WHT_COSTINC = 185;

    /** A general-purpose "small" cost increment. */
    public static final int DLTAID_DEFAULT_COSTINC = 35;

    /** Default extra cost when the first or the last characters of the word differ. */
    public static final int DLTAID_DEFAULT_EXTRACOST_1 = 10;

    /** Default extra cost added after an edit operation. */
    public static final int DLTAID_DEFAULT_EXTRACOST_2 = 10;

    /** Default cost gap after which further suggestions are cut off. */
    public static final int DLTAID_DEFAULT_DELTA = 45;

    /** Default cost increment for a difference in case. */
    public static final int DLTAID_CASE_COSTINC = 10;

    /** Edit limit. */
    public static final int DICTAID_EDIT_LIMIT = 256;

    /** Cost increment, remove. */
    int remInc;
        
    /**  Cost increment, substitute characters. */
    int subInc;

    /** Cost increment, transpose (swap) immediately adjacent characters. */
    int trnInc;

    /** Cost increment, insert characters. */
    int insInc;

    /** Cost increment, insert white space. */
    int whtInc;
   
    /** Cost increment, for differing first or last characters in the word. */
    int ext1Inc;
    
    /** Cost increment, added after an edit operation. */
    int ext2Inc;

    /** Cost increment, if ruled; zero means the cost of the rule itself is used. */
    int rulInc = 0;

    /** Cost increment, adding a compound word part after an edit. */
    int bofaInc;

    /**  Cost increment, difference in case. */
    int caseInc;

    /** The total edit distance allowed between a misspelled word and a possible
     * correction, as returned by getTolerance for the word length. */
    int  actualTolerance;

    /** The dictionary used to look up approximate matches */
    public Dictionary         iDict;

    /** The dictionary used to retrieve rules, may or may not be the same as iDict */
    Dictionary         rDict = null;

    /** Cost gap between neighbouring suggestions after which the rest is cut off; zero disables it. */
    protected int              deltaCost = 0;

    /** Iterator over the target, used for rule traversal. */
    final StringCharacterIterator  itr = new StringCharacterIterator("");

    /** Internal version of the SuggestionSet */
    public  SuggestionSet     sgSet = null;

    /**  Flag, should additional words (i.e. compound words) be considered for which the error can be made up of
     * a white space rather than a letter change. */
    public    boolean         doWhiteSpaces = true;

    /** Flag, may trailing characters of the input be dropped. */
    public    boolean         doExtraSuffix = true;

    /** Flag, may a katakana middle dot be inserted. */
    public boolean         doKatakanaMiddleDot = false;

    /** The katakana middle dot character */
    private static final char KATAKANA_MIDDLE_DOT = '\u30fb';

    /** Flag, an edited word followed by a white space uses up the whole tolerance. */
    public    boolean         strictMWU = false;
    public    int             skipFirstNPositions = 0;
    /** The word starts a sentence; affects the choice of case. */
    public    boolean         firstWordOfSentence = false;

    /** The pool from which unused MatchBuffer objects are accessed */
    protected Pool       matchBufferPool = null;

    /** PosAnalyzer for German reformed and Dutch dictionaries. */
   protected static final PosAnalyzer DE_REFORMED_POS_ANALYZER = new DeReformedPosAnalyzer();
    /** PosAnalyzer for Spanish dictionary. */
   protected static final PosAnalyzer ES_POS_ANALYZER = new EsPosAnalyzer();
    /** Simple PosAnalyzer for French and Arabic dictionary. */
   protected static final PosAnalyzer SIMPLE_POS_ANALYZER = new SimplePosAnalyser();
    /** PosAnalyzer for Swedish dictionary. */
   protected static final PosAnalyzer HYPHEN_APOSTROPHE_POS_ANALYZER = new HyphenApostrofePosAnalyzer();
    /** Default PosAnalyzer. */
   protected static final PosAnalyzer POS_ANALYZER = new DefaultPosAnalyzer();
    /** PosAnalyzer for English dictionary. */
   protected static final PosAnalyzer LOOSE_POS_ANALYZER = new BiCompoundAnalyzer();

    /** Validator used to check suggestions, if the language has one */
   protected ISuggestionValidator spellerValidator = null;
    
    /** Case handling mode */
   protected int caseHandlingMethod;

   /** The insertable apostrophe character */
    private static final char INSERTABLE_APOSTROPHE = 0x0027;

    /**
     * Method to determine if the tolerence is exceeded.
     * 
     * @param distance - distance variable
     * @param length - length variable
     * @return true if distance does not exceed the tolerance and length
     *              does not exceed the limit
     */
    private boolean canContinue(int distance, int length)
    {
      if (distance > actualTolerance)
        return false;
      if (length > 125)
        return false;
      return true;
    }

    /**
     * Method to determine if the tolerence is exceeded.
     * 
     * @param distance - distance variable
     * @param length - length variable
     * @param cost - cost variable
     * @return true if cost does not exceed the worst cost in the set, distance
     *              does not exceed the tolerance and length does not exceed the limit
     */
    private boolean canContinue(int distance, int length, int cost)
    {
      // This check comes first, so a branch whose cost already exceeds the worst cost held by
      // sgSet is dropped before its distance or length is looked at.
      if (cost > sgSet.getWorstCost())
      return false;
      if (distance > actualTolerance)
      return false;
      if (length > 125)
      return false;
      return true;
    }

    /**
     * insert the values into result array.
     *
     * @return string array, one entry per suggestion
     */
    private String[] retResult()
    {
      final String[]  result;
      final int[]     costs;
      int             rsize = 0;
      boolean         capped;
      int             best = -1;

        /*-*
         * Algorithm: obtain the best matching members from this array in
         * increasing-cost order, until a margin of 'delta' cost is
         * exceeded.
         */

        result = new String[replySize];
        // costs runs parallel to result, so costs[k] is the cost of result[k].
        costs = new int[replySize];

        // With no suggestions at all the caller gets null, not an empty array.
        if (sgSet.count == 0)
          return (null);

        // Merging of capitalisation variants is done only when the target word starts in lower
        // case; otherwise every pick is kept as it comes.
        capped = Character.isLowerCase(sgSet.target.string[0]);

        // This is a selection by repeated scan: each pass takes the cheapest remaining entry, so
        // the picks come out in increasing cost. The loop ends through the break below once every
        // entry is used.
        while (rsize < result.length)
        {
          /* Find the best member */

          int jj;

          int k = Integer.MAX_VALUE;

          for (jj = 0; jj < sgSet.count; jj++)
          {
            // Because of <=, a tie goes to the later index.
            if (sgSet.sgsSet[jj] != null && sgSet.sgsCost[jj] <= k)
            {
              k = sgSet.sgsCost[jj];
              best = jj;
            }
          }

          if (k == Integer.MAX_VALUE)
            break;

          /* Ok, here it is, and then we'll remove it from consideration */

          result[rsize] = sgSet.sgsSet[best];
          costs[rsize] = sgSet.sgsCost[best];

          // Nulling the slot removes it from later passes, so this method uses up sgSet.
          sgSet.sgsSet[best] = null;

          if (capped == false)
          {
            ++rsize;
            continue;
          }

          /* scan for similar capitalizations to the left */

          for (jj = 0; jj < rsize; jj++)
          {
                if (result[jj] == null)
                  continue;

                int capt = checkCapital(result[rsize], result[jj]);

                // The new pick is the capitalised form of an earlier pick and is not cheaper, so
                // it is dropped and its slot is reused. Since picks arrive in increasing cost,
                // this always happens, e.g. "paris" at 40 followed by "Paris" at 40 or 75.
                if (capt == 1 && costs[rsize] >= costs[jj])
                  break;

                // The earlier pick is the capitalised form of this one. Since costs never fall,
                // this only fires on equal cost, e.g. "Paris" at 40 followed by "paris" at 40; the
                // lower-case form then takes the earlier slot.
                if (capt == 2 && costs[rsize] <= costs[jj])
                {
                  result[jj] = result[rsize];
                  costs[jj] = costs[rsize];
                  break;
                }
          }

          // Only a pick that merged with nothing takes a new slot; otherwise result[rsize] is
          // overwritten by the next pick.
          if (jj == rsize)
          {
             ++rsize;
          }
        }

        /* Apply delta */

        if (deltaCost != 0)
        {
          // The result is cut at the first gap between neighbours larger than deltaCost. For
          // example, costs 40, 75 and 130 with deltaCost 45 keep the first two, since 130 − 75 =
          // 55.
          for (int k = 0; k < rsize - 1; k++)
          if (costs[k + 1] - costs[k] > deltaCost)
          {
            final String[] newResult = new String[k + 1];

            System.arraycopy(result, 0, newResult, 0, newResult.length);

            return (newResult);
          }
        }

        // The array is trimmed to the number of slots actually filled.
        if (rsize < result.length)
        {
          final String[] newResult = new String[rsize];

          System.arraycopy(result, 0, newResult, 0, rsize);

          return (newResult);
        }

        return (result);
    }

    /** Skip decrement heuristic */
    static int aidSkipDec(int num)
    {
      // Counts down to zero and then stays there. A zero skip counter means the operation is
      // allowed at that step.
      if (num != 0)
        return (num - 1);

      else
        return (num);
    }

    /** Skip Inc heuristic */
    static final int aidSkipInc(int num)
    {
      // Turns an allowed (zero) counter into 1, which blocks the operation at the next step. A
      // counter that already blocks keeps its value.
      if (num == 0)
        return (num + 1);

      else
        return (num);
    }

    /**
     * prepare for Remove .
     *
     * @param r - the result WalkerOptions
     * @param old - the specified old WalkerOptions
     */
    private void prepRemoval(final AppmWalkerOptions r, final AppmWalkerOptions old)
    {
      // The caller has already set r.cost. A removal consumes a target character and adds none, so
      // adopLen, the expected output length, shrinks by one.
      r.adopLen    = old.adopLen - 1;
      r.editDistance     = old.editDistance + 1;
      r.level      = old.level + 1;

      r.skipRemoval      = aidSkipDec(old.skipRemoval);
      r.skipInsertion    = aidSkipInc(old.skipInsertion);
      r.skipSubstitution = aidSkipInc(old.skipSubstitution);
      r.skipTransposition = aidSkipInc(old.skipTransposition);
      r.skipRules        = aidSkipDec(old.skipRules);
      // extraCost is added on top of the next edit's own increment, so an edit that follows
      // another edit costs more.
      r.extraCost        = ext2Inc;
      return;
    }

    /**
     * prep transposition .
     *
     * @param r - the result WalkerOptions
     * @param old - the specified old WalkerOptions
     */
    private void prepTransposition(final AppmWalkerOptions r, final AppmWalkerOptions old)
    {
      r.adopLen    = old.adopLen;
      r.editDistance     = old.editDistance;
      r.level      = old.level + 1;

      r.skipRemoval = aidSkipDec(old.skipRemoval);
      r.skipInsertion = aidSkipDec(old.skipInsertion);
      r.skipSubstitution = aidSkipDec(old.skipSubstitution);
      r.skipTransposition = aidSkipInc(old.skipTransposition);
      r.skipRules  = aidSkipDec(old.skipRules);
      r.extraCost = ext2Inc;

      // This assumes the previous character was entered by a substitution. Its subInc is taken
      // back and trnInc charged instead, and editDistance is not raised again, so the swapped pair
      // counts as one edit. With the defaults that is 35 rather than 65 for the second letter.
      r.cost = old.cost - subInc + trnInc;
    }

    /**
     * prep substitution .
     *
     * @param r - the result WalkerOptions
     * @param old - the specified old WalkerOptions
     */
    private void prepSubstitution(final AppmWalkerOptions r, final AppmWalkerOptions old)
    {
      // The caller sets r.cost. A substitution keeps the output length and counts one edit.
      r.adopLen    = old.adopLen;
      r.editDistance     = old.editDistance + 1;
      r.level      = old.level + 1;
      r.skipRemoval = aidSkipDec(old.skipRemoval);
      r.skipInsertion = aidSkipInc(old.skipInsertion);
      r.skipSubstitution = aidSkipDec(old.skipSubstitution);
      r.skipTransposition = aidSkipDec(old.skipTransposition);
      r.skipRules = aidSkipDec(old.skipRules);
      r.extraCost = ext2Inc;
    }

    /**
     * prep Insertion .
     *
     * @param r - the result WalkerOptions
     * @param old - the specified old WalkerOptions
     */
    private void prepInsertion(final AppmWalkerOptions r, final AppmWalkerOptions old)
    {
      r.adopLen    = old.adopLen + 1;
      r.editDistance     = old.editDistance + 1;
      // level stays where it is, because a dictionary character is added without consuming a
      // target character; adopLen grows by one instead.
      r.level      = old.level;
      r.skipRemoval      = aidSkipInc(old.skipRemoval);
      r.skipInsertion    = aidSkipDec(old.skipInsertion);
      r.skipSubstitution = aidSkipDec(old.skipSubstitution);
      r.skipTransposition = aidSkipInc(old.skipTransposition);
      r.skipRules  = aidSkipDec(old.skipRules);
      r.extraCost = ext2Inc;
    }

    /**
     * prep for Match .
     *
     * @param r - the result WalkerOptions
     * @param old - the specified old WalkerOptions
     */
    private void prepMatch(final AppmWalkerOptions r, final AppmWalkerOptions old)
    {
      r.adopLen = old.adopLen;
      r.bofaLevel = old.bofaLevel;
      r.editDistance = old.editDistance;
      r.level = old.level + 1;

      r.skipRemoval = aidSkipDec(old.skipRemoval);
      r.skipInsertion = aidSkipDec(old.skipInsertion);
      r.skipSubstitution = aidSkipDec(old.skipSubstitution);
      r.skipTransposition = aidSkipInc(old.skipTransposition);
      r.skipRules = aidSkipDec(old.skipRules);
      // Rules raise skipRules by the replacement length, so extraCost is carried across the
      // replacement's characters. Once skipRules is zero, a match clears the extraCost.
      if (old.skipRules == 0)
        r.extraCost = 0;
      else
        r.extraCost = old.extraCost;
      r.cost = old.cost;
    }

    /**
     * prep for WhiteSpace .
     *
     * @param r - the result WalkerOptions
     * @param old - the specified old WalkerOptions
     */
    private void prepWhiteSpace(final AppmWalkerOptions r, final AppmWalkerOptions old)
    {
      r.target           = old.target;
      r.bofaLevel        = old.bofaLevel;
      // end selects which BOFA bit lets an entry end a word in finalise. The value 1 is the same
      // one gather starts with.
      r.end              = 1;
      r.adopLen          = old.adopLen + 1;
      r.editDistance           = old.editDistance + 1;
      r.level            = old.level;

      r.skipRemoval      = aidSkipDec(old.skipRemoval);
      r.skipInsertion    = aidSkipDec(old.skipInsertion);
      r.skipSubstitution = aidSkipDec(old.skipSubstitution);
      r.skipTransposition = aidSkipInc(old.skipTransposition);
      r.skipRules  = aidSkipDec(old.skipRules);

      // The next edit after a space insertion also pays remInc on top of ext2Inc.
      r.extraCost = ext2Inc + remInc;
    }

    /**
     * prep for Loop .
     *
     * @param r - the result WalkerOptions
     * @param old - the specified old WalkerOptions
     */
    private void prepLoop(final AppmWalkerOptions r, final AppmWalkerOptions old)
    {
      // Assume target remains the same
      r.target = old.target;
      // With end = 8, a continued compound can only end on an entry whose BOFA has bit 8 set.
      r.end    = 8;
      r.adopLen          = old.adopLen;
      r.editDistance     = old.editDistance;
      r.level            = old.level;
      r.skipRemoval      = old.skipRemoval;
      r.skipInsertion    = old.skipInsertion;
      r.skipSubstitution = old.skipSubstitution;
      r.skipTransposition = old.skipTransposition;
      r.skipRules  = old.skipRules;
      r.cost       = old.cost;
      r.extraCost  = old.extraCost;
      return;
    }

    /**
     * prep for Rule .
     *
     * @param r - the result WalkerOptions
     * @param old - the specified old WalkerOptions
     * @param rulelen - length of rule
     */
    private void prepRule(final AppmWalkerOptions r, final AppmWalkerOptions old, int rulelen)
    {
      r.editDistance     = old.editDistance + 1;
      r.level = old.level - ( old.target.length - old.adopLen);
      // Every skip counter grows by the replacement length, so no edit and no further rule is
      // tried until those characters have been walked. The caller sets cost, target and adopLen.
      r.skipRemoval      = old.skipRemoval + rulelen;
      r.skipInsertion    = old.skipInsertion + rulelen;
      r.skipSubstitution = old.skipSubstitution + rulelen;
      r.skipTransposition = old.skipTransposition + rulelen;
      r.skipRules  = old.skipRules + rulelen;
      r.extraCost        = ext2Inc;
      return;
    }

    /** Assigns the cost increments. */
    public abstract void assignIncrements();

    /** Assigns the allowed edit operations to the initial options. */
    public abstract void assignOperations(AppmWalkerOptions options) throws DLTException;

    /** Returns the edit distance allowed for a word of the given length. */
    public abstract int getTolerance(int length);

    /**
     * Constructor (default).
     *
     * @param p - The shared pool of character buffer objects
     */
    @Deprecated
    public ApproximateMatcher(final CharacterBufferPool p)
    {
      super(p);
      // The deprecated form builds its own pools of 32 objects each. The other constructor uses
      // pools handed in by the caller.
      optionsPool= new Pool();
      optionsPool.init(AppmWalkerOptions.class, poolSize);
      matchBufferPool = new Pool();
      matchBufferPool.init(PoolableMatchBuffer.class, poolSize);
    }

    /**
     * Constructor.
     *
     * @param p - The shared pool of character buffer objects
     * @param optionsPool - The pool of walker options objects
     * @param matchBufferPool - The pool of match buffer objects
     */
    public ApproximateMatcher(final CharacterBufferPool p,
                              Pool   optionsPool,
                              Pool   matchBufferPool)
    {
      super(p, optionsPool);
      // This pool must hold PoolableMatchBuffer objects, because doRules casts what it takes from
      // it.
      this.matchBufferPool = matchBufferPool;
    }
    
    /**
     * <p><code>preSwichHandler</code> is implemented here to configure the
     * copying of temporary object.
     *
     * <p>The <code>end</code>, BOFA level, BOFA POS, POS analyzer, original case
     * and BOFA case fields in the destination object are replaced with the
     * ones in the source object.
     *
     * @see NondeterministicWalker#preSwichHandler(WalkerOptions,WalkerOptions)
     * @param newOptions   - specified destination object
     * @param oldOptions  - specified source copying from object
     */
    @Override
    void preSwichHandler(final WalkerOptions newOptions, final WalkerOptions oldOptions)
    {
      AppmWalkerOptions t = (AppmWalkerOptions) newOptions;
      AppmWalkerOptions f = (AppmWalkerOptions) oldOptions;

      t.end = f.end;
      t.bofaLevel = f.bofaLevel;
      t.bofaPos = f.bofaPos ;
      t.posAnalyzer = f.posAnalyzer;
      t.originalCase = f.originalCase;
      t.bofaCase = f.bofaCase;
    }
    
    /**
     * <p><code>forkNodeHandler</code> is implemented here that looks at all the
     * possible transitions without changing the options.
     *
     * @see NondeterministicWalker#forkNodeHandler(Node,CharacterBuffer,WalkerOptions,WalkerOptions)
     * @param destination   - node object
     * @param frontier  - characters collected so far
     * @param newOptions - options for the next step
     * @param input - descriptor for present walk
     * @exception DLTException if unexpected behavior detected
     */
    @Override
    void forkNodeHandler(final Node      destination,
                         final CharacterBuffer  frontier,
                         final WalkerOptions  newOptions,
                         final WalkerOptions  input) throws DLTException
    {
        final int n = destination.num_trans();

        // All branches share newOptions: prepLoop copies the input unchanged except for end, which
        // becomes 8.
        prepLoop((AppmWalkerOptions)newOptions, (AppmWalkerOptions)input);

        for ( int i = n - 1 ; i >= 0 ; i--)
        {
          Node nextElement = destination.get_trans(i);

          if (nextElement == null) continue;
              
          enumWords(nextElement, frontier, newOptions);
          // Each node from get_trans is disposed of once its subtree has been walked.
          nextElement.dispose();
        }
    }

    /**
     * Handles a node reached through a gloss pointer: only the removal of a
     * target character is tried here.
     *
     * @param destination   - node object
     * @param frontier  - characters collected so far
     * @param newOptions - options for the next step
     * @param input - descriptor for present walk
     * @exception DLTException if unexpected behavior detected
     */
    @Override
    void ptrGlossNodeHandler(final Node      destination,
                             final CharacterBuffer  frontier,
                             final WalkerOptions  newOptions,
                             final WalkerOptions  input) throws DLTException
    {
      // Only dropping a target character is tried here, so with doExtraSuffix off this node adds
      // nothing.
      if (!doExtraSuffix)
        return;

      final AppmWalkerOptions nextOptions = (AppmWalkerOptions) newOptions;
      final AppmWalkerOptions options = (AppmWalkerOptions) input;

      if (options.skipRemoval == 0)
      {
        // preSwichHandler runs first to copy the fields that prepRemoval does not set.
        preSwichHandler(nextOptions, options);
        nextOptions.cost = options.cost + remInc + options.extraCost;

        if (canContinue(options.editDistance + 1, frontier.length, nextOptions.cost))
        {
          prepRemoval(nextOptions, options); /* Removal move */
          // prepRemoval leaves target alone, so it is copied explicitly here.
          nextOptions.target = options.target;
          enumWords(destination, frontier, nextOptions);
        }
      }
    }

    /**
     * Walks through all the transitions of a node, trying match, removal,
     * substitution, transposition and insertion moves.
     *
     * @param destination   - node object
     * @param frontier  - characters collected so far
     * @param newOptions - options for the next step
     * @param input - descriptor for present walk
     * @exception DLTException if unexpected behavior detected
     */
    @Override
    void defaultNodeHandler(final Node      destination,
                            final CharacterBuffer  frontier,
                            final WalkerOptions  newOptions,
                            final WalkerOptions  input) throws DLTException
    {
        final AppmWalkerOptions nextOptions = (AppmWalkerOptions) newOptions;
        final AppmWalkerOptions options = (AppmWalkerOptions) input;

        final int n = destination.num_trans();

        // A node with no transitions has nothing to follow.
        if (n == 0)
          return;

        // A skip counter of zero means the operation is allowed at this step.
        boolean doInsertion = options.skipInsertion == 0;
        boolean doSubstitution = options.skipSubstitution == 0;
        boolean doTransposition = options.skipTransposition == 0;
        boolean doRemoval = options.skipRemoval == 0;

        // If one more edit would break the tolerance or the length cap, every move that raises
        // editDistance is turned off. Transposition stays on, since prepTransposition leaves the
        // distance unchanged. Rules also need a rule dictionary and at least one unread target
        // character.
        if (canContinue(options.editDistance + 1, frontier.length))
        {
          /* Expand rules */
          if (options.skipRules == 0 && rDict != null && options.level < options.target.length)
            doRules(destination, frontier, nextOptions, options);
        }
        else
        {
          doInsertion = false;
          doSubstitution = false;
          doRemoval = false;
        }

        char targetch = (char) 0;  /* no match here */

        nextOptions.target = options.target;

        boolean isTargetUpper = false;

        // Past the end of the target only insertions remain. The case to compare with is then
        // taken from the last character built.
        if (options.level < options.target.length)
        {
          targetch = options.target.string[options.level];
          isTargetUpper = Character.isUpperCase(targetch);
        }
        else
        {
          doSubstitution = false;
          doTransposition = false;
          doRemoval = false;

          if (frontier.length != 0)
            isTargetUpper = Character.isUpperCase(frontier.string[frontier.length - 1]);
        }

        // newBuffer is a copy of frontier. Each transition character is appended to it and removed
        // again afterwards. If no buffer is available, this node is given up silently.
        final CharacterBuffer newBuffer = characterBufferPool.newBuffer(frontier);

        if (newBuffer == null)
          return; /* don`t expand anything */

        /* Removal: recurse without advancing in the dictionary */

        if (doRemoval)
        {
          // A removal skips a target character while staying on the same node, so it is tried
          // once, before the transitions.
          nextOptions.cost = options.cost + remInc + options.extraCost;

          if (canContinue(options.editDistance + 1, frontier.length, nextOptions.cost))
          {
            prepRemoval(nextOptions, options);
            enumWords(destination, newBuffer, nextOptions);
          }
        }

        for (int i = n - 1; i >= 0; i--)
        {
          Node nextElement;

          char currentTrans;

          /* Only an exact match is possible: follow the target character directly */

          if (!doTransposition && !doSubstitution && !doInsertion && !doKatakanaMiddleDot)
          {
            currentTrans = targetch;
            nextElement = destination.next(targetch);
            // When only an exact match is possible, only the transition for targetch can lead
            // anywhere. It is looked up directly, and setting i to 0 makes this the only pass.
            i = 0; /* loop cheat */
          }
          else
          {
            nextElement = destination.get_trans(i);
            currentTrans = destination.get_char(i);
          }

          if (nextElement == null)
            continue;

          boolean isCurrentTransUpper = Character.isUpperCase(currentTrans);

          // A transition that differs from the target only in case is treated as having the
          // target's case, so the case check below does not block it.
          if (isCurrentTransUpper != isTargetUpper && CharacterMapper.toLowerCase(currentTrans)
                == CharacterMapper.toLowerCase(targetch))
              isCurrentTransUpper = isTargetUpper;

          newBuffer.add(currentTrans);

          // Any character other than targetch, including a case variant of it, goes through the
          // edit moves below.
          if (currentTrans != targetch)
          {
              /* Transposition at the start of the word */

              if (doTransposition && options.level == 0 && options.target.length > 1
                    && options.target.string[1] == currentTrans)
              {
                  // At level 0, a character equal to the target's second letter is entered as a
                  // substitution. The lookahead branch can then complete a swap of the first two
                  // letters one level down.
                  nextOptions.cost = options.cost + subInc + options.extraCost;
                  prepSubstitution(nextOptions, options);
                  enumWords(nextElement, newBuffer, nextOptions);
              }

              /* transposition with lookahead */

              if (doTransposition && options.level != 0 && frontier.length != 0
                  && options.target.string[options.level - 1] == newBuffer.string[frontier.length]
                  && options.target.string[options.level] ==
                       newBuffer.string[frontier.length - 1]
                  && (options.editDistance != 0 || options.level == 1))
              {
                  // Example: with target "hte", 't' was built at level 0 by substitution. At level
                  // 1 the transition 'h' matches target[0] and the built 't' matches target[1], so
                  // "th" is taken as a swap.
                  prepTransposition(nextOptions, options);
                  enumWords(nextElement, newBuffer, nextOptions);
                  // Only one swap is taken per node. Because the continue skips the common cleanup
                  // at the end of the loop, the character is removed from newBuffer and the node is
                  // disposed of here.
                  doTransposition = false;
                  newBuffer.decLength();

                  nextElement.dispose();
                  continue; /* Skip substitute and insert */
              }

              if (doSubstitution)
              {
                  nextOptions.cost = options.cost + subInc + options.extraCost;

                  if (canContinue(options.editDistance + 1, newBuffer.length)) {
                    if (!isTargetUpper && isCurrentTransUpper
                        && CharacterMapper.toLowerCase(currentTrans) == targetch)
                      isCurrentTransUpper = isTargetUpper;
                    // A substitution must keep case: a transition whose case differs from the
                    // target's is not substituted.
                    if (isCurrentTransUpper == isTargetUpper) {
                      prepSubstitution(nextOptions, options);
                      enumWords(nextElement, newBuffer, nextOptions);
                    }
                  }
              }

              // An insertion also needs matching case, except for the apostrophe, which may be
              // inserted whatever the case.
              if (doInsertion
                  && (isCurrentTransUpper == isTargetUpper || currentTrans == INSERTABLE_APOSTROPHE))
              {
                nextOptions.cost = options.cost + insInc + options.extraCost;
                if (canContinue(options.editDistance + 1, newBuffer.length, nextOptions.cost))
                {
                  prepInsertion(nextOptions, options);
                  enumWords(nextElement, newBuffer, nextOptions);
                }
              }

              // The middle dot may be inserted even with doInsertion off, at the cost of an
              // insertion. Its flag also forces the full transition loop above.
              if (doKatakanaMiddleDot && isCurrentTransUpper == isTargetUpper && currentTrans == KATAKANA_MIDDLE_DOT) {
                nextOptions.cost = options.cost + insInc + options.extraCost;
                if (canContinue(options.editDistance + 1, newBuffer.length, nextOptions.cost)) {
                  prepInsertion(nextOptions, options);
                  enumWords(nextElement, newBuffer, nextOptions);
                }
              }
          }
          else
          {
              // An exact match adds no cost and no edit.
              prepMatch(nextOptions, options);
              enumWords(nextElement, newBuffer, nextOptions);
          }

          // Removing the appended character makes newBuffer equal to frontier again for the next
          // transition.
          newBuffer.decLength();
          nextElement.dispose();
        }

        characterBufferPool.releaseBuffer(newBuffer);
    }

    /**
     * Applies the rules of the rule dictionary that match the target at the
     * current level. Rules are filtered by their BOFA flags depending on
     * whether the match is at the start of the target and whether it reaches
     * its end. Rules containing a white space are only applied to unedited
     * words and then use up the whole tolerance.
     *
     * @param  node - node to continue on if matched
     * @param  frontier character buffer (string holder)
     * @param  newOptions - options for the next step
     * @param  input - descriptor for present walk
     * @exception DLTException if unexpected behavior detected
     */
    void doRules(final Node      node,
                 final CharacterBuffer  frontier,
                 final WalkerOptions  newOptions,
                 final WalkerOptions  input) throws DLTException
    {
        final AppmWalkerOptions nextOptions = (AppmWalkerOptions) newOptions;
        final AppmWalkerOptions options = (AppmWalkerOptions) input;
        
        // The iterator is set at the current level, so rules are matched against the unread rest
        // of the target.
        itr.setText(options.target.toString());
        itr.setIndex(options.level);

        // This buffer is borrowed from matchBufferPool and is reclaimed by its id at the end of
        // the method.
        final PoolableMatchBuffer ruleMatches= (PoolableMatchBuffer) this.matchBufferPool.evoke();

        ruleMatches.clear();

        rDict.traverse(itr, ruleMatches);

        for (int i = ruleMatches.mpos - 1; i >= 0; i--)
        {
          GlossCollection glossCollection=ruleMatches.gloss[i];
          // index[i] is the target position where match i ends, so firstLetterPosition − level is
          // the length of the matched text.
          int firstLetterPosition = ruleMatches.index[i];
          
          for (Gloss gloss:glossCollection) {
            // Only glosses of type 17 are treated as rules here.
            if (gloss.getType() != GlossTypes.TYPE_TCR) continue;
            
            final TCRGloss rule = (TCRGloss) gloss;
            final int bofa = rule.getBOFA();

            // BOFA bits of a rule: at level 0, bit 1 if the match covers the whole target and bit
            // 2 otherwise; past level 0, bit 8 if the match runs to the end of the target and bit
            // 4 otherwise.
            if (options.level == 0)
            {
              if (options.target.length == firstLetterPosition)
              {
                if ((0 == (bofa & 1)))
                  continue;
              }
              else if ((0 == (bofa & 2)))
                continue;
            }
            else
              if (options.level > 0)
              {
                if (options.target.length == firstLetterPosition)
                {
                  if ((0 == (bofa & 8)))
                    continue;
                }
                else if ((0 == (bofa & 4)))
                  continue;
              }

            // charValue is the replacement text. Its length minus the matched length is how much
            // the target grows.
            final char[] charArray = rule.charValue;

            /* Skip a rule whose replacement is already at this location */

            if (charArray.length >= firstLetterPosition - options.level)
            {
              int     i6;

              for (i6 = 0;
                    i6 < charArray.length
                      && i6 + options.level < options.target.length
                      && charArray[i6] == options.target.string[i6 + options.level]; i6++);

              if (i6 == charArray.length)
                continue;
            }

            int ifound = 0;

            for (int i6 = 0; i6 < charArray.length; i6++)
              if (charArray[i6] == ' ')
              {
                ifound = 1;
                break;
              }

            // A replacement containing a space is only applied to a word that has not been edited
            // yet.
            if ((ifound != 0 && options.editDistance != 0))
                  continue;

            // When rulInc is zero, the rule's own cost is scaled by 128, so a rule cost of 1
            // becomes 128.
            final int cost = (rulInc != 0) ? rulInc : (rule.getCost() << 7);

            nextOptions.cost = options.cost + cost + options.extraCost;

            final int l = rule.charValue.length;

            // prepRule runs before the check, so the check sees the raised editDistance.
            prepRule(nextOptions, options, l);

            if (canContinue(nextOptions.editDistance, frontier.length ,nextOptions.cost) == false)
              continue;

            // The rewritten target comes from the pool and goes back to it after the walk, at the
            // end of this iteration.
            nextOptions.target = characterBufferPool.infix(
                                              frontier, frontier.length,
                                              options.target,
                                              charArray,
                                              firstLetterPosition);

            if (nextOptions.target == null)
              continue;

            // Example: at level 2, a match ending at 4 with a 3-character replacement adds 3 − 2 =
            // 1 to adopLen.
            nextOptions.adopLen = options.adopLen + (l - (firstLetterPosition - options.level));

            final CharacterBuffer newBuffer = characterBufferPool.newBuffer(frontier);

            // A split into two words uses up the whole tolerance, so the rest must match exactly.
            if (ifound != 0)
              nextOptions.editDistance  = actualTolerance;

            if (newBuffer != null)
            {
              // The walk goes on from the same dictionary node, now against the rewritten target.
              ApproximateMatcher.this.enumWords(node,newBuffer, nextOptions);
              ApproximateMatcher.this.characterBufferPool.releaseBuffer(newBuffer);
            }

            ApproximateMatcher.this.characterBufferPool.releaseBuffer(nextOptions.target);
          }
        }
        matchBufferPool.reclaim(ruleMatches.id);
        return;
    }

    /**
     * This handler accepts or rejects words that have reached
     * a terminal condition and then forwards them to the SuggestionSet.
     *
     * @see NondeterministicWalker#finalise(Node,CharacterBuffer,WalkerOptions,WalkerOptions)
     * @param node   - terminal node object
     * @param frontier  - characters collected so far
     * @param newOptions - options for the next step
     * @param input - descriptor for present walk
     * @exception DLTException if unexpected behavior detected
     */
    @Override
    boolean finalise( final Node      node,
                      final CharacterBuffer frontier,
                      final WalkerOptions newOptions,
                      final WalkerOptions input) throws DLTException {

      int bofa = 0;
      int pos = 0;

      int sval = 0 ;

      // When whiteSpaceFlag is true, no space is inserted or matched from here. It starts true if
      // doWhiteSpaces is off and is set after the first split.
      boolean whiteSpaceFlag = !doWhiteSpaces;
      GlossCollection       glossCollection;
      
      final AppmWalkerOptions nextOptions = (AppmWalkerOptions) newOptions;
      final AppmWalkerOptions options = (AppmWalkerOptions) input;

      glossCollection = node.getGloss();

      for (Gloss gloss : glossCollection) {
        switch ( gloss.getType() ){
          case GlossTypes.TYPE_MORPH:
            /* Special accession to POS and BOFA */
            final MidGloss midGloss = (MidGloss)gloss;
            final FeatureSetGloss featureSetGloss =
                    midGloss.getFeatureGloss();
            if ( featureSetGloss != null ) {
                 // A feature gloss that fails is(207) makes the whole node yield nothing.
                 if ( featureSetGloss.is(207)) {
                   bofa = featureSetGloss.getBOFA();
                   pos = featureSetGloss.getPOS();              
                }else
                /* Innapropriate dictionary descriptor, generate error */
                  return false;
              /* If case controlled descend and get the case gloss for approximates */
             if (options.originalCase != null && options.bofaLevel == 0 ){
               // The entry's case gloss is only taken when the input's case is tracked and this is
               // the first part of a word.
               final int l = gloss.numChildren();
               for ( int i = 0; i < l ; i++ ) {
                 if ( gloss.getChild(i).getType() == GlossTypes.TYPE_CASE ) {
                   nextOptions.bofaCase = (CaseGloss)gloss.getChild(i);
                   sval = 0;
                   whiteSpaceFlag = !doWhiteSpaces;
                   break;
                 }
               }
             }
            }
               
            break;
          case GlossTypes.TYPE_FEATURESET:
            /* Preferred POS descriptor */
            final FeatureSetGloss fs = (FeatureSetGloss) gloss;

            /* Innapropriate dictionary descriptor */
            if (fs.is(207) == false)
              return false;

            bofa = fs.getBOFA();
            pos  = fs.getPOS();
            break;

          case GlossTypes.TYPE_TCR:
            /* Rule glosses are not terminals */
            continue;

          default:
            // Any other gloss is treated as BOFA 1.
            bofa = 1;
          }

          /* Drop the entry if the combination can not be supported morphologically */

          if ( !nextOptions.posAnalyzer.canContinueWithPos(
                      pos, options.bofaPos, options.bofaLevel, frontier))
            continue;

          int weightGuess;
          if (extraRanking){
            // With extraRanking, the weight of an IntegerGloss of type 18 is added to the cost. A
            // missing weight defaults to getScaleFactor() − 1, but never below 0.
            weightGuess = -1;

             if (bofa == 1)
             {
               if ( gloss.getType() == GlossTypes.TYPE_MORPH ){
                 final IntegerGloss weightGloss = (IntegerGloss) ((MidGloss)gloss).getGloss(GlossTypes.TYPE_INTEGER);
                 if (weightGloss != null)
                   weightGuess = weightGloss.weight;
               }
               else if (gloss.getType() == GlossTypes.TYPE_INTEGER)
                 weightGuess = ((IntegerGloss) gloss).weight;
             }
           
             if ( weightGuess == -1 )
              weightGuess = getScaleFactor() - 1 < 0?0: getScaleFactor() - 1;
          }
          else
            weightGuess = 0;

          // The entry can end a word only if its BOFA shares a bit with end: 1 from the start, 8
          // after a compound loop.
          if (( bofa & options.end ) != 0 ) {

            // lex is the number of target characters not yet consumed. For example, adopLen 7 with
            // 5 characters built leaves 2.
            int lex = options.adopLen - frontier.length;

            // sval stops later glosses of this node from adding the same word again.
            if ( sval == 0 ){
              if ( lex == 0  ){
                  sval = 1;
                  process ( frontier,
                          options.cost + weightGuess,
                          nextOptions.bofaCase,
                          nextOptions.originalCase,
                          (nextOptions.bofaLevel != 0),
                          gloss);
              }

              if ( lex > 0  && doExtraSuffix) {
                // Dropping lex trailing characters costs lex removals plus lex − 1 extra costs.
                // With the defaults and lex = 2 that is 2·40 + 1·10 = 90, on top of the running
                // cost and the weight.
                int  newCost = options.cost + lex * remInc + (lex-1) * ext2Inc + weightGuess;

                boolean genit = (sval == 0)
                    && canContinue(options.editDistance + lex, frontier.length, newCost);

                if ( genit == true ){
                  sval = 1;
                  process ( frontier,
                          newCost,
                          nextOptions.bofaCase,
                          nextOptions.originalCase,
                          (nextOptions.bofaLevel != 0),
                          gloss);
                }
              }
            }

            /*+*
             * White space insertion
             */
            if ( whiteSpaceFlag == false && lex > 0 &&
               (bofa & 1) !=0 ) {
                // A punctuation mark at the split point stays with the first word, and the second
                // word starts after it. For example, "word,next" becomes "word, " followed by a
                // walk for "next".
                int letterPosition=options.level;

                    if ( options.target.string[options.level]=='.' ||
                         options.target.string[options.level]==',' ||
                         options.target.string[options.level]=='!' ||
                         options.target.string[options.level]=='?' ||
                         options.target.string[options.level]==':' ||
                         options.target.string[options.level]==';' ) {

                        if ( options.level < options.target.length-1 )
                          letterPosition=options.level+1;
                    }

                if ( options.target.string[letterPosition] != ' ') {
                    /* Insertion of white space if target character is not space  */
                    if (options.editDistance == 0) {

                      // Only an unedited prefix may be split. The split then uses up the whole
                      // tolerance, so the second word must match exactly.
                      nextOptions.cost = options.cost + whtInc + options.extraCost + weightGuess;

                      boolean genit = (canContinue(options.editDistance + 1, frontier.length, nextOptions.cost));
                      
                      if ( genit == true ) {
                        final CharacterBuffer newBuffer = characterBufferPool.newBuffer(frontier);
                        
                        if (newBuffer != null) { /* Ignore on failure without raising error */
                          if ( letterPosition != options.level ) /* insert split letter */
                            newBuffer.add(options.target.string[options.level]);

                          newBuffer.add(' ');

                          prepWhiteSpace(nextOptions, options);
                          nextOptions.level=letterPosition;
                          nextOptions.editDistance = actualTolerance;
                          // The next word is walked from the root of iDict.
                          final Node traversNode=iDict.getNet().first();

                          enumWords(traversNode, newBuffer, nextOptions);

                          if (traversNode!= null) traversNode.dispose();

                          characterBufferPool.releaseBuffer(newBuffer);

                          whiteSpaceFlag = true;
                        }
                      }
                    }
                }
                else if ( whiteSpaceTokenization  ) {
                  /*+*
                   * White space tokenization
                   */

                  final CharacterBuffer newBuffer = characterBufferPool.newBuffer(frontier);

                  // The target already has a space here, so the space is matched rather than
                  // inserted, and the next word starts from the root.
                  if (newBuffer != null) { /* Ignore on failure without raising error */
                    newBuffer.add(' ');
                    prepMatch(nextOptions, options);
                    nextOptions.target = options.target;
                    nextOptions.cost = nextOptions.cost + weightGuess;

                    // With strictMWU, a first word that has been edited leaves no tolerance for
                    // the next one.
                    if ( strictMWU && nextOptions.editDistance != 0 )
                      nextOptions.editDistance = actualTolerance;

                    // Under extraRanking the matched space is charged like an insertion.
                    if ( extraRanking )
                      nextOptions.cost += insInc;
                    final Node traversNode=iDict.getNet().first();

                    enumWords ( traversNode, newBuffer,nextOptions );

                    if (traversNode!= null)  traversNode.dispose();

                    characterBufferPool.releaseBuffer(newBuffer);

                    whiteSpaceFlag = true;
                  }
                }
              }
          }

          /* Continue with the next part of a compound word */

          if ( doCompoundLooping && (frontier.length < options.adopLen) ) {

            // A next compound part may follow a first part whose BOFA has bit 2, or a later part
            // whose BOFA has bit 4.
            if ((options.bofaLevel != 0 && (bofa & 4) !=  0   ) ||
                (options.bofaLevel == 0 && (bofa & 2) !=  0  ) )
            {
              /* Prepare for next state */
              prepLoop(nextOptions, options);
              // bofaPos keeps the first part's POS for all later parts.
              nextOptions.bofaPos = (options.bofaLevel != 0) ? options.bofaPos : pos;
              nextOptions.bofaLevel = options.bofaLevel + 1;

              // Joining parts is free for an unedited word and costs bofaInc otherwise.
              // setPosAnalyzer sets bofaInc to whtInc for German and Dutch.
              nextOptions.cost = options.cost + ((options.editDistance == 0) ? 0 : bofaInc);

              if (canContinue(options.editDistance, frontier.length ,nextOptions.cost))
              {
                  CharacterBuffer newBuffer = characterBufferPool.newBuffer(frontier);

                  if (newBuffer != null)
                  {
                    Node traversNode = iDict.getNet().first();
                    enumWords( traversNode, newBuffer, nextOptions);
                    if (traversNode!= null)  traversNode.dispose();
                    characterBufferPool.releaseBuffer(newBuffer);
                  }
              }
            }
          }
      }
      // Suggestions are collected in sgSet, never through the return value.
      return false;
    }
    
    /**
     * Insert a word into the SuggestionSet
     *
     * @param td the word to be added
     * @param incCost  The cost accumulated so far
     * @param bofaCase Case gloss of the dictionary entry, if any
     * @param originalCase Case of the input word, if any
     * @param polcase Whether the word is a compound and must be validated
     * @param glossMID the gloss of the terminal
     * @exception DLTException if unexpected behavior detected
     */
   private void process(CharacterBuffer td,
                        final int incCost,
                        final CaseGloss bofaCase,
                        final CaseGloss originalCase,
                        boolean polcase,
                        final Gloss glossMID)
   throws DLTException 
   {
     // dcost gathers the case and first/last-letter surcharges. For example, "this" for target
     // "xhis" pays ext1Inc, but for target "htis" it does not, since its first two letters are
     // only swapped.
     int     dcost = 0;

     /* Appropriate case assignment */

     if ( bofaCase != null  )
     {
         int caseHandlingMethod= this.caseHandlingMethod;
         
         int featureFlag = firstWordOfSentence ? 268700161 : 268698113;
         
         // A validator's case handling mode overrides the one set in setPosAnalyzer.
         if (spellerValidator != null)
           caseHandlingMethod = spellerValidator.getCaseHandlingMethod();
         CaseGloss bofaCase2 = bofaCase.chooseCompatibleCase(caseHandlingMethod,originalCase,featureFlag);

         CharacterBuffer crazyOutput = null;
         
         // A change from the input's case costs caseInc, unless the input's mixed case could be
         // carried over letter by letter.
         if (bofaCase2 != originalCase )
         {
           if (originalCase.isCrazyCase())
             crazyOutput = transferCrazyCase(td);
           
           if ( crazyOutput == null ) dcost += caseInc;
         }
   
         if (crazyOutput != null)
           td = crazyOutput;
         else
           td = td.applyCase(bofaCase2);
     } else
     /* Otherwise, generate case from input to target string */
     if ( originalCase != null )
     {
       td = td.applyCase(originalCase);  /* Retarget original string */
     }

     /*
      * Don't qualify a match if it is an exact one, unless exact matches
      * are allowed
      */
     if  (!allowExactMatch && (td.equals(sgSet.target)) )
        return;

     /* Extra cost if the first or the last characters differ from the
      * target and are not just swapped.
      */
     if (td.length > 2 && sgSet.target.length > 2)
       if (sgSet.target.string[0] != td.string[0] )
         if (sgSet.target.string[1] != td.string[0] || ( sgSet.target.string[0] != td.string[1] )  )
           dcost += ext1Inc;

     // The last letters are checked only when both words are longer than 3, and a swap of the last
     // two is excused. For example, "this" for target "thsi" pays nothing, while "this" for "thix"
     // pays ext1Inc.
     if (td.length > 3 && sgSet.target.length > 3)
       if (sgSet.target.string[sgSet.target.length-1]
            != td.string[td.length-1] )
         if (sgSet.target.string[sgSet.target.length-1]
               != td.string[td.length-2] || ( sgSet.target.string[sgSet.target.length-2] != td.string[td.length-1] ) )
          dcost += ext1Inc;


      dcost += incCost;

      /* Push the string into sgSet unless testing and if the word fails */

      if (polcase)
      {
        // Compound results are added only if the validator accepts them.
        if ( spellerValidator == null || spellerValidator.isValidSuggestion(td.toString()))
          sgSet.add(td.toString(), dcost);
      }
      else
         sgSet.add(td.toString(), dcost);

      return;
    }

    /**
     * Transfers the case of the target word onto the input word.
     *
     * @param input - the input word
     * @return a buffer with the combined case, or null if
     *          the characters don't match up
     */
    private CharacterBuffer transferCrazyCase(final CharacterBuffer input)
    {
        final CharacterBuffer target = sgSet.target;
          
        int ii=0, jj=0;

        // The first pass checks that the two words line up and returns null at the first mismatch.
        // Where the target letter is upper case, the input must have the same letter (a lower-case
        // one only at position 0 or after a skipped space); elsewhere the letters must be equal.
        while (jj < target.position() )
        {
          if (ii >= input.position())
            return (null);
            
          char c1 = target.string[jj];
          char c2 = input.string[ii];
            
          if (Character.isUpperCase(c1))
            if (Character.isUpperCase(c2) == false)
            {  	
              if (c2 == ' ')
                if (++ii < input.position())
                  c2 = input.string[ii];
                else return(null); /* No match */
              else if ( jj != 0 )
                return (null);
              if (c1 != Character.toUpperCase(c2))
                return (null);
            }
            else;
          else 
            if (c1 != c2)
              return (null);

          jj++;
          ii++;
        }

        // Every input character must be used.
        if (ii != input.position())
          return (null);

        /* Long enough string */
        final CharacterBuffer buffer = new CharacterBuffer();
          
        // The second pass builds the result. For example, target "McDonald" and input "mc donald"
        // give "Mc Donald".
        ii=0; jj=0;
          
        while (jj < target.position() )
        {
          char c1 = target.string[jj];
          char c2 = input.string[ii];

          if (Character.isUpperCase(c1))
          {
            if (c2 == ' ')
              /* Keep the white space off the case population */
            {
              buffer.add(c2);
              c2 = input.string[++ii];
            }

            buffer.add(Character.toUpperCase(c2));
          }
          else
            buffer.add(c2);
            
          jj++;
          ii++;
        }
        
        return buffer;
    }

    /**
     * Compares two strings of the same length that differ at most in the
     * first character.
     * Return 1 if the first character of a is the upper case of the first character of b;
     *       2 if the first character of b is the upper case of the first character of a;
     *       and 0 otherwise.
     *
     * @param a  first string to be compared
     * @param b  second string to be compared
     */
    private int checkCapital(final String a, final String b)
    {
        /* Check to see if all is the same but for capitalization */

        if (a.length() != b.length())
          return (0);

        // Everything after the first character is compared. For example, checkCapital("Paris",
        // "paris") returns 1.
        if (false == (a.regionMatches(1, b, 1, b.length() - 1)))
          return (0);

        char a1 = a.charAt(0);
        char b1 = b.charAt(0);

        if (a1 == b1)
          return (0);

        if ( a1 == Character.toUpperCase(b1))
          return(1);

        if ( b1 == Character.toUpperCase(a1))
          return(2);

        return (0);
    }


    /**
     * Words the dictionary rejects are nulled in place, and retResult skips null slots.
     */
    void verifyIsSuggestion(final String[] wordList, final int listLength,final Dictionary dictionary)
    {
      for (int i=0; i<listLength; i++)
      {
        if (wordList[i] == null) continue;
        if (!checkIsSuggestion(wordList[i], dictionary)) wordList[i]=null;
      }
    }
    
  /**
     * Checks whether a word may be suggested: it may if it is not in the
     * dictionary or if none of its feature glosses rejects it.
     *
     * @param word the specified the word
     * @param dictionary the dictionary to look the word up in
     * @return true if the word may be suggested
     */
   private boolean checkIsSuggestion(final String word, final Dictionary dictionary)
    {
      GlossCollection gc = dictionary.get(word);
      // A word the dictionary does not know may be suggested.
      if (gc == null) return (true);

      for (Gloss g : gc) {
        switch ( g.getType() ){
          case GlossTypes.TYPE_MORPH:
            /* Special accession to POS and BOFA */
            final MidGloss mid = (MidGloss)g;
            final FeatureSetGloss fs = mid.getFeatureGloss();
            if ( fs != null ) {
                if ( fs.is( 207 ) == false ) {
                     return (false);
                }
            }
          break;
          case GlossTypes.TYPE_FEATURESET:
            /* Preferred POS descriptor */
            final FeatureSetGloss  featureGloss      = (FeatureSetGloss) g;

            /* Innapropriate dictionary descriptor */
            if ( false ==  featureGloss.is(207))
              return (false);
            break;
          }
      }

      return(true);
    }

    /**
     * Accession to the search method suggestion lookup.
     *
     * @param word String text word to which suggestions should be found.
     * @param dictArray dictionaries to search for suggestions.
     * @param rulesDict dictionary of rules; if null, the searched dictionary is used
     * @param n max number of suggestions to return
     * @param useRules whether rules are applied
     * @return an array up to N suggestions.
     */
    @Override
    public   String[]          gather(final String   word,
                                      final Dictionary[]         dictArray,
                                      final Dictionary rulesDict,
                                      int              n,
                                      boolean           useRules)
                                
    throws DLTException

    {
      // Each call starts a fresh SuggestionSet, and replySize caps the number of results.
      sgSet = new SuggestionSet(n, new CharacterBuffer(word));
      replySize = n;

      boolean                  summaryDone = false;


      for (int dictIt =0; dictIt < dictArray.length; dictIt++) {
         iDict = dictArray[dictIt];

         // Dictionaries whose summary has function 85 take no part, neither in the walk nor in the
         // verification pass.
         if (iDict!=null && !iDict.getSummary().hasFunction(GlossTypes.TYPE_TOKEN_CLASS)) {
           if (summaryDone) {
             final String[] languages = iDict.getLanguages();
             String lang = "";

             for (int i=0; i<languages.length; i++)
               lang += languages[i]+" ";

             final String warning=lang
                                +
                                iDict.getSummary().getVersionStr();
             sgSet.add(warning,0);
           }
           else  {
              // The initial options come from optionsPool and are reclaimed by id on every exit
              // below.
              AppmWalkerOptions  options = (AppmWalkerOptions)optionsPool.evoke();

              // rDict is rulesDict if given, otherwise the searched dictionary, or null when rules
              // are off, which disables doRules.
              rDict = useRules? (rulesDict != null?rulesDict:iDict):null;

              // For a lower-case dictionary the walk runs on the lowered word, and originalCase
              // records the input's case so it can be put back on output.
              if ( iDict.getSummary().isLowerCase() ) {
                options.originalCase = new CaseGloss(word);
                if ( options.originalCase.isLowerCase() == false )
                    options.target = new CharacterBuffer(word.toLowerCase());
                else
                    options.target = new CharacterBuffer(word);
              } else {
                options.originalCase = null;
                options.target = new CharacterBuffer(word);
              }

              if (options.target.string == null) {
                optionsPool.reclaim(options.id);
                return null;
              }

              options.end = 1;
              options.adopLen = word.length();
              options.editDistance = 0;
              options.level          = 0;
              options.skipRemoval      = 0;
              options.skipTransposition = 0;
              options.skipRules  = 0;
              options.extraCost        = 0;
              options.cost = 0;
              options.bofaLevel        = 0;
              options.bofaPos      = 0;
              options.bofaCase     = null;

              // Increments are assigned before setPosAnalyzer, which may overwrite bofaInc.
              assignIncrements();

              assignOperations(options);

              /* Initital tolerance */

              actualTolerance = getTolerance(word.length());
              setPosAnalyzer(options, dictArray);

              if (spellerValidator != null) {
                ((SuggestionValidator)spellerValidator).open();
                sgSet.filter_spec = spellerValidator.getCharacterFilter();
              }
              
              final CharacterBuffer newBuffer = characterBufferPool.newBuffer();

              newBuffer.clear();

              Node               entry = iDict.getNet().first();

              enumWords(entry, newBuffer, options);

              if (entry != null) {
                entry.dispose();
                entry = null;
              }

              optionsPool.reclaim(options.id);

              characterBufferPool.releaseBuffer(newBuffer);
              
              if (spellerValidator != null)
                ((SuggestionValidator)spellerValidator).close();
           }
         }
      }

      /* Drop generated words that the dictionaries do not accept as suggestions */
      if (!summaryDone) {
        // Every searched dictionary may reject a generated word.
        for (int dictIt =0; dictIt < dictArray.length; dictIt++) {
          final Dictionary dictionary = dictArray[dictIt];
         if (dictionary != null && !dictionary.getSummary().hasFunction(GlossTypes.TYPE_TOKEN_CLASS))
           verifyIsSuggestion(sgSet.sgsSet, sgSet.count, dictionary);
        }
      }

      return (retResult());
    }

   protected void setPosAnalyzer(AppmWalkerOptions options, Dictionary[] dictArray) throws DLTException {
     // Defaults are set first; then the first language matching one of the prefixes below decides,
     // and later languages are ignored.
     options.posAnalyzer = POS_ANALYZER;
     spellerValidator = null;
     caseHandlingMethod=67372551;
     final String[] languages = iDict.getLanguages();
     for ( int i=0; i<languages.length; i++ ) {
       
       String language=languages[i].toLowerCase();

       // Any "de" language counts unless its name contains "prereform".
       if ( language.startsWith("de")
           && language.indexOf("prereform") < 0 )
       {
         options.posAnalyzer = DE_REFORMED_POS_ANALYZER;

         bofaInc = whtInc;
         
         spellerValidator = new SuggestionValidator(dictArray, language);
         break;
       }
       else if ( language.startsWith("en") )
       {
         options.posAnalyzer = LOOSE_POS_ANALYZER;
         
         spellerValidator = new SuggestionValidator(dictArray, language);

         // This method turns doCompoundLooping on but never turns it off.
         doCompoundLooping = true;
         
         break;
       }
       else if ( language.startsWith("sv")  ) {
         options.posAnalyzer = HYPHEN_APOSTROPHE_POS_ANALYZER;
         break;
       }
       else if ( language.startsWith("nl")  ) {
         options.posAnalyzer = DE_REFORMED_POS_ANALYZER;
         bofaInc = whtInc;
         break;
       }
       else if ( language.startsWith("es") ) {
         options.posAnalyzer = ES_POS_ANALYZER;
         break;
       }
       else if ( language.startsWith("ar") ) {
         options.posAnalyzer = SIMPLE_POS_ANALYZER;
         spellerValidator = new SuggestionValidator(dictArray, language);
         break;
       }
       else if ( language.startsWith("fr") ) {
         options.posAnalyzer = SIMPLE_POS_ANALYZER;
         doCompoundLooping = true;
         
         spellerValidator = new SuggestionValidator(dictArray, language);
         break;
       }

     } // for languages
   }
   
  /**
     * The MatchBuffer object used for rule matching from this walker.
     */
  public static class PoolableMatchBuffer extends MatchBuffer implements Poolable {
     public int id=-1;

     @Override
     public void reg4pool (int newid, Pool p) {
       // id is the pool slot used by doRules to reclaim the buffer; it stays -1 until registered.
       id = newid;
     }
  }

}
