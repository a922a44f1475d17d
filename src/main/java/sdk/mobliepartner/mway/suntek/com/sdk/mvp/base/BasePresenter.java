/*
 * Base for presenters. It holds a context, a view of type V and an RxManager, and onDestroy drops
 * both references and clears the RxManager.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.mvp.base;

import android.content.Context;

import sdk.mobliepartner.mway.suntek.com.sdk.rxbus.RxManager;

public abstract class BasePresenter<V> {
    public Context mContext;
    public V mView;
    public RxManager mRxManager = new RxManager();

    public void setView(V view) {
        this.mView = view;
    }

    public void onCreate() {

    }

    public void onDestroy() {
        mContext = null;
        mView = null;
        mRxManager.clear();
    }


}
