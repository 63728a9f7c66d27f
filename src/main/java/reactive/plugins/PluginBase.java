/*
 * An abstract base of four identity interception points for single creation, lifting, scheduled
 * actions and errors; DefaultPlugin overrides none of them, so through it each argument comes back
 * unchanged.
 */
package reactive.plugins;

import reactive.SchedulerAction;
import reactive.Single;

public abstract class PluginBase {

    /**
     * Intercepts the callback passed in: by default it is returned unchanged.
     */
    @Deprecated
    public <T> Single.SingleOnSubscribe<T> onSingleCreate(Single.SingleOnSubscribe<T> onSubscribe) {
        return onSubscribe;
    }
    
    @Deprecated
    public <T, R> Single.SingleOperator<? extends R, ? super T> onSingleLift(Single.SingleOperator<? extends R, ? super T> lift) {
        return lift;
    }

    /**
     * Returns the action it receives, unchanged.
     */
    @Deprecated
    public <T>SchedulerAction onScheduleAction(SchedulerAction action) {
        return action;
    }

    @Deprecated
    public <T> Throwable onError(Throwable e) {
        return e;
    }
}
