/*
 * Sends free-text feedback to the server. Two text watchers on the one input run on every edit:
 * the first enables the send view only when the trimmed text is non-empty, and the second shows
 * the current length against 200. The send result is handled on the UI thread. Success closes the
 * screen with a toast, a 401 status opens login and closes, and anything else shows a failure
 * toast.
 */
package com.obvalin.digitallife.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.utils.DlDoubleCallback;

public class FeedbackActivity extends AppCompatActivity {

    private EditText act_feedback_et;
    private TextView act_feedback_send_tv, act_feedback_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        act_feedback_et = (EditText) findViewById(R.id.act_feedback_et);
        act_feedback_send_tv = (TextView) findViewById(R.id.act_feedback_send_tv);
        act_feedback_tv = (TextView) findViewById(R.id.act_feedback_tv);
        // Starts disabled because the input is empty, and the first watcher enables it once there
        // is text.
        act_feedback_send_tv.setEnabled(false);
        act_feedback_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps send disabled for input that is only spaces.
                if (s.toString().trim().equals("")) {
                    act_feedback_send_tv.setEnabled(false);
                } else {
                    act_feedback_send_tv.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        act_feedback_send_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, without trimming, so leading and trailing spaces
                // reach the server.
                DlHttpProcessor.feedBack(act_feedback_et.getText().toString(), new DlDoubleCallback<Boolean, Integer>() {
                    @Override
                    public void process(final Boolean success, final Integer statusCode) {
                        FeedbackActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success is checked first, so the status code matters only when
                                // sending failed; for example, a failure with status 401 goes to
                                // login.
                                if (success) {
                                    finish();
                                    Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                                } else if (statusCode != null && statusCode == 401) {
                                    LoginActivity.gotoLoginActivity(FeedbackActivity.this);
                                    finish();
                                } else {
                                    Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                });
            }
        });
        act_feedback_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString() != null) {
                    // Shows the raw character count, spaces included, so "hi there" shows 8/200.
                    act_feedback_tv.setText(s.toString().length() + "/200");
                } else {
                    act_feedback_tv.setText("0/200");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
