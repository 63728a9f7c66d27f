package reactive.function;

/**
 * Callable handed through Hooks' callable hook, which returns it unchanged by default.
 */
public interface AsyncCallable extends ReturnCallable {
}
