/*
 * A raw java.util.concurrent.Callable under another name, adding no methods.
 */
package reactive.function;

import java.util.concurrent.Callable;

public interface ReturnCallable extends Callable {
}
