package com.ibm.dltj.builder.launch;

import com.ibm.dltj.builder.DictionaryBuilder;
import com.ibm.dltj.builder.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Calls {@link com.ibm.dltj.builder.DictionaryBuilder#main(String[])} and
 * reroutes errors via logging. Used so that output from the dictionary builder
 * is handled by us for application need.
 */
public class InternalBuildRunner {
   private static final String UTF_8 = "utf-8";

   private InternalBuildRunner() {
      // Do not instantiate
   }
   
   public static void main(final String[] args) {
      final PrintStream originalErr = System.err;
      final PrintStream originalOut = System.out;
      
      // loads the log first: its console handler keeps the System.err it finds, the real one
      Log.isTraceEnabled();
      try {
         // Autoflush is on, so println and array writes flush the stream, and each flush becomes
         // one log record.
         System.setErr(new PrintStream(new LogOutputStream(Level.SEVERE), true, UTF_8));
         System.setOut(new PrintStream(new LogOutputStream(Level.INFO), true, UTF_8));
         // Anything the builder prints goes to the log: standard error as SEVERE, standard output
         // as INFO.
         DictionaryBuilder.main(args);
      }
      catch (final UnsupportedEncodingException e) {
         // Should not occur
         return;
      }
      finally {
         // Restores the streams even when the builder throws, so later output of the JVM is
         // unaffected.
         System.err.flush();
         System.out.flush();
         System.setErr(originalErr);
         System.setOut(originalOut);
      }
   }
   
   private static class LogOutputStream extends ByteArrayOutputStream {
      private final Level _level;
      LogOutputStream(final Level level) {
         _level = level;
      }
      
      /**
       * Produce log for the contents of buffer.
       */
      private void log() {
         try {
            // Whitespace-only chunks, such as a lone line break, produce no record.
            if (size() == 0) {
               return;
            }
            final String data = toString(UTF_8).trim();
            if (data.length() == 0) {
               return;
            }
            final LogRecord log = new LogRecord(_level, data);
            Log.log(log);
         }
         catch (final UnsupportedEncodingException e) {
            // ignore
         }
      }
      
      /** {@inheritDoc} */
      public void close() throws IOException {
         log();
         super.close();
      }
      
      public void flush() throws IOException {
         // Reset after logging so the same text is never logged twice.
         log();
         reset();
         super.flush();
      }
   }
}
