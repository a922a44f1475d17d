/*
 * Presenter for the SMS template screen. It merges templates saved in the local database with the
 * server's full template list. loadTemplateDB reads the saved rows; if there are any, it sends
 * them to the view marked as downloaded, otherwise it calls requestTemplateList. That method
 * fetches the server list, or reuses a cached copy, and marks each entry whose TemplateSn matches
 * a saved one. downLoad fetches one template file into the template directory after checking that
 * the target resolves inside it, then records it through saveTemolateToDB. mHadSaveTemplateList is
 * written by loadTemplateDB and read by returnTemplateList.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.mvp.presenter;

import android.annotation.SuppressLint;
import android.widget.Button;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.database.MessageTempLateDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.MessageTempLateDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.model.AllSmsTemplateResp;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.base.BasePresenter;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.view.MessageModelView;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.DownLoadObserver;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.MyObserver;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RxScheduler;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.ServerResponseFunc;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.progress.body.ProgressInfo;
import sdk.mobliepartner.mway.suntek.com.sdk.util.StorageUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ToastUtil;

public class MessageModelPresenter extends BasePresenter<MessageModelView> {

    public final static String URL_DEFAULT = "http://203.0.113.1:8080";
    /**
     * Query parameters are appended directly after the trailing "?" by saveTemolateToDB.
     */
    public final static String URL_TEMP_IMG = "/cmcm/smsTemplate/download/ico?";

    /**
     * Ids of locally saved templates, rebuilt on every loadTemplateDB call.
     */
    private List<String> mHadSaveTemplateIds;
    /**
     * Null until the first successful fetch. After that, requestTemplateList reuses it without any
     * network call.
     */
    private List<AllSmsTemplateResp> mAllSmsTemplateResps;
    /**
     * Starts empty so returnTemplateList can compare against it before any database load has
     * completed.
     */
    private List<AllSmsTemplateResp> mHadSaveTemplateList = new ArrayList<>();

    @SuppressLint("CheckResult")
    public void loadTemplateDB() {
        Observable.create(new ObservableOnSubscribe<List<MessageTempLateDB>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MessageTempLateDB>> e) throws Exception {
                // Reset on the worker thread, and reset again in _onNext before it is refilled.
                mHadSaveTemplateIds = new ArrayList<>();
                List<MessageTempLateDB> mTempLateDBs = MessageTempLateDbHelper.queryAll();
                e.onNext(mTempLateDBs);
            }
        }).compose(RxScheduler.<List<MessageTempLateDB>>io_main())
                .subscribe(new MyObserver<List<MessageTempLateDB>>() {
                    @Override
                    public void _onNext(List<MessageTempLateDB> mTempLateDBs) {
                        if (null == mView) {
                            return;
                        }
                        mHadSaveTemplateIds = new ArrayList<>();
                        List<AllSmsTemplateResp> respList = new ArrayList<>();
                        // With no saved rows, mHadSaveTemplateList keeps its previous value
                        // (initially empty) and the server list is shown instead.
                        if (mTempLateDBs.size() > 0) {
                            for (MessageTempLateDB db : mTempLateDBs) {
                                mHadSaveTemplateIds.add(db.getTemp_id());
                                AllSmsTemplateResp data = new AllSmsTemplateResp();
                                data.setContent(db.getBody());
                                data.setTemplateSn(db.getTemp_id());
                                // The stored color goes into the type field and the small image
                                // URL into the url field, matching how saveTemolateToDB writes
                                // them.
                                data.setType(db.getColor());
                                data.setUrl(db.getSmall_img_url());
                                data.setHadDownload(true);
                                respList.add(data);
                            }
                            mHadSaveTemplateList = respList;
                            mView.loadDBAndTranslateSuccess(respList);
                        } else {
                            requestTemplateList();
                        }

                    }

                    @Override
                    public void _onError(String e) {
                        LogHelper.e("loadTemplateDB error " + e);
                        ToastUtil.showShortToast(e);
                    }
                });
    }

    public void requestTemplateList() {
        // Cached path: no progress dialog and no request.
        if (mAllSmsTemplateResps != null) {
            returnTemplateList(mAllSmsTemplateResps);
        } else {
            // Expects an attached view, because mView is used here without a null check.
            mView.showProgressDialog("");
            RetrofitHelper.getInstance().getDefaultApi().getAllsmsTemplate(SdkInitApi.getSdkInitApi().getUserNumber())
                    .compose(RxScheduler.io_main())
                    .map(new ServerResponseFunc<List<AllSmsTemplateResp>>())
                    .subscribe(new MyObserver<List<AllSmsTemplateResp>>() {
                        @Override
                        public void _onNext(List<AllSmsTemplateResp> allSmsTemplateResps) {
                            if (null != mView) {
                                mView.hideProgressDialog();
                                // Cached before marking. returnTemplateList sets hadDownload on
                                // these same cached objects, so the flags remain in the cache for
                                // later calls.
                                mAllSmsTemplateResps = allSmsTemplateResps;
                                returnTemplateList(mAllSmsTemplateResps);
                            }
                        }

                        @Override
                        public void _onError(String e) {
                            LogHelper.e("dev ->" + e);
                            if (null != mView) {
                                ToastUtil.showShortToast(e);
                                mView.hideProgressDialog();
                            }
                        }
                    });
        }

    }

    /**
     * Nested scan of server items against saved items. A matching TemplateSn sets hadDownload to
     * true and never clears it; every item is kept in server order. For example, server [A, B, C]
     * with saved [B] flags only B and passes A, B, C to the view. Server items must have a
     * non-null TemplateSn.
     */
    private void returnTemplateList(List<AllSmsTemplateResp> allSmsTemplateResps) {
        List<AllSmsTemplateResp> list = new ArrayList<>();
        for (AllSmsTemplateResp respItem : allSmsTemplateResps) {
            for (AllSmsTemplateResp hadSaveTemolate : mHadSaveTemplateList) {
                if (respItem.getTemplateSn().equals(hadSaveTemolate.getTemplateSn())) {
                    respItem.setHadDownload(true);
                    break;
                }
            }
            list.add(respItem);
        }
        mView.requestDataSuccess(list);
    }

    public void downLoad(final Button button, final AllSmsTemplateResp itemData) {
        // The button stays disabled while the download runs and is re-enabled on success, on
        // failure, or when the path is rejected.
        button.setEnabled(false);
        button.setText("下载中");
        final String temp_id = itemData.getTemplateSn();
        LogHelper.d("dev ->下载：" + temp_id);
        // This token-bearing URL and the destination path are handed to DownLoadObserver. The
        // Retrofit call itself uses smsTemplateDownLoad with the user number and the template id.
        final String url = RetrofitHelper.getBaseUrl() + "/cmcm/smsTemplate/download?&token=" + SdkInitApi.getSdkInitApi().getOursToken() + "&templateId=" + temp_id;
        final String templateDir = StorageUtil.getMessageTemplateDir();
        // The template name is appended directly to the directory, so a name such as "../x" would
        // point outside it; the check below catches that.
        final String fileUrl = templateDir + itemData.getName();
        LogHelper.d("保存路径 " + fileUrl);
        // The path is rejected before any request is made, and the button is restored to its
        // download label.
        if (!isInsideDir(templateDir, fileUrl)) {
            LogHelper.e("dev ->下载路径无效 " + fileUrl);
            if (null != mView) {
                mView.showDownLoadSuccess(false);
            }
            button.setEnabled(true);
            button.setText(R.string.message_model_download);
            return;
        }
        RetrofitHelper.getInstance().getDefaultApi()
                .smsTemplateDownLoad(SdkInitApi.getSdkInitApi().getUserNumber(), temp_id)
                .compose(RxScheduler.<ResponseBody>io_main())
                .subscribe(new DownLoadObserver<ResponseBody>(url, fileUrl) {
                    @Override
                    protected void onProgress(ProgressInfo progressInfo) {
                        // Only unfinished progress updates the label; completion is handled in
                        // onDownLoadSuccess.
                        if (!progressInfo.isFinish()) {
                            LogHelper.d("dev ->下载进度 " + progressInfo.getPercent());
                            button.setText("下载中" + progressInfo.getPercent() + "%");
                        }
                    }

                    @Override
                    protected void onDownLoadSuccess() {
                        // The database record is written before the view is notified of success.
                        saveTemolateToDB(itemData, fileUrl);
                        button.setEnabled(true);
                        if (null != mView) {
                            mView.showDownLoadSuccess(true);
                        }
                    }

                    @Override
                    protected void onDownFailed(String error) {
                        if (null != mView) {
                            mView.showDownLoadSuccess(false);
                        }
                        if (null != button) {
                            button.setEnabled(true);
                            button.setText(R.string.message_model_download);
                        }
                    }
                });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. A separator is appended to
     * the base so that a sibling directory with a longer name does not match: with base /a/t, the
     * target /a/t2/f fails the startsWith check against "/a/t/". The directory itself also fails,
     * and an IOException gives false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void saveTemolateToDB(AllSmsTemplateResp itemData, String largeFileUrl) {
        // The thumbnail URL combines the base URL, URL_TEMP_IMG, the user's phone number, and
        // "ico" followed by the template id; TemplateSn "12" gives templateId=ico12.
        String thum_url = RetrofitHelper.getBaseUrl() + URL_TEMP_IMG + "phone=" + SdkInitApi.getSdkInitApi().getUserNumber() + "&templateId=" + "ico" + itemData.getTemplateSn();
        MessageTempLateDB db = new MessageTempLateDB();
        db.setBody(itemData.getContent());
        // img_url stores the local file path of the downloaded template, not a remote URL.
        db.setImg_url(largeFileUrl);
        db.setTemp_id(itemData.getTemplateSn());
        db.setColor(itemData.getType());
        db.setSmall_img_url(thum_url);
        // No duplicate check happens here. The returned row id is only logged.
        long insert = MessageTempLateDbHelper.insert(db);
        LogHelper.d("dev->" + insert + ",largeFileUrl =" + largeFileUrl);
    }
}
