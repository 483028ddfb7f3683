package listeners;

import com.norbemex.manrecharge.model.RechargeBean;

import session.AppSession;

/**
 * Told when balances or the menu must be refreshed: the action names what happened.
 */
public interface BalanceUpdater {

    void onMenuAction(AppSession session, RechargeBean bean, String action, String input, String status);
}
