/*
 * Picks the first screen once, in onCreate. It opens the guide pager when the stored version
 * differs from the running one, the operation page when a downloaded picture and its saved info
 * both exist, and the main frame otherwise. It listens for the finish-launcher broadcast from
 * onCreate until onDestroy and closes itself when that broadcast arrives.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.broadcast.BroadcastListener;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.OperationVersionSp;

import java.io.File;

/**
 * 启动页：新版本首次启动进入引导页，缓存有运营图时进入运营页，否则进入首页。
 * It stays under the next screen until MainFrameActivity sends local broadcast 3.
 */
public class LauncherActivity extends AppCompatActivity {

    private BroadcastListener finishListener = new BroadcastListener() {
        @Override
        public void onReceive(Intent data) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Registered before the next screen is started, so the listener already exists when that
        // screen sends the broadcast.
        DLLocalBroadcast.registerReceiver(DLLocalBrocastType.BROADCAST_TYPE_FINISH_LAUNCHER, finishListener);

        Intent intent;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String version = Consts.getVersionString(this);
        if (!version.equals(sp.getString("VERSION_KEY", ""))) {
            // Stored now; leaving the guide with back blanks it again, so the guide shows next time.
            sp.edit().putString("VERSION_KEY", version).commit();
            intent = new Intent(this, DirectionalPagerActivity.class);
        } else if (hasOperationPicture()) {
            intent = new Intent(this, OperationActivity.class);
        } else {
            intent = new Intent(this, MainFrameActivity.class);
        }
        startActivity(intent);
        // Applied right after startActivity so that it animates this switch of screens.
        overridePendingTransition(R.anim.anim_in, R.anim.exit_in);
    }

    /**
     * 运营图已下载且其信息已保存
     */
    private boolean hasOperationPicture() {
        File[] files = new File(Consts.getOperationPath()).listFiles();
        // Both conditions must hold: files in the operation folder without saved info, or saved
        // info without files, fall through to the main frame; a missing folder makes listFiles
        // return null.
        return files != null && files.length > 0 && OperationVersionSp.getOperation() != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DLLocalBroadcast.unRegisterReceiver(DLLocalBrocastType.BROADCAST_TYPE_FINISH_LAUNCHER, finishListener);
    }
}
