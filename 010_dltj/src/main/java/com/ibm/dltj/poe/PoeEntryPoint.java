package com.ibm.dltj.poe;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.SpellCheckerSession;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.nondeterm.AdvancedLookupDriver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Provides base implementation of PoE entry point functionality.
 */
public class PoeEntryPoint {
	static String getCopyright() {
		return "\n\n(C) Copyright Acme Widgets 2003, 2006.\n\n"; }

	static final String debugPrefix = "JRE: ";

	/******************************************************************************
	Entry point called by PoE. The function code in the control block selects
	the operation; input and output are passed as raw byte arrays.
	*******************************************************************************/
	public static synchronized short NlpEntry (byte[] abControl, byte[] abInput, byte[] abOutput, boolean bEndian) {
		short rc;

		PoeStyleControlBlock poe = new PoeStyleControlBlock(abControl, bEndian);
		if (poe.getFunctionCode() == 9) {			// activate dictionary
			rc = dictionaryActivate(poe, new String(abInput), new BinaryBlock(abOutput, bEndian));
			return rc;
		} else if (poe.getFunctionCode() == 10) {	// deactivate dictionary
			rc = dictionaryDeActivate(poe, new BinaryBlock(abOutput, bEndian));
			return rc;
		} else if ((poe.getFunctionCode() == 13)	||	// add word
					(poe.getFunctionCode() == 24)	||	// find word
					(poe.getFunctionCode() == 21)) {	// remove word
			rc = processWord (poe.getFunctionCode(), poe, new BinaryBlock(abInput, bEndian), new BinaryBlock(abOutput, bEndian));
			return rc;
		} else if (poe.getFunctionCode() == 11) {	// create dictionary
			rc = createDictionary (poe, new String(abInput), new BinaryBlock(abOutput, bEndian));
			return rc;
		} else if (poe.getFunctionCode() == 1) {	// spell check
			rc = spellCheck (poe, new BinaryBlock(abInput, bEndian));
			return rc;
		} else if (poe.getFunctionCode() == 2) {	// spell aid
			rc = spellAid (poe, new BinaryBlock(abInput, bEndian), new BinaryBlock(abOutput, bEndian));
			return rc;
		} else if (poe.getFunctionCode() == 22) {	// list words
			rc = listWords (poe, new BinaryBlock(abOutput, bEndian));
			return rc;
		} else {
			return 19; /* Function code not yet implemented */
		}
	}

	private static short listWords (PoeStyleControlBlock poe, BinaryBlock outputBlock) {
		short iRc = 73;

		Dictionary masters[] = extractDictionarySet (poe);
		if (masters == null) {
			return 11;
		}
		if (masters[0] == null) {
			return 11;
		}
		String key = null;

		try {
			Iterator foo = masters[0].iterator();
			int pos = 0;
			int delivered = 0;
			while (foo.hasNext()) {
				Map.Entry temp = (Map.Entry)foo.next();

				key = (String)temp.getKey();
				byte[] foo2 = key.getBytes(poe.getCharsetName());
				if (pos + 3 + foo2.length > outputBlock.data.length) {
					poe.setContReply();
					break;
				}

				// Word list flags
				outputBlock.data[pos] = 0;
				pos++;
				outputBlock.data[pos] = 0;
				pos++;
				outputBlock.data[pos] = (byte)foo2.length;
				pos++;
				System.arraycopy(foo2, 0, outputBlock.data, pos, foo2.length);
				pos += foo2.length;

				delivered++;
			}
			poe.setDelivered(delivered);
			poe.setReplyUsed(pos);
		} catch (java.io.UnsupportedEncodingException e) {
			// The charset named by the control block is not supported.
			iRc = 109;
		} catch (DLTException e) {
			iRc = 86;
		}

		return iRc;
	}


	/* Adds, looks up or removes the words of the input block in every given dictionary.
	 */
	private static short processWord (int iTask, PoeStyleControlBlock poe, BinaryBlock inputBlock, BinaryBlock outputBlock) {
		short iRc = 73;
		String key = null;

		Dictionary masters[] = extractDictionarySet (poe);
		if (masters == null) {
			return 11;
		}
		for (int i=0; i<masters.length; i++) {
			if (masters[i] == null) {
				return 11;
			}
		}
		for (int i=0; i<masters.length; i++) {
			int pos = 0;
			for (int l=poe.getElementsCount (); l>0; l--) {
				key = null;
				short keyLen = inputBlock.getShort(pos);
				try {
					key = new String (inputBlock.data, pos+2, keyLen, poe.getCharsetName());
					pos += 2 + keyLen;

					if (iTask == 13) {
						masters[i].addWord(key, masters[i].addFeatureSetGloss(0, 1, false, false, true, true));
					}
					else if (iTask == 24) {
						GlossCollection gc = masters[i].lookupWord(new StringCharacterIterator(key), key.length());
						if (gc != null) {
							Iterator foo = gc.iterator();
							int delivered = 0;
							// The reply holds one lemma: the first lemma gloss of the word.
							while (delivered == 0 && foo.hasNext()) {
								Gloss g = (Gloss)foo.next();
								if (g instanceof LemmaGloss) {
									String temp = ((LemmaGloss)g).getValue();
									int outpos = 26;

									byte[] foo2 = temp.getBytes(poe.getCharsetName());
									if (outputBlock.data.length < (13 + 19 + foo2.length)) {
										return 93;
									}
									outputBlock.setShort(outpos, (short)foo2.length);
									System.arraycopy(foo2, 0, outputBlock.data, outpos+6, foo2.length);
									poe.setReplyUsed(outpos + 6 + foo2.length);
									delivered++;
								}
							}
							poe.setDelivered(delivered);
							return 73;
						}
					}
					else if (iTask == 21) {
						masters[i].removeWord(key, null);
					}
				} catch (java.io.UnsupportedEncodingException e) {
					// The charset named by the control block is not supported.
					return 109;
				} catch (DLTException e) {
					return 86;
				} catch (Throwable e) {
					return 86;
				}
			}
		}

		if (iRc == 73) {
			if (iTask == 24) {
				// The word was not found.
				iRc = 87;
			}
		}

		return iRc;
	}

	private static short createDictionary (PoeStyleControlBlock poe, String dictPath, BinaryBlock outputBlock) {

		File dlTablePath = new File(dictPath);
		Dictionary customDict = null;
		byte	numericToken = 0;
		DictionaryInfo info = new DictionaryInfo();

		byte i;
		try {
			customDict = Dictionary.createDictionary(dlTablePath, info);
			customDict.registerType(GlossTypes.TYPE_FEATURESET, "poeDictionary");
			customDict.registerType(GlossTypes.TYPE_LEMMA, "poeDictionary");
			// Created dictionaries take the odd pool slots
			for (i=DICT_POOL_OFFSET+1; i<dictionaryPool.length; i+=2) {
				if (dictionaryPool[i] == null) {
					dictionaryPool[i] = customDict;
					numericToken = i;
					break;
				}
			}

			if (i >= dictionaryPool.length) {
				return 90;
			}
		} catch (DLTException e) {
			return 86;
		}

		outputBlock.data[0] = numericToken;
		outputBlock.data[1] = 12;
		outputBlock.data[4] = poe.data[PoeStyleControlBlock.languageCodeOffset];
		outputBlock.data[5] = poe.data[PoeStyleControlBlock.languageCodeOffset+1];

		poe.setReplyUsed (6);

		return 73;
	}

	private static AdvancedLookupDriver lastSpellAidDriver = null;
	private static short spellAid (PoeStyleControlBlock poe, BinaryBlock inputBlock, BinaryBlock outputBlock) {
		String key = null;

		try {
			if (inputBlock.data.length < 2) {
				return 86;
			}
			short keyLen = inputBlock.getShort(0);
			if (keyLen < 0 || keyLen > inputBlock.data.length - 2) {
				return 86;
			}
			if (outputBlock.data.length < 1 + keyLen + 5) {
				return 93;
			}
			key = new String (inputBlock.data, 2, keyLen, poe.getCharsetName());

			long a1 = System.currentTimeMillis();
			Dictionary masters[] = extractDictionarySet (poe);
			if (masters == null) {
				return 11;
			}

			AdvancedLookupDriver alDriver = null;
			if (lastSpellAidDriver != null) {
				if (lastSpellAidDriver.masters != null) {
					if (lastSpellAidDriver.masters.length == masters.length) {
						int i=0;
						while (i < masters.length && masters[i] == lastSpellAidDriver.masters[i]) {
							i++;
						}
						if (i == masters.length) {
							alDriver = lastSpellAidDriver;
						}
					}
				}
			}

			if (alDriver == null) {
				alDriver = new AdvancedLookupDriver(masters);
				alDriver.setRules(masters[masters.length-1]);
				lastSpellAidDriver = alDriver;
			}
			String[]corrections = alDriver.match(key, 2, 6);

			if (corrections == null) {
				poe.setDelivered (0);
				poe.setReplyUsed (0);
				return 62;
			}

			// Reply: length and bytes of the user word, flags, then the count and the
			// length-prefixed corrections.
			int pos = 0;
			outputBlock.data[pos] = (byte)inputBlock.getShort(0);
			pos += 1;
			System.arraycopy(inputBlock.data, 2, outputBlock.data, pos, inputBlock.getShort(0));
			pos += inputBlock.getShort(0);
			outputBlock.data[pos] = (byte)0; pos += 1; // Word list flags

			outputBlock.setShort(pos, (short)0);
			pos += 2;
			outputBlock.data[pos] = (byte)0; pos += 1; // Word list flags

			outputBlock.data[pos] = (byte)corrections.length; pos += 1;
			int i;
			for (i=0; i<corrections.length; i++) {
				byte[] foo2 = corrections[i].getBytes(poe.getCharsetName());
				if (pos + 1 + foo2.length > outputBlock.data.length) {
					poe.setContReply();
					break;
				}

				outputBlock.data[pos] = (byte)foo2.length; pos += 1;
				System.arraycopy(foo2, 0, outputBlock.data, pos, foo2.length);
				pos += foo2.length;
			}
			outputBlock.data[keyLen + 5] = (byte)i;
			poe.setDelivered(i);
			poe.setReplyUsed(pos);

			long diff = System.currentTimeMillis() - a1;
		} catch (java.io.UnsupportedEncodingException e) {
			// The charset named by the control block is not supported.
			return 109;
		} catch (DLTException e) {
			return 86;
		}

		return 73;
	}

	private static SpellCheckerSession lastSpellCheckerSession = null;
	private static short spellCheck (PoeStyleControlBlock poe, BinaryBlock inputBlock) {
		try {
			long a1 = System.currentTimeMillis();
			String key = new String (inputBlock.data, 2, inputBlock.getShort(0), poe.getCharsetName());

			Dictionary masters[] = extractDictionarySet (poe);
			if (masters == null) {
				return 11;
			}

			SpellCheckerSession spellCheckerSession = null;
			if (lastSpellCheckerSession != null) {
				if (lastSpellCheckerSession.dictionaries != null) {
					if (lastSpellCheckerSession.dictionaries.length == masters.length) {
						int i=0;
						while (i < masters.length && masters[i] == lastSpellCheckerSession.dictionaries[i]) {
							i++;
						}
						if (i == masters.length) {
							spellCheckerSession = lastSpellCheckerSession;
						}
					}
				}
			}

			if (spellCheckerSession == null) {
				String[] languages = masters[0].getSummary().getLanguages();

				spellCheckerSession = new SpellCheckerSession(masters, languages[0]);
				lastSpellCheckerSession = spellCheckerSession;
			}

			spellCheckerSession.open();
			List suggestions = spellCheckerSession.checkSpelling(key);		
			spellCheckerSession.close();

			poe.setDelivered (0);

			long diff = System.currentTimeMillis() - a1;

			if (suggestions.isEmpty()) {
				return 73;
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// The charset named by the control block is not supported.
			return 109;
		} catch (Throwable e) {
			return 86;
		}

		// Misspelled words were found.
		return 87;
	}

	final static short DICT_POOL_OFFSET = 30;		// First pool slot for activated and created dictionaries
	static Dictionary[] dictionaryPool = new Dictionary[50];

	/**
	* Open a dictionary file.
	*
	* @param	poe			Byte array storing control block for PoE function
	* @param	dictPath	Full path to the dictionary file
	* @param	outputBlock	Array storing the output arguments of PoE function calls
	*
	* @return PoE error code
	*/
	static short dictionaryActivate (PoeStyleControlBlock poe, String dictPath, BinaryBlock outputBlock) {
		Dictionary aDict = null;
		byte usrDictIndex = 0;
		short sCode = 73;
		File dlTablePath = new File(dictPath);

		for (byte i=DICT_POOL_OFFSET; i<dictionaryPool.length; i++) {
			if (dictionaryPool[i] != null) {
				if (dictionaryPool[i].getFile().equals(dlTablePath)) {
					// The file for this object equals the file we were asked to open...
					aDict = dictionaryPool[i];
					usrDictIndex = i;
					break;
				}
			}
		}

		byte i;
		for (i=0; i<endDictCacheIndex; i++) {
			// Reuse a dictionary kept in the cache by an earlier deactivation.
			if (dictionaryPool[i] != null) {
				if (dictionaryPool[i].getFile().equals(dlTablePath)) {
					aDict = dictionaryPool[i];
					break;
				}
			}
		}

		if (aDict == null) {
			try {
				aDict = new Dictionary (dlTablePath, true);
			} catch (DLTException e) {
				// aDict remains null; Bad File Path is returned.
				sCode = 9;
			}
		}

		if (usrDictIndex == 0) {
			for (i=DICT_POOL_OFFSET; i<dictionaryPool.length; i+=2) {
				if (dictionaryPool[i] == null) {
					dictionaryPool[i] = aDict;
					usrDictIndex = i;
					break;
				}
			}
		}
		if (i == dictionaryPool.length) {
			sCode = 90;
		}

		String[] foo = null;
		try {
			if (aDict != null) {
				foo = aDict.getLanguages();
			}
		} catch (DLTException e) {
			// Language list was not returned by the aDict.
		}

		short letoken = 0;
		if (foo != null) {
			letoken = PoeStyleControlBlock.getPoeLangCode(foo[0]);
		}
		
		outputBlock.data[0] = usrDictIndex;
		outputBlock.data[1] = 12;
		outputBlock.setShort(4, letoken);
		poe.setReplyUsed(6);

		return sCode;
	}

	private static final int endDictCacheIndex = 2;
	private static int dictCacheIndex = 0;
	private static short dictionaryDeActivate (PoeStyleControlBlock poe, BinaryBlock outputBlock) {
		byte[] dictTokens = poe.getDictTokens();

		if (dictTokens == null) {
			return 11;
		}

		if (dictTokens.length == 0) {
			return 12;
		}

		if (dictTokens[0] < DICT_POOL_OFFSET || dictTokens[0] >= dictionaryPool.length
				|| dictionaryPool[dictTokens[0]] == null) {
			return 11;
		}

		// A deactivated dictionary whose copyright statement names the vendor is kept in the
		// first pool slots, so that a later activation of the same file can reuse it.
		{
			Object o = dictionaryPool[dictTokens[0]];
			String copyright;

			copyright = ((Dictionary)o).getSummary().getCopyrightStatement();
			if (copyright.indexOf("IBM") >= 0) {
				dictionaryPool[dictCacheIndex] = dictionaryPool[dictTokens[0]];

				dictCacheIndex += 1;
				if (dictCacheIndex == endDictCacheIndex) {
					dictCacheIndex = 0;
				}
			}
		}
		dictionaryPool[dictTokens[0]] = null;

		return 73;
	}

	/**
	* Return the Dictionary objects corresponding to a given set of dictionary tokens.
	*/
	static Dictionary[] extractDictionarySet (PoeStyleControlBlock poe) {
		byte[] dictTokens = poe.getDictTokens();

		if (dictTokens == null) {
			return null;
		}

		if (dictTokens.length == 0) {
			return null;
		}

		Dictionary masters[] = new Dictionary[dictTokens.length];
		for (int i=0; i<dictTokens.length; i++) {
			if (dictTokens[i] >= DICT_POOL_OFFSET) {
				if (dictTokens[i] >= dictionaryPool.length) {
					return null;
				}
				masters[i] = dictionaryPool[dictTokens[i]];
				if (masters[i] == null) {
					return null;
				}
			}
		}

		return masters;
	}


}
