/*
 * Stand-in for the Cashfree SDK's error reply (com.cashfree.pg:api), not served by Maven Central.
 */
package com.cashfree.pg.core.api.utils;

public class CFErrorResponse {

    private final String message;

    public CFErrorResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
