package com.crystalnix.terminal.utils.reporting;

import timber.log.Timber;

/**
 * Replacement of the terminal library's error reporter (not available): no crash-reporting
 * service is in the build, so the exceptions the app reports go to the debug log.
 */
public final class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();
    private final Logger logger = new Logger();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Writes reported exceptions to the log. */
    public static final class Logger {
        public void logException(Throwable throwable) {
            Timber.e(throwable);
        }

        public void logException(Throwable throwable, String message) {
            Timber.e(throwable, message);
        }
    }
}
