/*
 * Shows a list of ProductModel items in a RecyclerView, using one of two row layouts per item.
 * setDatas replaces the list and redraws it. getItemViewType reads each item's subtype, and
 * onCreateViewHolder picks the layout from that value. onBindViewHolder then picks the setData
 * call by the holder's class, so the two steps must agree on which holder goes with which type.
 */
package com.obvalin.digitallife.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.holders.LifeSubjectDefaultHolder;
import com.obvalin.digitallife.ui.holders.LifeSubjectHolder;
import com.obvalin.digitallife.ui.models.ProductModel;

import java.util.List;

public class LifeSubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ProductModel> _list;
    private Context _context;

    public LifeSubjectAdapter(Context context) {
        _context = context;
    }

    public void setDatas(List<ProductModel> list) {
        // The list is held as given, not copied, and notifyDataSetChanged rebinds every row.
        _list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Only subtype 2 gets the LifeSubjectHolder layout; any other value, including 0, falls to
        // the default holder.
        if (viewType == 2) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_life_subject, parent, false);
            holder = new LifeSubjectHolder(inflate);
        } else {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_life_subject_default, parent, false);
            holder = new LifeSubjectDefaultHolder(inflate);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, which is 0 for a null list, so
        // a null list is not read here.
        return _list.get(position).subtype;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's class, not on the view type; any holder that is not a
        // LifeSubjectHolder is cast to the default type.
        if (holder instanceof LifeSubjectHolder) {
            ((LifeSubjectHolder) holder).setData(_context, _list.get(position));
        } else {
            ((LifeSubjectDefaultHolder) holder).setData(_context, _list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return _list == null ? 0 : _list.size();
    }
}
