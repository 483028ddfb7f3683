package session;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The signed-in user's session and settings, kept in SharedPreferences. What the login reply
 * gives is stored under the reply's own keys, and each getter reads its key.
 */
public class AppSession {

    private static final String PREFS = "app_session";

    /** Tells whether the device is online. */
    public static class Connectivity {

        public boolean isConnected(Context context) {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        public boolean isOnline(Context context) {
            return isConnected(context);
        }

        public boolean isAvailable(Context context) {
            return isConnected(context);
        }

        public boolean isNetworkAvailable(Context context) {
            return isConnected(context);
        }
    }

    public static final Connectivity connectivity = new Connectivity();
    public static final Connectivity network = connectivity;
    public static final Connectivity connectionState = connectivity;
    public static final Connectivity connectionDetector = connectivity;
    public static final Connectivity networkChecker = connectivity;
    public static final Connectivity Companion = connectivity;

    private static SharedPreferences settings;

    private final SharedPreferences prefs;

    public AppSession(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        settings = prefs;
    }

    /** A stored setting by name; "" when there is none. */
    public static String getSetting(String key) {
        return settings == null ? "" : settings.getString(key, "");
    }

    protected String get(String key) {
        return prefs.getString(key, "");
    }

    protected void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    protected boolean isTrue(String key) {
        String value = get(key);
        return value.equals("true") || value.equals("1");
    }

    /** Stores every value of a reply object under its own key (nested values as JSON text). */
    public void saveAll(JSONObject data) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(key, data.opt(key) == null ? "" : String.valueOf(data.opt(key)));
        }
        editor.apply();
    }

    public String getUserId() {
        return get("userid");
    }

    public String getSessionToken() {
        return get("sessiontoken");
    }

    public void saveOfferSettings(String enableOffer, String title, String content) {
        prefs.edit().putString("enableoffer", enableOffer).putString("offertitle", title)
                .putString("offercontent", content).apply();
    }

    public void setRemitterId(String remitterId) {
        put("remitterid", remitterId);
    }

    public void setRemitterVerified(String verified) {
        put("remitterverified", verified);
    }

    public void saveRemitterLimit(String consumed, String remaining) {
        prefs.edit().putString("consumedlimit", consumed).putString("remaininglimit", remaining).apply();
    }

    public void saveRemitterDetails(String id, String name, String mobile, String address, String pincode,
                                    String city, String state, String kycStatus, String kycDocs,
                                    String consumedLimit, String remainingLimit, String verified,
                                    String perTxnLimit, String firstName, String lastName) {
        prefs.edit().putString("remitterid", id).putString("remittername", name)
                .putString("remittermobile", mobile).putString("remitteraddress", address)
                .putString("remitterpincode", pincode).putString("remittercity", city)
                .putString("remitterstate", state).putString("kycstatus", kycStatus)
                .putString("kycdocs", kycDocs).putString("consumedlimit", consumedLimit)
                .putString("remaininglimit", remainingLimit).putString("remitterverified", verified)
                .putString("pertxnlimit", perTxnLimit).putString("remitterfirstname", firstName)
                .putString("remitterlastname", lastName).apply();
    }
}
