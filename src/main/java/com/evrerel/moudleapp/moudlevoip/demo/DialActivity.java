/*
 * Shows the dial_activity_pad layout as this screen's content after the base activity's own
 * creation steps have run.
 */
package com.evrerel.moudleapp.moudlevoip.demo;

import android.os.Bundle;

import com.evrerel.moudleapp.moudlevoip.R;

import selrilin.conference.base.activity.BaseActivity;

/**
 * 拨号页面
 */
public class DialActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dial_activity_pad);
    }
}
