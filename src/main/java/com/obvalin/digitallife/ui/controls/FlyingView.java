/*
 * Layout holding one square child, 2 × 25dp on a side, that the user can drag inside the layout. A
 * touch-down counts only if it lands inside the square's on-screen rectangle. Moves then re-lay
 * the square around the finger, clamped so its center stays at least 25dp from the edges. On
 * release, the final spot is saved as top-left margins so it survives the next layout pass.
 * dispatchTouchEvent sends every event straight to onTouchEvent, so child views never receive
 * touches.
 */
package com.obvalin.digitallife.ui.controls;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvalin.digitallife.R;

public class FlyingView extends RelativeLayout {
	public FlyingView(Context context) {
		super(context);
		init();
	}

	public FlyingView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlyingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Half the square's side in pixels: 25dp times the screen density, e.g. 75 px at density 3. It
	 * is set before init() runs, because field initializers run right after super().
	 */
	private int standard = (int) (25 * (getContext().getResources().getDisplayMetrics().density));
	private int centerPoint;
	private int rectWidth, rectHeight;
	private View _finger;
	private boolean moveEnable;
	private int parentHeight;
	private int parentWidth;
	private int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
	private Handler _handler;

	private void init() {
		_handler = new Handler();
		_finger = new View(getContext());
		_finger.setBackgroundResource(R.color.im_cor_red);
		addView(_finger);

		// Sets the square's width and height to 2 × standard on a later turn of the main message
		// loop, after construction finishes.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams lp = _finger.getLayoutParams();
				lp.height = standard + standard;
				lp.width = standard + standard;
				_finger.setLayoutParams(lp);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The square is kept inside the bounds that this layout gives.
		rectWidth = r - l;
		rectHeight = b - t;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//判断可以拖动

		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int[] location = new int[2];
			_finger.getLocationOnScreen(location);
			// Hit test in raw screen coordinates, because getLocationOnScreen gives the square's
			// position on screen; the edges themselves do not count.
			if (location[0] < event.getRawX() && location[0] + standard + standard > event.getRawX() &&
					location[1] < event.getRawY() && location[1] + standard + standard > event.getRawY()) {
				moveEnable = true;
			} else {
				moveEnable = false;
				// Returning false for a down outside the square means the rest of that gesture is
				// not sent here.
				return false;
			}
		} else if (moveEnable) {
			float x, y;
			// The finger in this view's coordinates becomes the square's center. In a 1000 px wide
			// view with standard 75, x = 980 clamps to 925 and x = 20 clamps to 75.
			if (event.getX() + standard > rectWidth) {
				x = rectWidth - standard;
			} else {
				x = event.getX();
			}
			if (event.getY() + standard > rectHeight) {
				y = rectHeight - standard;
			} else {
				y = event.getY();
			}
			if (x < standard) {
				x = standard;
			}
			if (y < standard) {
				y = standard;
			}
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				System.err.println("move " + x + ", " + y);
				// layout() moves the square only until the next layout pass; the margins set on
				// release are what keep it in place.
				_finger.layout((int) (x - standard), (int) (y - standard), (int) (x + standard), (int) (y + standard));
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				RelativeLayout.LayoutParams relativeParams = (LayoutParams) _finger.getLayoutParams();
				// The top-left margins are the center minus standard, the same corner that
				// layout() used during the drag.
				relativeParams.setMargins((int) (x - standard), (int) (y - standard), 0, 0);
				_finger.setLayoutParams(relativeParams);

			}
		} else {
			return false;
		}
		return true;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return onTouchEvent(event);
	}
}
