/*
 * Contract for views that can show and hide a progress dialog.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.mvp.base;

public interface BaseView {

    void showProgressDialog(String message);

    void hideProgressDialog();

}
