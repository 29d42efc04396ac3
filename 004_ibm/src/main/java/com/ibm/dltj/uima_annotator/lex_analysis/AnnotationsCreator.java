/*
 * Turns lexical analysis results into UIMA feature structures through the low-level CAS API:
 * paragraphs, sentences, tokens, compound parts, multi-word units, lemmas and synonyms, plus
 * decomposition lists for compounds. init binds a CAS and resets the per-document state, and reset
 * flushes pending part-of-speech work and unbinds it. Between them, callers feed spans through
 * addToken and finalizeToken, which hand the finished TokenInfo to its type's performAnnotation
 * and so to the create methods here. Dictionary glosses become lemma entries in
 * extractLemmaForToken and may run generic Annotate logic through runGlossAnnotate.
 * getTokensIterator replays token annotations already in the CAS through the same gloss and lemma
 * path.
 */
package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Entry;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.annotate.Validate;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.JkomCollectionGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.PhoneticSpellingGloss;
import com.ibm.dltj.gloss.ZhCposGloss;
import com.ibm.dltj.nondeterm.AdvancedLookupDriver;
import com.ibm.dltj.parser.PretokenizedParsingStream;
import com.ibm.dltj.uima_annotator.lex_analysis.generic.AnnotateContextImpl;
import com.ibm.dltj.uima_annotator.lex_analysis.generic.AnnotateExContext;
import com.ibm.dltj.uima_annotator.pos_analysis.PartOfSpeechAnalyzer;
import com.ibm.dltj.uima_annotator.pos_analysis.PartOfSpeechAnnotationCreator;
import com.ibm.dltj.uima_annotator.util.Language;
import com.ibm.dltj.util.PooledItemAllocator;
import com.ibm.icu.text.Normalizer;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;
import com.ibm.langware.annotator.TokenProperties;
import com.ibm.langware.annotator.jFrostAEProcessException;

import java.text.StringCharacterIterator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.SofaFS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.util.Level;

/**
 * This class provides methods to create different types of annotations. 
 *
 */
@Copyright(
        "\n\n" +
        "(C) Copyright Sample Organization 2006, 2012.\n\n"
        )
public class AnnotationsCreator implements PartOfSpeechAnnotationCreator {

    /**
     * Passed as the source-class argument to the trace and log calls below.
     */
    private static final String CLASS_NAME = AnnotationsCreator.class.getName();

    /**
     * The owner of this object.
     */
    private final LexicalAnalyzerContext mContext;
    
    /**
     * Fetched once from the context in the constructor. They supply configuration switches, type
     * and feature codes, and the result-spec flags that decide which features are written at all.
     */
    private final ConfigurationMgr mConfigMgr;
    private final TypeSystemMgr mTSMgr;
    private final ResultSpecMgr mRSpecMgr;
 
    /**
     * Only created in init when generic annotations are configured; runGlossAnnotate checks that
     * same switch before touching it.
     */
    protected AnnotateExContext mAnnotateContext;
    
    /**
     * Scratch object reused for every token: initFromCharArray, getInt, then reset so nothing
     * leaks into the next token.
     */
    protected final TokenProperties mTokenProps;
    /**
     * Bound in init and set to null in reset, so every create method needs a preceding init.
     */
    protected LowLevelCAS mLLCas;
    protected LowLevelIndexRepository mLLIndexRep;
    /**
     * True only when the CAS declares a "Lemma Index"; lemma FSs are added to the index repository
     * only in that case.
     */
    protected boolean mHasLemmaIndex = false;
    /**
     * Written into the sofa feature of every annotation created here; it stays 0 when the CAS has
     * no sofa.
     */
    protected int mSofaFSAddr;
    /**
     * Holds the document text as characters; all begin and end offsets index into it, end
     * exclusive.
     */
    protected char[] mDocumentTextCharArray;

    /**
     * Created with empty text because the field is final; init points it at the document text, and
     * lookupVariantInVariantDict moves it to the span start before each dictionary read.
     */
    protected final StringCharacterIterator mDocumentCharIterator;
    /**
     * Rule based normalizer used for looking up variants.
     */
    private AdvancedLookupDriver mRuleBasedNormalizer;

    /**
     * First value of the token, sentence and paragraph counters, and the value they return to when
     * relative numbering restarts them.
     */
    protected static final int COUNTER_START = 1;
    /**
     * Number of tokens in the document (starting at 1; eventually reset at end of sentence).
     */
    protected int mTokenNbr;
    /**
     * Number of sentences in the document (starting at 1; eventually reset at end of paragraph).
     */
    protected int mSentenceNbr;
    /**
     * Number of paragraphs in the document (starting at 1).
     */
    protected int mParagraphNbr;
    
    /**
     * Set when a sentence ends or a document starts. It is cleared by
     * checkAndMarkNextBoundaryBegin once the start of the following sentence is known.
     */
    protected boolean mSentenceBreakEncountered;
    /**
     * Smallest start offset seen since the last sentence break that is not before
     * mEndOfLastSentence.
     */
    protected int mBeginOfNextSentence;
    /**
     * End offset of the most recent sentence, kept even when no sentence annotation was created
     * for it.
     */
    protected int mEndOfLastSentence;
    protected boolean mParagraphBreakEncountered;
    protected int mBeginOfNextParagraph;
    /**
     * Span of the last generic annotation. Later Annotate glosses whose span lies strictly inside
     * it are skipped. Example: after [10,20], a gloss at [12,18] is skipped, [10,20] runs again,
     * and [15,25] runs because 25 > 20.
     */
    private int mLastGenericMWUBegin;
    private int mLastGenericMWUEnd;

    /**
     * Empty FS list, reused whenever possible instead of creating a new one.
     * Since the lists are immutable, sharing them is no problem.
     */
    protected int mEmptyFsListAddr = 0;

    /**
     * Zero means no compound group is open. startCompoundGroup sets it and closeCompoundGroup
     * clears it. While it is nonzero, lemma FSs stay out of the lemma index.
     */
    protected int mCompoundType = 0;
    /**
     * Compound annotation made by createNewCompoundAnnotation. closeCompoundGroup writes the
     * finished decomposition list into it.
     */
    private int mLastCompoundAddr;

    /**
     * Head of the list of decomposition analyses for the open compound group, and its last cell (0
     * until the first analysis is finalized).
     */
    private int mDecompListAddr = 0;
    private int mLastDecompListItemAddr = 0;
    /**
     * Decomposition analysis being built and the last cell of its route list. Both are 0 when no
     * compound part has been linked since the last finalize.
     */
    private int mDecompAnRouteAddr = 0;
    private int mDecompAnRouteListAppendAddr = 0;

    /**
     * mGlossComparator is loaded by initGlossComparator. init copies it into mActualComparator
     * only for EU languages; elsewhere mActualComparator is null and sorting is skipped.
     */
    private Comparator mGlossComparator;
    private Comparator mActualComparator;
    
    /**
     * Recomputed in init from the document length; it turns on the lemma and string sharing maps
     * below.
     */
    private boolean enableLemmaPooling = true;
    
    /**
     * Maps a lemma entry to a stored copy that carries its FS reference, so equal entries share
     * one lemma FS. It is keyed by copies because the TokenInfo entries themselves are reset and
     * reused.
     */
    private final HashMap<TokenInfo.LemmaEntry, TokenInfo.LemmaEntry> mLemmasMap = new HashMap<TokenInfo.LemmaEntry, TokenInfo.LemmaEntry>();
    /**
     * Maps a lemma string to the raw int held in the key feature of the first FS that stored it,
     * so later lemma FSs with the same string reuse that value instead of setting the string
     * again.
     */
    private final HashMap<String, Integer> mStringsMap = new HashMap<String, Integer>();
    private PartOfSpeechAnalyzer mPartOfSpeechAnalyzer;

    /**
     * Supplies the TokenInfo currently being built through getCurItem. It comes from the
     * part-of-speech analyzer when tagging is requested, otherwise from a singleton holding one
     * reusable TokenInfo.
     */
    PooledItemAllocator<TokenInfo> mTokenAllocator;

    /**
     * Public constructor.
     * 
     * @param mContext The context for the lexical analyzer calling this class for creating
     *        annotations. 
     */
    public AnnotationsCreator( LexicalAnalyzerContext mContext )
    {
        // The casts throw ClassCastException if the context returns managers of other classes.
        this.mContext = mContext;
        this.mConfigMgr = (ConfigurationMgr)this.mContext.getConfigurationManager();
        this.mTSMgr = (TypeSystemMgr)this.mContext.getTypeSystemManager();
        this.mRSpecMgr = (ResultSpecMgr)this.mContext.getResultSpecManager();
        this.mTokenProps = new TokenProperties();
        this.mDocumentCharIterator = new StringCharacterIterator( "" );
    }

    /**
     * Init creator for new CAS.
     *
     * @param cas new CAS cas to be processed.
     * 
     * @throws AnalysisEngineProcessException if an exception happens.
     */
    public void init( CAS cas ) throws AnalysisEngineProcessException {
        // Everything that depends on the CAS is rebound here, so init must run before any create
        // or lookup method for that CAS.
        mLLCas = cas.getLowLevelCAS();
        mLLIndexRep = mLLCas.ll_getIndexRepository();
        this.mHasLemmaIndex = mLLIndexRep.ll_getIndex( "Lemma Index" ) != null;
        SofaFS sofa = cas.getSofa();
        // A CAS without a sofa gives 0, which is then written into every annotation's sofa
        // feature.
        mSofaFSAddr = ( sofa != null ) ? mLLCas.ll_getFSRef( sofa ) : 0;

        mDocumentTextCharArray = cas.getDocumentText().toCharArray();
        this.mDocumentCharIterator.setText( cas.getDocumentText() );

        // A negative threshold disables pooling. Otherwise pooling is on only for documents longer
        // than the threshold. Example: threshold 1000 gives off for 800 characters and on for
        // 5000; threshold 0 gives on for any non-empty text.
        enableLemmaPooling = (mConfigMgr.mLemmaPoolingThreshold < 0) ? false :
        					 (mConfigMgr.mLemmaPoolingThreshold < mDocumentTextCharArray.length);

        // A single empty list per CAS serves as the terminator of every list built here and as the
        // starting synonym list.
        mEmptyFsListAddr = mLLCas.ll_createFS( mTSMgr.mEFsListTypeCode );
        
        if( mConfigMgr.mCreateGenericAnnotations ) {
            mAnnotateContext = new AnnotateContextImpl( cas, mContext );
        }

        // The analyzer is created once and reopened for each CAS, and its allocator replaces the
        // token allocator so it can buffer tokens. Without tagging, a previous analyzer is closed
        // and a singleton allocator is kept, built only if the current one is not already a
        // singleton.
        if( mRSpecMgr.mIsPosTagReq ) {
            if( mPartOfSpeechAnalyzer == null ) {
                mPartOfSpeechAnalyzer = new PartOfSpeechAnalyzer();
            }
            mPartOfSpeechAnalyzer.open( cas, mContext.getUimaContext() );
            mTokenAllocator = mPartOfSpeechAnalyzer.getTokenAllocator();
        }
        else {
            if( mPartOfSpeechAnalyzer != null ) {
                mPartOfSpeechAnalyzer.close();
            }
            if( !(mTokenAllocator instanceof PooledItemAllocator.Singleton) )
                mTokenAllocator = new PooledItemAllocator.Singleton( new TokenInfo() );
        }
        // Starts the CAS with a cleared current token.
        mTokenAllocator.reset();

        // The normalizer exists only when rule-based normalization is configured and lookup
        // dictionaries are present. While it is null, lookupRuleBasedVariant returns null.
        if( mConfigMgr.mDoRuleBasedNormalization4All || mConfigMgr.mDoRuleBasedNormalization4Katakana ) {
            Dictionary[] dictsOfType = mContext.mLanguageDicts.getDictsOfType( LanguageDictionaries.DICT_TYPE_LOOKUP );
            if (dictsOfType != null && dictsOfType.length > 0) {
                mRuleBasedNormalizer = new AdvancedLookupDriver( dictsOfType );
                mRuleBasedNormalizer.whiteSpaceTokenization = false;
                mRuleBasedNormalizer.doKatakanaMiddleDot = false;
                mRuleBasedNormalizer.doWhiteSpaces = false;
                mRuleBasedNormalizer.extraRanking= true;
            }
        }
        // Reads mGlossComparator at this moment, so initGlossComparator must run before init for
        // sorting to take effect.
        mActualComparator = mContext.mLanguageDicts.getLanguage().isLanguageOfType( Language.LanguageType.EU ) ? mGlossComparator : null;
        
        // Counters, boundary flags and the pooling maps start fresh for each document.
        initMemberVars();
    }

    /**
     * Table reset.
     *
     * @throws AnalysisEngineProcessException if an exception happens.
     */
    public void reset() throws AnalysisEngineProcessException {
        // Pending part-of-speech tokens are flushed first, inside resetMemberVars, because that
        // still needs the CAS bound.
        resetMemberVars();
        
        mLLCas = null;
        mLLIndexRep = null;
        mSofaFSAddr = 0;

        mAnnotateContext = null;
        mDocumentTextCharArray = null;
        this.mDocumentCharIterator.setText("");

        mRuleBasedNormalizer = null;
        
        // Closed but kept, so the next init can reopen the same analyzer.
        if( mPartOfSpeechAnalyzer != null ) {
            mPartOfSpeechAnalyzer.close();
        }
        if( mTokenAllocator != null )
            mTokenAllocator.reset();
    }

    /**
     * Both break flags start true, so the first boundary position reported becomes the start of
     * the first sentence and paragraph.
     */
    private void initMemberVars() {
        mTokenNbr = COUNTER_START;
        mSentenceNbr = COUNTER_START;
        mParagraphNbr = COUNTER_START;
        mSentenceBreakEncountered = true;
        mParagraphBreakEncountered = true;
        mBeginOfNextSentence = 0;
        mEndOfLastSentence = 0;
        mBeginOfNextParagraph = 0;
        mLastGenericMWUBegin = 0;
        mLastGenericMWUEnd = 0;
        mCompoundType = 0;
        
        // Cleared because the FS references and key values they hold belong to the previous CAS.
        mLemmasMap.clear();
        mStringsMap.clear();
    }

    /**
     * The analyzer runs before the maps and counters are cleared, because the lemma FSs it writes
     * for buffered tokens are still resolved through this document's pooling maps.
     */
    private void resetMemberVars() throws AnalysisEngineProcessException {
        processPartOfSpeech();
        initMemberVars();
    }

    /**
     * Buffered part-of-speech tokens are processed before the paragraph closes. The break is
     * marked even when no annotation is made; an empty span or a result spec without paragraphs
     * returns early, and the counter advances only when an annotation is created.
     */
    public void createNewParagraphAnnotation( int begin, int end ) throws AnalysisEngineProcessException
    {
        processPartOfSpeech();
        this.mParagraphBreakEncountered = true;
        if (!mRSpecMgr.mIsParagraphReq || begin == end)
            return;
        
        int paragraphAnnotation = mLLCas.ll_createFS( this.mTSMgr.mParagraphTypeCode );
        mLLCas.ll_setIntValue( paragraphAnnotation, mTSMgr.mStartFeatCode, begin );
        mLLCas.ll_setIntValue( paragraphAnnotation, mTSMgr.mEndFeatCode, end );
        mLLCas.ll_setIntValue( paragraphAnnotation, mTSMgr.mSofaFeatCode, mSofaFSAddr );
        if( mRSpecMgr.mIsParagraphNbrReq )
            mLLCas.ll_setIntValue( paragraphAnnotation, mTSMgr.mParagraphNumFeatCode, mParagraphNbr );
        mLLIndexRep.ll_addFS( paragraphAnnotation );
        // With relative numbering the sentence counter restarts in each paragraph. Example: two
        // paragraphs of two sentences are numbered 1, 2, 1, 2 instead of 1, 2, 3, 4.
        ++mParagraphNbr;
        if( this.mConfigMgr.mUseRelativeTokenAndSentenceNumbers )
            mSentenceNbr = COUNTER_START;
    }

    /**
     * Mirrors the paragraph case, but it also records the sentence end even for an empty or
     * unrequested sentence, which limits how far checkAndMarkNextBoundaryBegin can move the next
     * sentence start back.
     */
    public void createNewSentenceAnnotation( int begin, int end ) throws AnalysisEngineProcessException
    {
        processPartOfSpeech();
        mSentenceBreakEncountered = true;
        mEndOfLastSentence = end;
        if( !mRSpecMgr.mIsSentenceReq || begin == end )
            return;
        
        int sentenceAnnotation = mLLCas.ll_createFS( this.mTSMgr.mSentenceTypeCode );
        mLLCas.ll_setIntValue( sentenceAnnotation, mTSMgr.mStartFeatCode, begin );
        mLLCas.ll_setIntValue( sentenceAnnotation, mTSMgr.mEndFeatCode, end );
        mLLCas.ll_setIntValue( sentenceAnnotation, mTSMgr.mSofaFeatCode, mSofaFSAddr );
        if( mRSpecMgr.mIsSentenceNbrReq )
            mLLCas.ll_setIntValue( sentenceAnnotation, mTSMgr.mSentenceNumFeatCode, mSentenceNbr );
        mLLIndexRep.ll_addFS( sentenceAnnotation );
        ++mSentenceNbr;
        // With relative numbering, token numbers restart at 1 in each sentence.
        if( this.mConfigMgr.mUseRelativeTokenAndSentenceNumbers )
            mTokenNbr = COUNTER_START;
    }

    /**
     * A nonzero info.addr means an annotation already exists, for example from a generic annotate
     * or from getTokensIterator, and only its features are refreshed. Otherwise a new FS is made
     * whose type is either the compound-part type or a token subtype chosen from the text.
     */
    public int createNewTokenAnnotation( TokenInfo info, boolean isCompoundPart ) throws AnalysisEngineProcessException {
        int tokenAnnotation = info.addr;
        // True for a compound part when compound parts are not configured to replace tokens. Such
        // a part gets the compound-part type and bypasses the part-of-speech analyzer.
        final boolean createAnnotation = isCompoundPart && !mConfigMgr.mCreateCompoundPartsInsteadOfToken;
        if( tokenAnnotation == 0 ) {
            int typeCode = createAnnotation ? mTSMgr.mCompoundPartTypeCode :
                    mTSMgr.getTokenSubtype( mDocumentTextCharArray, info.begin, info.end );
            tokenAnnotation = mLLCas.ll_createFS( typeCode );
            info.addr = tokenAnnotation;
            mLLCas.ll_setIntValue( tokenAnnotation, mTSMgr.mStartFeatCode, info.begin );
            mLLCas.ll_setIntValue( tokenAnnotation, mTSMgr.mEndFeatCode, info.end );
            mLLCas.ll_setIntValue( tokenAnnotation, mTSMgr.mSofaFeatCode, mSofaFSAddr );
            setTokenAnnotationFeatures( tokenAnnotation, info.begin, info.end, info.wclass, info.type.isDictMatch, mTokenNbr );
            // With decomposition structure enabled, a compound part is reachable only through the
            // decomposition route list and is not put into the index.
            if( isCompoundPart && mConfigMgr.mCreateDecompStructure )
                linkCompoundPart( tokenAnnotation );
            else
                mLLIndexRep.ll_addFS( tokenAnnotation );
        }
        else {
            setTokenAnnotationFeatures( tokenAnnotation, info.begin, info.end, info.wclass, info.type.isDictMatch, mTokenNbr );
            // An existing annotation that turns out to be a compound part is linked into the route
            // and taken out of the index, matching the new-annotation branch.
            if( isCompoundPart && mConfigMgr.mCreateDecompStructure ) {
                linkCompoundPart( tokenAnnotation );
                mLLIndexRep.ll_removeFS( tokenAnnotation );
            }
        }
        // Every call counts, on both branches, even for compound parts.
        ++mTokenNbr;
        checkAndMarkNextBoundaryBegin( info.begin );

        // Lemmas are written immediately unless the analyzer accepts the token. Accepted tokens
        // wait for processPartOfSpeech, which passes this object to the analyzer.
        if( !mRSpecMgr.mIsPosTagReq || mPartOfSpeechAnalyzer == null || createAnnotation || !mPartOfSpeechAnalyzer.addToken( info ) )
            annotateLemmaEntriesAndPOSTag( tokenAnnotation, info, null );
        return tokenAnnotation;
    }

    public int createNewMWUAnnotation( TokenInfo info ) {
        // Multi-word units are always new FSs; the assert only fires when assertions are enabled.
        assert info.addr == 0;
        
        int mwuAnnotation;
        int begin = info.begin;
        int end = info.end;
        
        mwuAnnotation = mLLCas.ll_createFS( mTSMgr.mMWUTypeCode );
        mLLCas.ll_setIntValue( mwuAnnotation, mTSMgr.mStartFeatCode, begin );
        mLLCas.ll_setIntValue( mwuAnnotation, mTSMgr.mEndFeatCode, end );
        mLLCas.ll_setIntValue( mwuAnnotation, mTSMgr.mSofaFeatCode, mSofaFSAddr );
        if( mRSpecMgr.mIsTokenPropsReq ) {
            mTokenProps.initFromCharArray( mDocumentTextCharArray, begin, end - begin );
            int tokenPropsFeaVal = mTokenProps.getInt();
            mLLCas.ll_setIntValue( mwuAnnotation, mTSMgr.mTokenPropsFeatCode, tokenPropsFeaVal );
            mTokenProps.reset();
        }
        // The FS gets the fixed token-type value 99 instead of a word class, so the "only if 0"
        // rule in setTokenAnnotationFeatures does not apply here.
        if( mRSpecMgr.mIsFrostTokentypeReq )
            mLLCas.ll_setIntValue( mwuAnnotation, mTSMgr.mFrostTokenTypeFeatCode, 99 );

        // The lemma list is set to a null reference first, so annotateLemmaEntriesAndPOSTag finds
        // no existing array to reuse and allocates one of the right size.
        if( mConfigMgr.mLemmatizationEnabled ) {
            if( mRSpecMgr.mIsLemmaEntriesAtTokenReq )
                mLLCas.ll_setRefValue( mwuAnnotation, mTSMgr.mLemmaEntriesListFeatCode, 0 );
            annotateLemmaEntriesAndPOSTag( mwuAnnotation, info, null );
        }
        
        // Unlike tokens, multi-word units do not advance mTokenNbr.
        mLLIndexRep.ll_addFS( mwuAnnotation );
        checkAndMarkNextBoundaryBegin( begin );
        return mwuAnnotation;
    }

    public int createNewCompoundAnnotation( TokenInfo info, boolean isCompoundPart ) throws AnalysisEngineProcessException {
        // The compound itself is made as an ordinary token and remembered so closeCompoundGroup
        // can attach its decomposition list.
        int compoundAnnotation = createNewTokenAnnotation( info, false );
        mLastCompoundAddr = compoundAnnotation;
        return compoundAnnotation;
    }

    /**
     * Appends fsAddr to the route list of the current decomposition analysis and creates the
     * analysis FS on the first part. Example: parts A then B give route [A], then A's cell tail
     * points to B's cell, giving [A, B], each new cell ending in the empty list.
     */
    private void linkCompoundPart( int fsAddr ) {
        int newListCell = mLLCas.ll_createFS( mTSMgr.mNeFsListTypeCode );
        mLLCas.ll_setRefValue( newListCell, mTSMgr.mHeadFeatCode, fsAddr );
        mLLCas.ll_setRefValue( newListCell, mTSMgr.mTailFeatCode, mEmptyFsListAddr );
        if( mDecompAnRouteListAppendAddr == 0 ) {
            mDecompAnRouteAddr = mLLCas.ll_createFS( mTSMgr.mDecompAnalysisTypeCode );
            mLLCas.ll_setRefValue( mDecompAnRouteAddr, mTSMgr.mDecompAnRouteFeatCode, newListCell );
        }
        else
            mLLCas.ll_setRefValue( mDecompAnRouteListAppendAddr, mTSMgr.mTailFeatCode, newListCell );
        mDecompAnRouteListAppendAddr = newListCell;
    }

    /**
     * Wraps the finished analysis in a list cell and adds it to the group's list, then clears the
     * route state so the next linked part starts a new analysis. It does nothing when no part was
     * linked since the last call.
     */
    public void finalizeDecompositionAnalysisFS() {
        if( mDecompAnRouteAddr == 0 )
            return;
        int newListCell = mLLCas.ll_createFS( mTSMgr.mNeFsListTypeCode );
        mLLCas.ll_setRefValue( newListCell, mTSMgr.mHeadFeatCode, mDecompAnRouteAddr );
        mLLCas.ll_setRefValue( newListCell, mTSMgr.mTailFeatCode, mEmptyFsListAddr );
        if( mLastDecompListItemAddr == 0 ) {
            // The first cell takes the existing list as its tail, replacing the empty tail set
            // just above. That list is the empty list after startCompoundGroup.
            mLLCas.ll_setRefValue( newListCell, mTSMgr.mTailFeatCode, mDecompListAddr );
            mDecompListAddr = newListCell;
        } else
            mLLCas.ll_setRefValue( mLastDecompListItemAddr, mTSMgr.mTailFeatCode, newListCell );
        mLastDecompListItemAddr = newListCell;
        mDecompAnRouteAddr = 0;
        mDecompAnRouteListAppendAddr = 0;
    }

    /**
     * Throws for address 0. Otherwise it writes only the features the result spec asks for. When
     * synonyms are requested, the token's synonym list is rebuilt from the synonym dictionaries
     * each time.
     */
    public void setTokenAnnotationFeatures( int addr, int begin, int end, int wclass, boolean isParseInRdf, int tokenNbr ) throws AnalysisEngineProcessException
    {
        if( addr == 0 )
            throw new jFrostAEProcessException( "com.ibm.langware.annotator.messages",
                    Messages.MessageKeys.INVALID_FS_ADRESS__SEVERE.name(), new Object[] { Integer.valueOf( addr ) } );

        if( mRSpecMgr.mIsTokenPropsReq ) {
            mTokenProps.initFromCharArray( mDocumentTextCharArray, begin, end - begin );
            int tokenPropsFeaVal = mTokenProps.getInt();
            mLLCas.ll_setIntValue( addr, mTSMgr.mTokenPropsFeatCode, tokenPropsFeaVal );
            mTokenProps.reset();
        }
        if( mRSpecMgr.mIsFrostTokentypeReq ) {
            // An existing nonzero token type, such as 99 from a multi-word unit, is kept and not
            // replaced by the word class.
            if( mLLCas.ll_getIntValue( addr, mTSMgr.mFrostTokenTypeFeatCode ) == 0 )
                mLLCas.ll_setIntValue( addr, mTSMgr.mFrostTokenTypeFeatCode, wclass );
        }
        if( mRSpecMgr.mIsDictionaryMatchReq ) 
            mLLCas.ll_setBooleanValue( addr, mTSMgr.mDictionaryMatch, isParseInRdf );
        if( mRSpecMgr.mIsTokenNbrReq )
            mLLCas.ll_setIntValue( addr, mTSMgr.mTokenNumFeatCode, tokenNbr );
        if( mRSpecMgr.mIsSynonymsReq ) {
            // Starting from the empty list makes a repeated call replace earlier synonyms instead
            // of adding to them.
            mLLCas.ll_setRefValue( addr, mTSMgr.mSynonymEntriesListFeatCode, mEmptyFsListAddr );
            extractSynonymsForToken( addr, getTextSpan( begin, end ) );
        }
    }

    /**
     * Each synonym is pushed on the front of the list, so the list holds them in reverse order.
     * Example: s0 then s1 give [s1, s0].
     */
    public void createNewSynonymFS( int addr, String key ) throws AnalysisEngineProcessException
    {
        if( !mRSpecMgr.mIsSynonymsReq )
            return;
        if( addr == 0 )
            throw new jFrostAEProcessException( "com.ibm.langware.annotator.messages",
                    Messages.MessageKeys.INVALID_FS_ADRESS__SEVERE.name(), new Object[] { Integer.valueOf( addr ) } );
        
        int synFS = mLLCas.ll_createFS( mTSMgr.mSynonymTypeCode );
        mLLCas.ll_setStringValue( synFS, mTSMgr.mKeyFeatCode, key, false );
        int list_elem = mLLCas.ll_createFS( mTSMgr.mNeFsListTypeCode );
        mLLCas.ll_setRefValue( list_elem, mTSMgr.mHeadFeatCode, synFS );
        int old_list = mLLCas.ll_getRefValue( addr, mTSMgr.mSynonymEntriesListFeatCode );
        mLLCas.ll_setRefValue( list_elem, mTSMgr.mTailFeatCode, old_list );
        mLLCas.ll_setRefValue( addr, mTSMgr.mSynonymEntriesListFeatCode, list_elem );
    }
    
    /**
     * The FS reference is cached in the entry, so a second call returns it without creating
     * anything. With pooling, an equal entry already in mLemmasMap gives its FS; otherwise a new
     * FS is made and a copy of the entry stored, since the entry object itself is later reset and
     * reused.
     */
    private int getLemmaFS( TokenInfo.LemmaEntry entry ) {
    	if( entry.fsReference == 0){
    		if(enableLemmaPooling) {
		    	TokenInfo.LemmaEntry duplicate = mLemmasMap.get(entry);
		    	if (duplicate == null) {
			        entry.fsReference = createNewLemmaFS(entry);
			        TokenInfo.LemmaEntry copy = new TokenInfo.LemmaEntry(entry);
			        mLemmasMap.put(copy, copy);
			    } else {
			    	entry.fsReference = duplicate.fsReference;
			    }
    		} else {
    			entry.fsReference = createNewLemmaFS(entry);
    		}
    	}
        return entry.fsReference;
    }

    /**
     * With pooling, the key string is set only for the first lemma with that string; later lemma
     * FSs copy the raw int from mStringsMap into the key feature instead of setting the string
     * again.
     */
    public int createNewLemmaFS( TokenInfo.LemmaEntry entry ) {
        int lemmaFS = mLLCas.ll_createFS( mTSMgr.mLemmaTypeCode );

        if( enableLemmaPooling) {
        	if(mStringsMap.containsKey(entry.getLemmaString())) {
        		mLLCas.ll_setIntValue( lemmaFS, mTSMgr.mKeyFeatCode, mStringsMap.get(entry.getLemmaString()) );
        	} else {
        		mLLCas.ll_setStringValue( lemmaFS, mTSMgr.mKeyFeatCode, entry.getLemmaString() );
        		mStringsMap.put(entry.getLemmaString(), mLLCas.ll_getIntValue( lemmaFS, mTSMgr.mKeyFeatCode ));
        	}
        } else {
         	mLLCas.ll_setStringValue( lemmaFS, mTSMgr.mKeyFeatCode, entry.getLemmaString() );
        }

        if( mRSpecMgr.mIsPosAtLemmaReq )
            mLLCas.ll_setIntValue( lemmaFS, mTSMgr.mPosFeatCode, entry.pos );
        if( mRSpecMgr.mIsLemmaStopwordReq )
            mLLCas.ll_setIntValue( lemmaFS, mTSMgr.mIsLemmaStopwordFeatCode, entry.stop );
        if( mRSpecMgr.mIsFrostConstraintsReq )
            mLLCas.ll_setIntValue( lemmaFS, mTSMgr.mFrostConstraintsFeatCode, entry.constraints );
        // An empty mask array leaves the feature unset rather than creating a zero-length array.
        if( mRSpecMgr.mIsFrostMorphbitmaksReq && entry.morphBitMaskArray.length != 0 ) {
            int morphBitMarksArray = mLLCas.ll_createArray( mTSMgr.mIntArrayTypeCode, entry.morphBitMaskArray.length );
            for( int index = 0; index < entry.morphBitMaskArray.length; ++index ) 
                mLLCas.ll_setIntArrayValue( morphBitMarksArray, index, entry.morphBitMaskArray[ index ] );
            mLLCas.ll_setRefValue( lemmaFS, mTSMgr.mFrostMorphBitMasksFeatCode, morphBitMarksArray );
        }
        if( mRSpecMgr.mIsFrostExtendedPosReq )
            mLLCas.ll_setIntValue( lemmaFS, mTSMgr.mFrostExtPosFeatCode, entry.extPos );
        if( mRSpecMgr.mIsFrostJPStartReq )
            mLLCas.ll_setIntValue( lemmaFS, mTSMgr.mFrostJPStartFeatCode, entry.jpStart );
        if( mRSpecMgr.mIsFrostJKomReq )
            mLLCas.ll_setIntValue( lemmaFS, mTSMgr.mFrostJKomFeatCode, entry.jkom );
        // Lemmas are indexed only when the CAS has a lemma index and no compound group is open.
        if( mHasLemmaIndex && !isInCompound() )
            mLLIndexRep.ll_addFS( lemmaFS );
        return lemmaFS;
    }

    @Override
    public void annotateLemmaEntriesAndPOSTag( int tokenAnnotation, TokenInfo info, String posTag ) {
        if( tokenAnnotation <= 0 )
            return;

        if( !info.isEmpty() ) {
            if( mRSpecMgr.mIsLemmaAtTokenReq ) {
                int lemmaFS = getLemmaFS( info.getFirst() );
                mLLCas.ll_setRefValue( tokenAnnotation, mTSMgr.mLemmaAtTokenFeatCode, lemmaFS );
            }
            if( mRSpecMgr.mIsLemmaEntriesAtTokenReq ) {
                int lemmaEntriesArray = 0;
                if( !mRSpecMgr.mIsTokenReq ) {
                    lemmaEntriesArray = mLLCas.ll_getRefValue( tokenAnnotation, this.mTSMgr.mLemmaEntriesListFeatCode );
                    if( lemmaEntriesArray != 0 && mLLCas.ll_getArraySize( lemmaEntriesArray ) != info.size() )
                        lemmaEntriesArray = 0;
                }
                if( lemmaEntriesArray == 0 ) 
                    lemmaEntriesArray = mLLCas.ll_createArray( mTSMgr.mFsArrayTypeCode, info.size() );

                int index = 0;
                for( Iterator itr = info.iterator(); itr.hasNext(); ) {
                    TokenInfo.LemmaEntry entry = (TokenInfo.LemmaEntry)itr.next();
                    int lemmaFS = getLemmaFS( entry );
                    mLLCas.ll_setRefArrayValue( lemmaEntriesArray, index++, lemmaFS );
                }
                mLLCas.ll_setRefValue( tokenAnnotation, mTSMgr.mLemmaEntriesListFeatCode, lemmaEntriesArray );
            }
        }

        // The tag is written only when one is given, so calls from the token path, which pass
        // null, never set it.
        if( mRSpecMgr.mIsPosTagReq && posTag != null )
            mLLCas.ll_setStringValue( tokenAnnotation, mTSMgr.mPosTagFeatCode, posTag );
    }

    /**
     * Fills the token's current lemma item from the gloss. Extraction errors are logged and
     * treated as no lemma. An Annotate gloss outside the last generic span is run; on success the
     * entry records the annotation and is committed. A token-subtype result promotes the token to
     * STD and supplies its address unless it already has one. When annotate yields 0, the entry is
     * not committed.
     */
    public void processGloss( TokenInfo info, Gloss gloss ) {
        TokenInfo.LemmaEntry entry = null;
        final int begin = info.begin;
        final int end = info.end;
        TokenInfo.LemmaEntry curItem = info.getCurItem();

        try {
            entry = extractLemmaForToken( curItem, begin, end, gloss );
        } catch( Exception e) {
            entry = null;
            mContext.logError(
                    Level.FINEST,
                    Messages.getFormattedMessage(
                            Messages.MessageKeys.ResultHandler__Exception_Retrieving_Lemma__FINEST.name(),
                            getTextSpan( begin, end ) ),
                    e );
        }

        // The span qualifies if it reaches past the last generic end, starts before its begin, or
        // matches it exactly; any other span lies inside it and is skipped.
        if( gloss instanceof Annotate && (end > mLastGenericMWUEnd || begin < mLastGenericMWUBegin || begin == mLastGenericMWUBegin && end == mLastGenericMWUEnd) ) {
            int addr = runGlossAnnotate( begin, end, (Annotate) gloss, entry );
            if( addr != 0 ) {
                if( entry != null ) {
                    entry.annoReference = addr;
                    info.commitItem();
                }
                if( isTokenAnno( addr ) ) {
                    info.type = info.type.promote( TokenInfo.BasicType.STD );
                    if( info.addr != 0 ) {
                        if( mContext.isTraceEnabled() ) {
                            mContext.logMsg( Level.WARNING, CLASS_NAME, "runAnnotates",
                                    Messages.MessageKeys.ResultHandler__multiple_token_annos__WARNING.name(),
                                    gloss );
                        }
                    }
                    else
                        info.addr = addr;
                }
                else if( info.type == TokenInfo.BasicType.MWU )
                    info.type = TokenInfo.BasicType.MWU_ANNOTATED;
                mLastGenericMWUBegin = begin;
                mLastGenericMWUEnd = end;
            }
        }
        else {
            if( entry != null ) {
                info.commitItem();
            }
        }
    }

    /**
     * Only for lemmatization. A variant-dictionary entry comes first. For Japanese, rule-based
     * lookup follows when it is enabled for all tokens or for word class 304. The text is
     * NFKD-normalized before the lookup and the result NFKC-normalized. A variant found is
     * committed as a lemma with pos 0.
     */
    public void processUnknown( TokenInfo info ) {
        if( !mConfigMgr.mLemmatizationEnabled ) {
            return;
        }

        String variant = null;
        if( mConfigMgr.mDoLookupVariant )
            variant = lookupVariantInVariantDict( info.begin, info.end );

        if( variant == null ) {
            if( (mConfigMgr.mDoRuleBasedNormalization4All || (mConfigMgr.mDoRuleBasedNormalization4Katakana && info.wclass == 304))
                && mContext.mLanguageDicts.getLanguage().isLanguageOfType( Language.LanguageType.JA ) ) {
                String tcrNormalized = Normalizer.normalize( getTextSpan( info.begin, info.end ), Normalizer.NFKD );
                variant = lookupRuleBasedVariant( tcrNormalized );
                if( variant != null )
                    variant = Normalizer.normalize( variant, Normalizer.NFKC );
            }
        }
        
        if( variant != null ) {
            TokenInfo.LemmaEntry curItem = info.getCurItem();
            curItem.reset();
            curItem.setLemmaString( variant );
            curItem.pos = 0;
            info.commitItem();
        }
    }

    /**
     * Runs a generic annotate for a span that has no TokenInfo of its own. The allocator's current
     * lemma item is only scratch for the lemma string and is never committed. Unlike processGloss,
     * the span is recorded even when annotate yields 0.
     */
    public void processAnnotateOnly( int begin, int end, Gloss gloss ) {
        final int lastGenericMWUEnd = this.mLastGenericMWUEnd;
        if( !(gloss instanceof Annotate) || !(end > lastGenericMWUEnd || begin < this.mLastGenericMWUBegin || begin == this.mLastGenericMWUBegin && end == lastGenericMWUEnd) )
            return;
        
        if( !(end > lastGenericMWUEnd || begin < mLastGenericMWUBegin || begin == mLastGenericMWUBegin && end == lastGenericMWUEnd) )
            return;
        
        TokenInfo token = mTokenAllocator.getCurItem();
        TokenInfo.LemmaEntry entry = null;
        final TokenInfo.LemmaEntry curItem = token.getCurItem();
        try {
            entry = extractLemmaForToken( curItem, begin, end, gloss );
        } catch( Exception e) {
            entry = null;
            mContext.logError(
                    Level.FINEST,
                    Messages.getFormattedMessage(
                            Messages.MessageKeys.ResultHandler__Exception_Retrieving_Lemma__FINEST.name(),
                            getTextSpan( begin, end ) ), e );
        }

        runGlossAnnotate( begin, end, (Annotate) gloss, entry );

        mLastGenericMWUBegin = begin;
        mLastGenericMWUEnd = end;
    }

    /**
     * Resets the entry and fills it from the gloss. A MidGloss supplies its lemma gloss; an
     * MWGloss is itself the lemma generator and may wrap a MidGloss as user gloss. Without a
     * MidGloss the result is null. Found data also sets the surface string, and a
     * variant-dictionary hit overrides the lemma string.
     */
    public TokenInfo.LemmaEntry extractLemmaForToken( TokenInfo.LemmaEntry entry, int begin, int end, Gloss theGloss ) throws DLTException
    {
        Object lemmaGloss = null;
        entry.reset();
        
        MidGloss midGloss = null;
        if( theGloss instanceof MidGloss ) {
            midGloss = (MidGloss)theGloss;
            lemmaGloss = midGloss.getLemmaGloss();
        }
        else if( theGloss instanceof MWGloss ) {
        	lemmaGloss = (MWGloss)theGloss;
        	if( ((MWGloss)theGloss).getUserGloss() instanceof MidGloss )
        		midGloss = (MidGloss)((MWGloss)theGloss).getUserGloss();
        }
        if (midGloss == null)
            return null;
        
        boolean found = false;

        FeatureSetGloss feat = midGloss.getFeatureGloss();
        if (feat != null) {
            entry.pos = feat.getPOS();
            // A positive determiner value forces pos 10 unless pos is already 9 or 10. Example:
            // pos 3 with det 1 becomes 10, while pos 9 stays 9.
            if( feat.getDet() > 0 && (entry.pos < 9 || entry.pos > 10) ) {
                entry.pos = 10;
            }
            if( mRSpecMgr.mIsLemmaStopwordReq )
                entry.stop = feat.getStop();
            if( mRSpecMgr.mIsFrostConstraintsReq )
                entry.constraints = feat.getBOFA();
            found = true;
        }

        // Only the branch for the dictionary language runs; any other language type adds nothing
        // beyond the feature set and lemma gloss.
        Language.LanguageType languageType = mContext.mLanguageDicts.getLanguage().getLanguageType();
        if( languageType == Language.LanguageType.EU ) {
            if( mRSpecMgr.mIsFrostMorphbitmaksReq || mRSpecMgr.mIsPosTagReq ) {
                GrammarGloss gramGloss = midGloss.getGrammarGloss();
                if( gramGloss != null ) {
                    entry.morphBitMaskArray = gramGloss.mask;
                    found = true;
                }
            }
        }
        else if( languageType == Language.LanguageType.JA ) {
            JaMorphGloss jaInflinfoGloss = midGloss.getGloss( JaMorphGloss.class );
            if( jaInflinfoGloss != null ) {
                if( mRSpecMgr.mIsFrostExtendedPosReq || mRSpecMgr.mIsPosTagReq )
                    entry.extPos = jaInflinfoGloss.getJPOS();
                if( mRSpecMgr.mIsFrostJPStartReq )
                    entry.jpStart = jaInflinfoGloss.getPhraseStart();
                if( mRSpecMgr.mIsFrostJKomReq )
                    entry.jkom = jaInflinfoGloss.getJKOM();
                found = true;
            }
        }
        else if( languageType == Language.LanguageType.ZH ) {
            ZhCposGloss zhInflinfoGloss = midGloss.getGloss( ZhCposGloss.class );
            if( zhInflinfoGloss != null ) {
                // For Chinese the pos comes from the first CPOS value, which also becomes the
                // extended pos when requested.
                entry.pos = ZhCposGloss.getPOSbyCPOS( zhInflinfoGloss.value[ 0 ] );
                if( mRSpecMgr.mIsFrostExtendedPosReq || mRSpecMgr.mIsPosTagReq )
                    entry.extPos = zhInflinfoGloss.value[ 0 ];
                found = true;
            }
        }
        
        if( lemmaGloss != null ) {
            entry.lemmaGloss = (LemmaGenerator) lemmaGloss;
            found = true;
        }
        
        if( found ) {
            entry.surfaceString = getTextSpan( begin, end );
            if( mConfigMgr.mDoLookupVariant ) {
                String variant = lookupVariantInVariantDict( begin, end );
                if( variant != null ) 
                    entry.setLemmaString( variant );
            }
            return entry;
        }
        return null;
    }
    
    /**
     * Each synonym dictionary is consulted. Synonym-typed entries give their own count, and any
     * other valid entry gives one synonym. A failure on one synonym or one dictionary is logged
     * and skipped, so the rest still apply.
     */
    private void extractSynonymsForToken( int addr, String spanText ) {
        Dictionary[] theDicts = mContext.mLanguageDicts.getDictsOfType( LanguageDictionaries.DICT_TYPE_SYNONYM );

        for( Dictionary dict : theDicts ) {
            try {
                Entry entry = dict.lookupWord( spanText );

                int synCount = 0;
                if( entry != null && entry.valid() ) {
                    if( entry.getType() == GlossTypes.TYPE_SYNONYM || entry.getType() == GlossTypes.TYPE_SYN )
                        synCount = entry.getSynCount();
                    else
                        synCount = 1;
                }

                for( int synCtr = 0; synCtr < synCount; ++synCtr ) {
                    try {
                        String synonymString = entry.getSynonym( synCtr );
                        if( mContext.isTraceEnabled() ) {
                            mContext.logMsg(
                                Level.FINEST,
                                CLASS_NAME,
                                "setTokenAnnotationFeatures",
                                Messages.MessageKeys.AnnotationsCreator__Creating_synonym_for_token__FINEST.name(),
                                synonymString, spanText );
                        }
                        createNewSynonymFS( addr, synonymString );
                    } catch( DLTException e ) {
                        mContext.logError(
                                Level.FINEST,
                                Messages.getFormattedMessage(
                                    Messages.MessageKeys.AnnotationsCreator__Error_retrieving_synonym_x_of_y_for_token_ignoring_error__FINEST.name(),
                                    Integer.valueOf( synCtr + 1 ), Integer.valueOf( synCount ), spanText ),
                                e );
                    } catch( AnalysisEngineProcessException e ) {
                        mContext.logError(
                                Level.FINEST,
                                Messages.getFormattedMessage(
                                    Messages.MessageKeys.AnnotationsCreator__Error_creating_synonym_x_of_y_for_token_ignoring_error__FINEST.name(),
                                    Integer.valueOf( synCtr + 1 ), Integer.valueOf( synCount ), spanText ),
                                e );
                    }
                }
            } catch( DLTException e ) {
                mContext.logError(
                        Level.FINEST,
                        Messages.getFormattedMessage(
                                Messages.MessageKeys.AnnotationsCreator__Error_looking_up_synonyms_for_token_ignoring_error__FINEST.name(),
                                spanText, dict ),
                        e );
            }
        }
    }
 
    /**
     * An empty span gives null. The first PhoneticSpellingGloss found inside a
     * JkomCollectionGloss, in dictionary order then gloss order, is returned.
     */
    public String lookupVariantInVariantDict( int begin, int end ) {
        if( begin == end ) 
            return null;

        Dictionary[] theDicts = mContext.mLanguageDicts.getDictsOfType( LanguageDictionaries.DICT_TYPE_VARIANT );
        for( Dictionary dict : theDicts ) {
            try {
                // Repositioned before each dictionary, so every read starts at the span start
                // regardless of where the previous one left the iterator.
                mDocumentCharIterator.setIndex( begin );
                GlossCollection glossCol = dict.get( mDocumentCharIterator, end - begin );
                if( glossCol == null )
                    continue;
                
                for( Iterator itr = glossCol.iterator(); itr.hasNext(); ) {
                    Gloss gloss = (Gloss)itr.next();
                    if( gloss instanceof JkomCollectionGloss ) {
                        Gloss[] elements = ((JkomCollectionGloss)gloss).element;
                        for( Gloss element : elements ) {
                            if( element instanceof PhoneticSpellingGloss )
                                return ((PhoneticSpellingGloss) element).value;
                        }
                    }
                }
            } catch( DLTException e ) {
                mContext.logError(
                        Level.FINEST,
                        Messages.getFormattedMessage(
                                Messages.MessageKeys.AnnotationsCreator__Error_looking_up_variants_for_token_ignoring_error__FINEST.name(),
                                getTextSpan( begin, end ) ), e );
            }
        }
        return null;
    }

    /**
     * Looks up a rule based variant of the given string.
     *
     * @param tcrNormalized string which should be normalized.
     */
    public String lookupRuleBasedVariant( String tcrNormalized ) {
        // Returns null when the input is empty, no normalizer was built in init, or there are no
        // TCR dictionaries. Otherwise each dictionary is installed as the rule set in turn, and
        // the first non-empty match wins.
        Dictionary[] theDicts = mContext.mLanguageDicts.getDictsOfType( LanguageDictionaries.DICT_TYPE_TCR );
        if( tcrNormalized == null || tcrNormalized.length() == 0 || mRuleBasedNormalizer == null || theDicts == null || theDicts.length == 0 )
            return null;
        
        for( int i = 0; i < theDicts.length; ++i ) {
            try {
                mRuleBasedNormalizer.setRules( theDicts[ i ] );
                String[] results = mRuleBasedNormalizer.match( tcrNormalized, 4, 1 );
                if( results != null ) {
                    for( String result : results ) {
                        if( result.length() != 0 )
                            return result;
                    }
                }
            } catch( DLTException e ) {
                mContext.logError(
                        Level.FINEST,
                        Messages.getFormattedMessage(
                                Messages.MessageKeys.AnnotationsCreator__Error_look_up_rulebasedVariants_for_token_ignoring_error__FINEST.name(),
                                tcrNormalized ),
                        e );
            }
        }
        return null;
        
    }
    

    /**
     * True only for a nonzero address whose FS type is the token type or one of its subtypes.
     */
    public boolean isTokenAnno( int fsAddr ) {
        return fsAddr == 0 ? false : mTSMgr.isSubtype( mTSMgr.mTokenTypeCode, mLLCas.ll_getFSRefType( fsAddr ) );
    }

    /**
     * @return address of annotation iff any of annotate gloss's annotate() methods created an annotation AND the gloss passed the validate() method (or didn't implement Validate).
     */
    public int runGlossAnnotate( int begin, int end, Annotate gloss, TokenInfo.LemmaEntry lemmaEntry ) {
        if( !mConfigMgr.mCreateGenericAnnotations )
            return 0;

        int addr = 0;
        try {
            if( mContext.isTraceEnabled() ) {
                mContext.logMsg( Level.FINEST, CLASS_NAME, "runGlossAnnotate",
                    Messages.MessageKeys.AnnotationsCreator__annotate__FINEST.name(),  gloss );
            }
            mAnnotateContext.setTokenBoundaries( begin, end, mSofaFSAddr, lemmaEntry != null ? lemmaEntry.getLemmaString() : null );
            if( gloss instanceof Validate == false || ((Validate) gloss).validate( mAnnotateContext ) ) {
                gloss.annotate( mAnnotateContext );
                addr = mAnnotateContext.getTopFSAddr();

                if( lemmaEntry != null ) {
                    int lemmaFS = getLemmaFS( lemmaEntry );
                    mAnnotateContext.addLemmaFS( addr, lemmaFS );
                }
                checkAndMarkNextBoundaryBegin( begin );
            }
            mAnnotateContext.resetTokenBoundaries();

        } catch( AnnotateException e1 ) {
            mContext.logErrorMsg( Level.FINEST, CLASS_NAME, "runGlossAnnotate",
                    Messages.MessageKeys.AnnotationsCreator__annotateException__FINEST.name(), 
                    e1 );
        }
    	return addr;
    }

    /**
     * The decomposition list starts as the empty list, so the first finalized analysis is
     * prepended to it and becomes its head.
     */
    public void startCompoundGroup( int compoundGroup ) {
        mCompoundType = compoundGroup;
        mDecompListAddr = mEmptyFsListAddr;
        mLastDecompListItemAddr = 0;
        mDecompAnRouteAddr = 0;
        mDecompAnRouteListAppendAddr = 0;
    }

    /**
     * The compound type is cleared first. The decomposition list is finalized and stored only when
     * decomposition structure is on and a compound annotation was created in this group.
     */
    public void closeCompoundGroup() throws AnalysisEngineProcessException 
    {
        mCompoundType = 0;
        if( mConfigMgr.mCreateDecompStructure && mLastCompoundAddr > 0 ) {
            finalizeDecompositionAnalysisFS();
            mLLCas.ll_setRefValue( mLastCompoundAddr, mTSMgr.mDecompFeatCode, mDecompListAddr );
        }
        mLastCompoundAddr = 0;
    }

    /**
     * True when the given type matches the open group; passing 0 tests that no group is open.
     */
    public boolean isInCompound( int compType ) {
        return compType == mCompoundType;
    }

    public boolean isInCompound() {
        return mCompoundType != 0;
    }

    /**
     * True only while a group is open and decomposition structure is configured.
     */
    public boolean isToCompoundStructure() {
        return mConfigMgr.mCreateDecompStructure && isInCompound();
    }
    
    /**
     * These boundary getters report state maintained by the create methods and
     * checkAndMarkNextBoundaryBegin.
     */
    public boolean isParagraphBreakEncountered() {
        return mParagraphBreakEncountered;
    }
    public int getBeginOfNextParagraph() {
        return mBeginOfNextParagraph;
    }

    public boolean isSentenceBreakEncountered() {
        return mSentenceBreakEncountered;
    }
    public int getBeginOfNextSentence() {
        return mBeginOfNextSentence;
    }

    /**
     * @return string representing span of text.
     */
    public String getTextSpan( int begin, int end ) {
        // Copies characters from begin inclusive to end exclusive. Example: begin 4, end 9 gives 5
        // characters. Offsets outside the text make the String constructor throw.
        return new String( mDocumentTextCharArray, begin, end - begin );
    }


    /**
     * Provide an iterator for tokens inserted in the current CAS. 
     *
     * @return an <code>PretokenizedParsingStream.LUIterator</code> for iterating over the 
     * tokens in the current CAS.
     */
    PretokenizedParsingStream.LUIterator<PretokenizedParsingStream.Token> getTokensIterator() {
        // Walks token annotations in the CAS "AnnotationIndex" for the token type. Each returned
        // Token takes the iterator's current FS when it is created.
        return new PretokenizedParsingStream.LUIterator<PretokenizedParsingStream.Token> () {
                final LowLevelIterator ll_itr = mLLIndexRep
                        .ll_getIndex( "AnnotationIndex", mTSMgr.mTokenTypeCode )
                        .ll_iterator();
                
                @Override
                public PretokenizedParsingStream.Token get() throws NoSuchElementException {
                    return new PretokenizedParsingStream.Token() {
                            // Evaluated when get builds the Token, so next must call get before
                            // moving the iterator.
                            final int fsRef = ll_itr.ll_get();
                            final int begin = mLLCas.ll_getIntValue( fsRef, mTSMgr.mStartFeatCode );
                            final int end = mLLCas.ll_getIntValue( fsRef, mTSMgr.mEndFeatCode );

                            TokenInfo token;
                            boolean hasLemmaEntries;

                            public PretokenizedParsingStream.LexicalUnitType getType() {
                                return PretokenizedParsingStream.LexicalUnitType.Token;
                            }

                            public int getBegin() {
                                return begin;
                            }

                            public int getEnd() {
                                return end;
                            }

                            // Reads the dictionary-match flag only if that feature exists, loads
                            // the token and any stored lemmas, then sets offset 0 and type STD for
                            // a dictionary match, STD_GENERIC for existing lemmas, or offset -1
                            // and UNKNOWN otherwise.
                            public void prepare() {
                                final boolean isDictMatch = mTSMgr.mDictionaryMatch > 0 ? mLLCas.ll_getBooleanValue( fsRef, mTSMgr.mDictionaryMatch ) : false; 
                                token = getToken( fsRef, begin, end );
                                hasLemmaEntries = getLemmaEntries( fsRef, token );
                                token.accommodate( isDictMatch || hasLemmaEntries ? 0 : -1,
                                        isDictMatch ? TokenInfo.BasicType.STD : (hasLemmaEntries) ? TokenInfo.BasicType.STD_GENERIC : TokenInfo.BasicType.UNKNOWN );
                            }

                            // Tokens that already carry lemma entries skip the out-of-vocabulary
                            // lookup.
                            public boolean doOOVLookup() {
                                return !hasLemmaEntries;
                            }
                            
                            public void processGlosses( GlossCollection glossColl ) {
                                // Glosses from a generic dictionary make the token STD_GENERIC, others STD.
                                token.accommodate( 0, glossColl.isGeneric() ? TokenInfo.BasicType.STD_GENERIC : TokenInfo.BasicType.STD );
                                // Sorting first makes the configured comparator decide which gloss
                                // fills the lemma items and runs its annotate first.
                                sortGlossCollection( glossColl );
                                for( Iterator itr = glossColl.iterator(); itr.hasNext(); ) {
                                    Gloss gloss = (Gloss)itr.next();
                                    processGloss( token, gloss );
                                }
                            }                                    

                            // Records the commit offset, then finishes the token the same way as
                            // commit().
                            public void commit( int commitIndex ) {
                                token.accommodate( commitIndex, TokenInfo.BasicType.UNKNOWN );
                                commit();
                            }
                            
                            // The unknown-word fallback applies only when the CAS had no lemmas
                            // and no gloss produced one.
                            public void commit() {
                                if( !hasLemmaEntries && token.isEmpty() )
                                    processUnknown( token );
                                finalizeToken();
                            }
                        };
                }
    
                public boolean isValid() {
                    return ll_itr.isValid();
                }
    
                public void moveToFirst() {
                    ll_itr.moveToFirst();
                }
    
                public void moveToLast() {
                    ll_itr.moveToLast();
                }
    
                public void moveToNext() {
                    ll_itr.moveToNext();
                }
    
                public void moveToPrevious() {
                    ll_itr.moveToPrevious();
                }
    
                // hasNext and next follow java.util.Iterator: next returns the current token, then
                // advances.
                public boolean hasNext() {
                    return isValid();
                }
                
                @Override
                public PretokenizedParsingStream.Token next() {
                    PretokenizedParsingStream.Token token = get();
                    moveToNext();
                    return token;
                }
                
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
    }

    /**
     * Reuses the allocator's current item. Setting addr to the existing FS makes
     * createNewTokenAnnotation update that annotation instead of creating a new one.
     */
    private TokenInfo getToken( int fsRef, int begin, int end ) {
        TokenInfo tokenInfo = mTokenAllocator.getCurItem();
        tokenInfo.reset( begin, end, -1, TokenInfo.BasicType.UNKNOWN );
        tokenInfo.addr = adjustTokenType( fsRef, begin, end );
        return tokenInfo;
    }

    /**
     * Leaves the FS unchanged unless adjustment is configured and the text calls for a different
     * token subtype.
     */
    private int adjustTokenType( int fsRef, int begin, int end ) {
        if( !mConfigMgr.mAdjustToSpecialTokenTypes )
            return fsRef;
        
        int typeCode = mLLCas.ll_getFSRefType( fsRef );
        int newTypeCode = mTSMgr.getTokenSubtype( mDocumentTextCharArray, begin, end );
        if( typeCode != newTypeCode ) {
            // the type code is kept in the first slot of the FS
            mLLCas.ll_setIntValue( fsRef, 0, newTypeCode );
        }
        return fsRef;
    }

    /**
     * @return false if the token has *no* LemmaEntries -- else true.
     */
    private boolean getLemmaEntries( int fsRef, TokenInfo info ) {
        if( fsRef == 0 )
            return false;

        if( mTSMgr.mLemmaEntriesListFeatCode > 0 ) {
            int array = mLLCas.ll_getRefValue( fsRef, mTSMgr.mLemmaEntriesListFeatCode );
            if( array != 0 ) {
                final int lemmaCount = mLLCas.ll_getArraySize( array );
                if( lemmaCount > 0 ) {
                    for( int lemmaCtr = 0; lemmaCtr < lemmaCount; ++lemmaCtr ) {
                        int lemmaFS = mLLCas.ll_getRefArrayValue( array, lemmaCtr );
                        if( lemmaFS != 0 && getLemmaEntry( lemmaFS, info.getCurItem() ) != null )
                            info.commitItem();
                    }
                    return true;
                }
            }
        }

        if( mTSMgr.mLemmaAtTokenFeatCode > 0 ) {
            int lemmaFS = mLLCas.ll_getRefValue( fsRef, mTSMgr.mLemmaAtTokenFeatCode );
            if( lemmaFS != 0 ) {
                TokenInfo.LemmaEntry entry = getLemmaEntry( lemmaFS, info.getCurItem() );
                if( entry != null )
                    info.commitItem();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when neither lemmatization nor tagging is on. Otherwise it copies every lemma
     * feature the type system defines into the entry and keeps the existing FS reference, so
     * getLemmaFS will not create a new one.
     */
    private TokenInfo.LemmaEntry getLemmaEntry( int fsReference, TokenInfo.LemmaEntry entry ) {
        if( !mConfigMgr.mLemmatizationEnabled && !mRSpecMgr.mIsPosTagReq )
            return null;
        
        assert fsReference != 0;
        assert mLLCas.ll_getFSRefType( fsReference ) == mTSMgr.mLemmaTypeCode;

        entry.reset();
        entry.fsReference = fsReference;
        String lemma = mLLCas.ll_getStringValue( fsReference, mTSMgr.mKeyFeatCode );
        
        entry.setLemmaString( lemma );

        // Registers the string and the entry, so lemmas created later for this document can reuse
        // this FS and its key value.
        if(enableLemmaPooling) {
        	if(!mStringsMap.containsKey(lemma)) 
        			mStringsMap.put(lemma, mLLCas.ll_getIntValue(fsReference, mTSMgr.mKeyFeatCode));
        }
        
        if( mTSMgr.mPosFeatCode > 0 )
            entry.pos = mLLCas.ll_getIntValue( fsReference, mTSMgr.mPosFeatCode );
        if( mTSMgr.mIsLemmaStopwordFeatCode > 0 )
            entry.stop = mLLCas.ll_getIntValue( fsReference, mTSMgr.mIsLemmaStopwordFeatCode );
        if( mTSMgr.mFrostConstraintsFeatCode > 0 )
            entry.constraints = mLLCas.ll_getIntValue( fsReference, mTSMgr.mFrostConstraintsFeatCode );
        if( mTSMgr.mFrostMorphBitMasksFeatCode > 0 ) {
            int morphBitMarksArray = mLLCas.ll_getRefValue( fsReference, mTSMgr.mFrostMorphBitMasksFeatCode );
            if( morphBitMarksArray != 0 ) {
                int size = mLLCas.ll_getArraySize( morphBitMarksArray );
                if( size > 0 ) {
                    entry.morphBitMaskArray = new int[ size ];
                    for( int index = 0; index < size; ++index ) 
                        entry.morphBitMaskArray[ index ] = mLLCas.ll_getIntArrayValue( morphBitMarksArray, index );
                }
            }
        }
        if( mTSMgr.mFrostExtPosFeatCode > 0 )
            entry.extPos = mLLCas.ll_getIntValue( fsReference, mTSMgr.mFrostExtPosFeatCode );
        if( mTSMgr.mFrostJPStartFeatCode > 0 )
            entry.jpStart = mLLCas.ll_getIntValue( fsReference, mTSMgr.mFrostJPStartFeatCode );
        if( mTSMgr.mFrostJKomFeatCode > 0 )
            entry.jkom = mLLCas.ll_getIntValue( fsReference, mTSMgr.mFrostJKomFeatCode );
        // The existing lemma FS is added to the lemma index again under the same rule as new
        // lemmas.
        if( mHasLemmaIndex && !isInCompound() )
            mLLIndexRep.ll_addFS( fsReference );
        
        
        if(enableLemmaPooling) {
        	TokenInfo.LemmaEntry duplicate = mLemmasMap.get(entry);
        	if (duplicate == null) {
	        	TokenInfo.LemmaEntry copy = new TokenInfo.LemmaEntry(entry);
	        	mLemmasMap.put(copy, copy);
        	}
        }
        
        return entry;
    }

    
    /**
     * Initialize the Comparator class used for sorting the GlossCollection.
     * 
     * @param className name of the Comparator class.
     */
    public void initGlossComparator( String className ) {
        mGlossComparator = null;
        
        if( className == null || className.length() == 0 )
            return;

        try {
          Class klass = Class.forName( className );
          mGlossComparator = (Comparator)klass.newInstance();
        }
        catch(ClassNotFoundException cnfe) {
            mContext.logMsg(
                    Level.CONFIG,
                    CLASS_NAME,
                    "initGlossComparator",
                    Messages.MessageKeys.AnnotationsCreator__Cannot_Init_GC_Comparator__CONFIG.name(),
                    className, "Comparator Class Not Found");
        }
        catch(Exception ex) {
            mContext.logMsg(
                    Level.CONFIG,
                    CLASS_NAME,
                    "initGlossComparator",
                    Messages.MessageKeys.AnnotationsCreator__Cannot_Init_GC_Comparator__CONFIG.name(),
                    className, ex.getLocalizedMessage());
        }
    }

    /**
     * Sort the glossCollection using the configured comparator.
     * 
     * @param collection a collection of glosses to be sorted.
     */
    public void sortGlossCollection( GlossCollection collection ) {
        if( mActualComparator != null ) {
            try {
                collection.sort( mActualComparator );
            } catch (Exception ex) {
                mContext.logErrorMsg(
                        Level.FINEST,
                        CLASS_NAME,
                        "sortGlossCollection",
                        Messages.MessageKeys.AnnotationsCreator__GC_Sorting_Failed__FINEST.name(),
                        ex);
            }
        }
    }

    /**
     * After a break, the first position reported becomes the next start. Later, a smaller position
     * not before the last sentence end pulls the start back. Example: last end 50, recorded start
     * 60; position 55 moves it to 55, position 45 is ignored. The paragraph start likewise follows
     * the sentence start when that is earlier.
     */
    public void checkAndMarkNextBoundaryBegin( int pos ) {
        if( mSentenceBreakEncountered ) {
            mBeginOfNextSentence = pos;
            mSentenceBreakEncountered = false;
        }
        else if( pos < mBeginOfNextSentence && mEndOfLastSentence <= pos )
            mBeginOfNextSentence = pos;
        if( mParagraphBreakEncountered ) {
            mBeginOfNextParagraph = pos;
            mParagraphBreakEncountered = false;
        }
        else if( mBeginOfNextSentence < mBeginOfNextParagraph )
            mBeginOfNextParagraph = mBeginOfNextSentence;
    }

    /**
     * A span equal to the current token's span is merged into it. A new span first annotates the
     * pending token, then reuses the returned item. Example: [0,5] twice gives one token; [0,5]
     * then [6,9] annotates [0,5] and starts [6,9].
     */
    public TokenInfo addToken( int tokenBegin, int tokenEnd, int offset, TokenInfo.BasicType possibleType ) {
        TokenInfo curToken = mTokenAllocator.getCurItem();
        if( curToken.begin == tokenBegin && curToken.end == tokenEnd ) {
            curToken.accommodate( offset, possibleType );
        }
        else {
            curToken = finalizeToken();
            curToken.reset( tokenBegin, tokenEnd, offset, possibleType );
        }
        return curToken;
    }
    
    /**
     * An end of 0 means nothing is pending, because every reset here sets it to 0. The current
     * item is fetched again after performAnnotation, since the allocator may move to another item.
     * Errors are logged, and the returned item is always cleared.
     */
    public TokenInfo finalizeToken() {
        TokenInfo curToken = mTokenAllocator.getCurItem();
        if( curToken.end > 0 ) {
            try {
                curToken.type.performAnnotation( this, curToken );
                curToken = mTokenAllocator.getCurItem();
            } catch( AnalysisEngineProcessException e ) {
                mContext.logError(
                        Level.FINEST,
                        Messages.getFormattedMessage(
                                Messages.MessageKeys.ResultHandler__Exception_In_CreateStd__FINEST.name(),
                                getTextSpan( curToken.begin, curToken.end ) ),
                        e );
            }
        }
        curToken.reset( 0, 0, 0, TokenInfo.BasicType.UNKNOWN );
        return curToken;
    }

	/**
	 * Hands buffered tokens to the analyzer. The finally block clears the current token even if
	 * processing throws, so a half-built token never survives a boundary or a reset.
	 */
	private void processPartOfSpeech() throws AnalysisEngineProcessException {
        if( mPartOfSpeechAnalyzer == null )
            return;

        try {
        	mPartOfSpeechAnalyzer.process( this );
        }
        finally {
            if( mTokenAllocator != null )
                mTokenAllocator.getCurItem().reset( 0, 0, 0, TokenInfo.BasicType.UNKNOWN );
        }
	}

}
