/*
 * Declares three type parameters but no methods, so an anonymous subclass needs no body.
 */
package reactive.function;

public interface Function2<T1, T2, R> {
}
