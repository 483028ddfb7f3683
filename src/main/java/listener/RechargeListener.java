package listener;

import com.norbemex.manrecharge.model.RechargeBean;

/**
 * Receives the outcome of a recharge or transfer request with the reply it carried.
 */
public interface RechargeListener {

    void onRechargeResult(String code, String message, RechargeBean bean);
}
