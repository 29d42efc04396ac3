package com.ibm.dltj.annotate.gloss;

import com.ibm.dltj.AutoGlossSupport;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.annotate.AnnotateFeature;
import com.ibm.dltj.annotate.Validate;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.gloss.MapperGloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;

/**
 * A rule using Java regular expressions that sets
 * a String-typed feature, whose value is
 * built from the matching text.
 *
 */

public class JavaRegexTransformGloss extends Gloss implements AnnotateFeature, Validate {
		
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.Gloss#getType()
	 */
	public int getType() {
		return TYPE_REGEX_TRANSFORM;
	}

	/**
	 * The copyright notice.
	 */
	public static String getCopyright() {
		return 
			"\n\n(C) Copyright Example Works 2003, 2012.\n\n"; 
	}
	
	private Gloss patGloss;
	private String outPattern;
	
	/**
	 * Constructor used in parsing.
	 *
	 */
	public JavaRegexTransformGloss() {
		super();
		outPattern = "";
	}

	/**
	 * Creates an mapping where an input regular expression
	 * produces an output pattern using the former
	 * match as a guideline.
	 * 
	 * @param regEx a string definition of the regular expression
	 * to be matched
	 * @param outPatt the output pattern, in which <code>$n</code>
	 * refers to group <code>n</code> of the match
	 */
	public JavaRegexTransformGloss(String regEx, String outPatt)
	{
		this(new JavaPatternGloss(regEx),outPatt);
	}
	
	/**
	 * Creates an mapping where an input regular expression
	 * produces an output pattern using the former
	 * match as a guideline.
	 * 
	 * @param patGloss a gloss which represents a
	 * regular expression to be matched
	 * @param outPatt the output pattern, in which <code>$n</code>
	 * refers to group <code>n</code> of the match
	 */
	public JavaRegexTransformGloss(JavaPatternGloss patGloss, String outPatt) {
		super();
		this.patGloss = patGloss;
		this.outPattern = outPatt;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#toString()
	 */
	public String toString() { 
		return patGloss + "->" + outPattern;
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
	 */
	public void read(DataInputStream s, int count) throws IOException, DLTException {
		// Only an index is read here; recalcPointers must run afterwards to swap in the real
		// gloss.
		patGloss = new MapperGloss(s.readInt());
		outPattern = AutoGlossSupport.readString(s);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#recalcPointers(com.ibm.dltj.Gloss[])
	 */
	public void recalcPointers(Gloss[] glosses) {
		// Requires read to have run first, so patGloss holds the MapperGloss placeholder.
		patGloss = glosses[((MapperGloss) patGloss).map];
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.Gloss#applyGlossProcessor(com.ibm.dltj.GlossProcessor)
	 */
	public Gloss applyGlossProcessor(GlossProcessor processor)
	throws DLTException {
		Gloss newPatGloss = patGloss.applyGlossProcessor(processor);
		Gloss newGloss;
		if (newPatGloss == patGloss) {
			newGloss = this;
		} else {
			// The processor must return a JavaPatternGloss here, or the cast fails.
			newGloss = new JavaRegexTransformGloss((JavaPatternGloss) newPatGloss, outPattern);
		}

		return (Gloss) processor.process(newGloss);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream, com.ibm.dltj.gloss.GlossMapper)
	 */
	public void write(DataOutputStream s, GlossMapper mapper) throws IOException, DLTException {
		s.writeInt(mapper.getGlossIndex(this));
		s.writeInt(mapper.getGlossIndex(patGloss));
		AutoGlossSupport.writeString(s, outPattern);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.annotate.AnnotateFeature#annotateFeature(com.ibm.dltj.annotate.AnnotateContext, int, java.lang.String)
	 */
	public void annotateFeature(AnnotateContext context, int fs, String featName)
	throws AnnotateException {
		// Requires a prior successful validate in the same context, which caches the Matcher under
		// patGloss.
		Matcher m = (Matcher) context.getCachedDatum(patGloss);
		StringBuffer buf = new StringBuffer();
		int i=0;
		while( i<outPattern.length() ) {
			char ch=outPattern.charAt(i);
			// A backslash copies the next character literally, so \$ yields $. A trailing
			// backslash throws StringIndexOutOfBoundsException.
			if( ch=='\\' ) {
				i++;
				buf.append(outPattern.charAt(i));
				i++;
			}
			else if( ch=='$' ){
				i++;
				// A $ at the end of the pattern throws StringIndexOutOfBoundsException.
				int ref=outPattern.charAt(i) - '0';
				// a group reference starts with one digit and takes more digits while the group exists
				if(ref<0 || ref>9)
					throw new IllegalArgumentException(Messages.getString("error.gloss.illegalref")); //$NON-NLS-1$
				i++;				
				boolean larger=false;
				// Example: with 12 groups, $12 takes group 12; with 3 groups, $12 takes group 1
				// followed by a literal 2.
				while(!larger && i<outPattern.length()) {
					int ref2=outPattern.charAt(i) - '0';
					if(ref2<0 || ref2>9)
						break;
					int ref3=ref*10+ref2;
					if(m.groupCount()<ref3)
						larger=true;
					else {
						ref=ref3;
						i++;
					}
				}

				// A group that did not take part in the match adds nothing; a single digit above
				// groupCount throws IndexOutOfBoundsException.
				if(m.group(ref)!=null)
					buf.append(m.group(ref));
			}
			else {
				buf.append(ch);
				i++;
			}
		}
		
		context.setString(fs, featName, buf.toString());		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.annotate.Validate#validate(com.ibm.dltj.annotate.AnnotateContext)
	 */
	public boolean validate(AnnotateContext context) throws AnnotateException {
		// Delegates to the pattern gloss, which also caches the Matcher that annotateFeature
		// reads.
		return ((Validate) patGloss).validate(context);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#hashCode()
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 0;
		result = PRIME * result + ((patGloss == null) ? 0 : patGloss.hashCode());
		result = PRIME * result + ((outPattern == null) ? 0 : outPattern.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final JavaRegexTransformGloss other = (JavaRegexTransformGloss) obj;
		if (patGloss == null) {
			if (other.patGloss != null)
				return false;
		} else if (!patGloss.equals(other.patGloss))
			return false;
		if (outPattern == null) {
			if (other.outPattern != null)
				return false;
		} else if (!outPattern.equals(other.outPattern))
			return false;
		return true;
	}

}
