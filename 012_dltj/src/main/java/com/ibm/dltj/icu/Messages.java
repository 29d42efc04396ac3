package com.ibm.dltj.icu;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides a wrapper around a ResourceBundle to do messages with formatting.
 *
 */
public class Messages
{
   static String  getCopyright()
   {
      return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
   }

   /**
    * Name of the properties file containing the messages.
    */
   static final String BUNDLE_NAME = "com.ibm.dltj.icu.Messages"; //$NON-NLS-1$

   /**
    * The ResourceBundle that contains all the messages for this build.
    */
   private static final ResourceBundle RESOURCE_BUNDLE =
      ResourceBundle.getBundle( BUNDLE_NAME );


   /** Default constructor. */
   private Messages()
   {
   }

   /**
    * Get the message from a resource bundle based on the provided key.
    *
    * @param key Key matching the desired message.
    * @return The message with that key.  If that key is not found, the key
    * is surrounded by exclamation marks, such as:
    * "<CODE>!key!</CODE>"
    */
   public static String get( final String key )
   {
      try
      {
         // A missing key returns "!key!" instead of throwing, e.g. "!usage!" when the usage key is
         // absent.
         return RESOURCE_BUNDLE.getString( key );
      }
      catch ( MissingResourceException e )
      {
         // Give back a simple invalid result indicating exactly what was
         // requested.
         return new StringBuffer()
            .append( '!').append( key).append( '!' ).toString();
      }
   }

   /**
    * Return a message with a single token substituted.
    *
    * @param key A key matching a message and formatted to MessageFormat form.
    * @param sub The token substitute.
    * @return The message with the token substituted.
    */
   public static String format( final String key, final Object sub )
   {
      // MessageFormat rules apply: {0} marks the substitute and a literal apostrophe must be
      // doubled. A missing key's "!key!" text has no placeholders, so the substitute is dropped.
      return MessageFormat.format( get( key ), sub );
   }

   /**
    * Return a message with a two token substituted.
    *
    * @param key A key matching a message and formatted to MessageFormat form.
    * @param sub1 The token substitute.
    * @param sub2 The second token substitute.
    * @return The message with the tokens substituted.
    */
   public static String format( final String key, final Object sub1,
                                final Object sub2 )
   {
      return MessageFormat.format( get( key ), sub1, sub2 );
   }

   /**
    * Return a message with a numeric token substituted.
    *
    * @param key A key matching a message and formatted to MessageFormat form.
    * @param number The token substitute.
    * @return The message with the {0} token substituted.
    */
   public static String format( final String key, final int number )
   {
      // The number is formatted with locale grouping, e.g. 12345 becomes "12,345" in English
      // locales.
      return MessageFormat.format( get( key ), new Integer( number ) );
   }

   /**
    * Return a message with a multiple tokens substituted.
    *
    * @param key A key matching a message and formatted to MessageFormat form.
    * @param sub An array of token substitute.
    * @return The message with the tokens substituted.
    */
   public static String format( final String key, final Object[] sub )
   {
      // Each array element fills its own placeholder, {0}, {1} and so on.
      return MessageFormat.format( get( key ), sub );
   }
}
