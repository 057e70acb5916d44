/*
 * Callbacks that FinePassportManager fires on passport login and logout.
 */
package com.fr.base.passport;

public interface FinePassportListener {

    void onLoginSuccess();

    void onLogout();
}
