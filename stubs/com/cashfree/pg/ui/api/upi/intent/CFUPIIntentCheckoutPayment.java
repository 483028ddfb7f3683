/*
 * Stand-in for the Cashfree SDK's UPI-intent payment (com.cashfree.pg:api), not served by Maven
 * Central.
 */
package com.cashfree.pg.ui.api.upi.intent;

import com.cashfree.pg.core.api.CFSession;

/**
 * Keeps only the session; the builder drops the UPI app order and theme the Cashfree SDK uses.
 */
public class CFUPIIntentCheckoutPayment {

    private final CFSession session;

    private CFUPIIntentCheckoutPayment(CFSession session) {
        this.session = session;
    }

    public CFSession getCfSession() {
        return session;
    }

    public static class CFUPIIntentPaymentBuilder {

        private CFSession session;

        public CFUPIIntentPaymentBuilder setSession(CFSession session) {
            this.session = session;
            return this;
        }

        public CFUPIIntentPaymentBuilder setCfUPIIntentCheckout(CFUPIIntentCheckout checkout) {
            return this;
        }

        public CFUPIIntentPaymentBuilder setCfIntentTheme(CFIntentTheme theme) {
            return this;
        }

        public CFUPIIntentCheckoutPayment build() {
            return new CFUPIIntentCheckoutPayment(session);
        }
    }
}
