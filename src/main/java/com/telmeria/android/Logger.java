/*
 * Provides static logging calls, one per priority, that return 0 without building anything when
 * the priority is below the shared LogSettings level. Otherwise stringOf turns the message object
 * into text, which goes through String.format only when arguments are given. The result is handed
 * to the shared printer, and its return value is passed back. The throwable forms append a newline
 * and the stack trace text after formatting.
 */
package com.telmeria.android;

import android.util.Log;

/**
 * <p>Simple logging interface for the application.
 * Mimics the api of android.util.Log with parametrized messages, and
 * provides a globally accessible LogSettings object to control
 * the behavior.</p>
 */
public class Logger {

    /**
     * Shared by every method here and read by LogPrinter. With the default INFO level (4), verbose
     * (2) and debug (3) return 0, while info logs because 4 > 4 is false.
     */
    protected static LogSettings config = new LogSettings();
    protected static LogPrinter printer = new LogPrinter();

    public static int verbose(Object msg, Object... args) {
        if (config.level > Log.VERBOSE) return 0;
        String message = StringUtils.stringOf(msg);
        // With no arguments the text is not treated as a pattern, so a lone percent sign logs as
        // is. With arguments, a bad pattern or mismatched argument makes String.format throw.
        if (0 < args.length) message = String.format(message, args);
        return printer.println(Log.VERBOSE, message);
    }

    public static int debug(Object msg, Object... args) {
        if (config.level > Log.DEBUG) return 0;
        String message = StringUtils.stringOf(msg);
        if (0 < args.length) message = String.format(message, args);
        return printer.println(Log.DEBUG, message);
    }

    public static int info(Object msg, Object... args) {
        if (config.level > Log.INFO) return 0;
        String message = StringUtils.stringOf(msg);
        if (0 < args.length) message = String.format(message, args);
        return printer.println(Log.INFO, message);
    }

    public static int warn(Object msg, Object... args) {
        if (config.level > Log.WARN) return 0;
        String message = StringUtils.stringOf(msg);
        if (0 < args.length) message = String.format(message, args);
        return printer.println(Log.WARN, message);
    }

    public static int warn(Throwable t, Object msg, Object... args) {
        if (config.level > Log.WARN) return 0;
        String message = StringUtils.stringOf(msg);
        if (0 < args.length) message = String.format(message, args);
        message += '\n' + Log.getStackTraceString(t);
        return printer.println(Log.WARN, message);
    }

    public static int error(Object msg, Object... args) {
        if (config.level > Log.ERROR) return 0;
        String message = StringUtils.stringOf(msg);
        if (0 < args.length) message = String.format(message, args);
        return printer.println(Log.ERROR, message);
    }

    /**
     * Same as the throwable form of warn, but at ERROR priority.
     */
    public static int error(Throwable t, Object msg, Object... args) {
        if (config.level > Log.ERROR) return 0;
        String message = StringUtils.stringOf(msg);
        if (0 < args.length) message = String.format(message, args);
        message += '\n' + Log.getStackTraceString(t);
        return printer.println(Log.ERROR, message);
    }

}
