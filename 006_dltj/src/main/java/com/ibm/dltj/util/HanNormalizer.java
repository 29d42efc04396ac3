/*
 * Normalizes numerals and dates written in Han or alphanumeric characters into plain strings, with
 * a mode constant choosing the path. Numbers go straight to the character normalizer built from
 * the classifier. Han dates are normalized by it first and then split into year, month and day at
 * marker characters, while alphanumeric dates are parsed directly from digits and delimiters.
 * Dates come out as year-month-day joined by hyphens, optionally behind the date! prefix, and the
 * iterator position is restored before a date result returns normally.
 */
package com.ibm.dltj.util;

import java.text.CharacterIterator;

public final class HanNormalizer {   
    private static final String ZERO = "0";
    private static final String HYPHEN = "-";
    /**
     * ERA and ERA_YEAR are parallel arrays. The era matched at the start of a Han date supplies
     * ERA_YEAR[e] - 1 as a base, so year n of that era becomes base + n; for example, 1926 and
     * year 3 give 1928.
     */
    private static final String[] ERA = new String[] 
    		{"\u6C11\u56FD", "\u6C11\u570B", "\u660E\u6CBB", "\u5927\u6B63", "\u662D\u548C", "\u5E73\u6210"};
    private static final int[] ERA_YEAR = new int[]
    		{1912, 1912, 1868, 1912, 1926, 1989};
    
    public static final int NUMBER = 1;
    public static final int ALNUM_DATE = 2;
    public static final int HAN_DATE = 3;
  
    public static final String NORMALIZED_DATE_PREFIX = "date!";
        
   
    private final HanNumeralCharacterNormalizer normalizer;

    public HanNormalizer(HanNumeralCharacterClassfier classifier) {
    	this.normalizer = new HanNumeralCharacterNormalizer(classifier);
    }
    
    public static HanNormalizer createNormalizerJa() {
    	return new HanNormalizer(new HanNumeralCharacterClassifierJa());
    }

    public static HanNormalizer createNormalizerZh() {
    	return new HanNormalizer(new HanNumeralCharacterClassifierZh());
    }

    public final String normalize(CharacterIterator text, int start, int end, int mode) {
    	switch (mode) {
    	case HanNormalizer.NUMBER: return normalizeNumber(text, start, end);
    	case HanNormalizer.ALNUM_DATE: return normalizeAlnumDate(text, start, end);
    	case HanNormalizer.HAN_DATE: return normalizeHanDate(text, start, end);
    	// Unknown modes fall back to number normalization here, while normalizeWithPrefix returns
    	// null for them.
    	default: return normalizeNumber(text, start, end);
    	}
    }
    
    public final String normalizeWithPrefix(CharacterIterator text, int start, int end, int mode) {
    	switch (mode) {
    	// Numbers take no prefix; a date result gets it only when parsing succeeded.
    	case HanNormalizer.NUMBER: return normalizeNumber(text, start, end);
    	case HanNormalizer.ALNUM_DATE: 
    		{
    			String s = normalizeAlnumDate(text, start, end);
    			return s != null ? NORMALIZED_DATE_PREFIX + s : null;
    		}
    	case HanNormalizer.HAN_DATE: 
    		{
    			String s = normalizeHanDate(text, start, end);
    			return s != null ? NORMALIZED_DATE_PREFIX + s : null;
    		}
    	default: return null;
    	}
    }

    final String normalizeNumber(CharacterIterator text, int start, int end) {
    	return normalizer.normalize(text, start, end);
    }
    
    final String normalizeHanDate(CharacterIterator text, int start, int end) {
    	int savedIndex = text.getIndex();
    	StringBuilder result = new StringBuilder();
    	
    	text.setIndex(start);
    	// Date fields are read from the normalizer's output rather than from the raw range.
    	String normalized = normalizer.normalize(text, start, end);
    	try {
    		String era = null;
    		int era_year = 0;
    		int e = 0;
    		for (e = 0; e < ERA.length; e++) {
    			era = ERA[e];
    			if (normalized.startsWith(era)) {
    				era_year = ERA_YEAR[e] - 1;
    				break;
    			}
    		}
    		String year = ZERO;
    		String month = ZERO;
    		String day = ZERO;
    		// Without an era match, e equals ERA.length, era_year stays 0 and scanning starts at
    		// 0, so the year is taken as written.
    		int pivot = (e == ERA.length? 0 : era.length());
    		for (int n = pivot; n < normalized.length(); n ++) {
    			char c = normalized.charAt(n);
    			switch (c) {
    			case '\u5E74':
    			case '\uB144':
    				{
    					String year_string = getNonSpaceString(normalized.substring(pivot, n));
    					// This single character as the year counts as year 1 of the era. Any other
    					// non-numeric year makes parseInt throw, and the catch turns that into
    					// null.
    					if ("\u5143".equals(year_string)) 
    						year = Integer.toString(era_year + 1);
    					else 
    						year = Integer.toString(era_year + Integer.parseInt(year_string));
    					pivot = n + 1;
    				}
    				break;
    			case '\u6708':
    			case '\uC6D4':
    				month = getNonSpaceString(normalized.substring(pivot, n));
    				pivot = n + 1;
    				break;
    			case '\u65E5':
    			case '\u53F7':
    			case '\uC77C':
    				day = getNonSpaceString(normalized.substring(pivot, n));
    				pivot = n + 1;
    				break;
    			// Each of these twelve characters names a month on its own; the case sets month to
    			// the character's offset from the first one plus one.
    			case '\u32C0': month = "1"; pivot = n + 1; break;
    			case '\u32C1': month = Integer.toString(1+1); pivot = n + 1; break;
    			case '\u32C2': month = Integer.toString(2+1); pivot = n + 1; break;
    			case '\u32C3': month = Integer.toString(3+1); pivot = n + 1; break;
    			case '\u32C4': month = Integer.toString(4+1); pivot = n + 1; break;
    			case '\u32C5': month = Integer.toString(5+1); pivot = n + 1; break;
    			case '\u32C6': month = Integer.toString(6+1); pivot = n + 1; break;
    			case '\u32C7': month = Integer.toString(7+1); pivot = n + 1; break;
    			case '\u32C8': month = Integer.toString(8+1); pivot = n + 1; break;
    			case '\u32C9': month = Integer.toString(9+1); pivot = n + 1; break;
    			case '\u32CA': month = Integer.toString(10+1); pivot = n + 1; break;
    			case '\u32CB': month = Integer.toString(11+1); pivot = n + 1; break;
    			}
    		}
    		
    		text.setIndex(savedIndex);
    		
    		// Fields with no marker stay 0, so year digits 2005 with a year marker, then 3 with a
    		// month marker, give 2005-3-0.
    		result.append(year).append(HYPHEN).append(month).append(HYPHEN).append(day);
    		result.trimToSize();
    		
    	} catch (NumberFormatException e) {
    		text.setIndex(savedIndex);

    		return null;
    	}
    	
    	return result.toString();
    }

    /**
     * Reads up to three digit groups, ASCII or fullwidth, separated by slash, dot, hyphen or their
     * fullwidth forms. Any other character, or further characters after a third delimiter, leaves
     * i short of end and gives null. An apostrophe records which field holds the year.
     */
    final String normalizeAlnumDate(CharacterIterator text, int start, int end) {
    	int savedIndex = text.getIndex();

    	int i = start;
    	int state = 0;
    	int stateYear = -1;
    	int value = 0;
    	int v1 = 0, v2 = 0;
    	int delimpos1 = 0, delimpos2 = 0;
    	text.setIndex(start);
    	for ( ; i < end; i ++) {
    		char c = text.current();
    		if (state >= 3) {
    			break;
    		}
    		if (('\'' == c) || ('\u2019' == c) || ('\u02BC' == c)) {
    			stateYear = state;
    		}
    		else if ('0' <= c && c <= '9') {
    			value = value * 10 + (c - '0');
    		}
    		else if ('\uFF10' <= c && c <= '\uFF19') {
    			value = value * 10 + (c - 0xFF10);
    		}
    		else if (('/' == c) || ('.' == c) || ('-' == c) || ('\uFF0D' <= c && c <= '\uFF0F')) {
    			if (state == 0) {
    				v1 = value;
    				delimpos1 = i;
    			} else if (state == 1) {
    				v2 = value;
    				delimpos2 = i;
    			}
    			state++;
    			value = 0;
    		}
    		else {
    			break;
    		}
    		text.next();
    	}
    	
    	if (i == end) {
        	int year, month, day;
        	// an apostrophe marks the abbreviated year; otherwise guess its position
        	if (stateYear == 0) {
        		// Two-digit years up to 29 map into the 2000s and later ones into the 1900s, so 05
        		// gives 2005 and 99 gives 1999.
        		year = v1 + (v1 <= 29 ? 2000 : 1900);
        	} else if (stateYear == 2) {
        		year = value + (value <= 29 ? 2000 : 1900);
        	} else if (v1 <= 31 && ((delimpos1 - start < 2) || (delimpos2 - delimpos1 != 1) || (end - delimpos2 != 1))) {
        		if (value <= 31 && ((delimpos1 - start != 1) || (delimpos2 - delimpos1 != 1) || (end - delimpos2 > 2))) {
        			year = value + (value <= 29 ? 2000 : 1900);
        		} else {
        			year = value < 100 ? value + (value <= 29 ? 2000 : 1900) : value;
        		}
        	} else {
        		year = v1;
        		stateYear = 0;
        	}
        	if (stateYear == 0) {
        		month = v2;
        		day = value;
        	} else if (v2 <= 12 && ((delimpos1 - start != 1) || (delimpos2 - delimpos1 != 2))) {
        		day = v1;
        		month = v2;
        	} else {
        		month = v1;
        		day = v2;
        	}

        	text.setIndex(savedIndex);

        	return year + HYPHEN + month + HYPHEN + day;
        	
    	} else {
    		text.setIndex(savedIndex);

    		return null;
    	}
    }
        
	private String getNonSpaceString(String str) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < str.length(); i ++) {
			char c = str.charAt(i);
			if (!Character.isWhitespace(c))
				sb.append(c);
		}
		sb.trimToSize();
		return sb.toString();
    }

}
