package ni;

/**
 * Single method b takes three Objects and returns Object.
 */
public interface q_2 extends bi.c_2 { Object b(Object a, Object b, Object c); }
