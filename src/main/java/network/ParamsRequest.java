package network;

import com.android.volley.Response;

import java.util.Map;

/**
 * The same form POST as TransactionRequest, under the name some requesters use.
 */
public class ParamsRequest extends TransactionRequest {

    public ParamsRequest(String url, Map params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, params, listener, errorListener);
    }
}
