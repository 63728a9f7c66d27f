/*
 * Checks the creation hooks held by the Plugins singleton. The tests expect a registered Single
 * hook to replace the callback that Single.just stores, Single.just to keep its own callback when
 * no hook is set, and a Completable hook to be called only for Completables built with true as the
 * second argument.
 */
package reactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import reactive.plugins.CompletableHooks;
import reactive.plugins.PluginBase;
import reactive.plugins.Plugins;

public class HooksTest {

    /**
     * Hooks stay on the singleton across tests, so each one is cleared by registering null;
     * otherwise a hook would leak into the next test.
     */
    @After
    public void unregister() {
        Plugins.getInstance().registerSingleHook(null);
        Plugins.getInstance().registerCompletableHook(null);
    }

    @Test
    public void singleHookReplacesTheCallbackOfJust() {
        final Single.SingleOnSubscribe<Object> replacement = new Single.SingleOnSubscribe<Object>() {
        };
        Plugins.getInstance().registerSingleHook(new PluginBase() {
            @Override
            public <T> Single.SingleOnSubscribe<T> onSingleCreate(Single.SingleOnSubscribe<T> onSubscribe) {
                // The cast is unchecked, but the test only compares the returned object by
                // identity and never subscribes to it.
                return (Single.SingleOnSubscribe<T>) replacement;
            }
        });
        assertSame(replacement, Single.just("a").onSubscribe);
    }

    @Test
    public void withoutHookJustKeepsItsOwnCallback() {
        // Matches the simple class name because the test does not refer to JustOnSubscribe
        // directly.
        assertEquals("JustOnSubscribe", Single.just("a").onSubscribe.getClass().getSimpleName());
    }

    @Test
    public void completableHookSeesHookedCallbacksOnly() {
        final List<Completable.CompletableOnSubscribe> seen = new ArrayList<>();
        Plugins.getInstance().registerCompletableHook(new CompletableHooks() {
            @Override
            public Completable.CompletableOnSubscribe onCompletableCreate(Completable.CompletableOnSubscribe onSubscribe) {
                seen.add(onSubscribe);
                return onSubscribe;
            }
        });
        Completable.CompletableOnSubscribe hooked = new Completable.CompletableOnSubscribe() {
        };
        // The second constructor argument decides whether the hook sees the callback: true sends
        // hooked through it and false skips it, so seen must end up holding exactly one entry.
        new Completable(hooked, true);
        new Completable(new Completable.CompletableOnSubscribe() {
        }, false);
        assertEquals(1, seen.size());
        assertSame(hooked, seen.get(0));
    }
}
