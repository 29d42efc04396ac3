/*
 * Decorates an MWUParsingStream: every event is forwarded to it, and token, unknown and
 * punctuation events also look up the token's lemmas or text in the multiword dictionaries to find
 * multiword units spanning consecutive tokens. Candidate matches live in two lists. unfinishedMWUs
 * holds those the current token may continue, and upcomingMWUs collects those this token starts or
 * extends. swapLists promotes the second list after each token. A completed candidate goes to the
 * wrapped stream through createMWU, spanning from its first token's begin to its last token's end.
 * reset must run before any token event, since it supplies the source text the token strings are
 * copied from.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.RBBICategory;
import com.ibm.dltj.util.StringBufferCharacterIterator;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

public class MWDecorator implements ParsingStream {
	CharacterIterator textIterator; // Defined to get the string corresponding to a link
	/**
	 * Makes the candidates gathered for the current token the ones tested against the next token.
	 * The old unfinished list is cleared and reused as the new upcoming list, so a candidate the
	 * current token did not extend is dropped. Each token event calls this once, after its lookups
	 * and before forwarding.
	 */
	private void swapLists()
	{
		ArrayList<MWUMatch> lst = unfinishedMWUs;
		lst.clear();
		unfinishedMWUs = upcomingMWUs;
		upcomingMWUs = lst;
	}
	
	/**
	 * The copyright message.
	 * @return The copyright message.
	 */
    static String getCopyright()
    {
        return "\n\n(C) Copyright Example Vendor Ltd. 2003, 2013.\n\n";
    }
    
	public MWDecorator(Dictionary[] mw, ParsingStream ls) throws DLTException
	{
		mwDictionaries = mw;
		// A stream of another type fails this cast; a null passes it and is rejected by the check
		// below.
		parsingStream = (MWUParsingStream)ls;

		if (ls == null)
			throw new DLTException(Messages.getString("cannot.nullstream"));

        if (mw == null || mw.length == 0)
            throw new DLTException(Messages.getString("error.dict.multiword"));
	}

	@Override
	public void reset(UniLexAnalyzer uan) 
	{
        // Kept so later events can copy token text between their begin and end offsets.
        this.textIterator = uan.getSourceText();
		parsingStream.reset(uan);
	}
		
	@Override
	public void close() 
	{
		parsingStream.close();
	}

	private void clearMWUs()
	{
		unfinishedMWUs.clear();
		upcomingMWUs.clear();
	}

	@Override
	public void createBreakpoint(int type, int begin, int end) 
	{
		clearMWUs(); // This causes breakpoints to block MWUs so they are contained within a sentence
		parsingStream.createBreakpoint(type, begin, end);
	}

	@Override
	public void createStd(int type, int begin, int end, GlossCollection gls) 
	{
		// Lookup failures are printed and the token is still forwarded.
		try
		{
		    boolean lemma_found = false;
		    boolean lemma_matches_surface_form = false;

			// The surface form is looked up for every token, whatever the first argument (the
			// analyzer sends 65535 there), so a unit stored in its text case is found too.
	        {
	            surface_form.setLength(0);
                Utils.makeString(surface_form, textIterator, begin, end);
	        }
			   
			// process each lemma form of the new token
			visitedLemmas.clear(); // tracking these prevents us from overly
									// eager matching
			LemmaGenerator lastMARgloss = null;
			for (Gloss gloss : gls)
			{
				if (gloss instanceof MidGloss)
				{
				    MidGloss mid = (MidGloss)gloss;
				    
				    LemmaGenerator currentMARgloss = mid.getLemmaGloss(); // For morphological analysis
					// Adjacent MidGlosses sharing one lemma generator object produce the lemma
					// only once; repeats that are not adjacent are caught by visitedLemmas.
					if (currentMARgloss != null && currentMARgloss != lastMARgloss)
					{
						lemma.setLength(0);
						currentMARgloss.getLemma(textIterator, begin, end, lemma);

						// Set before the duplicate check, so a token whose lemmas are all repeats
						// still counts as having a lemma and is not sent to handleUnknown.
						lemma_found = true;

			            // check for duplicate lemmas
						if ( !visitedLemmas.add(lemma.toString()) )
						{
							continue;
						}

						bufferIterator.setText(lemma);

						if (DEBUG)
						{
							debugPrint(Level.FINE, "\t\t\tLemma (");
							debugPrint(Level.FINE, lemma.toString());
							debugPrint(Level.FINE, ")\n");
						}

						// extend the current MWU candidates
						processLemmaForMWU(begin, end, bufferIterator, mid);

						if (surface_form.toString().equals(lemma.toString()))
							lemma_matches_surface_form = true;
			        }
					lastMARgloss = currentMARgloss;
				}
			}

			// If we did not match the surface form of the token, try that too.
			if (lemma_found && !lemma_matches_surface_form)
			{
				// Raw text is tried only when some lemma exists and none equals it; with no lemma
				// at all, handleUnknown looks up the text instead.
				bufferIterator.setText(surface_form);
				processLemmaForMWU(begin, end, bufferIterator, null);
			}

			// Tokens without any lemma are looked up like unknown text.
			if (!lemma_found)
			{
				// A fixed class is passed, so whether handleUnknown retries in lowercase depends
				// on RBBICategory.isWordLike for that value.
				handleUnknown(type, begin, end, 200);
			}
		} 
		catch (DLTException dlte)
		{
			dlte.printStackTrace();
		}

		// Swapping only after all lemmas are processed lets each lemma of one token extend or
		// start candidates before any of them moves on to the next token.
		swapLists();
		parsingStream.createStd(type, begin, end, gls);
	}

	private void processLemmaForMWU(int begin, int end,
			StringBufferCharacterIterator lemmaIterator, MidGloss theMAR)
			throws DLTException {
		GlossCollection saved_glosses;
		int loc = lemmaIterator.getIndex();
		for (int i = 0; i < mwDictionaries.length; i++) {
			// Every dictionary is queried from the same starting index of the lemma text.
			lemmaIterator.setIndex(loc);
			saved_glosses = mwDictionaries[i].lookupWord(lemmaIterator,
					lemmaIterator.getEndIndex());
			if (saved_glosses != null) {
				Iterator<Gloss> elementRange = saved_glosses.iterator();
				Gloss gloss;
				while (elementRange.hasNext()) {
					gloss = elementRange.next();
					// Only multiword element glosses take part; other glosses in the result are
					// ignored.
					if (gloss instanceof MWElementGloss) {
						processSingleMWE(begin, end, (MWElementGloss) gloss,
								theMAR);
					}
				}
			}
		}
	}

	private void processSingleMWE(int tokenstart, int keyOffset,
			MWElementGloss element, MidGloss morph) {
		// first, we go through the unfinished MWUs and try to match them
		// against the new MWE element. Complete matches are committed, partial ones postponed.
		Iterator<MWUMatch> matchToBeStarted = unfinishedMWUs.iterator();
		while (matchToBeStarted.hasNext()) {
		    MWUMatch candidate = matchToBeStarted.next();
		    // A matching candidate leaves unfinishedMWUs at once, so another lemma of the same
		    // token cannot advance it a second time.
		    if (candidate.match(element)) {
		    	if (candidate.done())
		    		createMWU(candidate, keyOffset);
		    	else
		    	{
		    		// partial match: postpone it to the next token
		    		upcomingMWUs.add(candidate);
		    	}
		        //remove the current element
		    	matchToBeStarted.remove();
		    }
		}

		// check whether the new element starts any new MWUs
		for (int eleIdx = 0; eleIdx < element.element.length; eleIdx++) {
			if (element.element[eleIdx] instanceof MWUGloss) {
				MWUGloss newMWU = (MWUGloss) element.element[eleIdx];
				startMWU(tokenstart, keyOffset, newMWU, element);
				if (DEBUG)
					debugPrint(Level.FINEST, "\t\t\tstarting MWU", newMWU, element);
			}
		}
	}

	private boolean match_created = false;

	private void startMWU(int tokenstart, int keyoffset, MWUGloss mwu,
			MWElementGloss element) {
		// A unit is started only by its first element; later elements are matched through existing
		// candidates.
		if (mwu.element.length > 0 && mwu.element[0].equals(element)) {
			MWUMatch newEntry = new MWUMatch(mwu);
			// Read by handleUnknown to decide on a lowercase retry; extending an existing
			// candidate does not set it.
			match_created = true;
			newEntry.begin = tokenstart;
			// check for completion
			if (mwu.element.length == 1) {
				// A one-element unit is reported at once and never listed. Every listed candidate
				// therefore has a pending element, which match relies on, since getFirst throws on
				// an empty list.
				createMWU(newEntry, keyoffset);
			} else {
				this.upcomingMWUs.add(newEntry);
				if (DEBUG)
					debugPrint(Level.FINEST, "upcomingMWUs.add()", newEntry);
			}
		}
	}

	private void createMWU(MWUMatch candidate, int keyOffset) {
		if (DEBUG)
			debugPrint(Level.FINE, "+createMWU()", candidate);
		// The unit ends at the current token's end; type 0 is sent to the wrapped stream.
		candidate.end = keyOffset;
		parsingStream.createMWU(0, candidate.begin, candidate.end,
				candidate.mwu.getDefinitionGloss());
	}

	@Override
	public void createUnknown(int type, int begin, int end,
			int theUnkClass) {
		handleUnknown(type, begin, end, theUnkClass);
		swapLists();
		parsingStream.createUnknown(type, begin, end, theUnkClass);
	}

	private void handleUnknown(int type, int begin, int end,
			int theUnkClass) {
		lemma.setLength(0);
        Utils.makeString(lemma, textIterator, begin, end);

        bufferIterator.setText(lemma);

		if (DEBUG) {
			debugPrint(Level.FINE, "\t\t\tUnknown (");
			debugPrint(Level.FINE, lemma.toString());
			debugPrint(Level.FINE, ")\n");
		}
		try
		{
			match_created = false;
			processLemmaForMWU(begin, end, bufferIterator, null);
			if (!match_created) {
				if (RBBICategory.isWordLike(theUnkClass)) {
					// Retried in lowercase only for word-like classes when the source text started
					// no unit. The lemma field is replaced by a new builder here, and the shared
					// iterator is pointed at it.
					lemma = new StringBuilder(lemma.toString().toLowerCase());
					bufferIterator.setText(lemma);
					processLemmaForMWU(begin, end, bufferIterator, null);
				}
			}
		} catch (DLTException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void createPunctuation(int type, int begin, int end, int theUnkClass) {
		lemma.setLength(0);
        // Punctuation is looked up as raw text with no lowercase retry, so it can still start or
        // extend a unit.
        Utils.makeString(lemma, textIterator, begin, end);

        bufferIterator.setText(lemma);

		if (DEBUG) {
			debugPrint(Level.FINE, "\t\t\tPunctuation (");
			debugPrint(Level.FINE, lemma.toString());
			debugPrint(Level.FINE, ")\n");
		}
		try
		{
			processLemmaForMWU(begin, end, bufferIterator, null);
		} catch (DLTException e) {
			e.printStackTrace();
		}
		swapLists();
		parsingStream.createPunctuation(type, begin, end, theUnkClass);
	}

	@Override
	public int startGroup(int type, int begin, int keyOffset) {
		// Group and lattice events pass straight through and leave the candidate lists untouched.
		return parsingStream.startGroup(type, begin, keyOffset);
	}

	@Override
	public void closeGroup(int uid) {
		parsingStream.closeGroup(uid);
	}

	@Override
	public void fork() {
		parsingStream.fork();
	}

	@Override
	public void addToFork() {
		parsingStream.addToFork();
	}

	@Override
	public void mergeRoutes(int numRoutes) {
		parsingStream.mergeRoutes(numRoutes);
	}

	// --------------------------------------------------------------------------
	static boolean DEBUG = false;
	static Level DEBUG_LEVEL = Level.OFF;

	void debugPrint(Level msgLevel, String msg) {
	}

	void debugPrint(Level msgLevel, String msg, MWUGloss mwu,
			MWElementGloss nextElement) {
	}

	void debugPrint(Level msgLevel, String msg, MWUMatch match) {
	}

	// --------------------------------------------------------------------------

	Dictionary[] mwDictionaries;
	MWUParsingStream parsingStream;
	/**
	 * Candidates that the token now being processed may extend.
	 */
	private ArrayList<MWUMatch> unfinishedMWUs = new ArrayList<MWUMatch>();
	/**
	 * Candidates started or extended by the current token, awaiting swapLists.
	 */
	private ArrayList<MWUMatch> upcomingMWUs = new ArrayList<MWUMatch>();
	private StringBuilder lemma = new StringBuilder();
    StringBuilder surface_form = new StringBuilder();
	/**
	 * Reads whatever text setText last gave it; at first this is the lemma builder.
	 */
	private final StringBufferCharacterIterator bufferIterator
    	= new StringBufferCharacterIterator(lemma);
	/**
	 * Lemma strings already looked up for the current token; cleared at each createStd.
	 */
	private final Set<String> visitedLemmas = new TreeSet<String>();

	class MWUMatch {
		/**
		 * Elements still to match, excluding the first, which was matched when the candidate was
		 * created.
		 */
		public LinkedList<Gloss> elementsToBeMatched = new LinkedList<Gloss>();
		public MWUGloss mwu;
		int begin, end;

		MWUMatch() {
		};

		public boolean done() {
			return elementsToBeMatched.isEmpty();
		}

		public boolean match(MWElementGloss ele) {
			// Only the head is compared, so elements must arrive in order on consecutive tokens; a
			// match consumes it.
			if (elementsToBeMatched.getFirst().equals(ele)) {
				elementsToBeMatched.remove(0);
				return true;
			} else
				return false;
		}

		MWUMatch(int unused) {
		}

		MWUMatch(MWUGloss mwu_p) {
			// For a unit A B C started on token one, the queue holds B and C. Token two matching B
			// leaves C, and the candidate moves to upcomingMWUs. Token three matching C empties
			// the queue, and the unit is reported from token one's begin to token three's end.
			for (int i = 1; i < mwu_p.element.length; i++)
				elementsToBeMatched.add(mwu_p.element[i]);
			mwu = mwu_p;
		}

		@Override
		public int hashCode() {
			return mwu.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			// Equality and hash depend only on the unit gloss, so candidates for the same unit are
			// equal whatever their progress, and a candidate also equals the MWUGloss itself.
			boolean result = false;
			if (obj instanceof MWUGloss) {
				result = mwu.equals(obj);
			} else if (obj instanceof MWUMatch) {
				result = mwu.equals(((MWUMatch) obj).mwu);
			} else // other types are not considered
				result = false;
			return result;
		}

	}

}// End MWDecorator class
