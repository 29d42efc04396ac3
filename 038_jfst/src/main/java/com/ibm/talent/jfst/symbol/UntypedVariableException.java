package com.ibm.talent.jfst.symbol;

/**
 * Thrown when compiling a variable that has no type.
 */
public class UntypedVariableException extends SymbolCompileException {
   /**
    * Declaring this static method here hides any same-named one in a superclass rather than
    * overriding it.
    */
   static String getCopyright() {
      String copyright = "\n\n" +
         "(C) Copyright Sample Vendor 2006, 2013.\n\n";
      return copyright;
   }

   /** generated serial version UID */
   private static final long serialVersionUID = 1L;

   /**
    * default constructor
    */
   public UntypedVariableException() { super(); }

   /**
    * constructor from a message string and references
    * @param message format string using UIMA conventions
    * @param refs references to substitute for the format strings in the message
    */
   public UntypedVariableException(String message, Object... refs) { super(message, refs); }

   /** constructor from another exception with a message
    * @param message message to add to the thrown exception
    * @param refs references to substitute for the format strings in the message
    * @param cause the other Throwable to place on the calling stack
    * */
   public UntypedVariableException(String message, Object[] refs, Throwable cause) {
      // A call with a String, an Object[] and a Throwable binds here, not to the varargs
      // constructor, because Java tries fixed-arity overloads first.
      super(message, refs, cause);
   }

   /** constructor from another exception with a message key and message
    * @param messageFile message file to use
    * @param messageKey message key to use
    * @param refs references to substitute for the format strings in the message
    * @param cause the other Throwable to place on the calling stack
    * */
   public UntypedVariableException(String messageFile, String messageKey, Object[] refs, Throwable cause) {
      super(messageFile, messageKey, refs, cause);
   }

   /** constructor from a message key and message
    * @param messageFile message file to use
    * @param messageKey message key to use
    * @param refs references to substitute for the format strings in the message
    * */
   public UntypedVariableException(String messageFile, String messageKey, Object[] refs) {
      // A call with two strings and an Object[] lands here as file plus key, not as message plus
      // refs, because fixed arity wins over varargs.
      super(messageFile, messageKey, refs);
   }

   /** constructor from another exception
    * @param cause the other Throwable to place on the calling stack
    * */
   public UntypedVariableException(Throwable cause) {
      super(cause);
   }

}
