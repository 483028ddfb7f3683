// Stand-in for the app's backend server (not the real server): reports and AEPS.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Reports computed from the transactions and the ledger (history, transaction list, day
 * reports, fund received, downline) and AEPS banks / initiate / process.
 */
final class ReportApi {

    private static final List<DateTimeFormatter> DATES = List.of(DateTimeFormatter.ISO_LOCAL_DATE,
            DateTimeFormatter.ofPattern("dd-MM-yyyy"), DateTimeFormatter.ofPattern("dd/MM/yyyy"),
            DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    private static final Set<String> AEPS_TYPES = Set.of("CW", "BE", "MS", "AP", "AUTH");

    private final Store store;

    ReportApi(Store store) {
        this.store = store;
    }

    void register(StubBackend b) {
        b.on("/api/report/history", r -> AccountApi.withUser(r, u -> history(r, u)));
        b.on("/api/report/transactions", r -> AccountApi.withUser(r, u -> transactions(r, u)));
        b.on("/api/report/main", r -> AccountApi.withUser(r, u -> dayReport(r, u, Store.MAIN)));
        b.on("/api/report/dmr", r -> AccountApi.withUser(r, u -> dayReport(r, u, Store.DMR)));
        b.on("/api/report/fund-received", r -> AccountApi.withUser(r, u -> fundReceived(r, u)));
        b.on("/api/report/downline", r -> AccountApi.withUser(r, u -> downline(store, u)));
        b.on("/api/aeps/getbanksaepsdynamic", r -> AccountApi.withUser(r, u -> aepsBanks()));
        b.on("/api/aeps/initiateaepsdynamic", r -> AccountApi.withUser(r, u -> aepsInitiate(r, u)));
        b.on("/api/aeps/processaepsdynamic", r -> AccountApi.withUser(r, u -> aepsProcess(r, u)));
    }

    // ---------------------------------------------------------------- shared rows

    /** The newest ten recharges (TransactionListLoader item shape). */
    static JsonArray lastTen(Store store, Store.User u) {
        JsonArray a = new JsonArray();
        for (int i = store.txns.size() - 1; i >= 0 && a.size() < 10; i--) {
            Store.Txn t = store.txns.get(i);
            if (t.userId.equals(u.id)) {
                a.add(txnRow(t));
            }
        }
        return a;
    }

    private static JsonObject txnRow(Store.Txn t) {
        return Json.obj("providername", t.op.name(), "mn", t.number, "amt", t.amount,
                "optranid", t.optranid, "status", t.status, "timestamp", t.time.format(Store.TS),
                "isrefundrequest", "0", "isrefundprocessed", "REFUND".equals(t.status) ? "1" : "0",
                "reqid", t.reqid, "tranid", t.tranid);
    }

    static int pendingCount(Store store, Store.User u) {
        int n = 0;
        for (Store.Txn t : store.txns) {
            n += t.userId.equals(u.id) && "PENDING".equals(t.status) ? 1 : 0;
        }
        return n;
    }

    /** Direct children as [{username, name}]. */
    static JsonArray downline(Store store, Store.User u) {
        JsonArray a = new JsonArray();
        for (Store.User c : store.children(u)) {
            a.add(Json.obj("username", c.mobile, "name", c.name));
        }
        return a;
    }

    private static LocalDate date(String text, LocalDate def) {
        for (DateTimeFormatter f : DATES) {
            try {
                return LocalDate.parse(text, f);
            } catch (DateTimeParseException ignored) {
                // Try the next format.
            }
        }
        return def;
    }

    private static LocalDate from(Req r, int daysBack) {
        return date(r.get("fromdate"), LocalDate.now().minusDays(daysBack));
    }

    private static LocalDate to(Req r) {
        return date(r.get("todate"), LocalDate.now());
    }

    // ---------------------------------------------------------------- reports

    /** The caller's recharges in the request's date range (default 30 days), newest first. */
    private List<Store.Txn> txns(Req r, Store.User u) {
        store.settle(u);
        LocalDate from = from(r, 30);
        LocalDate to = to(r);
        List<Store.Txn> out = new ArrayList<>();
        for (int i = store.txns.size() - 1; i >= 0; i--) {
            Store.Txn t = store.txns.get(i);
            LocalDate d = t.time.toLocalDate();
            if (t.userId.equals(u.id) && !d.isBefore(from) && !d.isAfter(to)) {
                out.add(t);
            }
        }
        return out;
    }

    private Object history(Req r, Store.User u) {
        JsonArray a = new JsonArray();
        for (Store.Txn t : txns(r, u)) {
            boolean debited = !"FAILED".equals(t.status) && !"REFUND".equals(t.status);
            a.add(Json.obj("summary", t.op.name() + " " + t.op.type() + " " + t.number,
                    "deduction", debited ? t.amount.subtract(t.comm) : Store.ZERO, "amt", t.amount,
                    "comm", t.comm, "balance", t.balance, "status", t.status,
                    "timestamp", t.time.format(Store.TS), "isrefundrequest", "0",
                    "isrefundprocessed", "REFUND".equals(t.status) ? "1" : "0",
                    "opname", t.op.name(), "mn", t.number, "tranid", t.tranid, "optranid", t.optranid,
                    "enablecomplaint", "SUCCESS".equals(t.status) ? "1" : "0",
                    "serviceproviderid", t.op.code(), "providertype", t.op.type()));
        }
        return a;
    }

    private Object transactions(Req r, Store.User u) {
        JsonArray a = new JsonArray();
        txns(r, u).forEach(t -> a.add(txnRow(t)));
        return a;
    }

    /** One wallet's day report from the ledger. */
    private Object dayReport(Req r, Store.User u, String wallet) {
        store.settle(u);
        LocalDate from = from(r, 0);
        LocalDate to = to(r);
        BigDecimal after = Store.ZERO;
        for (Store.Ledger l : store.rows(u, wallet, to.plusDays(1), LocalDate.MAX)) {
            after = after.add(l.amount());
        }
        BigDecimal add = Store.ZERO;
        BigDecimal transfer = Store.ZERO;
        BigDecimal refund = Store.ZERO;
        BigDecimal comm = Store.ZERO;
        BigDecimal surcharge = Store.ZERO;
        BigDecimal spent = Store.ZERO;
        BigDecimal net = Store.ZERO;
        for (Store.Ledger l : store.rows(u, wallet, from, to)) {
            BigDecimal a = l.amount().abs();
            net = net.add(l.amount());
            if (Store.ADD.contains(l.type())) {
                add = add.add(a);
            } else if ("transfer-out".equals(l.type())) {
                transfer = transfer.add(a);
            } else if ("refund".equals(l.type())) {
                refund = refund.add(a);
            } else if ("commission".equals(l.type())) {
                comm = comm.add(a);
            } else if (Store.CHARGES.contains(l.type())) {
                surcharge = surcharge.add(a);
            } else if (Store.SPEND.contains(l.type())) {
                spent = spent.add(a);
            }
        }
        BigDecimal closing = store.balance(u, wallet).subtract(after);
        BigDecimal opening = closing.subtract(net);
        BigDecimal expected = opening.add(add).add(refund).add(comm).subtract(transfer)
                .subtract(surcharge).subtract(spent);
        return Json.obj("user", u.name, "Rolename", u.type, "openingbal", opening, "addbalance", add,
                "baltransfer", transfer, "addoldrefund", refund, "commission", comm,
                "surcharge", surcharge, "totalrecharge", spent, "closingbalance", closing,
                "expectedclosing", expected, "diff", closing.subtract(expected));
    }

    /** Money received from the upline (fund approvals, transfers in, take-backs). */
    private Object fundReceived(Req r, Store.User u) {
        Store.User parent = store.users.get(u.parentId);
        JsonArray a = new JsonArray();
        List<Store.Ledger> rows = store.rows(u, null, from(r, 30), to(r));
        for (int i = rows.size() - 1; i >= 0; i--) {
            Store.Ledger l = rows.get(i);
            boolean fromParent = parent != null && parent.mobile.equals(l.party());
            if ("fund".equals(l.type()) || "transfer-in".equals(l.type())
                    || ("transfer-out".equals(l.type()) && fromParent)) {
                boolean credit = l.amount().signum() > 0;
                a.add(Json.obj("CREDIT", credit ? l.amount() : Store.ZERO,
                        "DEBIT", credit ? Store.ZERO : l.amount().negate(), "UserId", l.party(),
                        "Balance", l.closing(), "paymentinfo", l.info() + " (" + l.wallet() + ")",
                        "tranid", l.ref(), "timestamp", l.time().format(Store.TS),
                        "PaymentMode", l.mode() == null ? "" : l.mode(), "paymentby", l.party()));
            }
        }
        return a;
    }

    // ---------------------------------------------------------------- AEPS

    private Object aepsBanks() {
        JsonArray a = new JsonArray();
        for (Store.Bank b : store.banks) {
            if ("1".equals(b.aeps())) {
                a.add(Json.obj("bankname", b.name(), "iin", b.iin()));
            }
        }
        return Json.status("TXN", "OK", "data", a);
    }

    private Object aepsInitiate(Req r, Store.User u) {
        String type = r.get("type").toUpperCase();
        BigDecimal amount = r.amount();
        boolean money = "CW".equals(type) || "AP".equals(type);
        String error = !u.aepsActivated ? "AEPS not activated"
                : !r.get("userkey").isEmpty() && !r.get("userkey").equals(u.userkey) ? "Invalid user key"
                : !AEPS_TYPES.contains(type) ? "Invalid type"
                : !r.get("aadhaar").matches("[0-9]{12}") ? "Invalid Aadhaar number"
                : !"AUTH".equals(type) && !isAepsBank(r.get("iin")) ? "Invalid bank"
                : money && amount == null ? "Invalid amount" : null;
        if (error != null) {
            return Json.failed(error);
        }
        Store.Aeps a = new Store.Aeps();
        a.txnid = store.next("AE");
        a.userId = u.id;
        a.type = type;
        a.aadhaar = r.get("aadhaar");
        a.iin = r.get("iin");
        a.mobile = r.get("mobile");
        a.amount = money ? amount : Store.ZERO;
        store.aeps.put(a.txnid, a);
        return Json.status("TXN", "Initiated", "data", Json.obj("txnid", a.txnid, "type", type));
    }

    private boolean isAepsBank(String iin) {
        for (Store.Bank b : store.banks) {
            if (b.iin().equals(iin) && "1".equals(b.aeps())) {
                return true;
            }
        }
        return false;
    }

    /** Runs an initiated AEPS transaction once; a repeat returns the first reply. */
    private Object aepsProcess(Req r, Store.User u) {
        if ("AUTH".equalsIgnoreCase(r.get("type")) && r.get("txnid").isEmpty()) {
            // the daily authentication is a capture alone, with no initiated transaction
            if (!u.aepsActivated || r.get("piddata").isEmpty()) {
                return Json.failed(!u.aepsActivated ? "AEPS not activated" : "Biometric data missing");
            }
            u.aepsAuthDate = LocalDate.now().toString();
            return Json.status("TXN", "SUCCESS", "message", "Authentication successful");
        }
        Store.Aeps a = store.aeps.get(r.get("txnid"));
        if (a == null || !a.userId.equals(u.id)) {
            return Json.failed("Unknown txnid");
        }
        if (a.reply != null) {
            return a.reply;
        }
        if (!r.get("type").isEmpty() && !r.get("type").equalsIgnoreCase(a.type)) {
            return Json.failed("Type does not match the initiated transaction");
        }
        if (r.get("piddata").isEmpty()) {
            return Json.failed("Biometric data missing");
        }
        String rrn = String.valueOf(500000000000L + store.aeps.size() * 104729L);
        BigDecimal bank = store.aadhaarBalances.getOrDefault(a.aadhaar, new BigDecimal("10000.00"));
        String status = "SUCCESS";
        String text = "Transaction successful";
        JsonArray statement = new JsonArray();
        switch (a.type) {
            case "CW", "AP" -> {
                if (a.amount.compareTo(bank) > 0) {
                    status = "FAILED";
                    text = "Insufficient funds in bank account";
                    break;
                }
                bank = bank.subtract(a.amount);
                store.aadhaarBalances.put(a.aadhaar, bank);
                store.post(u, Store.MAIN, a.amount, "aeps", a.txnid, "AEPS", a.type, a.type + " " + rrn);
                BigDecimal comm = a.amount.multiply(store.confMoney("aeps.commissionpercent", "0"))
                        .divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
                if (comm.signum() > 0) {
                    store.post(u, Store.MAIN, comm, "commission", a.txnid, "AEPS", a.type, "AEPS commission");
                }
                store.note(u, "AEPS " + a.type + " of Rs " + Json.money(a.amount) + " credited", "AEPS");
            }
            case "AUTH" -> {
                u.aepsAuthDate = LocalDate.now().toString();
                text = "Authentication successful";
            }
            case "MS" -> {
                for (Store.Aeps x : store.aeps.values()) {
                    if (x.aadhaar.equals(a.aadhaar) && "SUCCESS".equals(x.status) && x.amount.signum() > 0) {
                        statement.add(Json.obj("date", LocalDate.now(), "txntype", "Dr",
                                "amount", x.amount, "narration", "AEPS " + x.type + " " + x.txnid));
                    }
                }
            }
            default -> text = "Balance enquiry successful";
        }
        a.status = status;
        a.reply = Json.status("SUCCESS".equals(status) ? "TXN" : "FAILED", status, "message", text,
                "data", Json.obj("txnid", a.txnid, "rrn", rrn, "amount", a.amount, "balance", bank,
                        "ministatement", statement, "walletbalance", u.main));
        return a.reply;
    }
}
