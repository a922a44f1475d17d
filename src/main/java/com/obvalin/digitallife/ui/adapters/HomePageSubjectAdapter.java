/*
 * Shows a list of subjects, with a layout chosen by each item's subtype. getItemViewType returns
 * the subtype, onCreateViewHolder maps it to a holder and layout, and onBindViewHolder hands the
 * item to that holder based on its class. setDatas replaces the list and refreshes every row.
 */
package com.obvalin.digitallife.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.holders.SubjectDefaultHolder;
import com.obvalin.digitallife.ui.holders.SubjectFourHolder;
import com.obvalin.digitallife.ui.holders.SubjectNormalHolder;
import com.obvalin.digitallife.ui.holders.SubjectTwoHolder;
import com.obvalin.digitallife.ui.models.SubjectModel;

import java.util.List;

public class HomePageSubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SubjectModel> _list;
    private Context _context;
    private LayoutInflater _inflater;

    public HomePageSubjectAdapter(Context context) {
        _context = context;
        _inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<SubjectModel> datas) {
        this._list = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType is the raw subtype value. 3 maps to the "two" layout, 4 to "four", and 1 to
        // "normal". Any other value, such as 0 or 2, falls to the default holder.
        switch (viewType) {
            case 3:
                View view2 = _inflater.inflate(R.layout.holder_subject_two, parent, false);
                holder = new SubjectTwoHolder(view2);
                break;
            case 4:
                View view4 = _inflater.inflate(R.layout.holder_subject_four, parent, false);
                holder = new SubjectFourHolder(view4);
                break;
            case 1:
                View view5 = _inflater.inflate(R.layout.holder_subject_normal, parent, false);
                holder = new SubjectNormalHolder(view5);
                break;
            default:
                View view11 = _inflater.inflate(R.layout.holder_subject_default, parent, false);
                holder = new SubjectDefaultHolder(view11);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return _list.get(position).subtype;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than by subtype, so this chain must stay in step
        // with onCreateViewHolder. The final branch casts anything else to SubjectDefaultHolder.
        if (holder instanceof SubjectNormalHolder) {
            ((SubjectNormalHolder) holder).setData(_list.get(position), _context);
        } else if (holder instanceof SubjectTwoHolder) {
            ((SubjectTwoHolder) holder).setData(_list.get(position), _context);
        } else if (holder instanceof SubjectFourHolder) {
            ((SubjectFourHolder) holder).setData(_list.get(position), _context);
        } else {
            ((SubjectDefaultHolder) holder).setData(_list.get(position), _context);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 items, so getItemViewType and onBindViewHolder never run before
        // setDatas.
        return _list == null ? 0 : _list.size();
    }
}
