/*
 * App bar that inflates a toolbar layout with a back icon, a centered title and optional
 * right-hand image or text. The attribute constructor reads the title and right text from the
 * MyToolbar styleable before initView runs, because initView applies them. The public setters can
 * later replace these and attach click handlers to the right-side views. The back icon finishes
 * the host screen, so the view's context must be an Activity or the cast throws.
 */
package com.obvalin.digitallife.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.digitallife.R;

public class DlToolbar extends AppBarLayout {

    /**
     * Hold the attribute strings only until initView applies them; the setters do not update them.
     */
    private String _midTv;
    private String _rTv;
    private ImageView _leftBackIv;

    private TextView _midTitleTv;
    private TextView _rightTv;
    private ImageView _rightIv;

    /**
     * Inflates the child views as the attribute constructor does, with no title or right text
     * set from attributes.
     */
    public DlToolbar(Context context) {
        super(context);
        initView();
    }

    public DlToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indexes 0 and 1 are read by position, so they follow the attribute order of the
        // generated R.styleable.MyToolbar array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyToolbar);

        _midTv = typedArray.getString(0);
        _rTv = typedArray.getString(1);
        // recycle returns the TypedArray to the shared pool, so it must not be read after this
        // line.
        typedArray.recycle();

        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's views become children of this AppBarLayout and
        // findViewById can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_toolbar, this, true);

        _leftBackIv = (ImageView) findViewById(R.id.toolbar_left_iv);
        _midTitleTv = (TextView) findViewById(R.id.toolbar_mid_tv);
        _rightIv = (ImageView) findViewById(R.id.toolbar_right_iv);
        _rightTv = (TextView) findViewById(R.id.toolbar_right_tv);

        // A null or empty attribute leaves the title text set in the layout.
        if (_midTv != null && !_midTv.equals("")) {
            _midTitleTv.setText(_midTv);
        }

        if (_rTv != null && !_rTv.equals("")) {
            // The right text view is made visible only when text was given; otherwise it keeps its
            // visibility from the layout.
            _rightTv.setVisibility(View.VISIBLE);
            _rightTv.setText(_rTv);
        }

        /* 左侧返回按钮点击
         * 关闭当前页面
         */
        _leftBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    /**
     * 设置标题的内容
     *
     * @param text 显示在Toolbar中间的文本
     */
    public void setToolbarMidTv(String text) {
        _midTitleTv.setText(text);
    }

    /**
     * 设置右侧ImageView的图片
     * @param listener 事件监听
     *
     * @param resId 显示的图片资源id
     */
    public void setToolbarRightIv(OnClickListener listener, int resId) {
        // Can be called more than once; each call replaces both the listener and the image.
        _rightIv.setVisibility(View.VISIBLE);
        _rightIv.setOnClickListener(listener);
        _rightIv.setImageResource(resId);
    }

    /**
     * 设置右侧TextView的内容
     * @param listener 事件监听
     * @param text 显示的文本
     */
    public void setToolbarRightTv(OnClickListener listener, String text) {
        _rightTv.setVisibility(VISIBLE);
        _rightTv.setOnClickListener(listener);
        _rightTv.setText(text);
    }

    /**
     * 设置TextView是否可用
     * @param b
     */
    public void setToolbarRightEnabled(boolean b){
        // Enables or disables only the right TextView, not the right ImageView.
        _rightTv.setEnabled(b);
    }


}
