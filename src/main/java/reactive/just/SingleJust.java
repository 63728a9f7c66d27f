/*
 * SingleJust is a Single that holds one fixed value: create builds it, and the constructor wraps
 * the value in a JustOnSubscribe, runs that through Hooks.applySingleSubscribe and hands the
 * result to Single.
 */
package reactive.just;

import reactive.Single;
import reactive.plugins.Hooks;

public final class SingleJust<T> extends Single<T> {

    final T value;

    public static <T> SingleJust<T> create(T value) {
        return new SingleJust<T>(value);
    }

    protected SingleJust(T t) {
        super(Hooks.applySingleSubscribe(new JustOnSubscribe<T>(t)));
        value = t;
    }

    static final class JustOnSubscribe<T> implements SingleOnSubscribe<T> {
        final T value;

        JustOnSubscribe(T v) {
            value = v;
        }
    }
    
    /**
     * Read once at class initialisation; Boolean.valueOf yields true only when the
     * rx.just.strong-mode property equals "true" in any case, and an unset property gives false.
     */
    static final boolean STRONG_MODE = Boolean.valueOf(System.getProperty("rx.just.strong-mode", "false"));
}
