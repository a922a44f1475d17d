/*
 * Returns transformers that move a stream's subscription onto a background scheduler and its
 * results onto the Android main thread. Callers apply them with compose before subscribing.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.newnetwork;

import java.util.concurrent.Executors;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Publisher;

/**
 * Work on a background thread, results on the main thread.
 */
public class RxScheduler {
    /**
     * Shared by every fixedThreadPool_main caller, so at most four subscriptions run at once and
     * the rest wait in the executor's queue. The threads are daemon threads, so they never keep
     * the process alive.
     */
    private static final Scheduler FIXED_POOL = Schedulers.from(Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "sdk-pool");
        thread.setDaemon(true);
        return thread;
    }));

    public static <T> ObservableTransformer<T, T> io_main() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn moves the upstream work onto the io scheduler, which grows threads
                // as needed. observeOn moves every callback, errors included, onto the main
                // thread, so subscribers may touch views.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * The Flowable version of io_main, with the same thread split.
     */
    public static <T> FlowableTransformer<T, T> io_main_flowable() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> ObservableTransformer<T, T> fixedThreadPool_main() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Like io_main, but capped by the four-thread pool instead of the growing io
                // scheduler.
                return upstream.subscribeOn(FIXED_POOL).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
