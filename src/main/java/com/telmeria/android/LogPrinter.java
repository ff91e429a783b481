/*
 * Writes log lines to android.util.Log. When Logger's shared level is DEBUG or lower, it adds the
 * current thread name to the message and the caller's file and line to the tag. Otherwise it uses
 * a fixed tag and the bare message.
 */
package com.telmeria.android;

import android.util.Log;

public class LogPrinter {

    public int println(int priority, String msg) {
        return Log.println(priority, getCallerTag(5), formatMessage(msg));
    }

    protected String formatMessage(String message) {
        if (Logger.config.level <= Log.DEBUG) {
            message = String.format("[%s] %s", Thread.currentThread().getName(), message);
        }

        return message;
    }

    protected static String getCallerTag(int depth) {
        String tag = "COM.TELMERIA.ANDROID";
        if (Logger.config.level <= Log.DEBUG) {
            // The depth of 5 counts frames down the stack-trace array, so adding or removing a
            // wrapper call between the caller and here shifts which frame gets reported.
            StackTraceElement element = Thread.currentThread().getStackTrace()[depth];
            tag = String.format("%s/%s:%s", tag, element.getFileName(), element.getLineNumber());
        }

        return tag;
    }

}
