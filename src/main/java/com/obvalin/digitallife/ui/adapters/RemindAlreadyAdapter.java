/*
 * Lists saved reminder settings (MainSettingsBean.DataBean items) and handles taps on each row. A
 * long press opens a bottom dialog for that entry. A tap opens a settings screen chosen by the
 * entry's type code and, for known types, passes the bean as the "data_bean" extra.
 */
package com.obvalin.digitallife.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.activities.CustomRemindSettingsActivity;
import com.obvalin.digitallife.ui.activities.MainRemindSettingsActivity;
import com.obvalin.digitallife.ui.activities.RemindedSettingsActivity;
import com.obvalin.digitallife.ui.dialogs.DeleteSettingsBottomDialog;
import com.obvalin.digitallife.ui.holders.RemindAlreadyHolder;
import com.obvalin.digitallife.ui.models.MainSettingsBean;

import java.util.List;

public class RemindAlreadyAdapter extends RecyclerView.Adapter<RemindAlreadyHolder> {
    private List<MainSettingsBean.DataBean> _list;
    private Context _context;

    public RemindAlreadyAdapter(Context context) {
        _context = context;
    }

    public void setDataToAdapter(List<MainSettingsBean.DataBean> list) {
        // Does not notify, so the caller must refresh the adapter after setting data.
        _list = list;
    }

    @Override
    public RemindAlreadyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_remind_already, parent, false);
        return new RemindAlreadyHolder(view);
    }

    @Override
    public void onBindViewHolder(final RemindAlreadyHolder holder, int position) {
        // Declared final so both listeners capture the item of this binding rather than reading a
        // position later.
        final MainSettingsBean.DataBean bean = _list.get(position);
        if (holder != null){
            holder.setData(bean);
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DeleteSettingsBottomDialog bottomDialog = new DeleteSettingsBottomDialog(_context);
                // show() runs before the dialog is handed the bean through setData.
                bottomDialog.show();
                bottomDialog.setData(bean);
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 20, 30, 40 and 50 share the main settings screen and 60 opens the custom
                // screen. Any other value opens RemindedSettingsActivity, with no bean attached.
                switch (bean.getType()) {
                    case 20:
                    case 30:
                    case 40:
                    case 50:
                        Intent intent = new Intent(_context,MainRemindSettingsActivity.class);
                        // putExtra with a bean only compiles if its class is Serializable or
                        // Parcelable, so the screen receives its own copy.
                        intent.putExtra("data_bean",bean);
                        _context.startActivity(intent);

                        break;
                    case 60:
                        Intent intent1 = new Intent(_context,CustomRemindSettingsActivity.class);
                        intent1.putExtra("data_bean",bean);
                        _context.startActivity(intent1);
                        break;
                    default:
                        Intent intent3 = new Intent(_context,RemindedSettingsActivity.class);
                        _context.startActivity(intent3);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setDataToAdapter receives a non-null list.
        return _list != null ? _list.size() : 0;
    }
}
