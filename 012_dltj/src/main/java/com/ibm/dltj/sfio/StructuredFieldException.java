package com.ibm.dltj.sfio;

/**
 * An exception thrown when an error occurs while
 * manipulating structured fields.
 */
public class StructuredFieldException
    extends Exception
{
    static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n"; }

    /**
     * A fixed serialVersionUID keeps the serialized form of this exception compatible across
     * changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create an empty structured field exception.
     */
    public StructuredFieldException()
    {
        super();
    }

    /**
     * Create a structured field exception with a message.
     * @param aMessage the exception's message.
     */
    public StructuredFieldException(String aMessage)
    {
        super(aMessage);
    }
}
