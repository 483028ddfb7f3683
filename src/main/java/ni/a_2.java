/*
 * Kotlin function type whose single invoke takes nothing, returns Object.
 */
package ni;

public interface a_2 extends kotlin.Function { Object invoke(); }
