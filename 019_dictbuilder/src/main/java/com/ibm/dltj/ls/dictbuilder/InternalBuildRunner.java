/*
 * Runs LSDictionaryBuilder either from the command line or from code, and routes its output
 * through one shared logger. From the command line, an optional first argument sends the records
 * to a socket or turns logging off, and standard output and error are redirected into that logger.
 * Used as an object, setLogLevel and setLogStream set up the same static logger before build is
 * called. The nested stream, handler and formatter classes turn buffered console text into log
 * records and write those records out line by line.
 */
package com.ibm.dltj.ls.dictbuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SocketHandler;
import java.util.logging.StreamHandler;

/**
 * This helper class is the interface to run the builder itself,
 * independent of the semantic tagger main application.
 * It uses the LSDictionaryBuilder class and provides
 * extra functions like printing logs into the output stream
 * or socket.
 */
public class InternalBuildRunner {

    private static final String UTF_8 = "utf-8";
    /**
     * Shared by every instance and by main, so level and handler changes made here also affect
     * LSDictionaryBuilder's own messages.
     */
    final static Logger s_logger = Logger.getLogger(LSDictionaryBuilder.class.getName());

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
    }

    /**
     * The last argument is always the configuration path; the streams are redirected only when a
     * log argument comes before it. With no arguments, args[args.length - 1] throws, and the catch
     * below prints the stack trace.
     */
    public static void main(final String[] args) {
        PrintStream originalErr = System.err;
        PrintStream originalOut = System.out;

        try {
            if (args.length > 1) {
                setLogSocket(args[0]);

                // Autoflush makes println flush the buffer, so each printed line becomes one log
                // record: SEVERE for error output, INFO for standard output.
                System.setErr(new PrintStream(new LogOutputStream(Level.SEVERE), true, UTF_8));
                System.setOut(new PrintStream(new LogOutputStream(Level.INFO), true, UTF_8));
            }
            s_logger.log(Level.INFO, "Semantic Dictionary Builder");
            LSDictionaryBuilder.main(new String[] {args[args.length - 1]});
        } catch (final UnsupportedEncodingException e) {
            //Not very likely. Just die.
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // The flush comes before the restore so that text still buffered is logged while the
            // redirect is active.
            System.err.flush();
            System.out.flush();
            System.setErr(originalErr);
            System.setOut(originalOut);
        }
    }

    private static void setLogSocket(final String arg) {
        // "-nolog" silences the logger; anything else must have the form host:port.
        if ("-nolog".equals(arg)) {
            s_logger.setLevel(Level.OFF);
            return;
        }
        // Exactly two parts are needed, so "localhost:5000" connects and "localhost" or "a:b:c"
        // leaves logging unchanged. A port that is not a number also returns without any change.
        final String []propStrings = arg.split(":");
        if (propStrings != null && propStrings.length == 2) {
            int port = -1;
            try {
                port = Integer.parseInt(propStrings[1]);
            } catch (final NumberFormatException nfe) {
                return;
            }

            try {
                final Handler h = new SocketHandler(propStrings[0], port);
                h.setEncoding(UTF_8);
                h.setFormatter(new SocketFormatter());
                s_logger.addHandler(h);
                // Stops parent handlers, so records go only to the socket; if the connection
                // fails, no handler is added and the parent handlers stay in use.
                s_logger.setUseParentHandlers(false);
            } catch (final SecurityException ex) {
                ;
            } catch (final IOException ex) {
                ;
            }
        }
    }

    public void setLogLevel(final Level level) {
        s_logger.setLevel(level);
    }

    public void setLogStream(final OutputStream outStream) {
        try {
            final Handler h = new FlushStreamHandler(outStream, new VerySimpleFormatter());
            h.setEncoding(UTF_8);
            // The handler copies the logger level only when one is set explicitly. Each call adds
            // another handler.
            if (s_logger.getLevel() != null) {
                h.setLevel(s_logger.getLevel());
            }
            s_logger.addHandler(h);
            s_logger.setUseParentHandlers(false);
        } catch (final SecurityException ex) {
            ;
        } catch (final IOException ex) {
            ;
        }
    }

    public void build(final URL url) throws Exception {
        s_logger.log(Level.INFO, "Semantic Dictionary Builder");
        final LSDictionaryBuilder lsdb = new LSDictionaryBuilder();
        lsdb.build(url);
    }

    private static class SocketFormatter extends Formatter {

        @Override
        public String format(final LogRecord r) {
            final Level level = r.getLevel();
            String lvlPrefix;
            // The prefix is chosen by level threshold, so SEVERE gives "s:msg", WARNING gives
            // "w:msg", and INFO or anything lower gives "i:msg".
            if (level.intValue() >= Level.SEVERE.intValue()) {
                lvlPrefix = "s:";
            } else if (level.intValue() >= Level.WARNING.intValue()) {
                lvlPrefix = "w:";
            } else {
                lvlPrefix = "i:";
            }

            return new StringBuilder()
            .append(lvlPrefix)
            .append(formatMessage(r))
            .append('\n').toString();
        }
    }

    private static class LogOutputStream extends ByteArrayOutputStream {
        private final Level _level;
        LogOutputStream(final Level level) {
            _level = level;
        }
        /**
         * Decodes the buffer as UTF-8 and trims it; blank output such as an empty println produces
         * no record.
         */
        private void log() {
            try {
                if (size() == 0) {
                    return;
                }
                final String s = toString(UTF_8).trim();
                if (s.length() == 0) {
                    return;
                }
                final LogRecord lr = new LogRecord(_level, s);
                s_logger.log(lr);
            } catch (final UnsupportedEncodingException ex) {;}
        }
        @Override
        public void close() throws IOException {
            log();
            super.close();
        }

        @Override
        public void flush() throws IOException {
            log();
            // Reset after logging, so the next record holds only the text written since this
            // flush; close logs but does not reset.
            reset();
            super.flush();
        }
    }

    private static class FlushStreamHandler extends StreamHandler {
        FlushStreamHandler(final OutputStream os, final Formatter f) {
            super(os, f);
        }

        @Override
        public void publish(final LogRecord record) {
            if (record != null) {
                super.publish(record);
                // Flushing after each record pushes every line to the stream at once instead of
                // leaving it buffered in the handler.
                flush();
            }
        }
    }

    private static class VerySimpleFormatter extends Formatter {
        @Override
        public String format(final LogRecord record) {
            // Only the message and a newline, with no level or timestamp.
            return new StringBuilder()
            .append(formatMessage(record))
            .append('\n').toString();
        }
    }

}
