/*
 * Binds a topic row in one of three layouts, chosen by how many subdata entries there are: one,
 * two, or three or more, with entries past the third ignored. Each branch sets which of the three
 * containers and the views _v1 and _v2 are visible. It also loads icons through Glide, fills title
 * and description text, and sizes the icons with setImgHeight using that layout's count. Click
 * listeners on all three containers are attached after the branch. Each reads a fixed list index
 * when clicked and passes its linkUrl to UserTraceUtils.traceHomeSubject and
 * WebviewActivity.gotoWebviewActivity.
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
import com.obvalin.digitallife.ui.controls.RoundImageView;
import com.obvalin.digitallife.ui.models.ContentModel;
import com.obvalin.digitallife.ui.models.SubjectModel;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.UserTraceUtils;

import java.util.ArrayList;

/**
 * 专题的三种普通样式
 */

public class SubjectNormalHolder extends RecyclerView.ViewHolder {

    public TextView _titleTv;

    public RelativeLayout _oneRl;
    public RelativeLayout _twoRl;
    public RelativeLayout _threeRl;

    public RoundImageView _oneIv;
    public RoundImageView _twoIv;
    public RoundImageView _threeIv;

    public TextView _oneSubTitleTv;
    public TextView _twoSubTitleTv;
    public TextView _threeSubTitleTv;
    public TextView _oneTipTv;
    public TextView _twoTipTv;
    public TextView _threeTipTv;

    /**
     * _v1 is shown together with the second container and _v2 with the third, and both are hidden
     * in the one-entry layout.
     */
    public View _v1;
    public View _v2;

    public SubjectNormalHolder(View itemView) {
        super(itemView);
        _titleTv = (TextView) itemView.findViewById(R.id.holder_normal_title_tv);
        _oneRl = (RelativeLayout) itemView.findViewById(R.id.holder_normal_one_rl);
        _twoRl = (RelativeLayout) itemView.findViewById(R.id.holder_normal_two_rl);
        _threeRl = (RelativeLayout) itemView.findViewById(R.id.holder_normal_three_rl);
        _oneIv = (RoundImageView) itemView.findViewById(R.id.holder_normal_one_iv);
        _twoIv = (RoundImageView) itemView.findViewById(R.id.holder_normal_two_iv);
        _threeIv = (RoundImageView) itemView.findViewById(R.id.holder_normal_three_iv);
        _oneSubTitleTv = (TextView) itemView.findViewById(R.id.holder_normal_one_subtitle_tv);
        _twoSubTitleTv = (TextView) itemView.findViewById(R.id.holder_normal_two_subtitle_tv);
        _threeSubTitleTv = (TextView) itemView.findViewById(R.id.holder_normal_three_subtitle_tv);
        _oneTipTv = (TextView) itemView.findViewById(R.id.holder_normal_one_tip_tv);
        _twoTipTv = (TextView) itemView.findViewById(R.id.holder_normal_two_tip_tv);
        _threeTipTv = (TextView) itemView.findViewById(R.id.holder_normal_three_tip_tv);
        _v1 = itemView.findViewById(R.id.v1);
        _v2 = itemView.findViewById(R.id.v2);
    }

    public void setData(SubjectModel subjectModel, final Context context) {
        _titleTv.setText(subjectModel.title);

        final ArrayList<ContentModel> contentModels = subjectModel.subdata;

        //添加专题内容
        if (contentModels != null && contentModels.size() > 0) {
            _oneRl.setVisibility(View.VISIBLE);

            Glide.with(context).load(contentModels.get(0).iconUrl).crossFade()
                    .placeholder(R.drawable.tupian_ic_jiazai_nor)
                    .error(R.drawable.tupian_ic_jiazaishibai_nor).into(_oneIv);

            // A single entry puts its description in the subtitle view and hides the tip view. The
            // two- and three-entry layouts instead put each title in the subtitle and each
            // description in the tip.
            if (contentModels.size() == 1) {
                _oneSubTitleTv.setText(contentModels.get(0).description);
                _oneTipTv.setVisibility(View.GONE);
                _twoRl.setVisibility(View.GONE);
                _threeRl.setVisibility(View.GONE);
                _v1.setVisibility(View.GONE);
                _v2.setVisibility(View.GONE);

                setImgHeight(_oneIv, 1, context);

            } else if (contentModels.size() == 2) {
                _oneSubTitleTv.setText(contentModels.get(0).title);
                _oneTipTv.setVisibility(View.VISIBLE);
                _oneTipTv.setText(contentModels.get(0).description);

                Glide.with(context).load(contentModels.get(1).iconUrl).crossFade()
                        .placeholder(R.drawable.tupian_ic_jiazai_nor)
                        .error(R.drawable.tupian_ic_jiazaishibai_nor).into(_twoIv);

                _twoSubTitleTv.setText(contentModels.get(1).title);
                _twoTipTv.setText(contentModels.get(1).description);

                _twoRl.setVisibility(View.VISIBLE);
                _threeRl.setVisibility(View.GONE);
                _v1.setVisibility(View.VISIBLE);
                _v2.setVisibility(View.GONE);

                setImgHeight(_oneIv, 2, context);
                setImgHeight(_twoIv, 2, context);

            } else {
                _oneSubTitleTv.setText(contentModels.get(0).title);
                _oneTipTv.setVisibility(View.VISIBLE);
                _oneTipTv.setText(contentModels.get(0).description);

                Glide.with(context).load(contentModels.get(1).iconUrl).crossFade()
                        .placeholder(R.drawable.tupian_ic_jiazai_nor)
                        .error(R.drawable.tupian_ic_jiazaishibai_nor).into(_twoIv);

                Glide.with(context).load(contentModels.get(2).iconUrl).crossFade()
                        .placeholder(R.drawable.tupian_ic_jiazai_nor)
                        .error(R.drawable.tupian_ic_jiazaishibai_nor).into(_threeIv);

                _twoSubTitleTv.setText(contentModels.get(1).title);
                _threeSubTitleTv.setText(contentModels.get(2).title);
                _twoTipTv.setText(contentModels.get(1).description);
                _threeTipTv.setText(contentModels.get(2).description);

                _twoRl.setVisibility(View.VISIBLE);
                _threeRl.setVisibility(View.VISIBLE);
                _v1.setVisibility(View.VISIBLE);
                _v2.setVisibility(View.VISIBLE);

                setImgHeight(_oneIv, 3, context);
                setImgHeight(_twoIv, 3, context);
                setImgHeight(_threeIv, 3, context);
            }
        } else {
            _oneRl.setVisibility(View.GONE);
            _twoRl.setVisibility(View.GONE);
            _threeRl.setVisibility(View.GONE);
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


    }


    /**
     * 设置图片高度
     *
     * @type 1 代表一张图 2 代表2张 3代表3张
     */
    private void setImgHeight(ImageView iv, int type, Context context) {
        // The height depends on the layout count. For a width of 1080, one image gets 1080 / 23 *
        // 10 = 46 * 10 = 460 in integer division, two get (1080 - 3) / 3 = 359, and three get
        // (1080 - 6) / 3 = 358.
        int h = Consts.getScreenWidth(context);
        // The cast requires each image's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        if (type == 1) {
            lp.height = h / 23 * 10;

        } else if (type == 2) {
            lp.height = (h - 3) / 3;
        } else {
            // Any type other than 1 or 2 reaches this branch, so every larger count is sized like
            // three images.
            lp.height = (h - 6) / 3;
        }
        iv.setLayoutParams(lp);
    }

}
