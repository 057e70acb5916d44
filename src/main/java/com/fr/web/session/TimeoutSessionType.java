/*
 * Reasons a session may have ended, used to choose the timeout exception. DEFAULT covers an ID
 * found in none of the recorder's sets.
 */
package com.fr.web.session;

public enum TimeoutSessionType {
    LIFECYCLE_END,
    INTELLI_RELEASE,
    ADMIN_DELETE,
    DEFAULT
}
