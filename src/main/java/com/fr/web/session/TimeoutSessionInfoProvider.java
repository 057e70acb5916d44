/*
 * Holds the replaceable strategy that builds the exception for each kind of session timeout. The
 * default ignores the type and returns a plain TimeoutSessionException;
 * setTimeoutSessionInfoReminder swaps the strategy for all callers.
 */
package com.fr.web.session;

public class TimeoutSessionInfoProvider {

    private static TimeoutSessionInfoReminder timeoutSessionInfoReminder = new TimeoutSessionInfoReminder() {
        @Override
        public TimeoutSessionException getErrorTextByType(TimeoutSessionType type) {
            return new TimeoutSessionException();
        }
    };

    public static TimeoutSessionInfoReminder getTimeoutSessionInfoReminder() {
        return timeoutSessionInfoReminder;
    }

    public static void setTimeoutSessionInfoReminder(TimeoutSessionInfoReminder timeoutSessionInfoReminder) {
        TimeoutSessionInfoProvider.timeoutSessionInfoReminder = timeoutSessionInfoReminder;
    }

}
