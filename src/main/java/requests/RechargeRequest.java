package requests;

import android.content.Context;

import com.norbemex.manrecharge.model.RechargeBean;

import java.util.Map;

import org.json.JSONObject;

import listener.RechargeListener;
import network.BaseRequester;

/**
 * Sends a recharge or bill payment. The reply is read into a RechargeBean and handed on as
 * ("RECHARGE", remark, bean); a reply without one (such as "LOGIN FAILED") and errors reach the
 * listener as their code and message with a null bean.
 */
public class RechargeRequest extends BaseRequester {

    private static RechargeRequest instance;
    private RechargeListener listener;

    private RechargeRequest(Context context) {
        super(context);
    }

    public static RechargeRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RechargeRequest(context);
        }
        return instance;
    }

    /** Fields the screen left unset go as empty values (a form field cannot be null). */
    public void serverRequest(RechargeListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        params.replaceAll((key, value) -> value == null ? "" : value);
        post(null, url, params);
    }

    @Override
    protected void handleResponse(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        if (reply.has("statuscode")) {
            reply(reply.getString("statuscode"), reply.getString("status"));
            return;
        }
        RechargeBean bean = new RechargeBean();
        bean.setReqid(reply.getString("reqid"));
        bean.setStatus(reply.getString("status"));
        bean.setRemark(reply.getString("remark"));
        bean.setBalance(reply.getString("balance"));
        bean.setMn(reply.getString("mn"));
        bean.setField1(reply.getString("field1"));
        bean.setEc(reply.getString("ec"));
        listener.onRechargeResult("RECHARGE", bean.getRemark(), bean);
    }

    @Override
    protected void reply(String code, String message) {
        if (listener != null) {
            listener.onRechargeResult(code, message, null);
        }
    }
}
