/*
 * Groups a flat list of ApplicationServiceModel items into rows of up to four, with a group title
 * on the first row of each group. setDatas rebuilds two parallel lists: _list holds the rows and
 * _titleList holds the titles. They must stay the same length, because onBindViewHolder reads both
 * at the same position.
 */
package com.obvalin.digitallife.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.holders.ServiceHolder;
import com.obvalin.digitallife.ui.models.ApplicationServiceModel;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceHolder> {

    private Context _context;
    private List<List<ApplicationServiceModel>> _list;
    private List<String> _titleList;

    public ServiceAdapter(Context context) {
        _context = context;
        _list = new ArrayList<>();
        _titleList = new ArrayList<>();
    }

    public void setDatas(List<ApplicationServiceModel> list) {
        _list.clear();
        _titleList.clear();
        String temp = "";
        for (int i = 0; i < list.size(); i++) {
            ApplicationServiceModel m = list.get(i);
            // A new group starts at the first item, or when groupName differs from the previous
            // item's. Only neighbouring items with the same name are merged, so a name that
            // appears again later starts a second titled group. groupName must not be null.
            if (_list.isEmpty() || !m.groupName.equals(temp)) {
                _titleList.add(m.groupName);
                temp = m.groupName;
                _list.add(new ArrayList<ApplicationServiceModel>());
            } else {
                // A full row opens a continuation row with a null title. For example, six items in
                // group A give [A1..A4] titled A and [A5, A6] with no title.
                if (_list.get(_list.size() - 1).size() >= 4) {
                    _titleList.add(null);
                    _list.add(new ArrayList<ApplicationServiceModel>());
                }
            }

            _list.get(_list.size() - 1).add(m);
        }

        notifyDataSetChanged();
    }

    @Override
    public ServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_service, parent, false);
        return new ServiceHolder(view, _context);
    }

    @Override
    public void onBindViewHolder(ServiceHolder holder, int position) {
        holder.setData(_list.get(position), _titleList.get(position));
    }

    @Override
    public int getItemCount() {
        return _list.size();
    }
}
