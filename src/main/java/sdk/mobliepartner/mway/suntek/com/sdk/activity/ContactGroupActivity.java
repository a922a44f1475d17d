/*
 * Lists the contact groups held by PersonManager and sits between a caller and
 * ContactNumberSelectActivity. Tapping a group opens the number picker in group mode and forwards
 * the caller's "selectNum" extra. A confirmed pick is passed straight back to the caller before
 * this screen closes.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.base.BaseTitleBarActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.PersonManager;
import sdk.mobliepartner.mway.suntek.com.sdk.model.ContactGroup;

public class ContactGroupActivity extends BaseTitleBarActivity {

    private RecyclerView recyclerView;
    private BaseQuickAdapter<ContactGroup, BaseViewHolder> mAdapter;
    private ArrayList<ContactGroup> groupList;
    /**
     * Tags the picker launch so onActivityResult can tell its result apart from others.
     */
    private static final int REQUEST_CODE_CONTACT_LIST = 10;

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_contactlist;
    }

    @Override
    protected void initView() {
        setTitleText(getString(R.string.group));
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new BaseQuickAdapter<ContactGroup, BaseViewHolder>(R.layout.expand_group_list_item, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, ContactGroup item) {
                helper.setText(R.id.group_item_name, item.getName());
                // The member count fills the R.string.people format; for example, a group of 5
                // shows that string with 5.
                helper.setText(R.id.group_item_count, mContext.getString(R.string.people, item.getCount()));
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes PersonManager's group list, whose contents were loaded into
                // the adapter below, so positions line up while that list is unchanged.
                String groupId = PersonManager.getInstance().getGroupList().get(position).getId();
                Intent intent = new Intent(ContactGroupActivity.this, ContactNumberSelectActivity.class);
                intent.putExtra(ContactNumberSelectActivity.KEY_IS_FROM_GROUP, true);
                intent.putExtra(ContactNumberSelectActivity.KEY_GROUP_ID, groupId);
                // The caller's preselected numbers are passed on so the picker opens with them
                // already ticked.
                intent.putExtra("selectNum", getIntent().getStringExtra("selectNum"));
                startActivityForResult(intent, REQUEST_CODE_CONTACT_LIST);
            }
        });
        recyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty_group);
        groupList = PersonManager.getInstance().getGroupList();
        LogHelper.d("lxb-" + groupList.size());
        mAdapter.replaceData(groupList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick is forwarded: the same Intent, carrying the picker's "datas"
        // extra, becomes this screen's result. A cancel from the picker keeps the group list open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CONTACT_LIST) {
            // 选择成功后要返回
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
