/*
 * Lists the group send templates stored locally and lets the user view, use or delete each one.
 * initView loads all templates from GroupTemplateDbHelper into a BaseQuickAdapter. It also
 * subscribes to the "REFRESH_GROUP_TEMP" event, which fetches the user's templates from the server
 * and then either asks whether to overwrite the local ones or saves them through GroupTempUtil.
 * Local changes made here end with refreshList, which reloads the whole table into the adapter.
 * Deleting removes the template and its members locally first, then asks the server to delete it.
 * Hiding or showing the fragment posts its visibility on the RxBus.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.functions.Consumer;

import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.activity.GroupTemplateShowActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.activity.MessageActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.model.GroupTempResp;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.HttpResult;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.MyObserver;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RxScheduler;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.ServerResponseFunc;
import sdk.mobliepartner.mway.suntek.com.sdk.rxbus.RxBus;
import sdk.mobliepartner.mway.suntek.com.sdk.util.GroupTempUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ToastUtil;

public class GroupModelFragment extends BaseFragment {

    /**
     * Bound in initView from the shared layout_recyclerview layout.
     */
    RecyclerView recyclerView;
    private BaseQuickAdapter<GroupTemplateDB, BaseViewHolder> adapter;

    /**
     * Request code for GroupTemplateShowActivity. When a result comes back with this code, the
     * list is reloaded whatever the result code.
     */
    private final int REQUEST_CODE = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        List<GroupTemplateDB> data = GroupTemplateDbHelper.queryAll();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Each row shows the template name and member count and wires three buttons. Listeners are
        // set again on every bind, replacing those of a recycled view, so a click always acts on
        // the item currently bound.
        adapter = new BaseQuickAdapter<GroupTemplateDB, BaseViewHolder>(R.layout.group_send_model_item_layout, data) {

            @Override
            protected void convert(BaseViewHolder helper, final GroupTemplateDB item) {
                helper.setText(R.id.tv_name, item.getName());
                helper.setText(R.id.tv_count, getString(R.string.people, item.getCount()));
                helper.getView(R.id.look).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), GroupTemplateShowActivity.class);
                        intent.putExtra("name", item.getName());
                        intent.putExtra("temp_id", item.getId());
                        // Started from the fragment rather than the activity so that this
                        // fragment's onActivityResult receives the REQUEST_CODE result.
                        GroupModelFragment.this.startActivityForResult(intent, REQUEST_CODE);
                    }
                });
                helper.getView(R.id.use).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the template's member string, id and thread id on to
                        // MessageActivity.
                        toMessageActivity(item.getMember(), item.getId(), item.getThread_id());
                    }
                });
                helper.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delete(item.getName(), item.getId());
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        // Registered through mRxManager so the subscription is cleared in onDestroyView. The
        // Boolean payload chooses between asking the user and saving directly.
        mRxManager.on("REFRESH_GROUP_TEMP", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean showDialog) throws Exception {
                showShortToast(getString(R.string.update_now_wait));
                getGroupTempFromServer(showDialog);//showDialog:是否判断覆盖本地
            }
        });
    }

    /**
     * 从服务器同步模板
     */
    public void getGroupTempFromServer(final boolean showDialog) {
        // RxScheduler.io_main sets the threads for the request and its callbacks.
        // ServerResponseFunc turns the response into a GroupTempResp before MyObserver's callbacks
        // run, and errors only show a toast.
        RetrofitHelper.getInstance().getDefaultApi().getGroupTempLate(SdkInitApi.getSdkInitApi().getUserNumber())
                .compose(RxScheduler.io_main())
                .map(new ServerResponseFunc<GroupTempResp>())
                .subscribe(new MyObserver<GroupTempResp>() {
                    @Override
                    public void _onNext(GroupTempResp groupTempResp) {
                        // With showDialog false, the server templates are saved without clearing
                        // local ones first.
                        if (showDialog) {
                            showIfOverWriteDialog(groupTempResp);
                        } else {
                            saveToLocalAndRefresh(groupTempResp);
                        }
                    }

                    @Override
                    public void _onError(String e) {
                        ToastUtil.showShortToast(e);
                    }
                });
    }

    private void showIfOverWriteDialog(final GroupTempResp groupTempResp) {
        // Both buttons save the server templates. Only the positive "覆盖" button first deletes
        // every local template and its members.
        new android.support.v7.app.AlertDialog.Builder(mContext)
                .setMessage("即将同步 " + groupTempResp.getTemp().size() + " 个模板，是否覆盖本地模板？")
                .setPositiveButton("覆盖", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        overWriteGroupTemp(groupTempResp);
                    }
                })
                .setNegativeButton("不覆盖", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveToLocalAndRefresh(groupTempResp);
                        // The toast reports the server count even when the list was empty and
                        // saveToLocalAndRefresh saved nothing.
                        ToastUtil.showShortToast(getString(R.string.group_modle_refreshed) + groupTempResp.getTemp().size());
                    }
                })
                .show();
    }

    private void saveToLocalAndRefresh(GroupTempResp groupTempResp) {
        // An empty server list saves nothing and leaves the displayed list untouched.
        if (groupTempResp.getTemp().size() != 0) {
            GroupTempUtil.saveGroupTempToLocal(groupTempResp);
            refreshList();
        }
    }

    private void overWriteGroupTemp(GroupTempResp groupTempResp) {
        // Local templates and their members are removed before saving, so an empty server list
        // leaves no templates at all.
        for (GroupTemplateDB groupTemplateDB : GroupTemplateDbHelper.queryAll()) {
            // Members are removed per template id before deleteAll, because once the templates are
            // gone their ids can no longer be listed to find the members.
            GroupTemplateMemberDbHelper.deleteByTempId(groupTemplateDB.getId());
        }
        int deleteAll = GroupTemplateDbHelper.deleteAll();
        LogHelper.d("dbg ->GroupTemp deleteAll " + deleteAll);
        GroupTempUtil.saveGroupTempToLocal(groupTempResp);
        ToastUtil.showShortToast(getString(R.string.group_modle_refreshed) + groupTempResp.getTemp().size());
        refreshList();
    }

    private void delete(final String name, final int id) {
        // Deletion happens only after the user confirms. The local rows go first and the list
        // refreshes at once; the server delete follows, and its failure is only reported by toast,
        // so the local deletion stays.
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_template, name))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Removes the template row, then all member rows keyed by the same
                        // template id; both counts are only logged.
                        int delete = GroupTemplateDbHelper.delete(id);
                        int count = GroupTemplateMemberDbHelper.deleteByTempId(id);
                        LogHelper.d("dbg ->delete GroupTemplate" + delete);
                        LogHelper.d("dbg ->delete GroupTemplateMember " + count);
                        showSuccessToast(R.string.delete_success);
                        refreshList();
                        deleteGroupTempFromServer(id);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    private void refreshList() {
        List<GroupTemplateDB> data = GroupTemplateDbHelper.queryAll();
        // replaceData swaps in the adapter's entire list, so the screen matches the table as now
        // stored.
        adapter.replaceData(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and returned data are ignored; returning from the show screen with this
        // request code is enough to reload.
        if (REQUEST_CODE == requestCode) {
            refreshList();
        }
    }

    private void toMessageActivity(String member, int temp_id, String thread_id) {
        Intent chatIntent = new Intent(getActivity(), MessageActivity.class);
        chatIntent.putExtra("number", member);
        // thread_id is passed as a String, as getThread_id returns it, while temp_id goes as an
        // int.
        chatIntent.putExtra("thread_id", thread_id);
        chatIntent.putExtra("temp_id", temp_id);
        chatIntent.putExtra("isFromGroupTemp", true);
        startActivity(chatIntent);
    }

    private void deleteGroupTempFromServer(final int tempId) {
        // The template id is sent as a string along with the user's number.
        RetrofitHelper.getInstance().getDefaultApi().deleteGroupTempLate(SdkInitApi.getSdkInitApi().getUserNumber(), tempId + "")
                .compose(RxScheduler.<HttpResult>io_main())
                .subscribe(new MyObserver<HttpResult>() {
                    @Override
                    public void _onNext(HttpResult httpResult) {
                        // Only a failed result is reported. A successful one needs no action
                        // because the local rows are already gone.
                        if (!httpResult.isSuccess()) {
                            showShortToast(httpResult.getMessage());
                            showShortToast("同步失败 " + httpResult.getMessage());
                            LogHelper.e("dbg ->同步失败 " + httpResult.getMessage());
                        }
                    }

                    @Override
                    public void _onError(String e) {
                        showShortToast("同步失败" + e);
                        LogHelper.e("dbg ->deleteGroupTempFromServer " + e);
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The event carries !hidden, so it posts true when the fragment becomes visible and false
        // when it is hidden.
        RxBus.getInstance().post("event_group_temp_fragment_visiable",!hidden);
    }
}
