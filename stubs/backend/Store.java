// Stand-in for the app's backend server (not the real server): the in-memory state.
package backend;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Everything the server knows, the seed it starts from, and the money and OTP
 * primitives every handler shares: balances never go negative, every balance change is a
 * ledger row, OTPs are single-use, purpose-bound and expire, request ids replay the first reply.
 */
final class Store {

    static final Logger LOG = Logger.getLogger("backend");
    static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String MAIN = "main";
    static final String DMR = "dmr";

    /** Ledger row types, grouped as the day reports add them up. */
    static final Set<String> ADD = Set.of("topup", "fund", "transfer-in", "aeps");
    static final Set<String> SPEND = Set.of("recharge", "dmr-transfer", "payout");
    static final Set<String> CHARGES = Set.of("charge", "verify-fee");

    /** Service flags of the profile; each is "true" unless listed in the user's "off" seed. */
    static final List<String> SERVICES = List.of("upi", "pg", "scanpay", "ipaydmt", "ekodmt",
            "claredmt", "aeps", "ekoaeps", "aepsgateway", "aadhaarservice", "settlement",
            "ekosettlement", "payout", "mobilerecharge", "dthrecharge", "postpaid", "fastag",
            "landline", "bbps", "browseplans", "water", "electricity", "broadband", "landlinebill",
            "gas", "lic", "lifetel", "epf", "nsdlpan", "icicloan", "hclhec", "clfloan", "iflloan",
            "loanrepay", "linde", "magmahec", "muthootloan", "pecloan", "pnbhec", "shriramcvl",
            "tatahec", "toyotacvl", "ushareloan", "hasdmr", "modeoneallowed",
            "walletswitchallowed", "dmrwalletenabled", "walletselectionenabled",
            "containerenabled", "showbuttonlayout", "securitycheck", "securesession",
            "sessioncheck", "ipaykycrequired", "aadharpayenabled",
            "authenticateenabled");

    /** A registered user with both wallets. */
    static final class User {
        String id;
        String mobile;
        String name;
        String email;
        String type;
        String parentId;
        String passwordHash;
        String pinHash;
        String kyc = "APPROVED";
        String userkey;
        String provider = "PRIMARY";
        String outlet = "";
        String address = "";
        String city = "";
        String state = "";
        String pincode = "";
        String aadhar = "";
        String pan = "";
        boolean pinEnabled;
        boolean aepsActivated;
        boolean loginOtp;
        boolean locked;
        boolean accepted;
        int failedLogins;
        String aepsAuthDate = "";
        final Set<String> off = new HashSet<>();
        BigDecimal main = ZERO;
        BigDecimal dmr = ZERO;
    }

    /** One login: the three secrets the client may send back. */
    record Session(String userId, String sessionId, String token, String sessionToken) {
    }

    /** One balance change. */
    record Ledger(String id, String userId, String wallet, String type, BigDecimal amount,
                  BigDecimal opening, BigDecimal closing, String ref, String party, String mode,
                  String info, LocalDateTime time) {
    }

    /** A recharge or bill payment. */
    static final class Txn {
        String tranid;
        String reqid;
        String userId;
        Operator op;
        String number;
        String customerNumber;
        BigDecimal amount;
        BigDecimal comm = ZERO;
        BigDecimal balance = ZERO;
        String status;
        String optranid = "";
        String fate;
        LocalDateTime time;
    }

    record Operator(String code, String name, String type, BigDecimal commPercent) {
        boolean isBill() {
            return !Set.of("prepaid", "dth", "datacard").contains(type);
        }
    }

    /** A wallet top-up order at a (simulated) payment gateway. */
    static final class Order {
        String orderId;
        String userId;
        String wallet;
        String gateway;
        BigDecimal amount;
        String status = "CREATED";
        boolean credited;
        LocalDateTime time;
    }

    static final class Otp {
        String ref;
        String key;
        String purpose;
        String subject;
        String code;
        LocalDateTime expires;
        boolean used;
    }

    static final class Note {
        String id;
        String userId;
        String message;
        String opname;
        LocalDateTime time;
        boolean read;
    }

    static final class Remitter {
        String id;
        String mobile;
        String firstname;
        String lastname;
        String address = "";
        String pincode = "";
        String city = "";
        String state = "";
        boolean verified;
        BigDecimal total = new BigDecimal("25000.00");
        BigDecimal perTxn = new BigDecimal("5000.00");
        BigDecimal consumed = ZERO;
    }

    /** A beneficiary of a DMR remitter, an Eko sender or a payout user ({@code kind}). */
    static final class Bene {
        String id;
        String kind;
        String owner;
        String userId;
        String name;
        String mobile;
        String account;
        String ifsc;
        String upi = "";
        Bank bank;
        String status = "1";
        String lastDate = "";
        String lastName = "";
        String lastImps = "";
    }

    record Bank(String id, String name, String sortName, String ifsc, String alias, String iin,
                String imps, String neft, String aeps, String down, String ifscRequired,
                String verifyAvailable) {
    }

    /** A DMR, Eko, account-verification or payout money movement. */
    static final class Remit {
        String id;
        String kind;
        String userId;
        String reqid;
        String remitter;
        Bene bene;
        String account;
        String ifsc;
        String name;
        BigDecimal amount;
        BigDecimal charge;
        String mode;
        String status;
        String rrn;
        String fate;
        String extra = "";
        LocalDateTime time;
    }

    static final class FundRequest {
        String id;
        String userId;
        String wallet;
        BigDecimal amount;
        String modeId;
        String bankId;
        String reference;
        String slip;
        String status = "PENDING";
        LocalDateTime time;
    }

    static final class Aeps {
        String txnid;
        String userId;
        String type;
        String aadhaar;
        String iin;
        String mobile;
        BigDecimal amount;
        String status = "INITIATED";
        JsonElement reply;
    }

    final Properties seed = new Properties();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final List<Ledger> ledger = new ArrayList<>();
    final List<Txn> txns = new ArrayList<>();
    final Map<String, Operator> operators = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Otp> otps = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final Map<String, Remitter> remitters = new LinkedHashMap<>();
    final List<Bene> benes = new ArrayList<>();
    final List<Bank> banks = new ArrayList<>();
    final List<Remit> remits = new ArrayList<>();
    final List<FundRequest> fundRequests = new ArrayList<>();
    final Map<String, Aeps> aeps = new LinkedHashMap<>();
    final Map<String, BigDecimal> aadhaarBalances = new HashMap<>();
    final Map<String, Boolean> paidBills = new HashMap<>();
    final Map<String, JsonElement> replies = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    User lastLogin;
    private int seq = 1000;

    Store() {
        loadSeed();
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() {
        try (Reader r = openSeed()) {
            seed.load(r);
        } catch (IOException e) {
            throw new IllegalStateException("backend seed.properties not readable", e);
        }
        for (int n = 1; seed.containsKey("user." + n + ".mobile"); n++) {
            addSeedUser(n);
        }
        for (String op : list("operators")) {
            String[] f = op.split(":");
            operators.put(f[0], new Operator(f[0], f[1], f[2], new BigDecimal(f[3])));
        }
        for (String b : list("banks")) {
            String[] f = b.split("\\|");
            banks.add(new Bank(f[0], f[1], f[2], f[3], f[3].substring(0, 4), f[4], f[5], f[6],
                    f[7], f[8], f[9], f[10]));
        }
        for (String r : list("remitters")) {
            String[] f = r.split("\\|");
            Remitter rem = newRemitter(f[0], f[1], f[2]);
            rem.pincode = f[3];
            rem.city = f[4];
            rem.state = f[4];
            rem.verified = true;
        }
    }

    /** The seed from the class path, a -Dbackend.seed file, or stubs/backend/ near us. */
    private Reader openSeed() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.properties");
        if (in != null) {
            return new InputStreamReader(in, StandardCharsets.UTF_8);
        }
        List<Path> candidates = new ArrayList<>();
        String prop = System.getProperty("backend.seed");
        if (prop != null) {
            candidates.add(Paths.get(prop));
        }
        candidates.add(Paths.get("stubs", "backend", "seed.properties"));
        try {
            Path p = Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; p != null; p = p.getParent()) {
                candidates.add(p.resolve("backend").resolve("seed.properties"));
                candidates.add(p.resolve("stubs").resolve("backend").resolve("seed.properties"));
            }
        } catch (Exception ignored) {
            // No code source: the other candidates remain.
        }
        for (Path p : candidates) {
            if (Files.isRegularFile(p)) {
                return Files.newBufferedReader(p, StandardCharsets.UTF_8);
            }
        }
        throw new IOException("seed.properties not found");
    }

    private void addSeedUser(int n) {
        String k = "user." + n + ".";
        User u = new User();
        u.id = String.valueOf(100 + n);
        u.mobile = seed.getProperty(k + "mobile");
        u.name = seed.getProperty(k + "name", "User " + n);
        u.email = seed.getProperty(k + "email", "");
        u.type = seed.getProperty(k + "type", "Retailer");
        u.outlet = seed.getProperty(k + "outlet", u.name);
        u.city = seed.getProperty(k + "city", "");
        u.state = seed.getProperty(k + "state", "");
        u.pincode = seed.getProperty(k + "pincode", "");
        u.kyc = seed.getProperty(k + "kyc", "APPROVED");
        u.provider = seed.getProperty(k + "provider", "PRIMARY");
        String parent = seed.getProperty(k + "parent", "");
        u.parentId = parent.isEmpty() ? "" : String.valueOf(100 + Integer.parseInt(parent));
        u.passwordHash = hash(u.id, seed.getProperty(k + "password"));
        u.pinHash = hash(u.id, seed.getProperty(k + "pin", "0000"));
        u.pinEnabled = Boolean.parseBoolean(seed.getProperty(k + "pinenabled", "false"));
        u.aepsActivated = Boolean.parseBoolean(seed.getProperty(k + "aepsactivated", "false"));
        u.loginOtp = Boolean.parseBoolean(seed.getProperty(k + "loginotp", "false"));
        u.off.addAll(Arrays.asList(seed.getProperty(k + "off", "").split(",")));
        u.main = new BigDecimal(seed.getProperty(k + "main", "0")).setScale(2);
        u.dmr = new BigDecimal(seed.getProperty(k + "dmr", "0")).setScale(2);
        u.userkey = "UK" + hash(u.id, u.mobile).substring(0, 12);
        users.put(u.id, u);
    }

    /** A comma-separated seed list (empty entries dropped). */
    List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String s : seed.getProperty(key, "").split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    String conf(String key, String def) {
        return seed.getProperty(key, def);
    }

    BigDecimal confMoney(String key, String def) {
        return new BigDecimal(seed.getProperty(key, def)).setScale(2, RoundingMode.HALF_UP);
    }

    // ---------------------------------------------------------------- users and sessions

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The user of the first identity that resolves; locked users never resolve. */
    User resolve(String sessionToken, String userName, String token, String sessionId,
                 String userId) {
        User u = sessionUser(sessionToken);
        if (u != null && !userName.isEmpty() && !userName.equals(u.mobile)
                && !userName.equals(u.id)) {
            u = null;
        }
        u = u != null ? u : sessionUser(token);
        u = u != null ? u : sessionUser(sessionId);
        if (u == null && !userId.isEmpty()) {
            u = users.get(userId);
        }
        return u == null || u.locked ? null : u;
    }

    private User sessionUser(String secret) {
        Session s = secret.isEmpty() ? null : sessions.get(secret);
        return s == null ? null : users.get(s.userId());
    }

    Session newSession(User u) {
        Session s = new Session(u.id, "SID" + token(), "TOK" + token(), "STK" + token());
        sessions.put(s.sessionId(), s);
        sessions.put(s.token(), s);
        sessions.put(s.sessionToken(), s);
        lastLogin = u;
        return s;
    }

    boolean checkPassword(User u, String password) {
        return u.passwordHash.equals(hash(u.id, password));
    }

    boolean checkPin(User u, String pin) {
        return u.pinHash.equals(hash(u.id, pin));
    }

    List<User> children(User parent) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (parent.id.equals(u.parentId)) {
                out.add(u);
            }
        }
        return out;
    }

    static String hash(String salt, String secret) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((salt + ":" + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(++seq);
    }

    /** A new id with the given prefix, unique for this server. */
    String next(String prefix) {
        return prefix + (++seq);
    }

    static String now() {
        return LocalDateTime.now().format(TS);
    }

    static String masked(String mobile) {
        return mobile.length() < 4 ? mobile
                : mobile.substring(0, 2) + "xxxxxx" + mobile.substring(mobile.length() - 2);
    }

    // ---------------------------------------------------------------- money

    BigDecimal balance(User u, String wallet) {
        return DMR.equals(wallet) ? u.dmr : u.main;
    }

    /** "main" or "dmr"; anything else is null. */
    static String wallet(String value) {
        String v = value == null ? "" : value.trim().toLowerCase();
        return MAIN.equals(v) || DMR.equals(v) ? v : null;
    }

    boolean covers(User u, String wallet, BigDecimal amount) {
        return balance(u, wallet).compareTo(amount) >= 0;
    }

    /** Moves a signed amount on one wallet and writes the ledger row; never below zero. */
    Ledger post(User u, String wallet, BigDecimal signed, String type, String ref, String party,
                String mode, String info) {
        BigDecimal opening = balance(u, wallet);
        BigDecimal closing = opening.add(signed).setScale(2, RoundingMode.HALF_UP);
        if (closing.signum() < 0) {
            throw new IllegalStateException("balance would go negative");
        }
        if (DMR.equals(wallet)) {
            u.dmr = closing;
        } else {
            u.main = closing;
        }
        Ledger row = new Ledger(next("L"), u.id, DMR.equals(wallet) ? DMR : MAIN, type, signed,
                opening, closing, ref, party, mode, info, LocalDateTime.now());
        ledger.add(row);
        return row;
    }

    /** The simulated outcome for a number or account: SUCCESS, FAILED, PENDING-OK, PENDING-FAIL. */
    static String fate(String number) {
        return number.endsWith("1111") ? "FAILED" : number.endsWith("2222") ? "PENDING-OK"
                : number.endsWith("3333") ? "PENDING-FAIL" : "SUCCESS";
    }

    /** A charge of {@code percent} of the amount, at least {@code min}. */
    static BigDecimal charge(BigDecimal amount, BigDecimal percent, BigDecimal min) {
        BigDecimal c = amount.multiply(percent).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
        return c.max(min);
    }

    // ---------------------------------------------------------------- replies for request ids

    /** The reply first given for this request id, or null. */
    JsonElement replay(User u, String scope, String reqId) {
        return reqId.isEmpty() ? null : replies.get(u.id + "|" + scope + "|" + reqId);
    }

    /** Keeps the reply of an accepted request so a repeat gets it again; returns it. */
    <T extends JsonElement> T remember(User u, String scope, String reqId, T reply) {
        if (!reqId.isEmpty()) {
            replies.put(u.id + "|" + scope + "|" + reqId, reply);
        }
        return reply;
    }

    // ---------------------------------------------------------------- OTPs and notifications

    /** Issues a fresh OTP for key+purpose+subject; earlier ones for the same triple lapse. */
    Otp issueOtp(String key, String purpose, String subject) {
        for (Otp o : otps) {
            if (o.key.equals(key) && o.purpose.equals(purpose) && o.subject.equals(subject)) {
                o.used = true;
            }
        }
        Otp o = new Otp();
        o.ref = next("OTPREF");
        o.key = key;
        o.purpose = purpose;
        o.subject = subject;
        o.code = String.format("%06d", random.nextInt(1_000_000));
        o.expires = LocalDateTime.now().plusMinutes(10);
        otps.add(o);
        LOG.info("OTP " + o.code + " for " + key + " (" + purpose + " " + subject + ") ref " + o.ref);
        return o;
    }

    /** Uses up a matching, unused, unexpired OTP; null (and no change) when none matches. */
    Otp consumeOtp(String key, String purpose, String subject, String code) {
        for (int i = otps.size() - 1; i >= 0; i--) {
            Otp o = otps.get(i);
            if (!o.used && o.key.equals(key) && o.purpose.equals(purpose)
                    && (subject == null || o.subject.equals(subject)) && o.code.equals(code)
                    && o.expires.isAfter(LocalDateTime.now())) {
                o.used = true;
                return o;
            }
        }
        return null;
    }

    /** Latest OTP whose key (mobile), purpose, subject or reference equals the argument. */
    String lastOtp(String keyOrPurpose) {
        for (int i = otps.size() - 1; i >= 0; i--) {
            Otp o = otps.get(i);
            if (o.key.equals(keyOrPurpose) || o.purpose.equals(keyOrPurpose)
                    || o.subject.equals(keyOrPurpose) || o.ref.equals(keyOrPurpose)) {
                return o.code;
            }
        }
        return null;
    }

    void note(User u, String message, String opname) {
        Note n = new Note();
        n.id = next("N");
        n.userId = u.id;
        n.message = message;
        n.opname = opname;
        n.time = LocalDateTime.now();
        notes.add(n);
    }

    List<Note> notes(User u) {
        List<Note> out = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            if (notes.get(i).userId.equals(u.id)) {
                out.add(notes.get(i));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- shared flows

    /** Sets a top-up order paid: the first move to SUCCESS credits its wallet once. */
    boolean markOrderPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || "FAILED".equals(o.status)) {
            return false;
        }
        o.status = "SUCCESS";
        if (!o.credited) {
            o.credited = true;
            User u = users.get(o.userId);
            post(u, o.wallet, o.amount, "topup", o.orderId, o.gateway, o.gateway, "Wallet top-up");
            note(u, "Rs " + Json.money(o.amount) + " added to " + o.wallet + " wallet by "
                    + o.gateway, "TOPUP");
        }
        return true;
    }

    /** Approves a pending fund request by id or reference: credits its wallet once. */
    boolean approveFundRequest(String idOrReference) {
        for (FundRequest f : fundRequests) {
            if ((f.id.equals(idOrReference) || f.reference.equals(idOrReference))
                    && "PENDING".equals(f.status)) {
                f.status = "APPROVED";
                User u = users.get(f.userId);
                User parent = users.get(u.parentId);
                post(u, f.wallet, f.amount, "fund", f.id, parent == null ? "admin" : parent.mobile,
                        modeName(f.modeId), "Fund request " + f.reference);
                note(u, "Fund request of Rs " + Json.money(f.amount) + " approved", "FUND");
                return true;
            }
        }
        return false;
    }

    String modeName(String id) {
        for (String m : list("paymentmodes")) {
            if (m.startsWith(id + ":")) {
                return m.substring(id.length() + 1);
            }
        }
        return null;
    }

    Bank bank(String idCodeOrIfsc) {
        String k = idCodeOrIfsc.trim().toUpperCase();
        for (Bank b : banks) {
            if (b.id().equals(k) || b.alias().equals(k) || b.sortName().equals(k)
                    || (k.length() >= 4 && k.startsWith(b.alias()))) {
                return b;
            }
        }
        return null;
    }

    Remitter newRemitter(String mobile, String first, String last) {
        Remitter r = new Remitter();
        r.id = next("R");
        r.mobile = mobile;
        r.firstname = first;
        r.lastname = last;
        remitters.put(mobile, r);
        return r;
    }

    /** The account holder name a bank would report: a known beneficiary's, else a made-up one. */
    String holderName(String account) {
        for (Bene b : benes) {
            if (b.account.equals(account) && !b.name.isEmpty()) {
                return b.name.toUpperCase();
            }
        }
        String tail = account.length() > 4 ? account.substring(account.length() - 4) : account;
        return "ACCOUNT HOLDER " + tail;
    }

    // ---------------------------------------------------------------- settlement

    /** Marks a recharge successful: operator reference, commission row, notification. */
    void completeTxn(Txn t) {
        User u = users.get(t.userId);
        t.status = "SUCCESS";
        t.optranid = next("OP");
        t.comm = t.amount.multiply(t.op.commPercent()).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
        if (t.comm.signum() > 0) {
            post(u, MAIN, t.comm, "commission", t.tranid, t.op.name(), "", "Commission " + t.op.name());
        }
        t.balance = u.main;
        note(u, t.op.name() + " Rs " + Json.money(t.amount) + " for " + t.number + " successful",
                t.op.name());
    }

    /** Marks a pending recharge failed and gives the money back once (status REFUND). */
    void refundTxn(Txn t) {
        User u = users.get(t.userId);
        t.status = "REFUND";
        post(u, MAIN, t.amount, "refund", t.tranid, t.op.name(), "", "Refund " + t.op.name());
        t.balance = u.main;
        note(u, t.op.name() + " Rs " + Json.money(t.amount) + " for " + t.number + " failed, refunded",
                t.op.name());
    }

    /** Marks a money transfer successful and records the beneficiary's last success. */
    void completeRemit(Remit m) {
        m.status = "SUCCESS";
        if (m.bene != null) {
            m.bene.lastDate = m.time.format(TS);
            m.bene.lastName = m.bene.name;
            m.bene.lastImps = "1";
        }
    }

    /** Fails a pending transfer: amount and charge back to the DMR wallet, limit restored. */
    void failRemit(Remit m) {
        User u = users.get(m.userId);
        m.status = "FAILED";
        post(u, DMR, m.amount.add(m.charge), "refund", m.id, m.name, "", "Refund " + m.kind);
        Remitter r = m.remitter == null ? null : remitters.get(m.remitter);
        if (r != null && "DMR".equals(m.kind)) {
            r.consumed = r.consumed.subtract(m.amount).max(ZERO);
        }
        note(u, m.kind + " transfer of Rs " + Json.money(m.amount) + " failed, refunded", m.kind);
    }

    /** Re-checks the caller's pending recharges and transfers with the simulated operator. */
    void settle(User u) {
        for (Txn t : txns) {
            if (t.userId.equals(u.id) && "PENDING".equals(t.status)) {
                if ("PENDING-OK".equals(t.fate)) {
                    completeTxn(t);
                } else {
                    refundTxn(t);
                }
            }
        }
        for (Remit m : remits) {
            if (m.userId.equals(u.id) && "PENDING".equals(m.status)) {
                if ("PENDING-OK".equals(m.fate)) {
                    completeRemit(m);
                } else {
                    failRemit(m);
                }
            }
        }
    }

    List<Ledger> rows(User u, String wallet, LocalDate from, LocalDate to) {
        List<Ledger> out = new ArrayList<>();
        for (Ledger l : ledger) {
            LocalDate d = l.time().toLocalDate();
            if (l.userId().equals(u.id) && (wallet == null || wallet.equals(l.wallet()))
                    && !d.isBefore(from) && !d.isAfter(to)) {
                out.add(l);
            }
        }
        return out;
    }
}
