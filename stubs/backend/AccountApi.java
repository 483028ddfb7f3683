// Stand-in for the app's backend server (not the real server): login, home, PIN, KYC, pages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Settings, login and registration, the home requests, the transaction PIN,
 * KYC / unlock / accept / outlet / update, notifications, the HTML pages and images.
 */
final class AccountApi {

    private static final Pattern PAN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");
    private static final Pattern AADHAR = Pattern.compile("[0-9]{12}");
    private static final Pattern MOBILE = Pattern.compile("[0-9]{10}");

    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    void register(StubBackend b) {
        b.on("/api/app/settings", this::settings);
        b.on("/api/app/update", this::appUpdate);
        b.on("/api/auth/check-mobile", this::checkMobile);
        b.on("/api/auth/login", this::login);
        b.on("/api/auth/login-otp", this::login);
        b.on("/api/auth/register", this::register);
        b.on("/api/home/status", r -> withUser(r, u -> notifications(u, true)));
        b.on("/api/notifications", r -> withUser(r, u -> notifications(u, false)));
        b.on("/api/notifications/read", r -> withUser(r, this::readNotifications));
        b.on("/api/home/last-ten", r -> withUser(r, this::lastTen));
        b.on("/api/home/balance", r -> withUser(r, u -> balances(u, "Balance updated")));
        b.on("/api/home/account", r -> withUser(r, this::account));
        b.on("/api/aeps/activate", r -> withUser(r, this::aepsActivate));
        b.on("/api/aeps/activate/input", r -> withUser(r, u -> aepsInput(u, r.get("input"))));
        b.on("/api/pin/status", this::pinStatus);
        b.on("/api/pin/enable", r -> withUser(r, u -> pinOtp(u, true)));
        b.on("/api/pin/disable", r -> withUser(r, u -> pinOtp(u, false)));
        b.on("/api/pin/enable/verify", r -> withUser(r, u -> pinVerify(u, true, r.get("otp"))));
        b.on("/api/pin/disable/verify", r -> withUser(r, u -> pinVerify(u, false, r.get("otp"))));
        b.on("/api/kyc/status", r -> withUser(r, this::kycStatus));
        b.on("/api/kyc/update", r -> withUser(r, u -> kycUpdate(u, r)));
        b.on("/api/account/unlock", this::unlock);
        b.on("/api/account/accept", r -> withUser(r, this::accept));
        b.on("/api/account/outlet", r -> withUser(r, this::outlet));
        b.on("/", r -> page("Home",
                "Retail services: recharges, bills, wallet top-up, money transfer and AEPS."));
        b.on("/terms-conditions", r -> page("Terms and Conditions",
                "Services are for registered retailers only. Wallet balances earn no interest."));
        b.on("/privacy-policy", r -> page("Privacy Policy",
                "Your mobile number, KYC documents and transactions are kept only to serve you."));
        b.on("/support", r -> page("Support", "Write to " + store.conf("app.supportcontact", "")
                + " about any recharge, bill, top-up or transfer."));
        b.on("/about", r -> page("About " + store.conf("app.name", ""),
                "One app for retailers: recharges, bills, wallet top-up, money transfer and AEPS."));
        b.onPrefix("/images/", this::image);
    }

    /** Runs the action for the resolved caller, or answers LOGIN FAILED. */
    static Object withUser(Req r, Function<Store.User, Object> action) {
        Store.User u = r.user();
        return u == null ? Json.loginFailed() : action.apply(u);
    }

    // ---------------------------------------------------------------- settings, login and registration

    private Object settings(Req r) {
        return Json.ok("OK", "data", config(r));
    }

    /** Static configuration shared by the settings reply and the login profile. */
    private JsonObject config(Req r) {
        String base = r.base();
        return Json.obj("appname", store.conf("app.name", ""),
                "mobilemandatory", store.conf("app.mobilemandatory", "true"),
                "marquee", store.conf("app.marquee", ""),
                "supportcontact", store.conf("app.supportcontact", ""),
                "imagepath", store.conf("app.imagepath", "/images/"),
                "baseurl", base,
                "banners", banners(base, "app.banners"),
                "banners2", banners(base, "app.banners2"),
                "version", store.conf("app.version", "1.0"),
                "phonepetitle", store.conf("app.phonepetitle", ""),
                "upititle", store.conf("app.upititle", ""),
                "upiintenttitle", store.conf("app.upiintenttitle", ""),
                "airpayupititle", store.conf("app.airpayupititle", ""),
                "apptitle", store.conf("app.apptitle", ""),
                "webviewtitle", store.conf("app.webviewtitle", ""));
    }

    private JsonArray banners(String base, String key) {
        JsonArray a = new JsonArray();
        for (String path : store.list(key)) {
            a.add(Json.obj("bannerurl", base + path));
        }
        return a;
    }

    private Object appUpdate(Req r) {
        return Json.obj("statuscode", "SUCCESS", "version", store.conf("app.version", "1.0"),
                "force", "false", "url", r.base() + "/");
    }

    private Object checkMobile(Req r) {
        Store.User u = store.byMobile(r.get("mobile"));
        if (u == null) {
            return Json.failed("Mobile number not registered");
        }
        String password = store.issueOtp(u.mobile, "password", u.id).code;
        u.passwordHash = Store.hash(u.id, password);
        return Json.ok("A new password has been sent to " + Store.masked(u.mobile));
    }

    /** Login and the second (OTP) step; an "otp" parameter completes a LOGINOTP login. */
    private Object login(Req r) {
        Store.User u = store.byMobile(r.get("mobile"));
        if (u == null) {
            return Json.failed("Invalid mobile or password");
        }
        if (u.locked) {
            return Json.failed("Account locked, use the unlock OTP sent to " + Store.masked(u.mobile));
        }
        if (!store.checkPassword(u, r.get("password"))) {
            if (++u.failedLogins >= 3) {
                u.locked = true;
                store.issueOtp(u.mobile, "unlock", u.id);
                return Json.failed("Account locked after 3 failed attempts");
            }
            return Json.failed("Invalid mobile or password");
        }
        u.failedLogins = 0;
        boolean otpStep = r.path.endsWith("login-otp") || !r.get("otp").isEmpty();
        if (otpStep && store.consumeOtp(u.mobile, "login", u.id, r.get("otp")) == null) {
            return Json.failed("Invalid OTP");
        }
        if (u.loginOtp && !otpStep) {
            store.issueOtp(u.mobile, "login", u.id);
            return Json.status("LOGINOTP", "OTP sent to " + Store.masked(u.mobile));
        }
        Store.Session s = store.newSession(u);
        return Json.ok("Login successful", "data", profile(r, u, s));
    }

    /** Every value the session getters return. */
    private JsonObject profile(Req r, Store.User u, Store.Session s) {
        JsonObject p = config(r);
        String[] names = u.name.split(" ", 2);
        Object[] kv = {"userid", u.id, "username", u.mobile, "loginid", u.mobile, "name", u.name,
            "firstname", names[0], "lastname", names.length > 1 ? names[1] : "",
            "mobile", u.mobile, "email", u.email, "userkey", u.userkey,
            "sessionid", s.sessionId(), "token", s.token(), "sessiontoken", s.sessionToken(),
            "usertype", u.type, "provider", u.provider, "outletname", u.outlet,
            "kycstatus", u.kyc, "remittermobile", u.mobile,
            "pinenabled", u.pinEnabled, "requirespin", u.pinEnabled, "aepsactivated", u.aepsActivated,
            "verifymessage", store.conf("app.verifymessage", ""),
            "defaultamount", store.conf("topup.default", "100"),
            "minamount", store.conf("topup.min", "10"),
            "maxamount", store.conf("topup.max", "50000"),
            "ekoconfig", Json.obj("name", "Eko Money Transfer", "displaymessage", "Instant IMPS transfer",
                    "aepsname", "Eko AEPS", "aepsdesc", "Cash withdrawal", "settlementname",
                    "Settlement", "settlementnamedesc", "Move AEPS earnings to your bank"),
            "ipayconfig", Json.obj("name", "Money Transfer", "displaymessage", "Send money to any bank"),
            "clareconfig", Json.obj("name", "Payout", "displaymessage", "Bank and UPI payouts"),
            "transferlimits", Json.obj("minamt", store.conf("eko.minamt", "100"),
                    "maxamt", store.conf("eko.maxamt", "5000"),
                    "displaymessage", "Transfer between Rs " + store.conf("eko.minamt", "100")
                            + " and Rs " + store.conf("eko.maxamt", "5000"),
                    "validationmessage", "Amount is outside the transfer limits"),
            "availablemonthlylimit", RemitApi.ekoAvailable(store, u),
            "userconfig", Json.obj("transfermodes", "IMPS,NEFT,UPI"),
            "lastten", ReportApi.lastTen(store, u),
            "pendingvalue", ReportApi.pendingCount(store, u)};
        Json.obj(kv).entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        Json.obj(RemitApi.dmrTotals(store, u)).entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        balances(u, "").entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        for (String w : new String[] {"main", "dmr"}) {
            String label = "main".equals(w) ? "Main Wallet" : "DMR Wallet";
            for (String suffix : new String[] {"label", "walletname", "wallettitle", "tabtext", "tabtitle"}) {
                p.addProperty(w + suffix, label);
            }
        }
        for (String flag : Store.SERVICES) {
            p.addProperty(flag, String.valueOf(!u.off.contains(flag)));
        }
        // The iPay KYC gate follows the user's KYC state, not the "off" list.
        p.addProperty("ipaykycdone", String.valueOf("APPROVED".equals(u.kyc)));
        List<String> keys = new ArrayList<>();
        for (String g : store.list("gateways")) {
            String[] f = g.split(":");
            keys.add(f[0]);
            p.addProperty(f[0] + "name", f[1]);
            p.addProperty(f[0] + "desc", f[2]);
        }
        p.add("gateways", Json.val(keys));
        return p;
    }

    private Object register(Req r) {
        String mobile = r.get("mobile");
        String email = r.get("email");
        String pan = r.get("pan").toUpperCase();
        String aadhar = r.get("aadhar");
        String password = r.get("password");
        String error = !MOBILE.matcher(mobile).matches() ? "Invalid mobile number"
                : r.get("name").isEmpty() ? "Name is required"
                : !email.contains("@") ? "Invalid email"
                : !PAN.matcher(pan).matches() ? "Invalid PAN"
                : !AADHAR.matcher(aadhar).matches() ? "Invalid Aadhaar number"
                : password.length() < 6 ? "Password must have at least 6 characters" : null;
        for (Store.User o : store.users.values()) {
            if (error == null) {
                error = o.mobile.equals(mobile) ? "Mobile already registered"
                        : o.email.equalsIgnoreCase(email) ? "Email already registered"
                        : o.pan.equals(pan) ? "PAN already registered" : null;
            }
        }
        if (error != null) {
            return Json.failed(error);
        }
        Store.User u = new Store.User();
        u.id = String.valueOf(100 + store.users.size() + 1);
        u.mobile = mobile;
        u.name = r.get("name");
        u.outlet = u.name;
        u.email = email;
        u.pan = pan;
        u.aadhar = aadhar;
        u.address = r.get("address");
        u.city = r.get("city");
        u.state = r.get("state");
        u.pincode = r.get("pincode");
        u.type = "Retailer";
        u.kyc = "PENDING";
        u.passwordHash = Store.hash(u.id, password);
        u.pinHash = Store.hash(u.id, mobile.substring(6));
        u.userkey = "UK" + Store.hash(u.id, mobile).substring(0, 12);
        Store.User parent = store.byMobile(r.get("referral"));
        parent = parent != null ? parent : store.users.get(r.get("referral"));
        u.parentId = parent != null ? parent.id : store.users.keySet().iterator().next();
        store.users.put(u.id, u);
        store.note(u, "Welcome " + u.name + ", your account is ready", "WELCOME");
        return Json.ok("Registration successful, please login");
    }

    // ---------------------------------------------------------------- home

    private Object notifications(Store.User u, boolean home) {
        JsonArray data = new JsonArray();
        int unread = 0;
        for (Store.Note n : store.notes(u)) {
            unread += n.read ? 0 : 1;
            data.add(Json.obj("id", n.id, "message", n.message, "timestamp", n.time.format(Store.TS),
                    "opname", n.opname, "isread", n.read ? "1" : "0"));
        }
        JsonObject o = Json.ok("OK", "unreadcount", unread, "data", data);
        if (home) {
            o.add("lastten", ReportApi.lastTen(store, u));
        }
        return o;
    }

    private Object lastTen(Store.User u) {
        store.settle(u);
        return ReportApi.lastTen(store, u);
    }

    private Object readNotifications(Store.User u) {
        store.notes(u).forEach(n -> n.read = true);
        return Json.ok("Notifications read", "unreadcount", "0");
    }

    /** Balance reply keys; with an empty text only the balances (for the profile). */
    static JsonObject balances(Store.User u, String text) {
        JsonObject o = Json.obj("balance", u.main, "mainbalance", u.main, "dmrbalance", u.dmr);
        return text.isEmpty() ? o : merge(Json.ok(text), o);
    }

    static JsonObject merge(JsonObject into, JsonObject more) {
        more.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    private Object account(Store.User u) {
        JsonObject o = balances(u, "OK");
        List<String> keys = new ArrayList<>();
        store.list("gateways").forEach(g -> keys.add(g.split(":")[0]));
        return merge(o, Json.obj("gateways", keys, "minamount", store.conf("topup.min", "10"),
                "maxamount", store.conf("topup.max", "50000"),
                "defaultamount", store.conf("topup.default", "100")));
    }

    private Object aepsActivate(Store.User u) {
        if (u.aepsActivated) {
            return Json.ok("AEPS already active", "aepsactivated", "true");
        }
        if (!"APPROVED".equals(u.kyc)) {
            return Json.status("876", "Complete your KYC first");
        }
        store.issueOtp(u.mobile, "aeps", u.id);
        return Json.status("1317", "Enter the OTP sent to " + Store.masked(u.mobile));
    }

    private Object aepsInput(Store.User u, String input) {
        if (u.aepsActivated) {
            return Json.ok("AEPS already active", "aepsactivated", "true");
        }
        if (store.consumeOtp(u.mobile, "aeps", u.id, input) == null) {
            return Json.status("1282", "Invalid OTP, try again");
        }
        u.aepsActivated = true;
        store.note(u, "AEPS activated", "AEPS");
        return Json.ok("AEPS activated", "aepsactivated", "true");
    }

    // ---------------------------------------------------------------- transaction PIN

    private Object pinStatus(Req r) {
        Store.User u = r.userOrLast();
        return u == null ? Json.loginFailed() : Json.ok("OK", "pinenabled", u.pinEnabled);
    }

    private Object pinOtp(Store.User u, boolean enable) {
        if (u.pinEnabled == enable) {
            return Json.failed("Transaction PIN is already " + (enable ? "enabled" : "disabled"));
        }
        store.issueOtp(u.mobile, enable ? "pin_enable" : "pin_disable", u.id);
        return Json.ok("OTP sent to " + Store.masked(u.mobile));
    }

    private Object pinVerify(Store.User u, boolean enable, String otp) {
        if (store.consumeOtp(u.mobile, enable ? "pin_enable" : "pin_disable", u.id, otp) == null) {
            return Json.failed("Invalid OTP");
        }
        u.pinEnabled = enable;
        return Json.ok("Transaction PIN " + (enable ? "enabled" : "disabled"), "pinenabled", enable);
    }

    // ---------------------------------------------------------------- KYC, unlock, accept, outlet, update

    private Object kycStatus(Store.User u) {
        return Json.ok("KYC " + u.kyc.toLowerCase(), "kycstatus", u.kyc);
    }

    private Object kycUpdate(Store.User u, Req r) {
        String pan = r.get("pan").toUpperCase();
        String aadhar = r.get("aadhar");
        if ("APPROVED".equals(u.kyc)) {
            return Json.failed("KYC already approved");
        }
        if (!PAN.matcher(pan).matches() || !AADHAR.matcher(aadhar).matches()) {
            return Json.failed("Invalid PAN or Aadhaar number");
        }
        u.pan = pan;
        u.aadhar = aadhar;
        u.kyc = "APPROVED";
        store.note(u, "KYC approved", "KYC");
        return Json.ok("KYC approved", "kycstatus", u.kyc);
    }

    private Object unlock(Req r) {
        Store.User u = store.byMobile(r.get("mobile"));
        u = u != null ? u : r.user();
        if (u == null || !u.locked) {
            return Json.failed("Account is not locked");
        }
        if (store.consumeOtp(u.mobile, "unlock", u.id, r.get("otp")) == null) {
            return Json.failed("Invalid OTP");
        }
        u.locked = false;
        u.failedLogins = 0;
        return Json.ok("Account unlocked, please login");
    }

    private Object accept(Store.User u) {
        u.accepted = true;
        return Json.ok("Terms accepted");
    }

    private Object outlet(Store.User u) {
        String[] names = u.name.split(" ", 2);
        return Json.ok("OK", "data", Json.obj("username", u.mobile, "firstname", names[0],
                "lastname", names.length > 1 ? names[1] : "", "outletname", u.outlet));
    }

    // ---------------------------------------------------------------- notifications, pages and images

    private Object page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return new Json.Raw(200, "text/html; charset=utf-8", html);
    }

    /** A shipped placeholder PNG by its name; an operator's icon (its name + ".png") is operator.png. */
    private Object image(Req r) {
        String asked = r.path.substring("/images/".length());
        String name = store.operators.values().stream().anyMatch(op -> asked.equals(op.name() + ".png"))
                ? "operator.png" : asked;
        boolean plain = name.endsWith(".png") && !name.contains("/");
        try (InputStream in = plain ? AccountApi.class.getResourceAsStream("images/" + name) : null) {
            return in == null ? new Json.Raw(404, "text/plain", "Not found")
                    : new Json.Raw(200, "image/png", in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
