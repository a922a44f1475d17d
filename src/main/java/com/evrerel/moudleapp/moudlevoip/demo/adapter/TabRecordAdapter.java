/*
 * Shows call-log records as RecyclerView rows and forwards taps and long presses on a row to a
 * listener. Each bind sets the row's name with a count suffix, a red or dark name color by
 * direction, either the number or a conference label, a relative start time, and an icon chosen by
 * direction. getDetailFormattedTime and parseTypeImg turn the stored start time and direction code
 * into that text and icon.
 */
package com.evrerel.moudleapp.moudlevoip.demo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.moudleapp.moudlevoip.R;
import com.evrerel.moudleapp.moudlevoip.bean.CallRecordBean;
import com.evrerel.moudleapp.moudlevoip.manager.OnAdapterClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TabRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CallRecordBean> list = null;
    private OnAdapterClickListener<CallRecordBean> mListener = null;

    public TabRecordAdapter(List<CallRecordBean> list, Context context, OnAdapterClickListener listener) {
        this.list = list;
        this.mListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voip_adapter_reocrd_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CallRecordBean voipCallLog = list.get(position);
        initViewHolder((ViewHolder) holder, voipCallLog);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void initViewHolder(final ViewHolder holder, final CallRecordBean voipCallLog) {
        // Listeners are replaced on every bind so a recycled row always reports the record it
        // currently shows.
        holder.mContactMainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemClick(voipCallLog);
            }
        });
        holder.mContactMainRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mListener!=null)
                    mListener.onItemLongClick(voipCallLog);
                // Returning false leaves the long press unconsumed, so when the finger lifts the
                // click listener also runs and onItemClick follows onItemLongClick.
                return false;
            }
        });

        // The suffix is the size of the start-and-last array in full-width parentheses, left off
        // when the size is 1: a record named A with 3 entries shows A（3）, and one with a single
        // entry shows A.
        String name = voipCallLog.getName() + (voipCallLog.getStartAndLastArray().size() == 1 ? "" : "（" + voipCallLog.getStartAndLastArray().size() + "）");
        // Every full-width comma in the name becomes an ASCII comma; the full-width parentheses of
        // the count are left as they are.
        holder.mCallNameTv.setText(name.replaceAll("，", ","));
        // direction 3: missed incoming call
        if(voipCallLog.getDirection() == 3){
            holder.mCallNameTv.setTextColor(Color.parseColor("#FF4C4C"));
        }else{
            // The else branch resets the color because a recycled holder may still carry the red
            // from a missed-call row.
            holder.mCallNameTv.setTextColor(Color.parseColor("#333333"));
        }
        // call type 2: conference call
        if(2==voipCallLog.getCallType()){
            // Conference rows force the number view visible, while the other branch only replaces
            // its text and keeps whatever visibility the view already has; the literal 2 equals
            // CallRecord.CALL_TYPE_CONF.
            holder.mCallNumberTv.setVisibility(View.VISIBLE);
            holder.mCallNumberTv.setText("多方通话");
        }else{
            holder.mCallNumberTv.setText(voipCallLog.getCallNumber());
        }
        // A start time of 0 leaves the time view empty.
        holder.mCallTimeTv.setText(getDetailFormattedTime(voipCallLog.getStartTime()));
        // Directions other than 1, 2, 3 and 5 make parseTypeImg return resource id 0.
        holder.mCallTypeIv.setImageResource(parseTypeImg(voipCallLog.getDirection()));
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView mCallTimeTv;
        protected TextView mCallNameTv;
        protected TextView mCallNumberTv;
        protected LinearLayout mCallActionLL;
        protected ImageView mCallTypeIv;
        protected RelativeLayout mContactMainRl;

        /**
         * Runs once from the constructor, so binds read cached views instead of calling
         * findViewById.
         */
        private void assignViews(View convertView) {
            mContactMainRl = (RelativeLayout) convertView.findViewById(R.id.contact_main_rl);
            mCallTypeIv = (ImageView) convertView.findViewById(R.id.call_type_iv);
            mCallActionLL = (LinearLayout) convertView.findViewById(R.id.call_action_ll);
            mCallTimeTv = (TextView) convertView.findViewById(R.id.call_time_tv);
            mCallNameTv = (TextView) convertView.findViewById(R.id.call_name_tv);
            mCallNumberTv = (TextView) convertView.findViewById(R.id.call_number_tv);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            assignViews(itemView);
        }
    }

    /**
     * Formats a call start time in milliseconds: today gives "HH:mm", one or two days back gets a
     * day prefix, anything else "MM-dd HH:mm". A time of 0 gives "".
     */
    public static String getDetailFormattedTime(long time) {
        String strTime = "";
        if (time != 0) {
            // Both Time objects use the default time zone, so their year, month and day fields can
            // be compared directly.
            Time t = new Time();
            t.set(time);

            Time today = new Time();
            today.setToNow();

            Locale defloc = Locale.getDefault();
            SimpleDateFormat sdf;
            // Each Julian day number is shifted by that moment's own offset from GMT, so the
            // difference counts calendar days, not 24-hour spans: a call at 23:50 yesterday
            // checked at 00:10 today gives 1. A future time on another day gives a negative count
            // and falls to the MM-dd pattern.
            int days = Time.getJulianDay(today.toMillis(false), today.gmtoff) - Time.getJulianDay(time, t.gmtoff);
            if (today.year == t.year && today.month == t.month && today.monthDay == t.monthDay) {
                sdf = new SimpleDateFormat("HH:mm", defloc);
            } else if (days == 1) {
                // The Chinese characters are not pattern letters, so SimpleDateFormat prints them
                // as literal text ahead of the hour and minute.
                sdf = new SimpleDateFormat("昨天 HH:mm", defloc);
            } else if (days == 2) {
                sdf = new SimpleDateFormat("前天 HH:mm", defloc);
            } else {
                // This pattern has no year, so the same month and day from different years print
                // alike.
                sdf = new SimpleDateFormat("MM-dd HH:mm", defloc);
            }
            strTime = sdf.format(new Date(time));
        }
        return strTime;
    }

    public int parseTypeImg(int direction) {
        int resId = 0;
        // 1 and 5 share the incoming icon; 3 is also the direction initViewHolder paints red.
        if (direction == 1 || direction == 5) {
            resId = R.mipmap.icon_video_callin;
        } else if (direction == 2) {
            resId = R.mipmap.icon_video_callout;
        } else if (direction == 3) {
            resId = R.mipmap.icon_video_uncallin;
        }
        return resId;
    }
}
