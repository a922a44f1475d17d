/*
 * Lists the members of a group-SMS template. The user can tick whether each member's full name and
 * given name go into the preview text, set a custom call name in a dialog, and, in edit mode, tick
 * members for deletion. getShowName builds the preview text from the ticked name parts plus the
 * call name and stores it on the member. Toggling a name part updates the counts and the host's
 * select-all boxes, saves the member through GroupTemplateMemberDbHelper and rebinds all rows. The
 * call-name dialog saves locally, then pushes the change to the server and has the hosting
 * GroupTemplateShowActivity reload from the database.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.activity.GroupTemplateShowActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.HttpResult;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.MyObserver;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RxScheduler;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ToastUtil;

/**
 * APP选择短信群发模板展示适配器
 */
public class GroupTemplateMemberAdapter extends BaseQuickAdapter<GroupTemplateMemberDB, BaseViewHolder> {

    /**
     * Deletion ticks keyed by member number. Entries survive replaceData, and members that share a
     * number share one entry.
     */
    private Map<String, Boolean> checkMap = new HashMap<>();
    /**
     * Shows the deletion checkbox on every row. It is changed through setCanEdit, which rebinds
     * the rows.
     */
    private boolean canEdit;

    /**
     * Count of ticked full-name and given-name boxes. They are counted from the flags of each
     * loaded list and compared with the data size to drive the select-all boxes.
     */
    private int mFullNameSelectCount = 0;//姓名选择个数
    private int mGivenNameSelectCount = 0;//昵称选择个数
    /**
     * Select-all boxes owned by the host screen. This adapter only sets their checked state.
     */
    private CheckBox mFullNameSelectAll;
    private CheckBox mGivenNameSelectAll;


    public GroupTemplateMemberAdapter(@LayoutRes int layoutResId,
                                      @Nullable List<GroupTemplateMemberDB> data,
                                      CheckBox fullNameSelectAll,
                                      CheckBox givenNameSelectAll) {
        super(layoutResId, data);
        mFullNameSelectAll = fullNameSelectAll;
        mGivenNameSelectAll = givenNameSelectAll;
        // Runs after super so that the initial data is already in place to be counted.
        countSelected();
    }

    @Override
    public void replaceData(Collection<? extends GroupTemplateMemberDB> data) {
        // The counts are rebuilt from the new list so that they match the stored flags.
        super.replaceData(data);
        countSelected();
    }

    /**
     * Counts the loaded members whose full-name and given-name flags are set.
     */
    private void countSelected() {
        mFullNameSelectCount = 0;
        mGivenNameSelectCount = 0;
        for (GroupTemplateMemberDB member : getData()) {
            if (member.getHasFullName()) mFullNameSelectCount++;
            if (member.getHasGivenName()) mGivenNameSelectCount++;
        }
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GroupTemplateMemberDB item) {
        helper.setGone(R.id.checkbox, canEdit);

        Boolean check = checkMap.get(item.getNumber());
        // A missing map entry means unchecked. The recycled row's listener still writes under its
        // old number, so it is dropped before the change and bound again below.
        ((CheckBox) helper.getView(R.id.checkbox)).setOnCheckedChangeListener(null);
        // The call-name button and both name boxes are always shown. Their text labels are hidden,
        // and setVisible(false) keeps their layout space, unlike setGone. The box texts are
        // cleared so only the tick marks appear.
        helper.setChecked(R.id.checkbox, check == null ? false : check)
                .setChecked(R.id.family_name_selected, item.getHasFullName())
                .setChecked(R.id.given_name_selected, item.getHasGivenName())
                .setGone(R.id.call_name_selected, true)
                .setGone(R.id.tv_callname, false)
                .setGone(R.id.family_name_selected, true)
                .setVisible(R.id.tv_family_name_selected, false)
                .setVisible(R.id.given_name_selected, true)
                .setVisible(R.id.tv_given_name_selected, false)
                .setText(R.id.family_name_selected, "")
                .setText(R.id.given_name_selected, "")
                .setText(R.id.full_name, TextUtils.isEmpty(item.getName()) ? item.getNumber() : item.getName())
                .setTextColor(R.id.full_name, mContext.getResources().getColor(R.color.black));

        // The preview text is recomputed on every bind and written back to the item in memory
        // only. Saving happens in the click handlers.
        String showText = getShowName(item);
        item.setShowText(showText);
        helper.setText(R.id.sms_priview_name, item.getShowText());
        helper.setTextColor(R.id.sms_priview_name, mContext.getResources().getColor(R.color.black));

        //设置各选择按钮监听回调
        setCheckBoxListener(helper, item);
    }


    /**
     * Joins the ticked full name, the ticked given name and the call name with no separator. The
     * call name is added whenever it is non-empty. For example, full name F ticked, given name G
     * unticked and call name C give "FC".
     */
    private String getShowName(GroupTemplateMemberDB item) {
        StringBuilder builder = new StringBuilder();
        if (item.getHasFullName() && !TextUtils.isEmpty(item.getFullName()))
            builder.append(item.getFullName());
        if (item.getHasGivenName() && !TextUtils.isEmpty(item.getGivenName()))
            builder.append(item.getGivenName());
        if (!TextUtils.isEmpty(item.getCallName()))
            builder.append(item.getCallName());
        return builder.toString();
    }

    /**
     * 设置各选择按钮监听回调
     *
     * @param item 当前item项数据
     */
    private void setCheckBoxListener(BaseViewHolder helper, final GroupTemplateMemberDB item) {
        // A click listener rather than a change listener, so the setChecked calls in convert do
        // not alter the counts.
        helper.getView(R.id.family_name_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    mFullNameSelectCount++;
                } else {
                    mFullNameSelectCount--;
                }
                // The select-all box is ticked only when every member is ticked. With 3 members
                // and 2 ticked, ticking the third makes the count 3, which equals the size, so the
                // box is ticked.
                if (mFullNameSelectCount != getData().size()) {
                    mFullNameSelectAll.setChecked(false);
                } else {
                    mFullNameSelectAll.setChecked(true);
                }
                // The member's flag follows the box state after the click. The saved row count
                // returned by update is only logged.
                item.setHasFullName(((CheckBox) view).isChecked());
                item.setShowText(getShowName(item));
                long result = GroupTemplateMemberDbHelper.update(item);
                LogHelper.d("kpr ->update " + result);
                // Rebinds every row so that the preview text and box states are redrawn from the
                // data.
                notifyDataSetChanged();
            }
        });

        // Mirrors the full-name handler for the given-name count, select-all box and flag.
        helper.getView(R.id.given_name_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    mGivenNameSelectCount++;
                } else {
                    mGivenNameSelectCount--;
                }
                if (mGivenNameSelectCount != getData().size()) {
                    mGivenNameSelectAll.setChecked(false);
                } else {
                    mGivenNameSelectAll.setChecked(true);
                }
                item.setHasGivenName(((CheckBox) view).isChecked());
                item.setShowText(getShowName(item));
                long result = GroupTemplateMemberDbHelper.update(item);
                LogHelper.d("kpr ->update " + result);
                notifyDataSetChanged();
            }
        });

        helper.getView(R.id.call_name_selected).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                //用户自定义
                View userDefinedView = mLayoutInflater.inflate(R.layout.dialog_name_user_defined, null);
                final EditText inputEditText = (EditText) userDefinedView.findViewById(R.id.input);
                inputEditText.setText(item.getCallName());
                Button clearBtn = (Button) userDefinedView.findViewById(R.id.clear);

                final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                clearBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputEditText.setText("");
                    }
                });
                dialog.setView(userDefinedView).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK stores the entered call name, sets the preview flag, rebuilds the
                        // preview text and saves the member. A result greater than 0 counts as
                        // success.
                        item.setCallName(inputEditText.getText().toString());
                        item.setHasPriview(true);
                        item.setShowText(getShowName(item));
                        long result =
                                GroupTemplateMemberDbHelper.update(item);
                        LogHelper.d("kpr ->update" + result);
                        dialogInterface.dismiss();
                        if (result > 0) {
                            // mContext is cast to GroupTemplateShowActivity, so the adapter must
                            // be created with that activity as its context.
                            ToastUtil.showSuccessToast((GroupTemplateShowActivity) mContext
                                    , "", "更改成功");
                            // The server update is made only after the local save succeeds. The
                            // host then reloads its list from the database.
                            updateMemberFromServer(item);
                            ((GroupTemplateShowActivity) mContext).getDataFromDB();
                        } else {
                            ToastUtil.showSuccessToast((GroupTemplateShowActivity) mContext
                                    , "", "更改失败");
                        }

                    }
                }).setNegativeButton(R.string.cancel, null).show();

            }
        });


        CheckBox checkBox = helper.getView(R.id.checkbox);
        // Bound after setChecked in convert, so the bind itself records nothing. Later user
        // changes are stored under this row's number.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkMap.put(item.getNumber(), b);
            }
        });

    }

    /**
     * 设置姓名全选
     */
    private void setFullNameSelectAll(boolean isChecked) {
        for (int i = 0; i < getData().size(); i++) {
            getData().get(i).setHasFullName(isChecked);
        }
        mFullNameSelectCount = getData().size();
    }

    /**
     * 设置昵称全选
     */
    private void setGivenNameSelectAll(boolean isChecked) {
        for (int i = 0; i < getData().size(); i++) {
            getData().get(i).setHasGivenName(isChecked);
        }
        mGivenNameSelectCount = getData().size();
    }

    public boolean getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        notifyDataSetChanged();
    }

    /**
     * 获取删除成员列表
     */
    public List<String> getDeleteList() {
        List<String> result = new ArrayList<>();
        Set<Map.Entry<String, Boolean>> entries = checkMap.entrySet();
        for (Map.Entry<String, Boolean> entry :
                entries) {
            if (entry.getValue()) result.add(entry.getKey());
        }
        return result;
    }


    /**
     * Sends the user number, template id, member id, the three flags as 1 or 0, the preview text
     * and the call name. A non-success result or an error shows a toast, and a successful update
     * shows nothing.
     */
    private void updateMemberFromServer(GroupTemplateMemberDB member) {
        RetrofitHelper.getInstance().getDefaultApi()
                .updateGroupMember(
                        SdkInitApi.getSdkInitApi().getUserNumber(),
                        member.getTempId(),
                        member.getId(),
                        member.getHasGivenName() ? 1 : 0,
                        member.getHasPriview() ? 1 : 0,
                        member.getHasFullName() ? 1 : 0,
                        member.getShowText(),
                        member.getCallName()
                )
                .compose(RxScheduler.<HttpResult>io_main())
                .subscribe(new MyObserver<HttpResult>() {
                    @Override
                    public void _onNext(HttpResult httpResult) {
                        if (!httpResult.isSuccess())
                            ToastUtil.showShortToast(httpResult.getMessage());
                    }

                    @Override
                    public void _onError(String msg) {
                        ToastUtil.showShortToast(msg);
                    }
                });
    }
}
