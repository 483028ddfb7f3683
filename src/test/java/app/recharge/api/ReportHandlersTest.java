/*
 * Runs the report and list handlers against TestBackend after first making the change each report
 * should show: a recharge, a transfer to a downline user, or a payout. Each test checks the code
 * and message the listener hears. It then reads back, through the bean classes, the rows the
 * handler put into ReportStore's static lists and report fields. Within a test the order of calls
 * matters, because the look-ups after the first step expect the data that step produced.
 */
package app.recharge.api;

import static org.junit.Assert.assertEquals;
import static testsupport.Reply.form;
import static testsupport.Reply.url;

import android.content.Context;

import com.norbemex.manrecharge.model.FundReceivedBean;
import com.norbemex.manrecharge.model.HistoryBean;
import com.norbemex.manrecharge.model.LastTenBean;
import com.norbemex.manrecharge.model.PackageBean;
import com.norbemex.manrecharge.model.UserListBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.transfer.BeneficiaryListLoader;
import app.transfer.StatusRequest;
import config.AppConstants;
import model.Beneficiary;
import model.Transaction;
import nh.ReportStore;
import notification.NotificationItem;
import remittance.responses.RechargeBalanceRequest;
import testsupport.Reply;
import testsupport.TestBackend;

/** The report and list handlers, called as written, fill ReportStore from the backend. */
@RunWith(RobolectricTestRunner.class)
public class ReportHandlersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        TestBackend.restart();
    }

    @Test
    public void aRechargeShowsInHistoryLastTenNotificationsAndDayReports() {
        // The recharge reply is the bean object that RechargeBalanceRequest reads.
        assertEquals("RVB0: SUCCESS", Reply.of(l -> RechargeBalanceRequest.getInstance(context).sendRequest(l,
                AppConstants.RECHARGE_URL, form("userid", "101", "operator", "AT", "number", "9876543210",
                        "amount", "100", "requestid", "101_1"))).toString());
        // The history of user 101 now holds the recharge just made. A 100.00 recharge with 2.00
        // commission costs 98.00, and 5000.00 − 98.00 leaves the 4902.00 balance.
        assertEquals("HISTORY: History Load", Reply.of(l -> HistoryLoader.getInstance(context)
                .sendRequest(l, url("/api/report/history"), form("userid", "101"))).toString());
        HistoryBean history = (HistoryBean) ReportStore.historyList.get(0);
        assertEquals("Airtel 100.00 98.00 2.00 4902.00 SUCCESS", history.getOpname() + " " + history.getAmt()
                + " " + history.getDeduction() + " " + history.getComm() + " " + history.getBalance() + " "
                + history.getStatus());
        // TransactionListLoader is sent to CHECK_STATUS_URL and fills lastTenList; its first row
        // is the number just recharged.
        assertEquals("LAST: Transaction Load", Reply.of(l -> TransactionListLoader.getInstance(context)
                .sendRequest(l, AppConstants.CHECK_STATUS_URL, form("userid", "101"))).toString());
        assertEquals("9876543210", ((LastTenBean) ReportStore.lastTenList.get(0)).getMn());
        // NotificationFetcher's reply is ND with the number of notifications, one here for the
        // recharge.
        assertEquals("ND: 1", Reply.of(l -> NotificationFetcher.getInstance(context)
                .request(l, AppConstants.STATUS_URL, form("userid", "101"))).toString());
        assertEquals("Airtel Rs 100.00 for 9876543210 successful",
                ((NotificationItem) ReportStore.notificationList.get(0)).getMessage());
        // MainReportHandler's message is empty; the report lands in ReportStore.mainReport rather
        // than in a list.
        assertEquals("RPM: ", Reply.of(l -> MainReportHandler.getInstance(context)
                .sendRequest(l, url("/api/report/main"), form("userid", "101"))).toString());
        // The figures agree: 5000.00 opening − 100.00 recharged + 2.00 commission = 4902.00
        // closing, which leaves a diff of 0.00.
        assertEquals("5000.00 100.00 2.00 4902.00 0.00", ReportStore.mainReport.getOpeningbal() + " "
                + ReportStore.mainReport.getTotalrecharge() + " " + ReportStore.mainReport.getCommission() + " "
                + ReportStore.mainReport.getClosingbalance() + " " + ReportStore.mainReport.getDiff());
        // The DMR report goes to ReportStore.dmrReport, here the Dealer role with 2000.00 closing.
        assertEquals("RPD: ", Reply.of(l -> DmrReportHandler.getInstance(context)
                .sendRequest(l, url("/api/report/dmr"), form("userid", "101"))).toString());
        assertEquals("Dealer 2000.00", ReportStore.dmrReport.getRolename() + " "
                + ReportStore.dmrReport.getClosingbalance());
    }

    @Test
    public void aDownlineTransferShowsInUsersAndFundReceived() {
        // StatusRequester passes the transfer's statuscode and status on as they are.
        assertEquals("SUCCESS: Rs 500.00 transferred to 9876500001", Reply.of(l -> StatusRequester.getInstance(context)
                .request(l, AppConstants.PATH_PAYMENT_MAIN, form("userid", "101", "recipient", "9876500001",
                        "amount", "500", "code", "1", "wallet", "main"))).toString());
        // The downline list has two users, and the first is the recipient of the Rs 500.00,
        // 9876500001.
        assertEquals("DOWNUSER: Load", Reply.of(l -> DownlineUserHandler.getInstance(context)
                .sendRequest(l, AppConstants.PATH_USER_LIST, form("userid", "101"))).toString());
        assertEquals(2, ReportStore.userList.size());
        assertEquals("9876500001", ((UserListBean) ReportStore.userList.get(0)).getUsername());
        // Fund received is asked for as user 102. Its first row is a 500.00 credit matching the
        // transfer, with 750.00 balance after it.
        assertEquals("FUND: Load", Reply.of(l -> FundReceivedHandler.getInstance(context)
                .sendRequest(l, url("/api/report/fund-received"), form("userid", "102"))).toString());
        FundReceivedBean fund = (FundReceivedBean) ReportStore.fundReceivedList.get(0);
        assertEquals("500.00 0.00 750.00 Cash Deposit 9876543210", fund.getCREDIT() + " " + fund.getDEBIT() + " "
                + fund.getBalance() + " " + fund.getPaymentMode() + " " + fund.getPaymentby());
    }

    @Test
    public void packagesLoad() {
        assertEquals("PK: Load", Reply.of(l -> PackageListFetcher.getInstance(context)
                .request(l, url("/api/recharge/packages"), form("userid", "101"))).toString());
        // Index 1 is checked, the second package, Gold.
        assertEquals("Gold", ((PackageBean) ReportStore.packageList.get(1)).getName());
    }

    @Test
    public void payoutListsAreEmptyUntilAPayoutIsMade() {
        // Before any payout, the report list and the beneficiary list both fail with their own
        // not-found texts.
        assertEquals("LIST: Data Not Found!", Reply.of(l -> app.transfer.TransactionListLoader.getInstance(context)
                .sendRequest(l, AppConstants.TRANSFER_REPORT_URL, form("userid", "101"))).toString());
        assertEquals("BENE: Not load!", Reply.of(l -> BeneficiaryListLoader.getInstance(context)
                .sendRequest(l, url("/api/payout/beneficiaries"), form("userid", "101"))).toString());
        // Only the code of the payout reply is compared.
        assertEquals("SUCCESS", Reply.of(l -> StatusRequest.getInstance(context).sendRequest(l,
                AppConstants.TRANSFER_URL, form("userid", "101", "accountname", "Asha Verma",
                        "accountnumber", "123456789012", "ifsc", "SBIN0000001", "amount", "1000"))).code);
        assertEquals("LIST: Load", Reply.of(l -> app.transfer.TransactionListLoader.getInstance(context)
                .sendRequest(l, AppConstants.TRANSFER_REPORT_URL, form("userid", "101"))).toString());
        // The payout now shows in transferReportList, with 1005.00 as your cost against the
        // 1000.00 sent.
        Transaction row = (Transaction) ReportStore.transferReportList.get(0);
        assertEquals("Asha Verma 1000.00 1005.00 SUCCESS", row.getAcName() + " " + row.getAmount() + " "
                + row.getYourCost() + " " + row.getStatus());
        // The account paid now appears in ekoBeneficiaryList, so the beneficiary load succeeds
        // where it failed above.
        assertEquals("BENE: Load", Reply.of(l -> BeneficiaryListLoader.getInstance(context)
                .sendRequest(l, url("/api/payout/beneficiaries"), form("userid", "101"))).toString());
        assertEquals("123456789012", ((Beneficiary) ReportStore.ekoBeneficiaryList.get(0)).getAcNo());
    }
}
