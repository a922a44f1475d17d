/*
 * Handles the result of an HTTP GET for server configuration and reports back through a
 * VoIP.CallBack. A null result fails with code 56 or 57, as does an empty result, activate "0" or
 * bad JSON. On success it stores the IM host, the conference host and the current appkey in
 * VoIPSharedPreferences. It then sets the port from the IM value and calls onSuccess.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import android.text.TextUtils;

import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.constants.VoIPSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVoIPConfigTask extends HttpGetTask {
    public static final MyLogger sLogger = MyLogger.getLogger("GetServerConfigTask");
    private VoIP.CallBack mCallBack;
    private static final String ACTIVATE_NODE="activate";
    public GetVoIPConfigTask(VoIP.CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Null goes to code 57; an empty string skips parsing and reaches the network failure
        // message at the end.
        if (result == null) {
            mCallBack.onFailed(57,"无返回值");
            return;
        }else{
            sLogger.w("获取服务器配置,返回值：" + result);
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                /********************* activate=0 代表appkey无效，不可以继续操作 ****************************/
                String activate=obj.getString(ACTIVATE_NODE);
                if("0".equals(activate)){
                    mCallBack.onFailed(56,"登录失败，APPKEY无效");
                    return;
                }
                // get im service
                String im = obj.getString("cmcc-im-service-voip");
                // The value is "host:port", for example "h:5222" gives host "h" here and port 5222
                // below.
                String imHost = im.split(":")[0];
                //保存服务器host
                VoIPSharedPreferences.putString("cmcc-im-service-voip", imHost);

                // get xmpp group service
                String grpHost = obj.getString("cmcc-im-service-conference");
                VoIPSharedPreferences.putString("cmcc-im-service-conference", grpHost);

                VoIPSharedPreferences.putString("cmcc-voip-appkey", VoIPConfig.appkey);

                // get xmpp port
                int port = Integer.valueOf(im.split(":")[1]);
                VoIPConfig.setPort(port);
                mCallBack.onSuccess();
                return;
            } catch (JSONException e1) {
                e1.printStackTrace();
                mCallBack.onFailed(57,"解析出错");
                return;
            }
        }
        mCallBack.onFailed(57,"获取服务器配置失败，请检查网络环境");
    }
}
