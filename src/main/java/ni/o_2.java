package ni;

/**
 * Declares no methods of its own; only extends kotlin.Function.
 */
public interface o_2 extends kotlin.Function {}
