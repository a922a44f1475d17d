/*
 * Splash screen for an operations campaign. It shows the first file in the operation directory
 * with a countdown skip label. It leaves for MainFrameActivity when the countdown ends or on skip,
 * or for a web view when the image is tapped and the campaign link is not empty. Setting the timer
 * to null marks that navigation has started, and later clicks are then ignored. Back presses are
 * swallowed.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.OperationVersionSp;
import com.obvalin.digitallife.utils.UserTraceUtils;

import java.io.File;

/**
 * 运营活动
 */
public class OperationActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView act_iv;
    private TextView act_skip_tv;
    private RelativeLayout act_ll;
    /**
     * Runs six seconds with one-second ticks. The label shows whole seconds left; for example,
     * 4999 ms displays 4. When a tick reports 1 second left, the main screen opens and this one
     * finishes, so onFinish has nothing to do.
     */
    private CountDownTimer timer = new CountDownTimer(6000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            act_skip_tv.setText(millisUntilFinished / 1000 + "S跳过");
            if (millisUntilFinished / 1000 == 1) {
                Intent intent = new Intent(OperationActivity.this, MainFrameActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in,R.anim.exit_in);
                finish();
            }
        }

        @Override
        public void onFinish() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation);
        initFindView();
        initListener();
    }

    private void initFindView() {
        act_iv = (ImageView) findViewById(R.id.act_iv);
        act_skip_tv = (TextView) findViewById(R.id.act_skip_tv);
        act_ll = (RelativeLayout) findViewById(R.id.act_ll);
        File dir = new File(Consts.getOperationPath());
        if (dir != null) {
            File[] operations = dir.listFiles();
            // 只显示第一张活动图片
            if (operations != null && 0 < operations.length) {
                File file = operations[0];
                if (file.exists()) {
                    Glide
                            .with(this)
                            .load(file)
                            .centerCrop()
                            .crossFade()
                            .into(act_iv);
                    // The countdown starts only when an image was found. Without one, the screen
                    // is left only by a click.
                    timer.start();
                }
            }
        }
    }

    private void initListener() {
        act_iv.setOnClickListener(this);
        act_skip_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_iv:
                // A null timer means navigation has already begun, so a second tap does nothing.
                if (timer == null) break;
                String url = OperationVersionSp.getOperation().getAd().getLinkUrl();
                // With an empty link the tap is ignored and the countdown keeps running.
                if(!url.equals("")){
                    timer.cancel();
                    timer = null;
                    UserTraceUtils.traceHomeWindow(url);
                    WebviewActivity.gotoWebviewActivity(this, url, true);
                    finish();
                }
                break;
            case R.id.act_skip_tv:
                if (timer == null) break;
                timer.cancel();
                timer = null;
                Intent intent = new Intent(OperationActivity.this, MainFrameActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in,R.anim.exit_in);
                finish();
                break;
        }
    }

    /**
     * Back is ignored, so the screen ends only by countdown, skip or image tap.
     */
    @Override
    public void onBackPressed() {
    }
}
