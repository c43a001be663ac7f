package app.core.util;

import android.os.Handler;
import android.util.Log;

import app.binding.Injector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static logging front. Writing to the file needs an instance that is enabled and has a log file;
 * otherwise only logcat output happens.
 */
public class Logger implements Injector.Component {

    public static void setLevel(LogLevel level) {
        Logger.level = level;
    }

    public enum LogLevel {
        SILENT, DEFAULT, VERBOSE
    }

    private static Logger instance;
    private static LogLevel level = LogLevel.VERBOSE;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.SSS",
            Locale.getDefault());

    private boolean enabled;
    private File logFile;
    private Handler handler;

    @Override
    public void initialize() {
        instance = this;
    }

    /**
     * Checks the log file's status.
     * @return true if log file ready to use
     */
    private static boolean isFileReady() {
        return instance != null && instance.enabled && instance.logFile != null;
    }

    public static void warn(String tag, String message) {
        if (LogFormatter.shouldLog(tag)) {
            String logTag = LogFormatter.buildTag(tag);
            // Only VERBOSE passes this check, so DEFAULT and SILENT keep messages out of logcat
            // while the file queue below still receives them.
            if (level.compareTo(LogLevel.VERBOSE) >= 0) {
                Log.w(logTag, message);
            }
            // The file line uses the raw tag without the caller suffix.
            enqueue(tag + " : " + message, System.currentTimeMillis());
        }
    }

    /**
     * Logs the specified message.
     * @param message log event
     * @param date event's creation date
     */
    private static void enqueue(String message, long date) {
        if (isFileReady()) {
            // Sending through the handler moves the file write onto the handler's looper thread
            // instead of the caller's.
            instance.handler.obtainMessage(100, new LogRecord(message, date)).sendToTarget();
        }
    }


    public static void info(String tag, String message) {
        if (LogFormatter.shouldLog(tag)) {
            String logTag = LogFormatter.buildTag(tag);
            if (level.compareTo(LogLevel.VERBOSE) >= 0) {
                Log.i(logTag, message);
            }
            enqueue(tag + " : " + message, System.currentTimeMillis());
        }
    }

    public static void error(String tag, String message) {
        if (LogFormatter.shouldLog(tag)) {
            String logTag = LogFormatter.buildTag(tag);
            if (level.compareTo(LogLevel.VERBOSE) >= 0) {
                Log.e(logTag, message);
            }
            enqueue(tag + " : " + message, System.currentTimeMillis());
        }
    }

    /**
     * Logs error.
     * @param problem error to log
     */
    public static void logException(Throwable problem) {
        // Under SILENT neither the stack trace nor the file entry is produced. Unlike warn, info
        // and error, this skips the module filter.
        if (level.compareTo(LogLevel.DEFAULT) < 0 || problem == null) {
            return;
        }
        problem.printStackTrace();
        enqueue(problem.getMessage(), System.currentTimeMillis());
    }

    /**
     * This class represents a single log entry.
     */
    private static final class LogRecord {

        private final String message;
        private final long timestamp;

        /**
         * Creates the instance of {@link LogRecord} with specified message
         * and timestamp.
         * @param message message to log
         * @param timestamp date of event
         */
        public LogRecord(String message, long timestamp) {
            this.message = message;
            this.timestamp = timestamp;
        }

    }

}
