/*
 * Stand-in for the Cashfree SDK's checkout callback (com.cashfree.pg:api), not served by Maven
 * Central.
 */
package com.cashfree.pg.core.api.callback;

import com.cashfree.pg.core.api.utils.CFErrorResponse;

public interface CFCheckoutResponseCallback {

    void onPaymentVerify(String orderId);

    void onPaymentFailure(CFErrorResponse cfErrorResponse, String orderId);
}
