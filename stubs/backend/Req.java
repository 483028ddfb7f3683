// Stand-in for the app's backend server (not the real server): one parsed HTTP request.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of one request, read from the query string, then a form body or a JSON object body
 * (the body wins), and the caller resolved from its identity parameters.
 */
final class Req {

    final String method;
    final String path;
    final String body;
    final String base;
    private final Map<String, String> params = new HashMap<>();
    private final Store store;
    private Store.User user;
    private boolean resolved;

    Req(String method, String path, String query, String body, String host, Store store) {
        this.method = method;
        this.path = path;
        this.body = body == null ? "" : body;
        this.base = host == null || host.isEmpty() ? null : "http://" + host;
        this.store = store;
        parseForm(query);
        String trimmed = this.body.trim();
        if (trimmed.startsWith("{")) {
            try {
                JsonObject o = JsonParser.parseString(trimmed).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    params.put(e.getKey().toLowerCase(), Json.str(o, e.getKey()));
                }
            } catch (RuntimeException ignored) {
                // Not JSON after all: nothing to read.
            }
        } else {
            parseForm(trimmed);
        }
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(),
                        URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
                params.put(k.toLowerCase(), v);
            }
        }
    }

    /** The first non-blank value among the given names (names are matched case-insensitively). */
    String get(String... names) {
        for (String n : names) {
            String v = params.get(n.toLowerCase());
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return "";
    }

    /** A positive amount with at most two decimals, or null when missing or invalid. */
    BigDecimal amount(String... names) {
        try {
            BigDecimal b = new BigDecimal(get(names.length == 0 ? new String[] {"amount"} : names));
            return b.signum() > 0 ? b.setScale(2, RoundingMode.HALF_UP) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The caller, from userid / sessionid / token / sessiontoken(+username); null if none. */
    Store.User user() {
        if (!resolved) {
            resolved = true;
            user = store.resolve(get("sessiontoken"), get("username"), get("token"),
                    get("sessionid"), get("userid"));
        }
        return user;
    }

    /** The caller, or the most recently logged-in user for endpoints that send no identity. */
    Store.User userOrLast() {
        Store.User u = user();
        return u != null ? u : store.lastLogin;
    }

    /** Absolute base URL as the client reached us (from the Host header). */
    String base() {
        return base != null ? base : "http://127.0.0.1";
    }
}
