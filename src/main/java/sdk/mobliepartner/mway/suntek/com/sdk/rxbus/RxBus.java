package sdk.mobliepartner.mway.suntek.com.sdk.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus: post(tag, content) from any thread reaches every subscriber of that tag.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    private final Subject<Object[]> bus = PublishSubject.<Object[]>create().toSerialized();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object tag, Object content) {
        bus.onNext(new Object[]{tag, content});
    }

    /** The contents posted under tag from now on. */
    @SuppressWarnings("unchecked")
    <T> Observable<T> toObservable(final Object tag) {
        return bus.filter(event -> tag.equals(event[0])).map(event -> (T) event[1]);
    }
}
