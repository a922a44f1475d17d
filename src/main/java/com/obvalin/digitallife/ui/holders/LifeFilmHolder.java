/*
 * Caches one row's layout, image, name and label text views and two side views, each found by id
 * once in the constructor, so binding code can reach them directly on every bind without searching
 * the row again.
 */
package com.obvalin.digitallife.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.digitallife.R;

public class LifeFilmHolder extends RecyclerView.ViewHolder{
    public RelativeLayout holder_life_rl;
    public ImageView holder_life_film_iv;
    public TextView holder_life_file_name_tv;
    public TextView holder_life_file_label_tv;
    public View holder_left_v;
    public View holder_right_v;

    public LifeFilmHolder(View itemView) {
        super(itemView);
        holder_life_rl = (RelativeLayout) itemView.findViewById(R.id.holder_life_rl);
        holder_life_film_iv = (ImageView) itemView.findViewById(R.id.holder_life_film_iv);
        holder_life_file_name_tv = (TextView) itemView.findViewById(R.id.holder_life_file_name_tv);
        holder_life_file_label_tv = (TextView) itemView.findViewById(R.id.holder_life_file_label_tv);
        // The side views are held as plain View, so no cast to a narrower type is needed.
        holder_left_v = itemView.findViewById(R.id.holder_left_v);
        holder_right_v = itemView.findViewById(R.id.holder_right_v);
    }
}
