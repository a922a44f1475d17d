/*
 * Application subclass that stores itself as a process-wide singleton, starts the CMCC VoIP
 * manager, login state, local broadcast bus and Weibo sharing at startup, and offers toast
 * helpers. The CMCC manager is destroyed again in onTerminate.
 */
package com.obvalin.digitallife.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.evrerel.moudleapp.moudlevoip.ICmccManager;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.DlWeiboShareUtil;

import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;

public class DLApplication extends Application{
    private static DLApplication _instance = null;

    public static DLApplication getInstance() {
        return _instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the calls below, because DLLocalBroadcast.initialize() reads it
        // through getInstance().
        _instance = this;
        ICmccManager.getInstance().initCmcc(this,false,"bjszjt");
        LoginInfo.initialize();
        DLLocalBroadcast.initialize();
        DlWeiboShareUtil.init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ICmccManager.getInstance().destroyCmcc();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the SMS SDK gets the base context while
        // getInstance() still returns null.
        SMSInit(base);
        MultiDex.install(this);
    }

    public void SMSInit(Context context) {
        SdkInitApi.apiInit(context);
    }

    /**
     * Uses the stored instance, so both toast helpers only work after onCreate has run.
     */
    public void shortToast(String _text) {
        Toast.makeText(_instance, _text, Toast.LENGTH_SHORT).show();
    }

    public void longToast(String _text) {
        Toast.makeText(_instance, _text, Toast.LENGTH_LONG).show();
    }

}
