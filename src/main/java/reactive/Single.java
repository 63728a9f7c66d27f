/*
 * Single keeps a subscribe callback exactly as given; the just factory builds one through
 * SingleJust, which applies the Hooks step before this constructor runs.
 */
package reactive;

import reactive.function.Action1;
import reactive.function.Function1;
import reactive.just.SingleJust;

public class Single<T> {

    final SingleOnSubscribe<T> onSubscribe;

    protected Single(SingleOnSubscribe<T> onSubscribe) {
        this.onSubscribe = onSubscribe;
    }
    
    /**
     * Delegates to SingleJust.create, so the value ends up in a hooked JustOnSubscribe.
     */
    public static <T> Single<T> just(T value) {
        return SingleJust.create(value);
    }

    public interface SingleOnSubscribe<T> extends Action1<Object> {

    }

    public interface SingleOperator<R, T> extends Function1<Object, Object> {

    }
}
