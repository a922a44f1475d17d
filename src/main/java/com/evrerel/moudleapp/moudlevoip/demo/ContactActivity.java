/*
 * Shows the contacts screen by inflating voip_activity_contact after the base activity's onCreate
 * has run. It keeps no state of its own.
 */
package com.evrerel.moudleapp.moudlevoip.demo;

import android.os.Bundle;

import com.evrerel.moudleapp.moudlevoip.R;

import selrilin.conference.base.activity.BaseActivity;

/**
 * 通讯录页面: hosts TabContactFragment.
 */
public class ContactActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.voip_activity_contact);
    }
}
