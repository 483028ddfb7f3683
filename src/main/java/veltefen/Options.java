package veltefen;

/**
 * Options passed to SharedCloseable.getShared; the shared instance ignores them.
 */
public class Options {
}
