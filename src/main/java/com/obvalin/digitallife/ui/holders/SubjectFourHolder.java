/*
 * Binds a topic row whose first subdata entry is a large banner image with no caption, and whose
 * next three entries, if present, become captioned tiles with circle-cropped icons. Tiles two to
 * four are set GONE first and each is shown only when the list is long enough, so a reused holder
 * drops tiles from its previous row. A click on the banner or on a shown tile passes that entry's
 * linkUrl to UserTraceUtils.traceHomeSubject and then to WebviewActivity.gotoWebviewActivity. The
 * banner's height is set from the screen width at the end of setData. With a null or empty list
 * only the title changes.
 */
package com.obvalin.digitallife.ui.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.activities.WebviewActivity;
import com.obvalin.digitallife.ui.models.ContentModel;
import com.obvalin.digitallife.ui.models.SubjectModel;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.UserTraceUtils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SubjectFourHolder extends RecyclerView.ViewHolder {
    public TextView _titleTv;
    /**
     * _oneIv is the banner and has no caption field. Unlike the other three images, it is clicked
     * and sized directly rather than through a container.
     */
    public ImageView _oneIv, _twoIv, _threeIv, _fourIv;
    public TextView _twoTv, _threeTv, _fourTv;
    public RelativeLayout _twoRl, _threeRl, _fourRl;

    public SubjectFourHolder(View itemView) {
        super(itemView);
        _titleTv = (TextView) itemView.findViewById(R.id.holder_title_tv);
        _oneIv = (ImageView) itemView.findViewById(R.id.holder_one_iv);
        _twoIv = (ImageView) itemView.findViewById(R.id.holder_two_iv);
        _threeIv = (ImageView) itemView.findViewById(R.id.holder_three_iv);
        _fourIv = (ImageView) itemView.findViewById(R.id.holder_four_iv);
        _twoTv = (TextView) itemView.findViewById(R.id.holder_two_tv);
        _threeTv = (TextView) itemView.findViewById(R.id.holder_three_tv);
        _fourTv = (TextView) itemView.findViewById(R.id.holder_four_tv);
        _twoRl = (RelativeLayout) itemView.findViewById(R.id.holder_two_rl);
        _threeRl = (RelativeLayout) itemView.findViewById(R.id.holder_three_rl);
        _fourRl = (RelativeLayout) itemView.findViewById(R.id.holder_four_rl);
    }


    public void setData(SubjectModel model, final Context context) {
        _titleTv.setText(model.title);
        final ArrayList<ContentModel> contentModels = model.subdata;
        if (contentModels != null && contentModels.size() > 0) {
            // The banner is loaded without the circle crop used for the other tiles, and it is
            // made visible on every bind.
            Glide.with(context).load(contentModels.get(0).iconUrl).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor)
                    .error(R.drawable.tupian_ic_jiazaishibai_nor).into(_oneIv);

            _oneIv.setVisibility(View.VISIBLE);

            _twoRl.setVisibility(View.GONE);
            _threeRl.setVisibility(View.GONE);
            _fourRl.setVisibility(View.GONE);

            if (contentModels.size() > 1) {
                // CropCircleTransformation crops the loaded bitmap to a circle before it is shown.
                // The placeholder and error drawables cover loading and failure as in the banner
                // load.
                Glide.with(context).load(contentModels.get(1).iconUrl).crossFade()
                        .placeholder(R.drawable.tupian_ic_jiazai_nor)
                        .error(R.drawable.tupian_ic_jiazaishibai_nor)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .into(_twoIv);
                _twoTv.setText(contentModels.get(1).title);
                _twoRl.setVisibility(View.VISIBLE);

                // Unlike SubjectDefaultHolder, these listeners are attached only inside the size
                // checks, so a tile gets a listener only when it has a matching entry.
                _twoRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserTraceUtils.traceHomeSubject(contentModels.get(1).linkUrl);
                        WebviewActivity.gotoWebviewActivity(context, contentModels.get(1).linkUrl);

                    }
                });
            }

            if (contentModels.size() > 2) {
                Glide.with(context).load(contentModels.get(2).iconUrl).crossFade()
                        .placeholder(R.drawable.tupian_ic_jiazai_nor)
                        .error(R.drawable.tupian_ic_jiazaishibai_nor)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .into(_threeIv);
                _threeTv.setText(contentModels.get(2).title);
                _threeRl.setVisibility(View.VISIBLE);

                _threeRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserTraceUtils.traceHomeSubject(contentModels.get(2).linkUrl);
                        WebviewActivity.gotoWebviewActivity(context, contentModels.get(2).linkUrl);
                    }
                });
            }

            if (contentModels.size() > 3) {
                Glide.with(context).load(contentModels.get(3).iconUrl).crossFade()
                        .placeholder(R.drawable.tupian_ic_jiazai_nor)
                        .error(R.drawable.tupian_ic_jiazaishibai_nor)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .into(_fourIv);
                _fourTv.setText(contentModels.get(3).title);
                _fourRl.setVisibility(View.VISIBLE);

                _fourRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserTraceUtils.traceHomeSubject(contentModels.get(3).linkUrl);
                        WebviewActivity.gotoWebviewActivity(context, contentModels.get(3).linkUrl);
                    }
                });
            }


            // The banner listener reads index 0, which the outer size check guarantees exists.
            _oneIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserTraceUtils.traceHomeSubject(contentModels.get(0).linkUrl);
                    WebviewActivity.gotoWebviewActivity(context, contentModels.get(0).linkUrl);
                }
            });

            // The banner height is five fourteenths of the screen width, but the division runs
            // first in integer arithmetic. For 1080, 1080 / 14 = 77 and 77 * 5 = 385.
            int h = Consts.getScreenWidth(context);
            // The cast requires the banner's parent to be a RelativeLayout, or it throws
            // ClassCastException.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _oneIv.getLayoutParams();
            lp.height = h / 14 * 5;
            _oneIv.setLayoutParams(lp);
        }
    }
}
