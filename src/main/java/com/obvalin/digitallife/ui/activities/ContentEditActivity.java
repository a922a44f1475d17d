/*
 * Opened through gotoContentEditActivity, which passes the title, the starting text and the
 * request code as extras and starts the activity for a result with that same code. save trims the
 * text and rejects empty input. Only for the nickname code does it wait for the server before
 * returning; every other code, including the default 0 when the extra is absent, returns the text
 * at once.
 */
package com.obvalin.digitallife.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.controls.DlToolbar;
import com.obvalin.digitallife.utils.DlDoubleCallback;

/**
 * 编辑一项文本资料：请求码1为昵称（保存到服务器），2为收货地址（没有接口，只返回所填内容）。
 * 保存后以 RESULT_OK 返回，结果的 "content" 为所填内容。
 */
public class ContentEditActivity extends AppCompatActivity {

    public static final int REQUEST_NICKNAME = 1;
    public static final int REQUEST_ADDRESS = 2;

    private EditText act_content_et;
    private int _requestCode;

    public static void gotoContentEditActivity(Activity activity, String title, String content, int requestCode) {
        Intent intent = new Intent(activity, ContentEditActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // The code travels both as an extra, which onCreate reads to choose the save path, and as
        // the request code the caller gets back in onActivityResult.
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_edit);
        _requestCode = getIntent().getIntExtra("requestCode", 0);
        String content = getIntent().getStringExtra("content");
        act_content_et = (EditText) findViewById(R.id.act_content_et);
        if (content != null) {
            act_content_et.setText(content);
            // Places the cursor after the existing text, ready for appending.
            act_content_et.setSelection(content.length());
        }
        DlToolbar toolbar = (DlToolbar) findViewById(R.id.act_content_toolbar);
        toolbar.setToolbarMidTv(getIntent().getStringExtra("title"));
        toolbar.setToolbarRightTv(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }, "保存");
    }

    private void save() {
        // Example: "  Tom " is saved as "Tom"; input made only of spaces trims to empty and is
        // rejected.
        final String text = act_content_et.getText().toString().trim();
        if (text.equals("")) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (_requestCode != REQUEST_NICKNAME) {
            done(text);
            return;
        }
        DlHttpProcessor.modifyNickname(text, new DlDoubleCallback<Boolean, Integer>() {
            @Override
            public void process(final Boolean success, final Integer statusCode) {
                // The server reply may arrive on another thread; the outcome touches views and
                // finishes the activity, so it runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            done(text);
                        } else if (statusCode != null && statusCode == 401) {
                            LoginActivity.gotoLoginActivity(ContentEditActivity.this);
                            finish();
                        } else {
                            Toast.makeText(ContentEditActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private void done(String text) {
        Intent data = new Intent();
        data.putExtra("content", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
