package ni;

/**
 * Single method invoke takes one Object and returns Object.
 */
public interface l_2 extends bi.c_2 { Object invoke(Object t); }
