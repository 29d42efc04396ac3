/*
 * Error raised when a symbol fails to compile, carrying a message key and arguments that are
 * handed to the superclass with a resource name. The key-first constructors fill in this package's
 * FstSymbols_Messages name.
 */
package com.ibm.talent.jfst.symbol;

import com.ibm.talent.jfst.JFSTAnnotatorInitializationException;

public class SymbolCompileException extends JFSTAnnotatorInitializationException
{
    
        private static final long serialVersionUID = 1L;
    
        static String getCopyright()
        {
            return "\n\n" + "(C) Copyright Example Software Co. 2006, 2013." + "\n\n";
        }
    
        public SymbolCompileException()
        {
        }
    
        private static final String MESSAGE_DIGEST = "com.ibm.talent.jfst.symbol.FstSymbols_Messages";

        /**
         * A call with a key, an Object[] and a Throwable lands here before varargs is tried, so
         * the throwable becomes the cause, as in SymbolCompiler.
         */
        public SymbolCompileException(String key, Object[] arguments, Throwable cause)
        {
            this(MESSAGE_DIGEST, key, arguments, cause);
        }

        public SymbolCompileException(String key, Object... arguments)
        {
            this(MESSAGE_DIGEST, key, arguments);
        }

        public SymbolCompileException(String resourceName, String messageKey, Object[] arguments, Throwable cause)
        {
            super(resourceName, messageKey, arguments, cause);
        }

        public SymbolCompileException(String resourceName, String messageKey, Object[] arguments)
        {
            super(resourceName, messageKey, arguments);
        }
    
        /**
         * @param cause
         */
        public SymbolCompileException(Throwable cause)
        {
            super(cause);
        }
    
    }
