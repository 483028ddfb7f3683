package ni;

/**
 * Declares no methods of its own; only extends kotlin.Function.
 */
public interface b_2 extends kotlin.Function {}
