package reactive;

/**
 * Action given to a scheduler; the computation and I/O hooks in Hooks pass it through the plugins.
 */
public interface SchedulerAction {
}
