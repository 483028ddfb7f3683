/*
 * Stand-in for the Cashfree SDK's UPI-intent checkout (com.cashfree.pg:api), not served by Maven
 * Central: the order in which UPI apps are offered.
 */
package com.cashfree.pg.ui.api.upi.intent;

import java.util.List;

public class CFUPIIntentCheckout {

    public enum CFUPIApps {
        BHIM, PHONEPE, YES_BANK, IDFC_BANK, AMAZON_PAY, GOOGLE_PAY, ICICI_IMOBILE, AXIS_PAY, CRED
    }

    public static class CFUPIIntentBuilder {

        public CFUPIIntentBuilder setOrder(List<CFUPIApps> order) {
            return this;
        }

        public CFUPIIntentCheckout build() {
            return new CFUPIIntentCheckout();
        }
    }
}
