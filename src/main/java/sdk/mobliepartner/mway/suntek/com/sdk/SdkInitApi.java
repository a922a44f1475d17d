/*
 * Keeps one process-wide SDK object holding the app context, the device MAC and model, and the
 * tokens from the server. apiInit must run first: it builds the instance, initializes the database
 * with the stored context, and sets up logging. setMainToken sends the caller's token to the
 * server and returns at once. When the reply arrives, the SDK token and user number are stored and
 * group templates are fetched if needed; a failure shows a toast, and getOursToken returns null
 * until a reply succeeds.
 */
package sdk.mobliepartner.mway.suntek.com.sdk;

import android.content.Context;

import java.lang.reflect.Method;

import sdk.mobliepartner.mway.suntek.com.sdk.database.DbManager;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHandler;
import sdk.mobliepartner.mway.suntek.com.sdk.log.LogHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.model.LoginResp;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.MyObserver;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RxScheduler;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.ServerResponseFunc;
import sdk.mobliepartner.mway.suntek.com.sdk.util.GroupTempUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.SystemUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.util.ToastUtil;

public class SdkInitApi {

    private static SdkInitApi mSdkInitApi;
    private static Context mContext;
    private static LogHandler logHandler;

    private String mOursToken;
    private String mUserNumber;
    private String mac;
    private String model;

    /**
     * Once an instance exists, later contexts are ignored and the first one is reused; database
     * and logging setup still run on every call.
     */
    public static void apiInit(Context context) {

        if (mSdkInitApi == null) {
             mSdkInitApi = new SdkInitApi(context);
        }
        DbManager.getInstance().init(mContext);
        initLogHelper();
    }

    public static SdkInitApi getSdkInitApi() {

        // Returns null if apiInit has never run, because there is no context to build from.
        if (mSdkInitApi == null) {
            if (mContext == null) {
                return null;
            }
            mSdkInitApi = new SdkInitApi(mContext);
        }
        return mSdkInitApi;
    }

    /**
     * The context goes into a static field that apiInit and getSdkInitApi both read.
     */
    private SdkInitApi(Context context) {
        mContext = context;
        setMac(SystemUtil.getAdresseMAC(context));
        setModel(SystemUtil.getSystemModel());
    }

    public Context getContext() {
        return mContext;
    }

    public void setMainToken(String mainToken) {
        LogHelper.i("setMainToken");
        getOursTokenFromServer(mainToken);
    }

    public String getOursToken() {
        return mOursToken;
    }

    public void setOursToken(String oursToken) {
        mOursToken = oursToken;
    }

    public String getUserNumber() {
        return mUserNumber;
    }

    public void setUserNumber(String userNumber) {
        mUserNumber = userNumber;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * On success both token and phone are replaced from the reply; on error they keep their old
     * values.
     */
    private void getOursTokenFromServer(String mainToken) {
        RetrofitHelper.getInstance().getDefaultApi()
                .getTokenthird(mainToken)
                .compose(RxScheduler.io_main())
                .map(new ServerResponseFunc<LoginResp>())
                .subscribe(new MyObserver<LoginResp>() {
                    @Override
                    public void _onNext(LoginResp loginResp) {
                        setOursToken(loginResp.getToken());
                        setUserNumber(loginResp.getPhone());
                        GroupTempUtil.getGroupTempIfNeed();
                    }

                    @Override
                    public void _onError(String e) {
                        ToastUtil.showShortToast("校验token失败，请返回重试 " + e);
                        LogHelper.e("qzr ->" + e);
                    }
                });
    }

    private static void initLogHelper() {
        LogHelper.init();
        maybeSetupStrictMode();
        initLog();
    }

    // 日志处理单元初始化操作
    private static void initLog() {
        // Only the first call starts the LogHandler thread.
        if (logHandler == null) {
            logHandler = new LogHandler();
            logHandler.setName("LogHandler");
            logHandler.start();
        }
        LogHelper.d("init log");
    }


    /**
     * Runs only in debug mode. enableDefaults is static, so the receiver passed to invoke has no
     * effect, and any failure is only traced.
     */
    private static void maybeSetupStrictMode() {
        if (LogHelper.mIsDebugMode) {
            try {
                @SuppressWarnings("unchecked")
                Class<?> strictMode = Class.forName("android.os.StrictMode");
                Method enableDefaults = strictMode.getMethod("enableDefaults");
                enableDefaults.invoke(strictMode);
            } catch (Exception ex) {
                LogHelper.trace("Failed to turn on strict mode");
            }
        }
    }
}
