/*
 * Reads and writes fixed-offset fields of the control block that PoE passes to NlpEntry, using
 * BinaryBlock's access in the caller's byte order. PoeEntryPoint reads the function code, element
 * count, code page and dictionary tokens from it. It writes back the delivered count, the reply
 * bytes used and the continuation flag. Code pages map to Java charset names for encoding words,
 * and language strings map to PoE language codes for activation replies.
 */
package com.ibm.dltj.poe;

/** Poe style control block.
 */
public class PoeStyleControlBlock extends BinaryBlock {

	static String getCopyright() {
		return "\n\n(C) Copyright Acme Widgets 2003, 2006.\n\n"; }

	/**
	 * Byte offsets of the fields within the control block; every getter and setter indexes the raw
	 * array at these positions.
	 */
	private static final short dictFileNamesOffset = 44;
	private static final short deliveredOutunitsOffset = 72;
	private static final short replyUsedsOffset = 72 + 16;
	private static final short functionCodeOffset = 122;
	private static final short elementsCountOffset = 120;
	private static final short codepageNumberOffset = 128 + 4;
	private static final short dictTokensOffset = 220;
	public static final short languageCodeOffset = 126;
	private static final short dictTokenCtOffset = 116;
	private static final short contReplyFlagOffset = 197;

	public PoeStyleControlBlock(byte[] block, boolean bigEndian) {
		super(block, bigEndian);
	}

	public short getFunctionCode () {
		return getShort(functionCodeOffset);
	}

	public short getElementsCount () {
		return getShort(elementsCountOffset);
	}

	public short getPOEStyleCodePage () {
		return getShort(codepageNumberOffset);
	}
 
	private static final String US_ASCII = "US-ASCII";
	private static final String ISO_8859_1 = "ISO-8859-1";
	private static final String UTF_8 = "UTF-8";
	private static final String UTF16BE = "UTF-16BE";
	private static final String UTF16LE = "UTF-16LE";
	private static final String UTF16 = "UTF-16";
	/**
	 * Unlisted code pages come back as their decimal text, e.g. 500 gives "500"; if Java knows no
	 * charset by that name, the callers' String constructor or getBytes throws
	 * UnsupportedEncodingException, which PoeEntryPoint maps to 109.
	 */
	public String getCharsetName () {
		short cp = getShort(codepageNumberOffset);
	    String unicodeString;

		switch (cp) {
	      case 367:
		    unicodeString = US_ASCII;
		    break;
	      case 819:
		    unicodeString = ISO_8859_1;
		    break;
	      case 13488:
		    unicodeString = UTF16;
		    break;
	      default:
            // Other code pages are passed on as their number.
		    unicodeString = String.valueOf(cp);
	     }
	   return unicodeString;
	}

	public byte[] getDictTokens () {
		// The short at offset 116 is the number of token bytes, each a dictionary pool index; a
		// count above 20 yields null, which callers report as 11.
		short length = getShort(dictTokenCtOffset);

		if (length > 20) {
			return null;
		} else {
			byte[] retval = new byte[length];
			System.arraycopy(data, dictTokensOffset, retval, 0, length);
			return retval;
		}
	}

	/**
	 * Get name of the dictionary file
	 *
	 * @return dictionary file name
	 */
	public String getDictFileName() {
		StringBuffer dictFileName = new StringBuffer("");
		// Copies bytes from offset 44 up to the first zero byte, one char per byte, so the name
		// must be zero-terminated inside the block.
		for (int i=dictFileNamesOffset; data[i]!=0; i++) {
			dictFileName.append((char)data[i]);
		}
		return dictFileName.toString();
	}

	public void setDelivered (int value) {
		setInt(deliveredOutunitsOffset, value);
	}

	public void setReplyUsed (int value) {
		setInt(replyUsedsOffset, value);
	}

	/**
	 * Marks the reply as continued; listWords and spellAid set it when the output block fills
	 * before all entries are written.
	 */
	public void setContReply () {
		data[contReplyFlagOffset] = (byte)1;
	}

	public static short getPoeLangCode (String codeString) {
		short letoke = 0;

		// EN, EN_US, EN_UK, FR, PT, FI, IT, ES, ... 

		/* Special Case: null */
		if (codeString == null) {
			return 0;
		}
		// Matching uses the lower-cased string, so "EN_US" becomes "en_us"; "us" is found at index
		// 3, which returns 6011.
		String codeCaseInsensitive = codeString.toLowerCase();

		/* Special Case: EN */
		if (codeCaseInsensitive.startsWith("en")) {
			if (codeCaseInsensitive.indexOf("us") > 0) {
				return 6011;
			}
			if (codeCaseInsensitive.indexOf("uk") > 0) {
				return 5997;
			}
		}

		/* Special Case: FR_CA */
		if (codeCaseInsensitive.startsWith("fr")) {
			if (codeCaseInsensitive.indexOf("ca") > 0) {
				return 7013;
			}
			// Any other string starting with fr, such as "fr" or "fr_fr", returns 7011.
			return 7011;
		}

		/* Special Case: PT_BR */
		if (codeCaseInsensitive.startsWith("pt")) {
			if (codeCaseInsensitive.indexOf("br") > 0) {
				return 16072;
			}
			return 16077;
		}

		if (codeCaseInsensitive.startsWith("fi")) {
			return 6754;
		}

		if (codeCaseInsensitive.startsWith("it")) {
			return 9771;
		}

		if (codeCaseInsensitive.startsWith("es")) {
			return 6156;
		}

		if (codeCaseInsensitive.startsWith("fi")) {
			return 6754;
		}

		if (codeCaseInsensitive.startsWith("de")) {
			return 4841;
		}

		// Unmatched strings, including en strings without us or uk, return 0; dictionaryActivate
		// also sends 0 when it has no language list.
		letoke = 0;

		return letoke;
	}
}
