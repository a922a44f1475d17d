/*
 * Shows a fixed three-page guide, one page per image resource id. Each page is built in code as a
 * full-screen, centre-cropped image inside a RelativeLayout. instantiateItem adds each page to the
 * container and returns it, and destroyItem removes it. The third page also gets a bottom button
 * that opens the main screen and closes the guide.
 */
package com.obvalin.digitallife.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.activities.MainFrameActivity;
import com.obvalin.digitallife.utils.Consts;

public class DirectionalPagerAdapter extends PagerAdapter {

    /**
     * Drawable resource ids indexed by page position. Because getCount is fixed at 3, the array
     * needs at least three entries, or instantiateItem fails with an index out of bounds.
     */
    private int[] _list;
    /**
     * Used to build every view and to launch the main screen. It must be an Activity, because the
     * button's click handler casts it.
     */
    private Context _context;

    public DirectionalPagerAdapter(Context context, int[] list) {
        _list = list;
        _context = context;
    }

    //    引导页固定为三页
    @Override
    public int getCount() {
        // This count does not depend on _list.length.
        return 3;
    }

    //    判断显示的是否是同一张图片，这里我们将两个参数比较返回 boolean
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object instantiateItem returns is the page view itself, so an identity check is
        // enough to match a view to its page.
        return view == object;
    }

    //    PagerAdapter 只缓存三张要显示的图片，
    // 如果滑动的图片超出了缓存的范围，就会调用这个方法，将图片销毁
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    //     当要显示的图片可以进行缓存的时候，会调用这个方法进行显示图片的初始化，
    // 我们将包含图片的 RelativeLayout 加入到 ViewGroup 中，然后作为返回值返回即可
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This one layout is both added to the container and returned as the page key, which keeps
        // the identity check in isViewFromObject true.
        RelativeLayout rl = new RelativeLayout(_context);
        ImageView view = new ImageView(_context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageResource(_list[position]);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        rl.addView(view);
        // Only the last page, index 2, gets the entry button.
        if (position == 2) {
            // Converts dp values to pixels. For example, at density 2.0 the 70dp side margins
            // become 140px and the 52dp bottom margin becomes 104px.
            float density = Consts.getDensity(_context);

            TextView intoHomeTextView = new TextView(_context);
            intoHomeTextView.setText("进入首页");
            intoHomeTextView.setTextSize(20);
            intoHomeTextView.setTextColor(ContextCompat.getColor(_context,R.color.white));
            intoHomeTextView.setBackgroundResource(R.drawable.yindaoye_btn_jinrushouye_nor);
            intoHomeTextView.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams intoHomeTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            intoHomeTextViewParams.setMargins((int)(70 * density), 0, (int)(70 * density), (int)(52 * density));
            // Pinned to the bottom of the page, at full width less the side margins.
            intoHomeTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            intoHomeTextView.setLayoutParams(intoHomeTextViewParams);
            rl.addView(intoHomeTextView);
            intoHomeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // _context must be an Activity, because the transition override below casts
                    // it. The override comes after startActivity so its animations apply to this
                    // launch. The guide then closes, so back from the main screen doesn't return to it.
                    Intent intent = new Intent(_context , MainFrameActivity.class);
                    _context.startActivity(intent);
                    ((Activity)_context).overridePendingTransition(R.anim.anim_in, R.anim.exit_in);
                    ((Activity)_context).finish();
                }
            });
        }
        // The page has to be in the container before it is returned, as the PagerAdapter contract
        // requires.
        container.addView(rl);
        return rl;
    }
}
