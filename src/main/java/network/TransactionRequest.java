/*
 * Builds a Volley POST that sends a string map as form fields and hands the reply body to a
 * listener as text. Volley takes the body from getParams, turns the raw reply into a String in
 * parseNetworkResponse, then passes that String to deliverResponse.
 */
package network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A form POST of the given parameters whose reply body is delivered as a String.
 */
public class TransactionRequest extends Request<String> {

    private final Map<String, String> params;
    private final Response.Listener<String> listener;

    /**
     * The raw Map and Listener are accepted so that callers holding untyped maps still compile;
     * the casts to the typed fields are unchecked.
     */
    @SuppressWarnings("unchecked")
    public TransactionRequest(String url, Map params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The charset comes from the reply's Content-Type header; a reply without one is decoded
        // as UTF-8.
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        return Response.success(new String(response.data, Charset.forName(charset)),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
