/*
 * Stand-in for the Cashfree SDK's UPI-intent theme (com.cashfree.pg:api), not served by Maven
 * Central. The stand-in shows no UI, so the colours are not kept.
 */
package com.cashfree.pg.ui.api.upi.intent;

public class CFIntentTheme {

    public static class CFIntentThemeBuilder {

        public CFIntentThemeBuilder setBackgroundColor(String color) {
            return this;
        }

        public CFIntentThemeBuilder setPrimaryTextColor(String color) {
            return this;
        }

        public CFIntentTheme build() {
            return new CFIntentTheme();
        }
    }
}
