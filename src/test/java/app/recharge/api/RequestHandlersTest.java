/*
 * Calls the app's remaining request classes directly and checks the code and message each listener
 * receives, against the backend that start() takes from TestBackend.restart(). Reply.of wraps a
 * call that takes a listener and returns what that listener was told. The strings compared through
 * toString read as code, a colon, then the message. Within a test the calls depend on their order,
 * because each later call sees the server state that the earlier ones left behind.
 */
package app.recharge.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Reply.form;
import static testsupport.Reply.url;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.KycHandler;
import app.network.UpdateHandler;
import backend.StubBackend;
import config.AppConstants;
import requests.LoginRequest;
import session.AppSession;
import testsupport.Reply;
import testsupport.TestBackend;

/**
 * The other requests, called as written. (SendStatusHandler and StatusResponseHandler run in
 * the login and registration screen tests, StatusRequester in ReportHandlersTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @Before
    public void start() {
        backend = TestBackend.restart();
    }

    @Test
    public void kycIsUpdatedOnceAndShowsInTheStatus() {
        // Runs before any update, so user 102 still reads kycstatus NONE.
        Reply status = Reply.of(l -> KycHandler.getInstance(context)
                .sendRequest(l, url("/api/kyc/status"), form("userid", "102")));
        assertEquals("KYC_VALID", status.code);
        assertTrue(status.message.contains("\"kycstatus\":\"NONE\""));
        // The same PAN and Aadhaar are sent twice. The first update is approved and the second is
        // refused as already approved, so a KYC update cannot be repeated.
        assertEquals("UPDATE: KYC approved", Reply.of(l -> UpdateLoader.getInstance(context).sendRequest(l,
                url("/api/kyc/update"), form("userid", "102", "pan", "ABCDE1234F", "aadhar", "234567890123")))
                .toString());
        assertEquals("FAILED: KYC already approved", Reply.of(l -> UpdateLoader.getInstance(context).sendRequest(l,
                url("/api/kyc/update"), form("userid", "102", "pan", "ABCDE1234F", "aadhar", "234567890123")))
                .toString());
        // After the approved update, the status call for the same user reads APPROVED.
        assertTrue(Reply.of(l -> KycHandler.getInstance(context).sendRequest(l, url("/api/kyc/status"),
                form("userid", "102"))).message.contains("\"kycstatus\":\"APPROVED\""));
    }

    @Test
    public void outletAcceptUpdateAndOfferAnswer() {
        // Outlet info for user 101 comes back with code 200 and the raw JSON as the message, so
        // the key order of that JSON is part of what is compared.
        assertEquals("200: {\"firstname\":\"Ravi\",\"lastname\":\"Distributors\",\"username\":\"9876543210\","
                + "\"outletname\":\"Ravi Distributors\"}", Reply.of(l -> OutletInfoLoader.getInstance(context)
                .sendRequest(l, url("/api/account/outlet"), form("userid", "101"))).toString());
        assertEquals("ACCEPT: Terms accepted", Reply.of(l -> AcceptLoader.getInstance(context)
                .sendRequest(l, url("/api/account/accept"), form("userid", "101"))).toString());
        Reply update = Reply.of(l -> UpdateHandler.getInstance(context)
                .sendRequest(l, url("/api/app/update"), form("userid", "101")));
        // The version 1.0 in this reply matches the "App Version: 1.0" text the login screen test
        // expects.
        assertEquals("UPDATE", update.code);
        assertTrue(update.message.contains("\"version\":\"1.0\""));
        // OfferConfigFetcher tells no listener: it only stores the offer in the session.
        OfferConfigFetcher.getInstance(context).request(new Reply(), url("/api/app/offer"), form("userid", "101"));
        // The fetcher reports nothing, so the wait watches the session instead. It ends as soon as
        // any non-empty offer title has been stored.
        TestBackend.await(() -> !AppSession.getSetting("offertitle").isEmpty());
        assertEquals("true Festive offer", AppSession.getSetting("enableoffer") + " "
                + AppSession.getSetting("offertitle"));
    }

    @Test
    public void aLockedAccountIsUnlockedWithItsOtp() {
        // Three logins with a wrong password for 9876500001. Their replies are ignored; the test
        // relies only on the lock those failures leave, which the unlock below then clears.
        for (int i = 0; i < 3; i++) {
            Reply.of(l -> LoginRequest.getInstance(context).sendRequest(l, "0", AppConstants.URL_LOGIN,
                    form("mobile", "9876500001", "password", "wrong-one")));
        }
        // A wrong OTP is tried before the real one is read. This shows that a refused attempt
        // still leaves the issued OTP usable.
        assertEquals("FAILED: Invalid OTP", Reply.of(l -> UnlockLoader.getInstance(context)
                .sendRequest(l, url("/api/account/unlock"), form("mobile", "9876500001", "otp", "000000")))
                .toString());
        String otp = backend.lastOtp("unlock");
        assertEquals("UNLOCK: Account unlocked, please login", Reply.of(l -> UnlockLoader.getInstance(context)
                .sendRequest(l, url("/api/account/unlock"), form("mobile", "9876500001", "otp", otp))).toString());
        // The right password logs in only after the unlock above. Without it, the three earlier
        // failures would still block this login.
        assertEquals("SUCCESS", Reply.of(l -> LoginRequest.getInstance(context).sendRequest(l, "0",
                AppConstants.URL_LOGIN, form("mobile", "9876500001", "password", "child123"))).code);
    }

    @Test
    public void ordersAndChargesComeBackRaw() {
        // An amount of 100 lies inside the 10.00 to 50000.00 range, so the reply is ORDERID. The
        // order id must match the last one the backend recorded for 9876543210, the mobile of user
        // 101.
        Reply order = Reply.of(l -> OrderIdLoader.getInstance(context).sendRequest(l, AppConstants.UPI_ORDER_URL,
                form("userid", "101", "wallet", "main", "amount", "100")));
        assertEquals("ORDERID", order.code);
        assertTrue(order.message.contains("\"orderid\":\"" + backend.lastOrderId("9876543210") + "\""));
        // An amount of 5 is below the 10.00 minimum, so the order is refused with the range in the
        // message.
        assertEquals("FAILED: Amount must be between Rs 10.00 and Rs 50000.00", Reply.of(l -> OrderIdLoader
                .getInstance(context).sendRequest(l, AppConstants.UPI_ORDER_URL,
                        form("userid", "101", "wallet", "main", "amount", "5"))).toString());
        Reply cashfree = Reply.of(l -> CashfreeRequester.getInstance(context).request(l,
                AppConstants.ENDPOINT_REQUEST_TOKEN, form("userid", "101", "type", "dmr", "amount", "200")));
        assertEquals("CASHFREE", cashfree.code);
        // Only the prefix of order_token is checked, since the rest of the token varies.
        assertTrue(cashfree.message.contains("\"order_token\":\"session_"));
        // Code DIS with the whole charge breakdown as the message. Comparing the full string fixes
        // the key order as well as the amounts.
        assertEquals("DIS: {\"amt\":\"3.00\",\"discount\":\"0.00\",\"returnonsurcharge\":\"0.00\",\"total\":\"3.00\"}",
                Reply.of(l -> GenericRequester.getInstance(context).request(l, AppConstants.REQUEST_STATUS,
                        form("userid", "101", "requestcode", "504", "requesttype", "1"))).toString());
    }
}
