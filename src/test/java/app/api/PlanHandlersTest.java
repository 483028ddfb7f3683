/*
 * Drives the recharge look-up handlers of app.api against TestBackend under Robolectric, then
 * checks both the reply each listener hears and what the handler leaves in AppData's static lists.
 * Each call runs through Reply.of, and the expected strings are the reply's code and message as
 * Reply prints them, e.g. "SUCCESS: Load". The tests also fix what a failed look-up does to a list
 * filled earlier. PlanListHandler and OperatorRecordHandler leave the list as it was, while
 * ProductListHandler empties it.
 */
package app.api;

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

import data.AppData;
import model.PlanItem;
import model.ProductItem;
import testsupport.Reply;
import testsupport.TestBackend;

/** Plan, offer and DTH look-ups, called as written, fill AppData or hand the reply on. */
@RunWith(RobolectricTestRunner.class)
public class PlanHandlersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        TestBackend.restart();
    }

    @Test
    public void dthPlansComeWithTheirFourPrices() {
        // Operator TTSK answers with DTH plans, which the handler stores in AppData.planList.
        assertEquals("SUCCESS: Load", Reply.of(l -> PlanListHandler.getInstance(context)
                .sendRequest(l, url("/api/recharge/dth-plans"), form("userid", "101", "operator", "TTSK"))).toString());
        assertEquals(3, AppData.planList.size());
        // A prepaid operator has no DTH plans: the server says so and the list stays.
        assertEquals("FAILED: Data not found!", Reply.of(l -> PlanListHandler.getInstance(context)
                .sendRequest(l, url("/api/recharge/dth-plans"), form("userid", "101", "operator", "AT"))).toString());
        // The failed AT look-up left planList untouched, so the three rows of the TTSK call are
        // still there.
        assertEquals(3, AppData.planList.size());
        PlanItem basic = (PlanItem) AppData.planList.get(0);
        // Each plan row carries four prices: the base rate 250.00 and the three-, six- and
        // twelve-month rates 750.00, 1425.00 and 2700.00.
        assertEquals("Plan Basic HD 250.00 750.00 1425.00 2700.00", basic.type + " " + basic.planName + " "
                + basic.rate + " " + basic.rate3Months + " " + basic.rate6Months + " " + basic.rateYear);
        // Index 0 is a Plan and index 2 an Add-On Pack, so the type field tells the two kinds of
        // row apart.
        assertEquals("Add-On Pack", ((PlanItem) AppData.planList.get(2)).type);
    }

    @Test
    public void mobilePlansAndOffersFillTheProductList() {
        // Mobile plans for AT go to AppData.productList, four rows in all.
        assertEquals("SUCCESS: Load", Reply.of(l -> ProductListHandler.getInstance(context)
                .sendRequest(l, url("/api/recharge/plans"), form("userid", "101", "operator", "AT"))).toString());
        ProductItem plan = (ProductItem) AppData.productList.get(0);
        assertEquals("Unlimited 299 28 days", plan.title + " " + plan.rate + " " + plan.validity);
        assertEquals(4, AppData.productList.size());
        assertEquals("FAILED: Data not found!", Reply.of(l -> ProductListHandler.getInstance(context)
                .sendRequest(l, url("/api/recharge/plans"), form("userid", "101", "operator", "TTSK"))).toString());
        // Unlike planList, productList is emptied when ProductListHandler's look-up fails.
        assertEquals(0, AppData.productList.size());
        // Offers for one number go through OperatorRecordHandler into the same productList, and
        // the three offers take the place of the plans.
        assertEquals("SUCCESS: Load", Reply.of(l -> OperatorRecordHandler.getInstance(context).sendRequest(l,
                url("/api/recharge/offers"), form("userid", "101", "operator", "AT", "number", "9876543210")))
                .toString());
        ProductItem offer = (ProductItem) AppData.productList.get(0);
        // The title already ends in a space, so "Airtel ( 9876543210 ) " joined directly to the
        // rate 299 gives the expected text.
        assertEquals("Airtel ( 9876543210 ) 299", offer.title + offer.rate);
        assertEquals(3, AppData.productList.size());
        assertEquals("FAILED: Data not found!", Reply.of(l -> OperatorRecordHandler.getInstance(context).sendRequest(l,
                url("/api/recharge/offers"), form("userid", "101", "operator", "TTSK", "number", "12345678")))
                .toString());
        // A failed offer look-up leaves the three offers in place.
        assertEquals(3, AppData.productList.size());
    }

    @Test
    public void dthInfoAndStatusComeBackRaw() {
        // DthMobRequestHandler and DthStatusRequestHandler call the same dth-info URL. They answer
        // with their own codes, DTH_MOB and DTHH, and pass the server's JSON on as the message
        // instead of parsing it.
        Reply customer = Reply.of(l -> DthMobRequestHandler.getInstance(context).sendRequest(l,
                url("/api/recharge/dth-info"), form("userid", "101", "operator", "TTSK", "number", "12345678")));
        assertEquals("DTH_MOB", customer.code);
        // The customer name carries the last four digits of the number sent, 12345678.
        assertTrue(customer.message.contains("\"CustomerName\":\"Customer 5678\""));
        Reply info = Reply.of(l -> DthStatusRequestHandler.getInstance(context).sendRequest(l,
                url("/api/recharge/dth-info"), form("userid", "101", "operator", "TTSK", "number", "12345678")));
        assertEquals("DTHH", info.code);
        assertTrue(info.message.contains("\"planname\":\"Basic HD\""));
        // StatusRequestHandler returns the dth operator list as raw JSON under SUCCESS, two
        // operators here.
        Reply operators = Reply.of(l -> StatusRequestHandler.getInstance(context)
                .sendRequest(l, url("/api/recharge/operators"), form("type", "dth")));
        assertEquals("SUCCESS: [{\"code\":\"TTSK\",\"name\":\"Tata Play\",\"type\":\"dth\"},"
                + "{\"code\":\"DTV\",\"name\":\"Airtel Digital TV\",\"type\":\"dth\"}]", operators.toString());
    }
}
