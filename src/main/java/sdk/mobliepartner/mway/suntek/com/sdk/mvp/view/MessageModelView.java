/*
 * View callbacks for the template screen: templates fetched from the network, templates loaded
 * from the database and translated, and a download outcome flag.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.mvp.view;

import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.model.AllSmsTemplateResp;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.base.BaseView;

public interface MessageModelView extends BaseView{

    void requestDataSuccess(List<AllSmsTemplateResp> list);
    void loadDBAndTranslateSuccess(List<AllSmsTemplateResp> list);
    void showDownLoadSuccess(boolean flag);
}
