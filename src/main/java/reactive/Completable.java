/*
 * Completable wraps a CompletableOnSubscribe callback and, when asked, passes it through
 * Hooks.applyCompletableSubscribe on creation; the EMPTY and NEVER constants skip that hook step.
 */
package reactive;

import reactive.function.Action1;
import reactive.function.Function1;
import reactive.plugins.Hooks;

public class Completable {
    
    static final Completable EMPTY = new Completable(new CompletableOnSubscribe() {
        
    }, false);

    static final Completable NEVER = new Completable(new CompletableOnSubscribe() {
    
    }, false);

    private final CompletableOnSubscribe onSubscribe;

    /**
     * With hook false the Hooks class is not touched, so creating the constants does not start its
     * static initialisation.
     */
    protected Completable(CompletableOnSubscribe onSubscribe, boolean hook) {
        this.onSubscribe = hook ? Hooks.applyCompletableSubscribe(onSubscribe) : onSubscribe;
    }
    
    public interface CompletableOnSubscribe extends Action1<Object> {
        
    }

    public interface CompletableTransformer extends Function1<Object, Object>  {
        
    }
}
