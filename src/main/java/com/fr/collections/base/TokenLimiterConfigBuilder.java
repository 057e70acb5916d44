/*
 * Collects an optional stopwatch and ticket issuer and builds a token limiter config from them.
 * Any part left unset is filled in at build time with a DefaultSleepingStopwatch or a
 * DefaultTicketIssuer. The setters return the builder, so calls can be chained before build.
 */
package com.fr.collections.base;

import com.fr.collections.api.FineTokenLimiterConfig;
import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.api.TicketIssuer;

public class TokenLimiterConfigBuilder {
    private SleepingStopwatch stopwatch;
    private TicketIssuer issuer;

    public TokenLimiterConfigBuilder setSleepingStopwatch(SleepingStopwatch stopwatch) {
        this.stopwatch = stopwatch;
        return this;
    }

    public TokenLimiterConfigBuilder setTicketIssuer(TicketIssuer issuer) {
        this.issuer = issuer;
        return this;
    }

    /**
     * The defaults are written back into the builder's fields, so a second build on the same
     * builder reuses the same default instances.
     */
    public FineTokenLimiterConfig build() {
        if (stopwatch == null) {
            this.stopwatch = new DefaultSleepingStopwatch();
        }
        if (issuer == null) {
            this.issuer = new DefaultTicketIssuer();
        }
        return new DefaultFineTokenLimiterConfig(this.stopwatch, this.issuer);
    }

    /**
     * A non-static inner class, so each config also keeps a reference to the builder that made it;
     * the getters just return the two values given at construction.
     */
    class DefaultFineTokenLimiterConfig implements FineTokenLimiterConfig {
        private SleepingStopwatch stopwatch;
        private TicketIssuer issuer;

        public DefaultFineTokenLimiterConfig(SleepingStopwatch stopwatch, TicketIssuer issuer) {
            this.stopwatch = stopwatch;
            this.issuer = issuer;
        }

        @Override
        public SleepingStopwatch getSleepingStopwatch() {
            return this.stopwatch;
        }

        @Override
        public TicketIssuer getTicketIssuer() {
            return this.issuer;
        }
    }
}
