package veltefen;

/**
 * Callback type a SharedCloseable is built with; the shared instance ignores it.
 */
public interface CloseListener {
}
