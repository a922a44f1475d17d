package sdk.mobliepartner.mway.suntek.com.sdk.rxbus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * The RxBus subscriptions of one screen or presenter; events arrive on the main thread until clear().
 */
public class RxManager {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public <T> void on(String event, Consumer<T> action) {
        disposables.add(RxBus.getInstance().<T>toObservable(event)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action));
    }

    public void clear() {
        disposables.clear();
    }
}
