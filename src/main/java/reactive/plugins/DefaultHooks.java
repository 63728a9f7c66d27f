package reactive.plugins;

final class DefaultHooks extends HooksBase {

    /**
     * Private constructor: the one INSTANCE, created at class load, is shared by every caller.
     */
    private DefaultHooks() {
    }

    /** Create new instance of default Plugin via private constructor. */
    private static final DefaultHooks INSTANCE = new DefaultHooks();

    /**
     * Get instance of default Plugin.
     *
     * @return Default Plugin instance
     */
    public static HooksBase getInstance() {
        return INSTANCE;
    }
}
