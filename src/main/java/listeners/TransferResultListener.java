package listeners;

/**
 * The transfer reply listener under the name the DMR form implements.
 */
public interface TransferResultListener extends listener.RechargeListener {
}
