/*
 * Gates log output on a static level, decodes each message with Utils.decryptHexXor, and sends it
 * to Android's Log. Each public method compares logLevel with LogLevel.DEBUG or LogLevel.ERROR,
 * builds the text and passes it to logChunked. logChunked asks LogFormatter whether the tag is
 * enabled, decorates the tag, adds a uid/pid prefix when both are set, and splits long text before
 * printLog picks the Log call. setLogLevel also sets a matching level on the core logger. The uid,
 * pid and logLevel fields are static and shared by every caller.
 */
package com.meltario.freewaysdk.android.utils;

import android.text.TextUtils;
import android.util.Log;

import com.meltario.freewaysdk.android.LogLevel;
import app.core.util.LogFormatter;

public class Logger {
	/**
	 * logChunked adds the process prefix only when both uid and pid differ from -1.
	 */
	public static int uid = -1;
	public static int pid = -1;
	/**
	 * Checked with compareTo, so every gate follows LogLevel's declaration order; it stays ERROR
	 * until setLogLevel is called.
	 */
	private static LogLevel logLevel = LogLevel.ERROR;

	/**
	 * Sets the log level and the matching level of the core logger.
	 * 
	 * @param level
	 *            the new log level
	 */
	public static void setLogLevel(LogLevel level) {
		Logger.logLevel = level;
		// NONE makes the core logger silent, DEBUG makes it verbose, and ERROR or any other value
		// sets its default level.
		switch (level) {
		case NONE:
			app.core.util.Logger.setLevel(app.core.util.Logger.LogLevel.SILENT);
			break;
		case ERROR:
			app.core.util.Logger.setLevel(app.core.util.Logger.LogLevel.DEFAULT);
			break;
		case DEBUG:
			app.core.util.Logger.setLevel(app.core.util.Logger.LogLevel.VERBOSE);
			break;
		default:
			app.core.util.Logger.setLevel(app.core.util.Logger.LogLevel.DEFAULT);
		}
	}

	public static void info(String tag, String msg) {
		// Every info and warn overload uses this gate: text is built only when logLevel sits at or
		// after DEBUG in LogLevel's order.
		if (logLevel.compareTo(LogLevel.DEBUG) >= 0) {
			// Only msg goes through decryptHexXor, which returns an empty string for empty input;
			// the extra argument in the overloads below is appended as plain text after a space.
			logChunked(Log.INFO, tag, Utils.decryptHexXor(msg));
		}
	}

	public static void warn(String tag, String msg, String string) {
		if (logLevel.compareTo(LogLevel.DEBUG) >= 0) {
			// Warn output is gated at DEBUG like info, not at ERROR.
			logChunked(Log.WARN, tag, Utils.decryptHexXor(msg) + " " + string);
		}
	}

	public static void info(String tag, String msg, String string) {
		if (logLevel.compareTo(LogLevel.DEBUG) >= 0) {
			logChunked(Log.INFO, tag, Utils.decryptHexXor(msg) + " " + string);
		}
	}

	public static void info(String tag, String msg, int iterator) {
		if (logLevel.compareTo(LogLevel.DEBUG) >= 0) {
			logChunked(Log.INFO, tag, Utils.decryptHexXor(msg) + " " + iterator);
		}
	}

	/**
	 * Maps an android.util.Log priority to the matching call; any other value is logged at INFO.
	 */
	private static void printLog(int level, String tag, String msg) {
		switch (level) {
		case Log.VERBOSE:
			Log.v(tag, msg);
			break;
		case Log.DEBUG:
			Log.d(tag, msg);
			break;
		case Log.INFO:
			Log.i(tag, msg);
			break;
		case Log.WARN:
			Log.w(tag, msg);
			break;
		case Log.ERROR:
			Log.e(tag, msg);
			break;
		default:
			Log.i(tag, msg);
			break;
		}
	}

	public static void error(String tag, String msg) {
		// Errors need logLevel to reach only ERROR in LogLevel's order, not DEBUG.
		if (logLevel.compareTo(LogLevel.ERROR) >= 0) {
			logChunked(Log.ERROR, tag, Utils.decryptHexXor(msg));
		}
	}

	public static void error(String tag, String msg, String string) {
		if (logLevel.compareTo(LogLevel.ERROR) >= 0) {
			logChunked(Log.ERROR, tag, Utils.decryptHexXor(msg) + " " + string);
		}
	}

	public static void logException(Throwable e) {
		if (logLevel.compareTo(LogLevel.ERROR) >= 0 && e != null) {
			// Printed to standard error by printStackTrace rather than through logChunked, so the
			// tag filter and the uid/pid prefix do not apply.
			e.printStackTrace();
		}
	}

	private static void logChunked(int level, String tag, String msg) {
		// When LogFormatter rejects the tag, nothing at all is printed.
		if (LogFormatter.shouldLog(tag)) {
			// The tag is decorated once, before chunking, so every chunk of one message carries
			// the same tag.
			tag = LogFormatter.appendCaller(tag, 3);

			if (uid != -1 && pid != -1) {
				// uid and pid are joined with no separator: uid 10123 and pid 456 give
				// "UID:10123456 " before the text, and a null msg becomes empty here.
				msg = "UID:" + uid + "" + pid + " " + (msg == null ? "" : msg);
			}

			// An empty or null message still prints one line holding a single space.
			if (TextUtils.isEmpty(msg)) {
				printLog(level, tag, " ");
			} else {
				// Android truncates long log lines, so print in chunks
				while (msg.length() > 4000) {
					printLog(level, tag, msg.substring(0, 4000));
					msg = msg.substring(4000);
				}

				// Prints the remainder of at most 4000 characters; for a 9000-character message
				// the loop has already printed two 4000-character chunks and this prints the last
				// 1000.
				printLog(level, tag, msg);
			}
		}
	}
}
