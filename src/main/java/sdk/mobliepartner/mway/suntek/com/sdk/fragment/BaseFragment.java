/*
 * Base class for the SDK's fragments. Subclasses supply a layout id and initView, and may override
 * initPresenter and initData; onViewCreated calls these three in that order after onCreateView has
 * inflated or reused the root view. onCreateView also sets mContext to the host activity and takes
 * mPresenter from ClassUtil.getT(this, 0), giving it the activity. It also creates a fresh
 * RxManager. onDestroyView tells the presenter to destroy and clears that RxManager. The remaining
 * methods are shortcuts for toasts, a loading dialog, logging, and transactions on the activity's
 * support fragment manager.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.base.BasePresenter;
import sdk.mobliepartner.mway.suntek.com.sdk.rxbus.RxManager;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ClassUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ToastUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.views.dialog.LoadingDialog;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment {

    /**
     * Inflated once per fragment instance and reused when the view is recreated, so the layout is
     * inflated only on the first onCreateView.
     */
    protected View mRootView;

    protected Context mContext;

    protected P mPresenter;

    protected RxManager mRxManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            // attachToRoot is false: the container only supplies layout params, and the fragment
            // manager attaches the returned view itself.
            mRootView = inflater.inflate(this.getLayoutId(), container, false);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        mContext = getActivity();
        // If getT yields null, the presenter gets no context, and onDestroyView skips it through
        // its own null check.
        mPresenter = ClassUtil.getT(this, 0);
        if (mPresenter != null) {
            mPresenter.mContext = this.getActivity();
        }
        // A new RxManager per view creation pairs with clear() in onDestroyView. Subscriptions
        // made in initView end with the view rather than piling up across recreations.
        this.mRxManager = new RxManager();

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is set up before the views, and the views before data, so initData can
        // rely on both.
        this.initPresenter();
        this.initView();
        this.initData();
    }

    protected abstract int getLayoutId();

    protected void initPresenter() {
    }

    protected void initData() {
    }

    protected abstract void initView();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mRxManager is created in onCreateView, so this assumes onCreateView ran for this view.
        if (mPresenter != null) mPresenter.onDestroy();
        this.mRxManager.clear();
    }

    protected void showShortToast(int strId) {
        // mContext is only set in onCreateView; calling this before then throws
        // NullPointerException.
        showShortToast(mContext.getString(strId));
    }

    protected void showShortToast(CharSequence hint) {
        ToastUtil.showShortToast(hint);
    }

    protected void showLongToast(int strId) {
        showLongToast(mContext.getString(strId));
    }

    protected void showLongToast(CharSequence hint) {
        ToastUtil.showLongToast(hint);
    }

    protected void showLoadingDialog() {
        LoadingDialog.showDialogForLoading(this.getActivity());
    }

    protected void showLoadingDialog(CharSequence message) {
        LoadingDialog.showDialogForLoading(this.getActivity(), message, true);
    }

    protected void hideLoadingDialog() {
        LoadingDialog.cancelDialogForLoading();
    }

    protected void logD(String text) {
        LogHelper.d(text);
    }

    protected void logE(String text) {
        LogHelper.e(text);
    }

    protected void showSuccessToast(int content) {
        ToastUtil.showSuccessToast(this.getActivity(), content);
    }

    protected void showSuccessToast(int title, int content) {
        ToastUtil.showSuccessToast(this.getActivity(), this.getString(title), this.getString(content));
    }

    protected void showSuccessToast(String title, String content) {
        ToastUtil.showSuccessToast(this.getActivity(), title, content);
    }

    protected void showErrorToast(String content) {
        ToastUtil.showErrorToast(this.getActivity(), content);
    }

    protected void showErrorToast(int content) {
        ToastUtil.showErrorToast(this.getActivity(), content);
    }

    protected void showErrorToast(int title, int content) {
        ToastUtil.showErrorToast(this.getActivity(), this.getString(title), this.getString(content));
    }

    protected void showErrorToast(String title, String content) {
        ToastUtil.showErrorToast(this.getActivity(), title, content);
    }

    protected void addFragment(int container, Fragment fragment) {
        // Uses getActivity(), so this works only while the fragment is attached. commit schedules
        // the transaction rather than running it at once.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(container, fragment);
        transaction.commit();
    }

    protected void showFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // show and hide only change the visibility of a fragment already added. They trigger that
        // fragment's onHiddenChanged instead of recreating it.
        transaction.show(fragment);
        transaction.commit();
    }

    protected void hideFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
    }
}
