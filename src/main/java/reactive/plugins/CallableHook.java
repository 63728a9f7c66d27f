/*
 * A single shared instance whose onAsyncCallable returns the callable it receives unchanged; a
 * subclass can override that method to intercept callables.
 */
package reactive.plugins;

import reactive.function.AsyncCallable;

public class CallableHook {

    private static final CallableHook INSTANCE = new CallableHook();

    public static CallableHook getInstance() {
        return INSTANCE;
    }
    
    @Deprecated
    public AsyncCallable onAsyncCallable(AsyncCallable callable) {
        return callable;
    }
}
