/*
 * Binds one subject card: a title and banner image from a ProductModel and up to three entries
 * from its subdata list. setData sets the texts, loads every image through Glide with the same
 * loading and error drawables, and sizes the images from the screen width. Each clickable part
 * records a trace with its linkUrl and then opens that link in WebviewActivity. Slots beyond the
 * list length are hidden, and when subdata is null or empty the _rl area is hidden instead.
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
import com.obvalin.digitallife.ui.models.ProductModel;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.UserTraceUtils;

import java.util.ArrayList;

/**
 * 生活
 */

public class LifeSubjectDefaultHolder extends RecyclerView.ViewHolder {

    /**专辑演示**/
    public TextView _titleTv;
    public ImageView _titleIv;

    /**
     * Slots one, two and three show subdata entries 0, 1 and 2.
     */
    public ImageView _oneIv;
    public ImageView _twoIv;
    public ImageView _threeIv;
    public TextView _oneTv;
    public TextView _twoTv;
    public TextView _threeTv;

    public RelativeLayout _oneRl;
    public RelativeLayout _twoRl;
    public RelativeLayout _threeRl;
    public RelativeLayout _rl;


    public LifeSubjectDefaultHolder(View itemView) {
        super(itemView);
        _titleTv = (TextView) itemView.findViewById(R.id.holder_subject_title_tv);
        _titleIv = (ImageView) itemView.findViewById(R.id.holder_subject_title_iv);
        _oneIv = (ImageView) itemView.findViewById(R.id.holder_subject_one_iv);
        _twoIv = (ImageView) itemView.findViewById(R.id.holder_subject_two_iv);
        _threeIv = (ImageView) itemView.findViewById(R.id.holder_subject_three_iv);
        _oneTv = (TextView) itemView.findViewById(R.id.holder_subject_one_tv);
        _twoTv = (TextView) itemView.findViewById(R.id.holder_subject_two_tv);
        _threeTv = (TextView) itemView.findViewById(R.id.holder_subject_three_tv);
        _oneRl = (RelativeLayout) itemView.findViewById(R.id.holder_subject_one_rl);
        _twoRl = (RelativeLayout) itemView.findViewById(R.id.holder_subject_two_rl);
        _threeRl = (RelativeLayout) itemView.findViewById(R.id.holder_subject_three_rl);
        _rl = (RelativeLayout) itemView.findViewById(R.id.holder_subject_rl);
    }

    /**
     * Called on every bind of a reused holder, so each branch below sets visibility explicitly and
     * each listener is replaced, keeping nothing from the previous item.
     */
    public void setData(final Context context, final ProductModel productModel){
        _titleTv.setText(productModel.title);
        Glide.with(context).load(productModel.image).crossFade().placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(_titleIv);

        int h = Consts.getScreenWidth(context);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _titleIv.getLayoutParams();
        // The banner height comes from the screen width with integer division first: a 1080 px
        // width gives 1080/14 = 77, then 77*5 = 385.
        lp.height = h/14*5;
        _titleIv.setLayoutParams(lp);

        final ArrayList<ContentModel> contentModels = productModel.subdata;
        if(contentModels!=null&&contentModels.size()>0){
            _rl.setVisibility(View.VISIBLE);
            Glide.with(context).load(contentModels.get(0).iconUrl).crossFade().placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(_oneIv);
            _oneTv.setText(contentModels.get(0).title);
            // One entry hides slots two and three, two entries hide slot three, and three or more
            // show the first three, with any further entries never shown.
            if(contentModels.size()==1){
                _twoRl.setVisibility(View.GONE);
                _threeRl.setVisibility(View.GONE);
            }else if(contentModels.size()==2){
                Glide.with(context).load(contentModels.get(1).iconUrl).crossFade().placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(_twoIv);
                _twoTv.setText(contentModels.get(1).title);
                _twoRl.setVisibility(View.VISIBLE);
                _threeRl.setVisibility(View.GONE);
            }else {
                Glide.with(context).load(contentModels.get(1).iconUrl).crossFade().placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(_twoIv);
                Glide.with(context).load(contentModels.get(2).iconUrl).crossFade().placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(_threeIv);
                _twoTv.setText(contentModels.get(1).title);
                _threeTv.setText(contentModels.get(2).title);
                _twoRl.setVisibility(View.VISIBLE);
                _threeRl.setVisibility(View.VISIBLE);
            }
        }else {
            _rl.setVisibility(View.GONE);
        }

        // Each click first records the link with UserTraceUtils and then opens it in
        // WebviewActivity.
        _titleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserTraceUtils.traceLifeSubject(productModel.linkUrl);
                WebviewActivity.gotoWebviewActivity(context,productModel.linkUrl);
            }
        });

        // The slot listeners read their entry by index from the list captured for this bind, when
        // the click happens.
        _oneRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserTraceUtils.traceLifeSubject(contentModels.get(0).linkUrl);
                WebviewActivity.gotoWebviewActivity(context,contentModels.get(0).linkUrl);
            }
        });
        _twoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserTraceUtils.traceLifeSubject(contentModels.get(1).linkUrl);
                WebviewActivity.gotoWebviewActivity(context,contentModels.get(1).linkUrl);
            }
        });
        _threeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserTraceUtils.traceLifeSubject(contentModels.get(2).linkUrl);
                WebviewActivity.gotoWebviewActivity(context,contentModels.get(2).linkUrl);
            }
        });
        // Each thumbnail gets a height of one fifth of the screen width, e.g. 1080 px gives 216
        // px, hidden slots included.
        setImgHeight(_oneIv,context);
        setImgHeight(_twoIv,context);
        setImgHeight(_threeIv,context);
    }

    /**
     * The cast requires the image's parent to be a RelativeLayout; only the height is changed, the
     * width stays as the layout set it.
     */
    private void setImgHeight(ImageView iv,Context context){
        int h = Consts.getScreenWidth(context);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        lp.height = h/5;
        iv.setLayoutParams(lp);
    }
}
