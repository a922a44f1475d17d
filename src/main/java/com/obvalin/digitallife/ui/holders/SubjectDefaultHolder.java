/*
 * Binds a topic row that shows a title and up to four tiles from the first four entries of the
 * model's subdata list, each tile with an icon loaded by Glide and a caption. setData hides tiles
 * two to four, then shows one more tile for each extra entry, so a recycled holder does not keep
 * tiles left over from an earlier row. A tile click passes that entry's linkUrl to
 * UserTraceUtils.traceHomeSubject and then to WebviewActivity.gotoWebviewActivity. setHeight then
 * sizes every tile from the screen width. With a null or empty list only the title changes.
 */
package com.obvalin.digitallife.ui.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.activities.WebviewActivity;
import com.obvalin.digitallife.ui.controls.RoundImageView;
import com.obvalin.digitallife.ui.models.ContentModel;
import com.obvalin.digitallife.ui.models.SubjectModel;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.UserTraceUtils;

import java.util.ArrayList;

public class SubjectDefaultHolder extends RecyclerView.ViewHolder {
    public TextView _titleTv;
    /**
     * Tile containers in display order: subdata index 0 fills _oneRl, index 3 fills _fourRl, and
     * any entries after the fourth are ignored.
     */
    public RelativeLayout _oneRl, _twoRl, _threeRl, _fourRl;
    public RoundImageView _oneIv, _twoIv, _threeIv, _fourIv;
    public TextView _oneTv, _twoTv, _threeTv, _fourTv;

    public SubjectDefaultHolder(View itemView) {
        super(itemView);
        _titleTv = (TextView) itemView.findViewById(R.id.holder_title_tv);
        _oneRl = (RelativeLayout) itemView.findViewById(R.id.holder_one_rl);
        _oneIv = (RoundImageView) itemView.findViewById(R.id.holder_one_iv);
        _oneTv = (TextView) itemView.findViewById(R.id.holder_one_tv);
        _twoRl = (RelativeLayout) itemView.findViewById(R.id.holder_two_rl);
        _twoIv = (RoundImageView) itemView.findViewById(R.id.holder_two_iv);
        _twoTv = (TextView) itemView.findViewById(R.id.holder_two_tv);
        _threeRl = (RelativeLayout) itemView.findViewById(R.id.holder_three_rl);
        _threeIv = (RoundImageView) itemView.findViewById(R.id.holder_three_iv);
        _threeTv = (TextView) itemView.findViewById(R.id.holder_three_tv);
        _fourRl = (RelativeLayout) itemView.findViewById(R.id.holder_four_rl);
        _fourIv = (RoundImageView) itemView.findViewById(R.id.holder_four_iv);
        _fourTv = (TextView) itemView.findViewById(R.id.holder_four_tv);
    }


    /**
     * The context is used for the Glide loads, the screen width lookup and starting the web view,
     * and the click listeners capture it along with the subdata list.
     */
    public void setData(final SubjectModel model, final Context context) {
        _titleTv.setText(model.title);
        final ArrayList<ContentModel> contentModels = model.subdata;
        //添加专题内容
        if (contentModels != null && contentModels.size() > 0) {
            Glide.with(context).load(contentModels.get(0).iconUrl).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor)
                    .error(R.drawable.tupian_ic_jiazaishibai_nor).into(_oneIv);
            _oneTv.setText(contentModels.get(0).title);

            // Visibility is reset on every bind because the holder may be reused, and the size
            // checks below turn tiles back on one at a time. For three entries, tiles one to three
            // end VISIBLE and tile four stays GONE.
            _oneRl.setVisibility(View.VISIBLE);
            _twoRl.setVisibility(View.GONE);
            _threeRl.setVisibility(View.GONE);
            _fourRl.setVisibility(View.GONE);
            //2
            if (contentModels.size() > 1) {
                Glide.with(context).load(contentModels.get(1).iconUrl).crossFade()
                        .placeholder(R.drawable.tupian_ic_jiazai_nor)
                        .error(R.drawable.tupian_ic_jiazaishibai_nor).into(_twoIv);
                _twoTv.setText(contentModels.get(1).title);
                _twoRl.setVisibility(View.VISIBLE);
            }
            //3
            if (contentModels.size() > 2) {
                Glide.with(context).load(contentModels.get(2).iconUrl).crossFade()
                        .placeholder(R.drawable.tupian_ic_jiazai_nor)
                        .error(R.drawable.tupian_ic_jiazaishibai_nor).into(_threeIv);
                _threeTv.setText(contentModels.get(2).title);
                _threeRl.setVisibility(View.VISIBLE);
            }
            //4
            if (contentModels.size() > 3) {
                Glide.with(context).load(contentModels.get(3).iconUrl).crossFade()
                        .placeholder(R.drawable.tupian_ic_jiazai_nor)
                        .error(R.drawable.tupian_ic_jiazaishibai_nor).into(_fourIv);
                _fourTv.setText(contentModels.get(3).title);
                _fourRl.setVisibility(View.VISIBLE);
            }

            //点击事件
            _oneRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserTraceUtils.traceHomeSubject(contentModels.get(0).linkUrl);
                    WebviewActivity.gotoWebviewActivity(context, contentModels.get(0).linkUrl);
                }
            });

            _twoRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserTraceUtils.traceHomeSubject(contentModels.get(1).linkUrl);
                    WebviewActivity.gotoWebviewActivity(context, contentModels.get(1).linkUrl);

                }
            });

            _threeRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserTraceUtils.traceHomeSubject(contentModels.get(2).linkUrl);
                    WebviewActivity.gotoWebviewActivity(context, contentModels.get(2).linkUrl);
                }
            });

            _fourRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserTraceUtils.traceHomeSubject(contentModels.get(3).linkUrl);
                    WebviewActivity.gotoWebviewActivity(context, contentModels.get(3).linkUrl);
                }
            });


            // Heights are applied to all four containers, hidden or not, so a tile shown on a
            // later bind already has its size.
            setHeight(_oneRl, context);
            setHeight(_twoRl, context);
            setHeight(_threeRl, context);
            setHeight(_fourRl, context);
        }
    }

    /**
     * 设置容器高度
     */

    private void setHeight(RelativeLayout rl, Context context) {
        // Each tile is one third of the screen width after three pixels are taken off. For a width
        // of 1080 that is (1080 - 3) / 3 = 359 in integer division.
        int h = Consts.getScreenWidth(context);
        // The cast requires the container's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl.getLayoutParams();
        lp.height = (h - 3) / 3;
        // The params are set back on the view because that call requests a new layout, and
        // changing lp alone would not.
        rl.setLayoutParams(lp);
    }
}
