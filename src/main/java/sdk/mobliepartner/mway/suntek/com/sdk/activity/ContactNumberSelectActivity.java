/*
 * Lets the user pick phone numbers from either all contacts or one group's members and returns
 * them as a string joined by semicolons. The list supports search by pinyin, name or number and
 * has a letter side bar. initData registers for the LOAD_SUCCESS broadcast and loads the list
 * chosen by KEY_IS_FROM_GROUP, and the broadcast reruns that same load when it arrives. Both
 * loaders rebuild mAllContactList and end in loadDataSuccess, which sorts it, copies it into
 * mShowContactList and pushes that to the adapter. Search and the side bar work on
 * mShowContactList, while selectedList keeps the chosen numbers across reloads until the save icon
 * joins them.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nanchen.wavesidebar.SearchEditText;
import com.nanchen.wavesidebar.Trans2PinYinUtil;
import com.nanchen.wavesidebar.WaveSideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.adapter.ContactNumberSelectAdapter;
import sdk.mobliepartner.mway.suntek.com.sdk.base.BaseTitleBarActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.PersonManager;
import sdk.mobliepartner.mway.suntek.com.sdk.model.ContactBean;
import sdk.mobliepartner.mway.suntek.com.sdk.model.Person;
import sdk.mobliepartner.mway.suntek.com.sdk.views.dialog.LoadingDialog;

public class ContactNumberSelectActivity extends BaseTitleBarActivity {
    private WaveSideBarView mWaveSideBarView;
    private SearchEditText mSearchEditText;
    private RecyclerView mRecyclerView;
    private ContactNumberSelectAdapter mAdapter;
    /**
     * Holds the ticked numbers. A row tap toggles an entry, the first load seeds it from the
     * "selectNum" extra, and after each change it is handed to the adapter so the checks redraw.
     */
    private ArrayList<String> selectedList = new ArrayList<>();
    /**
     * Stays null until loadDataSuccess finds the extra; once set, later reloads no longer
     * overwrite selectedList.
     */
    private String selectNum;
    /**
     * Holds every candidate row, with one ContactBean per name and number pair, and is rebuilt by
     * each loader.
     */
    private List<ContactBean> mAllContactList;
    /**
     * Holds the rows currently shown; the side bar looks up positions in this list, so it must
     * match the adapter's order.
     */
    private List<ContactBean> mShowContactList = new ArrayList<>();

    /**
     * Used to join the selected numbers; loadDataSuccess splits the incoming extra on the same
     * character.
     */
    public static final String NUMBER_SPLIT = ";";
    public static final String KEY_IS_FROM_GROUP = "key_is_from_group";
    public static final String KEY_GROUP_ID = "key_groupId";

    @Override
    public int getLayoutId() {
        return R.layout.contact_number_select;
    }

    @Override
    protected void initView() {
        setTitleText(getString(R.string.address_book_add));
        ImageView imageView = getRightImageView();
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.ic_public_save);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection sets no result, so the caller receives the default cancelled
                // result when the screen finishes.
                String selectedNumber = getSelectedNumberString(selectedList);
                if (!TextUtils.isEmpty(selectedNumber)) {
                    Intent intent = new Intent();
                    intent.putExtra("datas", selectedNumber);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        mRecyclerView = findViewById(R.id.contactSelectListView);
        mAdapter = new ContactNumberSelectAdapter(R.layout.contact_list_item, new ArrayList<ContactBean>());
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The number is read from the adapter's current data, so taps work on filtered
                // results too; a second tap on the same number removes it.
                String number = mAdapter.getData().get(position).getTelephone();
                if (selectedList.contains(number)) {
                    selectedList.remove(number);
                } else {
                    selectedList.add(number);
                }
                mAdapter.refreshSelectedList(selectedList);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mWaveSideBarView = findViewById(R.id.main_side_bar);
        mWaveSideBarView.setOnSelectIndexItemListener(new WaveSideBarView.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String letter) {
                for (int i = 0; i < mShowContactList.size(); i++) {
                    // Scrolls the first row whose index equals the letter to the top of the list;
                    // with no match nothing moves.
                    if (mShowContactList.get(i).getIndex().equals(letter)) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });
        mSearchEditText = findViewById(R.id.main_search);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds mShowContactList from mAllContactList, which has to be
                // loaded by then.
                mShowContactList.clear();
                if (s.length() == 0) {
                    mShowContactList.addAll(mAllContactList);
                    mAdapter.replaceData(mShowContactList);
                } else {
                    // name匹配
                    for (ContactBean model : mAllContactList) {
                        // Name matches come first. The query is checked against the pinyin form
                        // and the raw name; contacts without a name are skipped here but can still
                        // match by number below.
                        if (model.getName() == null) continue;
                        String str = Trans2PinYinUtil.trans2PinYin(model.getName());
                        if (str.contains(s.toString()) || model.getName().contains(s.toString())) {
                            mShowContactList.add(model);
                        }
                    }
                    // number匹配
                    for (ContactBean model : mAllContactList) {
                        String str = model.getTelephone();
                        // A number match is added only if that bean is not already listed, e.g. a
                        // query matching both a contact's pinyin and number adds the contact once.
                        if (str.contains(s.toString()) && !mShowContactList.contains(model)) {
                            mShowContactList.add(model);
                        }
                    }

                    // Sorting by first index letter afterwards merges the name and number matches
                    // into side-bar order.
                    Collections.sort(mShowContactList, new LetterComparator());
                    mAdapter.replaceData(mShowContactList);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_contact);
        mAdapter.setSelectMode(true);
        mAdapter.refreshSelectedList(selectedList);
    }

    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sdk.mobliepartner.mway.suntek.com.sdk.LOAD_SUCCESS");
        // Registered before loading, so a LOAD_SUCCESS that arrives while the loading dialog is up
        // reaches the receiver; onDestroy unregisters it.
        registerReceiver(receiver, intentFilter);
        if (getIntent().getBooleanExtra(KEY_IS_FROM_GROUP, false)) {
            loadGroupDataMemberData();
        } else {
            loadContactListData();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reruns whichever loader the extra selected, then closes the loading dialog that
            // loadContactListData may have opened.
            if (intent.getAction().equals("sdk.mobliepartner.mway.suntek.com.sdk.LOAD_SUCCESS")) {
                if (getIntent().getBooleanExtra(KEY_IS_FROM_GROUP, false)) {
                    loadGroupDataMemberData();
                } else {
                    loadContactListData();
                }
                LoadingDialog.cancelDialogForLoading();
            }
        }
    };

    private void loadContactListData() {
        // If PersonManager's first load has not succeeded, a loading dialog is shown and the
        // contacts available now are listed; the receiver reloads the list and closes the dialog
        // later.
        if (!PersonManager.getInstance().isFirstLoadSuccess()) {
            LoadingDialog.showDialogForLoading(this);
        }
        // 获取所有联系人
        HashMap<String, Person> allContactList = PersonManager.getInstance().getAllContactList();
        mAllContactList = new ArrayList<>();
        Iterator iterator = allContactList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Person> entry = (Map.Entry<String, Person>) iterator.next();
            Person person = entry.getValue();
            ArrayList<String> numberList = person.getNumberList();
            // Adds one row per number, so a contact with two numbers appears twice.
            for (String number : numberList) {
                mAllContactList.add(new ContactBean(person.getName(), number, person.getPhotoStr()));
            }
        }
        loadDataSuccess();
    }

    private void loadGroupDataMemberData() {
        //加载群聊联系人
        String groupId = getIntent().getStringExtra(KEY_GROUP_ID);
        // A missing group id only shows a toast and leaves the list as it was.
        if (TextUtils.isEmpty(groupId)) {
            showShortToast("群组id 为空");
        } else {
            LogHelper.d("groupid = " + groupId);
            mAllContactList = new ArrayList<>();
            ArrayList<Person> personArrayList = PersonManager.getInstance().getContactListByGroup(groupId);
            for (Person person : personArrayList) {
                // Offers only each member's first number and leaves out members that have no
                // numbers.
                if (person.getNumberList().size() > 0) {
                    mAllContactList.add(new ContactBean(person.getName(), person.getNumberList().get(0), person.getPhotoStr()));
                }
            }
            LogHelper.d("count " + personArrayList.size());
            loadDataSuccess();
        }
    }

    private void loadDataSuccess() {
        // The extra is parsed only once: "111;222" gives selectedList [111, 222]. Later calls keep
        // the user's changes.
        if (selectNum == null) {
            selectNum = getIntent().getStringExtra("selectNum");
            if (selectNum != null) {
                selectedList = new ArrayList<>();
                String[] selectArray = selectNum.split(";");
                for (String select: selectArray) {
                    selectedList.add(select);
                }
            }
        }

        // Needs mAdapter from initView. The sorted list is copied into mShowContactList so a
        // search can filter the shown rows while the full set stays intact.
        Collections.sort(mAllContactList, new LetterComparator());
        mShowContactList.clear();
        mShowContactList.addAll(mAllContactList);
        mAdapter.replaceData(mShowContactList);
        mAdapter.refreshSelectedList(selectedList);
    }

    /**
     * Orders beans by the upper-cased first character of getIndex only. Rows sharing a letter keep
     * their previous relative order, because Collections.sort is stable, and a null bean compares
     * equal to anything.
     */
    static class LetterComparator implements Comparator<ContactBean> {
        @Override
        public int compare(ContactBean o1, ContactBean o2) {
            int result = 0;
            if (o1 != null && o2 != null) {
                String sortLetters1 = o1.getIndex().substring(0, 1).toUpperCase();
                String sortLetters2 = o2.getIndex().substring(0, 1).toUpperCase();
                result = sortLetters1.compareTo(sortLetters2);
            }
            return result;
        }
    }

    /**
     * Prefixes every number with ";", then drops the first character and all spaces, e.g. ["138
     * 1", "139"] gives ";138 1;139" and then "1381;139"; an empty list gives "".
     */
    private String getSelectedNumberString(ArrayList<String> selectedList) {
        StringBuffer bufNum = new StringBuffer();
        int size = selectedList.size();
        for (int i = 0; i < size; i++) {
            bufNum.append(NUMBER_SPLIT);
            bufNum.append(selectedList.get(i));
        }
        String numbers = bufNum.toString();
        if (numbers.length() > 0) {
            numbers = numbers.substring(1).replace(" ", "");
        }
        return numbers;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
