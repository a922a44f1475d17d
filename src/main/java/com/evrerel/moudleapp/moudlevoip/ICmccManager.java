/*
 * Serves as the host app's single entry point to the VoIP module. initCmcc chooses the debug or
 * release settings and runs SDK setup on a background thread. When that setup is done it sets
 * canLogin under the shared lock, and loginVoip's worker thread waits on that before it starts the
 * service. The call actions build BackGroundCallState events that carry SelriLinService command
 * codes and post them on EventBus. Log upload copies the SDK log to a temporary file and posts it
 * with a key built from the stored app name and phone number.
 */
package com.evrerel.moudleapp.moudlevoip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrerel.moudleapp.moudlevoip.bean.CallRecordBean;
import com.evrerel.moudleapp.moudlevoip.bean.PersonalInfo;
import com.evrerel.moudleapp.moudlevoip.http.HttpBaseClient;
import com.evrerel.moudleapp.moudlevoip.manager.CallRecordMgr;
import com.evrerel.moudleapp.moudlevoip.service.SelriLinService;
import com.evrerel.moudleapp.moudlevoip.utils.CommonResource;
import com.evrerel.moudleapp.moudlevoip.utils.StorageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.callback.VoIP;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import selrilin.conference.base.data.BackGroundCallState;
import selrilin.conference.talk.util.VoIPUtil;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide entry point to the VoIP module. initCmcc must be called before loginVoip, because
 * the login thread waits for the SDK setup that initCmcc starts.
 */
public class ICmccManager {
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static ICmccManager INSTANCE = null;
    private static final MyLogger SLOGGER = MyLogger.getLogger(ICmccManager.class.getSimpleName());
    /**
     * Guarded by lock. The init thread sets it to true once, and login threads read it. No shown
     * code resets it.
     */
    private boolean canLogin = false;
    private Object lock = new Object();
    private Context mContext;
    private static final MyLogger logger = MyLogger.getLogger(ICmccManager.class.getSimpleName());

    private String appName = null;
    private String appPhoneName = null;

    /**
     * The second null check runs inside the class lock, so two callers racing past the first check
     * still create only one instance.
     */
    public static ICmccManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ICmccManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ICmccManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A null appName throws. The reserved name checked below is accepted only when the host
     * package matches the demo package, so any other host gets a RuntimeException before any state
     * changes.
     */
    public void initCmcc(final Context context, boolean debug, final String appName) {
        if (appName == null) {
            throw new RuntimeException("app name is null");
        }
        if (appName.equals("hjq")) {
            if (!context.getPackageName().equals("com.cmcc.tvdemo"))
                throw new RuntimeException("app name is for demo");
        }
        mContext = context;
        // Writes process-wide static settings, so a second call with the other flag overwrites the
        // first call's values.
        if (debug) {
            CommonConstants.XIAOXI_VOIP_KEY = "YOUR_DEBUG_VOIP_KEY";
            CommonConstants.XIAOXI_VOIP_KEYPWD = "YOUR_DEBUG_VOIP_KEY_PASSWORD";
            CommonConstants.HTTP_APP_SERVER = "http://203.0.113.10:8080";
        } else {
            CommonConstants.XIAOXI_VOIP_KEY = "YOUR_RELEASE_VOIP_KEY";
            CommonConstants.XIAOXI_VOIP_KEYPWD = "YOUR_RELEASE_VOIP_KEY_PASSWORD";
            CommonConstants.HTTP_APP_SERVER = "https://app-server.example:10444";
        }
        // Must come before the createDir call below, because createDir takes its storage root from
        // CommonResource's app context.
        CommonResource.getInstance().setContext(context);
        MyLogger.initLogger(true,
                StorageUtil.createDir(StorageUtil.LOG_DIR, StorageUtil.LOG_FILE).getPath());
        this.appName = appName;
        // Setup runs off the caller's thread in a fixed order: SDK init, app name, file copy,
        // adapter address, and only then the release of waiting logins.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CMVoIPManager.getInstance().init(mContext);
                CMVoIPManager.getInstance().setAppName(appName);
                VoIPUtil.fileAddtoRootOfApp(mContext);
                CMVoIPManager.getInstance().setAdapterServerAddress("adapter.example");
                // Set under the lock, so a login thread that checks later does not wait at all.
                synchronized (lock) {
                    canLogin = true;
                    lock.notifyAll();
                }
            }
        });
        thread.start();
    }

    /**
     * Stores the number for the log upload key. The service is then started on a worker thread,
     * which first waits for initCmcc's setup if it is still running.
     */
    public void loginVoip(final Context context, final String phoneNumber, final String phoneNumberPwd) {
        // Stored synchronously, so upLoadNewLogFile can use the number at once, before the service
        // has started.
        this.appPhoneName = phoneNumber;
        PersonalInfo.getInstance().setPhoneNo(phoneNumber);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The while loop rechecks after every wake-up. An interrupt is only printed and
                // the wait goes on, so if initCmcc never runs, this thread waits forever.
                synchronized (lock) {
                    while (!canLogin) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                logger.i("loginVoip");
                VoIPUtil.startSelriLinService(context, phoneNumber, phoneNumberPwd);
            }
        });
        thread.start();
    }

    /**
     * The service is stopped first, then the SDK session is logged out, and only then is the
     * logout event posted.
     */
    public void logoutVoip(Context context) {
        logger.d("logoutVoip");
        Intent stopService = new Intent(context, SelriLinService.class);
        context.stopService(stopService);
        CMVoIPManager.getInstance().doLogout();
        EventBus.getDefault().post(new BackGroundCallState(SelriLinService.CALL_LOGOUT));
    }

    public void destroyCmcc() {
        logger.d("destroyCmcc");
        CMVoIPManager.getInstance().destroy();
    }

    //拨打视频电话
    public void actionStartVideo1V1(Context context, String targetMobil) {
        // The number is also used as the display name.
        actionStartVideo1V1(context, targetMobil, targetMobil);
    }

    public void actionStartVideo1V1(Context context, String targetMobil, String targetName) {
        BackGroundCallState msg = new BackGroundCallState(SelriLinService.CALL_MAKE_VIDEO);
        msg.isFromMemberSelectionActivity = true;
        msg.callNumber = targetMobil;
        msg.callShowName = targetName;
        msg.callType = VoIP.CallType.toInt(VoIP.CallType.CALLTYPE_1V1_VIDEO);
        EventBus.getDefault().post(msg);
    }

    public void actionStartAudio1V1(Context context, String targetMobil, String targetName) {
        BackGroundCallState msg = new BackGroundCallState(SelriLinService.CALL_MAKE_AUDIO);
        msg.isFromMemberSelectionActivity = true;
        msg.callNumber = targetMobil;
        msg.callShowName = targetName;
        msg.callType = VoIP.CallType.toInt(VoIP.CallType.CALLTYPE_1V1_AUDIO);
        EventBus.getDefault().post(msg);
    }

    public void actionStartVideoConf(Context context, ArrayList<String> selectList) {
        // A null list or more than four entries throws. For example, five numbers fail, while an
        // empty list passes.
        final int maxcount = 4;
        if (selectList == null || selectList.size() > maxcount) {
            throw new RuntimeException("The conference supports 4 way calls");
        }
        BackGroundCallState msg = new BackGroundCallState(SelriLinService.CALL_MAKE_CONFERENCE);
        msg.isFromMemberSelectionActivity = true;
        msg.callType = VoIP.CallType.toInt(VoIP.CallType.CALLTYPE_CONFERENCE_VIDEO);
        // The caller's own number, as stored by loginVoip, fills both the show name and the call
        // number. The invitees travel in conMember.
        msg.callShowName = PersonalInfo.getInstance().getPhoneNo();
        msg.callNumber = PersonalInfo.getInstance().getPhoneNo();
        msg.conMember = selectList;
        EventBus.getDefault().post(msg);
    }

    /**
     * Uses the context saved by initCmcc, which is still null before initCmcc has been called.
     */
    public Uri insertCallRecord(CallRecordBean bean) {
        return CallRecordMgr.getInstance(mContext).addCallRecord(bean);
    }

    public void upLoadNewLogFile() {
        File dir = StorageUtil.createDir(StorageUtil.LOG_DIR, StorageUtil.LOG_FILE);
        String fileName = dir.getPath() + File.separator + "xxvoip.txt";
        String fileNewName = dir.getPath() + File.separator + "temp.txt";
        File file = new File(fileName);
        final File fileNew = new File(fileNewName);
        // Upload happens only when the copy returns true. A missing log or an IOException leaves
        // ret false, and nothing is sent.
        boolean ret = false;
        try {
            ret = StorageUtil.copyFile(file, fileNew);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ret) {
            // TreeMap keeps the parameters in key order.
            Map<String, Object> pagramters = new TreeMap<>();
            // keyId is "appName:phone". A part reads "null" if initCmcc or loginVoip has not run.
            pagramters.put("keyId", appName + ":" + appPhoneName);
            pagramters.put("version", "SDK_" + CMVoIPManager.getInstance().getVersion());
            pagramters.put("log", fileNew);
            HttpBaseClient.getInstance().post("/fy/logs/logForTv", pagramters, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The temporary copy is deleted on both success and failure, and the original
                    // log is left untouched.
                    fileNew.delete();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    SLOGGER.e(error.toString());
                    fileNew.delete();
                }
            });
        }
    }
}
