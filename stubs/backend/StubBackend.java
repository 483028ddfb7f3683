// Stand-in for the app's backend server (not the real server): HTTP routing and the public API.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * A small working replacement of the app's backend: an HTTP server on
 * the loopback address whose replies are computed from the in-memory {@link Store}. Tests start
 * it in-process with {@link #start(int)} and point the app's base URL at {@link #baseUrl()}.
 */
public final class StubBackend {

    /** One endpoint: computes a reply (a Gson element or a {@link Json.Raw}) from a request. */
    interface Route {
        Object handle(Req req);
    }

    private final Store store = new Store();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private StubBackend() {
        new AccountApi(store).register(this);
        new MoneyApi(store).register(this);
        new RemitApi(store).register(this);
        new ReportApi(store).register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubBackend start(int port) {
        StubBackend b = new StubBackend();
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
        b.executor = Executors.newFixedThreadPool(4);
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::serve);
        b.server.start();
        Store.LOG.info("stub backend listening on " + b.baseUrl());
        return b;
    }

    /** "http://127.0.0.1:port", without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server until killed; the port comes from args[0] (default 8080). */
    public static void main(String[] args) {
        StubBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend at " + b.baseUrl());
    }

    /** Main wallet balance of the user with this mobile ("5000.00"), or null. */
    public String mainBalance(String mobile) {
        return balance(mobile, Store.MAIN);
    }

    /** DMR wallet balance of the user with this mobile, or null. */
    public String dmrBalance(String mobile) {
        return balance(mobile, Store.DMR);
    }

    private String balance(String mobile, String wallet) {
        synchronized (store) {
            Store.User u = store.byMobile(mobile);
            return u == null ? null : Json.money(store.balance(u, wallet));
        }
    }

    /** The latest OTP (code) whose mobile, purpose, subject id or reference matches; or null. */
    public String lastOtp(String mobileOrPurpose) {
        synchronized (store) {
            return store.lastOtp(mobileOrPurpose);
        }
    }

    /** The id of the latest top-up order of the user with this mobile, or null. */
    public String lastOrderId(String mobile) {
        synchronized (store) {
            Store.User u = store.byMobile(mobile);
            String last = null;
            for (Store.Order o : store.orders.values()) {
                if (u != null && o.userId.equals(u.id)) {
                    last = o.orderId;
                }
            }
            return last;
        }
    }

    /** "wallet amount gateway status" of a top-up order (e.g. "dmr 500.00 upi PENDING"), or null. */
    public String order(String orderId) {
        synchronized (store) {
            Store.Order o = store.orders.get(orderId);
            return o == null ? null : o.wallet + " " + Json.money(o.amount) + " " + o.gateway + " " + o.status;
        }
    }

    /** The gateway's "payment received" for a top-up order (the SDK stand-ins never pay). */
    public boolean markOrderPaid(String orderId) {
        synchronized (store) {
            return store.markOrderPaid(orderId);
        }
    }

    /** The admin's approval of a pending fund request, by its id or reference id. */
    public boolean approveFundRequest(String idOrReference) {
        synchronized (store) {
            return store.approveFundRequest(idOrReference);
        }
    }

    /** The slip ("" without one) of the pending fund request with this reference id, or null. */
    public String fundRequestSlip(String reference) {
        Store.FundRequest f = pendingFundRequest(reference);
        return f == null ? null : f.slip;
    }

    /** The bank id ("" without one) of the pending fund request with this reference id, or null. */
    public String fundRequestBank(String reference) {
        Store.FundRequest f = pendingFundRequest(reference);
        return f == null ? null : f.bankId;
    }

    private Store.FundRequest pendingFundRequest(String reference) {
        synchronized (store) {
            for (Store.FundRequest f : store.fundRequests) {
                if (f.reference.equals(reference) && "PENDING".equals(f.status)) {
                    return f;
                }
            }
            return null;
        }
    }

    void on(String path, Route route) {
        routes.put(path, route);
    }

    /** A route for every path that starts with {@code prefix} (the rest is an id). */
    void onPrefix(String prefix, Route route) {
        prefixes.put(prefix, route);
    }

    private Route find(String path) {
        Route r = routes.get(path);
        if (r == null) {
            for (Map.Entry<String, Route> e : prefixes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return r;
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object reply;
            synchronized (store) {
                Req req = new Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                        body, ex.getRequestHeaders().getFirst("Host"), store);
                Route route = find(path);
                try {
                    reply = route == null ? new Json.Raw(404, "text/plain", "Not found")
                            : route.handle(req);
                } catch (RuntimeException e) {
                    Store.LOG.log(Level.WARNING, "request " + path + " failed", e);
                    reply = new Json.Raw(500, "text/plain", "Server error");
                }
            }
            Json.Raw raw = reply instanceof Json.Raw r ? r
                    : new Json.Raw(200, "application/json; charset=utf-8", Json.render(reply));
            byte[] bytes = raw.body();
            String shown = raw.type().startsWith("image/") ? raw.type()
                    : new String(bytes, StandardCharsets.UTF_8);
            Store.LOG.fine(ex.getRequestMethod() + " " + path + " " + body + " -> " + shown);
            ex.getResponseHeaders().set("Content-Type", raw.type());
            ex.sendResponseHeaders(raw.code(), bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
