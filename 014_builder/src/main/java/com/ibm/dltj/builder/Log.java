package com.ibm.dltj.builder;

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
 * Logging mechanism.
 */
public class Log {
    
    /**
     * The logger carries the message bundle, so every string passed to log() is a key into
     * Messages.BUNDLE_NAME. Formatter.formatMessage looks the key up and interpolates the
     * parameters. A key missing from the bundle is printed as the key itself.
     */
    private static final Logger s_logger = Logger.getLogger("com.ibm.dltj.builder", Messages.BUNDLE_NAME);
    private static Handler s_handler = new ConsoleHandler();

    static {
            // ConsoleHandler defaults to INFO. Opening it to ALL leaves filtering to the logger
            // level alone, so setLevel(FINEST) really shows trace output.
            s_handler.setLevel(Level.ALL);
            s_handler.setFormatter(new VerySimpleFormatter());
            s_logger.addHandler(s_handler);
            // Without this, each record would also reach the root logger's console handler and
            // print a second time in the default two-line format.
            s_logger.setUseParentHandlers(false);
    }
    
    /* prevent this class from being constructed */
    private Log() {
    }

    /**
     * Set the log level to one of ALL, CONFIG, FINE, FINER, FINEST, INFO, OFF, SEVERE, WARNING.
     * 
     * @param level The level.
     */
    public static void setLevel(Level level) {
        s_logger.setLevel(level);
    }
    
    /**
     * Get the current log level.
     * 
     * @return The current log level.
     */
    static Level getLevel() {
        return s_logger.getLevel();
    }

    /**
     * Detach the current handler, closing it when it owns its file or socket.
     */
    private static void detachHandler() {
        s_logger.removeHandler(s_handler);
        if (s_handler instanceof FileHandler || s_handler instanceof SocketHandler) {
            s_handler.close();
        }
    }
    
    /**
     * Replace the current log handler with one that writes the log messages
     * to the file at <code>logFilePath</code>.
     *
     * @param logFilePath a file path for the file to receive the log messages
     */
    static void setLog(String logFilePath) {

        try {
            // The old handler is detached before the new one is built. If construction throws, the
            // logger is left without this handler until the next successful set call.
            detachHandler();
            // FileHandler starts at level ALL, so unlike the stream variant no level needs
            // copying.
            s_handler = new FileHandler(logFilePath);
            s_handler.setFormatter(new VerySimpleFormatter());
            // UTF-8 is set explicitly so localized messages in any script are written the same
            // whatever the platform default charset is.
            s_handler.setEncoding("utf-8");
            s_logger.addHandler(s_handler);
        } catch (SecurityException e) {
            // Failures go to System.err rather than the log, since at this point the logger has no
            // working handler of its own.
            System.err.println(Messages.format("error.logsecex", e.getMessage()));
        } catch (IOException e) {
            System.err.println(Messages.format("error.logioe", e.getMessage()));
        }
    }

    /**
     * Replace the current log handler with one that writes the log messages
     * to <code>outStream</code>, flushing after each message.
     *
     * @param outStream An outputStream for sending the log messages
     */
    static void setLog(OutputStream outStream) {

        try {
            detachHandler();
            // The flushing subclass makes each message visible to the stream's reader as soon as
            // it is logged, not when a buffer fills.
            s_handler = new FlushStreamHandler(outStream, new VerySimpleFormatter());
            s_handler.setEncoding("utf-8");
            // StreamHandler defaults to INFO, so FINE to FINEST records would be dropped here even
            // when the logger passes them. Opening it to ALL leaves filtering to the logger level
            // alone.
            s_handler.setLevel(Level.ALL);
            s_logger.addHandler(s_handler);
        } catch (SecurityException e) {
            System.err.println(Messages.format("error.logsecex", e.getMessage()));
        } catch (IOException e) {
            System.err.println(Messages.format("error.logioe", e.getMessage()));
        }
    }

    /**
     * Replace the current log handler with one that sends the log messages
     * to a socket.
     *
     * @param host the host to connect to
     * @param port the port to connect to
     */
    static void setLogSocket(String host, int port) {

        try {
            detachHandler();
            s_handler = new SocketHandler(host, port);
            s_handler.setEncoding("utf-8");
            // The socket receiver sees a severity prefix on each line, because it cannot read the
            // LogRecord level.
            s_handler.setFormatter(new SocketFormatter());
            s_logger.addHandler(s_handler);
        } catch (SecurityException e) {
            System.err.println(Messages.format("error.logsecex", e.getMessage()));
        } catch (IOException e) {
            System.err.println(Messages.format("error.logioe", e.getMessage()));
        }
    }

    /**
     * Log an informational message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code>.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logMsg(String key) {
        s_logger.log(Level.INFO, key);
    }

    /**
     * Log an informational message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code> with arguments
     * <code>args</code> interpolated.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logMsg(String key, Object []args) {
        s_logger.log(Level.INFO, key, args);
    }

    /**
     * Log an informational message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code> with argument
     * <code>arg</code> interpolated.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logMsg(String key, Object arg) {
        // A single argument becomes parameter {0} of the bundle pattern.
        s_logger.log(Level.INFO, key, arg);
    }

    /**
     * Log an informational message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code> with arguments
     * <code>arg1</code> and <code>arg2</code> interpolated.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logMsg(String key, Object arg1, Object arg2) {
        // The two arguments fill {0} and {1} in that order.
        s_logger.log(Level.INFO, key, new Object[] { arg1, arg2 });
    }

    /**
     * Log an error message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code>.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logError(String key) {
        s_logger.log(Level.SEVERE, key);
    }

    /**
     * Log an error message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code> with the argument
     * <code>arg</code> interpolated.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logError(String key, Object arg) {
        s_logger.log(Level.SEVERE, key, arg);
    }

    /**
     * Log an error message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code> with arguments
     * <code>arg1</code> and <code>arg2</code> interpolated.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logError(String key, Object arg1, Object arg2) {
        s_logger.log(Level.SEVERE, key, new Object[] { arg1, arg2 });
    }

    /**
     * Log an error message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code> with arguments
     * <code>arg1</code>, <code>arg2</code> and <code>arg3</code> interpolated.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logError(String key, Object arg1, Object arg2, Object arg3) {
        s_logger.log(Level.SEVERE, key, new Object[] { arg1, arg2, arg3 });
    }

    /**
     * Log an error message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code> with arguments
     * <code>args</code> interpolated.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logError(String key, Object []args) {
        s_logger.log(Level.SEVERE, key, args);
    }

    /**
     * Log a warning message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code>.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logWarning(String key) {
        s_logger.log(Level.WARNING, key);
    }

    /**
     * Log a warning message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code> with the argument
     * <code>arg</code> interpolated.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logWarning(String key, Object arg) {
        s_logger.log(Level.WARNING, key, arg);
    }

    /**
     * Log a warning message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code> with arguments
     * <code>arg1</code> and <code>arg2</code> interpolated.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logWarning(String key, Object arg1, Object arg2) {
        s_logger.log(Level.WARNING, key, new Object[] { arg1, arg2 });
    }

    /**
     * Log a warning message.
     * <p>
     * The message is the <code>String</code> found in the message file denoted
     * by <code>Messages.BUNDLE_NAME</code> at the key <code>key</code> with arguments
     * <code>args</code> interpolated.
     * 
     * @param key the key in the language message file of the log entry
     */
    public static void logWarning(String key, Object []args) {
        s_logger.log(Level.WARNING, key, args);
    }

    /**
     * Returns <code>true</code> if trace logging is enabled.
     * 
     * @return <code>true</code> if trace logging is enabled, otherwise <code>false</code>.
     */
    public static boolean isTraceEnabled() {
        // Callers test this before logTrace, so that argument arrays and log calls are skipped
        // when FINEST is filtered out by the logger level.
        return s_logger.isLoggable(Level.FINEST);
    }

    /**
     * Log a trace message at level FINEST.
     * 
     * @param key the key in the language message file of the log entry.
     * @param args arguments for the message.
     */
    public static void logTrace(String key, Object []args) {
        s_logger.log(Level.FINEST, key, args);
    }

    /**
     * Log a trace message at level FINEST.
     * 
     * @param key the key in the language message file for the log entry.
     * @param arg an argument for use in the message.
     */
    public static void logTrace(String key, Object arg) {
        // The argument is wrapped so it fills {0}, exactly as the array overload would.
        s_logger.log(Level.FINEST, key, new Object[]{arg});
   }

    /**
     * Log a trace message at level FINEST.
     * 
     * @param key the key in the language message file for the log entry.
     * @param arg an argument for use in the message.
     * @param arg2 a second argument for use in the message.
     */
    public static void logTrace(String key, Object arg, Object arg2) {
        s_logger.log(Level.FINEST, key, new Object[]{arg, arg2});
   }

    /**
     * Log a trace message at level FINEST.
     * 
     * @param key the key in the language message file for the log entry.
     * @param arg an argument for use in the message.
     * @param arg2 a second argument for use in the message.
     * @param arg3 a third argument for use in the message.
     */
    public static void logTrace(String key, Object arg, Object arg2, Object arg3) {
        s_logger.log(Level.FINEST, key, new Object[]{arg, arg2, arg3});
   }

    /**
     * Log a trace message at level FINEST.
     * 
     * @param key the key in the language message file for the log entry.
     */
    public static void logTrace(String key) {
        s_logger.log(Level.FINEST, key);
    }

    /**
     * The caller supplies the level, message and parameters. None of the helpers' fixed levels
     * apply.
     */
    public static void log(LogRecord log) {
        s_logger.log(log);
    }

    /**
     * Writes only the formatted message, one per line.
     */
    private static class VerySimpleFormatter extends Formatter {

        VerySimpleFormatter() {}

        public String format(LogRecord record) {
            // formatMessage resolves the key through the bundle and applies the parameters. The
            // newline is a fixed '\n', not the platform line separator.
            return formatMessage(record) + '\n';
        }
    }

    /**
     * Writes the formatted message prefixed with its severity ("s:", "w:" or "i:").
     */
    private static class SocketFormatter extends Formatter {

        SocketFormatter() {
        }

        public String format(LogRecord record) {
            Level level = record.getLevel();

            String prefix;
            // Bands are chosen by numeric level, so custom levels fall into the nearest band below
            // them. For example, with SEVERE=1000 and WARNING=900, a level of 950 gets "w:", while
            // INFO (800) and everything finer get "i:".
            if (level.intValue() >= Level.SEVERE.intValue()) {
                prefix = "s:";
            } else if (level.intValue() >= Level.WARNING.intValue()) {
                prefix = "w:";
            } else {
                prefix = "i:";
            }

            return prefix  + formatMessage(record) + '\n';
        }
    }

    private static class FlushStreamHandler extends StreamHandler {

        FlushStreamHandler(OutputStream out, Formatter formatter) {
            super(out, formatter);
        }

        /**
         * Null records are ignored. Every published record is flushed at once so that output
         * interleaves correctly with other writers on the same stream.
         */
        public void publish(LogRecord record) {
            if (record != null) {
                super.publish(record);
                flush();
            }
        }
    }
}
