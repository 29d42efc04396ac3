/*
 * Splits text into typed tokens by character class and cuts the tokens into sentences. For each
 * Hebrew token it then picks the most likely split into leading proclitics plus a stem, and the
 * most likely dictionary analysis of that stem. Each public entry point stores its input in _text,
 * runs tokenize and divideToSentences, then walks every sentence left to right: analyzeToken
 * builds and scores candidate chains, and the best chain is linked after the previous word, so
 * later words are scored against it. Scores combine per-token factors with part-of-speech trigram
 * probabilities from the dictionary. getInstance hands out a single shared instance; its entry
 * points are synchronized, which serialises use of the shared _text and searchTokens fields.
 */
package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.TaggerException;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.GenderType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.NumberType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.PersonType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.TenseType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.VoiceType;
import com.ibm.dltj.tagger.impl.LemmaTableHe.LemmaInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.AnalysisInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.Proclitic;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfoMultiLemmas;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.WordComponent;

import java.io.IOException;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

/*
 * Lemmatize and tag a Hebrew string.
 */
public class HebrewTagHandler
{
    /**
     * The instance is built by the first getInstance, and that loads the dictionary.
     */
    private static HebrewTagHandler hebrewTagHandler;
    
    /**
     * Loaded once in the constructor; every inflection, lemma and part-of-speech probability
     * lookup goes through it.
     */
    private MorphDictionaryHe       _dictionary = null;
    /**
     * Text being processed; each entry point sets it with a trailing newline before tokenize reads
     * it, because tokenize stops one character short of the end and reads that last character only
     * as lookahead.
     */
    private String                  _text;
    /**
     * Set true at the start of getProbableLemmas and false at its end; passed into every proclitic
     * token that getStemOptions builds.
     */
    private boolean                 searchTokens = false;
    /**
     * Words registered by initAdditionalData: each is offered as one more analysis, with its part
     * of speech and factor, beside what the dictionary has for it.
     */
    private final Map<String, WordComponent> additionalData = new HashMap<String, WordComponent>();

    /**
     * Proclitics keyed by slot, -5 through -1; getStemOptions and the Quote2 prefix scan try the
     * slots in ascending order, so vav (-5) can only be stripped before shin (-4), bet (-2) or the
     * article hay (-1).
     */
    private static final Map<Integer, ArrayList<Proclitic>> proclitics;
    /**
     * getCharType reads only the keys: any character present here, whether a Hebrew letter, vowel
     * point, dagesh, shin or sin dot, geresh or gershayim, is classed HebSign.
     */
    private static final Map<Character, Character> charMap;
    /**
     * Letters that, when they stand directly before an apostrophe lying between two Hebrew
     * letters, keep the apostrophe inside the word instead of splitting the token there.
     */
    private final static char[] VolatileLetters = new char[]
            {'\u05D2','\u05D3','\u05D6','\u05D7','\u05E2','\u05E6','\u05E5','\u05EA'}; // gimel daled zaayin xet ayin zadi ztadi tav
    /**
     * Characters that getCharType classes as punctuation; the quote marks and the period among
     * them get their own classes (Quote1, Quote2, Period).
     */
    private final static char[] PunctuationMarks = new char[]
            {'.', ',', ':', ';', '!', '?', '"', '\u201C', '\u201D', '\u201E', '\u05F4', '\'', '`', '\u2018', '\u2019',
             '\u201A', '\u05F3', '(', ')', '[', ']', '{', '}', '<', '>', '*', '-', '\u2013', '\u2014', '\u05BE', '\\', '/', '|', '_'};
    /**
     * Symbols classed WordSymbol; assignTokenType applies the same split rules to them as to
     * punctuation.
     */
    private final static char[] WordSymbols = new char[]
            {'#', '$', '%', '&', '+', '=', '@', '^', '~'};
    /**
     * A token whose first character is one of these, and which is followed by whitespace, closes a
     * sentence in divideToSentences.
     */
    private final static char[] endCharacters = new char[] {'.', '?', '!'};

    
    /**
     * Builds the proclitic table; each proclitic is created with the same order number as the slot
     * it is filed under, and within a slot the list order is the order in which matches are tried.
     */
    static
    {
        Proclitic procW = new Proclitic("\u05D5", -5, 1.1,   (short) -1, PartOfSpeechType.Coordinator );    // vav
        Proclitic procS = new Proclitic("\u05E9", -4, 0.4,   (short) -1, PartOfSpeechType.Subordinator );   // shin
        // Two hay entries share slot -4 and share their text with the article hay in slot -1;
        // getStemOptions tries all three, while the Quote2 scan in assignTokenType skips hay
        // entries whose definiteness is -1.
        Proclitic procHsub  = new Proclitic("\u05D4", -4, 0.05,  (short) -1, PartOfSpeechType.Subordinator, true );     // hay
        Proclitic procHadv  = new Proclitic("\u05D4", -4, 0.001, (short) -1, PartOfSpeechType.AdverbSentence, true );   // hay
        Proclitic procLKS   = new Proclitic("\u05DC\u05DB\u05E9", -3, 0.01,  (short) -1, PartOfSpeechType.SubordinatorTemporal );   // lamed caf shin
        Proclitic procMS    = new Proclitic("\u05DE\u05E9", -3, 0.005, (short) -1, PartOfSpeechType.SubordinatorTemporal );   // mem shin
        Proclitic procKS    = new Proclitic("\u05DB\u05E9", -3, 0.7,   (short) -1, PartOfSpeechType.SubordinatorTemporal );   // caf shin
        Proclitic procK     = new Proclitic("\u05DB",       -3, 0.07,  (short)  0, PartOfSpeechType.Qualifier, true );        // caf
        Proclitic procM     = new Proclitic("\u05DE",       -2, 0.02,  (short) -1, PartOfSpeechType.Preposition );             // mem
        Proclitic procB     = new Proclitic("\u05D1",       -2, 0.2,   (short)  0, PartOfSpeechType.Preposition, true );      // bet
        Proclitic procL     = new Proclitic("\u05DC",       -2, 0.1,   (short)  0, PartOfSpeechType.Preposition, true );      // lamed
        Proclitic procHart  = new Proclitic("\u05D4",       -1, 0.8,   (short)  1, PartOfSpeechType.Article );                // hay
        
        ArrayList<Proclitic> proclitics5 = new ArrayList<Proclitic>();
        ArrayList<Proclitic> proclitics4 = new ArrayList<Proclitic>();
        ArrayList<Proclitic> proclitics3 = new ArrayList<Proclitic>();
        ArrayList<Proclitic> proclitics2 = new ArrayList<Proclitic>();
        ArrayList<Proclitic> proclitics1 = new ArrayList<Proclitic>();
        
        proclitics5.add(procW);
        proclitics4.add(procS); proclitics4.add(procHsub); proclitics4.add(procHadv);
        proclitics3.add(procLKS); proclitics3.add(procMS); proclitics3.add(procKS); proclitics3.add(procK);
        proclitics2.add(procM); proclitics2.add(procB); proclitics2.add(procL);
        proclitics1.add(procHart);
        
        // proclitics.get(order) is called for each order from -5 to -1 with no null check, so all
        // five keys must stay present.
        proclitics = new HashMap<Integer, ArrayList<Proclitic>>();
        proclitics.put(-5, proclitics5);
        proclitics.put(-4, proclitics4);
        proclitics.put(-3, proclitics3);
        proclitics.put(-2, proclitics2);
        proclitics.put(-1, proclitics1);
        
        // Only containsKey is read, so adding a key makes that character part of Hebrew runs in
        // tokenize and sends tokens starting with it down the Hebrew path of analyzeToken.
        charMap = new HashMap<Character, Character>();
        charMap.put('\u05B0', ':'); // Hebrew smSheva
        charMap.put('\u05B1', 'e'); // Hebrew smHatefLe
        charMap.put('\u05B2', 'a'); // Hebrew smHatefPa
        charMap.put('\u05B3', 'o'); // Hebrew smHatefQa
        charMap.put('\u05B4', 'i'); // Hebrew smHiriq
        charMap.put('\u05B5', 'e'); // Hebrew smTsere
        charMap.put('\u05B6', 'e'); // Hebrew smSegol
        charMap.put('\u05B7', 'a'); // Hebrew smPatah
        charMap.put('\u05B8', 'a'); // Hebrew smQamats
        charMap.put('\u05B9', 'o'); // Hebrew smHolam
        charMap.put('\u05BA', 'o'); // Hebrew smHolamHaser
        charMap.put('\u05BB', 'u'); // Hebrew smQubuts
        charMap.put('\u05BC', '.'); // Hebrew smDagesh
        charMap.put('\u05C1', '>'); // Hebrew smShinDot  Sin flag
        charMap.put('\u05C2', '<'); // Hebrew smSinDot   Shin flag
        charMap.put('\u05C7', 'o'); // Hebrew qamatsqatan
        charMap.put('\u05D0', 'A'); // Hebrew leletter 'alef' (303)
        charMap.put('\u05D1', 'B'); // Hebrew leletter 'bet' (304)
        charMap.put('\u05D2', 'G'); // Hebrew leletter gimel
        charMap.put('\u05D3', 'D'); // Hebrew leletter 'dalet' (307)
        charMap.put('\u05D4', 'H'); // Hebrew leletter 'he' (308)
        charMap.put('\u05D5', 'V'); // Hebrew leletter 'vav' (309)
        charMap.put('\u05D6', 'Z'); // Hebrew leletter zayin
        charMap.put('\u05D7', 'J'); // Hebrew leletter 'het' (311)
        charMap.put('\u05D8', 'T'); // Hebrew leletter 'tet' (312)
        charMap.put('\u05D9', 'Y'); // Hebrew leletter 'yod' (313)
        charMap.put('\u05DA', 'K'); // Hebrew final leletter 'kaf' (314)
        charMap.put('\u05DB', 'K'); // Hebrew leletter 'kaf' (315)
        charMap.put('\u05DC', 'L'); // Hebrew leletter 'lamed' (316)
        charMap.put('\u05DD', 'M'); // Hebrew final leletter 'mem' (317)
        charMap.put('\u05DE', 'M'); // Hebrew leletter 'mem' (318)
        charMap.put('\u05DF', 'N'); // Hebrew final leletter 'nun' (319)
        charMap.put('\u05E0', 'N'); // Hebrew leletter 'nun' (320)
        charMap.put('\u05E1', 'S'); // Hebrew leletter samech
        charMap.put('\u05E2', 'E'); // Hebrew leletter 'ayin' (323)
        charMap.put('\u05E3', 'F'); // Hebrew final leletter 'fe' (324)
        charMap.put('\u05E4', 'P'); // Hebrew leletter 'pe' (325)
        charMap.put('\u05E5', 'C'); // Hebrew final leletter 'tsadi' (326)
        charMap.put('\u05E6', 'C'); // Hebrew leletter 'tsadi' (327)
        charMap.put('\u05E7', 'Q'); // Hebrew leletter 'qof'
        charMap.put('\u05E8', 'R'); // Hebrew leletter 'resh' (329)
        charMap.put('\u05E9', 'W'); // Hebrew leletter 'shin'
        charMap.put('\u05EA', 'X'); // Hebrew leletter 'tav'
        charMap.put('\u05F3', '\u2018'); // Hebrew punctuation geresh
        charMap.put('\u05F4', '\u201C'); // Hebrew punctuation gershayim
    }

    
    /**
     * Lazily creates the single instance; being synchronized, concurrent first calls load the
     * dictionary once. If the constructor throws, the field stays null and the next call tries
     * again.
     */
    public static synchronized HebrewTagHandler getInstance()
    {
        if (hebrewTagHandler == null)
            hebrewTagHandler = new HebrewTagHandler();
        return hebrewTagHandler;
    }

    
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private HebrewTagHandler()
    {
        try
        {
            // If loading fails, the exception is printed and rethrown, so getInstance throws.
            _dictionary = new MorphDictionaryHe();
        }
        catch (TaggerException | IOException e)
        {
            e.printStackTrace();
            throw new IllegalStateException("Hebrew dictionary could not be loaded", e);
        }
    }
    
    
    /**
     * Returns the analysed tokens of the whole text keyed by onset, in text order, adding a
     * newline only if one is missing. A null input leaves _text as the previous call set it, so
     * that text is analysed again; with no previous call, analyze catches the failure and returns
     * null.
     */
    public synchronized LinkedHashMap<Integer, TokenInfo> getTokenInfoList(String inputString)
    {
        if (inputString != null)
            _text = inputString.endsWith("\n") ? inputString : inputString + "\n";
        
        return analyze();
    }
    
    
    /**
     * Returns one entry per tokenizer token, holding the lemmas of up to numOfLemmas of its
     * best-scoring candidate chains, best first. Sentences are tagged greedily as in tagSentence:
     * each word's winning chain is linked in before the next word is scored.
     */
    public synchronized ArrayList<TokenInfoMultiLemmas> getProbableLemmas(String inputString, int numOfLemmas)
    {
        
        ArrayList<TokenInfoMultiLemmas> lemmaArrays = new ArrayList<TokenInfoMultiLemmas>();
        
        LinkedList<TokenInfo> tokenList;
        List<TokenInfo> tokenListSentence, tokenListTagged;
        TokenInfo lastToken, startToken, token, mainToken;
        List<SimpleEntry<Double, LinkedList<TokenInfo>>> tokenListScored;
                    
        // Null or empty input, or a negative count, gives an empty list; a count of zero gives
        // entries without lemmas.
        if (inputString == null || inputString.length() == 0 || numOfLemmas < 0)
            return lemmaArrays;
        
        searchTokens = true;
        
        // Unlike the other entry points, the newline is appended even when the input already ends
        // with one.
        _text = inputString + "\n";
        
        tokenList = tokenize();
        List<List<TokenInfo>> tokenLists = divideToSentences(tokenList);
       
        tokenListTagged = new ArrayList<TokenInfo>();
     
        for (List<TokenInfo> tokenListSentence1 : tokenLists) {
            tokenListSentence = tokenListSentence1;
            // Synthetic sentence head: its TextualShift analysis makes calculateScore use the
            // dictionary's start probability for the sentence's first word.
            startToken = new TokenInfo("", TokenTypeEx.Start, 0, null, null, false);
            startToken.setAnalysis(new AnalysisInfo("", "", "", PartOfSpeechType.TextualShift, (short) 0, (short) 0 ,((short) -1), 0.0, AnalysisInfo.exPosDefault));
            tokenListTagged.add(startToken);
            lastToken = startToken;

            for (int i = 0; i < tokenListSentence.size(); i++) {
                TokenInfoMultiLemmas tokenInfoWithMultiLemmas;
                token = tokenListSentence.get(i);
                // Linking the word to the end of the previous winning chain before scoring is what
                // gives calculateScore its two tokens of left context.
                token.prevToken = lastToken;
                tokenListScored = analyzeToken(token);
                // Index 0 is the best chain, since analyzeToken sorts candidates by descending
                // score.
                LinkedList<TokenInfo> innerTokenList = tokenListScored.get(0).getValue();
                lastToken.nextToken = innerTokenList.element();

                tokenInfoWithMultiLemmas = new TokenInfoMultiLemmas(token.tokenText, token.tokenOnset);
                for (int j = 0; j < tokenListScored.size() && j < numOfLemmas; j++) {
                    // The lemma sits on the chain's last token, unless calculateScore appended a
                    // zero-length Clitic token after it, in which case the token before that one
                    // holds it.
                    mainToken  = tokenListScored.get(j).getValue().getLast();
                    if (mainToken.getAnalysis().partOfSpeech == PartOfSpeechType.Clitic)
                        mainToken = mainToken.prevToken;
                    String lemma = mainToken.getAnalysis().lemmaString;
                    tokenInfoWithMultiLemmas.addLemma(lemma);
                }
                
                lemmaArrays.add(tokenInfoWithMultiLemmas);
                
                // A stem token built by getStemOptions keeps the next link of the token it
                // replaced; cutting it here makes the walk below stop at the chain end.
                innerTokenList.getLast().nextToken = null;

                // Follows nextToken links, which include any appended Clitic token; lastToken ends
                // as the chain's last token, which the next word is then linked to.
                for (TokenInfo tokenToAdd = innerTokenList.getFirst(); tokenToAdd != null; tokenToAdd = tokenToAdd.nextToken) {
                    tokenListTagged.add(tokenToAdd);
                    lastToken = tokenToAdd;
                }
            }
        }

        searchTokens = false;
        return lemmaArrays;
    }
    
    
    /**
     * Registers word components (titles, place and company words...) before analysis; with
     * replace, the ones registered earlier are dropped first.
     */
    public synchronized void initAdditionalData(Map<String, ? extends WordComponent> components, boolean replace)
    {
        if (replace)
            additionalData.clear();
        // putAll overwrites components already registered under the same word.
        additionalData.putAll(components);
    }


    /**
     * The analysed token chain of each sentence of the text, in chain order: proclitic and clitic
     * tokens included, the first token's prevToken the sentence's analysed Start token.
     */
    public synchronized List<List<TokenInfo>> getSentencedAnalysis(String inputString)
    {
        // Unlike getTokenInfoList, a null input returns null, and exceptions from tokenizing or
        // scoring reach the caller.
        if (inputString == null)
            return null;
        _text = inputString.endsWith("\n") ? inputString : inputString + "\n";
        List<List<TokenInfo>> sentences = new ArrayList<List<TokenInfo>>();
        for (List<TokenInfo> tokenListSentence : divideToSentences(tokenize()))
            sentences.add(tagSentence(tokenListSentence));
        return sentences;
    }


    /**
     * Tags every sentence and keys each non-Clitic token of the result by its onset; a proclitic
     * token and the stem after it have different onsets, so both are kept. Any exception is
     * printed and the result becomes null.
     */
    private LinkedHashMap<Integer, TokenInfo> analyze()
    {
        LinkedHashMap<Integer, TokenInfo> tokenHashMap = new LinkedHashMap<Integer, TokenInfo>();
        
        try
        {
            LinkedList<TokenInfo> tokenList = tokenize();
            List<List<TokenInfo>> tokenLists = divideToSentences(tokenList);
            
            for (List<TokenInfo> tokenListSentence : tokenLists) {
                for (TokenInfo tokenToAdd : tagSentence(tokenListSentence)) {
                    // Zero-length Clitic tokens appended by calculateScore carry no text of their
                    // own and are left out.
                    if (tokenToAdd.getAnalysis().partOfSpeech != PartOfSpeechType.Clitic) {
                        Integer onset = new Integer(tokenToAdd.tokenOnset);
                        tokenHashMap.put(onset, tokenToAdd);
                    }
                }
            }
                
            return tokenHashMap;
        }
        catch (Exception e)
        {
            System.out.println("Exception in 'analyze' method " + e.getMessage());
        }

        return null;
    }


    /**
     * Analyses one sentence and returns its tagged chain, without the Start token it hangs from.
     */
    private List<TokenInfo> tagSentence(List<TokenInfo> tokenListSentence)
    {
        List<TokenInfo> tokenListTagged = new ArrayList<TokenInfo>();
        // Synthetic head with a TextualShift analysis, so the first word is scored with the start
        // probability; it is not part of the returned list.
        TokenInfo startToken = new TokenInfo("", TokenTypeEx.Start, 0, null, null, false);
        startToken.setAnalysis(new AnalysisInfo("", "", "", PartOfSpeechType.TextualShift, (short) 0, (short) 0, (short) -1, 0.0, AnalysisInfo.exPosDefault));
        
        TokenInfo lastToken = startToken;

        for (int i = 0; i < tokenListSentence.size(); i++) {
            TokenInfo token = tokenListSentence.get(i);
            // Each token hangs from the end of the previous word's winning chain, which gives
            // calculateScore its left context.
            token.prevToken = lastToken;
            List<SimpleEntry<Double, LinkedList<TokenInfo>>> tokenListScored = analyzeToken(token);
            LinkedList<TokenInfo> innerTokenList = tokenListScored.get(0).getValue();
            lastToken.nextToken = innerTokenList.getFirst();
            // Runs after the link is made, so the previous token's analysis is updated with the
            // token now following it; getProbableLemmas does not make this call.
            lastToken.getAnalysis().updateConstruct(lastToken.nextToken);
            // The stem token may still point beyond the chain; cutting the link stops the walk
            // below at the chain end.
            innerTokenList.getLast().nextToken = null;

            // Walks the links so the result is in chain order and lastToken ends on the chain's
            // final token.
            for (TokenInfo tokenToAdd = innerTokenList.getFirst(); tokenToAdd != null; tokenToAdd = tokenToAdd.nextToken) {
                tokenListTagged.add(tokenToAdd);
                lastToken = tokenToAdd;
            }
        }
        return tokenListTagged;
    }
    
    
    /**
     * Scans _text one character at a time with one character of lookahead, collecting a run in sb.
     * A character of the same class as the previous one extends the run; on a class change,
     * assignTokenType decides whether the run ends there and may retag it. Each ended run other
     * than whitespace becomes a token, with onset i minus its length and nextIsSpace set when the
     * character ending it is whitespace. For "ab, cd" the tokens are "ab" at 0, "," at 2 with
     * nextIsSpace true, and "cd" at 4.
     */
    private LinkedList<TokenInfo> tokenize()
    {
        String text = _text;
        Stack<CharTypeEx> quoteStack = new Stack<CharTypeEx>();
        LinkedList<TokenInfo> tokenList = new LinkedList<TokenInfo>();
        
        // Sentinel at the bottom of the quote stack: pops happen only when the top is a quote
        // mark, so the sentinel stays and peek never meets an empty stack.
        quoteStack.push(CharTypeEx.WhiteSpace);
        
        StringBuilder sb = new StringBuilder();
        char prevChar = ' ';
        int i = 0;

        CharTypeEx prevCharType = CharTypeEx.WhiteSpace;
        
        // Leading byte order marks are skipped, but the onsets of later tokens still count them.
        while (text.charAt(i) == '\uFEFF')
            i++;
        
        CharTypeEx currCharType = getCharType(text.charAt(i));
        // One-element list used as a mutable holder, so assignTokenType can change the type of the
        // run in progress.
        List<TokenTypeEx> currTokenTypeRef = new ArrayList<TokenTypeEx>(1);
        currTokenTypeRef.add(TokenTypeEx.WhiteSpace);
        
        TokenInfo prevToken = null;
        
        // The last character, normally the appended newline, is only read as lookahead and never
        // starts a run.
        int counter = _text.length() - 1;
        
        for( ;i < counter; i++ )
        {
            CharTypeEx nextCharType = getCharType(text.charAt(i+1));
            
            // A character of the same class extends the run, except that punctuation joins only a
            // repeat of the same mark ("!!" stays whole, while "!?" goes to assignTokenType) and a
            // newline never joins.
            if (prevCharType == currCharType &&
                ((currCharType != CharTypeEx.Punctuation) || (prevChar == text.charAt(i))) &&
                (text.charAt(i) != '\n'))
            {
                sb.append(text.charAt(i));
                prevChar = text.charAt(i);
                currCharType = nextCharType;
            }
            else
            {
                // False means the character joins the run despite the class change, as with the
                // period of "3.14".
                boolean tokenShift = assignTokenType(sb, text, i, prevCharType, currCharType, nextCharType, currTokenTypeRef, quoteStack);
                                                
                if (tokenShift)
                {
                    // Whitespace runs end here without becoming tokens.
                    if (currTokenTypeRef.get(0) != TokenTypeEx.WhiteSpace)
                    {
                        String tokenText = sb.toString();
                        // currCharType is the class of the character at i, the one that ends this
                        // run.
                        TokenInfo newToken = new TokenInfo(tokenText, currTokenTypeRef.get(0), i - tokenText.length(), prevToken, null, currCharType == CharTypeEx.WhiteSpace);
                        tokenList.add(newToken);
                        prevToken = newToken;
                    }
                    
                    sb.setLength(0);
                    // The new run's type comes from its first character.
                    currTokenTypeRef.set(0, getTokenType(text.charAt(i), currCharType));
                }
                
                sb.append(text.charAt(i));
                prevChar = text.charAt(i);
                prevCharType = currCharType;
                currCharType = nextCharType;
            }
        }
        
        // Flushes the last run unless it was whitespace; i equals the text length minus one here,
        // so the onset is computed as for runs ended inside the loop, and nextIsSpace is true.
        if (prevCharType != CharTypeEx.WhiteSpace)
        {
            String tokenText = sb.toString();
            TokenInfo newToken = new TokenInfo(tokenText, currTokenTypeRef.get(0),
                                               i - tokenText.length(), prevToken, null, true);
            tokenList.add(newToken);
        }
        
        return tokenList;
    }
    
    
    /**
     * At a class change at position i, decides whether the run in sb ends before character i, and
     * writes the run's possibly changed type back through currTokenTypeRef. When the result is
     * true, that type is the one the finished run is emitted with; when false, it is the type the
     * run carries on with. quoteStack records open quote marks so a closing mark can be told from
     * an opening one.
     */
    private boolean assignTokenType(StringBuilder sb, String text, int i, CharTypeEx prevCharType, CharTypeEx currCharType, CharTypeEx nextCharType, List<TokenTypeEx> currTokenTypeRef, Stack<CharTypeEx> quoteStack)
    {
        TokenTypeEx currTokenType = currTokenTypeRef.get(0);
        boolean tokenShift = false;
        int order;
        CharTypeEx nextNextCharType;
        
        switch (currCharType)
        {
            case LatSign:
            {
                // A letter right after '#' with another letter after it turns the run into a
                // Hashtag, so "#tag" stays one token; otherwise a letter continues only Latin,
                // initials, URL, Reply or Hashtag runs.
                if (i > 0 && text.charAt(i-1) == '#' && nextCharType == CharTypeEx.LatSign)
                    currTokenType = TokenTypeEx.Hashtag;
                else if (currTokenType != TokenTypeEx.Latin && currTokenType != TokenTypeEx.PeriodInitials &&
                         currTokenType != TokenTypeEx.URL && currTokenType != TokenTypeEx.Reply &&
                         currTokenType != TokenTypeEx.Hashtag)
                    tokenShift = true;
                break;
            }
                
            case HebSign:
            {
                // Same rule for Hebrew letters, which also continue a run with a double quote
                // inside it (DoubleQuoteInitials).
                if (i > 0 && text.charAt(i-1) == '#' && nextCharType == CharTypeEx.HebSign)
                    currTokenType = TokenTypeEx.Hashtag;
                else if (currTokenType != TokenTypeEx.Hebrew && currTokenType != TokenTypeEx.DoubleQuoteInitials &&
                         currTokenType != TokenTypeEx.PeriodInitials && currTokenType != TokenTypeEx.Hashtag)
                    tokenShift = true;
                break;
            }
                
            case Digit:
            {
                // Digits continue numbers, URLs and replies; after a word, "ab1" splits into "ab"
                // and "1".
                if (currTokenType != TokenTypeEx.Number && currTokenType != TokenTypeEx.URL &&
                    currTokenType != TokenTypeEx.Reply)
                    tokenShift = true;
                break;
            }
                
            case Period:
            {
                switch (currTokenType)
                {
                    case Latin:
                    case Hebrew:
                    {
                        // A run reading "www" becomes a URL and keeps the period.
                        if (sb.toString().equals("www"))
                            currTokenType = TokenTypeEx.URL;
                        else if (prevCharType == nextCharType)
                        {
                            // Letter, period, letter: these are initials when the character after
                            // the second letter is the end of the text, whitespace or another
                            // period, so "U.S." keeps its periods; otherwise the run ends, so
                            // "a.bc" splits.
                            if (i + 2 == text.length() || ((nextNextCharType = getCharType(text.charAt(i+2))) == CharTypeEx.WhiteSpace || nextNextCharType == CharTypeEx.Period))
                                currTokenType = TokenTypeEx.PeriodInitials;
                            else
                                tokenShift = true;
                        }
                        else if (sb.length() > 1 || (nextCharType != CharTypeEx.WhiteSpace && nextCharType != CharTypeEx.Punctuation && nextCharType != CharTypeEx.Quote1 && nextCharType != CharTypeEx.Quote2))
                        {
                            // A word of two or more characters, or a single letter followed by
                            // something other than whitespace, punctuation or a quote, is emitted
                            // as PeriodAbbreviation and the period starts its own token; a single
                            // letter before a space keeps its period, as in "A. ".
                            tokenShift = true;
                            currTokenType = TokenTypeEx.PeriodAbbreviation;
                        }
                        break;
                    }
                        
                    case PeriodInitials:
                    case URL:
                        //nothing to do
                        break;
                        
                    case Number:
                    {
                        // A period between digits stays inside the number, as in "3.14"; a
                        // trailing one, as in "3.", ends it.
                        if (prevCharType != nextCharType)
                            tokenShift = true;
                        break;
                    }
                        
                    default:
                        tokenShift = true;
                        break;
                }
                
                break;
            }
                
            case Quote1:
            {
                // A single quote with whitespace on both sides stands alone: it closes a matching
                // open quote or opens a new one, and it always ends the run.
                if (prevCharType == CharTypeEx.WhiteSpace && nextCharType == CharTypeEx.WhiteSpace)
                {
                    if (quoteStack.peek() == CharTypeEx.Quote1)
                        quoteStack.pop();
                    else
                        quoteStack.push(CharTypeEx.Quote1);
                    
                    tokenShift = true;
                }
                else if (nextCharType != CharTypeEx.Period && nextCharType != CharTypeEx.Punctuation &&
                         nextCharType != CharTypeEx.WhiteSpace)
                {
                    // Before a word character, a single quote opens a quote after whitespace, or
                    // splits two Hebrew letters unless the letter before it is one of
                    // VolatileLetters; in any other case it stays inside the word.
                    if (prevCharType == CharTypeEx.WhiteSpace)
                    {
                        quoteStack.push(CharTypeEx.Quote1);
                        tokenShift = true;

                    }
                    else if (prevCharType == CharTypeEx.HebSign && nextCharType == CharTypeEx.HebSign &&
                             !charArrayContains(VolatileLetters, text.charAt(i-1)))
                    {
                        quoteStack.push(CharTypeEx.Quote1);
                        tokenShift = true;
                    }
                }
                else
                {
                    // Before a period, punctuation or whitespace, a single quote closes an open
                    // single quote; with none open, it stays attached to the word as a trailing
                    // apostrophe.
                    if (quoteStack.size() > 0 && quoteStack.peek() == CharTypeEx.Quote1)
                    {
                        quoteStack.pop();
                        tokenShift = true;
                    }
                }
                break;
            }
                
            case Quote2:
            {
                // The same standalone rule as for single quotes, applied to double quotes.
                if (prevCharType == CharTypeEx.WhiteSpace && nextCharType == CharTypeEx.WhiteSpace)
                {
                    if (quoteStack.peek() == CharTypeEx.Quote2)
                        quoteStack.pop();
                    else
                        quoteStack.push(CharTypeEx.Quote2);
                    
                    tokenShift = true;
                }
                else if (prevCharType == CharTypeEx.HebSign && nextCharType == CharTypeEx.HebSign && i+2 < text.length())
                {
                    // For a double quote inside a Hebrew word: with at least two Hebrew letters
                    // after it, the letters before it are tested as a run of proclitics; with only
                    // one letter after it, the word is kept whole as DoubleQuoteInitials.
                    if (getCharType(text.charAt(i+2)) == CharTypeEx.HebSign)
                    {
                        String wordPref = sb.toString();
                        boolean halt = false;
                        
                        // Strips the first matching proclitic of each slot from -5 to -1, stopping
                        // after one with Halt set or once nothing is left. If the whole prefix is
                        // consumed (vav then bet, for example), the prefix is emitted as a
                        // HebrewProc token and the quote opens a quoted word; otherwise the word
                        // stays whole as DoubleQuoteInitials.
                        for (order = -5; order < 0; order++)
                        {
                            for (Proclitic proc : proclitics.get(order))
                            {
                                // Hay entries with definiteness -1 are not tried here.
                                if (proc.lemmaString.equals("\u05D4") && proc.definiteness == -1) // hay
                                    continue;
                                
                                if (wordPref.startsWith(proc.analysisString))
                                {
                                    wordPref = wordPref.substring(proc.analysisString.length());
                                    
                                    if (proc.Halt)
                                        halt = true;
                                    
                                    break;
                                }
                            }
                            
                            if (halt || wordPref.isEmpty())
                                break;
                        }
                    
                        if (wordPref.isEmpty())
                        {
                            quoteStack.push(CharTypeEx.Quote2);
                            tokenShift = true;
                            currTokenType = TokenTypeEx.HebrewProc;
                        }
                        else
                            currTokenType = TokenTypeEx.DoubleQuoteInitials;
                    }
                    else
                        currTokenType = TokenTypeEx.DoubleQuoteInitials;
                }
                else
                {
                    // Elsewhere, a double quote that follows a non-space and has no letter or
                    // digit after it closes an open double quote when one is on top of the stack;
                    // in every other position it opens one. The run always ends.
                    if (i != 0 && prevCharType != CharTypeEx.WhiteSpace && !Character.isLetterOrDigit(text.charAt(i+1)))
                    {
                        if (nextCharType != CharTypeEx.WhiteSpace && !Character.isLetterOrDigit(text.charAt(i-1)))
                        {
                            if (quoteStack.size() > 0 && quoteStack.peek() == CharTypeEx.Quote2)
                                quoteStack.pop();
                        }
                        else if (quoteStack.size() > 0 && quoteStack.peek() == CharTypeEx.Quote2)
                            quoteStack.pop();
                    }
                    else
                        quoteStack.push(CharTypeEx.Quote2);

                    tokenShift = true;
                }
                break;
            }
                
            case Punctuation:
            case WordSymbol:
            {
                switch (text.charAt(i))
                {
                    // '!' right after '?' stays in the same run, so "?!" is one token; '?' right
                    // after '!' is handled the same way below.
                    case '!':
                        if (i != 0 && text.charAt(i-1) == '?')
                            ;
                        else
                            tokenShift = true;
                        break;
                        
                    case ',':
                        // A comma between the digits of a number stays inside it, as in "1,000".
                        if (!(currTokenType == TokenTypeEx.Number && prevCharType == nextCharType))
                            tokenShift = true;
                        break;
                        
                    case '/':
                    case '\\':
                        // Slashes stay between digits, as in "1/2", and inside URLs.
                        if (!(prevCharType == CharTypeEx.Digit && nextCharType == CharTypeEx.Digit) && currTokenType != TokenTypeEx.URL)
                            tokenShift = true;
                        break;
                        
                    case ':':
                    {
                        // A colon after "https", or after a Latin run reading "http", makes the
                        // run a URL; between digits, as in "10:30", it stays; otherwise it ends
                        // the run.
                        if (currTokenType == TokenTypeEx.Latin && sb.toString().equals("http") ||
                            sb.toString().equals("https"))
                            currTokenType = TokenTypeEx.URL;
                        else if (!(prevCharType == CharTypeEx.Digit && nextCharType == CharTypeEx.Digit))
                            tokenShift = true;
                        break;
                    }
                        
                    case '?':
                        if (i != 0 && text.charAt(i-1) == '!')
                            ;
                        else
                            tokenShift = true;
                        break;
                        
                    case '@':
                        // '@' after a letter or digit stays, so "name@host" remains one run;
                        // elsewhere it ends the run.
                        if (i == 0 || !Character.isLetterOrDigit(text.charAt(i-1)))
                            tokenShift = true;
                        break;

                    case '_':
                    {
                        // '_' stays inside reply and hashtag runs and between two characters of
                        // one class, as in "a_b".
                        if (currTokenType != TokenTypeEx.Reply && currTokenType != TokenTypeEx.Hashtag &&
                            prevCharType != nextCharType)
                                tokenShift = true;
                        break;
                    }
                        
                    default:
                        tokenShift = true;
                        break;
                }
                
                break;
            }
                
            // Whitespace and unclassified characters always end the run.
            case WhiteSpace:
            case Other:
                tokenShift = true;
                break;
        }
        
        currTokenTypeRef.set(0, currTokenType);
        
        return tokenShift;
    }
    
    
    /**
     * The order of checks matters: charMap comes first, so geresh and gershayim count as Hebrew
     * letters, and any other letter of any script is LatSign.
     */
    private CharTypeEx getCharType(char c)
    {
        if (charMap.containsKey(c))
            return CharTypeEx.HebSign;
        
        if (Character.isLetter(c))
            return CharTypeEx.LatSign;
        
        if (Character.isDigit(c))
            return CharTypeEx.Digit;
        
        if (Character.isWhitespace(c))
            return CharTypeEx.WhiteSpace;
        
        // Punctuation marks are split further into single quotes, double quotes, the period and
        // the rest.
        if (charArrayContains(PunctuationMarks, c))
        {
            switch (c)
            {
                case '\'':
                case '`':
                case '\u05F3':    // geresh
                case '\u2018':  // open single quote
                case '\u2019':  // closed single quote
                case '\u201A':  // low single quote
                    return CharTypeEx.Quote1;

                case '"':
                case '\u05F4':    // gershayim
                case '\u201C':  // open double quotes
                case '\u201D':  // closed double quotes
                case '\u201E':  // low double quotes
                    return CharTypeEx.Quote2;

                case '.':
                    return CharTypeEx.Period;
                    
                default:
                    return CharTypeEx.Punctuation;
            }
        }
        
        if (charArrayContains(WordSymbols, c))
            return CharTypeEx.WordSymbol;
        
        return CharTypeEx.Other;
    }
    
    
    /**
     * Type of a new run, from the class of its first character; characters in the quote, period
     * and punctuation classes give Punctuation unless the character is '@' or '#'.
     */
    private TokenTypeEx getTokenType(char c, CharTypeEx charType)
    {
        TokenTypeEx tokenType = TokenTypeEx.Other;
        
        switch (charType)
        {
            case LatSign:
                tokenType = TokenTypeEx.Latin;
                break;
                
            case HebSign:
                tokenType = TokenTypeEx.Hebrew;
                break;
                
            case Digit:
                tokenType = TokenTypeEx.Number;
                break;
                
            case WhiteSpace:
                tokenType = TokenTypeEx.WhiteSpace;
                break;
                
            case Quote1:
            case Quote2:
            case Period:
            case Punctuation:
                switch (c) {
                    case '@':
                        tokenType = TokenTypeEx.Reply;
                        break;
                    case '#':
                        tokenType = TokenTypeEx.Hashtag;
                        break;
                    default:
                        tokenType = TokenTypeEx.Punctuation;
                        break;
                }

                break;
            
            case WordSymbol:
                tokenType = TokenTypeEx.WordSymbol;
                break;
        }
        
        return tokenType;
    }
    
    
    private boolean charArrayContains(char[] chars, char target)
    {
        for (char c : chars) {
            if (target == c)
                return true;
        }
        
        return false;
    }

    
    /**
     * Cuts the token list after every token that starts with '.', '?' or '!' and is followed by
     * whitespace; since runs such as "..." or "?!" are single tokens, they end a sentence too. A
     * trailing empty sentence is dropped, so empty input gives an empty list.
     */
    private static List<List<TokenInfo>> divideToSentences(List<TokenInfo> tokenList)
    {
        List<List<TokenInfo>> tokenLists = new ArrayList<List<TokenInfo>>();
        int iTokenLists = 0;
        
        tokenLists.add(new ArrayList<TokenInfo>());
        
        for (int i = 0; i < tokenList.size(); i++)
        {
            TokenInfo token = tokenList.get(i);
            tokenLists.get(iTokenLists).add(token);
            
            boolean isEndChar = false;
            
            // nextIsSpace also holds for the last token of the text, which is flushed with it set,
            // so a final "." closes the last sentence.
            if (token.nextIsSpace)
            {
                char firstChar = token.tokenText.charAt(0);
                
                for (int iChar = 0; iChar < endCharacters.length; iChar++)
                    if (firstChar == endCharacters[iChar])
                    {
                        isEndChar = true;
                        break;
                    }
            }
            
            if (isEndChar)
            {
                tokenLists.add(new ArrayList<TokenInfo>());
                iTokenLists++;
            }
        }
        
        if (tokenLists.get(iTokenLists).size() == 0)
            tokenLists.remove(iTokenLists);
        
        return tokenLists;
    }
    
    
    /**
     * First we form a list of all the word possibilities. There are 3 steps:
     * a.	Split into word parts (while adjusting the default simple tokenization
     * b.	Assign the lemma that appears in the original token and the additional prefix lemmas
     * c.	Tokenize each word part (while adjusting the default simple tokenization)
     * Then for every token we collect the morphological possibilities of each word in the list.
     */
    // Decompose a word (taken as a string) into an LinkedList of token pointers
    public List<SimpleEntry<Double, LinkedList<TokenInfo>>> analyzeToken(TokenInfo token)
    {
        List<SimpleEntry<Double, LinkedList<TokenInfo>>> tokenListScored = new ArrayList<SimpleEntry<Double, LinkedList<TokenInfo>>>();
        List<SimpleEntry<String, LinkedList<TokenInfo>>> stemOptions;
        LinkedList<TokenInfo> tokenList;
        // Score of the single candidate given to a token that does not start with a Hebrew
        // character.
        double fixedScore = 0.8; 
        
        // Only the first character decides; such a token is analysed from itself, with no
        // dictionary lookup.
        if (getCharType(token.tokenText.charAt(0)) != CharTypeEx.HebSign)
        {
            token.setAnalysis(new AnalysisInfo(token));
            tokenList = new LinkedList<TokenInfo>();
            tokenList.add(token);
            tokenListScored.add(new SimpleEntry<Double, LinkedList<TokenInfo>>(fixedScore, tokenList));
            return tokenListScored;
        }
        
        stemOptions = new ArrayList<SimpleEntry<String, LinkedList<TokenInfo>>>();
        
        LinkedList<TokenInfo> basicLinkedList = new LinkedList<TokenInfo>();
        // Candidate 0 is a copy of the whole token with no proclitics; each option pairs the stem
        // still to be analysed with its chain.
        basicLinkedList.add(new TokenInfo(token, token.getPrevToken()));
        stemOptions.add(new SimpleEntry<String, LinkedList<TokenInfo>>(token.tokenText, basicLinkedList));
        // Adds every proclitic split, slot -5 through -1.
        getStemOptions(stemOptions, -5, token.nextIsSpace);
                
        // Prefer token with last proclitic that does not have tokenText (syntactic entity)
        // instead of total lexicalization option
        if (token.Type == TokenTypeEx.HebrewProc)
        {
            // HebrewProc tokens consist only of proclitics, so the whole-token option is dropped
            // and only splits whose stem came out empty are kept. The empty stem token is removed,
            // the last proclitic ends the chain, and the chain is scored without dictionary
            // lookup.
            stemOptions.remove(0);

            for (SimpleEntry<String, LinkedList<TokenInfo>> pair : stemOptions)
            {
                if (pair.getValue().getLast().tokenText.isEmpty())
                {
                    pair.getValue().removeLast();
                    pair.getValue().getLast().nextToken = null;

                    SimpleEntry<Double, LinkedList<TokenInfo>> scoredEntry = calculateScore(pair.getValue(), token.nextToken);
                    tokenListScored.add(scoredEntry);
                }
            }
        }
        else
        {
            for (SimpleEntry<String, LinkedList<TokenInfo>> pair : stemOptions)
                getAnalyses(pair.getKey(), pair.getValue(), tokenListScored, token.nextToken);
        }

        // Callers take index 0 as the best chain, which the descending sort ensures when there are
        // several candidates.
        if (tokenListScored.size() == 1)
            return tokenListScored;

        Collections.sort(tokenListScored, new SimpleEntryDescendingComparator());
        
        return tokenListScored;
    }
    
    
    /**
     * Extends stemOptions with every way of stripping one proclitic of slot order from an existing
     * option, then recurses to the next slot, so each chain holds at most one proclitic per slot,
     * in slot order. New options are collected in a temporary list first, so no chain is extended
     * twice within one slot. For vav, bet and a longer stem, slot -5 adds vav plus the rest, and
     * slot -2 then adds vav, bet and the stem from that option.
     */
    public void getStemOptions(List<SimpleEntry<String, LinkedList<TokenInfo>>> stemOptions, int order, boolean nextIsSpace)
    {
        List<SimpleEntry<String, LinkedList<TokenInfo>>> stemOptionsTemp = new ArrayList<SimpleEntry<String, LinkedList<TokenInfo>>>();
        
        for (SimpleEntry<String, LinkedList<TokenInfo>> pair : stemOptions)
        {
            // An option whose last proclitic has Halt set is not extended further; the cast relies
            // on the token before the stem carrying its Proclitic as its analysis.
            if (pair.getValue().size() > 1 && ((Proclitic)pair.getValue().getLast().prevToken.getAnalysis()).Halt)
                continue;
            
            for (Proclitic proc : proclitics.get(order))
            {
                // When whitespace follows the token, at least two characters must remain after
                // stripping, so a three-letter token can lose a one-letter proclitic but not a
                // two-letter one. A HebrewProc token, followed by its quote mark, may be stripped
                // to nothing.
                if (pair.getKey().length() - proc.analysisString.length() < 2 && nextIsSpace)
                    continue;
                
                String trimmedText = pair.getKey();
                
                if (trimmedText.startsWith(proc.analysisString))
                {
                    trimmedText = pair.getKey().substring(proc.analysisString.length());
                    
                    // Works on a clone so that the option being extended stays valid as a
                    // candidate of its own.
                    LinkedList<TokenInfo> newTokenList = TokenInfo.cloneTokenList(pair.getValue());
                    // The proclitic takes the old stem token's onset and predecessor; the shorter
                    // stem follows it, shifted by the proclitic's length, and inherits the old
                    // stem's successor and nextIsSpace.
                    TokenInfo newTokenProc = new TokenInfo(proc, newTokenList.getLast().tokenOnset, newTokenList.getLast().prevToken, searchTokens);
                    TokenInfo newTokenMain = new TokenInfo(trimmedText, TokenTypeEx.Hebrew,
                            newTokenProc.tokenOnset + proc.analysisString.length(),
                            newTokenProc, newTokenList.getLast().nextToken, newTokenList.getLast().nextIsSpace);
                    newTokenList.removeLast();
                    newTokenList.addLast(newTokenProc);
                    newTokenList.addLast(newTokenMain);
                    SimpleEntry<String, LinkedList<TokenInfo>> newPair =
                        new SimpleEntry<String, LinkedList<TokenInfo>>(trimmedText, newTokenList);
                    stemOptionsTemp.add(newPair);
                }
            }
        }
        
        stemOptions.addAll(stemOptionsTemp);
        order++;
        
        // Recursion ends after slot -1, at most five levels deep.
        if (order == 0)
            return;
        
        getStemOptions(stemOptions, order, nextIsSpace);
    }

    
    /**
     * Adds a scored candidate for each non-clitic dictionary inflection of the stem, and one for a
     * registered additional word. When no candidate scored above 0.00001, including when the stem
     * has neither, the chain itself is tagged as a third-person singular ProperName with
     * MorphDictionaryHe.MINFACTOR and scored, so every option yields at least one candidate.
     */
    private void getAnalyses(String entry,
                             LinkedList<TokenInfo> tokenList,
                             List<SimpleEntry<Double, LinkedList<TokenInfo>>> tokenListScored,
                             TokenInfo nextToken)
    {
        double topScore = 0;
        LemmaInfo lemmaInfo;
        ArrayList<InflectionsInfo> inflectionList = _dictionary.getLexicalizedInflections(entry);
        
        if (inflectionList != null)
        {
            for (InflectionsInfo inflection : inflectionList)
            {
                // Inflections whose lemma is a clitic are skipped.
                if ((lemmaInfo = _dictionary.getLemma(inflection.getId())).getPartOfSpeach() == PartOfSpeechType.Clitic.getValue())
                    continue;
                
                // Each analysis goes on a clone, which leaves tokenList untagged for the next
                // inflection.
                LinkedList<TokenInfo> tokenListCloned = TokenInfo.cloneTokenList(tokenList);
                tokenListCloned.getLast().setAnalysis(new AnalysisInfo(entry, inflection, lemmaInfo));
                SimpleEntry<Double, LinkedList<TokenInfo>> scoredEntry = calculateScore(tokenListCloned, nextToken);
                tokenListScored.add(scoredEntry);
                
                if (scoredEntry.getKey() > topScore)
                    topScore = scoredEntry.getKey();
            }
        }
        
        WordComponent component = additionalData.get(entry);
        if (component != null)
        {
            LinkedList<TokenInfo> tokenListCloned = TokenInfo.cloneTokenList(tokenList);
            // The registered component supplies the part of speech and the factor; the other
            // attributes are zero.
            tokenListCloned.getLast().setAnalysis(new AnalysisInfo(entry, entry, "", component.PartOfSpeech,
                        (short) 0, (short) 0, (short) 0, component.getFactor(), AnalysisInfo.exPosDefault));
            SimpleEntry<Double, LinkedList<TokenInfo>> scoredEntry = calculateScore(tokenListCloned, nextToken);
            tokenListScored.add(scoredEntry);
            
            if (scoredEntry.getKey() > topScore)
                topScore = scoredEntry.getKey();
        }
        
        if (topScore < 0.00001)
        {
            int exPos = AnalysisInfo.getExtPos(TenseType.Unspecified, VoiceType.Unspecified,
                        PersonType.Third, NumberType.Singular, GenderType.Unspecified);
        
            // Tags the passed chain itself; only clones were tagged before this point, so the
            // chain carries no analysis from this method.
            tokenList.getLast().setAnalysis(new AnalysisInfo(entry, entry, "", PartOfSpeechType.ProperName,
                        (short) 11, (short) 0, (short) 1, MorphDictionaryHe.MINFACTOR, exPos));
            SimpleEntry<Double, LinkedList<TokenInfo>> scoredEntry = calculateScore(tokenList, nextToken);
            tokenListScored.add(scoredEntry);
        }
    }    
    
    
    /**
     * Scores a candidate chain as the product of its tokens' form factors times the geometric mean
     * of the part-of-speech trigram probabilities along it. Context comes from the first token's
     * predecessor and the token before that, both already tagged in the sentence; a Symbol there
     * counts as a Noun. The first probability is the dictionary's start probability when the
     * predecessor is the sentence head (TextualShift), and otherwise a trigram over the two
     * predecessors and the first token.
     */
    private SimpleEntry<Double, LinkedList<TokenInfo>> calculateScore(LinkedList<TokenInfo> tokenListAnalyses, TokenInfo nextToken)
    {
        TokenInfo currentToken = tokenListAnalyses.getFirst();
        int posEarlier = 0, posPrevious = 0, posCurrent = currentToken.getAnalysis().partOfSpeechExtended.getValue();
        double probabilityForms = 1;
        
        List<Double> listSequencePprobabilities = new ArrayList<Double>();
                
        TokenInfo previousToken = currentToken.getPrevToken();
        
        // A missing predecessor counts as the start of a sentence.
        if (previousToken == null)
            posPrevious = PartOfSpeechType.TextualShift.getValue();
        else
        {
            posPrevious = previousToken.getAnalysis().partOfSpeechExtended.getValue();
        
            if (posPrevious == PartOfSpeechType.Symbol.getValue())
                posPrevious = PartOfSpeechType.Noun.getValue();
        }
        
        if (posPrevious == PartOfSpeechType.TextualShift.getValue())
        {
            posCurrent = currentToken.getAnalysis().partOfSpeechExtended.getValue();
            listSequencePprobabilities.add(_dictionary.getStartPosProbability(posCurrent));
        }
        else
        {
            TokenInfo earlierToken = previousToken.getPrevToken();
            posEarlier = earlierToken.getAnalysis().partOfSpeechExtended.getValue();
        
            if (posEarlier == PartOfSpeechType.Symbol.getValue())
                posEarlier = PartOfSpeechType.Noun.getValue();
        
            listSequencePprobabilities.add(_dictionary.getPosProbabilities(posEarlier, posPrevious, posCurrent));
        }
        
        // Start from the second element in the list
        int i = 1;
        // Walks the rest of the chain: the factor of each token left behind goes into
        // probabilityForms, and each step adds the trigram over the last three parts of speech.
        for (; currentToken.nextToken != null; i++)
        {
            probabilityForms *= currentToken.getFactor();
            currentToken = currentToken.nextToken;
            
            posEarlier = posPrevious;
            posPrevious = posCurrent;
            posCurrent = currentToken.getAnalysis().partOfSpeechExtended.getValue();
            
            // A ProperName inside the chain is halved after an article, divided by 5 or 3 when it
            // starts with vav or yod, and otherwise multiplied by 5.
            if (posCurrent == PartOfSpeechType.ProperName.getValue())
            {
                if (posPrevious == PartOfSpeechType.Article.getValue())
                    probabilityForms /= 2;
                else if (currentToken.tokenText.startsWith("\u05D5")) // Hebrew  letter vav
                    probabilityForms /= 5;
                else if (currentToken.tokenText.startsWith("\u05D9")) // Hebrew  letter yud
                    probabilityForms /= 3;
                else
                    probabilityForms *= 5;
            }
            
            // Two prepositions in a row divide the form product by 20.
            if (posPrevious == PartOfSpeechType.Preposition.getValue() && posPrevious == posCurrent)
                probabilityForms /= 20;
            
            listSequencePprobabilities.add(_dictionary.getPosProbabilities(posEarlier, posPrevious, posCurrent));
        }
        
        try
        {
            // The last token's factor comes from getTokenFactor, which applies context rules on
            // top of the token's own factor; if that call throws, the product goes on without it.
            probabilityForms *= getTokenFactor(currentToken, nextToken);
        }
        catch (Exception e) {}
        
        // An analysis whose attrClitic exceeds 3 gets a zero-length Clitic token appended to both
        // the chain and the list, plus the trigram probability of a Clitic following it;
        // getProbableLemmas and analyze step over this token.
        if (currentToken.getAnalysis().attrClitic > 3)
        {
            listSequencePprobabilities.add(_dictionary.getPosProbabilities(posPrevious, posCurrent, PartOfSpeechType.Clitic.getValue()));
            TokenInfo tmpCliticToken = new TokenInfo("", TokenTypeEx.Other,
                    previousToken.tokenOnset + previousToken.tokenText.length(), previousToken, null, previousToken.nextIsSpace);
            tmpCliticToken.setAnalysis(new AnalysisInfo("", "", "", PartOfSpeechType.Clitic, (short) 0, (short) 0 ,(short) 1, previousToken.getFactor(), AnalysisInfo.exPosDefault));
            currentToken.nextToken = tmpCliticToken;
            tmpCliticToken.prevToken = currentToken;
            tokenListAnalyses.add(tmpCliticToken);
        }

        double probabilitySequences = 1;
        
        for (i = 0; i < listSequencePprobabilities.size(); i++)
            probabilitySequences *= listSequencePprobabilities.get(i);
        
        // Geometric mean over the collected probabilities, so chains of different lengths can be
        // compared: 0.1 and 0.4 give 0.04, whose square root is 0.2.
        probabilitySequences = Math.pow(probabilitySequences, ((double) 1) / i);
        
        double probability = probabilityForms * probabilitySequences;
        SimpleEntry<Double, LinkedList<TokenInfo>> tokenListScored = new SimpleEntry<Double, LinkedList<TokenInfo>>(probability, tokenListAnalyses);

        return tokenListScored;
    }
    
    
    /**
     * Adjusts the last chain token's own factor by its part of speech, its attributes and its
     * neighbours: the analysis of the token before it and the text of the next tokenizer token.
     */
    private double getTokenFactor(TokenInfo token, TokenInfo nextToken)
    {
        double factor = token.getFactor();
        AnalysisInfo prevAnalysis = token.prevToken.getAnalysis();

        PartOfSpeechType pos = token.getAnalysis().partOfSpeechExtended;
        
        // Uses the first decimal digit of the extended part-of-speech value. A 1 covers Pronoun,
        // the values 10 to 19 and 101 to 116, and multiplies by 10; a 5 covers Adverb and 50 to
        // 59, and multiplies by 20 unless a preposition precedes. For a negative value, parsing
        // "-" throws.
        int posVal = pos.getValue(), firstDigit = Integer.parseInt(Integer.toString(posVal).substring(0, 1));
        
        if (firstDigit == 1)
            factor *= 10;
        else if (firstDigit == 5 && prevAnalysis.partOfSpeech != PartOfSpeechType.Preposition)
            factor *= 20;
       
        boolean match = true;
        
        // After a token with attrClitic 2, anything but a noun is divided by 100 and loses the
        // adjective agreement bonus.
        if (prevAnalysis.attrClitic == 2 && pos != PartOfSpeechType.Noun)
        {
            factor /= Math.pow(10, 2);
            match = false;
        }
        
        // A token with attrClitic 2 is halved unless it is a noun or a preposition.
        if (token.getAnalysis().attrClitic == 2)
        {
            if (pos != PartOfSpeechType.Noun && pos != PartOfSpeechType.Preposition)
                factor /= 2;
        }
            // Modify probabilities
        else if (token.getAnalysis().attrClitic > 3)
        {
            // Flag values 232 and 332 divide by 5 before the part-of-speech rules below.
            short excelLemmaFlags = token.getAnalysis().attrClitic;
            
            if (excelLemmaFlags == 232 || excelLemmaFlags == 332)
                factor /= 5;
            
            switch (token.getAnalysis().partOfSpeech)
            {
                case Noun:
                    // A noun followed by the word shin-lamed is multiplied by 50 for flags 311,
                    // 312, 331 or 332; any other noun here is divided by 5.
                    if (nextToken != null && nextToken.tokenText.equals("\u05E9\u05DC") && // shin lamed
                        (excelLemmaFlags == 311 || excelLemmaFlags == 312 || excelLemmaFlags == 331 || excelLemmaFlags == 332))
                        factor *= 50;
                    else
                        factor /= 5;
                    
                    if (token.getAnalysis().attrClitic == 110)
                        factor /= 2;
                    
                    break;
                case Participle:
                    factor /= 10;

                    if (token.getAnalysis().attrClitic == 110)
                        factor /= 2;

                    break;
                case Preposition:
                    break;
                default:
                    factor /= 20;
                    break;
            }
        }            
        
        switch (pos)
        {
            // A verb is divided by 10 after an infinitive, preposition or article, then scaled by
            // person and tense; a first-person past verb after a noun gets 4 / 1.5, about 2.67.
            case Verb:
            {
                if (prevAnalysis.partOfSpeechExtended == PartOfSpeechType.Infinitive ||
                    prevAnalysis.partOfSpeech == PartOfSpeechType.Preposition ||
                    prevAnalysis.partOfSpeech == PartOfSpeechType.Article)
                    factor /= 10;

                PersonType person = InflectionsInfo.getPersonFromExtPos(token.getAnalysis().exPos);
                
                switch (person)
                {
                    case First:
                        factor /= 1.5;
                        break;
                    case Second:
                        factor /= 3;
                        break;
                }
                
                TenseType tense = InflectionsInfo.getTenseFromExtPos(token.getAnalysis().exPos);
                
                switch (tense)
                {
                    case Past:
                        factor *= 4;
                        break;
                    case Imperative:
                        factor /= 4;
                        break;
                    case Future:
                        factor /= 1.5;
                        break;
                }
            
                break;
            }
                
            case Adjective:
            {
                // After a noun, each mismatch in gender or number halves the factor; an adjective
                // with no mismatch, and none flagged by the attrClitic rule above, is multiplied
                // by 4, including one that does not follow a noun.
                if (prevAnalysis.partOfSpeech == PartOfSpeechType.Noun)
                {
                    if (InflectionsInfo.getGenderFromExtPos(token.getAnalysis().exPos) != InflectionsInfo.getGenderFromExtPos(prevAnalysis.exPos))
                    {
                        factor /= 2;
                        match = false;
                    }
                    
                    if (InflectionsInfo.getNumberFromExtPos(token.getAnalysis().exPos) != InflectionsInfo.getNumberFromExtPos(prevAnalysis.exPos))
                    {
                        factor /= 2;
                        match = false;
                    }
                }
                
                if (match)
                    factor *= 4;
                
                break;
            }
                
            // No break: a determiner also takes the WordNumber factor of 5, so it ends up
            // multiplied by 50, or by 500 after a preposition.
            case Determiner:
                factor *= 10;

                if (prevAnalysis.partOfSpeech == PartOfSpeechType.Preposition)
                    factor *= 10;
                
            case WordNumber:
                factor *= 5;
                break;
                
            case Reflexive:
                factor *= 5;
                break;

            case Auxiliary:
            case Existential:
                factor *= 10;
                break;

            case Infinitive:
                factor *= 5;
                break;

            case InfinitiveAbsolute:
                factor /= 10;
                break;

            case Participle:
            {
                // A participle is divided by 10 after an article or a verb and multiplied by 10
                // after a subordinator; otherwise it is multiplied by 5 when it starts with nun.
                if (prevAnalysis.partOfSpeech == PartOfSpeechType.Article)
                    factor /= 10;
                else if (prevAnalysis.partOfSpeechExtended == PartOfSpeechType.Verb)
                    factor /= 10;
                else if (prevAnalysis.partOfSpeech == PartOfSpeechType.Subordinator)
                    factor *= 10;
                else
                    if (token.tokenText.startsWith("\u05E0")) // Hebrew letter nun
                        factor *= 5;

                break;
            }
                
            case InfinitiveConstruct:
                // An infinitive construct is divided by 4, and by 10 more after a token whose
                // lemma is caf.
                factor /= 4;
                
                if (prevAnalysis.lemmaString.equals("\u05DB"))
                    factor /= 10;
                
                break;
                
            case Preposition:
                // A preposition after an article is divided by 100, and one repeating the previous
                // token's lemma by 10; Objects.equals tolerates a null lemma.
                if (prevAnalysis.partOfSpeech == PartOfSpeechType.Article)
                    factor /= 100;
                else if (Objects.equals(prevAnalysis.lemmaString, token.getAnalysis().lemmaString))
                    factor /= 10;

                break;

            case PrepositionSubClause:
                factor *= 5;
                break;
                
            case Subordinator:
                // A subordinator right after a subordinator or an article is divided by 100.
                if (prevAnalysis.partOfSpeech == PartOfSpeechType.Subordinator ||
                    prevAnalysis.partOfSpeech == PartOfSpeechType.Article)
                    factor /= 100;
                break;
                
            default:
                break;
        }
        
        return factor;
    }
    
    
    /**
     * Kind of a tokenizer run; Start marks the synthetic head token of each sentence, and
     * HebrewProc a run made only of proclitics before a double quote.
     */
    public static enum TokenTypeEx
    {
        Start,
        Latin,
        Hebrew,
        HebrewProc,
        DoubleQuoteInitials,
        PeriodInitials,
        SingleQuoteAbbreviation,
        PeriodAbbreviation,
        Number,
        Punctuation,
        WordSymbol,
        WhiteSpace,
        URL,
        Reply,
        Hashtag,
        Other
    }

    
    /**
     * Character classes from getCharType; tokenize keeps consecutive characters of one class in
     * one run.
     */
    public static enum CharTypeEx
    {
        LatSign,
        HebSign,
        Digit,
        Period,
        Quote1,
        Quote2,
        Punctuation,
        WordSymbol,
        WhiteSpace,
        Other
    }
    
    /**
     * Part-of-speech ids passed to the dictionary's probability lookups and read by
     * getTokenFactor's first-digit rule; declaration order is not numeric order.
     */
    public enum PartOfSpeechType
    {
        TextualShift  (-1),
        Unknown         (0),
        Pronoun         (1),
        Verb            (2),
        Noun            (3),
        Adjective       (4),
        Adverb          (5),
        Adposition      (6),
        Interjection    (7),
        Conjunction     (8),
        Determiner     (9),
        Quantifier     (10),
        Personal        (11),
        Demonstrative   (12),
        Reflexive       (13),
        Impersonal      (14),
        Interrogative   (15),
        Antecedent      (16),
        Clitic          (19),
        Auxiliary       (21),
        Existential     (22),
        Copula          (23),
        Infinitive      (24),
        InfinitiveAbsolute (25),
        Participle      (26),
        InfinitiveConstruct(27),
        Modal (28),
        TypeName (31),
        ProperName (32),
        DateTime (33),
        Title (34),
        Ordinal (41),
        AdverbialAdjective (42),
        AdverbialPronoun(50),
        AdverbVerb(51), 
        Modulator(52),
        AdverbSentence(53), 
        AdverbSpatial(57), 
        AdverbDirective(58),
        AdverbTemporal(59), 
        Qualifier(54), 
        Prefix(55), 
        Negation(56), 
        Preposition(61), 
        PrepositionSubClause(62), 
        Coordinator(81), 
        Subordinator(82),
        Conditional(83),
        SubordinatorTemporal(84), 
        Article(91), 
        WordNumber(101), 
        Literal(102), 
        LetterNumeral(103), 
        Punctuation(111), 
        Foreign(112),
        Symbol(113),
        Emoticon(114), 
        Other(115),
        URL(116);

        private final int id;
        /**
         * Filled in the static block, since an enum's constants are built before its static fields
         * are initialised; looking up an id with no constant returns null.
         */
        private static Map<Integer, PartOfSpeechType> intMap = new HashMap<Integer, PartOfSpeechType>();

        static {
            for (PartOfSpeechType pos : PartOfSpeechType.values()) {
                intMap.put(pos.getValue(), pos);
            }
        }

        PartOfSpeechType(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
        
        public static PartOfSpeechType getPartOfSpeechType(int value) {
            return intMap.get(value);
        }
    }

    
    /**
     * A lemma with the start and end of the token span it came from.
     */
    public static class TokenLemma
    {
        public final String lemmaString;
        public final int tokenStart;
        public final int tokenEnd;

        public TokenLemma(String lemma, int start, int end)
        {
            lemmaString = lemma;
            tokenStart = start;
            tokenEnd = end;
        }
    }

   /**
    * Orders scored candidates by descending score, so index 0 is the best; Double.compareTo puts
    * NaN ahead of every number in this order.
    */
   class SimpleEntryDescendingComparator implements Comparator<SimpleEntry<Double, LinkedList<TokenInfo>>>
    {
        @Override
        public int compare(SimpleEntry<Double, LinkedList<TokenInfo>> first, SimpleEntry<Double,LinkedList<TokenInfo>> second)
        {
            return second.getKey().compareTo(first.getKey());
        }
    }
}
