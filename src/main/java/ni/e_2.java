package ni;

/**
 * Declares no methods of its own; only extends kotlin.Function.
 */
public interface e_2 extends kotlin.Function {}
