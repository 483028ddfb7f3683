/*
 * Kotlin function type whose single method b takes three Objects, returns Object.
 */
package ni;

public interface q_2 extends kotlin.Function { Object b(Object a, Object b, Object c); }
