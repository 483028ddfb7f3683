/*
 * Stand-in for the Cashfree SDK's payment session (com.cashfree.pg:api), not served by Maven
 * Central: the order id and session token a checkout pays.
 */
package com.cashfree.pg.core.api;

public class CFSession {

    public enum Environment {
        SANDBOX, PRODUCTION
    }

    private final String orderId;

    private CFSession(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public static class CFSessionBuilder {

        private String orderId;

        public CFSessionBuilder setEnvironment(Environment environment) {
            return this;
        }

        public CFSessionBuilder setPaymentSessionID(String paymentSessionId) {
            return this;
        }

        public CFSessionBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public CFSession build() {
            return new CFSession(orderId);
        }
    }
}
