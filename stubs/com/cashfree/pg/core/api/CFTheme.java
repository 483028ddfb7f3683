/*
 * Stand-in for the Cashfree SDK's drop-checkout theme (com.cashfree.pg:api), not served by Maven
 * Central. The stand-in shows no UI, so the colours are not kept.
 */
package com.cashfree.pg.core.api;

public class CFTheme {

    public static class CFThemeBuilder {

        public CFThemeBuilder setNavigationBarBackgroundColor(String color) {
            return this;
        }

        public CFThemeBuilder setNavigationBarTextColor(String color) {
            return this;
        }

        public CFThemeBuilder setButtonBackgroundColor(String color) {
            return this;
        }

        public CFThemeBuilder setButtonTextColor(String color) {
            return this;
        }

        public CFThemeBuilder setPrimaryTextColor(String color) {
            return this;
        }

        public CFThemeBuilder setSecondaryTextColor(String color) {
            return this;
        }

        public CFTheme build() {
            return new CFTheme();
        }
    }
}
