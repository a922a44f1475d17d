/*
 * Binds one subject row that has a title and up to two clickable items. The constructor looks up
 * the title and, for each of two slots, a container, an image and a text. It stores them in
 * parallel arrays. setData fills the slots from SubjectModel.subdata, loads each image with Glide
 * and makes each container open the item's link in WebviewActivity after recording a trace.
 */
package com.obvalin.digitallife.ui.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.activities.WebviewActivity;
import com.obvalin.digitallife.ui.controls.RoundImageView;
import com.obvalin.digitallife.ui.models.ContentModel;
import com.obvalin.digitallife.ui.models.SubjectModel;
import com.obvalin.digitallife.utils.UserTraceUtils;

import java.util.ArrayList;

/**
 * Shows a subject as a title and two items side by side (picture and title); items past
 * the second are not shown.
 */
public class SubjectTwoHolder extends RecyclerView.ViewHolder {
    public TextView _titleTv;
    /**
     * The three arrays run in parallel: index 0 is the first slot and index 1 the second, and
     * their length 2 matches the loop in setData.
     */
    public RelativeLayout[] _rls = new RelativeLayout[2];
    public RoundImageView[] _ivs = new RoundImageView[2];
    public TextView[] _tvs = new TextView[2];

    public SubjectTwoHolder(View itemView) {
        super(itemView);
        _titleTv = (TextView) itemView.findViewById(R.id.holder_title_tv);
        _rls[0] = (RelativeLayout) itemView.findViewById(R.id.holder_one_rl);
        _ivs[0] = (RoundImageView) itemView.findViewById(R.id.holder_one_iv);
        _tvs[0] = (TextView) itemView.findViewById(R.id.holder_one_tv);
        _rls[1] = (RelativeLayout) itemView.findViewById(R.id.holder_two_rl);
        _ivs[1] = (RoundImageView) itemView.findViewById(R.id.holder_two_iv);
        _tvs[1] = (TextView) itemView.findViewById(R.id.holder_two_tv);
    }

    /**
     * context is used both for Glide and for opening the page, so it is final for the click
     * listener to hold.
     */
    public void setData(SubjectModel model, final Context context) {
        _titleTv.setText(model.title);
        ArrayList<ContentModel> contentModels = model.subdata;
        for (int i = 0; i < 2; i++) {
            // Every slot is set on each bind, so a recycled holder shows no stale item.
            if (contentModels == null || contentModels.size() <= i) {
                _rls[i].setVisibility(View.INVISIBLE);
                _rls[i].setOnClickListener(null);
                continue;
            }
            final ContentModel content = contentModels.get(i);
            // Glide loads iconUrl into the slot's image with a crossfade, showing the loading
            // picture meanwhile and the failure picture if the load fails.
            Glide.with(context).load(content.iconUrl).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor)
                    .error(R.drawable.tupian_ic_jiazaishibai_nor).into(_ivs[i]);
            _tvs[i].setText(content.title);
            _rls[i].setVisibility(View.VISIBLE);
            _rls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trace is recorded before the page opens; both use the item's linkUrl.
                    UserTraceUtils.traceHomeSubject(content.linkUrl);
                    WebviewActivity.gotoWebviewActivity(context, content.linkUrl);
                }
            });
        }
    }
}
