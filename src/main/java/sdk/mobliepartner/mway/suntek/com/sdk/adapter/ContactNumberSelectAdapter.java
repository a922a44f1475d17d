/*
 * Binds contacts for the group-SMS picker, showing each contact's name, number and an index letter
 * header. The header appears only on the first row of each index group. setSelectMode and
 * setDeleteMode change flags without rebinding, so they take effect on the next bind, while
 * refreshSelectedList swaps the selected numbers and rebinds all rows.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.model.ContactBean;

/**
 * 短信群发选择联系人适配器
 */
public class ContactNumberSelectAdapter extends BaseQuickAdapter<ContactBean, BaseViewHolder> {

    boolean selectMode = false;
    boolean deleteMode = false;
    ArrayList<String> selectedList;

    public ContactNumberSelectAdapter(@LayoutRes int layoutResId, @Nullable List<ContactBean> data) {
        super(layoutResId, data);
    }

    public void refreshSelectedList(ArrayList<String> strings) {
        selectedList = strings;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactBean item) {
        // A contact with an empty name is shown under a fixed placeholder name.
        String name = TextUtils.isEmpty(item.getName()) ? "未命名" : item.getName();
        String phone = item.getTelephone();

        // selectedList must be set before select mode is enabled, because contains is called on
        // it.
        boolean isSelect = selectMode && selectedList.contains(phone);


        helper.setText(R.id.userName, name)
                .setText(R.id.number, item.getTelephone())
                .setText(R.id.tv_index, item.getIndex())
                .setGone(R.id.userCheck, isSelect)
                .setGone(R.id.remove_member, deleteMode);
        //是否显示索引
        int pos = helper.getAdapterPosition();
        // The rows must be sorted by index. For the indexes A, A, B, headers show on rows 0 and 2
        // only.
        boolean showIndex = pos == 0
                || !getData().get(pos - 1).getIndex().equals(item.getIndex());
        helper.setGone(R.id.tv_index, showIndex);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setDeleteMode(boolean isDelete) {
        this.deleteMode = isDelete;
    }
}
