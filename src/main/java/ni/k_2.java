package ni;

/**
 * Declares no methods of its own; only extends kotlin.Function.
 */
public interface k_2 extends kotlin.Function {}
