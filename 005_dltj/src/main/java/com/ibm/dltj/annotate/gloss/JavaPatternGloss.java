package com.ibm.dltj.annotate.gloss;

import com.ibm.dltj.AutoGlossSupport;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.annotate.Validate;
import com.ibm.dltj.gloss.GlossMapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A gloss holding a Java regular expression that validates
 * the current surface form, or the current lemma if the
 * pattern text starts with <code>[lemma]</code>.  A successful
 * match is cached in the context under this gloss.
 *
 */

public class JavaPatternGloss extends Gloss implements Validate {

	/**
	 * The copyright notice.
	 */
	public static String getCopyright() {
		return 
			"\n\n(C) Copyright Example Works 2003, 2012.\n\n"; 
	}
	
	static final String lemmaIndicator="[lemma]";

	Pattern pattern;
	boolean onLemma;
	
	/**
	 * Creates an undefined JavaPatternGloss.
	 *
	 */
	public JavaPatternGloss() {
		super();
	}
	
	private void interpretString(String argVal) {
		// Example: "[lemma]\d+" matches \d+ against the lemma, while text without the prefix
		// matches the surface form. The prefix check is case-sensitive.
		if( argVal.startsWith(JavaPatternGloss.lemmaIndicator) ) {
			argVal=argVal.substring(lemmaIndicator.length());
			onLemma=true;
		}
		else
			onLemma=false;
		// Throws PatternSyntaxException for an invalid expression.
		pattern=Pattern.compile(argVal);			
	}

	/**
	 * Creates a pattern representing the regular
	 * expression.
	 * @param argVal the regular expression which the pattern represents
	 */
	public JavaPatternGloss(String argVal) {
		super();
		interpretString(argVal);
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#getType()
	 */
	public int getType() {
		return TYPE_REGEX_PATTERN;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#toString()
	 */
	public String toString() { 
		// Restores the prefix so the text written by write is parsed back the same way by read.
		return onLemma ? lemmaIndicator + pattern.pattern() : pattern.pattern();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
	 */
	public void read(DataInputStream s, int count) throws IOException, DLTException {
		interpretString(AutoGlossSupport.readString(s));
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream, com.ibm.dltj.gloss.GlossMapper)
	 */
	public void write(DataOutputStream s, GlossMapper mapper) throws IOException, DLTException {
		s.writeInt(mapper.getGlossIndex(this));
		AutoGlossSupport.writeString(s,toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.annotate.Validate#validate(com.ibm.dltj.annotate.AnnotateContext)
	 */
	public boolean validate(AnnotateContext context) throws AnnotateException {
		// already matched in this context
		if( context.getCachedDatum(this)!=null )
			return true;
		
		String referent = onLemma ? context.getCurrentLemma() : context
				.getCurrentSurfaceForm();
		// A null lemma or surface form counts as no match.
		if (referent == null) return false;

		Matcher m = pattern.matcher(referent);
		// The whole text must match, not just a part of it.
		if (m.matches()) {
			// The Matcher is stored with this gloss as the key so JavaRegexTransformGloss can read
			// its groups. Failures are not cached, so they are tried again.
			context.addCachedDatum(this, m);
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#hashCode()
	 * Uses the pattern text and whether it applies to the lemma.
	 */
	public int hashCode()
	{
		int result = (pattern == null) ? 0 : pattern.pattern().hashCode();
		// Flips every bit for lemma patterns, so the same text on lemma and surface form hashes
		// differently.
		result ^= onLemma ? ~0 : 0;
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final JavaPatternGloss other = (JavaPatternGloss) obj;
		if (onLemma != other.onLemma)
			return false;
		if (pattern == null) {
			if (other.pattern != null)
				return false;
		} else if (other.pattern == null || !pattern.pattern().equals(other.pattern.pattern()))
			return false;
		return true;
	}

}
