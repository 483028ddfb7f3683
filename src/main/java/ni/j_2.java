package ni;

/**
 * Declares no methods of its own; only extends kotlin.Function.
 */
public interface j_2 extends kotlin.Function {}
