package ni;

/**
 * Declares no methods of its own; only extends bi.c_2.
 */
public interface o_2 extends bi.c_2 {}
