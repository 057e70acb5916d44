/*
 * Maps a timeout kind to the exception reported for that session.
 */
package com.fr.web.session;

public interface TimeoutSessionInfoReminder {
    TimeoutSessionException getErrorTextByType(TimeoutSessionType type);
}
