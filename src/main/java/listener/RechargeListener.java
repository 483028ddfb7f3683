package listener;

import com.norbemex.manrecharge.model.RechargeBean;

/**
 * Receives the outcome of a recharge or transfer request with the reply it carried.
 */
public interface RechargeListener {

    void onTransferResult(String code, String message, RechargeBean bean);

    /** The name the recharge requesters call; the same as onTransferResult. */
    default void onRechargeResult(String code, String message, RechargeBean bean) {
        onTransferResult(code, message, bean);
    }
}
