/*
 * Composes and sends a new SMS to one or more recipients. The recipients are shown as removable
 * chips and are also kept as one semicolon-joined string, seletcNum, which drives sending and the
 * selection screens. Typing in the number field starts a background contact search per keystroke;
 * only the newest search posts results, through the Handler, to the result list, or offers to add
 * the typed number directly. Picking a template fills the message body. Sending saves the thread
 * and message through the presenter, passes the message to MessageManager, then opens
 * MessageActivity and finishes this screen.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.adapter.ContactResultAdapter;
import sdk.mobliepartner.mway.suntek.com.sdk.adapter.NameUserdefinedAdapter;
import sdk.mobliepartner.mway.suntek.com.sdk.adapter.TemplateMessageAdapter;
import sdk.mobliepartner.mway.suntek.com.sdk.base.BaseTitleBarActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.database.SmsDB;
import sdk.mobliepartner.mway.suntek.com.sdk.listener.TextChangedListener;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.MessageManager;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.PersonManager;
import sdk.mobliepartner.mway.suntek.com.sdk.model.ContactBean;
import sdk.mobliepartner.mway.suntek.com.sdk.model.Person;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.presenter.ChatPresenter;
import sdk.mobliepartner.mway.suntek.com.sdk.mvp.view.ChatView;
import sdk.mobliepartner.mway.suntek.com.sdk.util.DPUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.KeyboardUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.PhoneUtils;
import sdk.mobliepartner.mway.suntek.com.sdk.util.SPUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.SystemUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ToastUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.views.FlowLayout;

public class NewChatActivity extends BaseTitleBarActivity<ChatPresenter> implements View.OnClickListener, ChatView {

    private RecyclerView contactListView;

    private EditText inputNumber;
    private EditText edit_Text;
    private FlowLayout inputLayout;

    /**
     * Intent extra keys. NUMBERS carries a semicolon-separated recipient list, read once in
     * initView. CONTENT carries a prefilled body, read in initView and again in onNewIntent.
     */
    public final static String NUMBERS = "numbers";//选中的收件人
    public final static String CONTENT = "sms_body";

    /**
     * Separator used both to build seletcNum and to split recipient lists coming from intents and
     * from the selection screens.
     */
    public final static String NUMBER_SPLIT = ";";

    /**
     * One chip per recipient, in the order they were added. It must stay in step with seletcNum:
     * duplicate checks look at this list, while sending looks only at the string.
     */
    private ArrayList<NumberText> numberTextArray;

    private Context context;

    private ScrollView scrollView;
    private String sms_body;
    /**
     * Recipients joined by NUMBER_SPLIT, each normally followed by it. For example, adding 111
     * then 222 gives "111;222;". Empty means there are no recipients, and the send and customize
     * actions refuse in that case.
     */
    private String seletcNum = "";

    private LinearLayout mNameUserDefinedLayout;
    private ListView mNameUserDefinedListView;
    private NameUserdefinedAdapter mNameUserdefinedAdapter;

    private LinearLayout mTemplateMessageLayout;
    private GridView mTemplateMessageGridView;
    private TemplateMessageAdapter mTemplateMessageAdapter;

    private TextView tv_diy;

    private final static int REQUEST_SELECT_NUMBERS = 5;
    private final static int REQUEST_CODE_DOWNLOAD_TEMPLATE = 104;

    private String key;
    private Thread keywordThread;
    /**
     * Static search generation counter. It is incremented on the UI thread for each non-empty
     * keystroke, so a search thread can tell whether a newer search has started since it began.
     */
    private static int latest = 0;
    private static final int WHAT_CONTACT_ADAPTER = 7;
    private static final int WHAT_GONE_LISTVIEW = 6;
    private static final int WHAT_ADD_ADAPTER = 8;

    private ArrayList<ContactBean> resultList = new ArrayList<>();
    private ContactResultAdapter mResultAdapter;
    private View footView;
    private TextView add_number_text;

    /**
     * 显示搜索结果并更新搜索的item
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread. Search threads post their outcomes here, so every view and
            // adapter change happens on the UI thread.
            switch (msg.what) {
                case WHAT_GONE_LISTVIEW:
                    // INVISIBLE rather than GONE keeps the list's layout space while hiding stale
                    // results.
                    contactListView.setVisibility(View.INVISIBLE);
                    break;
                case WHAT_CONTACT_ADAPTER:
                    // 显示更新搜索的item结果
                    footView.setVisibility(View.GONE);
                    contactListView.setVisibility(View.VISIBLE);
                    String keyword = String.valueOf(msg.obj);
                    if (mResultAdapter != null) {
                        mResultAdapter.setKeyword(keyword);
                        // resultList is refilled by KeyWordRunnable on a worker thread, so it is
                        // read under the same lock the worker uses to write it.
                        synchronized (resultList) {
                            mResultAdapter.replaceData(resultList);
                        }
                    }

                    break;
                // 如果搜索的结果为空，清空结果，输入的是号码时显示底部button
                case WHAT_ADD_ADAPTER:
                    // Empty-result case: the adapter gets an empty list and an empty keyword
                    // before the footer may be shown.
                    synchronized (resultList) {
                        resultList.clear();
                        if (mResultAdapter != null) {
                            mResultAdapter.setKeyword("");
                            mResultAdapter.replaceData(resultList);
                        }
                    }
                    // The "add this number" footer appears only when the raw typed text passes
                    // PhoneUtils.isPhoneNumber. For other input with no match, the list stays as
                    // it was, now empty.
                    if (PhoneUtils.isPhoneNumber(inputNumber.getText().toString())) {
                        add_number_text.setText(String.format(getString(R.string.add_unknow_number), inputNumber.getText().toString()));
                        contactListView.setVisibility(View.VISIBLE);
                        footView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.new_chat_activity;
    }

    @Override
    protected void initView() {
        // The title bar is hidden; the layout's own back button (R.id.back) handles navigation
        // instead.
        setShowOrHideTitleBar(false);
        context = this;
        sms_body = getIntent().getStringExtra(CONTENT);
        seletcNum = getIntent().getStringExtra(NUMBERS);
        // The order matters. initViews uses the views found here, and setListeners uses footView
        // and the adapters that initViews creates.
        findViews();
        initViews();
        setListeners();

    }

    @Override
    protected void initPresenter() {
        mPresenter.setView(this);
    }

    private void findViews() {

        edit_Text = (EditText) findViewById(R.id.chatInput);
        inputNumber = (EditText) findViewById(R.id.input_number);
        contactListView = (RecyclerView) findViewById(R.id.contactListView);
        inputLayout = (FlowLayout) findViewById(R.id.input_layout);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        mNameUserDefinedListView = (ListView) findViewById(R.id.name_user_defined);
        mNameUserDefinedLayout = (LinearLayout) findViewById(R.id.name_user_defined_layout);

        mTemplateMessageLayout = (LinearLayout) findViewById(R.id.template_message_layout);
        mTemplateMessageGridView = (GridView) findViewById(R.id.template_message_grid_view);
        // ColorDrawable(0) is fully transparent, so grid items show no default selection
        // highlight.
        mTemplateMessageGridView.setSelector(new ColorDrawable(0));
        mTemplateMessageAdapter = new TemplateMessageAdapter(this);
        mTemplateMessageGridView.setAdapter(mTemplateMessageAdapter);

        tv_diy = (TextView) findViewById(R.id.tv_diy);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the body is refreshed from a new intent. Recipients already chosen are kept, and an
        // empty body leaves the current text alone.
        sms_body = intent.getStringExtra(CONTENT);
        if (!TextUtils.isEmpty(sms_body)) {
            edit_Text.setText(sms_body);
            edit_Text.setSelection(sms_body.length());
        }
        // Templates may have changed while another screen was on top, so the grid reloads them.
        if (mTemplateMessageAdapter!=null){
            mTemplateMessageAdapter.update();
        }
    }

    private void initViews() {

        // Created before any addNumberText call below, which iterates this list.
        numberTextArray = new ArrayList<>();
        edit_Text.setHint(getText(R.string.hint_msg_sms));
        if (sms_body != null && !sms_body.equals("")) {
            edit_Text.setText(sms_body);
            edit_Text.setSelection(sms_body.length());
            // Cleared after use so the prefilled body is applied only once.
            sms_body = null;
        }
        //联系人列表底部
        footView = LayoutInflater.from(this).inflate(R.layout.new_chat_contact_list_footer_view, null);
        add_number_text = (TextView) footView.findViewById(R.id.add_number_text);
        // The footer is attached to the adapter but stays hidden until a search finds no contact
        // and the input looks like a phone number.
        footView.setVisibility(View.GONE);

        mResultAdapter = new ContactResultAdapter(R.layout.resultcontact_item, new ArrayList<ContactBean>());
        mResultAdapter.addFooterView(footView);
        mResultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ContactBean bean = mResultAdapter.getData().get(position);
                // A missing telephone becomes "", so the null check below always passes and the
                // dedupe in addNumberText never sees null.
                String number = bean.getTelephone() == null ? "" : bean.getTelephone();
                if (number != null) {
                    // Spaces are removed so "138 0000 0000" and "13800000000" count as the same
                    // recipient in the duplicate check.
                    number = number.replace(" ", "");
                    addNumberText(bean.getName(), number);
                    // Clearing the field fires the inputNumber watcher with empty text, which also
                    // hides the list.
                    inputNumber.setText("");
                }
                contactListView.setVisibility(View.INVISIBLE);
            }
        });
        contactListView.setLayoutManager(new LinearLayoutManager(this));
        contactListView.setAdapter(mResultAdapter);

        mNameUserdefinedAdapter = new NameUserdefinedAdapter(this);
        mNameUserDefinedListView.setAdapter(mNameUserdefinedAdapter);

        if (seletcNum != null && !seletcNum.equals("")) {
            // seletcNum is reset before the loop because addNumberText appends to it. Without the
            // reset, each number from the intent would appear twice.
            String[] numberArray = seletcNum.split(";");
            seletcNum = "";
            for (String num : numberArray) {
                // The chip label is the contact name found for the number, falling back to
                // whatever PersonManager returns for unknown numbers.
                addNumberText(PersonManager.getInstance().getContactNameByNumber(num), num);
            }
            edit_Text.setHint(getText(R.string.hint_msg_sms));
        } else {
            seletcNum = "";
        }
    }

    private void setListeners() {
        mTemplateMessageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected template again deselects it (index -1) and empties the
                // body. Tapping another template replaces the body with that template's text.
                if (mTemplateMessageAdapter.getIconIndex() == position) {
                    mTemplateMessageAdapter.setIconIndex(-1);
                    edit_Text.setText("");
                } else {
                    mTemplateMessageAdapter.setIconIndex(position);
                    edit_Text.setText(mTemplateMessageAdapter.getTempBody(position));
                    // Once a template is chosen, the body is limited to 80 characters from then
                    // on.
                    edit_Text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});

                }

            }
        });
        findViewById(R.id.message_model_download).setOnClickListener(this);
        tv_diy.setOnClickListener(onDiyClick);
        edit_Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the body hides both the template grid and the per-recipient name panel,
                // so the keyboard has room.
                if (hasFocus) {
                    mTemplateMessageLayout.setVisibility(View.GONE);
                    showNameDefineLayout(false);
                }
            }
        });

        edit_Text.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                LogHelper.trace("afterTextChanged:" + s.toString());
            }
        });

        inputNumber.addTextChangedListener(new TextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty change starts a fresh search thread. The previous thread is
                // interrupted, and latest is bumped so its late results are dropped by isLatest.
                String keyword = String.valueOf(s);
                if (!TextUtils.isEmpty(keyword)) {
                    mTemplateMessageLayout.setVisibility(View.GONE);
                    // 关闭旧的线程
                    if (keywordThread != null && keywordThread.isAlive()) {
                        keywordThread.interrupt();
                    }
                    // For example, if latest is 4 when "13" is typed, the new thread gets id 5. If
                    // "138" follows, it gets id 6, and the id-5 thread then skips its result
                    // update.
                    latest++;
                    int latestId = latest;
                    //开启新的线程
                    keywordThread = new Thread(new KeyWordRunnable(keyword, latestId));
                    keywordThread.start();
                } else {//如果text为空隐藏列表
                    contactListView.setVisibility(View.INVISIBLE);
                }
            }

        });

        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = inputNumber.getText().toString();
                // The typed number is used as both the chip label and the number, because no
                // contact matched it.
                addNumberText(number, number);
                inputNumber.setText("");
            }
        });

        inputNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showNameDefineLayout(false);
                    mTemplateMessageLayout.setVisibility(View.GONE);
                }
            }

        });
        // setLayoutHeigth
        int maxHeight = DPUtil.dip2px(context, (float) 100);
        // The FlowLayout reports the height its chips need, capped at 100dp converted to pixels,
        // and the enclosing ScrollView is resized to it. Past the cap, chips scroll.
        inputLayout.setMaxHeightCallback(maxHeight, new FlowLayout.MaxHeightCallback() {
            @Override
            public void maxHeightCallback(int heigth) {
                ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
                lp.height = heigth;
                scrollView.setLayoutParams(lp);
            }
        });
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_groupsend).setOnClickListener(this);
    }

    View.OnClickListener onDiyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Customizing names needs at least one recipient. With one or more, the button toggles
            // the name panel based on whether it is currently GONE.
            if (!TextUtils.isEmpty(seletcNum)) {
                showNameDefineLayout(mNameUserDefinedLayout.getVisibility() == View.GONE);
            } else {
                ToastUtil.showShortToast(R.string.number_cant_null);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Panels are collapsed when the screen stops, so they start closed on return.
        showNameDefineLayout(false);
    }

    /**
     * 搜索联系人并生成listItem 的数据
     */
    class KeyWordRunnable implements Runnable {
        private String keyword;
        private int latestId;

        public KeyWordRunnable(String keyword, int latestId) {
            this.keyword = keyword;
            this.latestId = latestId;
        }

        @Override
        public void run() {
            String word = keyword;
            // A leading +86 is dropped so the search matches numbers stored without the country
            // code.
            if (keyword.startsWith("+86")) {
                word = keyword.substring(3);
            }
            ArrayList<Person> persons = PersonManager.getInstance().matchContact(word);
            ArrayList<ContactBean> list = new ArrayList<>();
            for (Person person : persons) {
                String name = person.getName();
                ArrayList<String> numberList = person.getNumberList();
                for (String number : numberList) {
                    // A number is listed when it contains the search word or its contact's name
                    // does. For example, with word "138", every number of a contact named "138
                    // shop" is listed.
                    if (number.contains(word)||(name != null && name.contains(word))) {
                        list.add(new ContactBean(name, number));
                    }

                }
            }
            // Only the newest search writes resultList and posts to the handler. Older threads
            // finish silently.
            if (isLatest(latestId)) {
                synchronized (resultList) {
                    resultList.clear();
                    resultList.addAll(list);
                }
                // This branch tests the matched persons, not the filtered list, so a contact whose
                // numbers and name both fail the contains test still takes the results path with
                // an empty list.
                if (persons.size() != 0) {
                    key = word;
                    // Thread.interrupted reads and clears the flag set when a newer keystroke
                    // interrupted this thread. If interrupted and the field is now empty, the list
                    // is hidden instead.
                    if (!Thread.interrupted()) {
                        Message msg = handler.obtainMessage(WHAT_CONTACT_ADAPTER, key);
                        handler.sendMessage(msg);
                    } else {
                        // 线程已经关闭
                        //判断是否为空
                        if (TextUtils.isEmpty(inputNumber.getText())) {
                            handler.sendEmptyMessage(WHAT_GONE_LISTVIEW);
                        }
                    }
                } else {//如果搜索和list结果为空
                    // No contacts matched, so the handler clears the list and may offer the typed
                    // number through the footer.
                    handler.sendEmptyMessage(WHAT_ADD_ADAPTER);
                }
            }
        }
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id for buttons wired here and in the layout.
        if (v.getId() == R.id.btnMore) {
            closeKB();
            if (mTemplateMessageLayout.getVisibility() == View.VISIBLE) {
                mTemplateMessageLayout.setVisibility(View.GONE);
            } else {
                // With no templates loaded, the template screen opens (num = 0) instead of showing
                // an empty grid.
                if (mTemplateMessageAdapter.getCount() == 0) {

                    Intent intent = new Intent(this, MessageModelActivity.class);
                    intent.putExtra("num", 0);
                    startActivity(intent);

                } else {
                    mTemplateMessageLayout.setVisibility(View.VISIBLE);
                }
            }


        } else if (v.getId() == R.id.chatSend) {
            String content = edit_Text.getText().toString();
            // Whitespace-only bodies are rejected, but the untrimmed text is what gets sent.
            if (TextUtils.isEmpty(content.trim())) {
                showShortToast(R.string.input_content_empty);
                return;
            }
            if (TextUtils.isEmpty(seletcNum)) {
                showShortToast(R.string.number_cant_null);
                return;
            } else {
                // Until key_first_send is stored as true, every send first shows a confirmation
                // dialog. Confirming stores the flag and sends.
                if (!SPUtil.getInstance().getBoolean("key_first_send")) {
                    showFirstSendDialog(content);
                } else {
                    sendMessage(content);
                    closeKB();
                }

            }

        } else if (v.getId() == R.id.btnAdd) {
            KeyboardUtil.closeKb(this);
            showContactOrGroupDialog();
        } else if (v.getId() == R.id.message_model_download) {
            Intent i = new Intent(this, MessageModelActivity.class);
            startActivityForResult(i, REQUEST_CODE_DOWNLOAD_TEMPLATE);
        } else if (v.getId() == R.id.back) {
            onBackPressed();
        } else if (v.getId() == R.id.ll_groupsend) {
            startGroupSendMode();
        }
    }

    /**
     * 发送短信
     */
    private void sendMessage(String content) {
        // Without a ready SIM nothing is saved or sent, and the screen stays open.
        if (!SystemUtil.isSIMReady(this)) {
            showShortToast(getString(R.string.no_sim_card));
        } else {

            // Drops the single trailing separator, turning "111;222;" into "111;222", so the saved
            // and sent list has no empty last entry.
            if (seletcNum.endsWith(";")) seletcNum = seletcNum.substring(0, seletcNum.length() - 1);

            //  保存短信到数据库
            long threadId = mPresenter.insertThreadDB(seletcNum, content);
            mPresenter.insertSmsDB((int) threadId, content, seletcNum);
            // The handler is passed to MessageManager. The person list from the name adapter
            // carries any per-recipient names set in the panel.
            MessageManager.getInstance().sendSMSV3ByGroup(seletcNum, content, handler, mNameUserdefinedAdapter.getPersonList());

            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("thread_id", "" + threadId);
            intent.putExtra("number", seletcNum);
            intent.putExtra("body", content);
            intent.putExtra("isFromGroupTemp", false);
            intent.putParcelableArrayListExtra("temp_data", mNameUserdefinedAdapter.getTempList());
            startActivity(intent);
            // This screen closes so that Back from the conversation does not return to the
            // composer.
            finish();
        }
    }

    private void startGroupSendMode() {
        Intent intent = new Intent(this, MessageModelActivity.class);
        intent.putExtra("num", 1);
        startActivity(intent);
    }

    private void closeKB() {

        // Only acts when a view has focus. The body loses focus first, and the keyboard is hidden
        // using the window token of the currently focused view.
        if (getCurrentFocus() != null) {
            edit_Text.clearFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    private void openKB() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_SELECT_NUMBERS:

                    // The picker returns the full selection, so every existing chip, the number
                    // string and the name adapter's numbers are cleared before rebuilding.
                    for (NumberText numberText : numberTextArray) {
                        inputLayout.removeView(numberText);
                    }
                    numberTextArray.clear();
                    seletcNum = "";
                    mNameUserdefinedAdapter.deleteAlNumber();
                    String numbers = data.getStringExtra("datas");

                    // Numbers are split on NUMBER_SPLIT. A single entry is added from the whole
                    // returned string rather than from the split array.
                    String[] numberArray = numbers.split(NUMBER_SPLIT);
                    if (numberArray.length > 1) {
                        for (String num : numberArray) {
                            addNumberText(PersonManager.getInstance().getContactNameByNumber(num), num);
                        }
                        edit_Text.setHint(getText(R.string.hint_msg_sms));
                    } else {
                        addNumberText(PersonManager.getInstance().getContactNameByNumber(numbers), numbers);
                        edit_Text.setHint(getText(R.string.hint_msg_sms));
                    }
                    break;
                case REQUEST_CODE_DOWNLOAD_TEMPLATE:
                    if (mTemplateMessageAdapter != null) {
                        mTemplateMessageAdapter.update();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 最新搜索
     */
    private boolean isLatest(int latestId) {
        // True only if no newer search was started after the caller's id was taken.
        return latestId == latest;
    }

    /**
     * Rebuilds the list without the given number, skipping empty pieces. For example, removing
     * "222" from "111;222;333" gives "111;333;", always with a trailing separator.
     */
    private String removeNumber(String numbers, String number) {
        StringBuilder sb = new StringBuilder();
        for (String num : numbers.split(NUMBER_SPLIT)) {
            if (!num.isEmpty() && !num.equals(number)) {
                sb.append(num).append(NUMBER_SPLIT);
            }
        }
        return sb.toString();
    }

    /**
     * 添加收件人号码
     */
    private void addNumberText(String name, String number) {
        // The +86 prefix is removed before the duplicate check, so +8613800000000 and 13800000000
        // are treated as one recipient.
        if (number != null && number.startsWith("+86")) {
            number = PhoneUtils.del86(number);
        }
        // Duplicates are detected against existing chips, not seletcNum. A repeat shows an error
        // toast and adds nothing.
        for (NumberText numberText : numberTextArray) {
            if (number.equals(numberText.getNumber())) {
                LogHelper.d("dev ->号码已经添加过 " + numberText.getNumber());
                showErrorToast(getString(R.string.number_had_add, numberText.getNumber()));
                return;
            }
        }
        // Inserts a separator if the string is non-empty and lacks a trailing one, so entries
        // never run together.
        if (!seletcNum.endsWith(NUMBER_SPLIT) && !seletcNum.equals("")) {
            seletcNum += NUMBER_SPLIT;
        }
        // For example, with seletcNum "111;", adding 222 gives "111;222;".
        seletcNum += number + NUMBER_SPLIT;
        NumberText view = new NumberText(context, number, name);
        view.setPadding(8, 8, 8, 8);
        view.setTag(number);
        if (numberTextArray == null) {
            numberTextArray = new ArrayList<>();
        }
        numberTextArray.add(view);
        // Index 0 puts the newest chip first in the flow layout, while numberTextArray keeps
        // insertion order.
        inputLayout.addView(view, 0);
        mNameUserdefinedAdapter.addNumber(number);
        // After an add the list has at least one chip, so the name panel and the customize button
        // are always shown here.
        showNameDefineLayout(numberTextArray.size() >= 1);
        tv_diy.setVisibility(numberTextArray.size() < 1 ? View.GONE : View.VISIBLE);

    }

    /**
     * A recipient chip. The first tap arms delete mode and shows a delete icon; a second tap on
     * the same chip removes the recipient.
     */
    class NumberText extends TextView {
        String number;
        boolean isDeleteMode = false;

        public NumberText(Context context) {
            super(context);
        }

        public String getNumber() {
            return number;
        }

        public NumberText(final Context context, String number, String name) {
            this(context);
            this.number = number;
            this.setText(name);

            this.setPadding(2, 2, 2, 2);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5, 5, 5, 5);
            this.setLayoutParams(lp);
            this.setBackgroundResource(R.drawable.btn_order);
            this.setGravity(Gravity.CENTER_VERTICAL);
            this.setTextColor(getResources().getColor(R.color.white));
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Second tap: the chip is removed from the layout, the list, the number string
                    // and the name adapter, and the panels are updated to match the remaining
                    // count.
                    if (isDeleteMode) {
                        inputLayout.removeView(NumberText.this);
                        numberTextArray.remove(NumberText.this);
                        showNameDefineLayout(numberTextArray.size() >= 1);
                        tv_diy.setVisibility(numberTextArray.size() >= 1 ? View.VISIBLE : View.GONE);
                        // Only the entry equal to number is removed; the remaining entries are
                        // rebuilt, each ending with NUMBER_SPLIT.
                        seletcNum = removeNumber(seletcNum, number);

                        isDeleteMode = false;
                        mNameUserdefinedAdapter.deleteNumber(number);
                        // After removal, the customize button is also hidden whenever the
                        // presenter's isGroup check fails for the remaining numbers.
                        if (!mPresenter.isGroup(seletcNum)){
                            tv_diy.setVisibility(View.GONE);
                        }
                    } else {
                        // Only one chip can be armed at a time. Every chip's icon and delete flag
                        // are cleared before this one is armed.
                        for (NumberText numberText : numberTextArray) {
                            numberText.setCompoundDrawables(null, null, null, null);
                            numberText.isDeleteMode = false;
                        }
                        isDeleteMode = true;
                        Drawable drawable1 = getResources().getDrawable(R.drawable.btn_delete);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        setCompoundDrawables(null, null, drawable1, null);
                    }
                }
            });

        }

    }

    private void showNameDefineLayout(boolean show) {
        // The name panel and the template grid are always shown or hidden together, and the button
        // icon flips between pull-up and pull-down.
        if (show) {

            mNameUserDefinedLayout.setVisibility(View.VISIBLE);
            mTemplateMessageLayout.setVisibility(View.VISIBLE);
            tv_diy.setBackgroundResource(R.drawable.icon_pull_up);

        } else {
            mNameUserDefinedLayout.setVisibility(View.GONE);
            mTemplateMessageLayout.setVisibility(View.GONE);
            tv_diy.setBackgroundResource(R.drawable.icon_pulldown);
        }
    }

    @Override
    public void loadSmsSuccess(List<SmsDB> chatBeanList) {

    }

    @Override
    public void showProgressDialog(String msg) {

    }

    @Override
    public void hideProgressDialog() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showContactOrGroupDialog() {
        // Choice 0 opens contact selection and choice 1 opens group selection. Both return numbers
        // through REQUEST_SELECT_NUMBERS.
        String[] chooses = {"联系人", "群组"};
        new AlertDialog.Builder(this).setSingleChoiceItems(chooses, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    toSelectContactActivity();
                } else if (which == 1) {
                    toSelectGroupMemberActivity();
                }
            }
        }).show();
    }

    private void toSelectContactActivity() {
        Intent intent = new Intent(this, ContactNumberSelectActivity.class);
        // The current selection is passed along so the picker can show it. The result then
        // replaces all recipients in onActivityResult.
        if (seletcNum != null && !seletcNum.equals("")) {
            intent.putExtra("selectNum", seletcNum);
        }
        intent.putExtra("key_is_from_group", false);
        startActivityForResult(intent, REQUEST_SELECT_NUMBERS);
    }

    private void toSelectGroupMemberActivity() {

        Intent intent = new Intent(this, ContactGroupActivity.class);
        if (seletcNum != null && !seletcNum.equals("")) {
            intent.putExtra("selectNum", seletcNum);
        }
        startActivityForResult(intent, REQUEST_SELECT_NUMBERS);
    }

    private void showFirstSendDialog(final String content) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.first_send_itp)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before sending, so the confirmation appears only
                        // until the first confirmed send.
                        SPUtil.getInstance().putBoolean("key_first_send", true);
                        sendMessage(content);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false).show();
    }
}
