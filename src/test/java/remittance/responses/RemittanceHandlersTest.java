/*
 * Calls the app's remittance and payout request handlers directly, each through Reply.of, which
 * waits until a handler reports a code, against a StubBackend restarted for each test. The tests
 * follow whole flows: remitter lookup, limits and bank lists; adding a beneficiary and confirming
 * it with the OTP the backend issued; registering and verifying a new remitter; verifying an
 * account, paying it and reading the status; and a payout. Results are checked in three places:
 * the reply's code and message, the shared caches and session the handlers fill, and the balances
 * read straight from the backend.
 */
package remittance.responses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Reply.form;
import static testsupport.Reply.url;

import android.content.Context;

import beans.RemitterLimitBean;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.transfer.PaymentStatusHandler;
import app.transfer.StatusRequest;
import app.transfer.TransferStatusHandler;
import app.transfer.UpiResponseHandler;
import backend.StubBackend;
import cache.RemittanceCache;
import config.AppConstants;
import holder.ListHolder;
import model.Beneficiary;
import session.AppSession;
import testsupport.Reply;
import testsupport.TestBackend;

/** The remittance and payout handlers, called as written, against the backend's remitters. */
@RunWith(RobolectricTestRunner.class)
public class RemittanceHandlersTest {

    /**
     * Used both as the remitter and as the beneficiary's mobile; it is a remitter the seed backend
     * already knows, unlike 9812345678, which the tests use as an unknown one.
     */
    private static final String REMITTER = "9876543210";
    /**
     * Requesters keep the first context they are given, and TestBackend.restart drops those
     * instances, so each test binds them to this test's application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @Before
    public void start() {
        backend = TestBackend.restart();
    }

    /**
     * Only the account number varies between callers; the rest of the form is fixed on remitter
     * 101's seed data.
     */
    private static Map<String, String> beneficiary(String account) {
        return form("userid", "101", "mobile", REMITTER, "bankid", "1", "benificiary_name", "Asha Verma",
                "benificiary_mobile", REMITTER, "benificiary_account_no", account, "benificiary_ifsc", "SBIN0000001");
    }

    /**
     * Reads the last entry of the shared static list, so it fails with an
     * IndexOutOfBoundsException if the list is empty.
     */
    private static Beneficiary lastListed() {
        return (Beneficiary) ListHolder.beneficiaryList.get(ListHolder.beneficiaryList.size() - 1);
    }

    @Test
    public void remitterLookupLimitsAndBanks() {
        // An unknown remitter gives RNF and fills the registration fields cache with 3 entries;
        // the known one gives TXN and puts its name into the session.
        assertEquals("RNF: Remitter not registered", Reply.of(l -> RemitterDetailsRequest.getInstance(context)
                .sendRequest(l, AppConstants.REQUEST_REMITTER_PRIMARY, form("userid", "101", "remitter_id",
                        "9812345678"))).toString());
        assertEquals(3, RemittanceCache.registrationFields.size());
        assertEquals("TXN: Remitter found", Reply.of(l -> RemitterDetailsRequest.getInstance(context)
                .sendRequest(l, AppConstants.REQUEST_REMITTER_PRIMARY, form("userid", "101", "remitter_id", REMITTER)))
                .toString());
        assertEquals("Ravi Kumar", AppSession.getSetting("remittername"));
        assertEquals("TXN: Remitter found", Reply.of(l -> RemitterLimitRequest.getInstance(context).sendRequest(l,
                AppConstants.REQUEST_BENEFICIARIES_PRIMARY, form("userid", "101", "mobile", REMITTER))).toString());
        // The limit handler stores its bean in RemittanceCache and also copies the remaining limit
        // into the session, so both read 25000.00.
        RemitterLimitBean limit = (RemitterLimitBean) RemittanceCache.remitterLimits.get(0);
        assertEquals("25000.00 25000.00", limit.getLimit().getTotal() + " " + AppSession.getSetting("remaininglimit"));
        // The two bank-list URLs report different codes, LOAD and LOAD2; the first also fills
        // ListHolder.bankList with 3 banks.
        assertEquals("LOAD: OK", Reply.of(l -> BankListRequest.getInstance(context)
                .sendRequest(l, AppConstants.URL_BANK_LIST_PRIMARY, form("userid", "101"))).toString());
        assertEquals(3, ListHolder.bankList.size());
        assertEquals("LOAD2: OK", Reply.of(l -> BankListRequest.getInstance(context)
                .sendRequest(l, AppConstants.URL_BANK_LIST_SECONDARY, form("userid", "101"))).toString());
    }

    @Test
    public void aBeneficiaryIsConfirmedWithItsOtpAndListed() {
        Reply added = Reply.of(l -> AddBeneficiaryRequest.getInstance(context)
                .sendRequest(l, AppConstants.URL_ADD_BENEFICIARY_PRIMARY, beneficiary("123456789012")));
        assertEquals("ADD", added.code);
        // The add reply carries the new beneficiary's id as its message, and the OTP steps below
        // use that id.
        String id = added.message;
        assertEquals("SEND", Reply.of(l -> OtpResendRequest.getInstance(context)
                .sendRequest(l, url("/api/dmr/p1/otp/resend"), form("userid", "101", "beneficiaryid", id))).code);
        assertEquals("SEND", Reply.of(l -> OtpRequest.getInstance(context)
                .sendRequest(l, url("/api/dmr/p1/otp"), form("userid", "101", "beneficiaryid", id))).code);
        // The size is taken before verifying, so the check below proves that verifying appends
        // exactly one entry.
        int listed = ListHolder.beneficiaryList.size();
        // The extra "ADD_BEN" argument is passed to the list handler on this verify call; the
        // reply adds the beneficiary to the shared list with status 1.
        assertEquals("TXN: Beneficiary verified", Reply.of(l -> BeneficiaryListRequest.getInstance(context)
                .sendRequest(l, url("/api/dmr/p1/beneficiary/verify"), form("userid", "101", "beneficiaryid", id,
                        "otp", backend.lastOtp(id)), "ADD_BEN")).toString());
        assertEquals(listed + 1, ListHolder.beneficiaryList.size());
        assertEquals(id + " 1", lastListed().getId() + " " + lastListed().getStatus());
        // After verification, asking for another OTP is refused with code 0.
        assertEquals("0: Beneficiary already verified", Reply.of(l -> OtpRequest.getInstance(context)
                .sendRequest(l, url("/api/dmr/p1/otp"), form("userid", "101", "beneficiaryid", id))).toString());
        // Looking the remitter up again must keep Asha Verma as the last listed beneficiary.
        assertEquals("TXN", Reply.of(l -> RemitterDetailsRequest.getInstance(context).sendRequest(l,
                AppConstants.REQUEST_REMITTER_PRIMARY, form("userid", "101", "remitter_id", REMITTER))).code);
        assertEquals("Asha Verma", lastListed().getName());
    }

    @Test
    public void aNewRemitterIsVerifiedWithItsOtp() {
        // The register call's message is the key the backend filed the OTP under, so lastOtp can
        // fetch the code for the verify step.
        Reply sent = Reply.of(l -> OtpRequest.getInstance(context).sendRequest(l, url("/api/dmr/p1/remitter/register"),
                form("userid", "101", "mobile", "9812345678", "firstname", "Asha", "lastname", "Verma",
                        "pincode", "700016")));
        assertEquals("SEND", sent.code);
        assertEquals("TXN11: Remitter verified", Reply.of(l -> RemitterVerifyRequest.getInstance(context)
                .sendRequest(l, url("/api/dmr/p1/remitter/verify"), form("userid", "101", "mobile", "9812345678",
                        "otp", backend.lastOtp(sent.message)))).toString());
        assertEquals("1", AppSession.getSetting("remitterverified"));
    }

    @Test
    public void anAccountIsVerifiedThenPaidAndItsStatusRead() {
        // The account check answers through the recharge listener, so Reply also gets a bean; its
        // balance, 1997.00, is read from that bean.
        Reply verified = Reply.of(l -> RechargeBalanceRequest.getInstance(context).sendRequest(l,
                AppConstants.URL_ACCOUNT_VERIFY_PRIMARY, form("userid", "101", "remittermobile", REMITTER,
                        "servicecode", "504", "accountnumber", "123456789012", "ifsc", "SBIN0000001", "bankid", "1",
                        "requestid", "101_1")));
        assertEquals("RVB0: SUCCESS", verified.toString());
        assertEquals("1997.00", verified.bean.getBalance());
        assertEquals("ADD: 1", Reply.of(l -> AddBeneficiaryRequest.getInstance(context)
                .sendRequest(l, AppConstants.URL_ADD_BENEFICIARY_SECONDARY, beneficiary("123456789012"))).toString());
        // The secondary add reports only a count, so the new id is read from the last entry of the
        // shared list.
        String id = lastListed().getId();
        assertTrue(Reply.of(l -> TransactionRequest.getInstance(context).sendRequest(l, url("/api/dmr/p1/transfer"),
                form("userid", "101", "beneficiaryid", id, "amount", "1000", "requestid", "101_2"))).toString()
                .startsWith("TXN: Transfer of Rs 1000.00 to Asha Verma successful"));
        // The DMR wallet is read straight from the backend after the transfer, not from the reply.
        assertEquals("987.00", backend.dmrBalance(REMITTER));
        assertEquals("SIPAY", Reply.of(l -> PaymentStatusRequest.getInstance(context)
                .sendRequest(l, url("/api/dmr/p1/status"), form("userid", "101", "requestid", "101_2"))).code);
    }

    @Test
    public void aPayoutIsCheckedMadeAndItsStatusRead() {
        // The bank check hands back the backend's raw JSON as its message, so the test only looks
        // for the status inside it.
        Reply holder = Reply.of(l -> UpiResponseHandler.getInstance(context).sendRequest(l, AppConstants.BANK_CHECK_URL,
                form("userid", "101", "accountnumber", "123456789012", "ifsc", "SBIN0000001")));
        assertEquals("UPI", holder.code);
        assertTrue(holder.message.contains("\"status\":\"SUCCESS\""));
        assertTrue(Reply.of(l -> StatusRequest.getInstance(context).sendRequest(l, AppConstants.TRANSFER_URL,
                form("userid", "101", "accountname", "Asha Verma", "accountnumber", "123456789012",
                        "ifsc", "SBIN0000001", "amount", "1000", "requestid", "101_3"))).toString()
                .startsWith("SUCCESS: Payout of Rs 1000.00 to Asha Verma successful"));
        // The payout is charged to the main wallet, checked on the backend afterwards.
        assertEquals("3995.00", backend.mainBalance(REMITTER));
        assertEquals("00", Reply.of(l -> PaymentStatusHandler.getInstance(context)
                .sendRequest(l, url("/api/payout/status"), form("userid", "101", "requestid", "101_3"))).code);
        // An unknown request id gives FAILED with "Transaction not found".
        assertEquals("FAILED: Transaction not found", Reply.of(l -> TransferStatusHandler.getInstance(context)
                .sendRequest(l, url("/api/payout/status"), form("userid", "101", "requestid", "101_4"))).toString());
    }
}
