/*
 * Binds one list row that shows a product's title and banner image and, when the product has
 * sub-items, a row of up to three round icons with titles. setData scales the banner to the screen
 * width and loads each image through Glide. It shows one, two or three slots to match the number
 * of sub-items. Tapping the banner or a visible slot records the link with UserTraceUtils and then
 * opens it in WebviewActivity.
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

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Every view is looked up once in the constructor, so the item layout must contain all these ids.
 */
public class LifeSubjectHolder extends RecyclerView.ViewHolder {
	public TextView _titleTv;
	public ImageView _titleIv;
	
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
	
	public LifeSubjectHolder(View itemView) {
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
	 * Call on each bind; it overwrites text, images, visibility and click listeners, so nothing
	 * from the recycled row's earlier item remains.
	 */
	public void setData(final Context context,final ProductModel productModel){
		_titleTv.setText(productModel.title);
		// Glide shows the loading drawable until the image arrives and the failure drawable if
		// loading fails.
		Glide.with(context).load(productModel.image).crossFade().placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).into(_titleIv);
		int width = Consts.getScreenWidth(context);
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) _titleIv.getLayoutParams();
		// Integer division runs before the multiply, so a 1080 px wide screen gives 1080/14 = 77
		// and then 77*5 = 385 px, roughly a 5:14 height-to-width ratio.
		lps.height = width/14*5;
		_titleIv.setLayoutParams(lps);
		
		// Final so the click listeners below can capture it; they read the list by index when
		// tapped, not when bound.
		final ArrayList<ContentModel> contentModels = productModel.subdata;
		// A null or empty sub-item list hides the whole icon row in the else branch.
		if(null != contentModels && contentModels.size() > 0){
			_rl.setVisibility(View.VISIBLE);
			// CropCircleTransformation crops each icon to a circle.
			Glide.with(context).load(contentModels.get(0).iconUrl).crossFade().placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).bitmapTransform(new CropCircleTransformation(context)).into(_oneIv);
			_oneTv.setText(contentModels.get(0).title);
			// One item hides slots two and three, two items hide only slot three, and three or
			// more show all three slots; items after the third are never shown.
			if(contentModels.size() == 1){
				_twoRl.setVisibility(View.GONE);
				_threeRl.setVisibility(View.GONE);
			}else if(contentModels.size() == 2){
				Glide.with(context).load(contentModels.get(1).iconUrl).crossFade().placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).bitmapTransform(new CropCircleTransformation(context)).into(_twoIv);
				_twoTv.setText(contentModels.get(1).title);
				_twoRl.setVisibility(View.VISIBLE);
				_threeRl.setVisibility(View.GONE);
			}else{
				Glide.with(context).load(contentModels.get(1).iconUrl).crossFade().placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).bitmapTransform(new CropCircleTransformation(context)).into(_twoIv);
				Glide.with(context).load(contentModels.get(2).iconUrl).crossFade().placeholder(R.drawable.tupian_ic_jiazai_nor).error(R.drawable.tupian_ic_jiazaishibai_nor).bitmapTransform(new CropCircleTransformation(context)).into(_threeIv);
				_twoTv.setText(contentModels.get(1).title);
				_threeTv.setText(contentModels.get(2).title);
				_twoRl.setVisibility(View.VISIBLE);
				_threeRl.setVisibility(View.VISIBLE);
			}
		}else{
			_rl.setVisibility(View.GONE);
		}
		
		// The banner traces and opens the product's own link, not a sub-item's.
		_titleIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserTraceUtils.traceLifeSubject(productModel.linkUrl);
				WebviewActivity.gotoWebviewActivity(context, productModel.linkUrl);
				
			}
		});
		
		// Slot listeners are set on every bind; a slot set GONE cannot be tapped, so its index
		// lookup only runs when that slot is visible.
		_oneRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserTraceUtils.traceLifeSubject(contentModels.get(0).linkUrl);
				WebviewActivity.gotoWebviewActivity(context, contentModels.get(0).linkUrl);
				
			}
		});
		
		_twoRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserTraceUtils.traceLifeSubject(contentModels.get(1).linkUrl);
				WebviewActivity.gotoWebviewActivity(context, contentModels.get(1).linkUrl);
				
			}
		});
		
		_threeRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserTraceUtils.traceLifeSubject(contentModels.get(2).linkUrl);
				WebviewActivity.gotoWebviewActivity(context, contentModels.get(2).linkUrl);
				
			}
		});
		
		
	}
}
