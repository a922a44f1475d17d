/*
 * Handles account-kick events for activities built on the fragment activity base, and shows short
 * toasts. The event bus calls onConnectionState on the main thread. For an account conflict or an
 * account-destroyed code, it stops media playback, removes the saved username, nick and token,
 * then logs out through the VoIP manager. Any other code is ignored.
 */
package selrilin.conference.base.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.api.utils.MyLogger;

import selrilin.conference.base.data.ConnectionState;
import selrilin.conference.talk.data.MediaPlayerManager;
import selrilin.conference.util.PreferenceUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ClassName: BaseActivity
 * @Description: Activity基类，处理被踢后的登出。
 */
public class BaseActivity extends BaseFragmentActivity {
    private static final MyLogger SLOGGER = MyLogger.getLogger("BaseActivity");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionState(ConnectionState msg) {
        SLOGGER.w("onConnectionState");
        // Only codes 8001 and 8002 reach the shared case; every other code matches nothing and
        // returns without effect.
        switch (msg.code) {
            case ConnectionState.CONNECT_ACCOUNT_CONFLICT:
            case ConnectionState.CONNECT_ACCOUNT_DESTROYED:
                SLOGGER.e("--------------->收到了被踢后的消息CONNECT_ACCOUNT_DESTROYED");
                MediaPlayerManager mediaPlayerManager = new MediaPlayerManager(this);
                mediaPlayerManager.stop();
                // The stored login values are cleared before logout.
                PreferenceUtils.remove(this, "username");
                PreferenceUtils.remove(this, "nick");
                PreferenceUtils.remove(this, "token");
                CMVoIPManager.getInstance().doLogout();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void showToast(String msg) {
        // Shows the given text as a short toast on this activity.
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
}
