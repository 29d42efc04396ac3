/*
 * Picks by argument count: two returns args[1]. Three returns args[1] only if args[2] is null or
 * blank, else null. Four returns args[3] if args[2] is non-blank, else args[1].
 */
package com.ibm.watson.langware.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;

public class DefaultDependentValueNormalizer extends AbstractStringNormalizer
{
	public String normalize(String language, String[] args) throws JFSTNormalizerException
	{
		switch (args.length)
		{
		case 2:
			return args[1];
		case 3:
			return (args[2] != null && args[2].trim().length() != 0) ? null: args[1];
		case 4:
			return (args[2] != null && args[2].trim().length() != 0) ? args[3]: args[1];
		default:
			return null;
		}
	}
}
