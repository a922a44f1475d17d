/*
 * Caches the single month TextView of a month-settings list row so an adapter can set its text
 * without repeated lookups.
 */
package com.obvalin.digitallife.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvalin.digitallife.R;

public class MonthSettingsHolder extends RecyclerView.ViewHolder {

	public TextView holder_month_tv;
	public MonthSettingsHolder(View itemView) {
		super(itemView);
		
		holder_month_tv = (TextView) itemView.findViewById(R.id.holder_month_tv);
	}

}
