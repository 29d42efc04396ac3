package com.ibm.dltj;

import com.ibm.dltj.fst.MWUParser;
import com.ibm.dltj.parser.MWUParsingStream;

import java.text.CharacterIterator;

/**
 * This is an implementation of ParsingStream which delay processing text 
 * stream in order to detect repeated words. Every sequence of a repeated
 * word is marked with an UNK MWU '.<x>.' (111) including the space between
 * the words or a break.
 */


public class RepeatedWordsChecker implements MWUParsingStream {
	static String getCopyright() {
		return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
	} 

	/**
	 * Receives every call, either directly or replayed later from bufferedToken.
	 */
	private final MWUParsingStream parsingStream;
	/**
	 * Set only by reset, which must run before the first token, because wordRepeats reads
	 * characters from it.
	 */
	CharacterIterator input;

	/**
	 * -1 means there is no previous token to compare with. This holds at the start and after every
	 * end of sequence.
	 */
	private int prev_token_begin = -1;					//these variables are used for check the words
	private int prev_token_end = -1;
	/**
	 * Holds the last non-repeated token back until the next token shows whether a repetition
	 * starts. If one does, the held token is discarded.
	 */
	private MWUParser.IBufferedInfo bufferedToken;	
	private int compoundGroupOpened = 0;				//if the begin of the compound group isn't processed yet, the group is saved as a part of the current
														//group, the group is opened (this variable use for opened groups counting)
	private int sequence_begin = -1;					//saves the position of the begin of the sequence with repeating words

	/**
	 * The class has an encapsulated parsingStream.
	 * 
	 * @param parsingStream The parsingStream, which receives the processed tokens
	 */

	public RepeatedWordsChecker(MWUParsingStream parsingStream)
	{
		this.parsingStream = parsingStream;
	}

	/**
	 * This method returns all the information of the MWU token on to the 
	 * parsingStream
	 * @param iMorphologicalClass the class of the MWU token
	 * @param p1 offset to the beginning of the token
	 * @param p2 offset to the end of the token
	 * @param gloss A TokenClassGloss containing all the information about the token
	 */
	public void createMWU(int iMorphologicalClass, int p1, int p2, Gloss gloss) {
		parsingStream.createMWU (iMorphologicalClass, p1, p2, gloss);	
	}

	/**
	 * Records an unknown token, or buffers it while repeated words are checked.
	 * 
	 * @param iMorphologicalClass the class of the unknown token
	 * @param p1 offset to the beginning of the token
	 * @param p2 offset to the end of the token
	 * @param attribute attribute of the unknown token
	 */
	public void createUnknown(int iMorphologicalClass, int p1, int p2, int attribute) {
		// Inside an open group, calls are recorded into the buffered GroupInfo while no repetition
		// runs. During a repetition they are dropped, because the whole span is later reported as
		// one unknown.
		if (compoundGroupOpened > 0) 
		{
			//if the begin of arrived part of the compound group has a state of still unknown,
			//the input from parsingStream is recoded 
			if (sequence_begin < 0) 
			{
				((MWUParser.GroupInfo) bufferedToken).addElement (new MWUParser.CreateUnknownInfo (iMorphologicalClass, p1, p2, attribute));
			} 
		}
		else
		{
			//if processToken method returns true, the input from parsingStream is saved
			//for later use
			if (processToken (p1, p2))
				bufferedToken = new MWUParser.CreateUnknownInfo (iMorphologicalClass, p1, p2, attribute);
		}
	}

	/**
	 * Inside an open compound group the call is recorded for later use,
	 * otherwise it is passed on to the parsingStream.
	 */
	public void addToFork() {

		//if the begin of arrived part of the compound group has a state of still unknown,
		//the input from parsingStream is recoded 
		if (compoundGroupOpened > 0) 
		{
			if (sequence_begin < 0)
				((MWUParser.GroupInfo) bufferedToken).addElement (new MWUParser.AddToForkInfo());			
		}
		else
		{
			// Flush first, so the pending token reaches parsingStream before this call and the
			// original order is kept.
			processEndOfSequence ();
			parsingStream.addToFork();
		}
	}

	/**
	 * Calls parsingStream and resets the buffer
	 */
	public void close() {
		processEndOfSequence ();
		parsingStream.close();
		bufferedToken = null;
	} 

	/**
	 * The function closes MWU block
	 * 
	 * @param grpNum the number that indicates which group should be close 
	 */
	public void closeGroup(int grpNum) {
		if (compoundGroupOpened > 0)  
		{
			// Every close inside the buffered group is recorded, including the outermost one that
			// brings the count back to zero, so the group is replayed complete.
			compoundGroupOpened--;
			if (sequence_begin < 0) 
			{
				((MWUParser.GroupInfo)bufferedToken).addElement (new MWUParser.CloseGroupInfo (grpNum));
			}
		}
		else
		{
			processEndOfSequence ();
			parsingStream.closeGroup (grpNum);
		}
	}

	/**
	 * If the token is a MWU component flagged as breakpoint, the last token (finished sequence) 
	 * can be processed. After that the processed token is written in parsingStream.
	 * @param iMorphologicalClass the class of the breakpoint token
	 * @param p1 offset to the beginning of the breakpoint
	 * @param p2 offset to the end of the breakpoint
	 */
	public void createBreakpoint(int iMorphologicalClass, int p1, int p2) {
		// A breakpoint ends any repetition, so words on either side of it are never joined.
		processEndOfSequence ();
		parsingStream.createBreakpoint (iMorphologicalClass, p1, p2);			
	}

	/**
	 * If the token is a MWU component flagged as punctuation, the last token (finished sequence) 
	 * can be processed. After that the processed token is written in parsingStream.
	 * @param iMorphologicalClass the class of the punctuation token
	 * @param p1 offset to the beginning of the punctuation
	 * @param p2 offset to the end of the punctuation 
	 * @param trailspaceCount  Number of trailing spaces 
	 */
	public void createPunctuation(int iMorphologicalClass, int p1, int p2, int trailspaceCount) {
		processEndOfSequence ();
		parsingStream.createPunctuation (iMorphologicalClass, p1, p2, trailspaceCount);	
	}

	/**
	 * Records a standard token, or buffers it while repeated words are checked.
	 * @param morphologicalClass tupple of morphological class and morphological sub class. Also contains the MWU flag
	 * @param begin offset to the beginning of the token
	 * @param end offset to the end of the token
	 * @param glosses glosses reference the appropriated meanings of the token
	 */
	public void createStd(int morphologicalClass, int begin, int end, GlossCollection glosses) {
		if (compoundGroupOpened > 0) 
		{
			if (sequence_begin < 0) 
			{
				((MWUParser.GroupInfo) bufferedToken).addElement (new MWUParser.CreateStdInfo (morphologicalClass, begin, end, glosses));
			}
		}
		else
		{
			if (processToken (begin, end))
				bufferedToken = new MWUParser.CreateStdInfo (morphologicalClass, begin, end, glosses);
		}
	}

	/**
	 * If an intending token has deleted, this token should  
	 * be processed. 
	 * @param begin position of the token that should be deleted
	 * @param end end position of the token that should be deleted
	 */
	public void createDeletedToken (int begin, int end) {		//used for smart sentence boundaries
		// A deleted token takes part in the repetition check but is neither buffered nor
		// forwarded.
		processToken(begin, end);							//the whole token is processed
	}

	/**
	 * If an intending break has deleted, the last token (finished sequence) 
	 * can be processed. 
	 */
	public void createDeletedBreak () {						//used for smart sentence boundaries
		processEndOfSequence ();
	}

	/**
	 * This is the main function for checking the words, it look for words repeats
	 * This function don't recode any token, it only changes the state flags
	 * @param begin offset to the beginning of the token that should be checked
	 * @param end offset to the end of the token that should be checked
	 * @return true if the token doesn't repeat the previous one
	 */
	private boolean processToken (int begin /*offset to the beginning of p1 token*/, int end/*offset to the end of p2 token*/) {
		if (wordRepeats (begin, end)) {						//if two words are identical
			if (sequence_begin == -1) {						//and if the current representative is the first
				sequence_begin = prev_token_begin;			//so the begin of the sequence has to be the begin of the token
				// The first occurrence was buffered as a normal token; dropping it keeps it out of
				// the output because the unknown covers it. Example: tokens 0..3 and 4..7 with the
				// same text become one unknown from 0 to 7.
				bufferedToken = null;
			}
			// Later repeats only move the end of the sequence forward.
			prev_token_begin = begin;
			prev_token_end = end;
		} else {
			processEndOfSequence ();						//in case no identical words are found, the function processEndOfSequence() is calling
			prev_token_begin = begin;
			prev_token_end = end;
			return true;
		}
		return false;
	}

    /**
     * If an intending token has detected as identical token, this token should not
     * be written in the parsingStream.
     * Instead of it a UNK MWU token (ILS) is sent.
     * Otherwise the token itself is written in the parsingStream.
     */
	private void processEndOfSequence () {
		if (sequence_begin == -1) {							//if the current representative is the first one from the sequence
			if (bufferedToken != null)
				bufferedToken.callFunction(parsingStream, -1);	//the last saved token is processed and written to the parsingStream
		} else {
			parsingStream.createUnknown(65535, sequence_begin, prev_token_end, 111);	//in case identical words are found, this representative is the end of the sequence, so all
		}														//found representatives are cut out from parsingStream
		// Clearing the previous token stops the next token from being compared with one before
		// this boundary.
		bufferedToken = null;
		sequence_begin = -1;
		prev_token_begin = -1;
		prev_token_end = -1;
	}

	/**
	 * This function checks the identity of the current token with 
	 * the previous, each single letter will be checked
	 * @param begin offset to the beginning of the token
	 * @param end offset to the end of the token
	 * @return return true if the sequences are identical 
	 */
	private boolean wordRepeats (int begin /* begin offset of p1 token to find */, int end /* end offset of p2 token to find */) {
		if (prev_token_begin == -1) return false;			//there aren't any identical words necessary, because the previous token has not existed in some moment
		int lenght_prev = prev_token_end - prev_token_begin;
		int lenght_cur = end - begin;
		if (lenght_cur != lenght_prev) return false;		//if the words have different length they can't be identical
		// input is the analyzer's iterator, so its index is restored on both exits.
		int ind = input.getIndex ();
		for (int i = 0; i < lenght_cur; i++) {
			// Chars are compared exactly, so words that differ only in case count as different.
			if (input.setIndex(begin + i) != input.setIndex (prev_token_begin + i)) {		//here the single letters in the words will be compared
				input.setIndex (ind);
				return false;								//the the words are different, the function returns false
			}
		}
		input.setIndex (ind);
		return true;
	}

	/**
	 * Pass on the function to the parsingStream, for the next call
	 * from the parser the behavior can be changed.
	 */
	public void fork() {
		if (compoundGroupOpened > 0) 
		{
			if (sequence_begin < 0) 
			{
				((MWUParser.GroupInfo) bufferedToken).addElement (new MWUParser.ForkInfo());
			}
		}
		else
		{
			processEndOfSequence ();						//Because the only current token is processed here, the exect condition, about the number of the tokens
			parsingStream.fork();						//in one stack doesn't really need to be checked.
													//For correct processing need to be noted, after the call of the current function at parsingStream, the next
		}											//token will be processed by parsingStream, but not other tokens, so if parsingStream will call processEndOfSequence ()			
	}											//it will put to parsingStream in precedence the current token, but not the next

	/**
	 * The function causes the current stacks merge route 
	 * @param route bit pattern of the route
	 */
	public void mergeRoutes(int route) {
		if (compoundGroupOpened > 0) 
		{
			if (sequence_begin < 0) 
			{
				((MWUParser.GroupInfo)bufferedToken).addElement (new MWUParser.MergeRoutesInfo (route));
			}
		}
		else
		{
			processEndOfSequence ();
			parsingStream.mergeRoutes (route);
		}
	}

	/**
	 * The method which will be called by the UniLexAnalyzer.
	 * 
	 * @param input = UniLexAnalyzer
	 */
	public void reset (UniLexAnalyzer input) {
		// All state is cleared here, so a sequence or an open group cannot carry over into new
		// input.
		this.input = input.characterIterator;
		parsingStream.reset (input);
		prev_token_begin = -1;
		prev_token_end = -1;
		bufferedToken = null;
		sequence_begin = -1;
		compoundGroupOpened = 0;
	}

	/**
	 * @param grpNum group type number
	 * @param beginOffset offset to the beginning of MWU token
	 * @param score score within the container given to checkPromotion()
	 * 
	 * @return nesting level of the group as defined by the grammar
	 */
	public int startGroup (int grpNum, int beginOffset, int score) {
		// A group that opens outside any group goes through the same check as a single token. Its
		// GroupInfo then collects every call until the matching close.
		if (compoundGroupOpened == 0)							//there is no current compound group, which
		{
			if (processToken (grpNum, beginOffset))			//needs to be checked 
				bufferedToken = new MWUParser.GroupInfo (new MWUParser.StartGroupInfo (grpNum, beginOffset, score));
		}
		else
		if (sequence_begin < 0) 
			((MWUParser.GroupInfo) bufferedToken).addElement (new MWUParser.StartGroupInfo (grpNum, beginOffset, score));
		// Counted even when nothing is recorded, so the decrements in closeGroup stay balanced.
		compoundGroupOpened++;
		// Always returns 0.
		return 0;
	}



}
