package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Feature Set Gloss is a masked collection of common language features.
 * Currently these features include the part of speech, decomposition flags,
 * determiner, stop word, correct spelling, suggestion and compositional flags
 * and user-provided information. <br><br>
 * 
 * Each field is currently represented internally, in a packed (int). <br><br>
 * 
 */
public class FeatureSetGloss extends Gloss {
	
	
	/**
	 * These are bit values inside the five-bit decomposition field. MASK_ANY (15) covers the four
	 * positional flags only, so INVALID (16) lies outside it.
	 */
	public static final int DLT_SIMPLE_DECOMP_FLAG_ALONE = 1;
	public static final int DLT_SIMPLE_DECOMP_FLAG_BEGINNING = 2;
	public static final int DLT_SIMPLE_DECOMP_FLAG_MIDDLE = 4;
	public static final int DLT_SIMPLE_DECOMP_FLAG_END = 8;
	public static final int DLT_SIMPLE_DECOMP_MASK_ANY = 15; 
	public static final int DLT_SIMPLE_DECOMP_FLAG_INVALID = 16;
	
	/** Printable names associated with major categories */
	private static String NAMEMAP[] = new String[9];

	static {
		NAMEMAP[0] = "Unknown";
		NAMEMAP[1] = "Pronoun";
		NAMEMAP[2] = "Verb";
		NAMEMAP[3] = "Noun";
		NAMEMAP[4] = "Adjective";
		NAMEMAP[5] = "Adverb";
		NAMEMAP[6] = "Adposition";
		NAMEMAP[7] = "Interjection";
		NAMEMAP[8] = "Conjunction";
	}
	
	/** Offset to the packed decomposition (BOFA) flags */
	private static final int OFF_BOFA = 8; 
	
	/** Offset to Compositional Flag:
	 * Active Value of : TRUE implies that the value is found with compositions added; */
	private static final int OFF_COMPOSITIONAL = 15;
	
	/** Offset to Determiner Flag:
	 * Active Value of : TRUE implies that the value is recognized as a determiner; */
	private static final int OFF_DET = 16;
	
	/** Offset to Stop Word Flag:
	 * Active Value of : TRUE implies that the value is recognized as a stop word; */
	private static final int OFF_STOP = 17;
	
	/** Offset to Correct Spelling Flag: 
	 * Active Value of : TRUE implies that the value is correctly spelt; */
	private static final int OFF_CORRECT = 18;
	
	/** Offset to Suggestion Flag: 
	 * Active Value of : TRUE implies that the value is a suggested spelling 
	 * for an incorrectly spelt input; */
	private static final int OFF_SUGGEST = 19;
	
	/** Offset to the User Defined Flags:
	 * Active Values of : user provided information; */
	private static final int OFF_USER    = 20;

	

	/** Mask to Major Lexicon Category */
	private static final int MASK_POS = 0xFF;
	
	/** Mask to the packed decomposition flags */
	private static final int MASK_BOFA_LOW = 0x1F;
	
	/** Mask to Determiner */
	private static final int MASK_DET = (1<<OFF_DET);
	
	/** Mask to Stop Word */
	private static final int MASK_STOP = (1<<OFF_STOP);
	
	/** Mask to Correct Spelling */
	private static final int MASK_CORRECT = (1<<OFF_CORRECT);
	
	/** Mask to Suggestion */
	private static final int MASK_SUGGEST = (1<<OFF_SUGGEST);
	
	/** Mask to Compositional	*/
	private static final int MASK_COMPOSITIONAL = (1<<OFF_COMPOSITIONAL);
	
	/** Mask to User-provided information	*/
	private static final int MASK_USER_LOW = 0xFFF;
	
	/** The Bitmask of all fields */
	private int allflags = 0;
	
	static String copyright() {
		return
			"\n\n(C) Copyright Example Lexicon Group 2003, 2008.\n\n";
	}


	/** Get the printable name for an encoded part-of-speech
	 * @param encodedPOS this is the encoded part-of-speech
	 * @return the stringified part-of-speech
	 */
	public static String getPOSName(int encodedPOS) {
        // NAMEMAP has entries 0..8 only. Part-of-speech codes can reach POS_MAX (100) or 0xFF, so
        // any code outside 1..8 prints as "Unknown" instead of indexing past the array.
        if ( encodedPOS <= 0 
	         || encodedPOS >= NAMEMAP.length) {
           return NAMEMAP[0];
        } else {
		   return NAMEMAP[encodedPOS];
		}
	}
	
	/** Default Constructor; do nothing */
	public FeatureSetGloss() {
		// Do Nothing
	}
	
	/**
	 * Manually Construct a Feature Set Gloss; the correct spelling and
	 * suggestion flags are always set.
	 * @param pos Part Of Speech Tag
	 * @param bofa Packed decomposition flags
	 * @param det Determiner Resource
	 * @param stop Stop Word Resource
	 * @param lfu user-provided information
	 */
	public FeatureSetGloss(int pos, int bofa, int det, int stop, int lfu) {
		// Layout: bits 0-7 pos, 8-12 bofa, 15 compositional, 16 det, 17 stop, 18 correct, 19
		// suggest, 20-31 user. Only the low bit of det and stop is kept, so det=2 stores 0.
		// Example: pos=3, bofa=2, det=1, stop=0, lfu=5 gives 0x5D0203. An lfu with bit 11 set
		// makes allflags negative.
		allflags = 
					((pos & MASK_POS)) |
					((bofa & MASK_BOFA_LOW) << OFF_BOFA) | 
					((det & 0x01) << OFF_DET) | 
					((stop & 0x01) << OFF_STOP) | 
					(MASK_CORRECT) |
					(MASK_SUGGEST) |
      			    ((lfu & 0x0fff) << OFF_USER); 
			
	}
	
	
	/**
	 * Manually Construct a Feature Set Gloss
	 * @param pos Part Of Speech Tag
	 * @param bofa Packed decomposition flags
	 * @param det Determiner Resource
	 * @param stop Stop Word Resource
	 * @param correct Correct Spelling Boolean Flag
	 * @param suggestion Suggested Spelling Boolean Flag
	 */
	public FeatureSetGloss(int pos, int bofa, boolean det, boolean stop, boolean correct, boolean suggestion) {
	   this( pos, bofa, det, stop, correct, suggestion, false );
	}
	
	/**
	 * Manually Construct a Feature Set Gloss
	 * @param pos Part Of Speech Tag
	 * @param bofa Packed decomposition flags
	 * @param det Determiner Resource
	 * @param stop Stop Word Resource
	 * @param correct Correct Spelling Boolean Flag
	 * @param suggestion Suggested Spelling Boolean Flag
	 * @param composed Is Composed?
	 */
	public FeatureSetGloss(int pos, int bofa, boolean det, boolean stop, boolean correct, boolean suggestion, boolean composed) {
		   // The user field stays zero here. A gloss built by the int constructor with nonzero lfu
		   // is therefore never equal to one built here.
		   allflags =  
			   ((pos & MASK_POS)) |
			   ((bofa & MASK_BOFA_LOW) << OFF_BOFA) |
			   ((composed ? 0x01 : 0x00) << OFF_COMPOSITIONAL) |
			   ((det ? 0x01 : 0x00) << OFF_DET) |
			   ((stop ? 0x01 : 0x00) << OFF_STOP) |
			   ((correct ? 0x01 : 0x00) << OFF_CORRECT) |
			   ((suggestion ? 0x01 : 0x00) << OFF_SUGGEST);
	}
	
	/**
	 * Read the packed flags of this gloss from an Input Stream
	 * @param in Input Stream where from to Deserialize the Gloss
	 * @param length unused
	 */
	public void read(DataInputStream in, int length) throws IOException {
	    // Reads the serialization index that write puts before the flags, then the flags, whatever
	    // length is.
	    in.readInt();
	    allflags = in.readInt();
	}

	
	/** Save the gloss to the output stream: its serialization index
	 * followed by the packed flags.
	 * @param out this is the output stream
	 * @param mapper this is the gloss mapper to convert between gloss objects
	 *      and their enumerated numbers.
	 */
	public void write(DataOutputStream out, GlossMapper mapper) 
	  throws IOException, DLTException {
		// getGlossIndex throws before anything is written if pool 15 is absent or lacks this
		// gloss, so a failed write leaves the stream untouched.
		out.writeInt(mapper.getGlossIndex(this));
		out.writeInt(allflags);
	}


	/**
	 * Test against this and other object
	 * @param o Other Object to Equate
	 * @return True if Equal
	 */
	public boolean equals(Object o) {
		if ( o instanceof FeatureSetGloss ) {
			// Compares every packed bit, including the user field, which keeps equals consistent
			// with hashCode.
			return allflags == ((FeatureSetGloss)o).allflags;
		} else {
			return false;
		}
	}


	/**
	 * Two FeatureSet Glosses are similar when they share the part of speech.
	 * @param o gloss to compare to
	 * @return True if Similar
	 */
	public boolean isSimilar(Object o) {
		if ( o instanceof FeatureSetGloss) {
			// Only the part of speech is compared. Decomposition, boolean and user bits are
			// ignored.
			return (allflags & MASK_POS) == ((FeatureSetGloss)o).getPOS();
		} else {
			return false;
		}
	}


	/**
	 * Two FeatureSet Glosses are combined by combining individual boolean flags with OR
	 * @param o FeatureSetGloss to merge with
	 * @return The Combined Feature Set Gloss
	 */
	public Gloss mergeGloss(Object o) {
		// A non-FeatureSetGloss is not merged; this gloss is returned unchanged.
		if (!( o instanceof FeatureSetGloss)) {
			return this;
		}

		FeatureSetGloss oo = (FeatureSetGloss)o;
		// Glosses with different parts of speech are not merged either.
		if (getPOS() != oo.getPOS()) {
			return this;
		}

		// combine some boolean flags
		boolean mDet = is(FeatureTags.DETERMINER) 
					 || oo.is(FeatureTags.DETERMINER);				
		boolean mStop = is(FeatureTags.STOPWORD) 
					 || oo.is(FeatureTags.STOPWORD);					 			 
		boolean mCor = is(FeatureTags.CORRECTLYSPELT) 
					 || oo.is(FeatureTags.CORRECTLYSPELT);		 	 
	    boolean mSug = is(FeatureTags.SUGGESTION) 
		             || oo.is(FeatureTags.SUGGESTION); 
		// The result comes from the boolean constructor, so the user field of both inputs is
		// dropped. Decomposition flags are ORed, for example 0b0010 | 0b1000 = 0b1010.
		boolean mCom = is(FeatureTags.COMPOSITIONAL) 
				 || oo.is(FeatureTags.COMPOSITIONAL); 

		// combine the original two byte flags to generate a merged flag...
		return new FeatureSetGloss(getPOS(), getBOFA() | oo.getBOFA(), mDet,
				                   mStop, mCor, mSug, mCom);
	}
	

	/**
	 * @return the packed flags
	 */
	public int hashCode() {
		// Equal glosses have equal packed ints, so they hash alike.
		return allflags;
	}
	
	/**
	 * @return Encoded Part of Speech Extracted from Packed Flags Field 
	 */
	public final int getPOS() {
      return allflags & MASK_POS;
	}
	
	/**
	 * @return Packed decomposition flags field
	 */
	public final int getBOFA() {
		// The shift is arithmetic, but the five-bit mask discards any sign bits.
		return (allflags >> OFF_BOFA ) & MASK_BOFA_LOW;
	}

	/**
	 * @return Contstraints Mask
	 */
	public final int getConstraintsMask() {
		return getBOFA();
	}
	
	/**
	 * @return Member Field of Determiner
	 */
	public final int getDet() {
		// Yields 0 or 1.
		return ((allflags) & MASK_DET) >> OFF_DET ;
	}
	
	
	/**
	 * 
	 * @return Member Field of Stop Words 
	 */
	public final int getStop() {
		return ((allflags) & MASK_STOP) >> OFF_STOP;
	}
	
	/**
	 * 
	 * @return user-provided information
	 */
    public final int getUser() {
        // The user field runs up to bit 31. The arithmetic shift copies the sign into the high
        // bits, and the 0xFFF mask strips them.
        return (allflags >> OFF_USER ) & MASK_USER_LOW;
    }
	
	/**
	 * @return Member Field for Correct Spelling
	 */
	public final boolean isCorrectSpelling() {
		return (((allflags) & MASK_CORRECT) != 0 );
	}
	
	/**
	 * @return Member Field for Suggestion
	 */	
	public final boolean isSuggestion() {
		return (((allflags) & MASK_SUGGEST) != 0 );
	}

	/**
	 * @return Member Field for Compositional
	 */
	public final boolean isCompositional() {
       return (((allflags) & MASK_COMPOSITIONAL) != 0 );
	}
	
    /**
     * Return the code used in the serialized form of the gloss to indicate
     * what type of gloss it is.  This is implemented by specific glosses.
     * @return unique code for this particular gloss.
     */
    public int getType() {
        // GlossMapper uses this code as an index into its pool array, so that array needs at least
        // 16 slots.
        return TYPE_FEATURESET;
    }

	/**
	 * @return Printable Gloss: part of speech, decomposition flags and the
	 * boolean flags, followed by the user information when present
	 */
	public String toString() {
		StringBuffer ss = new StringBuffer(32);
		ss.append("FSet(");
		ss.append(getPOSName(getPOS()));
		ss.append(',');
		// A fifth digit appears only when INVALID is set, so the decomposition group is four or
		// five digits long. Stop word is printed before determiner.
		if ( is(FeatureTags.DECOMP_FLAG_INVALID) ) {
			ss.append('1');
		}
		ss.append(is(FeatureTags.DECOMP_FLAG_ALONE) ? '1' : '0');
		ss.append(is(FeatureTags.DECOMP_FLAG_BEGINNING) ? '1' : '0');
		ss.append(is(FeatureTags.DECOMP_FLAG_MIDDLE) ? '1' : '0');
		ss.append(is(FeatureTags.DECOMP_FLAG_END) ? '1' : '0');
		ss.append(',');
		ss.append(is(FeatureTags.STOPWORD) ? '1' : '0');
		ss.append(',');
		ss.append(is(FeatureTags.DETERMINER) ? '1' : '0');
		ss.append(',');
		ss.append(is(FeatureTags.CORRECTLYSPELT) ? '1' : '0');
		ss.append(',');
		ss.append(is(FeatureTags.SUGGESTION) ? '1' : '0');
		ss.append(',');
		ss.append(is(FeatureTags.COMPOSITIONAL) ? '1' : '0');
		int user = getUser();
		if ( user != 0 ) {
			ss.append(',');
			ss.append(user);
		}
		ss.append(')');
		return (ss.capacity()) > (ss.length()) ? new String(ss.toString())
				                               : ss.toString();
	}

	/**
	 * Test a feature tag against this gloss.
	 * @param tag a part of speech or one of the FeatureTags flags
	 * @return true if the feature is present
	 */
	public final boolean is(int tag) {
		// Tags 1..100 are tested as parts of speech. Tag 0 falls through to the switch and returns
		// false even for an unknown part of speech. Tags 202-205 also return false.
		if ( tag > 0 && tag <= FeatureTags.POS_MAX ) {
			return tag == getPOS();
		}
		switch (tag) {
			case FeatureTags.DECOMP_FLAG_ALONE:
				return (getBOFA() & DLT_SIMPLE_DECOMP_FLAG_ALONE) != 0;
			case FeatureTags.DECOMP_FLAG_BEGINNING:
				return (getBOFA() & DLT_SIMPLE_DECOMP_FLAG_BEGINNING) != 0;
			case FeatureTags.DECOMP_FLAG_MIDDLE:
				return (getBOFA() & DLT_SIMPLE_DECOMP_FLAG_MIDDLE) != 0;
			case FeatureTags.DECOMP_FLAG_END:
				return (getBOFA() & DLT_SIMPLE_DECOMP_FLAG_END) != 0;
			case FeatureTags.DECOMP_FLAG_INVALID:
				return (getBOFA() & DLT_SIMPLE_DECOMP_FLAG_INVALID) != 0;
			case FeatureTags.STOPWORD:
				return getStop() != 0;
			case FeatureTags.DETERMINER:
				return getDet() != 0;
			case FeatureTags.CORRECTLYSPELT:
				return isCorrectSpelling();
			case FeatureTags.SUGGESTION:
				return isSuggestion();
			case FeatureTags.COMPOSITIONAL:
				return isCompositional();
			default:
				return false;
		}
	}

	/**
	 * Setting individual features is not supported.
	 * @param tag the feature tag
	 * @throws DLTException always
	 */
	public final void set(int tag) throws DLTException {
		// Always throws, whatever the tag.
		throw new DLTException(Messages.getString("notimplement.method"));
	}

	/**
	 * Tags understood by is(); values up to POS_MAX are parts of speech.
	 */
	public interface FeatureTags {
		
		/** Invalid Zero Flag */
		int POS_UNKNOWN   = 0;
		
		/** Pronoun Flag */
		int POS_PRONOUN   = 1;
		
		/** Verb Flag */
		int POS_VERB      = 2;
		
		/** Noun Flag */
		int POS_NOUN      = 3;
		
		/** Adjective Flag */
		int POS_ADJECTIVE = 4;
		
		/** Adverb Flag */
		int POS_ADVERB    = 5;
		
		/** Adposition Flag */
		int POS_ADPOSITION = 6;
		
		/** Interjection Flag */
		int POS_INTERJECTION = 7;

		/** Conjunction Flag */
		int POS_CONJUNCTION = 8;
		
		/** Largest part-of-speech code */
		int POS_MAX 	 = 100;
		
		/** Decomposition flag: alone */
		int DECOMP_FLAG_ALONE = 101;

		/** Decomposition flag: beginning */
		int DECOMP_FLAG_BEGINNING = 102;

		/** Decomposition flag: middle */
		int DECOMP_FLAG_MIDDLE = 103;

		/** Decomposition flag: end */
		int DECOMP_FLAG_END = 104;

		/** Decomposition flag: invalid */
		int DECOMP_FLAG_INVALID = 105;
		 
		/** Base Stop Word Flag */
		int STOPWORD = 200; 

		/** Base Detection of Determiner Flag */
		int DETERMINER = 201;

		/** Not handled by this gloss */
		int ENDOFSENTENCE = 202;

		/** Not handled by this gloss */
		int PROPERCASE = 203;

		/** Not handled by this gloss */
		int ABBREVIATION = 204;

		/** Not handled by this gloss */
		int ACRONYM = 205;

		/** Base Correctly Spelt Flag */
		int CORRECTLYSPELT = 206;

		/** Base Suggestion Flag */
		int SUGGESTION = 207;

		/** Base Compositional Flag */
		int COMPOSITIONAL = 208;
  }
	
}
