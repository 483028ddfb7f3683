// Stand-in for the app's backend server (not the real server): recharge, top-up, fund, downline.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;

/**
 * Recharge and bill payment with plans and bills, wallet top-up orders and their gateway
 * callbacks, fund requests and balance transfer to the downline.
 */
final class MoneyApi {

    private final Store store;

    MoneyApi(Store store) {
        this.store = store;
    }

    void register(StubBackend b) {
        b.on("/api/recharge", this::recharge);
        b.on("/api/recharge/operators", this::operators);
        b.on("/api/recharge/offers", this::offers);
        b.on("/api/recharge/plans", this::plans);
        b.on("/api/recharge/dth-plans", this::dthPlans);
        b.on("/api/recharge/dth-info", this::dthInfo);
        b.on("/api/recharge/packages", r -> pairs("packages", "id", "name"));
        b.on("/api/app/offer", this::offer);
        b.on("/api/bbps/bill", this::bill);
        b.on("/api/topup/cashfree/order", r -> order(r, "cashfreepg"));
        b.on("/api/topup/cashfree/verify", this::orderStatus);
        b.on("/api/topup/cashfree/default", r -> AccountApi.withUser(r, u -> AccountApi.balances(u, "OK")));
        b.on("/api/topup/phonepe/order", r -> order(r, "phonepepg"));
        b.onPrefix("/api/topup/phonepe/status/", this::orderStatus);
        b.on("/api/topup/upi-intent/order", r -> order(r, "mrobo"));
        b.on("/api/topup/upi/order", r -> order(r, "upi"));
        b.on("/api/topup/airpay/order", r -> order(r, "airpay"));
        b.on("/api/topup/payu/order", r -> order(r, "payumoney"));
        b.on("/api/topup/callback", this::orderStatus);
        b.onPrefix("/pay/", this::payPage);
        b.on("/api/fund/modes", r -> AccountApi.withUser(r, u -> modes()));
        b.on("/api/downline/modes", r -> AccountApi.withUser(r, u -> modes()));
        b.on("/api/fund/banks", r -> AccountApi.withUser(r, u -> depositBanks()));
        b.on("/api/fund/request", r -> AccountApi.withUser(r, u -> fundRequest(u, r)));
        b.on("/api/downline/users", r -> AccountApi.withUser(r, u -> ReportApi.downline(store, u)));
        b.on("/api/downline/transfer/main", r -> AccountApi.withUser(r, u -> transfer(u, r, true)));
        b.on("/api/downline/transfer/dmr", r -> AccountApi.withUser(r, u -> transfer(u, r, false)));
        b.on("/api/wallet/balance", r -> AccountApi.withUser(r, u -> AccountApi.balances(u, "OK")));
    }

    // ---------------------------------------------------------------- recharge

    /** The RechargeBean object (reqid, status, remark, balance, mn, field1, ec). */
    private static JsonObject bean(String reqid, String status, String remark, BigDecimal balance,
                                   String number, String field1, String ec) {
        return Json.obj("reqid", reqid, "status", status, "remark", remark, "balance", balance,
                "mn", number, "field1", field1, "ec", ec);
    }

    private Object recharge(Req r) {
        Store.User u = r.user();
        if (u == null) {
            return Json.loginFailed();
        }
        String reqid = r.get("requestid");
        JsonObject again = (JsonObject) store.replay(u, "recharge", reqid);
        if (again != null) {
            return again;
        }
        Store.Operator op = store.operators.get(r.get("operator"));
        String number = r.get("number");
        BigDecimal amount = r.amount();
        String error = op == null ? "Invalid operator" : number.length() < 4 ? "Invalid number"
                : amount == null ? "Invalid amount"
                : u.pinEnabled && !store.checkPin(u, r.get("pin")) ? "Invalid Pin!"
                : !store.covers(u, Store.MAIN, amount) ? "Insufficient balance" : null;
        if (error != null) {
            return bean(reqid, "FAILED", error, u.main, number, "", "ERR");
        }
        Store.Txn t = new Store.Txn();
        t.tranid = store.next("T");
        t.reqid = reqid;
        t.userId = u.id;
        t.op = op;
        t.number = number;
        t.customerNumber = r.get("customernumber");
        t.amount = amount;
        t.fate = Store.fate(number);
        t.time = LocalDateTime.now();
        store.txns.add(t);
        if ("FAILED".equals(t.fate)) {
            t.status = "FAILED";
            t.balance = u.main;
            store.note(u, op.name() + " Rs " + Json.money(amount) + " for " + number + " failed", op.name());
            return store.remember(u, "recharge", reqid,
                    bean(reqid, "FAILED", "Recharge failed at operator", u.main, number, "", "OPF"));
        }
        store.post(u, Store.MAIN, amount.negate(), "recharge", t.tranid, op.name(), "",
                op.name() + " " + number);
        if (op.isBill()) {
            store.paidBills.put(op.code() + "|" + number, true);
        }
        if ("SUCCESS".equals(t.fate)) {
            store.completeTxn(t);
        } else {
            t.status = "PENDING";
            t.balance = u.main;
        }
        String remark = "SUCCESS".equals(t.status) ? "Recharge successful, operator ref " + t.optranid
                : "Recharge pending with operator, txn " + t.tranid;
        return store.remember(u, "recharge", reqid,
                bean(reqid, t.status, remark, u.main, number, t.optranid, ""));
    }

    private Object operators(Req r) {
        JsonArray a = new JsonArray();
        // Browse plans lists the operators whose plans can be browsed: the prepaid ones.
        String type = r.get("type").equalsIgnoreCase("browseplans") ? "prepaid" : r.get("type");
        for (Store.Operator op : store.operators.values()) {
            if (type.isEmpty() || op.type().equalsIgnoreCase(type)) {
                a.add(Json.obj("code", op.code(), "name", op.name(), "type", op.type()));
            }
        }
        return a;
    }

    private boolean isType(Store.Operator op, String type) {
        return op != null && type.equals(op.type());
    }

    /** Special offers for a number, the cheap plans of its (prepaid) operator. */
    private Object offers(Req r) {
        Store.Operator op = store.operators.get(r.get("operator"));
        JsonArray records = new JsonArray();
        for (String p : isType(op, "prepaid") ? store.list("plans") : List.<String>of()) {
            String[] f = p.split(":");
            if (new BigDecimal(f[1]).compareTo(new BigDecimal("300")) <= 0) {
                records.add(Json.obj("rs", f[1], "desc", f[3] + ", " + f[2]));
            }
        }
        return Json.obj("tel", r.get("number"), "operator", op == null ? "" : op.name(),
                "status", records.size() > 0 ? "1" : "0", "records", records);
    }

    /** Mobile plans grouped by category. */
    private Object plans(Req r) {
        Store.Operator op = store.operators.get(r.get("operator"));
        JsonObject records = new JsonObject();
        for (String p : isType(op, "prepaid") ? store.list("plans") : List.<String>of()) {
            String[] f = p.split(":");
            if (!records.has(f[0])) {
                records.add(f[0], new JsonArray());
            }
            records.getAsJsonArray(f[0]).add(Json.obj("rs", f[1], "validity", f[2], "desc", f[3],
                    "last_update", LocalDate.now()));
        }
        return Json.obj("status", records.size() > 0 ? "1" : "0", "records", records);
    }

    /** DTH plans and add-on packs with 1/3/6/12-month prices. */
    private Object dthPlans(Req r) {
        Store.Operator op = store.operators.get(r.get("operator"));
        JsonObject records = new JsonObject();
        for (String p : isType(op, "dth") ? store.list("dthplans") : List.<String>of()) {
            String[] f = p.split(":");
            BigDecimal month = new BigDecimal(f[2]);
            JsonObject rs = Json.obj("1 MONTHS", month, "3 MONTHS", month.multiply(BigDecimal.valueOf(3)),
                    "6 MONTHS", month.multiply(new BigDecimal("5.7")),
                    "1 YEAR", month.multiply(new BigDecimal("10.8")));
            if (!records.has(f[0])) {
                records.add(f[0], new JsonArray());
            }
            records.getAsJsonArray(f[0]).add(Json.obj("rs", rs, "plan_name", f[1],
                    "desc", f[1] + " on " + op.name(), "last_update", LocalDate.now()));
        }
        return Json.obj("status", records.size() > 0 ? "1" : "0", "records", records);
    }

    /** DTH customer info; the balance is what successful recharges put on the card. */
    private Object dthInfo(Req r) {
        Store.Operator op = store.operators.get(r.get("operator"));
        String number = r.get("number");
        if (!isType(op, "dth") || number.length() < 4) {
            return Json.obj("status", "0", "records", new JsonArray());
        }
        BigDecimal balance = Store.ZERO;
        for (Store.Txn t : store.txns) {
            if (t.op == op && t.number.equals(number) && "SUCCESS".equals(t.status)) {
                balance = balance.add(t.amount);
            }
        }
        String[] plan = store.list("dthplans").get(0).split(":");
        BigDecimal monthly = new BigDecimal(plan[2]);
        long days = balance.multiply(BigDecimal.valueOf(30))
                .divide(monthly, 0, RoundingMode.DOWN).longValue();
        JsonObject rec = Json.obj("CustomerName", "Customer " + number.substring(number.length() - 4),
                "Balance", balance, "NextRechargeDate", LocalDate.now().plusDays(days),
                "MonthlyRecharge", monthly, "planname", plan[1]);
        JsonArray records = new JsonArray();
        records.add(rec);
        return Json.obj("status", "1", "operator", op.name(), "records", records);
    }

    /** The simulated bill of a consumer number; paid bills show no amount due. */
    private Object bill(Req r) {
        Store.Operator op = store.operators.get(r.get("operator"));
        String number = r.get("number");
        JsonArray data = new JsonArray();
        if (op == null || !op.isBill() || number.length() < 4) {
            return Json.obj("success", "false", "data", data);
        }
        boolean paid = store.paidBills.containsKey(op.code() + "|" + number);
        BigDecimal amount = paid ? Store.ZERO
                : BigDecimal.valueOf(100 + Math.floorMod(number.hashCode(), 900)).setScale(2);
        LocalDate today = LocalDate.now();
        JsonObject b = Json.obj("dueDate", today.plusDays(10), "billAmount", amount,
                "statusMessage", paid ? "No bill due" : "Bill fetched", "acceptPayment", paid ? "0" : "1",
                "acceptPartPay", "0", "maxBillAmount", amount,
                "customername", "Consumer " + number.substring(number.length() - 4),
                "billnumber", "BL" + number, "billdate", today.withDayOfMonth(1),
                "billperiod", today.getMonth() + " " + today.getYear());
        if (!paid) {
            JsonArray add = new JsonArray();
            add.add(Json.obj("name", "Consumer number", "value", number));
            JsonArray amt = new JsonArray();
            amt.add(Json.obj("name", "Bill amount", "value", amount));
            b.add("AddInfo", add);
            b.add("AmtInfo", amt);
        }
        data.add(b);
        return Json.obj("success", paid ? "false" : "true", "data", data);
    }

    private Object offer(Req r) {
        String[] f = store.conf("offer", "false||").split("\\|", -1);
        return Json.obj("enableoffer", f[0], "title", f[1], "content", f[2]);
    }

    /** A top-level array of objects from a seed list of "a:b" pairs. */
    private JsonArray pairs(String seedKey, String k1, String k2) {
        JsonArray a = new JsonArray();
        for (String p : store.list(seedKey)) {
            String[] f = p.split(":", 2);
            a.add(Json.obj(k1, f[0], k2, f[1]));
        }
        return a;
    }

    // ---------------------------------------------------------------- top-up

    /** Creates an order (CREATED) for the wallet and amount, within the top-up limits. */
    private Object order(Req r, String gateway) {
        Store.User u = r.user();
        if (u == null) {
            return Json.loginFailed();
        }
        String wallet = Store.wallet(r.get("wallet"));
        wallet = wallet != null ? wallet : Store.wallet(r.get("type"));
        wallet = wallet != null ? wallet : Store.wallet(r.get("extradata"));
        BigDecimal amount = r.amount();
        BigDecimal min = store.confMoney("topup.min", "10");
        BigDecimal max = store.confMoney("topup.max", "50000");
        if (amount == null || amount.compareTo(min) < 0 || amount.compareTo(max) > 0) {
            return Json.failed("Amount must be between Rs " + Json.money(min) + " and Rs " + Json.money(max));
        }
        Store.Order o = new Store.Order();
        o.orderId = store.next("TU");
        o.userId = u.id;
        o.wallet = wallet != null ? wallet : Store.MAIN;
        o.gateway = gateway;
        o.amount = amount;
        o.time = LocalDateTime.now();
        store.orders.put(o.orderId, o);
        String base = r.base();
        String callback = base + "/api/topup/callback";
        String upi = "upi://pay?pa=stubmerchant@upi&pn=ManRecharge&am=" + Json.money(amount)
                + "&tr=" + o.orderId + "&cu=INR";
        JsonObject reply = Json.ok("Order created", "orderid", o.orderId, "amount", amount,
                "wallet", o.wallet);
        switch (gateway) {
            case "cashfreepg" -> AccountApi.merge(reply, Json.obj("cf_order_id", "CF" + o.orderId,
                    "environment", "sandbox",
                    "order_token", "session_" + Store.hash(o.orderId, "cf").substring(0, 24)));
            case "phonepepg" -> {
                String payload = Json.GSON.toJson(Json.obj("merchantId", "STUBMERCHANT",
                        "merchantTransactionId", o.orderId, "merchantUserId", u.id,
                        "amount", amount.movePointRight(2).intValue(),
                        "redirectUrl", base + "/api/topup/phonepe/status/" + o.orderId));
                String body64 = Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
                AccountApi.merge(reply, Json.obj(
                        "redirectUrl", base + "/api/topup/phonepe/status/" + o.orderId,
                        "apiendpoint", "/pg/v1/pay", "base64body", body64,
                        "checksum", Store.hash(body64, "/pg/v1/pay") + "###1", "appid", "STUBAPP",
                        "mid", "STUBMERCHANT", "environment", "SANDBOX"));
            }
            case "mrobo" -> AccountApi.merge(reply, Json.obj("deeplink", upi, "callback", callback,
                    "upi_intent", Json.GSON.toJson(Json.obj("bhim_link", upi))));
            default -> AccountApi.merge(reply, Json.obj("callback", callback,
                    "deeplink", r.get("client").isEmpty() ? upi : base + "/pay/" + o.orderId));
        }
        return reply;
    }

    /** Read-only status of an order (callbacks, verify, PhonePe redirect). */
    private Object orderStatus(Req r) {
        String id = r.get("orderid");
        if (r.path.startsWith("/api/topup/phonepe/status/")) {
            id = r.path.substring("/api/topup/phonepe/status/".length());
        }
        Store.Order o = store.orders.get(id);
        if (o == null) {
            return Json.failed("Order not found");
        }
        if ("CREATED".equals(o.status)) {
            o.status = "PENDING";
        }
        return switch (o.status) {
            case "SUCCESS" -> Json.ok("Rs " + Json.money(o.amount) + " added to " + o.wallet + " wallet",
                    "orderid", o.orderId);
            case "FAILED" -> Json.failed("Payment failed", "orderid", o.orderId);
            default -> Json.status("PENDING", "Payment not yet received", "orderid", o.orderId);
        };
    }

    /** The http payment page some top-up screens open instead of a upi:// link. */
    private Object payPage(Req r) {
        Store.Order o = store.orders.get(r.path.substring("/pay/".length()));
        if (o == null) {
            return new Json.Raw(404, "text/plain", "Order not found");
        }
        String upi = "upi://pay?pa=stubmerchant@upi&pn=ManRecharge&am=" + Json.money(o.amount)
                + "&tr=" + o.orderId + "&cu=INR";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Pay " + o.orderId
                + "</title></head><body><h1>Pay Rs " + Json.money(o.amount) + "</h1><p>Order "
                + o.orderId + " (" + o.status + ")</p><p><a href=\"" + upi.replace("&", "&amp;") + "\">"
                + upi.replace("&", "&amp;") + "</a></p></body></html>";
        return new Json.Raw(200, "text/html; charset=utf-8", html);
    }

    // ---------------------------------------------------------------- fund request

    private Object modes() {
        return pairs("paymentmodes", "id", "paymentmode");
    }

    private Object depositBanks() {
        JsonArray a = new JsonArray();
        for (String b : store.list("depositbanks")) {
            String[] f = b.split(":");
            a.add(Json.obj("id", f[0], "bankname", f[1], "allowpaymentrequest", f[2], "ismain", f[3],
                    "isdmr", f[4]));
        }
        return a;
    }

    private Object fundRequest(Store.User u, Req r) {
        BigDecimal amount = r.amount();
        String wallet = Store.wallet(r.get("wallet"));
        String reference = r.get("referenceid");
        boolean duplicate = false;
        for (Store.FundRequest f : store.fundRequests) {
            duplicate |= f.userId.equals(u.id) && f.reference.equalsIgnoreCase(reference);
        }
        String error = amount == null ? "Invalid amount"
                : store.modeName(r.get("paymentmode")) == null ? "Invalid payment mode"
                : reference.isEmpty() ? "Reference id is required"
                : duplicate ? "Duplicate reference id" : null;
        if (error != null) {
            return Json.failed(error);
        }
        Store.FundRequest f = new Store.FundRequest();
        f.id = store.next("FR");
        f.userId = u.id;
        f.wallet = wallet != null ? wallet : Store.MAIN;
        f.amount = amount;
        f.modeId = r.get("paymentmode");
        f.bankId = r.get("bank");
        f.reference = reference;
        f.slip = r.get("slip");
        f.time = LocalDateTime.now();
        store.fundRequests.add(f);
        Store.User parent = store.users.get(u.parentId);
        if (parent != null) {
            store.note(parent, u.name + " requested Rs " + Json.money(amount), "FUND");
        }
        return Json.ok("Fund request submitted", "requestid", f.id);
    }

    // ---------------------------------------------------------------- downline transfer

    /** Credit (caller to child) or, for the "dmr" path, take back (child to caller). */
    private Object transfer(Store.User u, Req r, boolean credit) {
        String reqid = r.get("requestid");
        JsonObject again = (JsonObject) store.replay(u, "downline", reqid);
        if (again != null) {
            return again;
        }
        Store.User child = null;
        for (Store.User c : store.children(u)) {
            child = c.mobile.equals(r.get("recipient")) || c.id.equals(r.get("recipient")) ? c : child;
        }
        String wallet = Store.wallet(r.get("wallet"));
        wallet = wallet != null ? wallet : Store.MAIN;
        BigDecimal amount = r.amount();
        Store.User from = credit ? u : child;
        String mode = store.modeName(r.get("code"));
        String error = child == null ? "Not your downline" : amount == null ? "Invalid amount"
                : mode == null ? "Invalid payment mode"
                : !credit && u.off.contains("modeoneallowed") ? "Reverse transfer not allowed"
                : u.pinEnabled && !store.checkPin(u, r.get("pin")) ? "Invalid PIN"
                : !store.covers(from, wallet, amount) ? "Insufficient balance" : null;
        if (error != null) {
            return Json.failed(error);
        }
        Store.User to = credit ? child : u;
        String ref = store.next("BT");
        String note = r.get("note").isEmpty() ? "Balance transfer" : r.get("note");
        store.post(from, wallet, amount.negate(), "transfer-out", ref, to.mobile, mode, note);
        store.post(to, wallet, amount, "transfer-in", ref, from.mobile, mode, note);
        String money = "Rs " + Json.money(amount);
        store.note(to, money + " received from " + from.name + " (" + wallet + " wallet)", "TRANSFER");
        store.note(from, money + " sent to " + to.name + " (" + wallet + " wallet)", "TRANSFER");
        String text = credit ? money + " transferred to " + child.mobile
                : money + " taken back from " + child.mobile;
        return store.remember(u, "downline", reqid,
                AccountApi.merge(AccountApi.balances(u, text), Json.obj("tranid", ref)));
    }
}
