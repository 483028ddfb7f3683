/*
 * Stand-in for the Cashfree payment gateway SDK's service (com.cashfree.pg:api), which is not
 * served by Maven Central. No payment is ever taken: every checkout ends as the user backing out
 * would, with onPaymentFailure for the session's order, so the screen then asks the server.
 */
package com.cashfree.pg.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckoutPayment;

public class CFPaymentGatewayService {

    private static final CFPaymentGatewayService INSTANCE = new CFPaymentGatewayService();

    private CFCheckoutResponseCallback callback;

    public static CFPaymentGatewayService getInstance() {
        return INSTANCE;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) {
        this.callback = callback;
    }

    public void doPayment(Context context, CFDropCheckoutPayment payment) {
        cancel(payment.getCfSession());
    }

    public void doPayment(Context context, CFUPIIntentCheckoutPayment payment) {
        cancel(payment.getCfSession());
    }

    /** Reports the checkout as cancelled, after the caller has returned, as the SDK's UI would. */
    private void cancel(CFSession session) {
        final CFCheckoutResponseCallback target = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) {
                target.onPaymentFailure(new CFErrorResponse("Payment cancelled by the user"), session.getOrderId());
            }
        });
    }
}
