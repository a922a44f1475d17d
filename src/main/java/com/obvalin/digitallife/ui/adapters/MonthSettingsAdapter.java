/*
 * Lists the day numbers 1 to 28 and lets the user pick one. The chosen day is kept as a 1-based
 * number in _currentPos. setCurrentPos sets it from text, a tap on a row sets it to that row's
 * position + 1, and getCurrentPos reads it back. A row gets the pressed background when its
 * position equals the day minus one.
 */
package com.obvalin.digitallife.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.holders.MonthSettingsHolder;

import java.util.ArrayList;

public class MonthSettingsAdapter extends RecyclerView.Adapter<MonthSettingsHolder> {
    private Context _context;
    private ArrayList<String> _list;
    /**
     * 1-based day; it stays 0 until set, and 0 matches no row, so nothing is highlighted.
     */
    private int _currentPos;

    public MonthSettingsAdapter(Context context) {
        _context = context;
        _list = new ArrayList<>();
        // Labels run from "1" to "28", so position p shows day p + 1.
        for (int i = 1; i <= 28; i++) {
            _list.add(i + "");
        }
    }

    public void setCurrentPos(String str) {
        // Throws NumberFormatException on text that is not a number; a value of 0 or 29 and up is
        // stored but highlights no row.
        _currentPos = Integer.parseInt(str);
    }

    @Override
    public MonthSettingsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MonthSettingsHolder(inflater.inflate(R.layout.holder_month_settings,parent,false));
    }

    @Override
    public void onBindViewHolder(MonthSettingsHolder holder, final int position) {
        holder.holder_month_tv.setText(_list.get(position));
        if(_currentPos - 1 == position){
            holder.holder_month_tv.setBackgroundResource(R.drawable.xiaozhushou_btn_riqi_press);
        }else{
            // Clears the background so a recycled row does not keep an old highlight.
            holder.holder_month_tv.setBackgroundResource(0);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _currentPos = position + 1;
                // Refreshes every row so the previously chosen row is rebound and loses its
                // background.
                notifyDataSetChanged();
            }
        });
    }

    public int getCurrentPos(){
        return _currentPos;
    }
    @Override
    public int getItemCount() {
        return _list.size();
    }
}
