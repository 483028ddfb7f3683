package ni;

/**
 * Declares no methods of its own; only extends bi.c_2.
 */
public interface k_2 extends bi.c_2 {}
