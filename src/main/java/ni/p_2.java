package ni;

/**
 * Single method g takes two Objects and returns Object.
 */
public interface p_2 extends bi.c_2 { Object g(Object a, Object b); }
