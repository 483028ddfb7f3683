/*
 * Posts the login form. On a SUCCESS reply it stores the profile through AppSession.saveAll and
 * rebuilds the three ReportStore lists from the data object before it tells the listener. The
 * banner and last-ten arrays are optional, and a missing one leaves an empty list. Any other
 * statuscode skips storage and only forwards its code and status.
 */
package requests;

import android.content.Context;

import com.norbemex.manrecharge.model.Banner2Model;
import com.norbemex.manrecharge.model.BannerModel;
import com.norbemex.manrecharge.model.LastTenBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import listener.ApiResponseListener;
import network.BaseRequester;
import nh.ReportStore;

/**
 * Logs in. A successful reply's profile is kept in the session, and its banners and last ten
 * transactions in ReportStore, before the listener hears "SUCCESS"; other replies pass their
 * statuscode ("LOGINOTP", "FAILED") and status on.
 */
public class LoginRequest extends BaseRequester {

    private static LoginRequest instance;

    private LoginRequest(Context context) {
        super(context);
    }

    public static LoginRequest getInstance(Context context) {
        if (instance == null) {
            instance = new LoginRequest(context);
        }
        return instance;
    }

    /** loginType is the screen's step marker; the server tells the steps apart by the OTP. */
    public void sendRequest(ApiResponseListener callback, String loginType, String url, Map params) {
        post(callback, url, params);
    }

    @Override
    protected void handleResponse(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        String code = reply.getString("statuscode");
        // Storage runs before reply, so a listener hearing SUCCESS already sees the new session
        // and lists. A JSONException while building the lists ends handleResponse before reply is
        // reached.
        if (code.equals("SUCCESS")) {
            JSONObject data = reply.getJSONObject("data");
            session.saveAll(data);
            ReportStore.bannerList = banners(data.optJSONArray("banners"), false);
            ReportStore.banner2List = banners(data.optJSONArray("banners2"), true);
            ReportStore.lastTenList = lastTen(data.optJSONArray("lastten"));
        }
        reply(code, reply.getString("status"));
    }

    /**
     * Builds one model per element, a Banner2Model when second is true; for example, a banners2
     * array of two objects gives two Banner2Model entries. Each element must have a bannerurl, or
     * getString throws.
     */
    private static List banners(JSONArray array, boolean second) throws Exception {
        List banners = new ArrayList<>();
        // A null array fails the loop test at once, so the result is an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            BannerModel banner = second ? new Banner2Model() : new BannerModel();
            banner.setBannerurl(array.getJSONObject(i).getString("bannerurl"));
            banners.add(banner);
        }
        return banners;
    }

    /**
     * Every field of an element is required. One missing key throws before lastTenList is
     * replaced, although the banner lists were already set by then.
     */
    private static List lastTen(JSONArray array) throws Exception {
        List rows = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            LastTenBean row = new LastTenBean();
            row.setProvidername(item.getString("providername"));
            row.setMn(item.getString("mn"));
            row.setAmt(item.getString("amt"));
            row.setStatus(item.getString("status"));
            row.setTimestamp(item.getString("timestamp"));
            rows.add(row);
        }
        return rows;
    }
}
