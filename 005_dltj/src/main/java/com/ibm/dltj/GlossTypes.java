/*
 * Integer codes that tell apart the classes of Gloss object, gathered as constants in one
 * interface so any implementing or referring class can use them. The numbering has gaps, and some
 * codes share a value. The range from TYPE_USERDEFINED_MIN (128) up to TYPE_LIMIT (255) is bounded
 * separately from the built-in codes, which all stay below 128.
 */
package com.ibm.dltj;

public interface GlossTypes
	/**
	 * This interface specifies the internal codes for the classes of Gloss object.
	 */
{
	static String COPYRIGHT = "\n\n(C) Copyright Example Software 2003, 2012.\n\n";
	/**
	 * NUMBER_OF_TYPES and TYPE_LIMIT are both 255, the largest value an unsigned byte holds, so
	 * every code here fits in one byte.
	 */
	static final int		NUMBER_OF_TYPES = 255;
    /**
     * TYPE_ANY and TYPE_VOID are both 0, so a test for one also matches the other, and a switch
     * cannot have a separate case for each.
     */
    static final int        TYPE_ANY                   = 0;
    static final int        TYPE_VOID                  = 0;
    static final int        TYPE_MORPH                 = 1;
    static final int        TYPE_SYN                   = 2;
    /**
     * TYPE_POSCOL is an alias of TYPE_SYN, both 2; any check for one code also succeeds for the
     * other.
     */
    static final int        TYPE_POSCOL                = TYPE_SYN ;
    static final int        TYPE_JKOMCOL               = 4;
    static final int        TYPE_LEMMA                 = 11;
    static final int        TYPE_LEMMACP               = 12;
    static final int        TYPE_GRAMMAR               = 13;
                            /**
                             * Though deprecated, this constant still holds 14, so giving 14 to a
                             * new type would make two codes collide.
                             */
                            @Deprecated
    static final int        TYPE_PCODE                 = 14;
    static final int        TYPE_FEATURESET            = 15;
    static final int 		TYPE_LANGNAME              = 16;
    static final int 		TYPE_TCR                   = 17;
    static final int 		TYPE_INTEGER               = 18;
    static final int 		TYPE_CATNAME               = 19;
    static final int 		TYPE_STEM                  = 20;
    static final int 		TYPE_STEMCP                = 21;
    static final int 		TYPE_SYNONYM               = 22;
    static final int 		TYPE_PHONETICSPELLING      = 23;
    static final int 		TYPE_SUGGESTION            = 24;
    static final int 		TYPE_MORPH_RULE 		   = 26;
    static final int 		TYPE_CONSTRAINT_CODE	   = 27;
    static final int 		TYPE_CASE				   = 28;
	/**
	 * Deprecated like TYPE_PCODE, yet 31 and 33 below remain taken by these constants.
	 */
	@Deprecated
    static final int 		TYPE_JMAGRAMMAR			   = 31;
    static final int 		TYPE_JAMORPH			   = 32;
	@Deprecated
    static final int 		TYPE_JAGRAMM 			   = 33;
    static final int		TYPE_JAGRAMSET			   = 34;
    static final int 		TYPE_TRANSFORM			   = 35; // This is a DLT transform Gloss
    static final int 		TYPE_TRANSFORM_CLASS	   = 36; // This is a DLT transform Class Gloss
    static final int 		TYPE_TRANSFORM_RULE		   = 37; // This is a DLT transform Rule Gloss
	@Deprecated
    static final int 		TYPE_ZHMORPH             = 40;
    static final int 		TYPE_ZHLEMMA             = 41;
    /**
     * The four CRF codes take the consecutive run 50 to 53.
     */
    static final int		TYPE_CRF_LABEL_SET 		 = 50;
    static final int		TYPE_CRF_STATE_FEATURE	 = 51;
    static final int		TYPE_CRF_TRANSITION_FEATURE= 52;
    static final int		TYPE_CRF_LEARNING_RATE	 = 53;
    static final int		TYPE_MWELEMENT			 = 55;
    static final int		TYPE_MWUNIT				 = 56;
    static final int		TYPE_MULTIWORD_VALIDATION= 57;
    static final int		TYPE_MULTIWORD_ENTRY_LEMMA=58;
    static final int 		TYPE_MULTIWORD 			 = 59;
    static final int 		TYPE_STRING				 = 60;
    static final int 		TYPE_TYPED_STRING		 = 66;
    static final int 		TYPE_TYPED_INTEGER		 = 67;
    static final int 		TYPE_TYPED_DOUBLE		 = 68;
    static final int 		TYPE_TYPED_VECTOR		 = 69;
    static final int 		TYPE_TYPED_ARRAY		 = 70;
    static final int 		TYPE_ARABIC_TC	     	 = 71;
    static final int        TYPE_LEMMA_TC            = 72;
    
    /**
     * The codes jump from 72 to 80 here, so values 73 to 79 are unused by this interface.
     */
    static final int 		TYPE_ZHFREQ				 = 80;
    static final int 		TYPE_ZHCPOS              = 81;
    static final int 		TYPE_ZHDECOMP			 = 82;
    static final int 		TYPE_HYPHEN				 = 83;
    static final int		TYPE_ALGORITHMICHYPHENATIONRULE = 84;
    static final int 		TYPE_TOKEN_CLASS		 = 85;
    static final int 		TYPE_STRING_ARRAY		 = 86;
    static final int 		TYPE_FEATURE_STRUCTURE	 = 88;
    static final int 		TYPE_FEATURE_INT		 = 89;
    static final int 		TYPE_FEATURE_STRING		 = 90;
    static final int	    TYPE_REGEX_TRANSFORM	 = 91;
    static final int        TYPE_REGEX_PATTERN       = 92;
    static final int        TYPE_FEATURE_STRING_ARRAY = 93;
    
    /**
     * Every built-in code above is at most 93, so 128 through 255 stay free of them.
     */
    static final int 		TYPE_USERDEFINED_MIN 	 = 128;
    static final int 		TYPE_LIMIT 				 = 255;
    
}
