package sdk.mobliepartner.mway.suntek.com.sdk.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.util.StatusBarUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ToastUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.views.dialog.LoadingDialog;

/**
 * Base activity that sets the status bar color and offers helpers for toasts, the loading dialog
 * and fragments.
 */
public class BaseActivity extends FragmentActivity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before context is set, so an override must not use context here. Subclasses call
        // super.onCreate before setContentView, so this also runs before their layout exists.
        doBeforeSetContentView();
        context = this;
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * set statusbar color
     */
    protected void doBeforeSetContentView() {

        // Override to choose another color; the default matches the title bar.
        setStatusBarColor();

    }

    /**
     * set status bar color
     *
     * @param resourceId color resource id
     */
    protected void setStatusBarColor(int resourceId) {
        // Takes a color resource id, not a color value, and resolves it through ContextCompat.
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, resourceId));
    }


    /**
     * set status bar to the title bar color
     */
    protected void setStatusBarColor() {
        setStatusBarColor(R.color.bg_title_bar);
    }


    /**
     * toast to show some message way 1
     *
     * @param strId string id of message String value
     * @see ToastUtil
     */
    protected void showShortToast(int strId) {
        // Uses context, so this works only once onCreate has run.
        showShortToast(context.getString(strId));
    }

    /**
     * toast to show some message way 1
     *
     * @param hint String value of message
     * @see ToastUtil
     */
    protected void showShortToast(CharSequence hint) {
        ToastUtil.showShortToast(hint);
    }

    /**
     * toast to show some message way 2
     *
     * @param strId string id of message String value
     * @see ToastUtil
     */
    protected void showLongToast(int strId) {
        showLongToast(context.getString(strId));
    }

    /**
     * toast to show some message way 2
     *
     * @param hint String value of message
     * @see ToastUtil
     */
    protected void showLongToast(CharSequence hint) {
        ToastUtil.showLongToast(hint);
    }

    /**
     * show loading progress
     */
    protected void showLoadingDialog() {
        // The dialog is tied to this activity; hideLoadingDialog closes it.
        LoadingDialog.showDialogForLoading(this);
    }

    /**
     * @param message the message to show on loading dialog
     */
    protected void showLoadingDialog(String message) {
        // This overload always makes the dialog cancelable.
        LoadingDialog.showDialogForLoading(this, message, true);
    }

    /**
     * @param message  the message to show on loading dialog
     * @param cancelle whether the loading dialog can cancel or not.
     */
    protected void showLoadingDialog(String message, boolean cancelle) {
        LoadingDialog.showDialogForLoading(this, message, cancelle);
    }

    /**
     * hide loading progress
     */
    protected void hideLoadingDialog() {
        LoadingDialog.cancelDialogForLoading();
    }

    /**
     * text to show in log, D(debug) level.
     *
     * @param text
     */
    protected void logD(String text) {
        LogHelper.d(text);
    }

    /**
     * text to show in log, E(error) level.
     *
     * @param text
     */
    protected void logE(String text) {
        LogHelper.e(text);
    }

    /**
     * add fragment
     *
     * @param containerViewId id of the container view
     * @param fragment        fragment to add
     */
    protected void addFragment(int containerViewId, Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerViewId, fragment);
        // A plain commit throws IllegalStateException if it is called after the activity state has
        // been saved.
        transaction.commit();
    }

    /**
     * show fragment
     *
     * @param fragment fragment to show
     */
    protected void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Only changes visibility; the fragment must already have been added.
        transaction.show(fragment);
        transaction.commit();
    }

    /**
     * hide fragment
     *
     * @param fragment fragment to hide
     */
    protected void hideFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
    }


    protected void showSuccessToast(int content) {
        ToastUtil.showSuccessToast(this, content);
    }

    protected void showSuccessToast(int title, int content) {
        // Both ids are resolved to strings here before being passed on.
        ToastUtil.showSuccessToast(this, getString(title), getString(content));
    }

    protected void showSuccessToast(String title, String content) {
        ToastUtil.showSuccessToast(this, title, content);
    }

    protected void showErrorToast(String content) {
        ToastUtil.showErrorToast(this, content);
    }

    protected void showErrorToast(int content) {
        ToastUtil.showErrorToast(this, content);
    }

    protected void showErrorToast(int title, int content) {
        ToastUtil.showErrorToast(this, getString(title), getString(content));
    }

    protected void showErrorToast(String title, String content) {
        ToastUtil.showErrorToast(this, title, content);
    }
}
