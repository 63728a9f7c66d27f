/*
 * A one-argument function whose call method maps a T to an R.
 */
package reactive.function;

public interface Function1<T, R> {

    	public R call(final T t);
}
