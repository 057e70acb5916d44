/*
 * Exception describing a timed-out session together with the client IP. The base version carries
 * empty message, code and reason keys. toString looks up the code and reason through the locale
 * provider and prints them with the IP, so subclasses supply real keys by overriding errorCode and
 * errorReason.
 */
package com.fr.web.session;

import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.locale.InterProviderFactory;

public class TimeoutSessionException extends IntelligenceLocalizedException {
    private static final long serialVersionUID = -7956270671588341850L;

    private String ip;

    public TimeoutSessionException() {
        super("");
    }

    public String errorReason() {
        return "";
    }

    public String errorSolution() {
        return "";
    }

    @Override
    public String errorCode() {
        return "";
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public boolean validateKey() {
        return true;
    }

    @Override
    public String toString() {
        String errorCode = InterProviderFactory.getProvider().getLocText(errorCode());
        String reason = InterProviderFactory.getProvider().getLocText(errorReason());
        return new StringBuilder().append("ErrorCode: ")
                .append(errorCode).append(" , reason: ")
                .append(reason).append(", ip: ")
                .append(getIp())
                .toString();
    }
}
