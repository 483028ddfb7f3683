/*
 * Keeps the signed-in user's data in one private SharedPreferences file. saveAll writes each key
 * of a server reply as a string, and the many getters read those keys back, with "" for anything
 * absent. Flags are read through isTrue, nested provider and limit objects through Config, and the
 * gateways list through isGatewayActive, each parsing text that saveAll stored. A static reference
 * to the same preferences lets getSetting work without an instance, and the nested Connectivity
 * checks the network.
 */
package session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import callbacks.DialogCallback;
import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;

/**
 * The signed-in user's session and settings, kept in SharedPreferences. What the login reply
 * gives is stored under the reply's own keys, and each getter reads its key.
 */
public class AppSession {

    /**
     * Every AppSession opens this same file, so all instances read and write the same values.
     */
    private static final String PREFS = "app_session";

    /** Tells whether the device is online. */
    public static class Connectivity {

        public boolean isConnected(Context context) {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service is treated like having no active network.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // Returns false when there is no active network, and also when the active one is not
            // connected.
            return info != null && info.isConnected();
        }
    }

    /**
     * One shared, stateless checker, so callers need no instance of their own.
     */
    public static final Connectivity connectivity = new Connectivity();

    /** A provider or limits object of the login reply, read field by field. */
    public static class Config {

        /**
         * Holds the parsed object; it is never null, so the optString getters cannot fail.
         */
        private final JSONObject json;

        /**
         * Text that is not a JSON object, including the value read for a missing key, yields an
         * empty object, so every getter then returns "".
         */
        Config(String text) {
            JSONObject parsed;
            try {
                parsed = new JSONObject(text);
            } catch (Exception e) {
                parsed = new JSONObject();
            }
            json = parsed;
        }

        /**
         * optString gives "" when a field is missing, so none of these getters returns null.
         */
        public String getName() {
            return json.optString("name");
        }

        public String getDisplaymessage() {
            return json.optString("displaymessage");
        }

        public String getAepsname() {
            return json.optString("aepsname");
        }

        public String getAepsdesc() {
            return json.optString("aepsdesc");
        }

        public String getSettlementname() {
            return json.optString("settlementname");
        }

        public String getSettlementnamedesc() {
            return json.optString("settlementnamedesc");
        }

        public String getMinamt() {
            return json.optString("minamt");
        }

        public String getMaxamt() {
            return json.optString("maxamt");
        }

        public String getValidationmessage() {
            return json.optString("validationmessage");
        }

        public String getTransfermodes() {
            return json.optString("transfermodes");
        }
    }

    /**
     * Points at the preferences of the most recently constructed AppSession; it is null until one
     * is constructed, which getSetting checks.
     */
    private static SharedPreferences settings;

    private final Context context;
    private final SharedPreferences prefs;

    public AppSession(Context context) {
        // Only the application context is kept, so a session made from an activity does not hold
        // on to that activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        settings = prefs;
    }

    /** Whether the device can give a location (GPS or network). */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Also false when the system provides no location service.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** The id of the payment mode with the given label, from the loaded payment modes. */
    public static String getPaymentModeId(Context context, String label) {
        // Walks the payment modes loaded into ReportStore and casts each to PaymentMode. The first
        // mode whose label equals the argument gives the id; no match, or an empty list, gives "".
        for (Object item : nh.ReportStore.paymentModeList) {
            com.norbemex.manrecharge.model.PaymentMode mode = (com.norbemex.manrecharge.model.PaymentMode) item;
            if (mode.getPaymentmode().equals(label)) {
                return mode.getId();
            }
        }
        return "";
    }

    /** A stored setting by name; "" when there is none. */
    public static String getSetting(String key) {
        // Reads through the static reference, so it works without an instance, but it returns ""
        // until some AppSession has been constructed.
        return settings == null ? "" : settings.getString(key, "");
    }

    /**
     * All string reads of this class go through here, so an absent key always reads as "".
     */
    protected String get(String key) {
        return prefs.getString(key, "");
    }

    /**
     * apply updates the in-memory values at once and writes the file in the background, so a get
     * right after this sees the new value.
     */
    protected void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Only the exact texts "true" and "1" count. A JSON true or 1 saved by saveAll becomes one of
     * those, while "yes", "0" or a missing key read as false.
     */
    protected boolean isTrue(String key) {
        String value = get(key);
        return value.equals("true") || value.equals("1");
    }

    /** Stores every value of a reply object under its own key (nested values as JSON text). */
    public void saveAll(JSONObject data) {
        // All keys go into one editor and one apply, so they change together; stored keys that
        // data lacks keep their old values.
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Numbers and booleans become their text; for example, 250.5 is stored as "250.5" and
            // true as "true", which isTrue accepts.
            editor.putString(key, data.opt(key) == null ? "" : String.valueOf(data.opt(key)));
        }
        editor.apply();
    }

    /**
     * These getters read the key saveAll stored under the reply's field name; a key the reply
     * never had reads as "".
     */
    public String getUserId() {
        return get("userid");
    }

    public String getUserName() {
        return get("username");
    }

    public String getUserType() {
        return get("usertype");
    }

    public String getUserKey() {
        return get("userkey");
    }

    public String getLoginId() {
        return get("loginid");
    }

    public String getMobile() {
        return get("mobile");
    }

    public String getEmail() {
        return get("email");
    }

    public String getRemitterMobile() {
        return get("remittermobile");
    }

    public String getProvider() {
        return get("provider");
    }

    public String getSessionId() {
        return get("sessionid");
    }

    public String getToken() {
        return get("token");
    }

    public String getVerifyMessage() {
        return get("verifymessage");
    }

    public String getSupportContact() {
        return get("supportcontact");
    }

    public String getBaseUrl() {
        return get("baseurl");
    }

    public String getImagePath() {
        return get("imagepath");
    }

    public String getMarqueeText() {
        return get("marquee");
    }

    public String getBalance() {
        return get("balance");
    }

    public String getPendingValue() {
        return get("pendingvalue");
    }

    public String getMainWalletName() {
        return get("mainwalletname");
    }

    public String getDmrWalletName() {
        return get("dmrwalletname");
    }

    public String getMainBalance() {
        return get("mainbalance");
    }

    public String getDmrBalance() {
        return get("dmrbalance");
    }

    public String getMinAmount() {
        return get("minamount");
    }

    public String getMaxAmount() {
        return get("maxamount");
    }

    public String getPendingAmount() {
        return get("pendingamount");
    }

    public String getSuccessAmount() {
        return get("successamount");
    }

    public String getAppName() {
        return get("appname");
    }

    public String getAppTitle() {
        return get("apptitle");
    }

    public String getUpiTitle() {
        return get("upititle");
    }

    public String getUpiIntentTitle() {
        return get("upiintenttitle");
    }

    public String getAirpayUpiTitle() {
        return get("airpayupititle");
    }

    public String getPhonePeTitle() {
        return get("phonepetitle");
    }

    public String getWebViewTitle() {
        return get("webviewtitle");
    }

    public String getAvailableMonthlyLimit() {
        return get("availablemonthlylimit");
    }

    public String getPayuName() {
        return get("payumoneyname");
    }

    public String getPayuDesc() {
        return get("payumoneydesc");
    }

    public String getIciciName() {
        return get("iciciname");
    }

    public String getIciciDesc() {
        return get("icicidesc");
    }

    public String getMroboName() {
        return get("mroboname");
    }

    public String getMroboDesc() {
        return get("mrobodesc");
    }

    public String getAirpayName() {
        return get("airpayname");
    }

    public String getAirpayDesc() {
        return get("airpaydesc");
    }

    public String getPhonepeName() {
        return get("phonepepgname");
    }

    public String getPhonepeDesc() {
        return get("phonepepgdesc");
    }

    public String getCashfreeName() {
        return get("cashfreepgname");
    }

    public String getCashfreeDesc() {
        return get("cashfreepgdesc");
    }

    /**
     * Alias of getMainWalletName, so the two always give the same text.
     */
    public String getMainLabel() {
        return getMainWalletName();
    }

    public String getDmrLabel() {
        return getDmrWalletName();
    }

    /**
     * Wallet selection is offered exactly when the DMR wallet flag is set.
     */
    public boolean isWalletSelectionEnabled() {
        return isDmrWalletEnabled();
    }

    public String getDefaultAmount() {
        return get("defaultamount");
    }

    /**
     * Each switch from here on reads one stored key through isTrue; a missing key or any value
     * other than "true" or "1" means off.
     */
    public boolean hasDmr() {
        return isTrue("hasdmr");
    }

    public boolean requiresPin() {
        return isTrue("requirespin");
    }

    public boolean isModeOneAllowed() {
        return isTrue("modeoneallowed");
    }

    public boolean shouldShowButtonLayout() {
        return isTrue("showbuttonlayout");
    }

    public boolean isDmrWalletEnabled() {
        return isTrue("dmrwalletenabled");
    }

    public boolean isMobileMandatory() {
        return isTrue("mobilemandatory");
    }

    public boolean isSecurityCheckEnabled() {
        return isTrue("securitycheck");
    }

    /**
     * Set by the login reply, or by PinSettingsRequest, which stores pinenabled alone through
     * saveAll.
     */
    public boolean isPinEnabled() {
        return isTrue("pinenabled");
    }

    public boolean isIpayKycRequired() {
        return isTrue("ipaykycrequired");
    }

    public boolean isIpayKycDone() {
        return isTrue("ipaykycdone");
    }

    /**
     * PaymentApi stores aepsactivated alone when an activation reply carries it, so this can
     * change without a new login.
     */
    public boolean isAepsActivated() {
        return isTrue("aepsactivated");
    }

    public boolean isAadharPayEnabled() {
        return isTrue("aadharpayenabled");
    }

    public boolean isAuthenticateEnabled() {
        return isTrue("authenticateenabled");
    }

    public boolean isUpiEnabled() {
        return isTrue("upi");
    }

    public boolean isPgEnabled() {
        return isTrue("pg");
    }

    public boolean isScanPayEnabled() {
        return isTrue("scanpay");
    }

    public boolean isIpayDmtEnabled() {
        return isTrue("ipaydmt");
    }

    public boolean isEkoDmtEnabled() {
        return isTrue("ekodmt");
    }

    public boolean isClareDmtEnabled() {
        return isTrue("claredmt");
    }

    public boolean isAepsEnabled() {
        return isTrue("aeps");
    }

    public boolean isEkoAepsEnabled() {
        return isTrue("ekoaeps");
    }

    public boolean isAepsGatewayEnabled() {
        return isTrue("aepsgateway");
    }

    public boolean isAadhaarServiceEnabled() {
        return isTrue("aadhaarservice");
    }

    public boolean isSettlementEnabled() {
        return isTrue("settlement");
    }

    public boolean isEkoSettlementEnabled() {
        return isTrue("ekosettlement");
    }

    public boolean isPayoutEnabled() {
        return isTrue("payout");
    }

    public boolean isMobileRechargeEnabled() {
        return isTrue("mobilerecharge");
    }

    public boolean isDthRechargeEnabled() {
        return isTrue("dthrecharge");
    }

    public boolean isPostpaidRechargeEnabled() {
        return isTrue("postpaid");
    }

    public boolean isFastagRechargeEnabled() {
        return isTrue("fastag");
    }

    public boolean isLandlineRechargeEnabled() {
        return isTrue("landline");
    }

    public boolean isBbpsBillEnabled() {
        return isTrue("bbps");
    }

    public boolean isBrowsePlansEnabled() {
        return isTrue("browseplans");
    }

    public boolean isWaterBillEnabled() {
        return isTrue("water");
    }

    public boolean isElectricityBillEnabled() {
        return isTrue("electricity");
    }

    public boolean isBroadbandBillEnabled() {
        return isTrue("broadband");
    }

    public boolean isLandlineBillEnabled() {
        return isTrue("landlinebill");
    }

    public boolean isGasBillEnabled() {
        return isTrue("gas");
    }

    public boolean isLicBillEnabled() {
        return isTrue("lic");
    }

    public boolean isLifeTelEnabled() {
        return isTrue("lifetel");
    }

    public boolean isEpfEnabled() {
        return isTrue("epf");
    }

    public boolean isNsdlPanEnabled() {
        return isTrue("nsdlpan");
    }

    public boolean isIciciLoanEnabled() {
        return isTrue("icicloan");
    }

    public boolean isHclHecEnabled() {
        return isTrue("hclhec");
    }

    public boolean isClfLoanEnabled() {
        return isTrue("clfloan");
    }

    public boolean isIflLoanEnabled() {
        return isTrue("iflloan");
    }

    public boolean isLoanRepayEnabled() {
        return isTrue("loanrepay");
    }

    public boolean isLindeEnabled() {
        return isTrue("linde");
    }

    public boolean isMagmaHecEnabled() {
        return isTrue("magmahec");
    }

    public boolean isMuthootLoanEnabled() {
        return isTrue("muthootloan");
    }

    public boolean isPecLoanEnabled() {
        return isTrue("pecloan");
    }

    public boolean isPnbHecEnabled() {
        return isTrue("pnbhec");
    }

    public boolean isShriramCvlEnabled() {
        return isTrue("shriramcvl");
    }

    public boolean isTataHecEnabled() {
        return isTrue("tatahec");
    }

    public boolean isToyotaCvlEnabled() {
        return isTrue("toyotacvl");
    }

    public boolean isUshareLoanEnabled() {
        return isTrue("ushareloan");
    }

    public String getDeviceId() {
        // When the system gives null, "" is returned instead.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getDeviceName() {
        // The device model string that the build reports.
        return Build.MODEL;
    }

    public String getAppVersion() {
        try {
            // The installed versionName of this package, or "" if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Starts a fresh login: what the last user stored is cleared, the given mobile kept. */
    public void initialize(String mobile) {
        // Editor.clear always runs before the puts of the same commit, whatever the call order, so
        // the new mobile survives the wipe.
        prefs.edit().clear().putString("mobile", mobile).apply();
    }

    public void setLoggedIn(boolean loggedIn) {
        // Stored as a boolean, not a string, so get and isTrue do not read it; it has to be read
        // with getBoolean.
        prefs.edit().putBoolean("loggedin", loggedIn).apply();
    }


    public void saveMobile(String mobile) {
        put("mobile", mobile);
    }

    public void setFcmToken(String token) {
        put("fcmtoken", token);
    }

    /**
     * Writes the key that getPendingValue reads.
     */
    public void savePendingValue(String value) {
        put("pendingvalue", value);
    }

    /**
     * No getter in this class reads totalamount; getSetting can read it by that key.
     */
    public void setTotalAmount(String total) {
        put("totalamount", total);
    }

    public void setMoneyTransferMode(String mode) {
        put("moneytransfermode", mode);
    }

    /** The DMR wallet balance as the last money transfer reply gave it. */
    public void updateBalance(String balance) {
        // Overwrites the key getDmrBalance reads, until the next saveAll brings a new dmrbalance.
        put("dmrbalance", balance);
    }

    /** Whether the gateway with this key is among the active ones. */
    public boolean isGatewayActive(String key) {
        // The stored gateways value is the JSON array text that saveAll wrote; for example,
        // ["upi","pg"] with the key "pg" gives true. Text that does not parse, an absent value or
        // an array without the key gives false.
        try {
            JSONArray gateways = new JSONArray(get("gateways"));
            for (int i = 0; i < gateways.length(); i++) {
                if (gateways.getString(i).equals(key)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Each call parses the stored text anew, so a Config shows the session as it was when made and
     * does not follow later saves.
     */
    public Config getEkoConfig() {
        return new Config(get("ekoconfig"));
    }

    public Config getIpayConfig() {
        return new Config(get("ipayconfig"));
    }

    public Config getClareConfig() {
        return new Config(get("clareconfig"));
    }

    /**
     * These limits are read as text; for example, a stored {"minamt":"100"} gives "100" from
     * getMinamt.
     */
    public Config getTransferLimits() {
        return new Config(get("transferlimits"));
    }

    public Config getUserConfig() {
        return new Config(get("userconfig"));
    }

    /** A request of the home screen succeeded: the home screen is set up again from the session. */
    public void handleSuccess(Activity activity) {
        // Nothing happens when no home listener is registered; otherwise the listener receives
        // this session with the action "HOME".
        if (AppConstants.homeListener != null) {
            AppConstants.homeListener.onMenuAction(this, null, "HOME", "", "");
        }
    }

    /** Keeps the last location fix for the requests that send it. */
    public void saveLocation(double latitude, double longitude) {
        // Both coordinates go in one apply, so a reader never sees one new and one old value.
        prefs.edit().putString("latitude", String.valueOf(latitude))
                .putString("longitude", String.valueOf(longitude)).apply();
    }

    public String getLatitude() {
        return get("latitude");
    }

    public String getLongitude() {
        return get("longitude");
    }

    public String getLocation() {
        // Empty when no fix was saved, otherwise "latitude,longitude"; for example,
        // saveLocation(12.5, 77.25) gives "12.5,77.25".
        return getLatitude().isEmpty() ? "" : getLatitude() + "," + getLongitude();
    }

    /** Shows a dialog with a title, a message and an OK button. */
    public void showAlert(Context context, DialogType type, String title, String message) {
        // The anonymous callback overrides nothing, so this call only puts the dialog on screen.
        DialogHelper.with(context).setType(type).setTitle(title).setMessage(message)
                .show(new DialogCallback() {
                });
    }

    /** Shows a dialog of the given type (a progress dialog for PROGRESS) and returns it. */
    public DialogHelper createDialog(Context context, DialogType type, int icon, boolean cancelable) {
        // Shows the dialog at once and returns what show gives back, so the caller keeps a handle
        // on it.
        return DialogHelper.with(context).setType(type).setIcon(icon).setCancelable(cancelable)
                .show(new DialogCallback() {
                });
    }

    public String getSessionToken() {
        return get("sessiontoken");
    }

    public void saveOfferSettings(String enableOffer, String title, String content) {
        // The three offer values are written in one apply under enableoffer, offertitle and
        // offercontent.
        prefs.edit().putString("enableoffer", enableOffer).putString("offertitle", title)
                .putString("offercontent", content).apply();
    }

    /**
     * Shares the remitterid key with saveRemitterDetails, so whichever of the two runs last
     * decides the value.
     */
    public void setRemitterId(String remitterId) {
        put("remitterid", remitterId);
    }

    public void setRemitterVerified(String verified) {
        put("remitterverified", verified);
    }

    public void saveRemitterLimit(String consumed, String remaining) {
        // Writes the consumed and remaining limits together, under the same keys that
        // saveRemitterDetails uses.
        prefs.edit().putString("consumedlimit", consumed).putString("remaininglimit", remaining).apply();
    }

    public void saveRemitterDetails(String id, String name, String mobile, String address, String pincode,
                                    String city, String state, String kycStatus, String kycDocs,
                                    String consumedLimit, String remainingLimit, String verified,
                                    String perTxnLimit, String firstName, String lastName) {
        // All fifteen remitter fields go through one editor and one apply, so they change
        // together. remittermobile is the value getRemitterMobile returns.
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
