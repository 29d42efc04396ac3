package com.ibm.dltj.icu;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SocketHandler;
import java.util.logging.StreamHandler;

/**
 * Log for all output information, error, and warnings.
 *
 */
public class Log
{
   /**
    * The logger instance.
    */
   private static final Logger s_logger = 
      Logger.getLogger( Constants.PACKAGE, Messages.BUNDLE_NAME );

   /** Log handler. */
   private static Handler s_handler;

   // Create a handler that writes all levels to the console.
   static
   {
      // Messages passed to the logger are resource bundle keys, formatted with the Messages
      // bundle. The default handler writes to standard error and passes all levels, so filtering
      // is done by the logger level.
      s_handler = new ConsoleHandler();
      s_handler.setLevel( Level.ALL );
      s_handler.setFormatter( new VerySimpleFormatter() );
      s_logger.addHandler( s_handler );
      // Without this, the root console handler would print each record a second time.
      s_logger.setUseParentHandlers( false );
   }

   static String  getCopyright()
   {
      return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
   }


  /**
    * Default constructor.
    */
   private Log() {
   }

   /**
    * Set the logging level.
    *
    * @param level The logging level at which messages should be logged.
    */
   public static void setLevel( final Level level )
   {
      // Only the logger level changes here; handler levels stay as they are.
      s_logger.setLevel( level );
   }

   /**
    * Getter for the underlying logger level.
    * @return the logger level
    */
   static Level getLevel()
   {
      return s_logger.getLevel();
   }

   /**
    * Change the {@link Handler} to write all log records to a file with the
    * specified name.
    *
    * @param logname The name of the file to write.
    */
   static void setLog( final String logname )
   {
      try
      {
         // Only one handler is active at a time: the current one is removed before its replacement
         // is added.
         final Handler handler = new FileHandler( logname );
         handler.setFormatter( new VerySimpleFormatter() );
         handler.setEncoding( Constants.UTF8 );
         s_logger.removeHandler( s_handler );
         closeIfFileHandler( s_handler );
         s_handler = handler;
         s_logger.addHandler( s_handler );
      }
      catch ( SecurityException se )
      {
         System.err.println( Messages.format( "error.logsecex", se.getMessage() ) );
      }
      catch ( IOException e )
      {
         System.err.println( Messages.format( "error.logioe", e.getMessage() ) );
      }
   }

   /**
    * Change the {@link Handler} to write all log records to the given stream.
    *
    * @param log The stream to log to.
    */
   static void setLog( final OutputStream log )
   {
      try
      {
         s_logger.removeHandler( s_handler );
         closeIfFileHandler( s_handler );
         s_handler = new FlushStreamHandler( log, new VerySimpleFormatter() );
         s_handler.setEncoding( Constants.UTF8 );
         // getLevel is null while the level is inherited. An explicit level is copied so that
         // FINEST trace records from -trace are not dropped by StreamHandler's default INFO level.
         if ( s_logger.getLevel() != null )
         {
            s_handler.setLevel( s_logger.getLevel() );
         }
         s_logger.addHandler( s_handler );
      }
      catch ( SecurityException se )
      {
         System.err.println( Messages.format( "error.logsecex", se.getMessage() ) );
      }
      catch ( IOException e )
      {
         System.err.println( Messages.format( "error.logioe", e.getMessage() ) );
      }
   }

   /**
    * Change the {@link Handler} to write all log records to a socket on the
    * specified host and port number.
    * 
    * @param host the host name
    * @param port the port number
    */
   static void setLogSocket( final String host, final int port )
   {
      try
      {
         // SocketHandler connects in its constructor, so an unreachable host fails here with
         // IOException.
         final Handler handler = new SocketHandler( host, port );
         handler.setEncoding( Constants.UTF8 );
         // Socket records get a severity prefix so the receiver can tell errors, warnings and info
         // apart.
         handler.setFormatter( new SocketFormatter() );
         s_logger.removeHandler( s_handler );
         closeIfFileHandler( s_handler );
         s_handler = handler;
         s_logger.addHandler( s_handler );
      }
      catch ( SecurityException se )
      {
         System.err.println( Messages.format( "error.logsecex", se.getMessage() ) );
      }
      catch ( IOException e )
      {
         System.err.println( Messages.format( "error.logioe", e.getMessage() ) );
      }
   }

   /**
    * Closes the given handler if it writes to a file.
    *
    * @param handler The handler that was replaced.
    */
   private static void closeIfFileHandler( final Handler handler )
   {
      if ( handler instanceof FileHandler )
      {
         handler.close();
      }
   }

   /**
    * Log an INFO msg with no token substitution.
    *
    * @param key A message key matching a ResourceBundle key.
    */
   public static void logMsg( final String key )
   {
      // The key is looked up in the resource bundle when the record is formatted.
      s_logger.log( Level.INFO, key );
   }

   /**
    * Log an INFO msg with a multiple token substitution.
    *
    * @param key A message key matching a ResourceBundle key.
    * @param subs This list of token substitutes.
    */
   public static void logMsg( final String key, final Object[] subs )
   {
      // An Object[] argument picks this overload, so each element fills its own placeholder, {0},
      // {1} and so on.
      s_logger.log( Level.INFO, key, subs );
   }

   /**
    * Log an INFO msg with a one token substitution.
    *
    * @param key A message key matching a ResourceBundle key.
    * @param sub The token substitute.
    */
   public static void logMsg( final String key, final Object sub )
   {
      // The single substitute fills placeholder {0}.
      s_logger.log( Level.INFO, key, sub );
   }

   /**
    * Log an INFO msg with a two token substitution.
    *
    * @param key A message key matching a ResourceBundle key.
    * @param sub1 The token substitute.
    * @param sub2 The second token substitute.
    */
   public static void logMsg( final String key, final Object sub1,
                              final Object sub2 )
   {
      s_logger.log( Level.INFO, key, new Object[] { sub1, sub2 } );
   }

   /**
    * Log an error with no token substitution.
    *
    * @param key Key matching the desired message.
    */
   public static void logError( final String key )
   {
      s_logger.log( Level.SEVERE, key );
   }

   /**
    * Log an error with a single token substitution.
    *
    * @param key Key matching the desired message.
    * @param sub1 The token substitution value.
    */
   public static void logError( final String key, final Object sub1 )
   {
      s_logger.log( Level.SEVERE, key, sub1 );
   }

   /**
    * Log an error with a two token substitutions.
    *
    * @param key Key matching the desired message.
    * @param sub1 The first token substitution value.
    * @param sub2 The second token substitution value.
    */
   public static void logError( final String key, final Object sub1,
                                final Object sub2 )
   {
      s_logger.log( Level.SEVERE, key, new Object[] { sub1, sub2 } );
   }

   /**
    * Log an error with a three token substitutions.
    *
    * @param key Key matching the desired message.
    * @param sub1 The first token substitution value.
    * @param sub2 The second token substitution value.
    * @param sub3 The third token substitution value.
    */
   public static void logError( final String key, final Object sub1,
                                final Object sub2, final Object sub3 )
   {
      s_logger.log( Level.SEVERE, key, new Object[] { sub1, sub2, sub3 } );
   }

   /**
    * Log an error with multiple token substitutions.
    *
    * @param key Key matching the desired message.
    * @param subs Token substitution value.
    */
   public static void logError( final String key, final Object[] subs )
   {
      s_logger.log( Level.SEVERE, key, subs );
   }

   public static void logWarning( final String key )
   {
      s_logger.log( Level.WARNING, key );
   }

   public static void logWarning( final String key, final Object sub )
   {
      s_logger.log( Level.WARNING, key, sub );
   }

   public static void logWarning( final String key, final Object sub1,
                                  final Object sub2 )
   {
      s_logger.log( Level.WARNING, key, new Object[] { sub1, sub2 } );
   }

   public static void logWarning( final String key, final Object[] subs )
   {
      s_logger.log( Level.WARNING, key, subs );
   }

   /**
    * Returns {@code true} if the trace logging level is enabled.
    *
    * @return {@code true} if tracing is enabled; {@code false} otherwise
    */
   public static boolean isTraceEnabled()
   {
      // Checks only the logger level, not the handler's; use it to skip building trace arguments.
      return s_logger.isLoggable( Level.FINEST );   // FINEST is used for trace
   }

   /**
    * Log a trace message.
    *
    * @param key Key matching the desired message.
    * @param subs Token substitution value.
    */
   public static void logTrace( final String key, final Object[] subs )
   {
      s_logger.log( Level.FINEST, key, subs );   // FINEST is used for trace
   }

   public static void logTrace( final String key, final Object sub )
   {
      // Same as the Object overload of logMsg: the value fills {0}.
      s_logger.log( Level.FINEST, key, new Object[] { sub } );   // FINEST is used for trace
   }

   public static void logTrace( final String key, final Object sub1,
                                final Object sub2 )
   {
      s_logger.log( Level.FINEST, key, new Object[] { sub1, sub2 } );   // FINEST is used for trace
   }

   public static void logTrace( final String key, final Object sub1,
                                final Object sub2, final Object sub3 )
   {
      s_logger.log( Level.FINEST, key, new Object[] { sub1, sub2, sub3 } );   // FINEST is used for trace
   }

   public static void logTrace( final String key )
   {
      s_logger.log( Level.FINEST, key );   // FINEST is used for trace
   }

   /**
    * Sends a log record directly to the underlying logger.
    * @param lr the record to log
    */
   public static void log( final LogRecord lr )
   {
      s_logger.log( lr );
   }

   /**
    * Handler which forces a flush on every record.
    */
   private static class FlushStreamHandler
      extends StreamHandler
   {
      FlushStreamHandler( final OutputStream out, final Formatter formatter )
      {
         super( out, formatter );
      }

      /** @see Handler#publish */
      public void publish( final LogRecord record )
      {
         // Null records are ignored.
         if ( record != null )
         {
            super.publish( record );
            // Flushing after every record makes output appear at once, e.g. in the Ant log,
            // instead of when the buffer fills or the handler closes.
            flush();
         }
      }
   }

   /**
    * Formatter for the SocketHandler.  This is used only for logging to a
    * socket and prefixes each message with a short severity marker.
    */
   private static class SocketFormatter
      extends Formatter
   {
      SocketFormatter()
      {
      }

      /** @see java.util.logging.Formatter#format(java.util.logging.LogRecord) */
      public String format( final LogRecord record )
      {
         final String sev;
         final Level level = record.getLevel();
         // SEVERE (1000) and above gives "s:", WARNING (900) up to SEVERE gives "w:", all lower
         // levels including FINEST give "i:", e.g. "s:" followed by the message.
         if ( level.intValue() >= Level.SEVERE.intValue() )
         {
            sev = "s:";
         }
         else if ( level.intValue() >= Level.WARNING.intValue() )
         {
            sev = "w:";
         }
         else  // info
         {
            sev = "i:";
         }
         return new StringBuffer()
            .append( sev )
            .append( formatMessage( record ) ).append(  '\n' )
            .toString();
      }
   };

   /**
    * A very simple formatter that writes the message followed by a
    * linefeed.
    */
   private static class VerySimpleFormatter
      extends Formatter
   {
      VerySimpleFormatter()
      {
      }

      /** @see java.util.logging.Formatter#format(java.util.logging.LogRecord) */
      public String format( final LogRecord record )
      {
         // No level, time or source is written, only the formatted message and a newline.
         return new StringBuffer()
            .append( formatMessage( record ) ).append(  '\n' )
            .toString();
      }
   };
}
