/*
 * Kotlin function type whose single invoke maps one Object to Object.
 */
package ni;

public interface l_2 extends kotlin.Function { Object invoke(Object t); }
