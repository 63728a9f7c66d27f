/*
 * Holds static, volatile interception functions for singles, observables, completables, scheduled
 * actions, callables and errors. The static initialiser fills every field, most with a function
 * that looks up Plugins.getInstance() on each call and forwards to the matching hook method there.
 * applyCompletableSubscribe and applySingleSubscribe are the entry points used by Completable and
 * SingleJust: each reads its field once and runs it, or returns the callback unchanged when the
 * field is null. The fields are package-private, so code in this package can swap or clear them at
 * run time.
 */
package reactive.plugins;

import reactive.Completable;
import reactive.Observable;
import reactive.SchedulerAction;
import reactive.Single;
import reactive.function.Action1;
import reactive.function.AsyncCallable;
import reactive.function.Function1;
import reactive.function.Function2;

public final class Hooks {
    
    static volatile Action1<Throwable> errorHandler;
    
    /**
     * Read by applySingleSubscribe; forwards to onSingleCreate on the single hook.
     */
    static volatile Function1<Single.SingleOnSubscribe, Single.SingleOnSubscribe> singleOnAssembly;
    
    static volatile Function1<Observable.ObservableOnSubscribe, Observable.ObservableOnSubscribe> observableSubscribe;
    
    /**
     * Read by applyCompletableSubscribe; forwards to onCompletableCreate on the completable hook.
     */
    static volatile Function1<Completable.CompletableOnSubscribe, Completable.CompletableOnSubscribe> completableSubscribe;
    
    static volatile Function2<Single, Single.SingleOnSubscribe, Single.SingleOnSubscribe> singleOnLift;
    
    static volatile Function2<Observable, Observable.ObservableOnSubscribe, Observable.ObservableOnSubscribe> observableOnLift;
    
    static volatile Function2<Completable, Completable.CompletableOnSubscribe, Completable.CompletableOnSubscribe> completableOnLift;
    
    static volatile Function1<AsyncCallable, AsyncCallable> callableHook;
        
    /**
     * Forwards a SchedulerAction to the single hook's onScheduleAction; ioAction does the same
     * through the observable hook.
     */
    static volatile Function1<SchedulerAction, SchedulerAction> computationAction;
    
    
    static volatile Function1<SchedulerAction, SchedulerAction> ioAction;
    
    
    static volatile Function1<Throwable, Throwable> singleErrorHook;
    
    static volatile Function1<Throwable, Throwable> observableErrorHook;
    
    static volatile Function1<Throwable, Throwable> completableErrorHook;
    
    static volatile Function1<Single.SingleOperator, Single.SingleOperator> singleOperatorHook;
    
    /**
     * Typed over Single.SingleOperator like singleOperatorHook, but it forwards to the observable
     * hook's onSingleLift.
     */
    static volatile Function1<Single.SingleOperator, Single.SingleOperator> observableOperatorHook;
    
    static volatile Function1<Completable.CompletableTransformer, Completable.CompletableTransformer> completableOperatorHook;
    
    static {
        // Runs once, on first use of Hooks, so every field is set before either apply method reads
        // it.
        initHooks();
    }
        
    public static Completable.CompletableOnSubscribe applyCompletableSubscribe(
	Completable.CompletableOnSubscribe onSubscribe) {
        // Reading the volatile field into a local once means the null check and the call use the
        // same function even if another thread replaces the field in between.
        Function1<Completable.CompletableOnSubscribe, Completable.CompletableOnSubscribe> c = completableSubscribe;
        if (c != null) {
            return (Completable.CompletableOnSubscribe) c.call(onSubscribe);
        }
        // A null field means no interception, so the callback passes through as given.
        return onSubscribe;
    }
    
    public static<T > Single.SingleOnSubscribe<T> applySingleSubscribe(
	Single.SingleOnSubscribe<T> onSubscribe) {
        Function1<Single.SingleOnSubscribe, Single.SingleOnSubscribe> c = singleOnAssembly;
        if (c != null) {
            // The field uses the raw SingleOnSubscribe type, so the result is cast back to the
            // caller's T without a check.
            return (Single.SingleOnSubscribe<T>) c.call(onSubscribe);
        }
        return onSubscribe;
    }
    
    /**
     * Assigns the thirteen non-subscribe fields, then calls initSubscribeHooks for the other
     * three; calling it again replaces any functions installed since.
     */
    static void initHooks() {
        errorHandler = new Action1<Throwable>() {
            
        };
        
        // Function2 declares no methods, so these lift functions need no body.
        singleOnLift = new Function2<Single, Single.SingleOnSubscribe, Single.SingleOnSubscribe>() {
            
        };
        
        computationAction = new Function1<SchedulerAction, SchedulerAction>() {
            @Override
            public SchedulerAction call(SchedulerAction t) {
                // Plugins.getInstance() is called on every invocation, so the instance current at
                // call time is used, not one captured at initialisation.
                return Plugins.getInstance().getSingleHook().onScheduleAction(t);
            }
        };
        
        observableOnLift = new Function2<Observable, Observable.ObservableOnSubscribe, Observable.ObservableOnSubscribe>() {
            
        };
        
        ioAction = new Function1<SchedulerAction, SchedulerAction>() {
            @Override
            public SchedulerAction call(SchedulerAction t) {
                return Plugins.getInstance().getObservableHook().onScheduleAction(t);
            }
        };
        
        completableOnLift = new Function2<Completable, Completable.CompletableOnSubscribe, Completable.CompletableOnSubscribe>() {
            
        };
        
        callableHook = new Function1<AsyncCallable, AsyncCallable>() {
            @Override
            public AsyncCallable call(AsyncCallable t) {
                return Plugins.getInstance().getCallableHook().onAsyncCallable(t);
            }
        };
        
        singleErrorHook = new Function1<Throwable, Throwable>() {
            @Override
            public Throwable call(Throwable t) {
                // Each error hook goes through onError of the single, observable or completable
                // hook respectively.
                return Plugins.getInstance().getSingleHook().onError(t);
            }
        };
        
        singleOperatorHook = new Function1<Single.SingleOperator, Single.SingleOperator>() {
            @Override
            public Single.SingleOperator call(Single.SingleOperator t) {
                return Plugins.getInstance().getSingleHook().onSingleLift(t);
            }
        };
        
        observableErrorHook = new Function1<Throwable, Throwable>() {
            @Override
            public Throwable call(Throwable t) {
                return Plugins.getInstance().getObservableHook().onError(t);
            }
        };
        
        observableOperatorHook = new Function1<Single.SingleOperator, Single.SingleOperator>() {
            @Override
            public Single.SingleOperator call(Single.SingleOperator t) {
                return Plugins.getInstance().getObservableHook().onSingleLift(t);
            }
        };
        
        completableErrorHook = new Function1<Throwable, Throwable>() {
            @Override
            public Throwable call(Throwable t) {
                return Plugins.getInstance().getCompletableHook().onCompletableError(t);
            }
        };
        
        completableOperatorHook = new Function1<Completable.CompletableTransformer, Completable.CompletableTransformer>() {
            @Override
            public Completable.CompletableTransformer call(Completable.CompletableTransformer t) {
                return Plugins.getInstance().getCompletableHook().onCompletableLift(t);
            }
        };
        
        initSubscribeHooks();
    }
    
    /**
     * Can be called on its own to reinstall just the three subscribe hooks.
     */
    static void initSubscribeHooks() {
        singleOnAssembly = new Function1<Single.SingleOnSubscribe, Single.SingleOnSubscribe>() {
            @Override
            public Single.SingleOnSubscribe call(Single.SingleOnSubscribe t) {
                // For SingleJust the chain is applySingleSubscribe, then this function, then
                // onSingleCreate on the single hook.
                return Plugins.getInstance().getSingleHook().onSingleCreate(t);
            }
        };
        
        observableSubscribe = new Function1<Observable.ObservableOnSubscribe, Observable.ObservableOnSubscribe>() {
            @Override
            public Observable.ObservableOnSubscribe call(Observable.ObservableOnSubscribe t) {
                return Plugins.getInstance().getObservableHook().onObservableCreate(t);
            }
        };
        
        completableSubscribe = new Function1<Completable.CompletableOnSubscribe, Completable.CompletableOnSubscribe>() {
            @Override
            public Completable.CompletableOnSubscribe call(Completable.CompletableOnSubscribe t) {
                // Reached from the Completable constructor only when its hook flag is true.
                return Plugins.getInstance().getCompletableHook().onCompletableCreate(t);
            }
        };
    }
}
