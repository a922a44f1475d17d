/*
 * Shows one SMS conversation, with one or several recipients, and sends new messages into it. The
 * activity first works out the thread id from the launching intent: an explicit id, a lookup by
 * address, or, for group-template launches, a check that may create the thread inside an Rx
 * subscription. It then asks the presenter to load that thread, and the presenter calls back
 * loadSmsSuccess to fill the list. The fields thread_id and mTempId are shared state: intent
 * handling, the thread check, RxBus events and onNewIntent all rewrite them, and a send uses
 * whatever they hold at click time. A template grid can prefill the input, and a dialog can save
 * the recipient list as a named group template.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.adapter.ChatDetailAdapter;
import sdk.mobliepartner.mway.suntek.com.sdk.adapter.TemplateMessageAdapter;
import sdk.mobliepartner.mway.suntek.com.sdk.base.BaseTitleBarActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.SmsDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.ThreadDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.ThreadDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.listener.TextChangedListener;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.MessageManager;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.PersonManager;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.presenter.ChatPresenter;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.view.ChatView;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.HttpResult;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.MyObserver;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RxScheduler;
import sdk.mobliepartner.mway.suntek.com.sdk.rxbus.RxBus;
import sdk.mobliepartner.mway.suntek.com.sdk.util.PhoneUtils;
import sdk.mobliepartner.mway.suntek.com.sdk.util.SystemUtil;

public class MessageActivity extends BaseTitleBarActivity<ChatPresenter> implements ChatView {
    /**
     * Intent extra keys read by initIntentData and onNewIntent. KEY_NUMBER holds one address or
     * several joined by ';', as split in initSessionNumber.
     */
    public static final String KEY_NUMBER = "number";
    public static final String KEY_BODY = "body";
    public static final String KEY_IS_FROM_GROUP_TEMP = "isFromGroupTemp";
    /**
     * Matched in onActivityResult to rebuild the template grid after MessageModelActivity returns
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_DOWNLOAD_TEMPLATE = 0x68;

    private String displayName = "";
    private String originalNumber;
    /**
     * Thread id of the shown conversation, or -1 while unknown, which blocks sending. It is
     * volatile because checkIfThreadIdExists reassigns it inside an Rx subscription while click
     * handlers read it.
     */
    private volatile int thread_id;
    private static final int REQUEST_CODE_CHAT_VIEW_SELECT_ACTIVITY = 0x6a;

    private ImageButton chatBtnBack, imgBtn_More;
    private TextView text_Name, text_Number, mMessageModelDownload;
    private Button btn_Send;
    private EditText edit_Text;
    private RecyclerView recyclerView;

    private ChatDetailAdapter chatListAdapter;

    private int screenWidth;

    //messageMode
    private GridView mTemplateMessageGridView;
    private LinearLayout mTemplateMessageLayout;
    private TemplateMessageAdapter mTemplateMessageAdapter;

    /**
     * Members passed in the "temp_data" extra. When the list is non-empty, showSaveTempDialog
     * offers to store them as a named template.
     */
    private ArrayList<GroupTemplateMemberDB> tempMemberDatas;

    /**
     * True when originalNumber splits on ';' into more than one address. Set in initSessionNumber.
     */
    private boolean mIsGroup;
    private String sms_body;
    /**
     * Group template id tied to this thread, or -1 when there is none. It is passed with every
     * send and can be replaced by the event_update_group_temp_id event.
     */
    private int mTempId;

    @Override
    public int getLayoutId() {
        return R.layout.chat_view;
    }

    @Override
    protected void initPresenter() {
        mPresenter.setView(this);
    }

    @Override
    protected void initView() {
        initViewId();
        initIntentData(getIntent());
        setShowOrHideTitleBar(false);
        edit_Text.setHint(getText(R.string.hint_msg_sms));
        screenWidth = getScreenWidth();
        setAdapter();
        setListener();

        // Must run after initIntentData, because it splits the originalNumber read there.
        initSessionNumber();

        initRxEvent();
        // Shows the dialog only when the intent carried a non-empty member list.
        showSaveTempDialog();
    }

    private void initRxEvent() {
        // Any "refresh" event reloads the current thread through the presenter.
        mRxManager.on("refresh", new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                refreshData();
            }
        });
        mRxManager.on("event_update_group_temp_id", new Consumer<GroupTemplateDB>() {
            @Override
            public void accept(GroupTemplateDB groupTemplateDB) throws Exception {
                // Adopts the event's template id only when the event's thread id matches this
                // screen's, compared as text. For example, thread 42 matches "42" but not an empty
                // or null value.
                if (!TextUtils.isEmpty(groupTemplateDB.getThread_id())
                        && groupTemplateDB.getThread_id().equals(thread_id + "")) {
                    mTempId = groupTemplateDB.getId();
                }
            }
        });
    }

    private void initViewId() {
        chatBtnBack = findViewById(R.id.chatBtnBack);
        text_Name = findViewById(R.id.chatRemoteContact);
        text_Number = findViewById(R.id.chatRemoteContactNumber);
        recyclerView = findViewById(R.id.recyclerView);
        imgBtn_More = findViewById(R.id.btnMore);
        edit_Text = findViewById(R.id.chatInput);
        btn_Send = findViewById(R.id.chatSend);
        mTemplateMessageLayout = findViewById(R.id.template_message_layout);
        mTemplateMessageGridView = findViewById(R.id.template_message_grid_view);
        mMessageModelDownload = findViewById(R.id.message_model_download);

        // All clicks go to the one onClickListener, which branches on the view id.
        chatBtnBack.setOnClickListener(onClickListener);
        imgBtn_More.setOnClickListener(onClickListener);
        btn_Send.setOnClickListener(onClickListener);
        text_Name.setOnClickListener(onClickListener);
        text_Number.setOnClickListener(onClickListener);
        mMessageModelDownload.setOnClickListener(onClickListener);
        findViewById(R.id.ll_groupsend).setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
    }

    /**
     * Fills the session fields from the intent. The thread id comes from a parseable "thread_id"
     * extra, else -1, else (for non-group launches) a lookup by address. The template id comes
     * from "temp_id", else from the template stored for the thread. The method ends by loading
     * messages.
     */
    private void initIntentData(Intent intent) {
        originalNumber = intent.getStringExtra(KEY_NUMBER);
        tempMemberDatas = intent.getParcelableArrayListExtra("temp_data");
        String temp_threadId = intent.getStringExtra("thread_id");
        // The literal text "null" is treated as missing, the same as an empty value.
        if (!TextUtils.isEmpty(temp_threadId) && !temp_threadId.equals("null")) {
            thread_id = Integer.parseInt(temp_threadId);
        } else {
            thread_id = -1;
        }
        mTempId = intent.getIntExtra("temp_id", -1);
        sms_body = intent.getStringExtra(KEY_BODY);
        // The template lookup runs only when the thread id is already known. A thread id found
        // later by address does not trigger it.
        if (mTempId == -1 && thread_id != -1) {
            GroupTemplateDB groupTemplateDB = GroupTemplateDbHelper.queryByThreadId(thread_id);
            if (groupTemplateDB != null) {
                mTempId = groupTemplateDB.getId();
            }
        }

        Boolean fromGroup = intent.getBooleanExtra(KEY_IS_FROM_GROUP_TEMP, false);
        // Group-template launches keep the given id and have it checked, and possibly created, by
        // checkIfThreadIdExists. Other launches with no id look the thread up by address.
        if (fromGroup) {
            //存在群发缓存
            checkIfThreadIdExists();
        } else if (thread_id == -1) {
            thread_id = ThreadDbHelper.getThreadIdByAddress(originalNumber + "");
        }

        refreshData();
    }

    /**
     * 检查该threadId是否存在，不存在就创建
     */
    private void checkIfThreadIdExists() {
        // If the thread row is missing, this inserts a new thread for originalNumber and
        // overwrites thread_id. It then stores the new id on the local group template and on the
        // server, and posts REFRESH_GROUP_TEMP with false. The observer ignores the emitted flag,
        // so only errors reach the user, as a log line and a toast.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                ThreadDB threadDB = ThreadDbHelper.queryById(thread_id);
                if (threadDB != null) {
                    //存在
                    e.onNext(true);
                } else {
                    LogHelper.d("msg ->threadId not exit - create, old thread_id=" + thread_id);
                    thread_id = (int) mPresenter.insertThreadDB(originalNumber, "");
                    LogHelper.d("msg ->create success,new threadId = " + thread_id);

                    int updateGroupTemplate = GroupTemplateDbHelper.updateThreadId(mTempId, thread_id);
                    // The server copy is updated with an empty version string and mTempId as the
                    // index.
                    updateGroupTemplate("", thread_id + "", mTempId);
                    LogHelper.d("msg ->updateGroupTemplate = " + updateGroupTemplate);

                    RxBus.getInstance().post("REFRESH_GROUP_TEMP", false);

                    e.onNext(false);
                }
            }
        })
                .compose(RxScheduler.io_main())
                .subscribe(new MyObserver<Boolean>() {
                    @Override
                    public void _onNext(Boolean exit) {
                    }

                    @Override
                    public void _onError(String e) {
                        LogHelper.e("msg ->checkIfThreadIdExists error " + e);
                        showShortToast(e);
                    }
                });

    }

    /**
     * 通知服务器同步群发模板的 thread_id
     */
    private void updateGroupTemplate(final String version, final String thread_id, final int index) {
        // Sends the user's number, version, thread id and template index. A non-success result
        // shows the server's message and a transport error shows a toast; neither is retried.
        RetrofitHelper.getInstance().getDefaultApi()
                .updateGroupTemp(SdkInitApi.getSdkInitApi().getUserNumber(), version, thread_id, index)
                .compose(RxScheduler.io_main())
                .subscribe(new MyObserver<HttpResult>() {
                    @Override
                    public void _onNext(HttpResult groupTempRespHttpResult) {
                        if (!groupTempRespHttpResult.isSuccess()) {
                            showShortToast(groupTempRespHttpResult.getMessage());
                        }
                    }

                    @Override
                    public void _onError(String e) {
                        LogHelper.d("msg ->同步失败 " + e);
                        showShortToast("同步失败 " + e);
                    }
                });

    }

    /**
     * The result arrives asynchronously through loadSmsSuccess.
     */
    private void refreshData() {
        mPresenter.loadMessage(thread_id, originalNumber);
    }

    /**
     * Width in pixels, handed to ChatDetailAdapter when the list is built.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.chatBtnBack) {
                finish();
            } else if (v.getId() == R.id.btnMore) {
                // The keyboard is hidden first so the template panel is not covered when it opens.
                closeKB();
                if (mTemplateMessageLayout.getVisibility() == View.VISIBLE) {
                    mTemplateMessageLayout.setVisibility(View.GONE);
                } else {
                    mTemplateMessageLayout.setVisibility(View.VISIBLE);
                }

            } else if (v.getId() == R.id.chatSend) {
                // Sending checks three things in order: a ready SIM, non-blank text, and a known
                // thread id. Only then does it send the text exactly as typed, without trimming.
                if (!SystemUtil.isSIMReady(MessageActivity.this)) {
                    showShortToast(getString(R.string.no_sim_card));
                    return;
                }
                String content = edit_Text.getText().toString();
                if (TextUtils.isEmpty(content.trim())) {
                    showShortToast(R.string.input_content_empty);
                } else {
                    if (thread_id == -1) {
                        showShortToast(getString(R.string.thread_id_not_exit));
                        return;
                    }
                    clickSendMessage(content);
                }
            } else if (v.getId() == R.id.chatRemoteContact ||
                    v.getId() == R.id.chatRemoteContactNumber) {
                //点击联系人名字和号码时滚动到顶部
                scrollToTop();
            } else if (v.getId() == R.id.message_model_download) {
                // The result is handled in onActivityResult under REQUEST_CODE_DOWNLOAD_TEMPLATE.
                Intent intent = new Intent(MessageActivity.this, MessageModelActivity.class);
                startActivityForResult(intent, REQUEST_CODE_DOWNLOAD_TEMPLATE);

            } else if (v.getId() == R.id.ll_groupsend) {
                // Opens the same template screen without a request code, so nothing is refreshed
                // here when it closes.
                startGroupSendMode();
            }
        }
    };

    private void setAdapter() {
//        初始化模板消息Adapter
        mTemplateMessageGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mTemplateMessageAdapter = new TemplateMessageAdapter(this);
        mTemplateMessageGridView.setAdapter(mTemplateMessageAdapter);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty. loadSmsSuccess later swaps in the loaded messages.
        chatListAdapter = new ChatDetailAdapter(new ArrayList<SmsDB>(), screenWidth);
        recyclerView.setAdapter(chatListAdapter);

    }

    private void setListener() {
        text_Name.setClickable(true);
        text_Number.setClickable(true);
        edit_Text.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // 输入内容清空后恢复普通长度限制
                if (s.toString().trim().length() == 0) {
                    // Clearing the input restores the 512-character limit that picking a template
                    // lowers to 80.
                    edit_Text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(512)});
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change, including the end of a fling, hides the keyboard.
                closeKB();
            }


        });
        mTemplateMessageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected template again deselects it and clears the input. Tapping
                // another template selects it, fills in its body and caps length at 80. setText
                // runs before the filter is set, so the inserted body itself is not cut.
                if (mTemplateMessageAdapter.getIconIndex() == position) {
                    mTemplateMessageAdapter.setIconIndex(-1);
                    edit_Text.setText("");

                } else {
                    mTemplateMessageAdapter.setIconIndex(position);
                    edit_Text.setText(mTemplateMessageAdapter.getTempBody(position));
                    edit_Text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
                }
            }
        });
        edit_Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input jumps to the latest message and hides the template panel.
                if (hasFocus) {
                    scrollToBottom();
                    mTemplateMessageLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化联系人顶部显示
     */
    private void initSessionNumber() {
        // For "A;B", each number is resolved to a contact name and the names are joined as
        // "NameA,NameB" once the trailing comma is cut. A single number leaves displayName empty.
        String[] numberArray = originalNumber.split(";");
        mIsGroup = numberArray.length > 1;
        //如果群发显示为多个人的名称
        displayName = "";
        if (mIsGroup) {
            for (String number : numberArray) {
                displayName += PersonManager.getInstance().getContactNameByNumber(number) + ",";
            }
            if (displayName.length() > 1) {
                displayName = displayName.substring(0, displayName.length() - 1);
            }
        }
        String displayNumber = PhoneUtils.del86(originalNumber);
        // The two-line name-and-number header is used only when a multi-address name list was
        // built and the presenter does not treat the address as a group. Otherwise a single
        // enlarged line shows the joined names for a group, or the number alone.
        if (TextUtils.isEmpty(displayName) || mPresenter.isGroup(originalNumber)) {
            text_Number.setVisibility(View.GONE);
            text_Name.setTextSize(22);
            text_Name.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            //显示群发联系人，或者单发陌生号码
            if (mPresenter.isGroup(originalNumber)) {
                text_Name.setText(displayName);
            } else {
                text_Name.setText(displayNumber);
            }

        } else {
            text_Name.setText(displayName);
            text_Number.setText(displayNumber);
        }
    }

    @Override
    public void loadSmsSuccess(List<SmsDB> chatBeanList) {
        // Replaces the whole list, then jumps to the last message.
        chatListAdapter.replaceData(chatBeanList);
        scrollToBottom();
    }

    @Override
    public void showProgressDialog(String msg) {

    }

    @Override
    public void hideProgressDialog() {

    }

    /**
     * 点击发短信
     */
    private void clickSendMessage(final String content) {
        mPresenter.insertSmsDB(thread_id, content, originalNumber);
        mPresenter.updateThreadDB(thread_id, content, originalNumber);
        MessageManager.getInstance().sendSMSV3ByGroup(originalNumber, content, mTempId);

        edit_Text.setText("");
        mTemplateMessageAdapter.setIconIndex(-1);

        closeKB();  //确定发送选择的模板消息之后，关闭软键盘
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing when no view has focus. Otherwise it drops focus from the input and hides the
     * keyboard using the window token of the view that had focus.
     */
    private void closeKB() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            edit_Text.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 滚动到底部
     */
    private void scrollToBottom() {
        // The guard avoids scrolling to position -1 on an empty list.
        if (chatListAdapter.getItemCount() > 0)
            recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
    }

    /**
     * 滚动到顶部
     */
    private void scrollToTop() {
        // Scrolls smoothly, unlike scrollToBottom, which jumps.
        if (chatListAdapter.getItemCount() > 0)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the template download screen is acted on. A fresh
        // TemplateMessageAdapter replaces the grid's adapter, and the chat adapter refreshes how
        // it renders templates.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //点击了新的模板消息下载后刷新列表数据
                case REQUEST_CODE_DOWNLOAD_TEMPLATE:
                    mTemplateMessageAdapter = new TemplateMessageAdapter(MessageActivity.this);
                    mTemplateMessageGridView.setAdapter(mTemplateMessageAdapter);
                    chatListAdapter.refreshMessageTemplate();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示保存群发名称的dialog
     */
    private void showSaveTempDialog() {
        // Skipped when the number is missing or the member list is null or empty.
        if (originalNumber == null || tempMemberDatas == null) {
            return;
        }
        if (tempMemberDatas.size() <= 0) {
            return;
        }

        View view = View.inflate(MessageActivity.this, R.layout.layout_edittext, null);
        final EditText et_name = view.findViewById(R.id.et_name);
        new AlertDialog.Builder(MessageActivity.this)
                .setView(view)
                .setTitle(R.string.tip_safe_template)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // A blank name closes the dialog without saving. thread_id is saved as
                        // text, so an unresolved thread is stored as "-1".
                        if (!TextUtils.isEmpty(et_name.getText().toString())) {

                            mPresenter.saveToTemplateDB(et_name.getText().toString(), originalNumber, thread_id + "", tempMemberDatas);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .show();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void startGroupSendMode() {
        Intent intent = new Intent(MessageActivity.this, MessageModelActivity.class);
        // num = 1 makes MessageModelActivity open on the group tab.
        intent.putExtra("num", 1);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String new_thread_id = intent.getStringExtra("thread_id");
        if (!TextUtils.isEmpty(new_thread_id) && !new_thread_id.equals("null")) {
            thread_id = Integer.parseInt(new_thread_id);
        } else {
            thread_id = ThreadDbHelper.getThreadIdByAddress(intent.getStringExtra(KEY_NUMBER) + "");
        }
        mTempId = intent.getIntExtra("temp_id", -1);
        originalNumber = intent.getStringExtra(KEY_NUMBER);
        initSessionNumber();
        refreshData();

        // Here the thread check runs after the reload, the reverse of the order in initIntentData.
        Boolean fromGroup = intent.getBooleanExtra(KEY_IS_FROM_GROUP_TEMP, false);
        if (fromGroup) {
            //存在群发缓存
            checkIfThreadIdExists();
        }
    }

}
