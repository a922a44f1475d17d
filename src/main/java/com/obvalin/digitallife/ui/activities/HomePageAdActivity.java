/*
 * Shows a series of ad images, passed in the "list" intent extra, one at a time in a pop-up.
 * _count is the 1-based position of the ad on screen. Tapping the image logs its link and opens it
 * in WebviewActivity. The close button and the back key show the next image, or finish after the
 * last one. onResume reloads the image at _count - 1, which is why returning from the web page
 * shows the next ad.
 */
package com.obvalin.digitallife.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.controls.RoundImageView;
import com.obvalin.digitallife.ui.models.AdModel;
import com.obvalin.digitallife.utils.UserTraceUtils;

import java.util.ArrayList;

/**
 * 飘浮在屏幕上的广告弹框界面
 */
public class HomePageAdActivity extends Activity {

    private ArrayList<AdModel> _list = new ArrayList<>();
    private ImageView dialog_close_iv;
    private RoundImageView dialog_iv;
    int _count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_ad);
        // The list must hold at least one ad, because index 0 is loaded right away.
        _list = getIntent().getParcelableArrayListExtra("list");
        dialog_iv = (RoundImageView) findViewById(R.id.dialog_iv);
        Glide.with(HomePageAdActivity.this).load(_list.get(0).picUrl).centerCrop().crossFade().into(dialog_iv);
        dialog_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the last ad is tapped, finish() is called, but the link is still opened
                // below.
                if (_count == _list.size()) finish();
                UserTraceUtils.traceHomeWindow(_list.get(_count - 1).linkUrl);
                WebviewActivity.gotoWebviewActivity(HomePageAdActivity.this, _list.get(_count - 1).linkUrl);
                _count++;
                overridePendingTransition(R.anim.anim_in, R.anim.exit_in);
            }
        });
        dialog_close_iv = (ImageView) findViewById(R.id.dialog_close_iv);
        dialog_close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three ads and _count at 1, close loads index 1 and _count becomes 2.
                // Another close loads index 2 and _count becomes 3, and the next close finishes.
                if (_count == _list.size())
                    finish();
                else {
                    Glide.with(HomePageAdActivity.this).load(_list.get(_count).picUrl).centerCrop().crossFade().into(dialog_iv);
                    _count++;
                }
                overridePendingTransition(R.anim.anim_in, R.anim.exit_in);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.anim_in, R.anim.exit_in);
        Glide.with(HomePageAdActivity.this).load(_list.get(_count - 1).picUrl).centerCrop().crossFade().into(dialog_iv);
    }

    /**
     * 监听手机上的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (_count == _list.size())
                    finish();
                else {
                    Glide.with(HomePageAdActivity.this).load(_list.get(_count).picUrl).centerCrop().crossFade().into(dialog_iv);
                }
                // Unlike the close button, this raises _count even on the finish branch.
                _count++;
                overridePendingTransition(R.anim.anim_in, R.anim.exit_in);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
