package ni;

/**
 * Single method invoke takes no argument and returns Object.
 */
public interface a_2 extends bi.c_2 { Object invoke(); }
