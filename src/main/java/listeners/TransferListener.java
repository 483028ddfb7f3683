package listeners;

import listener.RechargeListener;

/**
 * The transfer reply listener under the name the Eko form uses.
 */
public interface TransferListener extends RechargeListener {
}
