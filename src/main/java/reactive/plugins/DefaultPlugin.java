package reactive.plugins;

final class DefaultPlugin extends PluginBase {

    /**
     * Private constructor: INSTANCE is created once at class load and shared by every caller.
     */
    private DefaultPlugin() {
    }

    /**
     * Create new instance of default Plugin via private constructor
     */
    private static final DefaultPlugin INSTANCE = new DefaultPlugin();

    /**
     * Get instance of default Plugin
     *
     * @return Default Plugin instance
     */
    public static PluginBase getInstance() {
        return INSTANCE;
    }
}
