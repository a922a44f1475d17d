/*
 * Shows the password-change layout only, with no view lookups or listeners.
 */
package com.obvalin.digitallife.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obvalin.digitallife.R;

public class ModifyPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
    }
}
