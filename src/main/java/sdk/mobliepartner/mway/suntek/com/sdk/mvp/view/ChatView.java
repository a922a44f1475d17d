/*
 * View callback that receives the list of SmsDB records loaded for a chat.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.mvp.view;

import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.database.SmsDB;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.base.BaseView;

public interface ChatView extends BaseView {
    void loadSmsSuccess(List<SmsDB> list);
}
