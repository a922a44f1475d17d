/*
 * Shows the members of one group template from the local database and lets the user remove some of
 * them. initView reads the template id and title from the intent, wires the adapter and loads rows
 * through getDataFromDB. The title bar's right icon toggles the adapter's edit mode. On leaving
 * edit mode with a selection, deleteMember removes matching member rows by number, sends their ids
 * to the server, rewrites the template's count and member string, and reloads the list. temp_id
 * and groupTemplateMemberDBs carry state between these steps.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.adapter.GroupTemplateMemberAdapter;
import sdk.mobliepartner.mway.suntek.com.sdk.base.BaseTitleBarActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.HttpResult;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.MyObserver;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RxScheduler;

public class GroupTemplateShowActivity extends BaseTitleBarActivity {

    public static final String KEY_NAME = "name";
    public static final String KEY_TEMP_ID = "temp_id";
    /**
     * Rows from the latest getDataFromDB call; deleteMember compares its size with the selection.
     */
    private List<GroupTemplateMemberDB> groupTemplateMemberDBs;
    private GroupTemplateMemberAdapter memberAdapter;
    /**
     * Set once in initView and used for every member query, the template lookup and the server
     * request.
     */
    private int temp_id;

    TextView fullName;//全称
    CheckBox familyNameSelected;//姓
    CheckBox givenNameSelected;//名
    TextView smsPriviewName;//短信显示名称预览
    RecyclerView recyclerView;

    private void findView() {
        fullName = findViewById(R.id.full_name);
        familyNameSelected = findViewById(R.id.family_name_selected);
        givenNameSelected = findViewById(R.id.given_name_selected);
        smsPriviewName = findViewById(R.id.sms_priview_name);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_grouptemplate_show;
    }

    @Override
    protected void initView() {
        findView();
        getRightImageView().setImageResource(R.drawable.icon_delete);
        getRightImageView().setVisibility(View.VISIBLE);
        getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click works as a toggle: the first click enables selection, and the next one
                // deletes any selected numbers before edit mode is turned off, so the adapter's
                // delete list is read while still editing.
                boolean canEdit = memberAdapter.getCanEdit();
                if (canEdit) {
                    List<String> deleteList = memberAdapter.getDeleteList();
                    if (deleteList.size() > 0) {
                        deleteMember(deleteList);
                    }
                }
                memberAdapter.setCanEdit(!canEdit);
            }
        });
        // Falls back to -1 when the intent has no template id extra.
        temp_id = getIntent().getIntExtra(KEY_TEMP_ID, -1);
        String name = getIntent().getStringExtra(KEY_NAME);
        setTitleText(name);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list that getDataFromDB replaces; the two checkboxes are handed to
        // the adapter.
        memberAdapter = new GroupTemplateMemberAdapter(R.layout.item_name_selected, new ArrayList<>(),
                familyNameSelected, givenNameSelected);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(memberAdapter);
        // Must run after the adapter is created, since getDataFromDB calls
        // memberAdapter.replaceData.
        getDataFromDB();
    }

    /**
     * 从数据库中获取数据
     */
    public void getDataFromDB() {
        GroupTemplateMemberDbHelper.query(temp_id);
        groupTemplateMemberDBs = GroupTemplateMemberDbHelper.query(temp_id);
        // With no rows, the adapter keeps whatever it showed before and only an error toast
        // appears.
        if (groupTemplateMemberDBs.size() > 0) {
            memberAdapter.replaceData(groupTemplateMemberDBs);
        } else {
            showErrorToast(getString(R.string.member_not_exit));
        }
    }

    /**
     * 删除本地数据库中的群成员并且删除远程服务器上的群成员
     */
    private void deleteMember(List<String> deleteList) {
        // Only sizes are compared: with 3 loaded members and 3 selected, nothing is deleted, so at
        // least one member remains.
        if (groupTemplateMemberDBs.size() == deleteList.size()) {
            showErrorToast(getString(R.string.not_delete_all));
            return;
        }
        // Re-queried so the ids used for deletion come from the current database rows.
        List<GroupTemplateMemberDB> groupTemplateMemberDBS = GroupTemplateMemberDbHelper.query(temp_id);
        int delete = 0;
        StringBuilder stringBuilder = new StringBuilder();
        // Every row whose number matches a selected number is deleted, and its id is appended with
        // a trailing comma, e.g. ids 4 and 7 give "4,7,".
        for (String number : deleteList) {
            for (GroupTemplateMemberDB groupTemplateMemberDB : groupTemplateMemberDBS) {
                if (groupTemplateMemberDB.getNumber().equals(number)) {
                    int id = groupTemplateMemberDB.getId();
                    stringBuilder.append(id + ",");//加id用于网络请求
                    int delete_i = GroupTemplateMemberDbHelper.deleteById(id);
                    LogHelper.d("dbg ->" + "删除" + number + ",id= " + groupTemplateMemberDB.getId() + "，delete = " + delete_i);
                    // Only a result of -1 counts as a failed delete; any other result raises the
                    // count.
                    if (delete_i != -1) {
                        delete++;
                    }
                }
            }
        }
        // Server sync and the template update happen only if at least one row was deleted.
        if (delete != 0) {
            //删除数据库中群成员之后同步到服务器
            deleteMemberFromServer(temp_id, stringBuilder.toString());
            //更改GroupTemplateDbHelper数据库中的记录
            GroupTemplateDB groupTemplateDB = GroupTemplateDbHelper.queryById(temp_id);
            // The stored count drops by the number of successful row deletions, e.g. 5 - 2 = 3.
            groupTemplateDB.setCount(groupTemplateDB.getCount() - delete);
            String member = groupTemplateDB.getMember();
            List<String> members = new ArrayList<>();
            List<String> newMembers = new ArrayList<>();
            // The template keeps its member numbers as one ";"-separated string.
            String[] split = member.split(";");
            for (int i = 0; i < split.length; i++) {
                members.add(split[i]);
                newMembers.add(split[i]);
            }
            // Loops over the unchanged members copy while removing from newMembers, so the list
            // being iterated is never modified.
            for (String s : deleteList) {
                for (String member1 : members) {
                    if (s.equals(member1)) {
                        newMembers.remove(member1);
                    }
                }
            }

            // Rejoins without a trailing separator, e.g. ["a", "b"] becomes "a;b".
            StringBuilder mString = new StringBuilder();
            for (int i = 0; i < newMembers.size(); i++) {
                String s = newMembers.get(i);
                mString.append(s);
                if (i < newMembers.size() - 1) {
                    mString.append(";");
                }
            }
            groupTemplateDB.setMember(mString.toString());
            int update = GroupTemplateDbHelper.update(groupTemplateDB);
            LogHelper.d("dbg ->" + "更新 " + update);
            // Reloads so the adapter shows only the remaining members.
            getDataFromDB();
        }
    }

    /**
     * 删除服务器群组上的成员
     */
    private void deleteMemberFromServer(int id, String options) {
        // Runs asynchronously after the local rows are already gone; a failed request is not
        // rolled back and only shows a toast.
        RetrofitHelper.getInstance().getDefaultApi().deleteGroupMember(SdkInitApi.getSdkInitApi().getUserNumber(), options,id)
                .compose(RxScheduler.io_main())
                .subscribe(new MyObserver<HttpResult>() {
                    @Override
                    public void _onNext(HttpResult entity) {
                        // A successful result changes nothing on screen, and a failed one only
                        // shows the server's message.
                        if (!entity.isSuccess()) {
                            showShortToast(entity.getMessage());
                        }
                    }

                    @Override
                    public void _onError(String e) {
                        showShortToast("同步失败 " + e);
                    }
                });
    }
}
