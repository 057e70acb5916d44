/*
 * An @Focus method that returns IGNORE skips recording.
 */
package com.fr.intelli.record;

public enum FocusPolicy {
    IGNORE, SYSTEM
}
