/*
 * Holds the app's shared strings and its cross-screen slots in a final class that cannot be
 * instantiated. When the class initializes, BASE_URL is read once and each endpoint is built by
 * appending a fixed path to it, so a property set after loading changes no URL. Parameter, extra
 * and value constants are the exact text placed on the wire or in intents, so both sides of an
 * exchange use the same constant. The static listener, IFSC and refresh fields are mutable state
 * shared across the process; each holds one value at a time and is replaced by the next
 * assignment.
 */
package config;

import app.refresh.ReloadListener;
import listener.ApiResponseListener;
import listeners.BalanceUpdater;

/**
 * Keys, values and URLs the app shares, and the listener slots the screens hand each other.
 * Every URL lies under BASE_URL, which is read from the system property "manrecharge.base.url"
 * (a loopback address when it is not set).
 */
public final class AppConstants {

    /**
     * Private and empty, so the members are reached only statically.
     */
    private AppConstants() {
    }

    /**
     * A compile-time false, so no branch guarded only by it runs in this build, and changing it
     * means rebuilding.
     */
    public static final boolean DEBUG = false;
    /** The value setLoggedIn takes on logout. */
    public static final boolean LOGGED_OUT = false;

    /**
     * The URL constants below are not compile-time constants, because this value comes from a
     * method call, so all of them are fixed at class initialization. The base is joined with no
     * separator handling: a property ending in "/" yields paths such as "//api/home/account".
     */
    public static final String BASE_URL = System.getProperty("manrecharge.base.url", "http://127.0.0.1:8080");


    // Server endpoints and links
    public static final String ABOUT_URL = BASE_URL + "/about";
    /**
     * Each endpoint is BASE_URL plus a path literal; with the property unset, this one is the
     * loopback default followed by /api/home/account.
     */
    public static final String ACCOUNT_URL = BASE_URL + "/api/home/account";
    public static final String AIRPAY_UPI_ORDER_URL = BASE_URL + "/api/topup/airpay/order";
    public static final String API_ADD_BENEFICIARY = BASE_URL + "/api/eko/beneficiary/add";
    public static final String API_BANK_DETAILS = BASE_URL + "/api/eko/bank-details";
    /**
     * Despite its name, this targets the eko verify-account path; the eko transfer itself uses
     * EKO_TRANSFER_URL.
     */
    public static final String API_TRANSFER = BASE_URL + "/api/eko/verify-account";
    /**
     * Three balance endpoints differ only by path: this one is under /api/eko, BANK_BALANCE_URL is
     * under /api/home, and PATH_BALANCE is under /api/wallet.
     */
    public static final String BALANCE_URL = BASE_URL + "/api/eko/balance";
    public static final String BANK_BALANCE_URL = BASE_URL + "/api/home/balance";
    public static final String BANK_CHECK_URL = BASE_URL + "/api/payout/check-bank";
    public static final String BANK_LIST_URL = BASE_URL + "/api/fund/banks";
    /**
     * Despite the name, this targets /api/home/last-ten, not the /api/home/status path held by
     * STATUS_URL.
     */
    public static final String CHECK_STATUS_URL = BASE_URL + "/api/home/last-ten";
    /**
     * The only link here not built from BASE_URL: it is a mailto URI, so the base property has no
     * effect on it.
     */
    public static final String CONTACT_URL = "mailto:TEXT";
    public static final String EKO_TRANSFER_URL = BASE_URL + "/api/eko/transfer";
    public static final String EKO_BANK_LIST_URL = BASE_URL + "/api/eko/banks";
    public static final String EKO_BENEFICIARY_LIST_URL = BASE_URL + "/api/eko/beneficiaries";
    /**
     * These three share the /api/topup/cashfree prefix, while each other top-up gateway has its
     * own order path under /api/topup.
     */
    public static final String ENDPOINT_DEFAULT_PAYMENT = BASE_URL + "/api/topup/cashfree/default";
    public static final String ENDPOINT_REQUEST_TOKEN = BASE_URL + "/api/topup/cashfree/order";
    public static final String ENDPOINT_VERIFY_ORDER = BASE_URL + "/api/topup/cashfree/verify";
    /**
     * INPUT_URL is WALLET_URL's path plus /input, but the two are separate literals, so editing
     * one path leaves the other unchanged.
     */
    public static final String INPUT_URL = BASE_URL + "/api/aeps/activate/input";
    public static final String PATH_BALANCE = BASE_URL + "/api/wallet/balance";
    /**
     * The two downline transfers differ only in the last segment, dmr or main.
     */
    public static final String PATH_PAYMENT_DMR = BASE_URL + "/api/downline/transfer/dmr";
    public static final String PATH_PAYMENT_MAIN = BASE_URL + "/api/downline/transfer/main";
    public static final String PATH_TRANSFER_OPTIONS = BASE_URL + "/api/downline/modes";
    public static final String PATH_USER_LIST = BASE_URL + "/api/downline/users";
    public static final String PAYMENT_MODE_URL = BASE_URL + "/api/fund/modes";
    public static final String PAYMENT_REQUEST_URL = BASE_URL + "/api/fund/request";
    public static final String PHONEPE_ORDER_URL = BASE_URL + "/api/topup/phonepe/order";
    /**
     * Disable and enable each come as a request URL plus a matching /verify URL; the status URL
     * stands alone.
     */
    public static final String PIN_DISABLE_URL = BASE_URL + "/api/pin/disable";
    public static final String PIN_DISABLE_VERIFY_URL = BASE_URL + "/api/pin/disable/verify";
    public static final String PIN_ENABLE_URL = BASE_URL + "/api/pin/enable";
    public static final String PIN_ENABLE_VERIFY_URL = BASE_URL + "/api/pin/enable/verify";
    public static final String PIN_STATUS_URL = BASE_URL + "/api/pin/status";
    public static final String RECHARGE_URL = BASE_URL + "/api/recharge";
    public static final String OPERATORS_URL = BASE_URL + "/api/recharge/operators";
    public static final String VIEW_BILL_URL = BASE_URL + "/api/bbps/bill";
    public static final String REGISTER_ENDPOINT = BASE_URL + "/api/auth/register";
    /**
     * Named for beneficiaries, but this one and its secondary twin both target the remitter limits
     * path.
     */
    public static final String REQUEST_BENEFICIARIES_PRIMARY = BASE_URL + "/api/dmr/p1/remitter/limits";
    public static final String REQUEST_BENEFICIARIES_SECONDARY = BASE_URL + "/api/dmr/p2/remitter/limits";
    public static final String REQUEST_REMITTER_PRIMARY = BASE_URL + "/api/dmr/p1/remitter";
    public static final String REQUEST_REMITTER_SECONDARY = BASE_URL + "/api/dmr/p2/remitter";
    /**
     * Targets /api/dmr/charges with no p1 or p2 segment, unlike the provider-specific DMR URLs
     * around it.
     */
    public static final String REQUEST_STATUS = BASE_URL + "/api/dmr/charges";
    public static final String STATUS_URL = BASE_URL + "/api/home/status";
    public static final String SUPPORT_URL = BASE_URL + "/support";
    public static final String TRANSFER_REPORT_URL = BASE_URL + "/api/payout/report";
    public static final String TRANSFER_URL = BASE_URL + "/api/payout/transfer";
    public static final String UPI_CHECK_URL = BASE_URL + "/api/payout/check-upi";
    public static final String UPI_INTENT_ORDER_URL = BASE_URL + "/api/topup/upi-intent/order";
    public static final String UPI_ORDER_URL = BASE_URL + "/api/topup/upi/order";
    /**
     * Every _PRIMARY URL differs from its _SECONDARY twin only by p1 versus p2 in the path.
     */
    public static final String URL_ACCOUNT_VERIFY_PRIMARY = BASE_URL + "/api/dmr/p1/account-verify";
    public static final String URL_ACCOUNT_VERIFY_SECONDARY = BASE_URL + "/api/dmr/p2/account-verify";
    public static final String URL_ADD_BENEFICIARY_PRIMARY = BASE_URL + "/api/dmr/p1/beneficiary/add";
    public static final String URL_ADD_BENEFICIARY_SECONDARY = BASE_URL + "/api/dmr/p2/beneficiary/add";
    public static final String URL_APP_SETTINGS = BASE_URL + "/api/app/settings";
    public static final String URL_BANK_LIST_PRIMARY = BASE_URL + "/api/dmr/p1/banks";
    public static final String URL_BANK_LIST_SECONDARY = BASE_URL + "/api/dmr/p2/banks";
    public static final String URL_CHECK_MOBILE = BASE_URL + "/api/auth/check-mobile";
    public static final String URL_CREATE_ORDER = BASE_URL + "/api/topup/payu/order";
    public static final String URL_LOGIN = BASE_URL + "/api/auth/login";
    public static final String URL_BANK_IFSC_PRIMARY = BASE_URL + "/api/dmr/p1/bank-ifsc";
    public static final String URL_BANK_IFSC_SECONDARY = BASE_URL + "/api/dmr/p2/bank-ifsc";
    public static final String URL_BENEFICIARY_VERIFY_PRIMARY = BASE_URL + "/api/dmr/p1/beneficiary/verify";
    public static final String URL_BENEFICIARY_VERIFY_SECONDARY = BASE_URL + "/api/dmr/p2/beneficiary/verify";
    public static final String URL_DMR_TRANSFER_PRIMARY = BASE_URL + "/api/dmr/p1/transfer";
    public static final String URL_DMR_TRANSFER_SECONDARY = BASE_URL + "/api/dmr/p2/transfer";
    public static final String URL_OTP_RESEND_PRIMARY = BASE_URL + "/api/dmr/p1/otp/resend";
    public static final String URL_OTP_RESEND_SECONDARY = BASE_URL + "/api/dmr/p2/otp/resend";
    public static final String WALLET_URL = BASE_URL + "/api/aeps/activate";

    // Request parameter names
    public static final String AADHAR_KEY = "aadhar";
    /**
     * These values are the literal parameter names: renaming a Java constant changes nothing, but
     * changing its value changes what the server receives.
     */
    public static final String ADDRESS_KEY = "address";
    public static final String CITY_KEY = "city";
    public static final String FORMAT_KEY = "format";
    public static final String INPUT_KEY = "input";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_ACCOUNT_NAME = "accountname";
    public static final String KEY_ACCOUNT_NUMBER = "accountnumber";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_APP_ID = "appid";
    public static final String KEY_APP_VERSION = "appversion";
    public static final String KEY_BANK = "bank";
    public static final String KEY_BANK_CODE = "bankcode";
    /**
     * KEY_BANK, KEY_BANK_CODE, KEY_BANK_ID and KEY_VERIFY_BANK_ID send four different names and
     * are not aliases.
     */
    public static final String KEY_BANK_ID = "bankid";
    public static final String KEY_BANK_IFSC = "bankifsc";
    public static final String KEY_BANK_REF = "bankref";
    public static final String KEY_BATCH_ID = "batchid";
    public static final String KEY_BENEFICIARY_ID = "beneficiaryid";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_CLIENT = "client";
    public static final String KEY_CODE = "code";
    public static final String KEY_DEVICE_ID = "deviceid";
    public static final String KEY_DEVICE_MODEL = "devicemodel";
    public static final String KEY_DEVICE_NAME = "devicename";
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_IFSC = "ifsc";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_LOGIN_ID = "loginid";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_NAME = "name";
    public static final String KEY_NOTE = "note";
    public static final String KEY_PARTNER_API_REQ_ID = "partnerapireqid";
    public static final String KEY_PARTNER_REQ_ID = "partnerreqid";
    public static final String KEY_OTP = "otp";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PAYMENT_MODE = "paymentmode";
    public static final String KEY_PHONE = "phone";
    /**
     * KEY_PIN sends "pin", while PIN_KEY further down sends "pincode", so the two are different
     * parameters.
     */
    public static final String KEY_PIN = "pin";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_RECIPIENT = "recipient";
    public static final String KEY_RECIPIENT_ID = "recipientid";
    public static final String KEY_REFERENCE_ID = "referenceid";
    public static final String KEY_REMITTER_MOBILE = "remittermobile";
    public static final String KEY_REQUEST_CODE = "requestcode";
    public static final String KEY_REQUEST_ID = "requestid";
    public static final String KEY_REQUEST_SOURCE = "requestsource";
    public static final String KEY_REQUEST_TYPE = "requesttype";
    public static final String KEY_SEARCH_MOBILE = "searchmobile";
    public static final String KEY_SEARCH_TYPE = "searchtype";
    public static final String KEY_SECURITY_TOKEN = "securitytoken";
    public static final String KEY_SERVICE_CODE = "servicecode";
    public static final String KEY_SERVICE_ID = "serviceid";
    public static final String KEY_SERVICE_TYPE = "servicetype";
    public static final String KEY_SESSION_CHECK = "sessioncheck";
    public static final String KEY_SESSION_ID = "sessionid";
    public static final String KEY_SESSION_TOKEN = "sessiontoken";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TXN_CODE = "txncode";
    public static final String KEY_TXN_MODE = "txnmode";
    public static final String KEY_TYPE = "type";
    public static final String KEY_UPI_ID = "upiid";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_VERIFY_BANK_ID = "verifybankid";
    /**
     * The Java name says type, but the name sent is "wallet".
     */
    public static final String KEY_WALLET_TYPE = "wallet";
    public static final String PAN_KEY = "pan";
    public static final String PARAM_CUSTOMER_NUMBER = "customernumber";
    /**
     * Kept in text order, so FIELD10 sits after FIELD1; each value matches its own number.
     */
    public static final String PARAM_FIELD1 = "field1";
    public static final String PARAM_FIELD10 = "field10";
    public static final String PARAM_FIELD2 = "field2";
    public static final String PARAM_FIELD3 = "field3";
    public static final String PARAM_FIELD4 = "field4";
    public static final String PARAM_FIELD5 = "field5";
    public static final String PARAM_FIELD6 = "field6";
    public static final String PARAM_FIELD7 = "field7";
    public static final String PARAM_FIELD8 = "field8";
    public static final String PARAM_FIELD9 = "field9";
    public static final String PARAM_NUMBER = "number";
    public static final String PARAM_OPERATOR = "operator";
    public static final String PIN_KEY = "pincode";
    public static final String REFERRAL_KEY = "referral";
    public static final String STATE_KEY = "state";

    // Intent extra names
    public static final String EXTRA_ACCOUNT_NAME = "extra_account_name";
    /**
     * Intent extra names: the sender's putExtra and the receiver's get call use the same constant,
     * or the receiver finds nothing.
     */
    public static final String EXTRA_ACCOUNT_NUMBER = "extra_account_number";
    public static final String EXTRA_BANK_NAME = "extra_bank_name";
    public static final String EXTRA_CODE = "extra_code";
    /**
     * Unlike the other extras, this value has no underscore after extra, so a literal typed by
     * hand to follow the others' pattern would not match.
     */
    public static final String EXTRA_DATA = "extradata";
    public static final String EXTRA_ICON = "extra_icon";
    public static final String EXTRA_IFSC_CODE = "extra_ifsc_code";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_OPERATOR = "extra_operator";
    public static final String EXTRA_PAYEE_ID = "extra_payee_id";
    public static final String EXTRA_TEXT = "extra_text";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_TRANSACTION_REF = "extra_transaction_ref";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_USER = "extra_user";

    // Service and user types
    public static final String TYPE_BROADBAND = "broadband";
    /**
     * Service type values are lowercase with no separators, and String.equals is case-sensitive,
     * so "DTH" does not match TYPE_DTH.
     */
    public static final String TYPE_BROWSE_PLANS = "browseplans";
    public static final String TYPE_CLF_LOAN = "clfloan";
    public static final String TYPE_DATACARD = "datacard";
    public static final String TYPE_DTH = "dth";
    public static final String TYPE_ELECTRICITY = "electricity";
    public static final String TYPE_EPF = "epf";
    public static final String TYPE_FASTAG = "fastag";
    public static final String TYPE_GAS = "gas";
    public static final String TYPE_HCL_HEC = "hclhec";
    public static final String TYPE_ICICI_LOAN = "iciciloan";
    public static final String TYPE_IFL_LOAN = "iflloan";
    public static final String TYPE_LANDLINE = "landline";
    public static final String TYPE_LANDLINE_BILL = "landlinebill";
    public static final String TYPE_LIC = "lic";
    public static final String TYPE_LIFE_TEL = "lifetel";
    public static final String TYPE_LINDE = "linde";
    public static final String TYPE_LOAN_REPAY = "loanrepay";
    public static final String TYPE_MAGMA = "magma";
    public static final String TYPE_MUTHOOT = "muthoot";
    public static final String TYPE_NSDL_PAN = "nsdlpan";
    public static final String TYPE_PEC = "pec";
    public static final String TYPE_PNB_HEC = "pnbhec";
    public static final String TYPE_POSTPAID = "postpaid";
    public static final String TYPE_PREPAID = "prepaid";
    public static final String TYPE_SHRIRAM = "shriram";
    public static final String TYPE_TATA_HEC = "tatahec";
    public static final String TYPE_TOYOTA = "toyota";
    public static final String TYPE_USHARE = "ushare";
    public static final String TYPE_WATER = "water";

    // Other values sent or shown
    public static final String AMOUNT_LABEL = "Amount: ";
    /**
     * APP_ID and DOMAIN hold the same text but are separate constants, so editing one leaves the
     * other unchanged.
     */
    public static final String APP_ID = "manrecharge";
    public static final String BBPS_NAME = "BBPS";
    public static final String BBPS_TITLE = "Bill Payment";
    /**
     * CHANNEL_VALUE, REQUEST_SOURCE, SOURCE_APP and TYPE_APP all equal "app", while CLIENT_VALUE,
     * PLATFORM_ANDROID and SOURCE_ANDROID all equal "android"; each is its own constant, so
     * changing one does not change the rest.
     */
    public static final String CHANNEL_VALUE = "app";
    public static final String CLIENT_VALUE = "android";
    /**
     * Ends in a space so the figure follows directly: AMOUNT_LABEL + CURRENCY_PREFIX + "100" gives
     * "Amount: ₹ 100".
     */
    public static final String CURRENCY_PREFIX = "₹ ";
    public static final String DOMAIN = "manrecharge";
    public static final String EMPTY_TIMESTAMP = "";
    /**
     * The colours are #RRGGBB strings accepted by Color.parseColor, and each of the four STATUS_
     * values has a matching colour constant.
     */
    public static final String FAILED_COLOR = "#C62828";
    public static final String FORMAT_VALUE = "json";
    /**
     * Includes the dot, so it is appended directly: "dth" + IMAGE_EXTENSION gives "dth.png".
     */
    public static final String IMAGE_EXTENSION = ".png";
    public static final String IPAY_MODE = "IPAY";
    public static final String LABEL_PENDING = "Pending: ";
    public static final String LABEL_SUCCESS = "Success: ";
    /**
     * Like AMOUNT_LABEL, the labels end in ": ", so LABEL_TOTAL + 12 gives "Total: 12".
     */
    public static final String LABEL_TOTAL = "Total: ";
    public static final String PENDING_COLOR = "#EF6C00";
    public static final String PLATFORM_ANDROID = "android";
    public static final String PREF_SECURITY_CHECK = "securitycheck";
    public static final String PROVIDER_PRIMARY = "PRIMARY";
    public static final String PROVIDER_SECONDARY = "SECONDARY";
    public static final String REFUND_COLOR = "#1565C0";
    public static final String REQUEST_SOURCE = "app";
    public static final String REQUEST_TYPE_REGISTER = "register";
    public static final String SETTING_SECURE_MODE = "securesession";
    public static final String SOURCE_ANDROID = "android";
    public static final String SOURCE_APP = "app";
    /**
     * Statuses are uppercase, so equals fails against "Success" while equalsIgnoreCase matches it.
     */
    public static final String STATUS_FAILED = "FAILED";
    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_REFUND = "REFUND";
    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String SUCCESS_COLOR = "#2E7D32";
    public static final String TYPE_APP = "app";
    /**
     * User type values are mixed case and TYPE_DEFAULT equals "Retailer"; matching is
     * case-sensitive, so "dealer" is not TYPE_DEALER.
     */
    public static final String TYPE_DEALER = "Dealer";
    public static final String TYPE_DEFAULT = "Retailer";
    public static final String TYPE_MDEALER = "MDealer";
    public static final String TYPE_SDEALER = "SDealer";
    public static final String TYPE_VENDOR = "Vendor";
    public static final String VALUE_UPI_PAYMENT = "upi";

    // Messages
    public static final String MSG_CONFIRM_TRANSFER = "Are you sure you want to transfer?";
    /**
     * These are fixed English texts rather than string resources, so they stay the same whatever
     * the device language.
     */
    public static final String MSG_GATEWAY_TIMEOUT = "Gateway timeout, please try again";
    public static final String MSG_GENERIC_ERROR = "Unexpected error occurred";
    public static final String MSG_NOT_FOUND = "Requested resource not found";
    public static final String MSG_SERVER_ERROR = "Something went wrong at server end";
    public static final String MSG_SERVICE_UNAVAILABLE = "Service unavailable, please try again later";
    public static final String PAYMENT_STATUS_MESSAGE = "Checking payment status";
    public static final String PLEASE_WAIT = "Please wait...";

    /** Receives an event name with two details. */
    public interface Tracker {
        /**
         * Any lambda that takes three strings fits this interface; EVENT_TRACKER holds the single
         * instance, if one is set.
         */
        void track(String event, String label, String value);
    }

    // Listener slots, set by the screens that are alive to receive them.
    public static BalanceUpdater menuListener;
    /**
     * Each slot starts null and holds one listener at a time. A call through an unset slot throws
     * NullPointerException, so callers test for null, and a screen that assigns a slot replaces
     * the one held before.
     */
    public static BalanceUpdater homeListener;
    public static BalanceUpdater BALANCE_LISTENER;
    public static BalanceUpdater ACTIVE_DIALOG_LISTENER;
    public static BalanceUpdater primaryBalanceUpdater;
    public static BalanceUpdater secondaryBalanceUpdater;
    public static BalanceUpdater tertiaryBalanceUpdater;
    /**
     * There is one slot for API responses, so two screens cannot both be registered here at the
     * same time.
     */
    public static ApiResponseListener ACTIVE_RESPONSE_LISTENER;
    /**
     * reloadListener and resultHandler share the ReloadListener type but are separate slots.
     */
    public static ReloadListener reloadListener;
    public static ReloadListener resultHandler;
    /**
     * Null until a Tracker is assigned, so a caller checks it before calling track.
     */
    public static Tracker EVENT_TRACKER;

    /** The IFSC last submitted for a bank look-up. */
    public static String currentIfsc;
    /** Whether the shared payment-mode and bank lists must be fetched again. */
    public static boolean refreshPaymentModes = true;
    /**
     * Both flags start true, so the first read in a process asks for a fetch. Being static, they
     * keep the last value assigned for the life of the process, and a new process starts at true
     * again.
     */
    public static boolean refreshBanks = true;
}
