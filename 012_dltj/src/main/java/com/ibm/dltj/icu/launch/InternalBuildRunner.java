package com.ibm.dltj.icu.launch;

import com.ibm.dltj.icu.IcuRuleParser;
import com.ibm.dltj.icu.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Basic class launcher.  Runs simply {@link IcuRuleParser}, with the exception that
 * it provides logging for stdout/stderr when necessary.
 */
public class InternalBuildRunner {

    private static final String UTF_8 = "utf-8";
    
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n";
    }

    private InternalBuildRunner() {
    }
    
    /**
     * @param args command line arguments, passed on to {@link IcuRuleParser}.
     */
    public static void main(String[] args) {
        // The original streams are saved so the finally block can put them back, even when the
        // parser throws.
        final PrintStream stderr = System.err;
        final PrintStream stdout = System.out;
        // Log's console handler takes System.err when Log is loaded: load it before System.err is
        // redirected into the log, or each record would be written back into the log without end.
        Log.isTraceEnabled();
        try {
            // With autoflush on, each println flushes, so each call is logged as its own record
            // and the buffer is then emptied.
            System.setErr(new PrintStream(new LogOutputStream(Level.SEVERE), true, UTF_8));
            System.setOut(new PrintStream(new LogOutputStream(Level.INFO), true, UTF_8));
            IcuRuleParser.main(args);
        } catch (UnsupportedEncodingException enc) {
            // ignore, UTF-8 is supported
        } finally {
            // Flushing logs any text still buffered without a trailing newline.
            System.err.flush();
            System.out.flush();
            // Restoring the streams sends any output after the parser returns to the console
            // again.
            System.setErr(stderr);
            System.setOut(stdout);
        }
    }
    
    private static class LogOutputStream extends ByteArrayOutputStream {
        private final Level _level;
        
        LogOutputStream(Level level) {
            super();
            _level = level;
        }

        /**
         * Sends the buffered text as one record at _level. Trimming drops the trailing newline, so
         * empty or blank-line output produces no record.
         */
        private void log() {
            try {
                if (this.size() == 0) {
                    return;
                }
                String s = this.toString(UTF_8).trim();
                if (s.length() == 0) {
                    return;
                }
                Log.log(new LogRecord(_level, s));
            } catch (UnsupportedEncodingException e) {
                // ignore, UTF-8 is supported
            }
        }
        
        public void close() throws IOException {
            log();
            super.close();
        }
        
        public void flush() throws IOException {
            log();
            // The buffer is reset after logging so the next flush logs only new text and does not
            // repeat it.
            this.reset();
            super.flush();
        }
    }
}
