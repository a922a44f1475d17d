/*
 * Shows the saved SMS conversation threads in a list, lets the user open or delete one, and starts
 * a new chat. initView builds the list and registers the "refresh" event, then checkPermission
 * asks for the SMS, contacts and phone-state permissions. Only after they are granted are contacts
 * loaded into PersonManager and the threads read through refreshData. refreshData is the one place
 * that fills the adapter, and it reruns after a delete and on every "refresh" event. When no
 * threads are left, the screen hands over to NewChatActivity and closes.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.base.BaseTitleBarActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.database.SmsDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.ThreadDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.ThreadDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.PersonManager;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.MyObserver;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RxScheduler;
import sdk.mobliepartner.mway.suntek.com.sdk.util.DateUtils;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ToastUtil;

public class ChatListActivity extends BaseTitleBarActivity {

    private RecyclerView recyclerView;
    /**
     * Created in initView; refreshData replaces its whole data set, so it must exist before any
     * refresh runs.
     */
    private BaseQuickAdapter<ThreadDB, BaseViewHolder> mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.chat_list_layout;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        // Each "refresh" event delivered through mRxManager reruns refreshData, which uses
        // mAdapter, created further down in this method.
        initRxEvent();

        setShowOrHideTitleBar(true);
        setShowOrHideBackIcon(true);
        setTitleText(R.string.chat_list);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each row binds one ThreadDB: address, body and formatted date, with the group icon when
        // isGroupChat is true and the default head otherwise.
        mAdapter = new BaseQuickAdapter<ThreadDB, BaseViewHolder>(R.layout.chat_list_item_layout, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, ThreadDB item) {
                helper.setText(R.id.from, item.getAddress());
                helper.setText(R.id.subject, item.getBody());
                helper.setText(R.id.date, DateUtils.formatTime(item.getDate()));
                if (item.isGroupChat()) {
                    helper.setImageResource(R.id.avatar, R.drawable.list_group_contact);
                } else {
                    helper.setImageResource(R.id.avatar, R.drawable.default_head_iamge);
                }
                helper.getView(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatListActivity.this, MessageActivity.class);
                        // The id is passed as a string, e.g. id 42 becomes "42", so the receiving
                        // screen has to read it with getStringExtra.
                        intent.putExtra("thread_id", item.getId() + "");
                        intent.putExtra("number", item.getAddress());
                        startActivity(intent);
                    }
                });

                helper.getView(R.id.item_layout).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showDeleteDialog(item);
                        // Returning true consumes the long press, so the normal click does not
                        // also open the thread.
                        return true;
                    }
                });
            }
        };

        recyclerView.setAdapter(mAdapter);
        // setEmptyView with a layout id needs the adapter bound to this RecyclerView first, which
        // is why the binding comes before it.
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_message_list);

        findViewById(R.id.new_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatListActivity.this, NewChatActivity.class));
            }
        });
        checkPermission();
    }

    /**
     * request emits a single Boolean that is true only when all three permissions are granted; any
     * denial closes the screen with a long toast.
     */
    @SuppressLint("CheckResult")
    public void checkPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE)
                .compose(RxScheduler.io_main())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean hadPermission) throws Exception {
                        if (hadPermission) {
                            // Contacts are loaded into PersonManager before the first thread
                            // query.
                            PersonManager.getInstance().loadAllContactFromDB();
                            refreshData();
                        } else {
                            finish();
                            ToastUtil.showLongToast("权限被拒绝，无法使用短信群发功能");
                        }
                    }
                });
    }

    private void showDeleteDialog(ThreadDB item) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.delete_thread) + item.getAddress() + "?")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The thread row is deleted first, and its messages are removed by thread
                        // id only when that returned a positive count, so a failed thread delete
                        // leaves the SMS rows untouched.
                        int delete = ThreadDbHelper.delete(item.getId());
                        if (delete > 0) {
                            int count = SmsDbHelper.deleteByThreadId(item.getId());
                            LogHelper.d("lxb ->SmsDb delete: " + count);
                        }
                        // The toast reflects only the thread delete, not how many messages were
                        // removed with it.
                        String s = delete > 0 ?
                                getResources().getString(R.string.delete_success) :
                                getResources().getString(R.string.delete_failed);
                        showShortToast(s);
                        // Reloads after either outcome; if this was the last thread, refreshData
                        // moves on to NewChatActivity.
                        refreshData();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void initRxEvent() {
        mRxManager.on("refresh", new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                //重新查询界面
                refreshData();
            }
        });
    }

    /**
     * Reads every thread from ThreadDbHelper inside Observable.create and delivers the list
     * through RxScheduler.io_main to MyObserver.
     */
    private void refreshData() {
        Observable.create(new ObservableOnSubscribe<List<ThreadDB>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ThreadDB>> e) throws Exception {
                List<ThreadDB> data = ThreadDbHelper.queryAll();
                e.onNext(data);
            }
        }).compose(RxScheduler.io_main()).subscribe(new MyObserver<List<ThreadDB>>() {
            @Override
            public void _onNext(List<ThreadDB> data) {
                // A null or empty result, e.g. after deleting the only thread, opens
                // NewChatActivity and closes this list instead of showing the empty view.
                if (data == null || data.size() == 0) {
                    startActivity(new Intent(ChatListActivity.this, NewChatActivity.class));
                    finish();
                } else {
                    mAdapter.replaceData(data);
                }
            }

            @Override
            public void _onError(String e) {
                LogHelper.e("");
            }
        });
    }
}
