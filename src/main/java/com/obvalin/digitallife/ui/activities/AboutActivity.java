/*
 * Shows the app version. Tapping the update row asks the server for the latest version and opens a
 * CheckUpdateDialog in either its ready-to-download mode or its already-latest mode. The reply is
 * handled on the UI thread, and nothing is shown if the activity is already finishing by then.
 */
package com.obvalin.digitallife.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.dialogs.CheckUpdateDialog;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DlCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们：版本号与检查更新
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView act_about_version_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        act_about_version_tv = (TextView) findViewById(R.id.act_about_version_tv);
        // The label is "V" followed by the version string; for example, version 1.2.0 shows
        // V1.2.0.
        act_about_version_tv.setText("V" + Consts.getVersionString(this));
        findViewById(R.id.act_about_update_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_about_update_rl) {
            checkVersion();
        }
    }

    /**
     * Same rules as the check at start: a dialog to download only when the reply names a url, a
     * version, a positive type and the update text; otherwise "当前已是最新版本".
     */
    private void checkVersion() {
        DlHttpProcessor.checkVersion(Consts.getVersionString(this), new DlCallback<String>() {
            @Override
            public void process(final String data) {
                // The reply callback may arrive off the UI thread, so the dialog work is moved
                // onto it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the dialog when the user has already left, since a dialog needs a
                        // live window.
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(data);
                            if (json.optInt("code") == 200 && json.has("data")) {
                                String url = json.getString("data");
                                String version = json.getString("message");
                                int type = json.getInt("type");
                                String updateInfo = json.getString("updateinfo");
                                if (!url.equals("") && !version.equals("") && type > 0) {
                                    CheckUpdateDialog dialog = new CheckUpdateDialog(AboutActivity.this, CheckUpdateDialog.UPDATE_READY, CheckUpdateDialog.MYAPP_MODE);
                                    dialog.show();
                                    dialog.setUrl(url, version, type, updateInfo);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached on a code other than 200, missing data, an empty url or version,
                        // a type of 0 or below, or a JSON error.
                        new CheckUpdateDialog(AboutActivity.this, CheckUpdateDialog.UPDATE_NEW, CheckUpdateDialog.MYAPP_MODE).show();
                    }
                });
            }
        });
    }
}
