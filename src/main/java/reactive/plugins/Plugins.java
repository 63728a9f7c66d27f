package reactive.plugins;

/**
 * Holds the hooks that the delegates in Hooks look up on every call. A hook that is not registered
 * (or registered as null) is the default one, which returns its argument unchanged; the observable
 * and callable hooks are always the defaults.
 */
public final class Plugins {

    private static final Plugins INSTANCE = new Plugins();

    private static final CompletableHooks DEFAULT_COMPLETABLE_HOOKS = new CompletableHooks() {
    };

    private volatile PluginBase singleHook;
    private volatile CompletableHooks completableHook;

    private Plugins() {
    }

    public static Plugins getInstance() {
        return INSTANCE;
    }

    public PluginBase getSingleHook() {
        PluginBase hook = singleHook;
        return hook != null ? hook : DefaultPlugin.getInstance();
    }

    public HooksBase getObservableHook() {
        return DefaultHooks.getInstance();
    }

    public CallableHook getCallableHook() {
        return CallableHook.getInstance();
    }

    public CompletableHooks getCompletableHook() {
        CompletableHooks hook = completableHook;
        return hook != null ? hook : DEFAULT_COMPLETABLE_HOOKS;
    }

    public void registerSingleHook(PluginBase hook) {
        singleHook = hook;
    }

    public void registerCompletableHook(CompletableHooks hook) {
        completableHook = hook;
    }
}
