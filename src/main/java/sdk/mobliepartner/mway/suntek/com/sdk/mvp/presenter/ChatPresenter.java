/*
 * Presenter for a chat screen backed by local SMS and thread tables. loadMessage reads a thread's
 * stored messages off the main thread and hands the list to the attached view. insertSmsDB stores
 * an outgoing message row and then posts "refresh" on RxBus so listeners reload. getThreadId finds
 * or creates the thread row for an address; the stored address never keeps a trailing ";".
 * saveToTemplateDB uploads a group template and caches the server reply locally. Asynchronous
 * callbacks check mView because a result can arrive after onDestroy has cleared it.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.mvp.presenter;

import android.annotation.SuppressLint;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.SmsDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.SmsDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.ThreadDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.ThreadDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.model.GroupTempResp;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.base.BasePresenter;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.view.ChatView;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.MyObserver;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RxScheduler;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.ServerResponseFunc;
import sdk.mobliepartner.mway.suntek.com.sdk.rxbus.RxBus;
import sdk.mobliepartner.mway.suntek.com.sdk.util.GroupTempUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ToastUtil;

public class ChatPresenter extends BasePresenter<ChatView> {

    private int mCustomThread_id = -1;

    @SuppressLint("CheckResult")
    public synchronized void loadMessage(int thread_id, String address) {
        // Records the address before starting the query.
        originalNumber = address;
        loadCustomMessage(thread_id);
    }

    private void loadCustomMessage(int thread_id) {
        loadCustomSms(thread_id);
    }

    /**
     * _onNext skips the result when the view has already been detached. The
     * emitter sends one list and never completes.
     */
    private void loadCustomSms(final int thread_id) {
        Observable.create(new ObservableOnSubscribe<List<SmsDB>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SmsDB>> e) throws Exception {
                // The whole thread is read in one query and emitted as a single list.
                List<SmsDB> smsdbs = SmsDbHelper.queryByThreadId(thread_id);
                e.onNext(smsdbs);
            }
        }).compose(RxScheduler.<List<SmsDB>>io_main())
                .subscribe(new MyObserver<List<SmsDB>>() {
                    @Override
                    public void _onNext(List<SmsDB> smsDBs) {
                        if (mView != null) {
                            mView.loadSmsSuccess(smsDBs);
                        }
                    }

                    @Override
                    public void _onError(String e) {
                        LogHelper.e("dev->查询smsdb 失败" + e);
                    }
                });
    }

    /**
     * Holds the address most recently passed to loadMessage.
     */
    private String originalNumber;

    /**
     * Serialises the member list to JSON with Gson and sends it together with the user number, the
     * name and the thread id. ServerResponseFunc turns the response into a GroupTempResp. On
     * success a toast is shown and the reply is saved locally through GroupTempUtil; on failure a
     * toast shows the error text.
     */
    public void saveToTemplateDB(String name, String originalNumber, String thread_id, ArrayList<GroupTemplateMemberDB> tempMemberDatas) {
        Gson gson = new Gson();
        RetrofitHelper.getInstance().getDefaultApi()
                .addGroupTemp(SdkInitApi.getSdkInitApi().getUserNumber(), name, thread_id, gson.toJson(tempMemberDatas))
                .compose(RxScheduler.io_main())
                .map(new ServerResponseFunc<GroupTempResp>())
                .subscribe(new MyObserver<GroupTempResp>() {
                    @Override
                    public void _onNext(GroupTempResp groupTempResp) {
                        ToastUtil.showShortToast("模板保存成功 可以在群发模板中查看");
                        GroupTempUtil.saveGroupTempToLocal(groupTempResp);
                    }

                    @Override
                    public void _onError(String e) {
                        ToastUtil.showShortToast("失败 " + e);
                    }
                });
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Strips one trailing ";" and then treats any remaining ";" as a second recipient. Examples:
     * "123;" becomes "123" and gives false; "123;456;" becomes "123;456" and gives true; null
     * gives false.
     */
    public boolean isGroup(String numbers) {
        if (numbers != null) {
            if (numbers.endsWith(";")) {
                numbers = numbers.substring(0, numbers.length() - 1);
            }

            return numbers.contains(";");
        } else {
            return false;
        }

    }

    @SuppressLint("CheckResult")
    public void insertSmsDB(final int thread_id, final String body, final String address) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                SmsDB smsDB = new SmsDB();
                smsDB.setThread_id(thread_id);
                smsDB.setAddress(address);
                smsDB.setBody(body);
                smsDB.setSend_type(2);
                smsDB.setMessage_type(5);
                smsDB.setDate(System.currentTimeMillis());
                long insert = SmsDbHelper.insert(smsDB);
                LogHelper.d("dev->insert sms " + insert);
                e.onNext(insert > 0);
            }
        }).compose(RxScheduler.<Boolean>io_main())
                .subscribe(new MyObserver<Boolean>() {
                    @Override
                    public void _onNext(Boolean aBoolean) {
                        // Posted whatever the emitted Boolean is, so listeners refresh even when
                        // the insert returned 0 or less. Errors are silently ignored.
                        RxBus.getInstance().post("refresh", "refresh");
                    }

                    @Override
                    public void _onError(String e) {

                    }
                });
    }

    /**
     * A thread id of -1 means no thread exists for this address. An existing thread gets the
     * latest body through update, otherwise a new row is inserted. A trailing ";" is stripped
     * before the lookup, matching how insertThreadDB stores it.
     */
    public long getThreadId(String address, String body) {
        long threadId;
        if (address != null && address.endsWith(";")) {
            address = address.substring(0, address.length() - 1);
        }
        // Lookup uses the stripped address, the same form insertThreadDB stores, so "a;b;" finds a
        // row saved as "a;b".
        int thread_id = ThreadDbHelper.getThreadIdByAddress(address);
        if (thread_id != -1) {
            ThreadDbHelper.update(thread_id, body, address);
            threadId = thread_id;
        } else {
            // The new row id from ThreadDbHelper.insert is returned as the thread id.
            long insertId = insertThreadDB(address, body);
            threadId = insertId;
        }
        return threadId;
    }

    /**
     * The address must be non-null because endsWith is called on it. One trailing ";" is removed
     * and the date is set to the current time, so "a;b;" is stored as "a;b".
     */
    public long insertThreadDB(String address, String body) {
        if (address.endsWith(";")) {
            address = address.substring(0, address.length() - 1);
        }
        ThreadDB threadDB = new ThreadDB();
        threadDB.setDate(System.currentTimeMillis());
        threadDB.setAddress(address);
        threadDB.setBody(body);
        return ThreadDbHelper.insert(threadDB);
    }

    public void updateThreadDB(int thread_id, String body, String address) {
        // The value logged is the count ThreadDbHelper.update returns.
        int update = ThreadDbHelper.update(thread_id, body, address);
        LogHelper.d("dev->threadDB update = " + update + ",address=" + address);
    }

}
