package com.ibm.dltj.builder;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

/**
 * This interface provides inter class communication and command support for the builder.
 */
public interface BuilderSupport {

	/**
	 * Register the given gloss implementation class for the given id.
	 * 
	 * @param glossId The integer index identifying the gloss entry.
	 * @param glossClass The class for the proxy.
	 * @param javaFileData
	 *            An array of bytes wherein is kept the Java source of this
	 *            specific gloss class.
	 * @exception DLTException
	 *                Thrown if anything goes wrong.
	 */
	public void registerGloss (int glossId, Class<? extends Gloss> glossClass, byte[] javaFileData) throws DLTException;

	/**
	 * Find the gloss class with the given package qualified name.
	 * @param className
	 * @return
	 */
	public Class<?> findGlossClass (String className);
}
