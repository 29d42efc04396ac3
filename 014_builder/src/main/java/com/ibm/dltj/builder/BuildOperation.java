package com.ibm.dltj.builder;

import com.ibm.dltj.builder.util.KeywordEnum;
import com.ibm.dltj.builder.util.KeywordEnumValue;

import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Enumeration of the build operation modes.
 */
public class BuildOperation extends KeywordEnumValue {

	/**
	 * Kept fixed so serialized values stay readable after this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
	

	/**
	 * Constant enum.
	 */
	static final KeywordEnum	_enum = new KeywordEnum();
	
	// Create mode
	public final static BuildOperation	CREATE	= new BuildOperation("create"); //$NON-NLS-1$
	
	// Add to existing dictionary mode
	public final static BuildOperation	ADD		= new BuildOperation("add"); //$NON-NLS-1$
	
	// Test the input stream for problems with character encoding, etc.
	public final static BuildOperation	TEST	= new BuildOperation("test"); //$NON-NLS-1$
	
	// Compile only (generate class files from proxy sources)
	public final static BuildOperation	COMPILE	= new BuildOperation("compile"); //$NON-NLS-1$

	/**
	 * Build operation constructor (private since all values are constants defined by this class).
	 * @param keyword Build operation name (no leading dash).
	 */
	private BuildOperation (String keyword) {
		// Each constant registers itself in _enum while the class initializes, so _enum must stay
		// declared above the constants.
		super(keyword, _enum);
	}

	/**
	 * Find the build operation with the given keyword.
	 * @param keyword
	 * @return
	 */
	public static BuildOperation find (String keyword) {
		// Returns null for an unknown keyword.
		return (BuildOperation)_enum.find(keyword);
	}

	/**
	 * Find the build operation with the given argument keyword.
	 * @param arg
	 * @return
	 */
	public static BuildOperation findArg (String arg) {
		// Accepts a command-line style switch, so "-compile" finds COMPILE. A bare "-" or text
		// without the leading dash gives null.
		if (arg.startsWith("-") && arg.length() >= 2) { //$NON-NLS-1$
			return find(arg.substring(1));
		}
		return null;
	}

	/**
	 * Equality test (useful for switches).
	 * @param o
	 * @return
	 */
	@Override
	public boolean equals (Object o) {
	     boolean result = false;
         if (o instanceof BuildOperation) {
        	 result = _value == ((BuildOperation)o)._value;
         }
         return result;
	}

	/**
	 * Return a hash code for this enum.
	 * @return hash code
	 */
	@Override
	public int hashCode () {
		// Consistent with equals, which also uses only _value.
		return _value;
	}
	
	/**
	 * Method to enforce setting of static singleton (so that equality operators work).
	 * @return
	 */
	private Object readResolve () {
		return _enum.get(_value);
	}
	
	/**
	 * Lets Ant check an attribute value against the operation keywords.
	 */
	public static class AntAttribute extends EnumeratedAttribute {
		public String[] getValues () {
			return _enum.getNames();
		}
	}

}
