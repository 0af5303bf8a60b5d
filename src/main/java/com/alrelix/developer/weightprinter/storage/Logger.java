/*
 * Defines logging entry points whose bodies are all empty, so every call, such as the one in
 * LogDbHelper, does nothing.
 */
package com.alrelix.developer.weightprinter.storage;

public class Logger {
    public static void logError(final String error) {
    }

    public static void logDebug(final String debug) {
    }

    public static void logWarning(final String tag, final String warning) {
    }

    public static void logErrorTagged(final String tag, final String error) {
    }


    public static void logDebugTagged(final String tag, final String debug) {
    }

}
