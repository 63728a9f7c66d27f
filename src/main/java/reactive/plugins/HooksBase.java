/*
 * An abstract set of four pass-through points for lifting, observable creation, scheduled actions
 * and errors; each returns what it is given until a subclass overrides it, and Hooks calls methods
 * of these names on the hooks Plugins supplies.
 */
package reactive.plugins;

import reactive.Observable;
import reactive.SchedulerAction;
import reactive.Single;

public abstract class HooksBase {

    @Deprecated
    public <T, R> Single.SingleOperator<? extends R, ? super T> onSingleLift(
	    Single.SingleOperator<? extends R, ? super T> operator) {
        return operator;
    }

    @Deprecated
    public <T> Observable.ObservableOnSubscribe<T> onObservableCreate(Observable.ObservableOnSubscribe<T> f) {
        return f;
    }

    @Deprecated
    public <T> SchedulerAction onScheduleAction(SchedulerAction t) {
        return t;
    }
    
    @Deprecated
    public <T> Throwable onError(Throwable e) {
        return e;
    }
}
