// Stand-in for the app's backend server (not the real server): DMR, Eko and payout transfers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Provider DMR remittance with remitters, beneficiaries and OTPs (paths /api/dmr/p1|p2/...),
 * Eko transfers and the session-token payouts. Money leaves the DMR wallet (DMR, Eko)
 * or the main wallet (payouts) with a charge, within the remitter's limits.
 */
final class RemitApi {

    private final Store store;

    RemitApi(Store store) {
        this.store = store;
    }

    void register(StubBackend b) {
        b.on("/api/dmr/charges", r -> AccountApi.withUser(r, u -> charges(r.get("requestcode"))));
        for (String p : new String[] {"p1", "p2"}) {
            String d = "/api/dmr/" + p;
            b.on(d + "/remitter", r -> AccountApi.withUser(r, u -> remitter(r, u, p)));
            b.on(d + "/remitter/limits", r -> AccountApi.withUser(r, u -> remitter(r, u, p)));
            b.on(d + "/remitter/register", r -> AccountApi.withUser(r, u -> registerRemitter(r)));
            b.on(d + "/remitter/verify", r -> AccountApi.withUser(r, u -> verifyRemitter(r)));
            b.on(d + "/banks", r -> AccountApi.withUser(r, u -> banks(p)));
            b.on(d + "/bank-ifsc", r -> AccountApi.withUser(r, u -> bankIfsc(r)));
            b.on(d + "/account-verify", r -> AccountApi.withUser(r, u -> verifyAccount(r, u, false)));
            b.on(d + "/beneficiary/add", r -> AccountApi.withUser(r, u -> addBeneficiary(r, u, p)));
            b.on(d + "/beneficiary/verify", r -> AccountApi.withUser(r, u -> verifyBeneficiary(r)));
            b.on(d + "/otp", r -> AccountApi.withUser(r, u -> otp(r)));
            b.on(d + "/otp/resend", r -> AccountApi.withUser(r, u -> otp(r)));
            b.on(d + "/transfer", r -> AccountApi.withUser(r, u -> dmrTransfer(r, u)));
            b.on(d + "/status", r -> AccountApi.withUser(r, u -> status(r, u, "DMR")));
        }
        b.on("/api/eko/banks", r -> AccountApi.withUser(r, u -> ekoBanks()));
        b.on("/api/eko/bank-details", r -> AccountApi.withUser(r, u -> ekoBankDetails(r)));
        b.on("/api/eko/beneficiary/add", r -> AccountApi.withUser(r, u -> ekoAdd(r, u)));
        b.on("/api/eko/beneficiaries", r -> AccountApi.withUser(r, u -> beneList(u, "EKO", r.get("phone"))));
        b.on("/api/eko/verify-account", r -> AccountApi.withUser(r, u -> verifyAccount(r, u, true)));
        b.on("/api/eko/transfer", r -> AccountApi.withUser(r, u -> ekoTransfer(r, u)));
        b.on("/api/eko/balance", this::ekoBalance);
        b.on("/api/payout/transfer", r -> AccountApi.withUser(r, u -> payout(r, u)));
        b.on("/api/payout/check-bank", r -> AccountApi.withUser(r, u -> holderCheck(r, false)));
        b.on("/api/payout/check-upi", r -> AccountApi.withUser(r, u -> holderCheck(r, true)));
        b.on("/api/payout/report", r -> AccountApi.withUser(r, this::payoutReport));
        b.on("/api/payout/beneficiaries", r -> AccountApi.withUser(r, u -> beneList(u, "PAYOUT", "")));
        b.on("/api/payout/status", r -> AccountApi.withUser(r, u -> status(r, u, "PAYOUT")));
    }

    // ---------------------------------------------------------------- shared

    private Object charges(String code) {
        String fee = store.conf("charge." + code, null);
        if (fee == null) {
            return Json.failed("Unknown service code");
        }
        return Json.obj("amt", new BigDecimal(fee), "discount", Store.ZERO, "returnonsurcharge",
                Store.ZERO, "total", new BigDecimal(fee));
    }

    /** DMR header totals of the user's own transfers (integer strings). */
    static Object[] dmrTotals(Store store, Store.User u) {
        BigDecimal pending = Store.ZERO;
        BigDecimal success = Store.ZERO;
        for (Store.Remit m : store.remits) {
            if (m.userId.equals(u.id) && "DMR".equals(m.kind)) {
                pending = "PENDING".equals(m.status) ? pending.add(m.amount) : pending;
                success = "SUCCESS".equals(m.status) ? success.add(m.amount) : success;
            }
        }
        return new Object[] {"pendingamount", pending.setScale(0, RoundingMode.DOWN).toPlainString(),
            "successamount", success.setScale(0, RoundingMode.DOWN).toPlainString()};
    }

    /** What is left of the user's Eko monthly limit. */
    static BigDecimal ekoAvailable(Store store, Store.User u) {
        BigDecimal used = Store.ZERO;
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        for (Store.Remit m : store.remits) {
            if (m.userId.equals(u.id) && "EKO".equals(m.kind) && !m.time.toLocalDate().isBefore(month)
                    && ("SUCCESS".equals(m.status) || "PENDING".equals(m.status))) {
                used = used.add(m.amount);
            }
        }
        return store.confMoney("eko.monthlylimit", "25000").subtract(used).max(Store.ZERO);
    }

    /** A new transfer record; with a beneficiary, its owner and account are copied in. */
    private Store.Remit newRemit(Store.User u, String kind, String reqid, BigDecimal amount,
                                 BigDecimal charge, Store.Bene b) {
        Store.Remit m = new Store.Remit();
        if (b != null) {
            m.remitter = b.owner;
            m.bene = b;
            m.account = b.account;
            m.ifsc = b.ifsc;
            m.name = b.name;
        }
        m.id = store.next(kind.substring(0, 2));
        m.kind = kind;
        m.userId = u.id;
        m.reqid = reqid;
        m.amount = amount;
        m.charge = charge;
        m.rrn = String.valueOf(400000000000L + store.remits.size() * 7919L + 1);
        m.time = LocalDateTime.now();
        store.remits.add(m);
        return m;
    }

    /** Runs a transfer's simulated outcome: FAILED moves nothing, else debit and maybe settle. */
    private void execute(Store.User u, Store.Remit m, String wallet, String spendType) {
        m.fate = Store.fate(m.account);
        if ("FAILED".equals(m.fate)) {
            m.status = "FAILED";
            return;
        }
        store.post(u, wallet, m.amount.negate(), spendType, m.id, m.name, m.mode,
                m.kind + " to " + m.account);
        if (m.charge.signum() > 0) {
            store.post(u, wallet, m.charge.negate(), "charge", m.id, m.name, m.mode, m.kind + " charge");
        }
        m.status = "PENDING";
        if ("SUCCESS".equals(m.fate)) {
            store.completeRemit(m);
        }
        store.note(u, m.kind + " transfer of Rs " + Json.money(m.amount) + " to " + m.name + " "
                + word(m.status), m.kind);
    }

    private static String word(String status) {
        return "SUCCESS".equals(status) ? "successful" : status.toLowerCase();
    }

    /** The DMR / Eko transfer charge: a percentage with a minimum. */
    private BigDecimal transferCharge(BigDecimal amount) {
        return amount == null ? Store.ZERO : Store.charge(amount,
                store.confMoney("dmr.chargepercent", "1"), store.confMoney("dmr.mincharge", "10"));
    }

    private static JsonObject beneJson(Store.Bene b) {
        return Json.obj("id", b.id, "name", b.name, "mobile", b.mobile, "account", b.account,
                "bank", b.bank == null ? "" : b.bank.name(), "ifsc", b.ifsc, "status", b.status,
                "imps", b.bank == null ? "1" : b.bank.imps(), "last_success_date", b.lastDate,
                "last_success_name", b.lastName, "last_success_imps", b.lastImps);
    }

    private Store.Bene bene(String id, String kind) {
        for (Store.Bene b : store.benes) {
            if (b.id.equals(id) && b.kind.equals(kind)) {
                return b;
            }
        }
        return null;
    }

    private Store.Bene newBene(String kind, String owner, Store.User u, String name, String mobile,
                               String account, String ifsc, Store.Bank bank) {
        Store.Bene b = new Store.Bene();
        b.id = store.next("B");
        b.kind = kind;
        b.owner = owner;
        b.userId = u.id;
        b.name = name;
        b.mobile = mobile;
        b.account = account;
        b.ifsc = ifsc;
        b.bank = bank;
        store.benes.add(b);
        return b;
    }

    // ---------------------------------------------------------------- remitter

    private static String remitterMobile(Req r) {
        return r.get("remitter_id", "remitterid", "mobile", "remittermobile");
    }

    /** The remitter with beneficiaries and limits; RNF when not registered. */
    private Object remitter(Req r, Store.User u, String provider) {
        Store.Remitter rem = store.remitters.get(remitterMobile(r));
        JsonArray fields = new JsonArray();
        for (String[] f : new String[][] {{"firstname", "First name"}, {"lastname", "Last name"},
            {"pincode", "PIN code"}}) {
            boolean pin = "pincode".equals(f[0]);
            fields.add(Json.obj("name", f[0], "title", f[1], "type", pin ? "number" : "text",
                    "ismandatory", "true", "minlength", pin ? "6" : "2", "maxlength", pin ? "6" : "40",
                    "valueformat", pin ? "numeric" : "text", "defaultvalue", "", "enabled", "true",
                    "parametername", f[0], "validationregex", pin ? "^[0-9]{6}$" : "^[A-Za-z ]+$"));
        }
        JsonObject o = Json.obj(dmrTotals(store, u));
        o.add("registrationfields", fields);
        if (rem == null) {
            return AccountApi.merge(Json.status("RNF", "Remitter not registered", "actcode", ""), o);
        }
        BigDecimal remaining = rem.total.subtract(rem.consumed).max(Store.ZERO);
        JsonObject remJson = Json.obj("id", rem.id, "is_verified", rem.verified ? "1" : "0",
                "name", rem.firstname + " " + rem.lastname, "mobile", rem.mobile, "address", rem.address,
                "pincode", rem.pincode, "city", rem.city, "state", rem.state, "kycstatus", "0",
                "kycdocs", "REQUIRED", "consumedlimit", rem.consumed, "remaininglimit", remaining,
                "perm_txn_limit", rem.perTxn, "firstname", rem.firstname, "lastname", rem.lastname);
        JsonArray benes = new JsonArray();
        for (Store.Bene b : store.benes) {
            if ("DMR".equals(b.kind) && b.owner.equals(rem.mobile)) {
                benes.add(beneJson(b));
            }
        }
        JsonArray limits = new JsonArray();
        limits.add(Json.obj("code", provider.toUpperCase(), "status", "1",
                "mode", Json.obj("imps", "1", "neft", "1"),
                "limit", Json.obj("total", rem.total, "consumed", rem.consumed, "remaining", remaining)));
        JsonObject data = Json.obj("remitter", remJson, "beneficiary", benes, "remitter_limit", limits);
        return AccountApi.merge(Json.status("TXN", rem.verified ? "Remitter found" : "Remitter not verified",
                "actcode", rem.verified ? "" : "IRN", "data", data), o);
    }

    /** OtpRequest-shaped reply: data.otp "1" with a reference when an OTP went out. */
    private static JsonObject otpReply(String code, String text, Store.Otp otp) {
        return Json.status(code, text, "data", Json.obj("otp", otp == null ? "0" : "1",
                "otpReference", otp == null ? "" : otp.ref));
    }

    private Object registerRemitter(Req r) {
        String mobile = remitterMobile(r);
        Store.Remitter rem = store.remitters.get(mobile);
        if (rem != null && rem.verified) {
            return otpReply("FAILED", "Remitter already registered", null);
        }
        if (mobile.length() != 10 || r.get("firstname").isEmpty() || r.get("pincode").length() != 6) {
            return otpReply("FAILED", "Mobile, first name and a 6-digit PIN code are required", null);
        }
        rem = rem != null ? rem : store.newRemitter(mobile, r.get("firstname"), r.get("lastname"));
        rem.firstname = r.get("firstname");
        rem.lastname = r.get("lastname");
        rem.pincode = r.get("pincode");
        rem.address = r.get("address");
        rem.city = r.get("city");
        rem.state = r.get("state");
        Store.Otp otp = store.issueOtp(mobile, "remitter", rem.id);
        return otpReply("OTP", "OTP sent to " + Store.masked(mobile), otp);
    }

    private Object verifyRemitter(Req r) {
        Store.Remitter rem = store.remitters.get(remitterMobile(r));
        if (rem == null) {
            return Json.status("RNF", "Remitter not registered");
        }
        if (rem.verified) {
            return Json.failed("Remitter already verified");
        }
        if (store.consumeOtp(rem.mobile, "remitter", rem.id, r.get("otp")) == null) {
            return Json.failed("Invalid OTP");
        }
        rem.verified = true;
        return Json.status("TXN", "Remitter verified", "data",
                Json.obj("remitter", Json.obj("id", rem.id, "is_verified", "1")));
    }

    /** (re)sends the OTP of a pending beneficiary, else of an unverified remitter. */
    private Object otp(Req r) {
        String beneId = r.get("beneficiaryid", "beneficiary_id");
        if (!beneId.isEmpty()) {
            Store.Bene b = bene(beneId, "DMR");
            if (b == null) {
                return otpReply("FAILED", "Beneficiary not found", null);
            }
            return "1".equals(b.status) ? otpReply("TXN", "Beneficiary already verified", null)
                    : otpReply("OTP", "OTP sent to " + Store.masked(b.owner),
                    store.issueOtp(b.owner, "bene_add", b.id));
        }
        Store.Remitter rem = store.remitters.get(remitterMobile(r));
        if (rem == null) {
            return otpReply("RNF", "Remitter not registered", null);
        }
        return rem.verified ? otpReply("TXN", "Remitter already verified", null)
                : otpReply("OTP", "OTP sent to " + Store.masked(rem.mobile),
                store.issueOtp(rem.mobile, "remitter", rem.id));
    }

    // ---------------------------------------------------------------- banks and beneficiaries

    private Object banks(String provider) {
        JsonArray data = new JsonArray();
        for (Store.Bank b : store.banks) {
            data.add(Json.obj("id", b.id(), "bank_name", b.name(), "imps_enabled", b.imps(),
                    "aeps_enabled", b.aeps(), "neft_enabled", b.neft(), "bank_sort_name", b.sortName(),
                    "branch_ifsc", b.ifsc(), "ifsc_alias", b.alias(), "bank_iin", b.iin(),
                    "is_down", b.down(), "ifscrequired", b.ifscRequired(),
                    "isverificationavailable", b.verifyAvailable()));
        }
        return Json.status("TXN", "OK", "type", "p2".equals(provider) ? "2" : "1", "data", data);
    }

    private Object bankIfsc(Req r) {
        Store.Bank b = store.bank(r.get("verifybankid", "bankid"));
        return b == null ? Json.failed("Bank not found")
                : Json.status("TXN", "OK", "data", Json.obj("ifsc", b.ifsc(), "bank", b.name()));
    }

    /** Penny-drop verification for a fee from the DMR wallet. */
    private Object verifyAccount(Req r, Store.User u, boolean eko) {
        String reqid = r.get("requestid");
        String scope = eko ? "eko-verify" : "dmr-verify";
        JsonObject again = (JsonObject) store.replay(u, scope, reqid);
        if (again != null) {
            return again;
        }
        String account = r.get("accountnumber", "account");
        String ifsc = r.get("ifsc", "bankref").toUpperCase();
        Store.Bank bank = store.bank(ifsc.isEmpty() ? r.get("bankid") : ifsc);
        ifsc = ifsc.length() == 11 ? ifsc : bank == null ? ifsc : bank.ifsc();
        String code = eko ? "166" : r.get("servicecode").isEmpty() ? "504" : r.get("servicecode");
        BigDecimal fee = store.confMoney("charge." + code, "3.00");
        String mn = eko ? r.get("loginid", "phone") : r.get("remittermobile");
        String error = account.length() < 6 ? "Invalid account number" : bank == null ? "Invalid bank or IFSC"
                : !store.covers(u, Store.DMR, fee) ? "Insufficient balance"
                : "FAILED".equals(Store.fate(account)) ? "Account not found at the bank" : null;
        if (error != null) {
            String remark = eko ? Json.GSON.toJson(Json.obj("message", error)) : error;
            JsonObject reply = Json.obj("reqid", reqid, "status", "FAILED", "remark", remark,
                    "balance", u.dmr, "mn", mn, "field1", "", "ec", "ERR");
            return error.startsWith("Account not") ? store.remember(u, scope, reqid, reply) : reply;
        }
        String name = store.holderName(account);
        Store.Remit m = newRemit(u, "VERIFY", reqid, Store.ZERO, fee, null);
        m.account = account;
        m.ifsc = ifsc;
        m.name = name;
        m.status = "SUCCESS";
        store.post(u, Store.DMR, fee.negate(), "verify-fee", m.id, name, "",
                "Account verification " + account);
        String remark = eko ? Json.GSON.toJson(Json.obj("data", Json.obj("recipient_name", name,
                "account", account, "ifsc", ifsc, "bank", bank.name()))) : "Account verified: " + name;
        return store.remember(u, scope, reqid, Json.obj("reqid", reqid, "status", "SUCCESS",
                "remark", remark, "balance", u.dmr, "mn", mn, "field1", name, "ec", "000"));
    }

    /** p1 adds the beneficiary pending an OTP (status "0"), p2 adds it active. */
    private Object addBeneficiary(Req r, Store.User u, String provider) {
        Store.Remitter rem = store.remitters.get(r.get("mobile"));
        if (rem == null || !rem.verified) {
            return Json.status("RNF", "Remitter not registered");
        }
        String account = r.get("benificiary_account_no");
        String ifsc = r.get("benificiary_ifsc").toUpperCase();
        Store.Bank bank = store.bank(r.get("bankid"));
        bank = bank != null ? bank : store.bank(ifsc);
        if (r.get("benificiary_name").isEmpty() || account.length() < 6 || ifsc.length() != 11
                || bank == null) {
            return Json.failed("Name, account number, bank and an 11-character IFSC are required");
        }
        for (Store.Bene b : store.benes) {
            if ("DMR".equals(b.kind) && b.owner.equals(rem.mobile) && b.account.equals(account)
                    && b.ifsc.equals(ifsc)) {
                return Json.failed("Beneficiary already exists");
            }
        }
        Store.Bene b = newBene("DMR", rem.mobile, u, r.get("benificiary_name"),
                r.get("benificiary_mobile", "mobile"), account, ifsc, bank);
        Store.Otp otp = null;
        if ("p1".equals(provider)) {
            b.status = "0";
            otp = store.issueOtp(rem.mobile, "bene_add", b.id);
        }
        JsonObject bj = beneJson(b);
        bj.addProperty("otpReference", otp == null ? "" : otp.ref);
        String text = otp == null ? "Beneficiary added" : "OTP sent to " + Store.masked(rem.mobile);
        return Json.status("TXN", text,
                "otpReference", otp == null ? "" : otp.ref,
                "data", Json.obj("remitter", Json.obj("id", rem.id), "beneficiary", bj));
    }

    /** Confirms a pending beneficiary with its OTP. */
    private Object verifyBeneficiary(Req r) {
        Store.Bene b = bene(r.get("beneficiaryid", "beneficiary_id"), "DMR");
        if (b == null) {
            return Json.failed("Beneficiary not found");
        }
        if ("1".equals(b.status)) {
            return Json.failed("Beneficiary already verified");
        }
        if (store.consumeOtp(b.owner, "bene_add", b.id, r.get("otp")) == null) {
            return Json.failed("Invalid OTP");
        }
        b.status = "1";
        JsonArray list = new JsonArray();
        list.add(beneJson(b));
        return Json.status("TXN", "Beneficiary verified", "data", Json.obj("beneficiary", list));
    }

    // ---------------------------------------------------------------- transfer

    /** DMR transfer to an active beneficiary of a verified remitter. */
    private Object dmrTransfer(Req r, Store.User u) {
        String reqid = r.get("requestid");
        JsonObject again = (JsonObject) store.replay(u, "dmr", reqid);
        if (again != null) {
            return again;
        }
        Store.Bene b = bene(r.get("beneficiaryid", "beneficiary_id"), "DMR");
        Store.Remitter rem = b == null ? null : store.remitters.get(b.owner);
        BigDecimal amount = r.amount();
        BigDecimal charge = transferCharge(amount);
        String error = b == null || (!r.get("mobile").isEmpty() && !b.owner.equals(r.get("mobile")))
                ? "Beneficiary not found" : !rem.verified ? "Remitter not verified"
                : !"1".equals(b.status) ? "Beneficiary not verified" : amount == null ? "Invalid amount"
                : amount.compareTo(rem.perTxn) > 0 ? "Amount above the per-transaction limit"
                : amount.compareTo(rem.total.subtract(rem.consumed)) > 0 ? "Remitter limit exceeded"
                : !store.covers(u, Store.DMR, amount.add(charge)) ? "Insufficient balance" : null;
        if (error != null) {
            return Json.failed(error);
        }
        Store.Remit m = newRemit(u, "DMR", reqid, amount, charge, b);
        m.mode = r.get("mode").isEmpty() ? "IMPS" : r.get("mode").toUpperCase();
        execute(u, m, Store.DMR, "dmr-transfer");
        if (!"FAILED".equals(m.status)) {
            rem.consumed = rem.consumed.add(amount);
        }
        String text = "FAILED".equals(m.status) ? "Transfer failed at the bank"
                : "Transfer of Rs " + Json.money(amount) + " to " + b.name + " " + word(m.status)
                + ", txn " + m.id;
        return store.remember(u, "dmr", reqid, Json.status("FAILED".equals(m.status) ? "FAILED" : "TXN",
                text, "txnid", m.id, "rrn", m.rrn, "txnstatus", m.status, "amount", amount,
                "charge", charge, "balance", u.dmr));
    }

    /** Status of a transfer by request id, txn id or RRN (settles first). */
    private Object status(Req r, Store.User u, String kind) {
        store.settle(u);
        String key = r.get("requestid", "txnid", "rrn", "partnerapireqid");
        for (Store.Remit m : store.remits) {
            if (m.userId.equals(u.id) && m.kind.equals(kind) && !key.isEmpty()
                    && (key.equals(m.reqid) || key.equals(m.id) || key.equals(m.rrn))) {
                return Json.obj("status", m.status, "remark", m.kind + " " + m.id + " of Rs "
                        + Json.money(m.amount) + " to " + m.name + " is " + m.status, "rrn", m.rrn);
            }
        }
        return Json.obj("status", "FAILED", "remark", "Transaction not found");
    }

    // ---------------------------------------------------------------- Eko

    private Object ekoBanks() {
        JsonArray a = new JsonArray();
        for (Store.Bank b : store.banks) {
            a.add(Json.obj("name", b.name(), "code", b.alias(), "ifsc", b.ifsc()));
        }
        return a;
    }

    private Object ekoBankDetails(Req r) {
        Store.Bank b = store.bank(r.get("bankcode"));
        if (b == null) {
            return Json.status("PP", "Bank not found");
        }
        boolean verify = "1".equals(b.verifyAvailable());
        String code = "0".equals(b.ifscRequired()) ? "1" : verify ? "41" : "4";
        return Json.status(code, b.name(), "ifsc", b.ifsc());
    }

    private Object ekoAdd(Req r, Store.User u) {
        String[] id = r.get("beneficiaryid").split("_", 2);
        String account = id[0];
        String ifsc = r.get("bankifsc").isEmpty() && id.length > 1 ? id[1] : r.get("bankifsc");
        Store.Bank bank = store.bank(ifsc);
        String phone = r.get("phone").isEmpty() ? u.mobile : r.get("phone");
        if (r.get("name").isEmpty() || account.length() < 6 || bank == null) {
            return Json.status("PP", "Name, account number and bank are required");
        }
        for (Store.Bene b : store.benes) {
            if ("EKO".equals(b.kind) && b.owner.equals(phone) && b.account.equals(account)) {
                return Json.status("PP", "Beneficiary already exists");
            }
        }
        Store.Bene b = newBene("EKO", phone, u, r.get("name"), r.get("mobile"), account,
                ifsc.length() == 11 ? ifsc.toUpperCase() : bank.ifsc(), bank);
        b.id = r.get("beneficiaryid");
        return Json.status("0", "Beneficiary " + b.name + " added", "beneficiaryid", b.id);
    }

    /** Eko transfer within the per-transfer and monthly limits. */
    private Object ekoTransfer(Req r, Store.User u) {
        String reqid = r.get("partnerapireqid", "requestid");
        JsonObject again = (JsonObject) store.replay(u, "eko", reqid);
        if (again != null) {
            return again;
        }
        Store.Bene b = bene(r.get("recipientid"), "EKO");
        BigDecimal amount = r.amount();
        BigDecimal charge = transferCharge(amount);
        String error = b == null ? "Beneficiary not found" : amount == null ? "Invalid amount"
                : amount.compareTo(store.confMoney("eko.minamt", "100")) < 0
                || amount.compareTo(store.confMoney("eko.maxamt", "5000")) > 0
                ? "Amount is outside the transfer limits"
                : amount.compareTo(ekoAvailable(store, u)) > 0 ? "Monthly limit exceeded"
                : !store.covers(u, Store.DMR, amount.add(charge)) ? "Insufficient balance" : null;
        if (error != null) {
            return Json.failed(error);
        }
        String[] partner = r.get("partnerreqid").split("_");
        Store.Remit m = newRemit(u, "EKO", reqid, amount, charge, b);
        m.mode = "1".equals(partner[0]) ? "NEFT" : "IMPS";
        m.extra = partner.length > 2 ? partner[2] : "";
        execute(u, m, Store.DMR, "dmr-transfer");
        String code = switch (m.status) {
            case "SUCCESS" -> "EKO";
            case "PENDING" -> "PENDING";
            default -> "FAILED";
        };
        String text = "FAILED".equals(code) ? "Transfer failed at the bank"
                : "Rs " + Json.money(amount) + " to " + b.name + " " + word(m.status)
                + ". Txn id " + m.id + ", RRN " + m.rrn;
        return store.remember(u, "eko", reqid, Json.status(code, text, "txnid", m.id, "balance", u.dmr));
    }

    private Object ekoBalance(Req r) {
        Store.User u = r.userOrLast();
        return u == null ? Json.loginFailed() : AccountApi.merge(AccountApi.balances(u, "OK"),
                Json.obj("availablemonthlylimit", ekoAvailable(store, u)));
    }

    /** Beneficiaries of one kind for this user (optionally of one sender phone). */
    private Object beneList(Store.User u, String kind, String phone) {
        JsonArray a = new JsonArray();
        for (Store.Bene b : store.benes) {
            if (b.kind.equals(kind) && b.userId.equals(u.id) && (phone.isEmpty() || b.owner.equals(phone))) {
                a.add(Json.obj("id", b.id, "acname", b.name, "acno", b.account, "ifsc", b.ifsc,
                        "mobile", b.mobile, "bankname", b.bank == null ? "" : b.bank.name(),
                        "isactive", b.status, "upihandle", b.upi));
            }
        }
        return a;
    }

    // ---------------------------------------------------------------- payout

    /** A payout to a bank account or UPI id; without an amount it only registers it. */
    private Object payout(Req r, Store.User u) {
        String reqid = r.get("requestid");
        JsonObject again = (JsonObject) store.replay(u, "payout", reqid);
        if (again != null) {
            return again;
        }
        String upi = r.get("upiid");
        String account = upi.isEmpty() ? r.get("accountnumber") : upi;
        String ifsc = upi.isEmpty() ? r.get("ifsc").toUpperCase() : "";
        BigDecimal amount = r.get("amount").isEmpty() ? Store.ZERO : r.amount();
        BigDecimal charge = amount != null && amount.signum() > 0
                ? store.confMoney("payout.charge", "5") : Store.ZERO;
        String error = r.get("accountname").isEmpty() ? "Account name is required"
                : upi.isEmpty() && (account.length() < 6 || ifsc.length() != 11)
                ? "Invalid account number or IFSC"
                : !upi.isEmpty() && !upi.contains("@") ? "Invalid UPI id" : amount == null ? "Invalid amount"
                : !store.covers(u, Store.MAIN, amount.add(charge)) ? "Insufficient balance" : null;
        if (error != null) {
            return Json.obj("status", "FAILED", "remark", error);
        }
        Store.Bene b = null;
        for (Store.Bene x : store.benes) {
            b = "PAYOUT".equals(x.kind) && x.userId.equals(u.id) && x.account.equals(account) ? x : b;
        }
        if (b == null) {
            b = newBene("PAYOUT", u.id, u, r.get("accountname"), r.get("mobile"), account, ifsc,
                    upi.isEmpty() ? store.bank(ifsc) : null);
            b.upi = upi;
        }
        Store.Remit m = newRemit(u, "PAYOUT", reqid, amount, charge, b);
        m.mode = upi.isEmpty() ? "IMPS" : "UPI";
        if (amount.signum() == 0) {
            m.status = "SUCCESS";
            return store.remember(u, "payout", reqid, Json.obj("status", "SUCCESS",
                    "remark", "Beneficiary " + b.name + " registered for payouts"));
        }
        execute(u, m, Store.MAIN, "payout");
        String remark = "FAILED".equals(m.status) ? "Payout failed at the bank"
                : "Payout of Rs " + Json.money(amount) + " to " + b.name + " " + word(m.status)
                + ", RRN " + m.rrn;
        return store.remember(u, "payout", reqid, Json.obj("status", m.status, "remark", remark,
                "rrn", m.rrn, "balance", u.main));
    }

    /** The holder name behind an account or UPI id. */
    private Object holderCheck(Req r, boolean upi) {
        String id = upi ? r.get("upiid") : r.get("accountnumber");
        boolean valid = upi ? id.contains("@") : id.length() >= 6 && r.get("ifsc").length() == 11;
        if (!valid || "FAILED".equals(Store.fate(upi ? id.split("@")[0] : id))) {
            return Json.obj("status", "FAILED", "remark", upi ? "UPI id not found" : "Account not found",
                    "acname", "");
        }
        String name = upi ? id.split("@")[0].replaceAll("[^A-Za-z ]", " ").trim().toUpperCase()
                : store.holderName(id);
        return Json.obj("status", "SUCCESS", "remark", "Account holder found", "acname",
                name.isEmpty() ? "UPI USER" : name);
    }

    private Object payoutReport(Store.User u) {
        store.settle(u);
        JsonArray a = new JsonArray();
        for (int i = store.remits.size() - 1; i >= 0; i--) {
            Store.Remit m = store.remits.get(i);
            if (m.userId.equals(u.id) && "PAYOUT".equals(m.kind)) {
                a.add(Json.obj("acname", m.name, "acno", m.account, "ifsc", m.ifsc, "amt", m.amount,
                        "yourcost", m.amount.add(m.charge), "status", m.status, "rrn", m.rrn,
                        "timestamp", m.time.format(Store.TS)));
            }
        }
        return a;
    }
}
