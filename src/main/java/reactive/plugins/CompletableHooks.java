/*
 * An abstract base whose three methods return their argument as given, for the create, lift and
 * error steps of a Completable; Hooks calls methods of these names on the completable hook that
 * Plugins supplies.
 */
package reactive.plugins;

import reactive.Completable;

public abstract class CompletableHooks {

    @Deprecated
    public Completable.CompletableOnSubscribe onCompletableCreate(Completable.CompletableOnSubscribe onSubscribe) {
        return onSubscribe;
    }

    @Deprecated
    public Completable.CompletableTransformer onCompletableLift(Completable.CompletableTransformer transformer) {
        return transformer;
    }

    @Deprecated
    public Throwable onCompletableError(Throwable e) {
        return e;
    }
}
