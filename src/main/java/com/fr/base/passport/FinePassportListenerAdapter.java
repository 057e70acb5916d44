/*
 * An empty listener base, so subclasses override only the event they need.
 */
package com.fr.base.passport;

public abstract class FinePassportListenerAdapter implements FinePassportListener {

    @Override
    public void onLoginSuccess() {
        // do nothing
    }

    @Override
    public void onLogout() {
        // do nothing
    }
}
