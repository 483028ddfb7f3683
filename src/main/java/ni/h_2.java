package ni;

/**
 * Declares no methods of its own; only extends bi.c_2.
 */
public interface h_2 extends bi.c_2 {}
