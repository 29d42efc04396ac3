package com.ibm.dltj;

import java.text.CharacterIterator;

/**
 * The normalizer normalizes Han numbers, Arabic numbers, and dates
 * to the equivlient surface forms.  For instance in Japanese "1999年11月11日"
 * is equivilant to "一九九九年 11月 11日".
 */
public final class HanNormalizer {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2010.\n\n";

	private static final String ZERO = "0";
	private static final String HYPHEN = "-";
	
	/**
	 * Matched by prefix in array order; ERA_YEAR holds the year for each entry at the same index.
	 */
	private final static String ERA[] = new String[] {"民国","民國", "明治","大正","昭和","平成"};
	/**
	 * The year before each entry is added to the era year. Example: index 5 with era year 3 gives
	 * 1988 + 3 = 1991.
	 */
	private final static int ERA_YEAR[] = new int[] {1912, 1912, 1868, 1912, 1926, 1989};

	public static final int NUMBER = 1;
	public static final int ALNUM_DATE = 2;
	public static final int HAN_DATE = 3;
	
	public static final String NORMALIZED_DATE_PREFIX = "date!";
	
	private final HanNumeralCharacterNormalizer normalizer;
    		  
	/**
	 * Creates an <code>HanNormalizer</code> object
	 * @param classifier <code>HanNumeralCharacterClassfier</code> with which to be initialized.
	 */
	public HanNormalizer(HanNumeralCharacterClassfier classifier) {
		normalizer = new HanNumeralCharacterNormalizer(classifier);
	}

	/**
	 * Normalize the input into the logical equivalent standard surface form.  
	 * For Han and arabic numerals, the output value is the same as the input value.
	 * For dates Han and arabic numerals are normalized and the resulting date
	 * appears in the format 'yyyy-mm-dd' where yyyy, mm, dd must be recognizable
	 * as part of the input.
	 * @param input <code>CharacterIterator</code> that contains text to be normalized
	 * @param begin the beginning index in <code>input</code>.
	 * @param end the ending index in <code>input</code>.
	 * @param type indicates what type of normalization is needed.<br>
	 * 		The valid values for this argument is one of:
	 * <ul>
	 * 		<li>HanNormalizer.NUMBER to normalizer Arabic and Han numeral. 
	 * 			e.g. 1234 to "1234"</li>
	 * 		<li>HanNomralizer.ALNUM_DATE to normalize Arabic numeral date,
	 * 			e.g. 2010/01/12 to 2010-01-12</li>  
	 * 		<li>HanNormalzier.HAN_DATE to normalize Han numeral date, 
	 * 			e.g. 二〇一〇年一月十二日 to 2010-01-12 </li>
	 * </ul>
	 * 		. 
	 * @return normalized value the input is normalized, <code>null</code> otherwise. 
	 */
	public final String normalize(CharacterIterator input, int begin, int end, int type) {
		// An unknown type falls back to number normalization here, while normalizeWithPrefix
		// returns null for it.
		switch (type) {
		case NUMBER:
			return normalizeNumber(input, begin, end);
		case ALNUM_DATE:
			return normalizeAlnumDate(input, begin, end);
		case HAN_DATE:
			return normalizeHanDate(input, begin, end);
		default:
			return normalizeNumber(input, begin, end);
		}		
	}
	
	/**
	 * Normalize the input into the logical equivalent standard surface form.  
	 * For Han and arabic numerals, the output value is the same as the input value.
	 * For dates Han and arabic numerals are normalized and the resulting date
	 * appears in the format 'yyyy-mm-dd' where yyyy, mm, dd must be recognizable
	 * as part of the input. Furthermore the resulting value has the format:
	 * date!&lt;normalized date&gt;
	 * @param input <code>CharacterIterator</code> that contains text to be normalized
	 * @param begin the beginning index in <code>input</code>.
	 * @param end the ending index in <code>input</code>.
	 * @param type indicates what type of normalization is needed.<br>
	 * 		The valid values for this argument is one of:
	 * <ul>
	 * 		<li>HanNormalizer.NUMBER to normalizer Arabic and Han numeral. 
	 * 			e.g. 1234 to "1234"</li>
	 * 		<li>HanNomralizer.ALNUM_DATE to normalize Arabic numeral date,
	 * 			e.g. 2010/01/12 to date!2010-01-12</li>  
	 * 		<li>HanNormalzier.HAN_DATE to normalize Han numeral date, 
	 * 			e.g. 二〇一〇年一月十二日 to date!2010-01-12 </li>
	 * </ul>
	 * 		. 
	 * @return normalized value the input is normalized, <code>null</code> otherwise. 
	 */
	public final String normalizeWithPrefix(CharacterIterator input, int begin, int end, int type) {
		switch (type) {
		case NUMBER:
			return normalizeNumber(input, begin, end);
		case ALNUM_DATE:
			{
				String result = normalizeAlnumDate(input, begin, end);
				return result != null ? NORMALIZED_DATE_PREFIX + result : null;
			}
		case HAN_DATE:
			{
				String result = normalizeHanDate(input, begin, end);
				return result != null ? NORMALIZED_DATE_PREFIX + result : null;				
			}
		default:
			return null;
		}		
	}

	/**
	 * Normalize the input into the logical equivalent standard surface form.  
	 * For Han and arabic numerals, the output value is the same as the input value.
	 * @param input <code>CharacterIterator</code> that contains text to be normalized
	 * @param begin the beginning index in <code>input</code>.
	 * @param end the ending index in <code>input</code>.
	 * @return normalized value the input is Han or Arabic numeral and normalized,
	 * 	<code>null</code> otherwise. 
	 */	
	final String normalizeNumber(CharacterIterator input, int begin, int end) {
		return normalizer.normalize(input, begin, end);
	}
	
	/**
	 * Normalize Han numeral date the input into the logical equivalent standard 
	 * surface form. For dates Han numerals are normalized and the resulting date
	 * appears in the format 'yyyy-mm-dd' where yyyy, mm, dd must be recognizable
	 * as part of the input.
	 * @param input <code>CharacterIterator</code> that contains text to be normalized
	 * @param begin the beginning index in <code>input</code>.
	 * @param end the ending index in <code>input</code>.
	 * @return normalized date the input is normalized, <code>null</code> otherwise. 
	 */	
	final String normalizeHanDate(CharacterIterator input, int begin, int end) {
		
		int orignal_pos = input.getIndex();
		input.setIndex(begin);
		StringBuilder num = new StringBuilder();
		
		// Han numerals are normalized first, so the era, year, month and day markers are searched
		// in the result, not in input.
		String normalized = normalizer.normalize(input, begin, end);
		
		try
		{
			int heisei = 0;
			int i = 0;
			String era = null;	// use this reference to keep track of which era indicator is found, if any
			// If no era matches, the loop ends with i == ERA.length and heisei stays 0, so the
			// year is taken as written.
			for (; i< ERA.length; ++i)	{
				era = ERA[i];
				if (normalized.startsWith(era))
				{
					heisei = ERA_YEAR[i] - 1;
					break;
				}
			}
			
			String year  = ZERO;	// year.
			String month = ZERO;	// month.
			String day   = ZERO;	// day.
	        
			// Start scanning after the era name.
			begin = i == ERA.length ? 0 : era.length();
			
			for (int j = begin; j < normalized.length(); ++j)
			{
				char c = normalized.charAt(j);
				switch (c)
				{
				// scan for year (年)
				case 0xb144:  // with Hangul 년 is added.
				case 0x5e74:
					// Whitespace is removed before parsing; an empty or non-numeric year throws
					// NumberFormatException and the catch handles it.
					year = getNonSpaceString(normalized.substring(begin, j));
					// Convert Japanese/Korean style date.
					if ("元".equals(year))
						year = Integer.toString(heisei+1);
					else 
						year = Integer.toString(heisei + Integer.parseInt(year));
					begin = j + 1;
                    break;
                    
				// scan for month (月)
				case 0x6708: // with Hangul 월 is added.
				case 0xc6d4:
					// Month and day are not parsed, so any text before their markers is copied
					// into the result as it is.
					month = getNonSpaceString(normalized.substring(begin, j));
					begin = j + 1;
                    break;
                    
				// These single-character month symbols carry the month themselves, so text before
				// them is skipped, not read.
				case 0x32c0:
					month = "1";	// January
					begin = j + 1;
                    break;
				case 0x32c1:
					month = "2";	// February
					begin = j + 1;
                    break;
				case 0x32c2:
					month = "3";	// March
					begin = j + 1;
                    break;
				case 0x32c3:
					month = "4";	// April
					begin = j + 1;
                    break;
				case 0x32c4:
					month = "5";	// May
					begin = j + 1;
                    break;
				case 0x32c5:
					month = "6";	// June
					begin = j + 1;
                    break;
				case 0x32c6:
					month = "7";	// July
					begin = j + 1;
                    break;
				case 0x32c7:
					month = "8";	// August
					begin = j + 1;
                    break;
				case 0x32c8:
					month = "9";	// September
					begin = j + 1;
                    break;
				case 0x32c9:
					month = "10";	// October
					begin = j + 1;
                    break;
				case 0x32ca:
					month = "11";	// November
					begin = j + 1;
                    break;
				case 0x32cb:
					month = "12";	// December
					begin = j + 1;
                    break;
                    
                // scan for day (日)
				case 0xc77c: // Korean date uses Hangul.
				case 0x53f7: // Chinese date uses 号.
				case 0x65e5:
					day = getNonSpaceString(normalized.substring(begin, j));
					begin = j + 1;
					break;
				}
			}
			
			input.setIndex(orignal_pos);
			//yyyy-mm-dd date format is used. 
			num.append(year);
			num.append(HYPHEN);
			num.append(month);
			num.append(HYPHEN);
			num.append(day);
			
			num.trimToSize();
			return num.toString(); 

		}
		catch (NumberFormatException e)
		{
			// The year could not be parsed, so the input is not a date.
			input.setIndex(orignal_pos);
			return null;
		}
	}	
	
	/**
	 * Normalize Arabic numeral date the input into the logical equivalent standard 
	 * surface form. For dates Arabic numerals are normalized and the resulting date
	 * appears in the format 'yyyy-mm-dd' where yyyy, mm, dd must be recognizable
	 * as part of the input.
	 * @param input <code>CharacterIterator</code> that contains text to be normalized
	 * @param begin the beginning index in <code>input</code>.
	 * @param end the ending index in <code>input</code>.
	 * @return normalized date the input is normalized, <code>null</code> otherwise. 
	 */		
	final String normalizeAlnumDate(CharacterIterator input, int begin, int end) {
		
		int orignal_pos = input.getIndex();
		
		int i = begin;
		// A third delimiter ends the scan before end, so the input is then not a date.
		final int NMEMS = 3;    // month-date-year
		int mema = 0;
		int memai = -1;
		int memb = 0;
		int memc = 0;
		int delima = 0;
		int delimb = 0;
		
		input.setIndex(begin);
		
		for (int ci = 0; i < end && ci < NMEMS; ++i)
		{
			char c = input.current();
			// An apostrophe marks the field it precedes or follows as a two-digit year; memai
			// records the field index (0, 1 or 2).
			if ('\'' == c || '\u2019' == c || '\u02BC' == c)
				memai = ci;
			else if ('0' <= c && c <= '9')
				mema = mema * 10 + (c - '0');
			else if ('\uFF10' <= c && c <= '\uFF19')
				mema = mema * 10 + (c - '\uFF10');
			else if ('/' == c || '.' == c || '-' == c || ('\uFF0D' <= c && c <= '\uFF0F'))
			{
				if (ci == 0)
				{
					memb = mema;
					delima = i;
				}
				else if (ci == 1)
				{
					memc = mema;
					delimb = i;
				}
				++ci;
				mema = 0;
			}
			else
				break;
			input.next();
		}
		boolean isDate = false;
		int year = 0, month = 0, day = 0;
		
		// Only a range consumed to its end is a date; an empty range gives "0-0-0".
		if (i == end)
		{
			isDate = true;
			if (memai == 0)
			{
				// Two-digit window: 0..29 maps to 2000..2029 and 30..99 to 1930..1999, e.g. '99 →
				// 1999.
				year = (memb + (memb <= 29 ? 2000 : 1900));
			}
			else if (memai == 2)
			{
				year = (mema + (mema <= 29 ? 2000 : 1900));
			}
			else if (memb <= 31 && (delima - begin < 2 || delimb - delima != 1 || end - delimb != 1))
			{
				year = mema < 100 ? mema + (mema <= 29 ? 2000 : 1900) : mema;
				if (mema > 31 || (delima - begin == 1 && delimb - delima == 1 && end - delimb <= 2))
					memai = 2;
			}
			else
			{
				// Example "2010/01/12": memb 2010 exceeds 31, so the first field is the year and
				// the result is month 1, day 12.
				year = memb;
				memai = 0;
			}
			
			if (memai == 0)
			{
				month = memc;
				day = mema;
			}
			else
			{
				if (memc <= 12 && (delima - begin != 1 || delimb - delima != 2))
				{
					month = memc;
					day = memb;
				}
				else
				{
					month = memb;
					day = memc;
				}
			}
		}
		else
			isDate = false;
		
		StringBuilder num = null;
		if (isDate)
		{
			num = new StringBuilder();
			// Fields are not zero-padded, so "2010/01/12" yields "2010-1-12".
			num.append(year);
			num.append(HYPHEN);
			num.append(month);
			num.append(HYPHEN);
			num.append(day);
		}
				
		// The caller's iterator position is restored whether or not a date was found.
		input.setIndex(orignal_pos);
		
		return num == null ? null : num.toString();
	}

	private String getNonSpaceString(String from)
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < from.length(); ++ i)
		{
			char ci = from.charAt(i);
			if (!Character.isWhitespace(ci))
				result.append(ci);
		}
		result.trimToSize();
		return result.toString();
	}
	
}
