/*
 * Shows the dial_activity_record layout as this screen's content after the base activity's own
 * creation steps have run.
 */
package com.evrerel.moudleapp.moudlevoip.demo;

import android.os.Bundle;

import com.evrerel.moudleapp.moudlevoip.R;

import selrilin.conference.base.activity.BaseActivity;

/**
 * 通话记录页面
 */
public class RecordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dial_activity_record);

    }
}
