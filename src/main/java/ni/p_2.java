/*
 * Kotlin function type whose single method g takes two Objects, returns Object.
 */
package ni;

public interface p_2 extends kotlin.Function { Object g(Object a, Object b); }
