package com.ibm.dltj.algorithmichyphenation;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.HyphenationPoint;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.HyphenationGloss;
import com.ibm.dltj.gloss.HyphenationRuleGloss;
import com.ibm.dltj.util.LowercasingCharacterIterator;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class is used to find the hyphenation points for word using algorithmic 
 * hyphenation.
 * 
 */
public class AlgorithmicHyphenationExtraction {
		
	Dictionary hyphenDict;
	List<HyphenationPoint> hyphenationPoints = new ArrayList<HyphenationPoint>();
	private final static char TERMINATOR = '?'; // word-end marker
	private final static char DELIMITR = '\u00ad';// word-break marker
	private final static char BLANK = ' ';
	private final static char HYPHEN = '-';
	private final static char APOSTROPHE = '\'';
	private final static char UNDERSCORE = '\u00ad';
	private final static char PERIOD = '.';
	private final static char LPAREN = '(';
	private final static char QUOTE = '"';
	private final static char GENERIC = '.';
	Dictionary exceptionalDict; //exceptions words for specific languages where hyphenation point combines with other hyphenation point
	
	/**
	 * This function sets the dictionary for finding the hyphenation points for the 
	 * language specified.
	 * 
	 * @param 		hyphenDictionary
	 * 				The hyphenation dictionary to be used.
	 * @param 		lang
	 * 				The language for which hyphenation points have to be found
	 * @return 		True if the dictionairy is set else, false.
	 * 
	 */
	public boolean setAlgorithmicHyphenDictionary(Dictionary hyphenDictionary, String lang){
		// Check if the dictionary is for algorithmic hyphenation
		int i;
		Integer[] funcs = hyphenDictionary.getSummary().getFunctions(lang);
		// Linear search for function 84, the same gloss type refineMatchbuffer selects; when
		// absent, both dictionaries keep their previous values.
		for (i = 0; i < funcs.length && funcs[i].intValue() != GlossTypes.TYPE_ALGORITHMICHYPHENATIONRULE; i++) ;
		if (i == funcs.length)
			return false;
		// Cleared so rules from an earlier sv-SE setup do not apply to another language.
		exceptionalDict = null;
		if (lang.startsWith("sv-SE")) {
			buildSEDictionary();
		}
		this.hyphenDict = hyphenDictionary;
		return true;
	}

	/**
	 * This function finds the hyphenation points for the given word using the dictionary 
	 * set and returns the hyphenation points in a list.
	 * 
	 * @param 		wordb
	 * 				The word for which hyphenation points have to be found.
	 * @param 		begin
	 * 				The begin index in wordb from which hyphenation points needs to be found.
	 * @param 		end
	 * 				The end index in wordb from which hyphenation points needs to be found.
	 * @return 		The list of hyphenation points in the given segment of word.
	 * 
	 */
	public List<HyphenationPoint> hyphenateWord(CharacterIterator wordb, int begin, int end) {

		LowercasingCharacterIterator word = new LowercasingCharacterIterator(wordb);
		// The list is replaced on every call, so one instance must not hyphenate two words at
		// once.
		hyphenationPoints = new ArrayList<HyphenationPoint>();

		word.setIndex(begin);
		StringBuffer wordBuffer = new StringBuffer(end - begin);
		wordBuffer.append(word.current());
		for(int i = begin + 1; i < end; i++)
			wordBuffer.append(word.next());			
		// Two passes with states 1 and 2; the second pass sees the points from the first as
		// inserted markers.
		finalize(wordBuffer, end-begin, 1);
		finalize(wordBuffer, end-begin, 2);
		filter();
		return hyphenationPoints;
	}

	/**
	 * This function removes all hyphenation points whose type is 0x80 or higher.
	 * 
	 */
	private void filter() {
		// i is stepped back after a removal so the element that slides into slot i is not skipped.
		for(int i = 0; i < hyphenationPoints.size(); i++)
			if(hyphenationPoints.get(i).getType() >= 0x80) {
				hyphenationPoints.remove(i);
				i--;
			}
	}
	
	/**
	 * This function merges the conflicting hyphenation points using the hyphenation 
	 * rules specified.  
	 * 
	 * @param 		sword
	 * 				The word for which hyphen conflicts have to be checked and modified if 
	 *              required.
	 * @param 		end
	 * 				The end index in sword till conflicts have to be resolved.
	 * @param 		state
	 * 				The state of hyphenation rule which have to be used.
	 */
	private void finalize(StringBuffer sword, int end, int state){
		boolean stateChanged = false; //Flag : to set state changed if certain rules like special hyphens changes the state
		// Copy taken before the markers are inserted, so positions handed to the rules refer to
		// the unmarked word.
		StringBuffer reservedWord = new StringBuffer(sword.toString());
		int indx = 0;
		int hyphenationsNum = hyphenationPoints.size();
		// The extra slot holds -1 as a sentinel, so positions[counter] can be read after every
		// original point has been passed; hyphloop is never negative, so the sentinel never
		// matches.
		int[] positions = new int[hyphenationsNum + 1]; // so as not to put loop in loop
		positions[hyphenationsNum] = -1;// this is safe
		//initial mark may hyphens into the word so that to get rule correctly 
		for(int i = 0; i < hyphenationsNum; i++) {
			HyphenationPoint hyphenationPoint = hyphenationPoints.get(i);
			// Each earlier insertion shifts later positions by one, so indx is added; points at 2
			// and 5 give markers at 2 and 6.
			sword.insert(indx + hyphenationPoint.getPosition(), HyphenationGloss.HYPHENS[hyphenationPoint.getType()]);
			positions[i] = indx + hyphenationPoint.getPosition();
			indx++;
			end++;// this increase the total buf-len
		}
		
		indx = 0;
		CharacterIterator itr = new StringCharacterIterator(sword.toString());
		MatchBuffer mb = new MatchBuffer(8);
		int counter = 0;
		int outputCounter = 0;
		int removedHyphens = 0;
		hyphenationsNum = 0;
		
		for(int hyphloop = 0; hyphloop < itr.getEndIndex(); hyphloop++,outputCounter++) {
			/*
		     * Call traverse, which steps through the Trie to get to the state,
		     * that contains the glosses for the input word. The complete input 
		     * word is not required but only uptil the point where the minimum 
		     * restart is avaliable.
		     */
			mb.clear();
			// The exceptional dictionary fills the same buffer first, so its rules are seen
			// alongside the main ones; both traversals start at hyphloop.
			if(exceptionalDict != null) {
				itr.setIndex(hyphloop);
				exceptionalDict.traverse(itr,mb);
			}
			itr.setIndex(hyphloop);
			hyphenDict.traverse(itr,mb);
			
			/*
			 * Returns an Array of applicable hyphenation rules depending on state.
			 */
			
		    Gloss[] brGlossesCandidates = refineMatchbuffer(itr,hyphloop,0,sword.length(),mb,GlossTypes.TYPE_ALGORITHMICHYPHENATIONRULE);
			// Only the first rule is applied, and Sort orders rules by rule number, so the
			// lowest-numbered passing rule wins.
			HyphenationRuleGloss[] brGlosses =  Sort(brGlossesCandidates,hyphloop,0,sword.length(),state,stateChanged);
			if(brGlosses == null || brGlosses.length == 0)
			{
				//check for original hyphens if not found try to see if the glosses is found for the original word
				if(hyphloop == positions[counter]) {
					hyphenationsNum++;
					counter++;
				}
			} else	{	
				List<?> checkList = brGlosses[0].getHyphenationPoints();
				if(checkList == null || checkList.size() == 0) { // -> there is no hyphenation point found from this particular rule so removing original hyphens
					if(hyphloop == positions[counter]) { 
						// Removal is at hyphenationsNum, the count of points kept so far, and
						// outputCounter steps back because the marker character is not in
						// reservedWord.
						hyphenationPoints.remove(hyphenationsNum);
						outputCounter--; // shift one index for looking into resreved word
						counter++;
						removedHyphens++;
						int escapedHyphens = brGlosses[0].getEscapedCharacters();
						// Further original markers that lie inside the characters the rule escapes
						// are dropped too, one per consecutive position.
						for(int j = 1; j < escapedHyphens && j + hyphloop == positions[counter]; j++, hyphloop++) {
							hyphenationPoints.remove(hyphenationsNum);
							counter++;
							removedHyphens++;
						}
					} else {
						// Skips the characters the rule consumed; the loop's own increment adds
						// the last one.
						hyphloop = hyphloop  + brGlosses[0].getEscapedCharacters() - 1;
						outputCounter = outputCounter + brGlosses[0].getEscapedCharacters() - 1;
					}
				} else {
					if(hyphloop == positions[counter]) {//-> if special hyphens is added then this is a escape to be removed and new one is setted.
						checkList = brGlosses[0].getHyphenationPoints(reservedWord, hyphenationPoints.get(hyphenationsNum).getPosition());
						hyphenationPoints.set(hyphenationsNum, (HyphenationPoint) checkList.get(0));
						if(hyphenationsNum + 2 < hyphenationPoints.size() && isSpecialHyphens(hyphenationPoints.get(hyphenationsNum + 1))) {
							hyphenationPoints.set(hyphenationsNum, combineSpecialHyphen(hyphenationPoints.get(hyphenationsNum), hyphenationPoints.get(hyphenationsNum + 1)));
						} 
						hyphenationsNum++;
						counter++;
					} else {
						// The rule's points are inserted before the remaining original points, so
						// the list stays ordered by position.
						hyphenationPoints.addAll(hyphenationsNum,brGlosses[0].getHyphenationPoints(reservedWord, outputCounter - (counter - removedHyphens)));
						hyphenationsNum = hyphenationsNum + brGlosses[0].getHyphenationPoints(reservedWord, outputCounter - counter).size();
						hyphloop = hyphloop  + brGlosses[0].getEscapedCharacters() - 1;
						outputCounter = outputCounter + brGlosses[0].getEscapedCharacters() - 1;
					}
				}
				// An nState of -1 keeps the current state; any other value switches Sort to
				// matching by estate for the rest of this pass.
				if(brGlosses[0].getNState() != -1) {
					state = brGlosses[0].getNState();
					stateChanged  = true;
				}
			}
		}	
	}
	
	/**
	 * This function combines a discarded hyphen with a special hyphen.
	 * 
	 * @param 		hyphenationPoint
	 * 				The hyphenation point which is being discarded.
	 * @param 		specialHyphenationPoint
	 * 				The special hyphenation point with which the discarded hyphen is combined.
	 * @return 		The new combined hyphenation point.
	 */
	private HyphenationPoint combineSpecialHyphen(Object hyphenationPoint,  Object specialHyphenationPoint) {
		int hyphenationPosition = ((HyphenationPoint)hyphenationPoint).getPosition();
		int hyphenationType = ((HyphenationPoint)hyphenationPoint).getType();
		StringBuffer hyphenationWord = new StringBuffer(((HyphenationPoint)hyphenationPoint).getWord());
		int specialHyphenationPosition = ((HyphenationPoint)specialHyphenationPoint).getPosition();
		int specialHyphenationtype = ((HyphenationPoint)specialHyphenationPoint).getType();
		// The special marker goes into the first point's word one past its position; position and
		// type come from the first point.
		hyphenationWord.insert(specialHyphenationPosition + 1, HyphenationGloss.HYPHENS[specialHyphenationtype]);
		return new HyphenationPoint(hyphenationPosition, hyphenationType, hyphenationWord.toString());
	}
	
	/**
	 * This function checks whether the hyphenation point is a special hyphenation point.
	 * 
	 * @param 		hyphenPoint
	 * 				The hyphenation point for which the check has to be made.
	 * @return 		true if the hyphenation point is a special hyphens, else false.
	 */
	private boolean isSpecialHyphens(Object hyphenPoint) {
		// Types 0xdc and up are special; since filter drops everything from 0x80, such points are
		// never returned.
		if(((HyphenationPoint)hyphenPoint).getType() >= 0xdc)
			return true;
		return false;
	}
	
	/**
	 * This function selects the rules which can be applied to the passed word using the
	 * MatchBuffer passed.
	 * 
	 * @param		itr
	 * 				The word for which the rules have to be found.
	 * @param 		index
	 * 				The point in the word where next hyphenation point is to found.
	 * @param 		begin
	 * 				The begin index in the word from which rules have to be picked.
	 * @param 		end
	 * 				The end index in the word upto which rules has to be picked.
	 * @param 		mb
	 * 				A MatchBuffer with selected rules.
	 * @param 		type
	 * 				The type of gloss to be selected for rules.
	 * @return		An array of rules which can be applied.
	 */
	private Gloss[] refineMatchbuffer(CharacterIterator itr, int index, int begin, int end, 
									MatchBuffer mb, int type) {
		
		ArrayList<Gloss> glosses = new ArrayList<Gloss>();
		for(int i = 0; i < mb.mpos; i++) {
			GlossCollection gc = mb.gloss[i];
			for(Gloss gloss: gc) {
			    if(gloss.getType() == type) {
			    	itr.setIndex(mb.index[i]);
			    	//check for right context
			    	if(matchContext(itr,((HyphenationRuleGloss)gloss).getRightContext(),begin,end,true,index,false)) {
			    		boolean zeroIndexFlag = false;
			    		if(index > 0)
			    			itr.setIndex(index - 1);
			    		else {
			    			itr.setIndex(index);
			    			// At index 0 there is no preceding character; the flag lets a
			    			// delimiter in the left context match the word start.
			    			zeroIndexFlag = true;
			    		}
			    			
			    		//check for left context
			    		if(matchContext(itr,((HyphenationRuleGloss)gloss).getLeftContext(),begin,end,false,index-1,zeroIndexFlag))
			    			glosses.add(gloss);
			    	}
			    }
			}
			
		}
		
		glosses.trimToSize();
		return glosses.toArray(new Gloss[0]);
	}
	
	/**
	 * This function checks if the context rule matches a given word uptil end index.
	 * 
	 * @param 		itr
	 * 				The word for which context rule has to be applied
	 * @param 		context
	 * 				The rule to be applied
	 * @param 		begin
	 * 				The begin index where wild character and underscore trasitions 
	 * 				cannot be crossed.
	 * @param 		end
	 * 				The end index where wild character and underscore trasitions 
	 * 				cannot be crossed.
	 * @param 		rightContext
	 * 				whether the right or left context has to be matched.
	 * @param 		index
	 * 				The point where context matching has to start.
	 * @param 		zeroBased
	 * 				whether the rule has to match the previous character of index.
	 * @return      true if the context matches, else false.
	 */
	private boolean matchContext(CharacterIterator itr, String context, int begin, int end
	                            , boolean rightContext, int index, boolean zeroBased) {
		int currentIndex = itr.getIndex();
		StringTokenizer st1 = new StringTokenizer(context,";");
		contextLoop:
		while(st1.hasMoreTokens()) {
		    StringTokenizer st2 = new StringTokenizer(st1.nextToken(),",");
		    while(st2.hasMoreTokens()) {
		    	String header_tok = st2.nextToken();
				// A 0xff group holds a flag, a count of multi-character alternatives each preceded
				// by its length, then single characters; when none match, flag 1 skips to the next
				// group and any other flag fails the whole context.
				if(header_tok.equals("0xff")) {
					boolean setindecator = (st2.nextToken().equals("1")) ? true : false;
					for(int iLen = Integer.parseInt(st2.nextToken()); iLen > 0; iLen--) {
						boolean succeded = true;
						int jLen = Integer.parseInt(st2.nextToken());
						for(; jLen > 0; jLen--) {
							if(itr.current() != st2.nextToken().charAt(0)) {
								succeded = false;
							} else {
								if(succeded && jLen == 1) {
									if(rightContext)
										itr.next();
									else
										itr.previous();
									currentIndex = itr.getIndex();
									continue contextLoop;
								}
								if(!rightContext && itr.getIndex() == 0)
									succeded = false;
								if(rightContext)
									itr.next();
								else
									itr.previous();
							}
						}
						// A failed alternative restores the start position before the next one is
						// tried.
						itr.setIndex(currentIndex);
					}
					while(st2.hasMoreTokens()) {
						if(itr.current() == st2.nextToken().charAt(0))
						{
						 	if(rightContext)
								itr.next();
							else
								itr.previous();
							currentIndex = itr.getIndex();
							continue contextLoop;
						}
					}
					if(setindecator)
						break;
					else
						return false;
		
				} else {
					switch(header_tok.charAt(0))
					{
		
						case TERMINATOR:
							if (rightContext) {
								if (currentIndex >= end) {
									return true;
								}
							} else {
								// A left terminator matches only before begin, or when the rule
								// sits at the start of the word.
								if(currentIndex < begin || index == -1) {
									return true;
								}
							}
							return false;
						case GENERIC:
							if (rightContext) {
								if (currentIndex > end) {
									return false;
								}
							} else {
								// A generic character in the left context accepts any position
								// from begin on, and index 0.
								if (currentIndex >= begin || currentIndex == 0) {
									break;
								}
								return false;
							}
							break;
						// Matches beyond the word bounds, or at one of the listed punctuation
						// characters; UNDERSCORE has the same value as DELIMITR, so a soft hyphen
						// in the text counts as well.
						case DELIMITR:
							if (rightContext) {
								if (currentIndex >= end) return true;
							} else {
								if ((currentIndex < begin) || zeroBased) return true;
							}
							switch(itr.current())
							{
								case BLANK:
								case HYPHEN:
								case PERIOD:
								case LPAREN:
								case QUOTE:
								case UNDERSCORE:
								case APOSTROPHE:
									break;
								default:
									return false;
							}
							break;
						default:
							if (rightContext) {
								if (currentIndex > end) {
									return false;
								}
							} else {
								if (currentIndex < begin && currentIndex != 0) {
									return false;
								}
							}
							if (header_tok.charAt(0) != itr.current())
									return false;	
					} // switch
					// previous() cannot move before index 0, so -1 is recorded instead and a later
					// terminator then sees the word start.
					if(!rightContext && itr.getIndex() == 0) {
						currentIndex = -1;
						continue;
					}
					if(rightContext)
						itr.next();
					else
						itr.previous();
					currentIndex = itr.getIndex();
				} //inner else
		    } //inner while
		} //outer while
		return true;
	}
	
	/**
	 * This function  sorts the rule to be applied.
	 * 
	 * @param 		hrules
	 * 				The rules to be sorted.
	 * @param 		index
	 * 				The point in the word where the rules have to be applied.
	 * @param 		begin
	 * 				The begin index in the word where the rules have to be applied.
	 * @param 		end
	 * 				The end index in the word upto which the rules have to be applied.
	 * @param 		state
	 * 				The state of hyphenation.
	 * @param 		stateChanged
	 * 				Whether the state for the hyphenation has already changed before.
	 * @return		An array of sorted rules to be applied
	 */
	private HyphenationRuleGloss[] Sort(Gloss[] hrules, int index, int begin, int end, int state, boolean stateChanged) {
		HyphenationRuleGloss[] sortedrules = new HyphenationRuleGloss[hrules.length];
		int counter = 0;
		for(int i = 0; i < hrules.length; i++) {
			// After the inner loop hrules[i] holds the smallest remaining rule number, so accepted
			// rules come out ascending.
			for(int j = i + 1; j < hrules.length; j++) {
				if(((HyphenationRuleGloss)hrules[i]).getRuleno() > ((HyphenationRuleGloss)hrules[j]).getRuleno()) {
					HyphenationRuleGloss temp = (HyphenationRuleGloss)hrules[i];
					hrules[i] =  hrules[j];
					hrules[j] = temp;
				}
			}
			boolean statePass = true;
			// Before any state change a rule passes when its state bits share a bit with the
			// current state; afterwards, below 50 a positive estate must equal the state, and from
			// 50 up it must always be equal.
			if(!stateChanged) {
				if((((HyphenationRuleGloss)hrules[i]).getState() & state) == 0)
					statePass = false;
			} else {
				if(state < 50) {
						if(((HyphenationRuleGloss)hrules[i]).getEstate() > 0 && ((HyphenationRuleGloss)hrules[i]).getEstate() != state) 
							statePass = false;
				} else {
					if(((HyphenationRuleGloss)hrules[i]).getEstate() != state)
						statePass = false;
				}
			}
			// Llscreen and Brscreen are the least number of characters needed left and right of
			// index; with index 2 and begin 0, a rule with llscreen 3 is dropped.
			if(((HyphenationRuleGloss)hrules[i]).getLlscreen() <= index - begin
					&& ((HyphenationRuleGloss)hrules[i]).getBrscreen() <= end - index && statePass) {
				sortedrules[counter] = (HyphenationRuleGloss) hrules[i];
				counter++;
			}
		}
		HyphenationRuleGloss[] finalglosses = new HyphenationRuleGloss[counter];
		System.arraycopy(sortedrules,0,finalglosses,0,counter);
		return finalglosses;
	}
	
	/**
	 * Special implementation for Swedish language for exceptional patterns.
	 * 
	 * @return always true.
	 */
	private boolean buildSEDictionary() {
		// Each rule is built while the new special slot holds '!', then the slot's character is
		// replaced.
		int hyphenPosition = HyphenationGloss.addSpecialHyphen('!');
		HyphenationRuleGloss exceptionalR1 = new HyphenationRuleGloss("0xff,0,0,e,a,i,o,n,;","","\u00c4upp-!ack%",0,7,3,1,-1,1,6);
		HyphenationGloss.replaceSpecialHyphen(hyphenPosition,'p');
		hyphenPosition = HyphenationGloss.addSpecialHyphen('!');
		HyphenationRuleGloss exceptionalR2 = new HyphenationRuleGloss("","","\u00c4till-!\u00e4ggS",0,7,3,1,-1,1,7);
		HyphenationGloss.replaceSpecialHyphen(hyphenPosition,'l');
		exceptionalDict = new Dictionary();
		try {
			exceptionalDict.addWord("uppack",new Gloss[] {exceptionalR1});
			exceptionalDict.addWord("till\u00e4gg",new Gloss[] {exceptionalR2});
		} catch (DLTException e) {
			// The exception is only printed, so exceptionalDict may stay partly filled.
			e.printStackTrace();
		}
		return true;
	}
}
