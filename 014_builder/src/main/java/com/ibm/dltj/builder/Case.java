package com.ibm.dltj.builder;

import com.ibm.dltj.builder.util.KeywordEnum;
import com.ibm.dltj.builder.util.KeywordEnumValue;

import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Enumeration of the dictionary case modes. BuildContext uses ALL unless another mode is set.
 */
public class Case extends KeywordEnumValue {

	private static final long serialVersionUID = 1L;
	

	/**
	 * Constant enum.
	 */
	static final KeywordEnum	_enum = new KeywordEnum();
	
	// Don't change case (default).
	public final static Case	ALL		= new Case("dc"); //$NON-NLS-1$

	// Proper case only.
	public final static Case	PROPER	= new Case("pc"); //$NON-NLS-1$

	// Proper case initially, otherwise lower.
	public final static Case	LOWER	= new Case("lc"); //$NON-NLS-1$

	/**
	 * Private constructor used by the constants above.
	 * @param keyword Case keyword
	 */
	private Case (String keyword) {
		// Registers the keyword in _enum during class initialization, so _enum must stay declared
		// above the constants.
		super(keyword, _enum);
	}

	/**
	 * Find the switch value with the given keyword.
	 * @param keyword
	 * @return
	 */
	public static Case find (String keyword) {
		return (Case)_enum.find(keyword);
	}

	/**
	 * Find the case value with the given argument keyword.
	 * @param arg
	 * @return
	 */
	public static Case findArg (String arg) {
		// "-pc" finds PROPER. A bare "-" or text without the leading dash gives null.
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
         if (o instanceof Case) {
        	 // Equality uses only the registered integer, matching hashCode.
        	 result = _value == ((Case)o)._value;
         }
         return result;
	}

	/**
	 * Return the hash code (the enum value integer).
	 * @return
	 */
	@Override
	public int hashCode () {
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
	 * Supplies the case keywords as the allowed Ant attribute values.
	 */
	public static class AntAttribute extends EnumeratedAttribute {
		public String[] getValues () {
			return _enum.getNames();
		}
	}

}
