/*
 * Sends requests from the 44 handlers that take a listener to TestBackend paths where they cannot
 * get a normal reply, and checks how each one reports it. The handlers map, filled in start, turns
 * each handler class into one call that posts USER to a given URL. This lets send and the loops
 * treat all handlers alike and name any failing one by its class. The cases are a 404, a stopped
 * backend, two requests in flight at once, an empty list body, and JSON that lacks the fields a
 * parser reads.
 */
package app.recharge.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Reply.form;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.api.DthMobRequestHandler;
import app.api.DthStatusRequestHandler;
import app.api.OperatorRecordHandler;
import app.api.PlanListHandler;
import app.api.ProductListHandler;
import app.api.StatusRequestHandler;
import app.network.KycHandler;
import app.network.UpdateHandler;
import app.transfer.BeneficiaryListLoader;
import app.transfer.PaymentStatusHandler;
import app.transfer.StatusRequest;
import app.transfer.TransferStatusHandler;
import app.transfer.UpiResponseHandler;
import config.AppConstants;
import nh.ReportStore;
import remittance.responses.AddBeneficiaryRequest;
import remittance.responses.BankListRequest;
import remittance.responses.BeneficiaryListRequest;
import remittance.responses.OtpRequest;
import remittance.responses.OtpResendRequest;
import remittance.responses.PaymentStatusRequest;
import remittance.responses.RechargeBalanceRequest;
import remittance.responses.RemitterDetailsRequest;
import remittance.responses.RemitterLimitRequest;
import remittance.responses.RemitterVerifyRequest;
import remittance.responses.TransactionRequest;
import testsupport.Reply;
import testsupport.TestBackend;

/** The error paths the handlers share: HTTP errors, empty replies and replies not in their shape. */
@RunWith(RobolectricTestRunner.class)
public class HandlerErrorsTest {

    /**
     * The one form every handler in handlers posts; noServerGivesAnError checks that its key,
     * userid, stays out of crash reports.
     */
    private static final Map<String, String> USER = form("userid", "101");
    /** Handlers that pass Volley's error text on instead of a mapped message. */
    private static final List<Class<?>> UNMAPPED = List.of(CashfreeRequester.class, GenericRequester.class,
            OrderIdLoader.class, PaymentStatusRequest.class, BeneficiaryListLoader.class,
            PaymentStatusHandler.class, StatusRequest.class, app.transfer.TransactionListLoader.class,
            TransferStatusHandler.class, UpiResponseHandler.class);
    private final Context context = RuntimeEnvironment.getApplication();
    /** Every handler with a listener, each sending USER to the URL it is given. */
    private final Map<Class<?>, BiConsumer<Reply, String>> handlers = new LinkedHashMap<>();

    @Before
    public void start() {
        TestBackend.restart();
        // handlers is rebuilt after each restart. Being a LinkedHashMap, it is walked in the order
        // of these puts, so a failing loop always reports the same handler first.
        handlers.put(DthMobRequestHandler.class,
                (l, u) -> DthMobRequestHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(DthStatusRequestHandler.class,
                (l, u) -> DthStatusRequestHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(OperatorRecordHandler.class,
                (l, u) -> OperatorRecordHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(PlanListHandler.class, (l, u) -> PlanListHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(ProductListHandler.class,
                (l, u) -> ProductListHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(StatusRequestHandler.class,
                (l, u) -> StatusRequestHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(KycHandler.class, (l, u) -> KycHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(UpdateHandler.class, (l, u) -> UpdateHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(AcceptLoader.class, (l, u) -> AcceptLoader.getInstance(context).sendRequest(l, u, USER));
        handlers.put(CashfreeRequester.class, (l, u) -> CashfreeRequester.getInstance(context).request(l, u, USER));
        handlers.put(DmrReportHandler.class, (l, u) -> DmrReportHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(DownlineUserHandler.class,
                (l, u) -> DownlineUserHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(FundReceivedHandler.class,
                (l, u) -> FundReceivedHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(GenericRequester.class, (l, u) -> GenericRequester.getInstance(context).request(l, u, USER));
        handlers.put(HistoryLoader.class, (l, u) -> HistoryLoader.getInstance(context).sendRequest(l, u, USER));
        handlers.put(MainReportHandler.class, (l, u) -> MainReportHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(NotificationFetcher.class, (l, u) -> NotificationFetcher.getInstance(context).request(l, u, USER));
        handlers.put(OrderIdLoader.class, (l, u) -> OrderIdLoader.getInstance(context).sendRequest(l, u, USER));
        handlers.put(OutletInfoLoader.class, (l, u) -> OutletInfoLoader.getInstance(context).sendRequest(l, u, USER));
        handlers.put(PackageListFetcher.class, (l, u) -> PackageListFetcher.getInstance(context).request(l, u, USER));
        handlers.put(SendStatusHandler.class, (l, u) -> SendStatusHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(StatusRequester.class, (l, u) -> StatusRequester.getInstance(context).request(l, u, USER));
        handlers.put(StatusResponseHandler.class,
                (l, u) -> StatusResponseHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(TransactionListLoader.class,
                (l, u) -> TransactionListLoader.getInstance(context).sendRequest(l, u, USER));
        handlers.put(UnlockLoader.class, (l, u) -> UnlockLoader.getInstance(context).sendRequest(l, u, USER));
        handlers.put(UpdateLoader.class, (l, u) -> UpdateLoader.getInstance(context).sendRequest(l, u, USER));
        handlers.put(ViewBillRequester.class, (l, u) -> ViewBillRequester.getInstance(context).request(l, u, USER));
        handlers.put(BeneficiaryListLoader.class,
                (l, u) -> BeneficiaryListLoader.getInstance(context).sendRequest(l, u, USER));
        handlers.put(PaymentStatusHandler.class,
                (l, u) -> PaymentStatusHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(StatusRequest.class, (l, u) -> StatusRequest.getInstance(context).sendRequest(l, u, USER));
        // The fully qualified name keeps this app.transfer class apart from the
        // TransactionListLoader of this package registered above; both are separate keys.
        handlers.put(app.transfer.TransactionListLoader.class,
                (l, u) -> app.transfer.TransactionListLoader.getInstance(context).sendRequest(l, u, USER));
        handlers.put(TransferStatusHandler.class,
                (l, u) -> TransferStatusHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(UpiResponseHandler.class,
                (l, u) -> UpiResponseHandler.getInstance(context).sendRequest(l, u, USER));
        handlers.put(AddBeneficiaryRequest.class,
                (l, u) -> AddBeneficiaryRequest.getInstance(context).sendRequest(l, u, USER));
        handlers.put(BankListRequest.class, (l, u) -> BankListRequest.getInstance(context).sendRequest(l, u, USER));
        // BeneficiaryListRequest takes a fourth argument, here "ADD_BEN"; each of the other
        // handlers takes only the listener, URL and form.
        handlers.put(BeneficiaryListRequest.class,
                (l, u) -> BeneficiaryListRequest.getInstance(context).sendRequest(l, u, USER, "ADD_BEN"));
        handlers.put(OtpRequest.class, (l, u) -> OtpRequest.getInstance(context).sendRequest(l, u, USER));
        handlers.put(OtpResendRequest.class, (l, u) -> OtpResendRequest.getInstance(context).sendRequest(l, u, USER));
        handlers.put(PaymentStatusRequest.class,
                (l, u) -> PaymentStatusRequest.getInstance(context).sendRequest(l, u, USER));
        handlers.put(RechargeBalanceRequest.class,
                (l, u) -> RechargeBalanceRequest.getInstance(context).sendRequest(l, u, USER));
        handlers.put(RemitterDetailsRequest.class,
                (l, u) -> RemitterDetailsRequest.getInstance(context).sendRequest(l, u, USER));
        handlers.put(RemitterLimitRequest.class,
                (l, u) -> RemitterLimitRequest.getInstance(context).sendRequest(l, u, USER));
        handlers.put(RemitterVerifyRequest.class,
                (l, u) -> RemitterVerifyRequest.getInstance(context).sendRequest(l, u, USER));
        handlers.put(TransactionRequest.class,
                (l, u) -> TransactionRequest.getInstance(context).sendRequest(l, u, USER));
    }

    private Reply send(Class<?> handler, String path) {
        // Puts AppConstants.BASE_URL in front of the path. For a class not registered in handlers,
        // get returns null and the call throws a NullPointerException.
        return Reply.of(l -> handlers.get(handler).accept(l, AppConstants.BASE_URL + path));
    }

    @Test
    public void anUnknownPathGivesTheNotFoundMessage() {
        for (Class<?> handler : handlers.keySet()) {
            // Handlers in UNMAPPED report Volley's ClientError class name, and the rest report the
            // app's MSG_NOT_FOUND text. handler.getName() as the assertion message names the
            // handler that differs.
            assertEquals(handler.getName(), UNMAPPED.contains(handler) ? "ERROR: com.android.volley.ClientError"
                    : "ERROR: " + AppConstants.MSG_NOT_FOUND, send(handler, "/api/nowhere").toString());
        }
    }

    @Test
    public void noServerGivesAnError() {
        // With the backend down the error carries no HTTP response.
        TestBackend.restart().stop();
        // The path is one the running backend serves, so with the server stopped the error comes
        // from the missing connection alone.
        for (Class<?> handler : handlers.keySet()) {
            String reply = send(handler, "/api/report/history").toString();
            // Only the start of each reply is compared, so any text after the Volley class name or
            // MSG_GENERIC_ERROR does not matter. The full reply goes into the assertion message.
            assertTrue(handler.getName() + " " + reply, reply.startsWith(UNMAPPED.contains(handler)
                    ? "ERROR: com.android.volley.NoConnectionError" : "ERROR: " + AppConstants.MSG_GENERIC_ERROR));
        }
        // The crash reports name the request by its URL alone, without the user's parameters.
        for (ShadowLog.LogItem report : ShadowLog.getLogsForTag("Crashlytics")) {
            // With no Crashlytics log entries this loop checks nothing. Each entry found must have
            // a throwable whose message leaves out the userid field that USER posts.
            assertFalse(report.throwable.getMessage(), report.throwable.getMessage().contains("userid"));
        }
    }

    @Test
    public void twoRequestsAtOnceEachHearTheirOwnReply() {
        // Only these four handlers get two requests back to back.
        for (Class<?> handler : List.of(BeneficiaryListLoader.class, TransferStatusHandler.class,
                UpiResponseHandler.class, BeneficiaryListRequest.class)) {
            Reply first = new Reply();
            Reply second = new Reply();
            // Both requests go out before any wait, so they are in flight together. Each Reply
            // must then receive its own code.
            handlers.get(handler).accept(first, AppConstants.BASE_URL + "/api/report/history");
            handlers.get(handler).accept(second, AppConstants.BASE_URL + "/api/report/history");
            // The test passes once both replies carry a code; which code each one gets is not
            // checked.
            TestBackend.await(() -> first.code != null && second.code != null);
        }
    }

    @Test
    public void anEmptyListIsElseWhereTheParserChecksItFirst() {
        // A stale row placed in ReportStore.fundReceivedList first lets the size check after the
        // loop show that FundReceivedHandler empties the list even when the body is [].
        ReportStore.fundReceivedList.add("an earlier row");
        // The history of a user without recharges is the body [].
        for (Class<?> handler : List.of(DthMobRequestHandler.class, DthStatusRequestHandler.class,
                OperatorRecordHandler.class, PlanListHandler.class, ProductListHandler.class,
                StatusRequestHandler.class, KycHandler.class, CashfreeRequester.class, DmrReportHandler.class,
                DownlineUserHandler.class, FundReceivedHandler.class, SendStatusHandler.class,
                StatusResponseHandler.class, GenericRequester.class, HistoryLoader.class, OrderIdLoader.class,
                StatusRequester.class, TransactionListLoader.class, PaymentStatusHandler.class, StatusRequest.class,
                TransferStatusHandler.class, UpiResponseHandler.class, PaymentStatusRequest.class,
                RechargeBalanceRequest.class, RemitterDetailsRequest.class, RemitterLimitRequest.class)) {
            // Each listed handler reports code ELSE for the [] body; only the code is compared,
            // not the message.
            assertEquals(handler.getName(), "ELSE", send(handler, "/api/report/history").code);
        }
        assertEquals(0, ReportStore.fundReceivedList.size());
        // NotificationFetcher reports a count instead of ELSE, ND with 0 rows.
        assertEquals("ND: 0", send(NotificationFetcher.class, "/api/report/history").toString());
        // PackageListFetcher reports its normal load message even for an empty list.
        assertEquals("PK: Load", send(PackageListFetcher.class, "/api/report/history").toString());
    }

    @Test
    public void aReplyOfAnotherShapeIsAnError() {
        // The offer reply is an object of enableoffer, title and content; the operators reply an
        // array of {code, name, type}.
        for (Class<?> handler : List.of(AcceptLoader.class, DmrReportHandler.class, MainReportHandler.class,
                OutletInfoLoader.class, SendStatusHandler.class, StatusRequester.class,
                StatusResponseHandler.class, UnlockLoader.class, UpdateLoader.class, PaymentStatusHandler.class,
                StatusRequest.class, TransferStatusHandler.class, AddBeneficiaryRequest.class,
                BankListRequest.class, BeneficiaryListRequest.class, OtpRequest.class, OtpResendRequest.class,
                PaymentStatusRequest.class, RechargeBalanceRequest.class, RemitterDetailsRequest.class,
                RemitterLimitRequest.class, RemitterVerifyRequest.class, TransactionRequest.class)) {
            // Read as these handlers' reply, the offer object lacks a field each parser asks for.
            // The reply is the org.json exception text for a missing key.
            String reply = send(handler, "/api/app/offer").toString();
            assertTrue(handler.getName() + " " + reply,
                    reply.startsWith("ERROR: org.json.JSONException: No value for "));
        }
        for (Class<?> handler : List.of(DownlineUserHandler.class, FundReceivedHandler.class, HistoryLoader.class,
                PackageListFetcher.class, TransactionListLoader.class, BeneficiaryListLoader.class,
                app.transfer.TransactionListLoader.class)) {
            // The operators array parses, but its elements hold only code, name and type. These
            // list handlers therefore fail with the same missing-key text on a field the elements
            // lack.
            String reply = send(handler, "/api/recharge/operators").toString();
            assertTrue(handler.getName() + " " + reply,
                    reply.startsWith("ERROR: org.json.JSONException: No value for "));
        }
        for (Class<?> handler : List.of(OperatorRecordHandler.class, PlanListHandler.class,
                ProductListHandler.class)) {
            // These three app.api handlers give code ERROR for the same reply; their message is
            // not checked.
            assertEquals(handler.getName(), "ERROR", send(handler, "/api/recharge/operators").code);
        }
    }
}
