/*
 * Shows the phone's contacts in a list, filters them as the user types, and starts a 1-to-1 video
 * call when a contact is tapped. onCreateView inflates the layout once, wires the views, then
 * starts a CursorLoader over the phone-number table; onLoadFinished rebuilds mAllContactlist from
 * the cursor and refreshView updates the main list. Each edit to the search box restarts a 200 ms
 * timer, so doSearch runs only after typing pauses. doSearch reads mAllContactlist and mSearchKey,
 * and queryFinished copies the matches into mSearchContactlist for the search list.
 */
package com.evrerel.moudleapp.moudlevoip.demo.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evrerel.moudleapp.moudlevoip.ICmccManager;
import com.evrerel.moudleapp.moudlevoip.R;
import com.evrerel.moudleapp.moudlevoip.bean.Contact;
import com.evrerel.moudleapp.moudlevoip.demo.adapter.ImsAdapter;
import com.evrerel.moudleapp.moudlevoip.manager.OnAdapterClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TabContactFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, OnAdapterClickListener<Contact> {

    private RecyclerView mContactRv;
    private View mNoContent;
    private View mRootView;
    private ImageButton btnClearContact;
    private EditText etSearch;

    //手机中的所有联系人
    public List<Contact> mAllContactlist = new ArrayList<>();
    //搜索出来的联系人
    public List<Contact> mSearchContactlist = new ArrayList<>();
    //手机联系人列表
    private ImsAdapter simContactAdapter;
    //搜索列表
    private ImsAdapter searchAdapter;
    /**
     * Holds the lowercased, trimmed search text; the watcher writes it and doSearch reads it when
     * the timer fires.
     */
    private String mSearchKey;
    private RecyclerView searchListView;
    /**
     * The search timer that is still pending, if any; the watcher cancels it before starting a new
     * one.
     */
    private CountDownTimer countDownTimer;

    /**
     * Columns read back by name in onLoadFinished; the sort-key column is also the loader's sort
     * order, so contacts arrive already ordered.
     */
    private static final String[] PROJECTION = new String[]{
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
            Phone.SORT_KEY_PRIMARY
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached across view rebuilds, so wiring and the loader start happen
        // only on a fresh inflate.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.voip_fragment_tab_contact, container, false);
        assignViews();
        initViewData();
        return mRootView;
    }

    private void assignViews() {
        mContactRv = (RecyclerView) mRootView.findViewById(R.id.contact_rv);
        mContactRv.setHasFixedSize(true);
        mContactRv.setItemAnimator(new DefaultItemAnimator());
        mContactRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNoContent = mRootView.findViewById(R.id.no_one_hint);


        searchListView = (RecyclerView)mRootView.findViewById(R.id.search_tree_list);
        searchListView.setHasFixedSize(true);
        searchListView.setItemAnimator(new DefaultItemAnimator());
        searchListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        btnClearContact = (ImageButton) mRootView.findViewById(R.id.contact_list_select_clear);
        btnClearContact.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        // The null check creates searchAdapter once per fragment instance, always over the same
        // mSearchContactlist.
        if(searchAdapter == null) {
            searchAdapter = new ImsAdapter(mSearchContactlist, getActivity(), this);
        }

        etSearch = (EditText) mRootView.findViewById(R.id.contact_list_select_search_input);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing " Li " gives the key "li", which matches the names "Lily"
                // and "OLIVER".
                mSearchKey = s.toString().toLowerCase().trim();
                if(!TextUtils.isEmpty(mSearchKey)){
                    mRootView.findViewById(R.id.fl_search).setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.VISIBLE);
                    btnClearContact.setVisibility(View.VISIBLE);
                } else{
                    searchListView.setVisibility(View.GONE);
                    btnClearContact.setVisibility(View.GONE);
                   mRootView.findViewById(R.id.fl_search).setVisibility(View.GONE);
                }
                // Cancelling the previous timer means a burst of keystrokes triggers a single
                // search, 200 ms after the last one.
                if(countDownTimer != null){
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // The timer runs for 200 ms in total; its 10 ms ticks do nothing, and only
                // onFinish matters.
                countDownTimer = new CountDownTimer(200, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        doSearch();
                    }
                };
                countDownTimer.start();

            }
        });
    }

    private void initViewData() {
        simContactAdapter = new ImsAdapter(mAllContactlist, getActivity(), this);
        mContactRv.setAdapter(simContactAdapter);
        // Loader id 0 with this fragment as the callbacks, so onCreateLoader builds the query and
        // onLoadFinished receives the cursor.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onItemClick(Contact contactUser) {
        // The number passed on is the one formatPhone produced, with separators and any leading
        // "86" removed.
        ICmccManager.getInstance().actionStartVideo1V1(getActivity(), contactUser.getPhoneNum());
    }

    @Override
    public void onItemLongClick(Contact contactEntity) {

    }

    @Override
    public void onViewClick(Contact contactUser, View view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view from its old container so that onCreateView can hand the same
        // view to a new one.
        if (mRootView != null) {
            ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
            viewGroup.removeView(mRootView);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the cache makes the next attach inflate and wire a new view.
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null selection returns every phone-number row, so a contact with two numbers becomes
        // two list entries.
        return new CursorLoader(
                getActivity(),
                Phone.CONTENT_URI,
                PROJECTION,
                null,
                null,
                Phone.SORT_KEY_PRIMARY);
    }

    public String formatPhone(String str) {
        // Removes every non-digit and then drops a leading "86"; for example, "+86 (10) 1234"
        // becomes "86101234" and then "101234".
        Pattern p = Pattern.compile("[^0-9]*");
        String newStr = p.matcher(str).replaceAll("");
        return newStr.startsWith("86") ?newStr.substring(2):newStr;
    }

    public void buildContactToList(String mobile, String name) {
        Contact contact = new Contact();
        // When the contact has no display name, the number is shown as the name, which also keeps
        // getName non-empty for doSearch.
        contact.setName(TextUtils.isEmpty(name)?mobile:name);
        contact.setPhoneNum(mobile);
        mAllContactlist.add(contact);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Clearing first means each new cursor replaces the list instead of adding to it.
        mAllContactlist.clear();
        if (cursor != null) {
            try {
                // 移至第一项
                if (cursor.moveToFirst()) {
                    do {
                        String contactPhoneNum = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        // Inside a do-while, continue jumps to moveToNext, so rows without a
                        // number are skipped and the loop goes on.
                        if (contactPhoneNum == null) {
                            continue;
                        }
                        String mobile = formatPhone(contactPhoneNum);
                        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                        buildContactToList(mobile, name);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // If a row throws, the contacts read before it stay in the list, and refreshView
                // below still runs.
                e.printStackTrace();
            }
        }
        refreshView();

    }

    private void refreshView() {
        simContactAdapter.notifyDataSetChanged();
        // The "no one" hint shows only when the cursor produced no usable rows.
        if (mAllContactlist == null || mAllContactlist.isEmpty()) {
            mNoContent.setVisibility(View.VISIBLE);
        } else {
            mNoContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void doSearch(){
        // An empty key does nothing here; the watcher has already hidden the search list, and the
        // old results stay in mSearchContactlist.
        if(!TextUtils.isEmpty(mSearchKey)){
            List<Contact> searchResult=new ArrayList<>();
            // The name is checked first, and continue skips the number check, so a contact that
            // matches both is added only once.
            for(Contact contact: mAllContactlist){
                //搜索姓名和手机号码
                if(contact.getName().toLowerCase().contains(mSearchKey)){
                    searchResult.add(contact);
                    continue;
                }
                if(contact.getPhoneNum().contains(mSearchKey)){
                    searchResult.add(contact);
                    continue;
                }
            }
            queryFinished(searchResult);
        }
    }
    private void queryFinished(List<Contact> friendAndTvModelList) {
        // When nothing matches, the list is only hidden; mSearchContactlist still holds the
        // previous matches.
        if (friendAndTvModelList == null || friendAndTvModelList.size() == 0) {
            searchListView.setVisibility(View.GONE);
        }else{
            // The adapter is attached the first time a search finds something.
            if(searchListView.getAdapter() == null){
                searchListView.setAdapter(searchAdapter);
            }
            mSearchContactlist.clear();
            mSearchContactlist.addAll(friendAndTvModelList);
            searchAdapter.notifyDataSetChanged();
        }
    }
}
