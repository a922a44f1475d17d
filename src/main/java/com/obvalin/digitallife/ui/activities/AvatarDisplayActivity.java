/*
 * Full-screen viewer for a user's avatar. Callers start it through showAvatorImage with the avatar
 * name, and onCreate loads the image with Glide, scaled to fit, and closes the screen when the
 * root layout is tapped.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.utils.Consts;

/**
 * 查看头像大图；点击任意处关闭
 */
public class AvatarDisplayActivity extends AppCompatActivity {

    /**
     * Intent key shared by showAvatorImage and onCreate; both must use this same constant.
     */
    private static final String EXTRA_AVATAR = "avatar";

    /**
     * @param avatar 头像名，图片地址为 Consts.AVATAR_URL_PREX + avatar
     */
    public static void showAvatorImage(Context context, String avatar) {
        Intent intent = new Intent(context, AvatarDisplayActivity.class);
        intent.putExtra(EXTRA_AVATAR, avatar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_display);
        ImageView act_avatar_iv = (ImageView) findViewById(R.id.act_avatar_iv);
        // A null extra is appended to the prefix as the text "null"; the default avatar shows
        // while the image loads and whenever the load fails.
        Glide.with(this).load(Consts.AVATAR_URL_PREX + getIntent().getStringExtra(EXTRA_AVATAR)).fitCenter()
                .placeholder(R.drawable.wode_bg_morentouxiang_nor).error(R.drawable.wode_bg_morentouxiang_nor)
                .into(act_avatar_iv);
        findViewById(R.id.act_avatar_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
