package com.ibm.dltj.um;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;
import com.ibm.dltj.UniLexAnalyzerConstants;
import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.KoMorphGloss;
import com.ibm.dltj.gloss.TokenClassGloss;

import java.text.StringCharacterIterator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Korean Part of Speech mnemonic code.<br/>
 * <br/>
 * Each value carries an integer code, a Frost POS code and optional Takmi feature tags.
 */
public enum KPOS {
    /**
     * Lookups scan in declaration order, so code 0, shared by UNK, NF, NV and NA, maps to UNK only
     * while UNK stays first.
     */
    UNK(0,0),
    /**
     * selectNounKMorph subtracts 10000 from these noun codes and adds 1 to 5, e.g. NNP4 10340
     * becomes KMorph code 341 to 345.
     */
    NNG(10010,3),
    NNM(10040,3,"numsfx"),
    NNP0(10300,3,"proper","fname"),
    NNP1(10310,3,"proper","gname"),
    NNP2(10320,3,"proper","org"),
    NNP3(10330,3,"proper","cntry"),
    NNP4(10340,3,"proper","place"),
    NNP5(10350,3,"proper"),
    NNP6(10360,3,"proper","fullname"),
    NNB(10070,3,"formal_n"),
    NP(10060,1,"pron"),
    NP_JKS(66,1,"pron.jo_jg"),
    NR(10080,3,"num"),
    VV(10200,2),
    VVJ(10230,2,"pred"),
    VA(10235,4),
    VXV(10400,2,"aux_v"),
    VXJ(10430,2,"aux_j"),
    VXA(10435,4,"aux_a"),
    VVX(10290,2),
    VAX(10298,4),
    VCP(234,4,"copula"),
    VCN(235,4,"copula_n"),
    MM(530,4,"adn"),
    MMN(532,4,"adn","num"),
    MAG(10550,5),
    MAJ(10560,8),
    IC(580,7),
    JKS(701,6,"jo_jg"),
    JKC(702,6,"jo_bg"),
    JKG(703,6,"jo_gg"),
    JKO(704,6,"jo_mg"),
    JKB(705,6,"jo_bs"),
    JKV(706,6,"jo_hg"),
    JKQ(707,6,"jo_ig"),
    JX(710,6,"jo_bo"),
    JC(720,6,"jo_js"),
    EP1(801,0,"aux"),
    EP2(802,0,"aux"),
    EP3(803,0,"aux"),
    EP4(804,0,"aux"),
    EP5(805,0,"aux"),
    EF(820,6,"eomi_j"),
    EC(830,6,"eomi_y"),
    ETN(10850,0),
    ETM(860,0),
    XPN(610,9),
    XSN(10620,3,"suffix"),
    XSV(10640,2),
    XSA(10660,4),	
    XR(680,0),
    SF(990,0,"symbol"),
    SP(991,0,"symbol"),
    SS(992,0,"symbol"),
    SE(993,0,"symbol"),
    SO(994,0,"symbol"),
    SW(995,0,"symbol"),
    SL(950,3,"foreign"),	
    SH(960,3,"hanja"),	
    SN(103,3,"digit"),	
    NF(0,0),	
    NV(0,0),	
    NA(0,0);	

	/** Logger */
	private static final Logger _logger = Logger.getLogger(KMorph.class.getName());	

	/** The integer code associated with this KPOS */
	private final int code;

	/** The Frost POS code associated with this KPOS */
	private final int frostPos;
	
	/** Takmi KPOS feature tags for this KPOS */
	private final String[] takmiFtrs;
	
	/** Default value for Takmi KPOS feature tags: empty array. */
	private final String[] EMPTY_STRING_ARRAY = new String[0];
	
	/** Korean break iterator dictionary, or <tt>null</tt> if it could not be constructed. */
	private static Dictionary rbbi = null;
	static {
		// If the Korean break iterator cannot be built, rbbi stays null and isAlnum uses only the
		// basic Latin test.
		try {
			rbbi = BreakIteratorManager.constructBreakIterator(UniLexAnalyzerConstants.KOREAN);
		} catch (DLTException e) {
			rbbi = null;
		}		
	}
	
    KPOS(int code, int frostPOS) {
        this.code = code;
        frostPos = frostPOS;
        // Constants without feature tags get an empty array, so getTakmiFtrs yields an empty array
        // rather than null for them.
        takmiFtrs = EMPTY_STRING_ARRAY;
    }

    KPOS(int code, int frostPOS, String... takmiFtrs) {
        this.code = code;
        frostPos = frostPOS;
        this.takmiFtrs = takmiFtrs;
    }

    /** Gets the integer code associated with this KPOS. */
    public int getIntegerCode() {return code;}
    
	/** Gets the Frost POS code associated with this KPOS. */
	public int getPOS() { return frostPos; }

	/** Gets the Takmi POS code associated with this KPOS. */
	public String getTakmiPOS() { 
		
		// Frost POS 0 and 10 are reported as "residual" rather than looked up by name.
		if (frostPos==0 || frostPos==10){
			return "residual";
		}
		return FeatureSetGloss.getPOSName(frostPos).toLowerCase(); 
	}

	/** Gets the Takmi KPOS feature tags for this KPOS. */
	public String[] getTakmiFtrs() { return takmiFtrs; }
	
	/** Constructs a <tt>KPOS</tt> given an integer code.<br/>
	 * <br/>
	 * This method always returns a valid <tt>KPOS</tt>; if the parameter {@code code} does not
	 * belong to a valid <tt>KPOS</tt>, this method returns <tt>KPOS.UNK</tt>. 
	 * @param code An integer code
	 * @return a valid <tt>KPOS</tt> value.
	 */
	public static  KPOS createFromIntegerCode(int code) {
		// Any code not found, including negative ones, yields UNK.
		for (KPOS k : KPOS.values()) {
			if (k.getIntegerCode()==code) return k;
		}

		if ((1000 > code || code > 9999) && _logger.isLoggable(Level.INFO)) {
			_logger.log(Level.INFO, Messages.format("invalid.arg", Integer.valueOf(code)));
		}
		
		// default to UNK
		return KPOS.UNK;
	}

	/** Selects a KMorph for a token, based on its surface context.<br/>
	 * <br/>
	 * There are certain instances where it is possible to more closely guess the right
	 * KMorph for a specific language element.  Certain KPOS's are considered noun-like, and
	 * it is reasonable here to select among flavors of that form of noun (common, proper, foreign, etc.)
	 * based on the surface form of the noun. 
	 * 
	 * @param surface The surface form
	 * @param code the POS code for this token
	 * @return It tries to return the right morphological element for this
	 * surface token, based on context; if not, it returns the default KMorph
	 * for the {@code code} value. 
	 */
	public static final KMorph selectKMorph(String surface, int code) {
		// Only codes above 10000 try the surface-based choice; a non-noun code, or one matching no
		// KPOS, makes selectNounKMorph return null and the default KMorph is used.
		if (code>10000) {
			KMorph result = selectNounKMorph(surface, KPOS.createFromIntegerCode(code));
			if (result !=null) return result;
		}
		return KMorph.createFromIntegerCode(code);
	}

	/** Selects a KMorph for a token, based on its surface context.<br/>
	 * <br/>
	 * There are certain instances where it is possible to more closely guess the right
	 * KMorph for a specific language element.  Certain KPOS's are considered noun-like, and
	 * it is reasonable here to select among flavors of that form of noun (common, proper, foreign, etc.)
	 * based on the surface form of the noun. 
	 * 
	 * @param surface The surface form
	 * @param kpos the <tt>KPOS</tt> for this token
	 * @return It tries to return the right morphological element for this
	 * surface token, based on context; if not, it returns <tt>null</tt>.
	 */
	public static final KMorph selectNounKMorph(String surface, KPOS kpos) {
		if (surface == null ||
			surface.isEmpty() ||
			kpos == null) 
			return null;
		
			switch (kpos) {
				case NNG:	// common noun
				case NNP0:	// proper, "family name"
				case NNP1:	// proper, "given name"
				case NNP2:	// proper, "organization"
				case NNP3:	// proper, "country"
				case NNP4:	// proper, "place"
				case NNP5:	// proper
				case NNP6:	// proper, "full name"
					// Only the final UTF-16 unit is examined, so a trailing supplementary
					// character is seen through its low surrogate.
					String lastString = surface.substring(surface.length()-1);
					char last = lastString.charAt(0);
					int code = kpos.code - 10000;	// map into KMorph code space
					
					if (isHangulSyllable(last)) {
						// 44032 is U+AC00, the first Hangul syllable. A syllable's offset is
						// (initial * 21 + medial) * 28 + final, so offset mod 28 is the final
						// consonant index: 0 means none, 8 means ㄹ. Example: NNG ending in 울
						// (offset 6840, 6840 % 28 = 8) gives code 10 + 3 = 13.
						last = (char) (last - 44032); // shift char in hangul space
						int jongseong = last % 28;
						if (jongseong == 0) {	// no jongseong (end consonant)
							code++;
						} else if (jongseong == 8) {	// 'ㄹ'
							code += 3; 
						} else { 
							code += 2; 				// any other jongseong
						}
					} else if (isAlnum(lastString)) {	// alphanumeric 
						code += 4; 
					} else {						// other
						code += 5; 
					}
					return KMorph.createFromIntegerCode(code);
			}
		return null;
	}
	
	/** Does this character belong to the Hangul Syllables Block? */
	private static final boolean isHangulSyllable(char c) {
		return (0xAC00 <= c && c <= 0xD7AF);
	}
	
	/** Classifies the first character of the string with the break iterator, falling back to a basic Latin test. */
	private static final boolean isAlnum(String s) {
		if (rbbi == null) return isLatinAlnum(s.charAt(0)); // basic test
		// When the lookup finds no entry or throws, the basic Latin test decides, as it does for
		// best class 103.
		try {
			StringCharacterIterator sci = new StringCharacterIterator(s);
			GlossCollection gc = rbbi.lookupWord(sci,1);
			if (gc != null) {
				// The first gloss is cast to TokenClassGloss, so the dictionary must hold
				// token-class glosses here.
				TokenClassGloss tc = (TokenClassGloss) gc.first();
				switch (tc.getBestClass()) {
					case 103:
						return isLatinAlnum(s.charAt(0));
					case 201:
					case 202:
					case 203:
					case 206:
						return true;
					default:
						return false;
				}
			} // end if
		} catch (DLTException e) {
			return isLatinAlnum(s.charAt(0)); // basic test
		}
		return isLatinAlnum(s.charAt(0)); // basic test
	}

	/** Basic Latin alphanumerics (a-z, A-Z, 0-9) test. */
	private static final boolean isLatinAlnum(char c) {
		return (('a' <= c && c <= 'z') 
			|| ('A' <= c && c <= 'Z')
			|| ('0' <= c && c <= '9'));
	}



	private static final void printTagMap() {
		for (KPOS k : KPOS.values()) {
			System.out.println(k.getIntegerCode() + "=" + k.name());
		}
	}
	
    private static final void printExtraMap(boolean detailed, boolean takmi) {
        KPOS[] verb = {VV,VVJ,VA,VXV,VXJ,VXA,VVX,VAX,VCP,VCN};
        KPOS[] ep = {EP1, EP2, EP3, EP4, EP5};
        KPOS[] fep = {EC, EF, ETM, ETN};

        // combinations of pre-final endings
        Set<EnumSet<KPOS>> set = new HashSet<EnumSet<KPOS>>();
        // add unary sets of individual tags: EP1, EP2, EP3, EP4, EP5
        for (int i = 0; i < ep.length; i++) set.add(EnumSet.of(ep[i]));
        // construct sets of combinations
        for (int i = 1; i < ep.length; i++) {
            // Each pass adds ep[j] (j >= i) to every set so far; after four passes the set holds
            // all 31 non-empty subsets of EP1 to EP5. EnumSet value equality lets the HashSet drop
            // duplicates.
            Set<EnumSet<KPOS>> tmpSet = new HashSet<EnumSet<KPOS>>();
            for (int j = i; j < ep.length; j++)
                for (EnumSet<KPOS> k : set) {
                    EnumSet<KPOS> tmp = EnumSet.copyOf(k);
                    tmp.add(ep[j]);
                    tmpSet.add(tmp);
                }
            set.addAll(tmpSet);
        }
        // add a combination with a final ending
        Set<EnumSet<KPOS>> tmpSet = new HashSet<EnumSet<KPOS>>();
        // Each of the 31 subsets gains one of the four final endings, 124 sets; with the 4 bare
        // endings added next, 159 flag sets are tried per morph.
        for (EnumSet<KPOS> k : set) {
            for (int i = 0; i < fep.length; i++) {
                EnumSet<KPOS> tmp = EnumSet.copyOf(k);
                tmp.add(fep[i]);
                tmpSet.add(tmp);
            }
        }
        set.addAll(tmpSet);

        // add unary sets of the final endings
        for (int i = 0; i < fep.length; i++) set.add(EnumSet.of(fep[i]));

        TreeMap<Integer,String> treeMap = new TreeMap<Integer,String>();
        for (int i = 0; i < verb.length; i++) {
            for (EnumSet<KPOS> k : set) {
                for (KMorph m : KMorph.values()) {
                    if (m.getKpos() == verb[i]) {
                        KoMorphGloss g = new KoMorphGloss(0,verb[i].getIntegerCode(),false,false);
                        g.setInflectionFlags(k);
                        if (g.encodeShortMorphCode(m.getCode())!=0) {
                            StringBuilder sb = new StringBuilder(verb[i].name());
                            sb.append(g.getEncodedTags());
                            // Entries sharing an encoded POS overwrite each other, so the last
                            // combination encoded wins.
                            treeMap.put(g.getPOS(),sb.toString());
                        }
                    }
                }
            }
            // The bare verb, with no inflection flags, is encoded as well.
            for (KMorph m : KMorph.values()) {
                if (m.getKpos() == verb[i]) {
                    KoMorphGloss g = new KoMorphGloss(0,verb[i].getIntegerCode(),false,false);
                    if (g.encodeShortMorphCode(m.getCode())!=0) {
                        StringBuilder sb = new StringBuilder(verb[i].name());
                        sb.append(g.getEncodedTags());
                        treeMap.put(g.getPOS(),sb.toString());
                    }
                }
            }
        }

        for (Integer i : treeMap.keySet()) {
            String tag = treeMap.get(i);
            if (takmi) {
            	System.out.print(tag);
            	
            		// The text before the first underscore must be a KPOS constant name;
            		// Enum.valueOf throws IllegalArgumentException otherwise.
            		String main = tag.substring(0, tag.indexOf('_'));
            		System.out.print("\t" + Enum.valueOf(KPOS.class, main).getTakmiPOS());            		
            		
                	if (tag.contains("_EF")) {
                		System.out.print("\teomi_j");
                	} 
                		
                	if (tag.contains("_EC")) {
                		System.out.print("\teomi_y");
                	} 
                
                System.out.println();
            } else {
                if (detailed) {
                    System.out.println(i.toString() + "=" + tag);
                } else {
                    // A tag without an underscore, or starting with one, is printed whole.
                    System.out.println(i.toString() + "=" + (tag.indexOf('_')>0?tag.substring(0,tag.indexOf('_')):tag));
                }
            }
        }
    }
    
    private static final void printTAKMIMap() {
    	for (KPOS k : KPOS.values()) {
    		System.out.print(k.name() + "\t" + k.getTakmiPOS());
    		// Two-argument constants print only name and POS, as their tag array is empty.
    		for (String feat : k.getTakmiFtrs()) {
    			System.out.print("\t" + feat);
    		}
      		System.out.println();
    	}
    }
}
