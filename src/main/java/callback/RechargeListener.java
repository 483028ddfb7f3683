package callback;

/**
 * The balance or menu updater under the name the iPay tabs implement.
 */
public interface RechargeListener extends listeners.BalanceUpdater {
}
