/*
 * Settings screen with two actions: changing the password through ForgetPasswordActivity, and
 * logging off. Log-off shows the loading overlay and asks the server to end the session. On
 * success it records a trace event, clears the stored cookie and closes the screen; on failure it
 * shows a toast. The overlay is hidden in both cases. Back presses go to the loading view first.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.controls.LoadingView;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.UserTraceUtils;

public class MySettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout act_mysettings_modify_rl;
    private TextView act_settings_logoff_tv;
    private LoadingView act_settings_loading_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_settings);
        initFindView();
        initListener();
        loadData();
    }

    private void initFindView() {
        act_mysettings_modify_rl = (RelativeLayout) findViewById(R.id.act_mysettings_modify_rl);
        act_settings_logoff_tv = (TextView) findViewById(R.id.act_settings_logoff_tv);
        act_settings_loading_view = (LoadingView) findViewById(R.id.act_settings_loading_view);
    }

    private void initListener() {
        act_mysettings_modify_rl.setOnClickListener(this);
        act_settings_logoff_tv.setOnClickListener(this);
    }

    private void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_mysettings_modify_rl:
                Intent intent = new Intent(MySettingsActivity.this, ForgetPasswordActivity.class);
                // Marks the entry point with the "mysetting" type extra.
                intent.putExtra("type","mysetting");
                startActivity(intent);
                break;
            case R.id.act_settings_logoff_tv:
                showLoadingView();
                DlHttpProcessor.loginOff(new DlCallback<Boolean>() {
                    @Override
                    public void process(final Boolean success) {
                        MySettingsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(success){
                                    UserTraceUtils.traceLoginOut();
                                    SharedPreferences sp = DLApplication.getInstance().getSharedPreferences("cookie", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    // Overwrites the stored "cookie" value with an empty string.
                                    // commit writes it synchronously before the screen finishes.
                                    editor.putString("cookie", "");
                                    editor.commit();
                                    finish();
                                    DLApplication.getInstance().shortToast("退出成功");
                                }else{
                                    DLApplication.getInstance().shortToast("网络异常，退出失败");
                                }
                                // Runs on both branches, so the overlay does not stay up after a
                                // failed log-off.
                                dismissLoadingView();
                            }
                        });
                    }
                });
                break;
        }
    }
    private  void showLoadingView(){
        act_settings_loading_view.setVisibility(View.VISIBLE);
    }
    private  void dismissLoadingView(){
        if(act_settings_loading_view.getVisibility() == View.VISIBLE){
            act_settings_loading_view.setVisibility(View.GONE);
        }
    }
    @Override
    public void onBackPressed() {
        // A true result from the loading view counts as handled, so the activity stays open.
        boolean reback = act_settings_loading_view.onBackPressed();
        if(!reback){
            super.onBackPressed();
        }
    }
}
