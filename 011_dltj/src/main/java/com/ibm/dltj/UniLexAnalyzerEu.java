/*
 * Splits the text in characterIterator into tokens with a state machine in doProcessText and
 * writes each token's result into m_pLPS as glosses, parsed glosses, unknown words, punctuation or
 * decomposition groups. For each token it tries a case-sensitive dictionary lookup, then
 * break-iterator segmentation, lowercase lookup, decomposition into dictionary components,
 * guessing and splitting at hyphens. The helpers share mutable state: startIndex, brPos, exp_cls,
 * hasIncorrectCaseMatch, dictPos and morphoSyntax.matches. Helpers that move the iterator or the
 * dictionary index save and restore them. filterByCase removes glosses only in case-strict mode.
 * The nested decomposers collect the decompositions that every dictionary yields for a span and
 * emit them, forked when there are several.
 */
package com.ibm.dltj;

import com.ibm.dltj.data.ConstraintCodeMapFactory;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.RBBICategory;
import com.ibm.dltj.util.Guesser;
import com.ibm.dltj.util.LowercasingCharacterIterator;
import com.ibm.dltj.util.PunctNormalizingCharacterIterator;
import com.ibm.dltj.util.ReverseCharacterIterator;
import com.ibm.dltj.util.TitlecasingCharacterIterator;
import com.ibm.icu.lang.UCharacter;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/********************************************************************************
 * UniLexAnalyzerEu is an implementation of UniLexAnalyzer with case sensitive
 * lookup, decomposition and guessing.
 */
class UniLexAnalyzerEu extends UniLexAnalyzer
{
  static String getCopyright()
  {
    return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
  }
  
  //////////////////////////////////////////////////////////////////////////////
  //// Decompositional stuff        ///////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  protected Decomposer decomposer;
  /**
   * Runs the decomposer over the span [sPos, ePos) of ci against the fsa of each non-null
   * dictionary, then closes it and returns numDecomp(). ci is characterIterator itself or a case
   * view over it. The call order matters: reset first, then any policy change, then one decompose
   * call per dictionary, then close.
   */
  protected int decompose(CharacterIterator ci, int sPos, int ePos,
                          boolean grouping)
  {
    // The index is taken from characterIterator, not ci. It is put back after every dictionary, so
    // each dictionary's pass starts from the same position.
    int ci_idx = characterIterator.getIndex();
    // Normalize punctuation in the span unless called for suggestion validation.
    if ((parentSession == null || !(parentSession instanceof SuggestionValidator)) && 
        PunctNormalizingCharacterIterator.hasPunctuation(characterIterator,sPos,ePos))
      ci = new PunctNormalizingCharacterIterator(ci);
    // reset clears the buffered decompositions and sets the policy from hints bit 8. It must come
    // before the setPolicy call below, or it would overwrite that setting.
    decomposer.reset();
    if (!grouping) {
        ((ConstraintDecomposer)decomposer).setPolicy(0);
        ((ConstraintDecomposer)decomposer).setGrouping(false);
    }
    // The decomposer owned by this class is always a BOFADecomposer, which extends
    // ConstraintDecomposer, so the casts above hold.
    for (int i=0; i<morphoSyntax.dictionaries.length; i++)
    {
      Dictionary d = morphoSyntax.dictionaries[i];
      if (d != null)
      {
        decomposer.decompose(sPos, ePos, ci, d.fsa);
        characterIterator.setIndex(ci_idx);
      }
    }
    // close emits what was buffered and closes the group. numDecomp then reports the
    // decompositions kept after filtering and deduplication.
    decomposer.close();
    return decomposer.numDecomp();
  }

  /**
   * Built anew on each doProcessText call from the guessing mode. It stays null when no rule
   * guesser applies, and guesser() then skips its rule-based stage.
   */
  protected Guesser ruleGuesser = null;

  ///////////////////////////////////////////////////////////////////////////////

  UniLexAnalyzerEu(String l) throws DLTException

  {
   super(l);
    localeStr=l;
    decompFlags=0;
    // Takes the first two characters in lowercase, so "de_DE" gives "de". A one-character locale
    // string gives just that character.
    String lang = l.substring(0,Math.min(2,l.length())).toLowerCase();

    // Bit 1 of decompFlags marks these languages. In processing mode 3, guesser() uses that bit to
    // apply rule guessing to the original-case text of class-203 words.
    if( lang.equals("de") ||
        lang.equals("nl") ||
        lang.equals("nb") ||
        lang.equals("nn") ||
        lang.equals("sv") ||
        lang.equals("da") ||   // (Danish)
        lang.equals("fi") ||
        lang.equals("ko") ||   // (Korean)
        lang.equals("af") ||   // (Afrikaans)
        lang.equals("he") )    // (Hebrew)
      decompFlags |= 1;

    // Korean and Hebrew get a filtering decomposer whose filter uses the language's constraint
    // map. Every other language gets a plain BOFADecomposer, which inserts forked decompositions
    // as soon as they are found.
    if( lang.equals("ko") || lang.equals("he") ) {
      decomposer = new BOFAFilteringDecomposer(this);
      ((BOFAFilteringDecomposer)decomposer).addFilter(new ConstraintCodeComponentFilter(ConstraintCodeMapFactory.getInstance().createConstraintMap(lang)));
    }
    else
      decomposer = new BOFADecomposer(this);
  }
  ///////////////////////////////////////////////////////////////////////////////
  //// UniLexAnalyzerEu parsing loop         ///////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////

  UniLexAnalyzer.DictLookupPos dictPos = new UniLexAnalyzer.DictLookupPos();
  /**
   * Has no case of its own in the loop. The default branch would handle such a state by advancing
   * one character.
   */
  static final int STATE_ZERO = 0;
  /* Fetch the current character, then scan for the start of the next token. */
  static final int STATE_AWAIT = 1;
  /* Scan for the start of the next token; the current character has already
     been fetched. */
  static final int STATE_HAVE = 2;
  /* A token starts at startIndex; try the dictionary lookup. */
  static final int STATE_READY_FOR_LOOKUP = 3; 
  /* Segment the token with the break iterator and try the other lookups. */
  static final int STATE_READY_FOR_REGEXP = 4; 
  /* The token has compositional glosses; try hyphenation and decomposition. */
  static final int STATE_READY_FOR_REGEXP_STANDALONE = 5; 

  /**
   * The loop stops when this state is reached.
   */
  static final int STATE_END = 255;

  /**
   * Holds the first line-break character met in the current text, set once per doProcessText call.
   * Runs of that character drive paragraph detection.
   */
  int crlf;
  int state;
  /**
   * Offset of the first character of the token being analysed. Every later stage measures spans
   * from here.
   */
  int startIndex;
  /**
   * End of the token as set by the break iterator, or -1. It is reset at each iteration, and
   * dictLwrcseLookupLongest and tryLwrcseLookup may move it further right.
   */
  int brPos;
    /**
     * These are case and direction views over characterIterator. doProcessText creates them fresh
     * on each call, and revCharIterator exists only in processing mode 1.
     */
    LowercasingCharacterIterator lwrCseIterator;
    ReverseCharacterIterator lwrCseRevCharIterator, revCharIterator;
    TitlecasingCharacterIterator titleCseIterator;

  /**
   * Copied from morphoSyntax on each call. The values 1, 3 and 4 choose the branches in the lookup
   * and guessing helpers; any other value falls to their defaults.
   */
  protected int processingMode;

  /**
   * The value of exp_cls before the break iterator has run in the current iteration. Because it is
   * not 201, BOFADecomposer.lookup does no case filtering while it is set.
   */
  private static final int NOT_GET_RBBI_STATE = -1;


  /**
   * Prepares the per-call views, the guesser and the break iterator, then steps the state machine
   * until STATE_END and returns m_pLPS. States pass control either by falling through within one
   * iteration or by setting state and leaving the switch, which starts a new iteration.
   */
  public ParsingStream doProcessText(CharacterIterator ci) throws DLTException {
    processingMode = morphoSyntax.getProcessingMode();
    ruleGuesser = getGuesser(morphoSyntax, localeStr, transliteratorRuleFile);
    lwrCseIterator = new LowercasingCharacterIterator(characterIterator);
    titleCseIterator = new TitlecasingCharacterIterator(characterIterator);
    revCharIterator = processingMode==1 ? new ReverseCharacterIterator(characterIterator) : null;
    lwrCseRevCharIterator = new ReverseCharacterIterator(lwrCseIterator);
    // breakIterator reads the same characterIterator. Each later next() call is made right after
    // characterIterator is placed at startIndex, and its result is used as the token end.
    breakIterator.setText(characterIterator);
    char c;
    int ct;
    crlf=0;
    c = characterIterator.current();
    ct = UCharacter.getType(c);
    // The first character is already fetched here, so the loop starts in STATE_HAVE instead of
    // STATE_AWAIT.
    state = STATE_HAVE;
  LOOP:
    while (state != STATE_END)
    {
      // These three are reset at every iteration. A case rejection from the lookup state therefore
      // reaches STATE_READY_FOR_REGEXP only through the fall-through in the same iteration, not
      // after a break that changes state.
      exp_cls = NOT_GET_RBBI_STATE;
      hasIncorrectCaseMatch = false;
      brPos = -1;
      switch (state)
      {
        // Reads the character at the iterator and classifies it, then continues into the
        // STATE_HAVE handling.
        case STATE_AWAIT:
          c = characterIterator.current();
          ct = UCharacter.getType(c);
          // fall through
        case STATE_HAVE:
          // STATE_AWAIT is the default next state, so a branch that only advances the iterator
          // makes the next iteration read the new character.
          state = STATE_AWAIT;
          switch (ct)
          {
            // CharacterIterator.DONE (U+FFFF) is classed as unassigned, so it ends the loop here.
            // Any other unassigned character starts a token.
            case UCharacter.UNASSIGNED:
              if (c == CharacterIterator.DONE)
              {
                state = STATE_END;
                continue LOOP;
              }
              break;
            case UCharacter.SPACE_SEPARATOR:
              characterIterator.next();
              continue LOOP;
            case UCharacter.CONTROL:
            case UCharacter.FORMAT:
              // Other control and format characters are skipped one at a time. CR and LF fall
              // through to the line-break handling.
              if (c != '\r' && c != '\n')
              {
                characterIterator.next();
                continue LOOP;
              }
              // fall through
            case UCharacter.LINE_SEPARATOR:
              // The first line break in the text fixes crlf. A different break character later,
              // for example '\n' when crlf is '\r', is just skipped below.
              if (crlf == 0)
                crlf = c;
              if (c == crlf)
              {
                // Reads past the run of breaks, tabs, spaces and separators. While first is still
                // true, meeting crlf again marks a paragraph. For "\n \n" the space is skipped and
                // the second '\n' marks the paragraph; a third '\n' would not mark another.
                for(boolean first = true;;)
                {
                  c = characterIterator.next();
                  if (first && c == crlf)
                  {
                    // a repeated line break marks a paragraph
                    markParagraph(characterIterator.getIndex() - 1);
                    first = false;
                    continue;
                  }
                  ct = UCharacter.getType(c);
                  if (c == '\n' || c == '\t' || c == ' '
                      || ct == UCharacter.LINE_SEPARATOR
                      || ct == UCharacter.PARAGRAPH_SEPARATOR)
                    continue;
                  if (c == CharacterIterator.DONE)
                  {
                    state = STATE_END;
                    continue LOOP;
                  }
                  // c and ct already hold the first character after the run, so STATE_HAVE
                  // classifies it without reading it again.
                  state = STATE_HAVE;
                  continue LOOP;
                }
              }
              characterIterator.next();
              continue LOOP;
            // A paragraph separator marks a paragraph at its own position and is then skipped.
            case UCharacter.PARAGRAPH_SEPARATOR:
              markParagraph(characterIterator.getIndex());
              characterIterator.next();
              continue LOOP;
            default:
              break;
          }; // switch (ct)
          // Begin of a new word
          startIndex = characterIterator.getIndex();
          // A new token always starts its dictionary search at the first dictionary and with an
          // empty match list.
          dictPos.dictIdx = 0;
          morphoSyntax.matches.clear();
          state = STATE_READY_FOR_LOOKUP;
          // fall through
        case STATE_READY_FOR_LOOKUP:
          // Try case-sensitive dictionary lookup
          if (tryCseSensitiveLookup())
          {
            // The character right after the longest case-sensitive match decides what happens.
            // White space, control or end of text means the match is a whole word. A letter,
            // digit, hyphen or apostrophe means it is only a prefix. Punctuation is checked
            // further. Any other character also ends the word.
            int maxIndex = morphoSyntax.matches.getMaxIndex();
    	    c = characterIterator.setIndex(maxIndex);
            ct = UCharacter.getType(c);
            int umask = UCharacterCategoryMask.UMASK(ct);
            if ((umask & UCharacterCategoryMask.sp_ctrl) != 0
                || c == CharacterIterator.DONE
                )
              // Word ended by explicit white space or end of text
            {
              // With hint 0x10, a whole-word match that has a compositional feature gloss goes to
              // the standalone state. That state decomposes or splits the word rather than
              // inserting the match's glosses.
              if ((hints & 0x10) != 0 && checkComposabilityFlag())
              {
                state = STATE_READY_FOR_REGEXP_STANDALONE;
                break;
              }
              else
              {
                insertGlosses(startIndex);
                state = STATE_HAVE;
                break;
              }
            }
            else
              if ((umask & UCharacterCategoryMask.alnum) != 0
                  || c == '-' || c == '\'')
              {
                // The match is only a prefix, so the iterator goes back to the token start. Under
                // cmPolicy 1 the lookup is retried while dictPos.dictIdx is below the number of
                // dictionaries; otherwise the break iterator decides the token.
                characterIterator.setIndex(startIndex);
                if (morphoSyntax.cmPolicy == 1
                    && dictPos.dictIdx < morphoSyntax.dictionaries.length)
                {
                  state = STATE_READY_FOR_LOOKUP;
                  break;
                }
                state = STATE_READY_FOR_REGEXP;
                break;
              }
              else
                if ((umask & UCharacterCategoryMask.punct) != 0)
                  // Given the case that a complete word was found, and it is followed by punctuation,
                  // it should be checked whether the punctuation signs
                  // break off that word if followed by white space,
                  // or whether this kind of punctuation is regarded as word building.
                  // (Dot at the end of word => it's not word building.)
                {
            	  // Take "end. x" as an example. The match "end" stops at '.', and the character
            	  // after it is a space, so the word's glosses and then the '.' at maxIndex are
            	  // inserted. STATE_HAVE then classifies the space already held in c. Only '.',
            	  // ',', '?' and '!' break off this way; ";" followed by a space goes to
            	  // segmentation.
            	  char firstPunct = c;
                  c=characterIterator.next();
                  ct = UCharacter.getType(c);
                  umask = UCharacterCategoryMask.UMASK(ct);
                  // Punctuation ends at white space.
                  if (((umask & UCharacterCategoryMask.sp_ctrl) != 0) &&
                          (firstPunct=='.' || firstPunct==',' || firstPunct=='?' || firstPunct=='!'))
                  {
                    insertGlosses(startIndex);
                    insertPunctuation(maxIndex, maxIndex + 1, 65535, firstPunct);
                    state = STATE_HAVE;
                    break;
                  }
                  else
                  // Punctuation ends at end of text
                  if (c == CharacterIterator.DONE)
                  {
                    // Punctuation that is the last character of the text is split off, and the
                    // loop ends at once.
                    insertGlosses(startIndex);
                    insertPunctuation(maxIndex, maxIndex + 1, 65535, firstPunct);
                    state = STATE_END;
                    break;
                  }
                  else
                  // Punctuation must be treated as ordinary character
                  {
                    // Leaving the switch starts a new iteration, which clears
                    // hasIncorrectCaseMatch but keeps morphoSyntax.matches for the segmentation
                    // state.
                    state = STATE_READY_FOR_REGEXP;
                    break;
                  }
                }
              else
                {
                  // other characters, e.g. exotic control chars
                  insertGlosses(startIndex);
                  // For any other character the glosses are accepted. STATE_AWAIT then reads that
                  // character, at maxIndex, afresh.
                  state = STATE_AWAIT;
                  break;
                }
          }
          else
	      {
        	// No case-sensitive match. The state is set here and control falls into segmentation,
        	// which sets the same state again.
        	state = STATE_AWAIT;
          }
          // fall through
        case STATE_READY_FOR_REGEXP:
          // Paths below that only continue LOOP rely on this default. They leave characterIterator
          // on the next character to be read.
          state = STATE_AWAIT;
          characterIterator.setIndex(startIndex);
          brPos = breakIterator.next();
          exp_cls = breakIterator.getRuleStatus();
          // BreakIterator.DONE is -1. In that case one character is inserted as unknown with class
          // 0 and skipped.
          if (brPos < 0)
          {
             insertUnknown(startIndex, startIndex + 1, 0);
             c=characterIterator.next();
             continue LOOP;
          }
          else
          {
            // If the break token reaches past the longest match, the case rejection is discarded,
            // since that match is not the whole token. The case-rejected matches are cleared in
            // either case, so they are not used below.
            if (hasIncorrectCaseMatch)
            {
              if (morphoSyntax.matches.getNumMatches() > 0)
                if (brPos > morphoSyntax.matches.getMaxIndex())
                  hasIncorrectCaseMatch = false;
              morphoSyntax.matches.clear();
            }

            if (morphoSyntax.matches.getNumMatches() > 0)
            {
              int maxIndex = morphoSyntax.matches.getMaxIndex();

              // The matched glosses are taken when the match ends exactly at the break. They are
              // also taken when it ends one character past the break and the iterator's current
              // character is a dot.
              if (maxIndex == brPos || (maxIndex - brPos == 1 && characterIterator.current()=='.'))
              {
                insertGlosses(startIndex);
                c = characterIterator.setIndex(maxIndex);
                continue LOOP;
              }
              else
              {
                // When the match runs past the break, only the prefix up to brPos is looked up as
                // a word. If the prefix is not found, the token goes on to the lowercase lookup
                // below.
                if (maxIndex > brPos)
                {
                  characterIterator.setIndex(startIndex);
                  GlossCollection gc = morphoSyntax.dictLookupWord(characterIterator, brPos - startIndex);
                  if (gc != null)
                  {
                    insertParsedGloss(startIndex, brPos, gc);
                    c = characterIterator.setIndex(brPos);
                    continue LOOP;
                  }
                }
              }
            }

            // Word tokens and classes 100, 206 and 104 get the lowercase, decomposition and
            // guessing stages. Among these, getSubStringCase can return 100 for mixed case.
            if (RBBICategory.isWord(exp_cls)
                || exp_cls == 100
                || exp_cls == 206
                || exp_cls == 104)
            {
              // A result of 1 means glosses were inserted and brPos may have grown. A result of 0
              // means the match is compositional and goes to the standalone state. A result of -1
              // goes on to decomposition and guessing.
              int tryLC = tryLwrcseLookupLongest(exp_cls, startIndex, brPos);
              if (tryLC == 1) // Sense by lowercase lookup
              {

                // a potential word was found!

                c = characterIterator.setIndex(brPos);
                // After a lowercase hit the character at the new brPos is checked, with the same
                // rules for splitting off punctuation as after a case-sensitive hit.
                ct = UCharacter.getType(c);
                if ((UCharacterCategoryMask.UMASK(ct) & UCharacterCategoryMask.punct) != 0)
                {
	            	char firstPunct = c;
                    int punctIndex = characterIterator.getIndex();
                    c = characterIterator.next();
                    ct = UCharacter.getType(c);
                    // Punctuation ends at white space.
                    if (((UCharacterCategoryMask.UMASK(ct) & UCharacterCategoryMask.sp_ctrl) != 0) &&
                            (firstPunct=='.' || firstPunct==',' || firstPunct=='?' || firstPunct=='!'))
	                {
	                  insertPunctuation(brPos, brPos + 1, 65535, firstPunct);
	                  state = STATE_HAVE;
	                  break;
	                }
                    else
                	// Punctuation ends at end of text
	                if (c == CharacterIterator.DONE)
	                {
	                  insertPunctuation(brPos, brPos + 1, 65535, firstPunct);
	                  state = STATE_END;
	                  break;
	                }
                	// Punctuation must be treated as ordinary character
	                else
	                {
                      // Punctuation that belongs to the next token: the iterator goes back to it,
                      // and STATE_AWAIT starts a new token there.
                      characterIterator.setIndex(punctIndex);
	                  continue LOOP;
	                }
                }
                else
                {
                  continue LOOP;
                }

              }
              else
                if (tryLC == 0) // Sense: lookup with other method
                {
                  state = STATE_READY_FOR_REGEXP_STANDALONE;
                  break;
                }

              
              // Hint bit 1 enables decomposition. The text is tried as it is first. If no case
              // rejection was recorded, the lowercase or titlecase view chosen by
              // tryOtherCseDecomp is tried next.
              if ((hints & 1) != 0
                  && (decompose(characterIterator, startIndex, brPos, true) > 0
                      || (!hasIncorrectCaseMatch
                      && tryOtherCseDecomp(exp_cls, startIndex, brPos, true))))
              {
                c = characterIterator.setIndex(brPos);
                continue LOOP;
              }

              // Guessing is the last lookup stage. On success the iterator moves to brPos and a
              // new token starts.
              if (guesser(exp_cls, startIndex, brPos))
              {
                c = characterIterator.setIndex(brPos);
                continue LOOP;
              }

            }

            // lookup was not successful
            if (RBBICategory.isWordLike(exp_cls))
            {
              // A word-like token that nothing matched becomes one unknown word. The exceptions
              // are when hint 0x2 is clear, the token qualifies as a hyphen word and no case
              // rejection was recorded; then it is split at its hyphens inside a group that spans
              // the whole token.
              if ((hints & 0x2) != 0
                  || !isHyphenWord(startIndex, brPos, exp_cls)
                  || hasIncorrectCaseMatch)
              {
                insertUnknownWord(startIndex, brPos, exp_cls);
                c = characterIterator.setIndex(brPos);
                continue LOOP;
              }
              else // must be hyphenated word
              {
                m_pLPS.startGroup(startIndex, brPos, 4);
                decomposeHyphenWord(startIndex, brPos, exp_cls);
                m_pLPS.closeGroup(1);
                c = characterIterator.setIndex(brPos);
                continue LOOP;
              }
            }

            // Everything below starts from the token end. Punctuation tokens are inserted whole,
            // and the next token is read in STATE_AWAIT.
            characterIterator.setIndex(brPos);

            if (RBBICategory.isPunctuation(exp_cls))
            {
              insertPunctuation(startIndex, brPos, 65535, c);
              continue LOOP;
            }

            c = characterIterator.current();
            ct = UCharacter.getType(c);
            // For class 205 followed by a dot, for example "abc." with brPos 3, the unknown span
            // is 0..4 and the dot at 3..4 is also inserted as punctuation. The iterator then moves
            // past the dot. Class 205 without a dot is inserted as unknown with class 104.
            if (exp_cls == 205)
            {
              if (c == '.')
              {
                insertUnknown(startIndex, brPos + 1, exp_cls);
                insertPunctuation(brPos, brPos + 1, 
                                  32766,
                                  c);
                c = characterIterator.next();
                continue LOOP;
                
              }
              else
              {
                insertUnknown(startIndex, brPos, 104);
                continue LOOP;
              }
            }

            // Any other token becomes unknown. STATE_HAVE then handles the character at brPos that
            // is already held in c and ct.
            insertUnknown(startIndex, brPos, exp_cls);
            
            if (c == CharacterIterator.DONE)
            {
              state = STATE_END;
              break LOOP;
            }

            // Text end was not yet reached, so we are at the end of a token.
            state = STATE_HAVE;
            continue LOOP;
          }
        // Reached from a composable whole-word match or from a compositional lowercase match. The
        // token is segmented again from startIndex, and the dictionary glosses are not inserted on
        // this path. If neither hyphen splitting nor decomposition succeeds, the token is inserted
        // as unknown.
        case STATE_READY_FOR_REGEXP_STANDALONE:
          state = STATE_AWAIT;
          characterIterator.setIndex(startIndex);
          brPos = breakIterator.next();
          exp_cls = breakIterator.getRuleStatus();
          if (brPos < 0)
          {
             insertUnknown(startIndex, startIndex + 1, 0);
             c=characterIterator.next();
             continue LOOP;
          }
          if (RBBICategory.isWord(exp_cls)
              || exp_cls == 100
              || exp_cls == 206)
          {
            // (hints & 0x2) != 2 holds exactly when bit 0x2 is clear, the same condition for
            // hyphen splitting as in the segmentation state.
            if ((hints & 0x2) != 2
                && isHyphenWord(startIndex, brPos, exp_cls)
                && !hasIncorrectCaseMatch)
            {
              m_pLPS.startGroup(startIndex, brPos, 4);
              decomposeHyphenWord(startIndex, brPos, exp_cls);
              m_pLPS.closeGroup(1);
              c = characterIterator.setIndex(brPos);
              continue LOOP;
            }
            if ((hints & 1) != 0
                && (decompose(characterIterator, startIndex, brPos, true) > 0
                    || (!hasIncorrectCaseMatch
                    && tryOtherCseDecomp(exp_cls, startIndex, brPos, true))))
            {
              c = characterIterator.setIndex(brPos);
              continue LOOP;
            }
          }
          insertUnknown(startIndex, brPos, exp_cls);
          c = characterIterator.setIndex(brPos);
          ct = UCharacter.getType(c);
          if (c == CharacterIterator.DONE)
          {
            state = STATE_END;
            break LOOP;
          }
          state = STATE_HAVE;
          continue LOOP;
        // An unknown state advances one character and returns to reading.
        default:
          state = STATE_AWAIT;
          characterIterator.next();
          break;
      } // switch (state)
    } // while (state != STATE_END)

    return m_pLPS;
  }

  /**
   * Gives the decomposer the break class of the current token or hyphen element.
   * BOFADecomposer.lookup filters matches by case only when this is 201.
   */
  protected int getRBBIState() {
    return exp_cls;
  }

  /**
   * Set from the break iterator's rule status in the segmentation states. decomposeHyphenWord
   * temporarily sets it to each element's class and restores the token's class afterwards.
   */
  private int exp_cls=NOT_GET_RBBI_STATE;  

  /**
   * Set when a dictionary match was rejected only because of its case. While set, it blocks the
   * other-case decomposition and hyphen splitting, and word-like tokens become unknown.
   */
  private boolean hasIncorrectCaseMatch=false;

  // tryCseSensitiveLookup applies case sensitive lookup.
  // In case strict mode the longest matches are filtered by case.
  private boolean tryCseSensitiveLookup() {
    // Only processing mode 3 differs from a plain lookup. Without case-strict mode, a failed
    // case-sensitive lookup is retried through lwrCseIterator from the same dictionary index. In
    // strict mode the longest matches are filtered as lowercase words (class 201, no text range).
    // If all of them are rejected, the lookup fails with hasIncorrectCaseMatch set.
    int dictIndex=dictPos.dictIdx;
	  switch(processingMode) { 
      case 3:
    	  if (!morphoSyntax.getCaseStrictMode()) {
    		if (dictLookup(dictPos)) {
    		  return true;
    	    } else {
    		  dictPos.dictIdx=dictIndex;
   	    	  return dictLookup(dictPos, lwrCseIterator);
    	    }
    	  }
    	  if (!dictLookup(dictPos))
    	    break;
    	  
    	  // index holds the end offset of each match and gloss holds the matching collection at
    	  // the same position. mpos is the number of entries.
    	  int hits[]=morphoSyntax.matches.index;
    	  Object[] glosses = morphoSyntax.matches.gloss;
    	  GlossCollection gcNew;
    	  int maxIndex;
    	  
    	  maxIndex=morphoSyntax.matches.getMaxIndex();

	      // With one match or cmPolicy 1 only the first collection is filtered. A match that ends
	      // at or before startIndex would be empty, and raises IllegalArgumentException.
	      if (morphoSyntax.cmPolicy == 1 ||
	          morphoSyntax.matches.getNumMatches()==1) {
   	        if (startIndex >= maxIndex) {
	          throw new IllegalArgumentException(Messages
                  .getString("error.entryposition"));
	        }
	        if((gcNew=filterByCase((GlossCollection)glosses[0], 201, null, 0, 0)) != null) {
		       glosses[0]=gcNew;
		       return true;
	        }
	        hasIncorrectCaseMatch=true;
	        return false;
	      }
          if (morphoSyntax.matches.mpos == 0 ||
        	hits[morphoSyntax.matches.mpos-1]!=maxIndex) {
      		  if((gcNew=filterByCase((GlossCollection)glosses[morphoSyntax.matches.mpos], 201, null, 0, 0)) != null) {
    		   glosses[morphoSyntax.matches.mpos]=gcNew;
    		   return true;
              }
    		  hasIncorrectCaseMatch=true;
    		  return false;
   	      }
       	  // Scans backwards over the entries that end at maxIndex. The last one that survives the
       	  // filter becomes the final entry (mpos = i + 1). Rejected entries before it are removed
       	  // by shifting glosses left. For example, with three such entries where 2 and 0 are
       	  // rejected and 1 is kept, mpos becomes 2, and then entry 0 is removed and mpos becomes
       	  // 1.
       	  for (int i=morphoSyntax.matches.mpos-1; i>=0 && hits[i]==maxIndex; i--) {
	  	    if ((gcNew=filterByCase((GlossCollection)glosses[i], 201, null, 0, 0)) != null) {
	  	      // keep the last accepted longest match and drop the rejected ones before it
	  	      glosses[i]=gcNew;
	  	      morphoSyntax.matches.mpos=i+1;
	          for (int j=i-1; j >= 0 && hits[j]==maxIndex; j--) {
	            if ((gcNew=filterByCase((GlossCollection)glosses[j], 201, null, 0, 0)) != null) {
	              glosses[j]=gcNew;
	            } else {
  	              System.arraycopy(glosses,j+1,glosses,j,morphoSyntax.matches.mpos-j-1);
  	              morphoSyntax.matches.mpos--;
	            }
	          }
		      return true;
		    }
  	      }
    	  // No longest match survived the case filter, so the lookup reports failure and records
    	  // the case rejection.
    	  hasIncorrectCaseMatch = true;
    	  return false;

      default:
    	  break;
    }
    return dictLookup(dictPos);
  }
  
  /**
   * Retries decomposition on a case view of the span when the text as it is failed. Processing
   * mode 3 tries lowercase for classes 200 and 203, and lowercase then titlecase for class 202.
   * Mode 4 tries lowercase only for class 203. Every other combination returns false without
   * decomposing.
   */
  private boolean tryOtherCseDecomp(int exp_cls, int sPos, int lcPos, boolean grouping) {
	  switch(processingMode) {
	    case 3:
      	  switch(exp_cls) {
      	    case 200:
   	    	  return decompose(lwrCseIterator,sPos,lcPos,grouping) > 0;
      	    case 202:
      	      if (decompose(lwrCseIterator,sPos,lcPos,grouping) > 0) {
      	    	return true;
      	      }
   		      return (decompose(titleCseIterator,sPos,lcPos,grouping) > 0);
      	    case 203:
      	      return (decompose(lwrCseIterator,sPos,lcPos,grouping) > 0);
      	  }
      	  break;
	    case 4:
      	  switch (exp_cls) { 
            case 203:
        	  return (decompose(lwrCseIterator,sPos,lcPos,grouping) > 0);
	    }
      	  break;
	    default:
          	return false;
      }
      return false;
  }

  /**
   * Lowercase lookup of the longest match starting at sPos.
   * @return 1 if glosses were inserted, 0 if the match is compositional, -1 otherwise
   */
  protected int tryLwrcseLookupLongest(int exp_cls, int sPos, int lcPos)
  {
    // brPos is saved because dictLwrcseLookupLongest may extend it. It is restored on every
    // failure path, so a failed attempt never moves the token end.
    int savBrPos = brPos;
    switch (processingMode)
    {
      case 1:
            return -1;

      case 3:
            {
              GlossCollection gc;

              // In mode 3 the longest lowercase match is filtered against the original text over
              // [sPos, brPos). A rejection is recorded as a case rejection only if brPos was not
              // extended. insertForMWDecorator is set before each insertion in this mode.
              if ((gc = dictLwrcseLookupLongest(sPos)) == null)
              {
                brPos = savBrPos;
                return -1;
              }
              if ((gc = filterByCase(gc, exp_cls, characterIterator, sPos, brPos)) == null)
              {
                if (savBrPos == brPos)
                {
                  hasIncorrectCaseMatch = true;
                }
                brPos = savBrPos;
                return -1;
              }
              if ((hints & 0x10) != 0 && checkComposabilityFlag(gc))
                return 0;
              insertForMWDecorator = true; 
              insertParsedGloss(sPos, brPos, gc);
              return 1;
            }

      case 4:
            {
              GlossCollection gc;

              // In mode 4, classes 202 and 206 are inserted as unknown and -1 is still returned,
              // so the caller goes on to decomposition and guessing. Only class 203 gets a
              // lowercase lookup, with no case filter.
              switch (exp_cls)
              {
                case 202:
                case 206:
                  insertUnknown(sPos, lcPos, exp_cls);
                  return -1;

                case 203:
                  if ((gc = dictLwrcseLookupLongest(sPos)) != null)
                  {
                    if ((hints & 0x10) != 0 && checkComposabilityFlag(gc))
                      return 0;
                    insertParsedGloss(sPos, brPos, gc);
                    return 1;
                  }
                  brPos = savBrPos;
                  return -1;

                default:
                  return -1;
              }
            }

      default:
           brPos = savBrPos;
           return -1;
    }
  }

  /** Longest lowercase dictionary lookup with save/restore of the iterator and
  * dictionary position. brPos is extended to the end of an accepted match.
  * @param sPos Start position of word
  * @return A gloss collection, or null if no match
  */
  protected GlossCollection dictLwrcseLookupLongest (int sPos)
  {
    // Saves the iterator index and dictPos.dictIdx and restores both before returning.
    // morphoSyntax.matches is cleared and refilled here, so earlier case-sensitive matches are
    // lost. The lowercase lookup always starts at the first dictionary.
    GlossCollection gc;
    int ci_Index = characterIterator.getIndex();
    int dictPosIdx = dictPos.dictIdx;
    lwrCseIterator.setIndex(sPos);
    dictPos.dictIdx = 0;

    morphoSyntax.matches.clear();
    if (morphoSyntax.dictLookup(lwrCseIterator, dictPos))
    {
      int maxIndex=morphoSyntax.matches.getMaxIndex();
      
      // Both branches collect the glosses ending at maxIndex. The first branch also rejects an
      // empty match with an exception.
      if (morphoSyntax.cmPolicy == 1 ||
          morphoSyntax.matches.getNumMatches()==1) {
        if (sPos >= maxIndex) {
          throw new IllegalArgumentException(Messages
              .getString("error.entryposition"));
        }
        gc = collectGlosses (maxIndex);
      } else
      	gc = collectGlosses (maxIndex);

      // The character after the match in the original text decides whether the match is a sensible
      // word end. White space, control, end of text, a following '.', ',', '?' or '!' before a
      // space, punctuation before the end of text, or any other non-alphanumeric character count
      // as an end. A letter, digit, hyphen, apostrophe, or punctuation followed by text do not.
      boolean sensible = true;
      char c;
      c = characterIterator.setIndex(maxIndex);
      int ct = UCharacter.getType(c);
      int umask = UCharacterCategoryMask.UMASK(ct);
      if ((umask & UCharacterCategoryMask.sp_ctrl) == 0
          && c != CharacterIterator.DONE)
      {
        if ((umask & UCharacterCategoryMask.alnum) == 0
            && c != '-' && c != '\'')
        {
          if ((umask & UCharacterCategoryMask.punct) != 0)
          // Given the case that a complete word was found, and it is
          // followed by punctuation, it should be checked whether the
          // punctuation signs
          // break off that word if followed by white space, or whether
          // this kind of punctuation is regarded as word building.
          // (Dot at the end of word => it's not word building.)
          {
            char firstPunct = c;
            c = characterIterator.next();
            ct = UCharacter.getType(c);
            umask = UCharacterCategoryMask.UMASK(ct);
            if (((umask & UCharacterCategoryMask.sp_ctrl) != 0)
                && (firstPunct == '.' || firstPunct == ','
                    || firstPunct == '?' || firstPunct == '!'))
            {
              sensible = true;
            }
            // Punctuation ends at end of text
            else if (c == CharacterIterator.DONE)
            {
              sensible = true;
            }
            else
            // Punctuation must be treated as ordinary
            // character
            {
              sensible = false;
            }
          }
          else
          {
            // other characters, e.g. exotic control chars
            sensible = true;
          }
        }
        else
          sensible = false;
      }
      // A match that does not end sensibly is still kept if it ends at brPos, or one past it with
      // a dot at the current position. A kept match longer than the token extends brPos. For
      // example, with brPos 5 and a match to 8 followed by a space, brPos becomes 8.
      if (!sensible && !(maxIndex == brPos || (maxIndex - brPos==1 && characterIterator.current() == '.')))  
      {
        gc = null;
      } else
      if (maxIndex > brPos) {
          brPos = maxIndex;
      }
    }
    else
    {
      gc = null;
    }
    characterIterator.setIndex(ci_Index);
    dictPos.dictIdx = dictPosIdx;
    return gc;
  }
  
  /**
   * Exact-length lowercase lookup of [sPos, lcPos). Mode 3 first tries including a trailing '.',
   * ',', '?' or '!' that is followed by white space or the end of text. On success that inclusion
   * also moves maxIndex and brPos one place right. The result is then case-filtered again before
   * insertion, and a rejection sets hasIncorrectCaseMatch.
   */
  protected int tryLwrcseLookup(int exp_cls, int sPos, int lcPos)
  {
    switch (processingMode)
    {
      case 1:
            return -1;

      case 3:
            {
                        int maxIndex = lcPos;
                        GlossCollection result = null;

                        // A trailing '.', ',', '?' or '!' followed by white space
                        // or end of text may belong to the word.
                        char c = lwrCseIterator.setIndex(lcPos);
                        if (c == '.' || c == ',' || c == '?' || c == '!')
                        {
                          c = lwrCseIterator.next();
                          if ((UCharacterCategoryMask.UMASK(UCharacter.getType(c)) & UCharacterCategoryMask.sp_ctrl) != 0
                              || c == CharacterIterator.DONE)
                          {
                            lwrCseIterator.setIndex(sPos);
                            result = filterByCase(morphoSyntax.dictLookupWord(lwrCseIterator, lcPos + 1 - sPos),
                                                  exp_cls,
                                                  characterIterator,
                                                  sPos, lcPos + 1);
                            if (result != null)
                            {
                              ++maxIndex;
                              ++brPos;
                            }
                          }
                        }
                        if (result == null)
                        {
                          lwrCseIterator.setIndex(sPos);
                          result = morphoSyntax.dictLookupWord(lwrCseIterator, lcPos - sPos);
                          assert maxIndex == lcPos;
                        }
                        if (result == null)
                          return -1;
                        GlossCollection filtered = filterByCase(result, exp_cls, characterIterator, sPos, maxIndex);
                        if (filtered == null)
                        {
                          hasIncorrectCaseMatch = true;
                          return -1;
                        }
                        else
                        {
                          if ((hints & 0x10) != 0 && checkComposabilityFlag(filtered))
                            return 0;
                          insertForMWDecorator = true; 
                          insertParsedGloss(sPos, maxIndex, filtered);
                          return 1;
                        }
            }

      // In mode 4, classes 202 and 206 are inserted as unknown and reported as success (1). Class
      // 203 is inserted from an unfiltered lowercase lookup.
      case 4:
            {
              switch (exp_cls)
              {
                case 202:
                case 206:
                  insertUnknown(sPos, lcPos, exp_cls);
                  return 1;

                case 203:
                {

                    lwrCseIterator.setIndex(sPos);
                    GlossCollection result;
                    if ((result = morphoSyntax.dictLookupWord(lwrCseIterator,
                           lcPos - sPos)) != null)
                    {
                      if ((hints & 0x10) != 0 && checkComposabilityFlag(result))
                        return 0;
                      insertParsedGloss(sPos, lcPos, result);
                      return 1;
                    }
                    else
                      return -1;
                }

                default:
                  return -1;
              }
            }

          default:
            return -1;
    }
  }

  /*
   * getCaseMask() derives the case mask for a subword delimited by
   * (sPos, lcPos) from its break class. It returns -1 if no case
   * restriction applies.
   */
  int getCaseMask(int exp_cls, GlossCollection g_pos, int sPos, int lcPos)
  {
      // Only case-strict mode yields a mask. Classes 206, and 100 whenever the span does not
      // itself classify as 100, are reclassified by getSubStringCase and looked up again. The
      // recursion stops because 100 maps to its own mask and 103 to -1. For example, "ABC" with
      // class 206 reclassifies to 202 and gives 67108864. Class 203 adds a further bit when
      // isFirstWord is set.
      if (morphoSyntax.getCaseStrictMode())
      {
        switch (exp_cls)
        {
          case 100:
          {
            int subStringCase = getSubStringCase(sPos, lcPos);
            if (subStringCase != exp_cls)
              return(getCaseMask(subStringCase, g_pos, sPos, lcPos));
            return(268435456);
          }

          case 201:
            return(16777216);

          case 202:
            return(67108864);

          case 203:
            return(0x2000000 | (isFirstWord? 134217728 : 0));

          case 206:
            return(getCaseMask(getSubStringCase(sPos, lcPos), g_pos, sPos, lcPos));

          default:
            break;
        }
      }
      return -1;
  }
  
  /* filterByCase filters the collection of glosses g_pos according to the 
   * capitalisation restrictions implied by the case mask. */
  GlossCollection filterByCase(
      GlossCollection g_pos, int exp_cls, CharacterIterator ci, int s_Pos, int lc_Pos)
  {
    // Returns null for null input and the same collection when no mask applies. A gloss is tested
    // only if it is a case gloss (type 28) or a MidGloss holding one; others are always kept. The
    // result is the original collection if nothing was rejected, null if everything was rejected,
    // and otherwise a new collection. For example, [A accepted, B rejected, C accepted] gives a
    // new [A, C].
    if (g_pos == null)
      return (g_pos);
    int caseMask = getCaseMask(exp_cls, g_pos, s_Pos, lc_Pos);
    if (caseMask == -1)
    	return(g_pos);
    GlossCollection n_pos = null;

    GlossListElement first, current;
    first = g_pos.first;
    CaseGloss cg;
    Dictionary ownerDict;
    for (current = first; current != null; current = current.next)
    {
      // The gloss may be a case gloss itself, or a MidGloss
      // which points to a case gloss.
      Gloss g = current.gloss;
      ownerDict = current.getOwnerDictionary();
      cg = null;
      if (g instanceof MidGloss)
      {
        cg = (CaseGloss)((MidGloss)g).getGloss(CaseGloss.class);
      }
      else if (g.getType()==28)
      {
        cg = (CaseGloss)g;
      }
      if (cg != null && !cg.permitsCase(caseMask, getCaseHandlingMethod(g, caseMask), ci, s_Pos, lc_Pos))
      {
        // first rejected gloss: copy the accepted ones before it
        if (n_pos == null)
        {
          n_pos = new GlossCollection();
          for (GlossListElement e = first; e != current; e = e.next)
            n_pos.add(e.gloss, e.getOwnerDictionary());
        }
      }
      else if (n_pos != null)
        n_pos.add(g, ownerDict);
    }
    return (n_pos == null) ? g_pos : (n_pos.isEmpty() ? null : n_pos);
  }

  /**
   *  Perform guessing of possible parse result, based on guessable
   *  dictionaries and heuristic rules.
   *
   *@param exp_cls  Break class of the word
   *@param sPos  Start position in characterIterator of word to guess for
   *@param lcPos  End position of of word to guess for
   *@return  True indicates guessing succeeded --> m_pLPS has been updated
   */
  protected boolean guesser(int exp_cls, int sPos, int lcPos)
  {
    // First tries the out-of-vocabulary dictionaries through a reverse view placed on the word's
    // last character, lcPos - 1, then the rule guesser. In mode 1, a sentence-initial class-203
    // word is first looked up in lowercase, and the view keeps the original case. Modes 3 and 4
    // use the lowercase reverse view, and mode 4 skips class 202 in both stages. The first result
    // found is inserted over [sPos, lcPos).
    GlossCollection dict_retval;
    dict_retval=null;

    CharacterIterator ci;

    // Morphologically guessable dictionaries
    switch(processingMode) {
     case 1: 
    	ci=revCharIterator;
        if (exp_cls == 203 && isFirstWordOfSentence() && 
            (dict_retval = 
               morphoSyntax.dictLookupWord(lwrCseIterator,lcPos - sPos)) != null)
        {
          insertParsedGloss(sPos, lcPos, dict_retval);
          return true;
        }

        if (morphoSyntax.oov_dictionaries.length>0)
        {
          ci.setIndex(lcPos - 1);
          if ((dict_retval = morphoSyntax.oov_dictLookup(ci, sPos))!= null)
          {
            insertParsedGloss(sPos, lcPos, dict_retval);
            return true;
          }
        }
        break;
     case 3:
        if (morphoSyntax.oov_dictionaries.length>0) 
        {
            lwrCseRevCharIterator.setIndex(lcPos - 1);
            if ((dict_retval = morphoSyntax.oov_dictLookup(lwrCseRevCharIterator, sPos))!=null)
            {
              insertForMWDecorator = true; 
              insertParsedGloss(sPos, lcPos, dict_retval);
              return true;
            }
        }
        break;
     case 4:
        switch (exp_cls)
        {
          case 202:
            break;

          default:
            if (morphoSyntax.oov_dictionaries.length > 0) 
            {
              lwrCseRevCharIterator.setIndex(lcPos - 1);
              if ((dict_retval = morphoSyntax.oov_dictLookup(lwrCseRevCharIterator,sPos)) != null)
              {
                insertParsedGloss(sPos, lcPos, dict_retval);
                return true;
              }
            }
         
        }
        break;
   
    }
    // The rule guesser reads the forward text. Mode 1 tries the original case, then lowercase for
    // a sentence-initial class-203 word. Mode 3 tries the original case only for class 203 when
    // the word is sentence-initial or decompFlags bit 1 is set, then lowercase. Mode 4 tries only
    // lowercase.
    if (ruleGuesser != null)
    {
      switch(processingMode) {
        case 1:
			dict_retval = ruleGuesser.guessingLookup(characterIterator, sPos, lcPos);
			if (exp_cls == 203 && isFirstWordOfSentence() && dict_retval == null)
			  dict_retval = ruleGuesser.guessingLookup(lwrCseIterator, sPos, lcPos);
			break;
        case 3:
			if ((isFirstWordOfSentence() ||
		        ((1 & decompFlags) != 0)) && 
		        exp_cls == 203)
			  dict_retval = ruleGuesser.guessingLookup(characterIterator, sPos, lcPos);
			if (dict_retval == null) 
			  dict_retval = ruleGuesser.guessingLookup(lwrCseIterator, sPos, lcPos);
			break;
		case 4:
			switch (exp_cls)
		    {
		      case 202:
		        break;

		      default:
		        dict_retval = ruleGuesser.guessingLookup(lwrCseIterator, sPos, lcPos);
		    }
			break;
      }
      if (dict_retval != null)
      { 
        if (processingMode == 3)
          insertForMWDecorator = true; 
        insertParsedGloss(sPos, lcPos, dict_retval);
        return true;
      }
    }

    return false;
  }

  /**
   * Guessing mode 1 gives an ApproximateGuesser when checkDicts accepts the dictionaries, and null
   * otherwise. Mode 2 always gives a TransliteratingGuesser, with the rule file when one is set.
   * Any other mode gives null.
   */
  private static Guesser getGuesser(UniMorphoSyntax morphoSyntax, String localeStr, String transliteratorRuleFile) throws DLTException {
    switch (morphoSyntax.getGuessingMode())
    {
      case 1:
          if (ApproximateGuesser.checkDicts(morphoSyntax)) {
            return new ApproximateGuesser(morphoSyntax, localeStr);
          }
        return null;

      case 2:
        if (transliteratorRuleFile != null )
          return new TransliteratingGuesser(morphoSyntax, localeStr,transliteratorRuleFile);
        return new TransliteratingGuesser(morphoSyntax, localeStr);

      default:
        break;
    }
    return null;
  }

  /* Splits a hyphenated word at its hyphens and looks up each element. */
  protected int decomposeHyphenWord(int sPos, int lcPos, int exp_cls)
  {
    // Each element between hyphens is looked up, or inserted as an unknown word if that fails.
    // Each hyphen is inserted as punctuation. For example, "Abc-def" with class 203 looks up "Abc"
    // as 203, inserts '-' at 3..4, and looks up "def" as 201. The field exp_cls carries each
    // element's class to filterByCase and the decomposer. The iterator, dictPos, exp_cls and
    // matches are restored or cleared afterwards, and the result is always 1.
    int ci_idx = characterIterator.getIndex();
    int dictPosIdx = dictPos.dictIdx;
    this.exp_cls = exp_cls;
    int elemStart = sPos;
    for (int i = sPos; i < lcPos; i++)
    {
      char c = characterIterator.setIndex(i);
      if (c == '-')
      {
        // A mixed-case token (100) is reclassified element by element, so each part gets the case
        // class of its own letters.
        if (exp_cls == 100)
          this.exp_cls = getSubStringCase(elemStart, i);
        if (!tryHyphenElementLookup(elemStart, i))
          insertUnknownWord(elemStart, i, this.exp_cls);
        insertPunctuation(i, i + 1, 65535, c);
        elemStart = i + 1;
        // elements after the first one are checked as lowercase
        if (this.exp_cls == 203)
          this.exp_cls = 201;
      }
    }
    // A hyphen at the very end leaves no last element to look up.
    if (elemStart < lcPos)
    {
      if (exp_cls == 100)
        this.exp_cls = getSubStringCase(elemStart, lcPos);
      if (!tryHyphenElementLookup(elemStart, lcPos))
        insertUnknownWord(elemStart, lcPos, this.exp_cls);
    }
    characterIterator.setIndex(ci_idx);
    dictPos.dictIdx = dictPosIdx;
    this.exp_cls = exp_cls;
    morphoSyntax.matches.clear();
    return 1;
  }

  /* Classifies the case of the characters in (sPos, lcPos). */
  protected int getSubStringCase(int sPos, int lcPos)
  {
    // Classifies the span by counting its characters. All digits gives 103; an initial capital
    // with no lowercase gives 202; an initial capital that is the only capital gives 203; no
    // capitals gives 201; anything else gives 100. For example, "ABC" is 202, "Abc" is 203, "abc"
    // and "ab1" are 201, and "aBc" is 100. An empty span counts as all digits (103).
    int ci_idx = characterIterator.getIndex();
    boolean initialUpper = false;
    int upper = 0;
    int lower = 0;
    int digits = 0;
    if (Character.isUpperCase(characterIterator.setIndex(sPos)))
      initialUpper = true;
    for (int i = sPos; i < lcPos; i++)
    {
      char c = characterIterator.setIndex(i);
      if (Character.isUpperCase(c))
        upper++;
      else if (Character.isLowerCase(c))
        lower++;
      else if (Character.isDigit(c))
        digits++;
    }
    characterIterator.setIndex(ci_idx);
    if (digits == lcPos - sPos)
      return 103;
    if (initialUpper)
    {
      if (lower == 0)
        return 202;
      if (upper == 1)
        return 203;
    }
    if (upper == 0)
      return 201;
    return 100;
  }

  private boolean tryHyphenElementLookup(int sPos, int lcPos)
  {
    // A case-sensitive exact lookup of the element is tried first. A composable hit under hint
    // 0x10 tries decomposition without grouping, then other-case decomposition. Otherwise it is
    // inserted if it survives the case filter; a case rejection returns false without any
    // lowercase attempt.
    characterIterator.setIndex(sPos);
    GlossCollection gc = morphoSyntax.dictLookupWord(characterIterator, lcPos - sPos);
    if (gc != null)
    {
      if ((hints & 0x10) != 0 && checkComposabilityFlag(gc))
      {
        if (decompose(characterIterator, sPos, lcPos, false) > 0)
          return true;
        if (!hasIncorrectCaseMatch && tryOtherCseDecomp(exp_cls, sPos, lcPos, false))
          return true;
      }
      GlossCollection filtered = filterByCase(gc, exp_cls, characterIterator, sPos, lcPos);
      if (filtered != null)
      {
        insertParsedGloss(sPos, lcPos, filtered);
        return true;
      }
    }
    else
    {
      // When nothing is found, decomposition is tried, then a lowercase lookup from the first
      // dictionary. hasIncorrectCaseMatch is cleared for the element's own attempts, so only the
      // element's rejection blocks the other-case decomposition. The caller's value is restored on
      // every exit from this branch.
      if ((hints & 1) != 0 && decompose(characterIterator, sPos, lcPos, false) > 0)
        return true;
      dictPos.dictIdx = 0;
      boolean savedIncorrectCaseMatch = hasIncorrectCaseMatch;
      hasIncorrectCaseMatch = false;
      if (tryLwrcseLookup(exp_cls, sPos, lcPos) == 1)
      {
        hasIncorrectCaseMatch = savedIncorrectCaseMatch;
        return true;
      }
      if (!hasIncorrectCaseMatch && tryOtherCseDecomp(exp_cls, sPos, lcPos, false))
      {
        hasIncorrectCaseMatch = savedIncorrectCaseMatch;
        return true;
      }
      hasIncorrectCaseMatch = savedIncorrectCaseMatch;
    }
    return false;
  }

  protected boolean isHyphenWord(int sPos, int lcPos, int exp_cls)
  {
    // A mixed-case token qualifies as a hyphen word only if its lowercased span forms one
    // lowercase word for the break iterator. Otherwise the base class decides.
    if (exp_cls == 100 && !isLetterSequence(characterIterator, sPos, lcPos))
      return false;
    return super.isHyphenWord(sPos, lcPos, exp_cls);
  }

  /* True if the lowercased span (sPos, lcPos) is a single lowercase word for the break iterator. */
  private boolean isLetterSequence(CharacterIterator ci, int sPos, int lcPos)
  {
    // Points the shared break iterator at the lowercase view for one next() call and then gives it
    // back its text. The span passes only if the first boundary from sPos is exactly lcPos with
    // rule status 201.
    CharacterIterator text = breakIterator.getText();
    breakIterator.setText(lwrCseIterator);
    lwrCseIterator.setIndex(sPos);
    int next = breakIterator.next();
    int ruleStatus = breakIterator.getRuleStatus();
    breakIterator.setText(text);
    return next == lcPos && ruleStatus == 201;
  }

  /* Checks the current longest matches for a compositional feature gloss. */
  protected boolean checkComposabilityFlag()
  {
    // Uses the current longest matches. A single match, or cmPolicy 1, reads the first collection
    // directly and rejects an empty match. Otherwise the glosses ending at maxIndex are collected.
    Object[] glosses = morphoSyntax.matches.gloss;
    int maxIndex = morphoSyntax.matches.getMaxIndex();
    GlossCollection gc;
    if (morphoSyntax.cmPolicy == 1 || morphoSyntax.matches.getNumMatches() == 1)
    {
      if (startIndex >= maxIndex)
        throw new IllegalArgumentException(Messages.getString("error.entryposition"));
      gc = (GlossCollection)glosses[0];
    }
    else
      gc = collectGlosses(maxIndex);
    if (gc == null)
      return false;
    return checkComposabilityFlag(gc);
  }

  protected boolean checkComposabilityFlag(GlossCollection gc)
  {
    // A feature set is found in a MidGloss (type 1) or as the gloss itself (type 15). One
    // compositional feature set anywhere in the collection is enough to return true.
    for (Gloss g : (Iterable<Gloss>) gc)
    {
      FeatureSetGloss fg = null;
      if (g.getType() == 1)
        fg = ((MidGloss)g).getFeatureGloss();
      else if (g.getType() == 15)
        fg = (FeatureSetGloss)g;
      if (fg != null && fg.isCompositional())
        return true;
    }
    return false;
  }

  /**
   * A filtering decomposer that also drops any decomposition whose component lengths repeat those
   * of one already stored for the span. It uses a ConstraintCodeChecker for the owner's locale.
   */
  protected static final class ConstraintStateDecomposer 
       extends BOFAFilteringDecomposer
       {
         /**
          * Holds the length keys of the sequences stored since the last reset, so it is cleared
          * together with the buffer.
          */
         private final Set storedSequenceSet = new HashSet();

         ConstraintStateDecomposer (UniLexAnalyzerEu owner) {
        	super (owner,new ConstraintCodeChecker(owner.localeStr));
         }

         public void reset() {
        	super.reset();
        	storedSequenceSet.clear();
         }

         /**
          * Fixed-capacity key of component lengths. Values added beyond the capacity are ignored,
          * and unused slots stay 0. For example, lengths 3 and 4 with capacity 7 give [3, 4, 0, 0,
          * 0, 0, 0].
          */
         private class IntegerArray  {

        	 private int[] array;
        	 private int pos;

        	 public IntegerArray(int size) {
        		array = new int[size];
        		pos = 0;
        	 }

        	 public void add(int i) {
        		if (pos < array.length) {
        			array[pos] = i;
        			++pos;
        		}
        	 }

        	 public boolean equals(Object o) {
        		if (!(o instanceof IntegerArray))
        			return false;
        		return Arrays.equals(array,((IntegerArray)o).array);
        	 }

        	 public int hashCode() {
        		int hc = 1;
        		for (int i = 0; i < array.length; i++)
        		  hc = 17 * hc + array[i];
        		return hc * 17 + pos;
        	 }
         }

        public void store_sequence(int start, int end, final Component top, int forked) {
            // sequences with the same component lengths are stored only once
            IntegerArray key = new IntegerArray(sequenceLen);
            for (Component c = top; c != null; c = c.next) {
                key.add(c.end - c.start);
            }
            // A dropped sequence lowers num_decomp. This keeps numDecomp() in step with the buffer
            // that flushSavedDecomposition walks by index.
            if (storedSequenceSet.contains(key)) {
                num_decomp--;
                return;
            }
            for (int i = 0; i < filters.length; i++) {
              if (filters[i] == null)
            	  continue;
              int result = filters[i].doFilter(top);
              if (result < 1)
              {
                 num_decomp--;
                 return;
              }
            }
            // The chain is copied node by node, so the buffer holds its own Components independent
            // of the top chain passed in. The key is recorded only after the copy is buffered.
            Component c = new Component();
            Component newTop = c;
            Component oldTop = top;
            while (oldTop != null) {
          	    c.element = oldTop.element;
          	    c.start = oldTop.start;
          	    c.end = oldTop.end;
          	    if (oldTop.next == null)
          	       break;
          	    c.next = new Component();
          	    c = c.next;
          	    oldTop = oldTop.next;
            }
            storedDecompositionBuffer.add(newTop);
            storedSequenceSet.add(key);
        }
       }

      /**
       * Decomposer that buffers every decomposition, drops those rejected by its filters, and
       * inserts the rest when close is called.
       */
      protected static class BOFAFilteringDecomposer 
                 extends BOFADecomposer
                 {
                 	/**
                 	 * The span length of the current decompose call, used to size the duplicate
                 	 * keys of the subclass.
                 	 */
                 	protected int sequenceLen;
                 	private int decompStart, decompEnd;
                 	/**
                 	 * Starts as an empty array. addFilter replaces it with a copy that is one slot
                 	 * longer.
                 	 */
                 	protected ComponentFilter filters[] = new ComponentFilter[0];
                    BOFAFilteringDecomposer(UniLexAnalyzerEu owner) {
                   	   super(owner);
                    }

                    /**
                     * The super constructor first installs the default checker in the static
                     * CHECKER. This constructor then replaces it, so the order of the two
                     * statements matters.
                     */
                    BOFAFilteringDecomposer(UniLexAnalyzerEu owner, ConstraintChecker checker) {
                   	   super(owner);
                   	   BOFADecomposer.CHECKER = checker;
                    }

                    public void addFilter(ComponentFilter toAdd) {
                   	   ComponentFilter[] newFilters =  new ComponentFilter[filters.length+1];
                       System.arraycopy(filters,0,newFilters,0,filters.length);
                       newFilters[newFilters.length-1] = toAdd;
                       filters = newFilters;
                    }

                    /**
                     * Records the span so that close can open the decomposition group over it. The
                     * caller passes the same span for every dictionary.
                     */
                    public void decompose (int start, int end, CharacterIterator dataSource, MultiNet dataMap) {
        		      sequenceLen = end-start;
                      decompStart = start;
                      decompEnd = end;
                      super.decompose(start,end,dataSource,dataMap);
                    }

                    /**
                     * Emits all buffered decompositions at once. They are wrapped in a group when
                     * grouping is on. When there are several, the first opens a fork and each
                     * later one is added to it.
                     */
                    private void flushSavedDecomposition(int start, int end) {
                      if (numDecomp() < 1)
                    	  return;
                      if (grouping)
                        owner.startDecompGroup(start,end);
                      boolean multiDecomp = numDecomp() > 1;
                      for (int j = 0; j < numDecomp(); j++) {
                    	Component c = (Component)storedDecompositionBuffer.get(j);
                        if (multiDecomp) {
                      	  if (j == 0)
                             owner.fork();
                          else
                             owner.addToFork();
                        }
                        while (c != null) {
                      	  owner.insertDecompElement(c.start,c.end,(GlossCollection)c.element);
                      	  c = c.next;
                        }
                      }
        		    }

                    /**
                     * Any filter returning less than 1 rejects the sequence, and null filters are
                     * skipped. Every accepted sequence is buffered whatever forked says, so
                     * nothing is inserted before close.
                     */
                    public void store_sequence (int start, int end, final Component top, int forked) {
                      for (int i = 0; i < filters.length; i++) {
                          if (filters[i] == null)
                        	  continue;
                          int result = filters[i].doFilter(top);
                          if (result < 1)
                          {
                             num_decomp--;
                             return;
                          }
                      }
                      Component c = new Component();
                      Component newTop = c;
                      Component oldTop = top;
                      while (oldTop != null) {
                    	    c.element = oldTop.element;
                    	    c.start = oldTop.start;
                    	    c.end = oldTop.end;
                    	    if (oldTop.next == null)
                    	       break;
                    	    c.next = new Component();
                    	    c = c.next;
                    	    oldTop = oldTop.next;
                      }
                      storedDecompositionBuffer.add(newTop);
                    }

                    /**
                     * The buffered decompositions of all dictionaries are inserted here and the
                     * group is closed.
                     */
                    public void close() {
                      // Emits everything that was buffered for the span and closes the group with
                      // the number of decompositions.
                      flushSavedDecomposition(decompStart, decompEnd);
                      if (numDecomp() > 0 && grouping)
                        owner.closeDecompGroup(numDecomp());
                    }

                    public void reset() {
                      super.reset();
                      sequenceLen = 0;
                    }
                  }

/**
 * A decomposer that traverses a MultiNet and filters new matches by case. It buffers the first
 * decomposition and inserts later ones straight into the owner as forks.
 */
protected static class BOFADecomposer extends ConstraintDecomposer {

    protected UniLexAnalyzerEu owner;
    /**
     * This field is static, so every construction of a BOFADecomposer or subclass replaces the
     * checker seen by all instances.
     */
    protected static ConstraintChecker CHECKER = null;
    private MultiNet pNet;
    /**
     * Switched by checkCase. When false, lookup never filters matches by case.
     */
    private boolean caseLookup = true;
    protected final ObjectBuffer storedDecompositionBuffer = new ObjectBuffer();

    BOFADecomposer(UniLexAnalyzerEu owner) {
      this.owner = owner;
      CHECKER = new BOFAConstraintChecker();
    }

    public void checkCase(boolean onOff) { 
      caseLookup = onOff;
    }

    /**
     * Hints bit 8 selects policy 0, and any other hints give policy 1.
     */
    public void reset() {
      super.reset();
      storedDecompositionBuffer.clear();
      if ((owner.hints & 8) == 8)
          policy = 0;
      else
          policy = 1;
    }

    /**
     * Keeps the net so that lookup can traverse it during the super class's decomposition.
     */
    public void decompose(int start, int end, final CharacterIterator ci, MultiNet mnet) {
        pNet = mnet;
        super.decompose(start,end,ci,BOFADecomposer.CHECKER);
    }

    /**
     * sPos is the match count before this traversal, so only matches added by it are filtered.
     * This happens only in processing mode 3 with case-strict mode and break class 201. Rejected
     * matches are removed from both arrays. The backward loop means each shift moves only entries
     * that were already checked.
     */
    protected void lookup() {
    	int sPos = match_buffer.mpos;
        pNet.traverse(pItr, match_buffer);
        if (caseLookup && owner.processingMode == 3 && owner.morphoSyntax.getCaseStrictMode()) {
        	switch (owner.getRBBIState()) {
        	  case 201:
        		  Object[] glosses=match_buffer.gloss;
        		  int hits[]=match_buffer.index;
        		  GlossCollection gcNew;

        	      for (int i=match_buffer.mpos-1; i>=sPos; i--) {
        		  	if ((gcNew=owner.filterByCase((GlossCollection)glosses[i], 201, null, 0, 0)) != null) {
        		  	  glosses[i]=gcNew;
        		  	} else {
        		  	  // remove the rejected match
        		  	  System.arraycopy(glosses,i+1,glosses,i,match_buffer.mpos-i-1);
        		  	  System.arraycopy(hits,i+1,hits,i,match_buffer.mpos-i-1);
        		  	  match_buffer.mpos--;
        		  	}
        		  }
        		  break;
        	  default:
        		  break;
        	}
        }
    }

    /**
     * The group spans from the first component's start to the last component's end. A fork is
     * opened only when a second decomposition is coming.
     */
    private void flushFirstSavedDecomposition(boolean alwaysFork) {
        Component c = (Component)storedDecompositionBuffer.getFirst();
        Component last = c;
        while (last.next != null) {
      	  last = last.next;
        }
        if(grouping)
          owner.startDecompGroup(c.start,last.end);
        if (alwaysFork) {
      	   owner.fork();
        }
        while (c != null) {
      	  owner.insertDecompElement(c.start,c.end,(GlossCollection)c.element);
       	  c = c.next;
        }
    }

    /**
     * The first decomposition (forked 0) is copied into the buffer. Slots that already hold a
     * Component are reused; empty slots get a new one. The second (forked 1) first inserts the
     * buffered one as the start of a fork. From then on each decomposition is added to the fork
     * and inserted at once.
     */
    public void store_sequence(int start, int end, Component top, int forked) {
    	if (forked == 0) {
    		// keep the first decomposition, reusing buffered components
    		Component c = (Component)storedDecompositionBuffer.get(0);
    		if (c==null) {
    		  c = new Component();
    		}
    		storedDecompositionBuffer.add(c);
    		Component oldTop = top;
    		int pos = 0;
    		while (oldTop != null) {
    			c.element = oldTop.element;
    			c.start = oldTop.start;
    			c.end = oldTop.end;
    	    	if (oldTop.next != null) {
    	    		c.next = (Component)storedDecompositionBuffer.get(++pos);
    	    		if (c.next == null)  {
    	    			c.next = new Component();
   	    			}
    	    		storedDecompositionBuffer.add(c.next);
    	    		c = c.next;
    	    	} else {
    	    		c.next=null;
    	    		break;
    	    	}
    	    	oldTop = oldTop.next;
    		}
    	} else {
         if (forked == 1)
           flushFirstSavedDecomposition(true);
         if (forked >= 1)
           owner.addToFork();
         Component c = top;
         while (c != null) {
           owner.insertDecompElement(c.start, c.end, (GlossCollection)c.element);
           c = c.next;
         }        
    	}
    }

    public int numDecomp() {
        return num_decomp;
    }

    /**
     * A single decomposition is still in the buffer and is inserted here without a fork. With
     * several, they were already inserted, and the group opened by flushFirstSavedDecomposition is
     * closed with the count.
     */
    public void close() {
          if (num_decomp == 1)
            flushFirstSavedDecomposition(false);
          if (num_decomp > 0 && grouping)
            owner.closeDecompGroup(num_decomp);
    }
  }
}

//**end****************** Class UniLexAnalyzerEu ****************************
