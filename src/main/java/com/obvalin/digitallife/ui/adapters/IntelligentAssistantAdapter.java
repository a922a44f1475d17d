/*
 * Shows assistant messages as cards. Each card shows a timestamp only when the message's isTime
 * flag is set, then its title and text. An action button appears only when the link URL is
 * non-empty. The "默认" link opens RemindMeActivity, and any other link opens the web view. The
 * spacer v1 is shown only under the last card.
 */
package com.obvalin.digitallife.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.activities.RemindMeActivity;
import com.obvalin.digitallife.ui.activities.WebviewActivity;
import com.obvalin.digitallife.ui.holders.IntelligentAssistantHolder;
import com.obvalin.digitallife.ui.models.MessageBean;
import com.obvalin.digitallife.utils.TimeStampUtils;

import java.util.ArrayList;

public class IntelligentAssistantAdapter extends RecyclerView.Adapter<IntelligentAssistantHolder> {
    private Context _context;
    private ArrayList<MessageBean.DataBean.MsgListBean> _list;

    public IntelligentAssistantAdapter(Context context, ArrayList<MessageBean.DataBean.MsgListBean> list) {
        _context = context;
        _list = list;
    }

    @Override
    public IntelligentAssistantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_intelligent_assistant, parent, false);
        return new IntelligentAssistantHolder(view);
    }

    @Override
    public void onBindViewHolder(IntelligentAssistantHolder holder, int position) {
        // A null entry skips all content binding, but the last-row spacer is still set below.
        final MessageBean.DataBean.MsgListBean bean = _list.get(position);
        if (bean != null) {
            // Both branches set visibility explicitly, because recycled holders keep whatever
            // state they had before.
            if (_list.get(position).getIsTime()) {
                holder._timestampTv.setVisibility(View.VISIBLE);
                holder._timestampTv.setText(TimeStampUtils.getTimeStamp(bean.getDatetime()));
            } else {
                holder._timestampTv.setVisibility(View.GONE);
            }
            holder._titleTv.setText(bean.getTitle());
            holder._tipTv.setText(bean.getMsg());

            // getLinkurl must not be null. An empty string hides the button.
            if (bean.getLinkurl().isEmpty()) {
                holder._buttonTv.setVisibility(View.GONE);
            } else {
                holder._buttonTv.setVisibility(View.VISIBLE);
                holder._buttonTv.setText(bean.getLinktitle());
                holder._buttonTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This exact literal selects the native reminder screen. Any other value
                        // is opened as a URL.
                        if (bean.getLinkurl().equals("默认")) {
                            Intent intent = new Intent(_context, RemindMeActivity.class);
                            _context.startActivity(intent);
                        } else {
                            WebviewActivity.gotoWebviewActivity(_context, bean.getLinkurl());
                        }

                    }
                });
            }

        }

        // The spacer shows only on the final row. For example, with 5 items it shows only at
        // position 4.
        if (_list.size() > 0 && position == _list.size() - 1) {
            holder.v1.setVisibility(View.VISIBLE);
        } else {
            holder.v1.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return _list == null ? 0 : _list.size();
    }

}
