/*
 * A generic holder whose only shown member is its subscribe callback interface.
 */
package reactive;

import reactive.function.Action1;

public class Observable<T> {
    
    public interface ObservableOnSubscribe<T> extends Action1<Object> {
        
    }
}
