/*
 * Loading overlay with a spinning image that hides itself after 30 seconds. Making it visible
 * starts an endless 800 ms rotation at constant speed and restarts the auto-dismiss timer; any
 * other visibility clears the animation. onBackPressed lets a host close the overlay on back and
 * reports whether it did.
 */
package com.obvalin.digitallife.ui.controls;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvalin.digitallife.R;

public class LoadingView extends RelativeLayout {
	public LoadingView(Context context) {
		super(context);
		initView();
	}

	public LoadingView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private ImageView _loadingIv;
	/**
	 * Static, so every LoadingView shares this one animation object.
	 */
	private static final RotateAnimation animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF,
			0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	private Handler _handler;
	private Runnable autoDismissRunnable = new Runnable() {
		@Override
		public void run() {
			setVisibility(GONE);
		}
	};

	static {
		// Set up once when the class loads: rotation about the image's center, at constant speed,
		// repeating forever.
		animation.setStartOffset(0);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		animation.setRepeatCount(RotateAnimation.INFINITE);//设置旋转重复次数
		animation.setDuration(800);//设置动画持续时间
	}

	private void initView() {
		_handler = new Handler();
		LayoutInflater.from(getContext()).inflate(R.layout.layout_loading, this, true);
		_loadingIv = (ImageView) findViewById(R.id.layout_loading_iv);
		_loadingIv.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.jiazai_pic_nor));
		//设置不可点击
		setEnabled(false);
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == VISIBLE) {
			_loadingIv.setAnimation(animation);
			_loadingIv.startAnimation(animation);//开始动画
			autoDismiss();
		}else{
			_loadingIv.setAnimation(null);
		}
		super.setVisibility(visibility);
	}

	private void autoDismiss() {
		// Removing first means only the latest show schedules a hide, 30 × 1000 ms after it.
		_handler.removeCallbacks(autoDismissRunnable);
		_handler.postDelayed(autoDismissRunnable, 30 * 1000);
	}

	public boolean onBackPressed(){
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
			// true tells the caller the back press was used to close the overlay.
			return true;
		}
		return false;
	}
}
