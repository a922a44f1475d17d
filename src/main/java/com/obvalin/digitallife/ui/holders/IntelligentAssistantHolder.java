/*
 * Caches one list row's timestamp, title, tip and button text views plus one plain view, each
 * found by id once when the holder is built, so binding code sets them directly with no repeated
 * lookups.
 */
package com.obvalin.digitallife.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvalin.digitallife.R;

public class IntelligentAssistantHolder extends RecyclerView.ViewHolder {

    public TextView _timestampTv;
    public TextView _titleTv;
    public TextView _tipTv;
    public View v1;
    public TextView _buttonTv;

    public IntelligentAssistantHolder(View itemView) {
        super(itemView);
        _timestampTv = (TextView) itemView.findViewById(R.id.holder_timestamp_tv);
        _titleTv = (TextView) itemView.findViewById(R.id.holder_title_tv);
        _tipTv = (TextView) itemView.findViewById(R.id.holder_tip_tv);
        v1 = itemView.findViewById(R.id.v1);
        _buttonTv = (TextView) itemView.findViewById(R.id.holder_button_tv);
    }

}
