package reactive.function;

/**
 * One-argument action; like Function2 it declares no method, so the subscribe callbacks that
 * extend it are written with empty bodies.
 */
public interface Action1<T> {
}
