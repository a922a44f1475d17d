/*
 * Shows life items as cards with an image, a title and tags, each sized from the screen width. A
 * left spacer shows only on the first card and a right spacer only on the last. A tap records a
 * trace and then opens the item's link in the web view.
 */
package com.obvalin.digitallife.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.activities.WebviewActivity;
import com.obvalin.digitallife.ui.holders.LifeFilmHolder;
import com.obvalin.digitallife.ui.models.LifeModel;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.UserTraceUtils;

import java.util.List;

public class LifeFilmAdapter extends RecyclerView.Adapter<LifeFilmHolder> {

    private List<LifeModel> _list;
    private Context _context;

    public LifeFilmAdapter(Context context) {
        this._context = context;
    }

    public void setDatas(List<LifeModel> list) {
        this._list = list;
        notifyDataSetChanged();
    }

    @Override
    public LifeFilmHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_life_film, parent, false);
        return new LifeFilmHolder(view);
    }

    @Override
    public void onBindViewHolder(LifeFilmHolder holder, int position) {
        final LifeModel lifeModel = _list.get(position);
        // iconUrl is passed to Glide unchanged, with no server prefix added.
        Glide.with(_context).load(lifeModel.iconUrl).centerCrop().crossFade()
                .placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(holder.holder_life_film_iv);
        holder.holder_life_file_name_tv.setText(lifeModel.title);
        holder.holder_life_file_label_tv.setText(lifeModel.tags);
        // With a single item, both spacers are visible on the same card.
        if (position == 0){
            holder.holder_left_v.setVisibility(View.VISIBLE);
        }else{
            holder.holder_left_v.setVisibility(View.GONE);
        }
        if(position == _list.size() - 1){
            holder.holder_right_v.setVisibility(View.VISIBLE);
        }else{
            holder.holder_right_v.setVisibility(View.GONE);
        }




        // Sizes are integer divisions of the screen width less 23. For example, w = 1080 gives
        // 1057, so the width is 1057/4 = 264 and the height is 1057/20 = 52, times 7 = 364. The
        // division comes before the multiply, so the result is truncated.
        int w = Consts.getScreenWidth(_context);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.holder_life_film_iv.getLayoutParams();
        params.width = (w - 23) / 4;
        params.height = (w - 23) / 20 * 7;
        holder.holder_life_film_iv.setLayoutParams(params);



        // The card container is given the same width as the image.
        RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) holder.holder_life_rl.getLayoutParams();
        params0.width = (w - 23) / 4;
        holder.holder_life_rl.setLayoutParams(params0);
        // The trace is recorded before the web view opens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserTraceUtils.traceLifeSubject(lifeModel.linkUrl);
                WebviewActivity.gotoWebviewActivity(_context, lifeModel.linkUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 items, so onBindViewHolder never runs before setDatas.
        return _list == null ? 0 : _list.size();
    }
}
