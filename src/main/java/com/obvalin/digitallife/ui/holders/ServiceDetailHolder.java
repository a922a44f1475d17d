/*
 * Holds the name, total and remaining TextViews and a progress bar for one service detail row.
 * Every view is looked up once in the constructor and filled in by the adapter.
 */
package com.obvalin.digitallife.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvalin.digitallife.R;

public class ServiceDetailHolder extends RecyclerView.ViewHolder {

	public TextView holder_name_tv;
	public TextView holder_total_tv;
	public TextView holder_remaind_tv;
	public ProgressBar act_pb;
	
	public ServiceDetailHolder(View itemView) {
		super(itemView);
		
		holder_name_tv = (TextView) itemView.findViewById(R.id.holder_name_tv);
		holder_total_tv = (TextView) itemView.findViewById(R.id.holder_total_tv);
		holder_remaind_tv = (TextView) itemView.findViewById(R.id.holder_remaind_tv);
		act_pb = (ProgressBar) itemView.findViewById(R.id.act_pb);
		
		
	}

}
