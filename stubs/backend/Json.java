// Stand-in for the app's backend server (not the real server): JSON reply helpers.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Builds replies in the house style: every scalar is sent as a JSON string,
 * nested objects and arrays stay real JSON.
 */
final class Json {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** A raw, non-JSON reply (HTML pages, images). */
    record Raw(int code, String type, byte[] body) {

        Raw(int code, String type, String text) {
            this(code, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Object from key/value pairs; values go through {@link #val(Object)}. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add(String.valueOf(kv[i]), val(kv[i + 1]));
        }
        return o;
    }

    /** {"statuscode": code, "status": text} plus optional extra pairs. */
    static JsonObject status(String code, String text, Object... extra) {
        JsonObject o = obj("statuscode", code, "status", text);
        JsonObject more = obj(extra);
        more.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    static JsonObject ok(String text, Object... extra) {
        return status("SUCCESS", text, extra);
    }

    static JsonObject failed(String text, Object... extra) {
        return status("FAILED", text, extra);
    }

    /** The reply that makes the home screen log the user out. */
    static JsonObject loginFailed() {
        return failed("LOGIN FAILED");
    }

    /** Converts a value: scalars become strings, money two decimals, collections arrays. */
    static JsonElement val(Object v) {
        if (v == null) {
            return new JsonPrimitive("");
        }
        if (v instanceof JsonElement e) {
            return e;
        }
        if (v instanceof BigDecimal b) {
            return new JsonPrimitive(money(b));
        }
        if (v instanceof Collection<?> c) {
            JsonArray a = new JsonArray();
            c.forEach(x -> a.add(val(x)));
            return a;
        }
        if (v instanceof Map<?, ?> m) {
            JsonObject o = new JsonObject();
            m.forEach((k, x) -> o.add(String.valueOf(k), val(x)));
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String render(Object reply) {
        return reply instanceof String s ? s : GSON.toJson((JsonElement) reply);
    }
}
