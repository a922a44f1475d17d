/*
 * Supplies a grid of message templates, either loaded with MessageTempLateDbHelper.queryAll or
 * passed in. Each cell shows the template's small image through Glide and a preview button. The
 * single index mDefIndex decides which cell shows the check view: setIconIndex changes it and
 * redraws, getIconIndex reads it back, and getTempBody returns a template's body by position.
 * update re-queries the database and redraws.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.activity.PreviewActivity;
import sdk.mobliepartner.mway.suntek.com.sdk.database.MessageTempLateDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.MessageTempLateDbHelper;

public class TemplateMessageAdapter extends BaseAdapter {

    private Context mContext;
    private List<MessageTempLateDB> messageTempLateDBs;

    /**
     * Index of the marked cell; -1 marks none, since no position equals it.
     */
    private int mDefIndex = -1;

    public TemplateMessageAdapter(Context context) {
        mContext = context;
        messageTempLateDBs = MessageTempLateDbHelper.queryAll();
    }

    /**
     * Keeps the passed list reference, so later changes to that list show up on the next redraw.
     */
    public TemplateMessageAdapter(Context context, List<MessageTempLateDB> messageTempLateDBs) {
        this.mContext = context;
        this.messageTempLateDBs = messageTempLateDBs;
    }

    public void setIconIndex(int iconIndex) {
        mDefIndex = iconIndex;
        notifyDataSetChanged();
    }

    public int getIconIndex(){
        return mDefIndex;
    }


    @Override
    public int getCount() {
        return messageTempLateDBs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the template.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.gird_item, parent,false);
            holder = new ViewHolder();
            holder.preview_btn = (TextView) view.findViewById(R.id.preview_btn);
            holder.check_text_view = (CheckedTextView) view.findViewById(R.id.check_text_view);
            holder.iv_temp = (ImageView) view.findViewById(R.id.iv_temp);
            view.setTag(holder);
        } else {
            holder = ((ViewHolder) view.getTag());
        }
        // Both branches set visibility, so a recycled cell never keeps the mark of its earlier
        // position.
        if (position==mDefIndex){
            holder.check_text_view.setVisibility(View.VISIBLE);
        }else {
            holder.check_text_view.setVisibility(View.GONE);
        }
       final MessageTempLateDB messageTempLateDB =messageTempLateDBs.get(position);
        // Glide loads the small image url into the cell; the preview below passes the full image
        // url instead.
        Glide.with(mContext).load(messageTempLateDB.getSmall_img_url()).into(holder.iv_temp);
        holder.preview_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes url, body and color to PreviewActivity as extras under those keys.
                Intent intent = new Intent(mContext, PreviewActivity.class);
                intent.putExtra("url", messageTempLateDB.getImg_url());
                intent.putExtra("body",messageTempLateDB.getBody());
                intent.putExtra("color", messageTempLateDB.getColor());
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    private class ViewHolder {
        TextView preview_btn;
        CheckedTextView check_text_view;
        ImageView iv_temp;

    }

    /**
     * The position must be within the current list; -1, the no-selection value, would make
     * List.get throw.
     */
    public String  getTempBody(int position){
       return messageTempLateDBs.get(position).getBody();
    }

    /**
     * Replaces the list with a fresh query; mDefIndex is kept, so afterwards it may point at a
     * different template.
     */
    public void update(){
        messageTempLateDBs = MessageTempLateDbHelper.queryAll();
        notifyDataSetChanged();
    }
}
