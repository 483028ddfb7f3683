package ni;

/**
 * Declares no methods of its own; only extends kotlin.Function.
 */
public interface c_2 extends kotlin.Function {}
