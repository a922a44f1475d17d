/*
 * Inflates layout_newyear with no parent and adds it as the only child, keeping its text view and
 * background image view in fields. The public setters change that content after construction:
 * text, text size, text color, and a background image that Glide loads from a URL.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import sdk.mobliepartner.mway.suntek.com.sdk.R;

public class NewYearView extends RelativeLayout {

    private TextView tv_content;
    private ImageView iv_bg;


    public NewYearView(Context context) {
        this(context,null);
    }

    public NewYearView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NewYearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a null root the inflated view is detached, so addView below is what places it
        // inside this layout.
        View v = inflate(context, R.layout.layout_newyear, null);
        tv_content = (TextView) v.findViewById(R.id.tv_content);
        iv_bg = (ImageView) v.findViewById(R.id.iv_bg);
        addView(v);
    }
    public void setContent(String content) {
        tv_content.setText(content);
    }

    public void setImage(String bgUrl) {
        // override makes Glide decode the image at 1080 by 1080 pixels before setting it on the
        // background view.
        Glide.with(getContext()).load(bgUrl).override(1080, 1080).into(iv_bg);
    }

    public void setTextSize(float textSize) {
        // The single-argument TextView.setTextSize treats the value as scaled pixels (sp).
        tv_content.setTextSize(textSize);
    }

    public void setTextColor(String color) {
        // Color.parseColor accepts forms such as "#FF0000" and throws IllegalArgumentException for
        // strings it cannot parse.
        tv_content.setTextColor(Color.parseColor(color));
    }

}
